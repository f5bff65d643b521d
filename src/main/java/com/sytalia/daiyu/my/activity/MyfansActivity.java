/*
 * Shows the signed-in user's fans in a list with pull-to-refresh and load-more, fetching pages
 * from the GetFansList endpoint on worker threads and handing each reply to the main thread
 * through handlers. After a 200 ms delay, init makes mHandler run the first full load, whose reply
 * is parsed in case 11 and replaces listAll. Refresh reloads the first 10 rows and resets paging,
 * while load-more fetches the next page and appends it to listAll. A delete click from the adapter
 * posts to the Follow endpoint, and a successful answer (case 12) reloads every loaded page.
 * Paging state (pageIndex, pageSize, page, TotalPages) and listAll are shared by all these paths.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.FansAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明:我的粉丝
 **/
public class MyfansActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Set in onCreate and used for toasts, adapters and the item-click intent.
	 */
	private Context context;
	private FansAdapter adapter;
	/**
	 * Made visible when a full reload returns no rows.
	 */
	private LinearLayout ll_zwsj;
	/**
	 * Reply text of the Follow request; a worker thread writes it before sending code 12, and
	 * mHandler reads it in case 12.
	 */
	private String strData;
	private ListView lv_daiyu_order;
	/**
	 * Rows behind the adapter: replaced on a full reload, appended to on load-more; onItemClick
	 * indexes into it by list position.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the most recent load-more page only.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private final int LOAD_SUCCESS = 0;
	/**
	 * Created in the instance initializer, so it exists before onCreate runs; it handles codes 0,
	 * 10, 11 and 12.
	 */
	private Handler mHandler;
	/**
	 * Replaced on every refresh or load-more gesture; worker threads read this field when they
	 * reply, so a reply goes to whichever handler was installed last.
	 */
	private Handler handler;
	private final int SHUAXIN_NEW_DATE = 3;
	private final int SHUAXIN_OVER = 4;
	private final int LOAD_NEW_DATE = 5;
	private final int LOAD_OVER = 6;
	/**
	 * Number of pages loaded so far, starting at 1; load-more raises it and a refresh resets it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * List position kept after a load-more: it starts at 9, the last row of the first page, and
	 * grows by pageSize per load-more (9, 19, 29).
	 */
	private int page = pageSize - 1;
	/**
	 * Kept as text and parsed with Integer.parseInt in onLoadMore; mHandler case 11 sets it only
	 * while pageIndex is 1.
	 */
	private String TotalPages = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans);
		context = this;
		// When the network check returns "0", onCreate returns before init and before the title
		// and back button are set up, so nothing is loaded.
		String networkTag = MyApplication.checkNetWork(context);
		if (networkTag.equals("0")) {
			return;
		}
		init();
		ImageView imageViewLeft = (ImageView) findViewById(R.id.image_left);
		TextView textViewTitle = (TextView) findViewById(R.id.my_title_text);
		textViewTitle.setText("我的粉丝");

		imageViewLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Posts a follow request for the id given by the adapter's delete click; the inner thread
	 * stores the reply in strData and sends code 12, so the list reloads only after the server
	 * reports success.
	 */
	private void loadOrderMessage(String id) {
		final long lTimeCuo;
		lTimeCuo = System.currentTimeMillis();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> mapInfo = new HashMap<String, String>();
					mapInfo.put("userID", SP.getUserId());
					mapInfo.put("followID", id);
					mapInfo.put("Timestamp", "" + lTimeCuo);
					// The signature is JsonUtil.MD5 over the app key, this timestamp and the user
					// token, joined in that order; the same scheme signs every request in this
					// class.
					mapInfo.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					Thread rehuThread = new Thread() {
						@Override
						public void run() {
							// strData is assigned before code 12 is sent, so mHandler never reads
							// it before this reply is stored.
							strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow", mapInfo);
							mHandler.sendEmptyMessage(12);
						}
					};
					rehuThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	private void init() {
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
		lv_daiyu_order.setOnItemClickListener(this);
		// Runs the first load through mHandler (code LOAD_SUCCESS) rather than calling
		// loadOrderMessage() directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(LOAD_SUCCESS);
			}
		}, 200);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		//点击条目时把该粉丝的ID传给评价页面
		Intent intent = new Intent(context, DaiyuPjActivity2.class);
		// Position i is valid in listAll because every adapter in this class is built over
		// listAll.
		intent.putExtra("pjUserID", listAll.get(i).get("ID").toString());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets paging to its starting values: page 1, 10 rows, kept position 9.
		pageIndex = 1;
		pageSize = 10;
		page = pageSize - 1;
	}

	/**
	 * Fetches every loaded page, as page 1 of pageIndex × pageSize rows. Only the first line of the
	 * response is read. A non-empty line goes to case 11, otherwise case 10.
	 */
	private void loadOrderMessage() {
		final long lTimeCuo;
		lTimeCuo = System.currentTimeMillis();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Asks for all loaded rows as one page: after two load-more pages, pageIndex
					// is 3, so pageSize=30 with pageIndex=1.
					String httpString = MyApplication.IP_USER + "GetFansList" + "?userID=" + SP.getUserId() +
							"&pageIndex=" + 1 + "&pageSize=" + pageIndex * pageSize + "&Timestamp=" +
							lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					URL url = new URL(httpString);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					// 读取返回结果
					String line = reader.readLine();
					Message message = new Message();
					// A null or empty first line sends code 10 (toast); an exception only prints a
					// stack trace and sends nothing to mHandler.
					if (line != null && !line.equals("")) {
						message.obj = line;
						message.what = 11;
						mHandler.sendMessage(message);
					} else {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					}
					// 关闭读取流
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Installs a new handler whose SHUAXIN_NEW_DATE case fetches the first 10 rows on a worker
	 * thread and whose SHUAXIN_OVER case applies them on the main thread.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SHUAXIN_NEW_DATE:
						final long lTimeCuo = System.currentTimeMillis();
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									String httpString = MyApplication.IP_USER +
											"GetFansList" + "?userID=" + SP.getUserId() +
											"&pageIndex=" + 1 + "&pageSize=" + 10 + "&Timestamp=" +
											lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
									URL url = new URL(httpString);
									HttpURLConnection connection = (HttpURLConnection) url.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
									// 读取返回结果
									String line = reader.readLine();
									Message message = new Message();
									message.obj = line;
									message.what = SHUAXIN_OVER;
									handler.sendMessage(message);
									// 关闭读取流
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
									// Posted through mHandler so refreshFinish(FAIL) runs on the
									// main thread rather than on this worker thread.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
										}
									});
								}
							}
						};
						thread.start();
						break;
					case SHUAXIN_OVER:
						// Paging goes back to the first page so later load-more requests continue
						// from page 2.
						pageIndex = 1;
						pageSize = 10;
						page = pageSize - 1;
						String httpText = (String) msg.obj;
						Message message2 = new Message();
						if (httpText != null && !httpText.equals("")) {
							message2.obj = httpText;
							message2.what = 11;
							mHandler.sendMessage(message2);
						} else {
							message2.obj = "shibailo";
							message2.what = 10;
							mHandler.sendMessage(message2);
						}
						// SUCCEED is reported whether the reply text was empty or not; an empty
						// reply still shows the code-10 toast.
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 上拉加载操作
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOAD_NEW_DATE:
						// The increment happens before the check: with TotalPages "3" and
						// pageIndex 3, pageIndex becomes 4, 4 > 3, so the toast is shown and no
						// request is made.
						pageIndex++;
						if (pageIndex > Integer.parseInt(TotalPages)) {
							ToastMessage.show(context, "已加载完毕！");
							pullToRefreshLayout.loadmoreFinish(10);
							return;
						}
						final long lTimeCuo = System.currentTimeMillis();
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									String httpString = MyApplication.IP_USER + "GetFansList" + "?userID=" + SP.getUserId() +
											"&pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&Timestamp=" +
											lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
									URL url = new URL(httpString);
									HttpURLConnection connection = (HttpURLConnection) url.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
									// 读取返回结果
									String line = reader.readLine();
									Message message = new Message();
									message.obj = line;
									message.what = LOAD_OVER;
									handler.sendMessage(message);
									// 关闭读取流
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
									// Sends LOAD_OVER with obj left null so the load-more control
									// is still finished in the LOAD_OVER branch.
									handler.sendEmptyMessage(LOAD_OVER);
								}
							}
						};
						thread.start();
						break;
					case LOAD_OVER:
						String strNewItem = (String) msg.obj;
						Map<String, Object> map = HttpUtil.getMapForJson(strNewItem);
						Map<String, Object> mapForJson = map == null ? null : HttpUtil.getMapForJson(map.get("Data").toString());
						// When either the reply or its Data field does not parse, pageIndex is
						// decremented so the next pull asks for the same page again.
						if (mapForJson == null) {
							pageIndex--;
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							return;
						}
						if (!list.isEmpty()) {
							list.clear();
						}
						list = HttpUtil.getListForJson(mapForJson.get("ObjectList").toString());
						// A null parse result becomes an empty list, so the isEmpty check below
						// cannot fail.
						if (list == null) list = new ArrayList<Map<String, Object>>();
						if (!list.isEmpty()) {
							// The adapter is rebuilt over the whole listAll, then
							// setSelection(page) scrolls to the last row shown before; after that,
							// page grows by pageSize even when the page was empty, e.g. from 9 to
							// 19.
							listAll.addAll(list);
							adapter = new FansAdapter(context, listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
							//保持listView位置
							lv_daiyu_order.setSelection(page);
							adapter.setOnItemDeleteClickListener(new FansAdapter.onItemDeleteListener() {
								@Override
								public void onDeleteClick(String appendID) {
									// A delete click on an appended row goes to the same follow
									// request as on the first page.
									loadOrderMessage(appendID + "");
								}
							});
						}
						// 千万别忘了告诉控件加载完毕了哦！
						page = page + pageSize;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);

	}

	//更新UI的handler
	{
		// Runs on the main thread, because the activity is constructed there; it is the single
		// place where full reloads are parsed and shown.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOAD_SUCCESS:
						loadOrderMessage();
						break;
					case 10:
						// Code 10 means the reply line was null or empty.
						HttpUtil.dismissProgress();
						ToastMessage.show(context, "数据加载失败，请稍后再试！");
						break;
					case 11:
						HttpUtil.dismissProgress();
						String httpText = (String) msg.obj;
						Map<String, Object> map = HttpUtil.getMapForJson(httpText);
						// An unparsable reply leaves the list unchanged and shows no message.
						if (map == null) return;
						// Only the Message value "成功" is treated as success; any other value is
						// shown as a toast.
						if (map.get("Message").toString().equals("成功")) {
							//解析Data里面的内容
							Map<String, Object> mapForJson = HttpUtil.getMapForJson(map.get("Data").toString());
							if (mapForJson != null) {
								String TotalPages = mapForJson.get("TotalPages").toString();
								// Only a page-1 state updates TotalPages: the first load and a
								// load after a refresh. A reload after a follow call with
								// pageIndex 3 keeps the old value.
								if (pageIndex == 1) MyfansActivity.this.TotalPages = TotalPages;
								mapForJson.get("TotalCount").toString();
								Log.i("czxz", mapForJson.toString());
								// A full reload replaces listAll with every loaded page; after a
								// refresh that is page 1 only.
								listAll = HttpUtil.getListForJson(mapForJson.get("ObjectList").toString());
								// An empty or null result still installs an adapter so old rows
								// disappear, shows ll_zwsj, and breaks before the delete listener
								// is attached.
								if (listAll == null || listAll.size() <= 0) {
									adapter = new FansAdapter(context, listAll);
									adapter.notifyDataSetChanged();
									lv_daiyu_order.setAdapter(adapter);
									ll_zwsj.setVisibility(View.VISIBLE);
									break;
								}
								if (!listAll.isEmpty()) {
									adapter = new FansAdapter(context, listAll);
									adapter.notifyDataSetChanged();
									lv_daiyu_order.setAdapter(adapter);
									adapter.setOnItemDeleteClickListener(new FansAdapter.onItemDeleteListener() {
										@Override
										public void onDeleteClick(String appendID) {
											loadOrderMessage(appendID);
										}
									});
								}
							}
						} else {
							ToastMessage.show(context, map.get("Message").toString());
						}
						break;
					case 12:
						HttpUtil.dismissProgress();
						// strData was written by the Follow thread just before code 12 was sent.
						Map<String, Object> map2 = HttpUtil.getMapForJson(strData);
						if (map2 == null) return;
						Log.i("casfas", map2.toString() + "----");
						// After a successful follow call, every loaded page is reloaded.
						if (map2 != null && map2.get("Message").toString().equals("成功")) {
							// Reloads every loaded page (pageIndex × pageSize rows), so the list
							// reflects the follow change without losing loaded pages.
							loadOrderMessage();
						}
						break;
					default:
						break;
				}
			}
		};
	}
}
