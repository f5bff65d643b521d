/*
 * Shows a paged list of profile entries in a swipeable pager, loading them with signed GET
 * requests on background threads that pass each raw JSON reply to a Handler by message type.
 * fetchData starts the first load, whose type 22 reply replaces the list, builds a new
 * GridAdapter2 and installs a page listener. When the last page is selected, that listener
 * requests the next pageIndex, and its LOAD_OVER reply is appended. Tapping a like count posts to
 * AddUserZan, and a type 77 reply resets pageIndex to 1 and reloads. Each request is signed with
 * an MD5 of the app key, the current time and the user token.
 */
package com.sytalia.daiyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.ui.FlowLayout;
import com.sytalia.daiyu.ui.RoundImageViews;
import com.sytalia.daiyu.ui.TagAdapter;
import com.sytalia.daiyu.ui.TagFlowLayout;
import com.sytalia.daiyu.viewpager.ScrollviewViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Page fragment whose loading starts from the fetchData override of BasePageFragment; onCreateView
 * must have run first, since replies use vp2 and mInflater.
 */
public class SelectionFragment extends BasePageFragment
{

	private View view;
	private ScrollviewViewPager vp2;
	private GridAdapter2 adapter;
	/**
	 * Items now shown; type 22 replaces this list object and LOAD_OVER appends to it, and the
	 * adapter built in type 22 holds this same object.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	/**
	 * Raw POST reply from the like request, written on a worker thread and read by the handler for
	 * message 77.
	 */
	private String strDatas;
	/**
	 * Scratch list of tag strings, filled for one page in instantiateItem and cleared before that
	 * call returns.
	 */
	private List<String> lable = new ArrayList<>();
	/**
	 * Scratch list of the category codes 1 to 6 found for the page being built; its size limits
	 * the fifth and sixth icons.
	 */
	private List<String> list = new ArrayList<>();
	/**
	 * Last selected pager position, restored after type 22 installs a new adapter.
	 */
	private int pages = 0;
	private TextView tv_fs, tv_sl, tv_jds, tv_city, tv_dzs, textView17;

	private LayoutInflater mInflater;
	private TagFlowLayout mFlowLayout;
	/**
	 * Page number sent with each list request, starting at 1; pageSize is the item count asked for
	 * per page.
	 */
	private static int pageIndex = 1;
	/**
	 * Message type for an appended page; type 22 carries a first or reloaded page, and type 77
	 * signals the like reply.
	 */
	public static final int LOAD_OVER = 6;
	/**
	 * Page count from the last type 22 reply, kept as text and parsed only when paging forward; it
	 * starts as "0".
	 */
	static String TotalPages = "0";
	private static int pageSize = 15;
	private List<TextView> listtv = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.act_selection, container, false);
		vp2 = (ScrollviewViewPager) view.findViewById(R.id.viewPager);

		// GridAdapter2 and its tag adapter inflate page and tag views with this inflater.
		mInflater = LayoutInflater.from(getActivity());
		return view;
	}

	@Override
	public void fetchData()
	{
		// Requests the page in pageIndex; the reply arrives as message 22.
		GetSignDaiYu();
	}



	/**
	 * Bound to the looper of the thread that constructs the fragment, so all list and adapter
	 * changes from network replies run there instead of on the worker threads.
	 */
	private Handler handlers = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Map<String, Object> map;
			switch (msg.what)
			{
			case LOAD_OVER: /** 刷新适配器 */
				HttpUtil.dismissProgress();
				map = HttpUtil.getMapForJson((String) msg.obj);
				if (map!=null)
				{
					// Only a reply whose Message field is 成功 is used; otherwise nothing is
					// appended.
					if (map.get("Message").toString().equals("成功"))
					{
						map = HttpUtil.getMapForJson(map.get("Data").toString());
						// For example, with 15 items shown and a 15-item next page, listAlls grows
						// to 30, and notifyDataSetChanged makes the pager count 30.
						List<Map<String, Object>> listAll = HttpUtil.getListForJson(map.get("ObjectList").toString());
						listAlls.addAll(listAll);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Handles a first or reloaded page: it stores TotalPages, replaces the list and
			// rebuilds the pager.
			case 22:
				HttpUtil.dismissProgress();
				map = HttpUtil.getMapForJson((String) msg.obj);
				if (map!=null)
				{
					if (map.get("Message").toString().equals("成功"))
					{
						map = HttpUtil.getMapForJson(map.get("Data").toString());
						if (map != null)
						{
							TotalPages = map.get("TotalPages").toString();
						}
						// Clearing the old list also empties the list the previous adapter holds,
						// because both are the same object.
						if (listAlls.isEmpty() || listAlls == null)
						{
						}
						else
						{
							listAlls.clear();
						}
						listAlls = HttpUtil.getListForJson(map.get("ObjectList").toString());
						// A null parse ends handling here, before any adapter is built.
						if (listAlls == null)
						{
							return;
						}
						// An empty page leaves the previous adapter and listener installed.
						if (!listAlls.isEmpty())
						{
							adapter = new GridAdapter2(getActivity(), listAlls);
							vp2.setAdapter(adapter);
							// Restoring pages returns the pager to the same index after a reload,
							// such as the one that follows a like.
							vp2.setCurrentItem(pages);
							// Earlier listeners are cleared on every successful reload, for
							// example after each like, so only one listener fires for a page
							// change and advances pageIndex.
							vp2.clearOnPageChangeListeners();
							vp2.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
							{
								@Override
								public void onPageSelected(int position)
								{
									pages = position;
									// The next page is requested only from the last item; with 15
									// items, selecting position 14 triggers the load.
									if (position + 1 == listAlls.size())
									{
										// pageIndex is static, so it keeps its value across
										// fragment instances, and the first load of a new one
										// requests the current pageIndex, not page 1.
										pageIndex = pageIndex + 1;
										// With TotalPages 3, pageIndex moving to 4 stops here;
										// pageIndex stays raised, so each later swipe to the end
										// raises it again and shows the toast again.
										if (pageIndex > Integer.parseInt(TotalPages))
										{
											ToastMessage.show(getActivity(), "已加载完毕！");
											return;
										}
										// One timestamp feeds both the Timestamp parameter and the
										// Nonstr hash, so the two match.
										long lTimeCuo = System.currentTimeMillis();
										/** 开启多线程查询数据 */
										new Thread()
										{
											public void run()
											{
												try
												{
													/** 请求数据连接地址 */
													StringBuilder sBuilder = new StringBuilder(MyApplication.IP_USER + "GetSignDaiYu");
													sBuilder.append("?userID=").append(SP.getUserId());
													sBuilder.append("&pageIndex=").append(pageIndex);
													sBuilder.append("&pageSize=").append(pageSize);
													sBuilder.append("&Timestamp=").append(lTimeCuo);
													// Nonstr is the MD5 of the app key, the timestamp
													// and the user token, joined in that order.
													sBuilder.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
													URL url = new URL(sBuilder.toString());
													HttpURLConnection con = (HttpURLConnection) url.openConnection();
													/** 字符读取器 */
													BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

													// Only the first line of the body is read, so the
													// whole JSON reply must fit on one line.
													String line = br.readLine();
													Message message = new Message();
													if (line != null && !line.equals(""))
													{
														message.obj = line;
														message.what = LOAD_OVER;
														handlers.sendMessage(message);
													}
													else
													{
														// An empty reply is sent as type 10, which has no
														// case in handleMessage and falls to default.
														message.obj = "shibailo";
														message.what = 10;
														handlers.sendMessage(message);
													}
													/** 关闭流 */
													br.close();
												}
												catch (Exception e)
												{
													// Connection or parse errors are only printed, and
													// no message is sent to the handler.
													e.printStackTrace();
												}
											}
										}.start();
									}
								}

								@Override
								public void onPageScrolled(int arg0, float arg1, int arg2)
								{
								}

								@Override
								public void onPageScrollStateChanged(int arg0)
								{
								}
							});
						}
					}
				}
				else
				{
					// This branch runs only when map is null, so the raw response is shown.
					ToastMessage.show(getActivity(), String.valueOf(msg.obj));
				}
				break;
			case 77:
				/** 刷新适配器 */
				HttpUtil.dismissProgress();
				// strDatas is written by the like worker thread just before message 77 is sent.
				// A null or unparseable POST result is ignored.
				Map<String, Object> maps = HttpUtil.getMapForJson(strDatas);
				if (maps == null)
				{
					break;
				}
				Log.i("lkoppp", strDatas);
				if (maps.get("Message").toString().equals("成功"))
				{
					ToastMessage.show(getActivity(),"点赞成功");
					// After a successful like, paging restarts from the first page, and type 22
					// rebuilds the adapter.
					pageIndex = 1;
					GetSignDaiYu();
				}
				else
				{
					// On failure the server's Message text is shown as it stands.
					ToastMessage.show(getActivity(),maps.get("Message").toString());
				}
				break;
			default:
				break;
			}
		};
	};

	/** 查询代育数据 */
	private void GetSignDaiYu()
	{
		// The request matches the one in the page listener, but its reply is sent as type 22, so
		// it replaces the list instead of appending.
		long lTimeCuo = System.currentTimeMillis();
		/** 开启多线程查询数据 */
		new Thread()
		{
			public void run()
			{
				try
				{
					/** 请求数据连接地址 */
					StringBuilder sBuilder = new StringBuilder(MyApplication.IP_USER + "GetSignDaiYu");
					sBuilder.append("?userID=").append(SP.getUserId());
					sBuilder.append("&pageIndex=").append(pageIndex);
					sBuilder.append("&pageSize=").append(pageSize);
					sBuilder.append("&Timestamp=").append(lTimeCuo);
					sBuilder.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
					URL url = new URL(sBuilder.toString());
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					/** 字符读取器 */
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

					String line = br.readLine();
					Message msg = new Message();
					if (line != null && !line.equals(""))
					{
						msg.obj = line;
						msg.what = 22;
						handlers.sendMessage(msg);
					}
					else
					{
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					/** 关闭流 */
					br.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 点赞 */
	private void loadOrderMessage(final String id)
	{
		// Parameters are built on one thread and posted from a nested second thread; the reply
		// travels through strDatas and an empty message 77, not through msg.obj.
		long lTimeCuo = System.currentTimeMillis();

		// 开启多线程查询数据
		new Thread()
		{
			public void run()
			{
				try
				{
				// 上传数据
				Map<String, String> params = new HashMap<String, String>();
				params.put("userID", SP.getUserId());
				params.put("ID", id);
				params.put("Timestamp", "" + lTimeCuo);
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				new Thread()
				{
					public void run()
					{
						// strDatas is assigned before message 77 is queued, so the handler reads
						// this reply when it runs.
						strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddUserZan", params);
						handlers.sendEmptyMessage(77);
					}
				}.start();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 内部类GridAdapter2 --- 代育店铺数据 --- 适配器
	 */
	class GridAdapter2 extends PagerAdapter
	{
		/**
		 * When built in type 22, this is the same object as listAlls, so LOAD_OVER appends reach
		 * getCount after notifyDataSetChanged.
		 */
		private List<Map<String, Object>> listAll;
		Context context;

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Each page is keyed by its root view, the object instantiateItem returns.
			return arg0 == arg1;
		}

		public GridAdapter2(Context context, List<Map<String, Object>> list)
		{
			this.context = context;
			this.listAll = list;
		}

		@Override
		public int getCount()
		{
			return listAll.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}

		/**
		 * 初始化数据
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			// 页面
			View view = mInflater.inflate(R.layout.selection_view, null);
			RoundImageViews imageView = (RoundImageViews) view.findViewById(R.id.tupian);
			ImageView ljxdIv = (ImageView) view.findViewById(R.id.ljxd_iv);

			ImageView iv_one = (ImageView) view.findViewById(R.id.iv_one);
			ImageView iv_two = (ImageView) view.findViewById(R.id.iv_two);
			ImageView iv_three = (ImageView) view.findViewById(R.id.iv_three);
			ImageView iv_four = (ImageView) view.findViewById(R.id.iv_four);
			ImageView iv_five = (ImageView) view.findViewById(R.id.iv_five);
			ImageView iv_six = (ImageView) view.findViewById(R.id.iv_six);
			// These text views are fragment fields reassigned for each page built, so afterwards
			// they refer to the last page created.
			tv_fs = (TextView) view.findViewById(R.id.tv_fs);
			tv_sl = (TextView) view.findViewById(R.id.tv_sl);
			tv_jds = (TextView) view.findViewById(R.id.tv_jds);
			tv_city = (TextView) view.findViewById(R.id.tv_city);
			tv_dzs = (TextView) view.findViewById(R.id.tv_dzs);
			textView17 = (TextView) view.findViewById(R.id.textView17);
			mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
			// 提供应用分类
			String applyType = listAll.get(position).get("ApplyType").toString();

			// Each key read here must be present in the item map, since toString on a missing key
			// throws.
			String headImg = listAll.get(position).get("HeadImg").toString();
			String userName = listAll.get(position).get("UserName").toString();
			textView17.setText(userName);
			String strCity = listAll.get(position).get("City").toString(); // 城市
			tv_city.setText(strCity);
			tv_fs.setText("粉丝:"+listAll.get(position).get("FansCount").toString());
			tv_sl.setText("评分:"+ listAll.get(position).get("Score").toString());
			tv_jds.setText("接单数:"+listAll.get(position).get("RecipientCount").toString());
			tv_dzs.setText(listAll.get(position).get("Zan").toString());
			listtv.add(tv_dzs);
			// The image URL is imgHead2 followed by the HeadImg path.
			Glide.with(context).load(MyApplication.imgHead2+headImg).into(imageView); // 加载图片
			JSONArray jsonArray = null;
			try
			{
				// Only arrays of length 1 to 6 add tags, so an empty array or one with seven or
				// more entries shows no tags.
				jsonArray = new JSONArray(listAll.get(position).get("TagList").toString());
				if (jsonArray.length() == 1)
				{
					lable.add(jsonArray.getString(0));
				}
				else if (jsonArray.length() == 2)
				{
					lable.add(jsonArray.getString(0));
					lable.add(jsonArray.getString(1));
				}
				else if (jsonArray.length() == 3)
				{
					lable.add(jsonArray.getString(0));
					lable.add(jsonArray.getString(1));
					lable.add(jsonArray.getString(2));
				}
				else if (jsonArray.length() == 4)
				{
					lable.add(jsonArray.getString(0));
					lable.add(jsonArray.getString(1));
					lable.add(jsonArray.getString(2));
					lable.add(jsonArray.getString(3));
				}
				else if (jsonArray.length() == 5)
				{
					lable.add(jsonArray.getString(0));
					lable.add(jsonArray.getString(1));
					lable.add(jsonArray.getString(2));
					lable.add(jsonArray.getString(3));
					lable.add(jsonArray.getString(4));
				}
				else if (jsonArray.length() == 6)
				{
					lable.add(jsonArray.getString(0));
					lable.add(jsonArray.getString(1));
					lable.add(jsonArray.getString(2));
					lable.add(jsonArray.getString(3));
					lable.add(jsonArray.getString(4));
					lable.add(jsonArray.getString(5));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// Tags at positions 0 to 5 each get their own background drawable and text; any later
			// position is returned bold with no text set here.
			TagAdapter tagAdapter = new TagAdapter<String>(lable)
			{

				@Override
				public View getView(FlowLayout parent, int position, String o)
				{
					TextView tv = (TextView) mInflater.inflate(R.layout.tv_s,
							mFlowLayout, false);
					// Tag自定义的布局
					if (position == 0)
					{
						tv.setBackgroundResource(R.drawable.ck_selector);
						tv.setText(o);
						tv.setTextSize(10);
					}
					if (position == 1)
					{
						tv.setBackgroundResource(R.drawable.ck_selector2);
						tv.setText(o);
						tv.setTextSize(10);
					}
					if (position == 2)
					{
						tv.setBackgroundResource(R.drawable.ck_selector3);
						tv.setText(o);
						tv.setTextSize(10);
					}
					if (position == 3)
					{
						tv.setBackgroundResource(R.drawable.ck_selector4);
						tv.setText(o);
						tv.setTextSize(10);
					}
					if (position == 4)
					{
						tv.setBackgroundResource(R.drawable.ck_selector5);
						tv.setText(o);
						tv.setTextSize(10);
					}
					if (position == 5)
					{
						tv.setBackgroundResource(R.drawable.ck_selector6);
						tv.setText(o);
						tv.setTextSize(10);
					}
					tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 字体加粗
					return tv;
				}

			};

			mFlowLayout.setAdapter(tagAdapter);
			// Clearing here leaves the list empty for the next page built.
			lable.clear();

			// 下单
			ljxdIv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// position is captured at build time, so each page's button orders that page's
					// own item ID.
					Intent intent = new Intent(context,OrderAgainActivity.class);
					intent.putExtra("strRecipientID",listAll.get(position).get("ID").toString()); // 接单人userID
					intent.putExtra("type", "3");
					intent.putExtra("gameId", "0");
					context.startActivity(intent);
				}
			});
			// 点赞
			tv_dzs.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Posts a like for this page's item and is skipped when the list is empty.
					if (listAll.size()>0)
					{
						loadOrderMessage(listAll.get(position).get("ID").toString()); // 点赞接口
					}
				}
			});
			// 区分应用分类
			list.clear();
			// Any result other than "0" counts the category as present.
			String iv1 = Tools.getApplyTypes("1", applyType);
			if (!iv1.equals("0"))
			{
				list.add("1");
			}
			String iv2 = Tools.getApplyTypes("2", applyType);
			if (!iv2.equals("0"))
			{
				list.add("2");
			}

			String iv3 = Tools.getApplyTypes("3", applyType);
			if (!iv3.equals("0"))
			{
				list.add("3");
			}
			String iv4 = Tools.getApplyTypes("4", applyType);
			if (!iv4.equals("0"))
			{
				list.add("4");
			}
			String iv5 = Tools.getApplyTypes("5", applyType);
			if (!iv5.equals("0"))
			{
				list.add("5");
			}
			String iv6 = Tools.getApplyTypes("6", applyType);
			if (!iv6.equals("0"))
			{
				list.add("6");
			}
			// Icons 1 to 4 show whenever their category is present.
			if (!iv1.equals("0"))
			{
				iv_one.setVisibility(View.VISIBLE);
			}
			if (!iv2.equals("0"))
			{
				iv_two.setVisibility(View.VISIBLE);
			}
			if (!iv3.equals("0"))
			{
				iv_three.setVisibility(View.VISIBLE);
			}
			if (!iv4.equals("0"))
			{
				iv_four.setVisibility(View.VISIBLE);
			}
			// 最多显示四个分类图标
			if (!iv5.equals("0") && list.size() < 4)
			{
				iv_five.setVisibility(View.VISIBLE);
			}
			// list already counts codes 5 and 6 themselves: codes 1, 2, 6 give size 3, so icon 6
			// shows, while codes 1, 2, 3, 6 give size 4, so only three icons show.
			if (!iv6.equals("0") && list.size() < 4)
			{
				iv_six.setVisibility(View.VISIBLE);
			}
			// The view is added before being returned as the key that isViewFromObject compares.
			container.addView(view);
			return view;
		}
	}

}
