/*
 * Shows a paged list of one user's dynamic posts, whose ID arrives as the "ID" intent extra. The
 * viewer can like, delete, report and comment on posts, open an author's profile and play voice
 * clips. Every network call runs on a background thread and hands its reply to the main-thread
 * handler mHandler. mHandler parses the JSON, rebuilds a NewsAdapter over the static listAll and
 * wires the row callbacks each time. Pull-down and load-more each install a fresh handler that
 * fetches, then forwards to mHandler or appends. The static paging counters are shared by the
 * first load, the reloads after actions and load-more, and onDestroy resets them.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.NewsAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicActivity3 extends Activity implements PullToRefreshLayout.OnRefreshListener{

	private Context context;
	private View parentView;

	/**
	 * Row index that load-more scrolls to. It starts at the last row of the first 10-item page and
	 * grows by 10 after each load-more, so the view lands where the previous data ended.
	 */
	private int page=9;
	/**
	 * Highest page fetched so far. It is static, so it outlives the instance, which is why
	 * onDestroy sets it back to 1. Load-more increments it first and undoes that when the reply
	 * has no Data.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Page count from the server, kept as text. Only a reply read while pageIndex is 1 stores it,
	 * and load-more compares it with pageIndex through Integer.parseInt.
	 */
	static String TotalPages="0";
	public final static int LOAD_SUCCESS = 0;
	public final static int LOAD_NEW_DATE = 5;
	public final static int LOAD_OVER = 6;

	/**
	 * These three hold the raw replies of the last like, report and delete requests. The posting
	 * thread writes one just before it sends 77, 66 or 99, and mHandler reads it for that message.
	 */
	private String strDatas;
	private String strDatao;
	private String strDatass;//删除

	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;

	private ListView	lv_daiyu_lv;
	/**
	 * Rows shown in the list, kept static. A full reload replaces it and load-more appends to it.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private BasePopupWindow popupWindow;
	private String pjUserID;
	/**
	 * Handler of the most recent pull-down or load-more. Each gesture replaces it, and its fetch
	 * thread posts back through this field.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_dynamic2, null);
		setContentView(parentView);
		this.context = this;
		// Posts shown belong to this user ID, which every list request sends as dynamicUserID.
		pjUserID = getIntent().getStringExtra("ID");
		Log.i("zzzzzczcz",pjUserID);
		init();
	}

	private void init() {
		ImageView left = (ImageView) findViewById(R.id.image_left);
		TextView title = (TextView) findViewById(R.id.my_title_text);
		title.setText("动态");

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);

		lv_daiyu_lv = (ListView) findViewById(R.id.lv_daiyu_order);
		// Message 0 makes mHandler start the first load; pageIndex is 1 here, so one page of 10
		// rows is asked for.
		mHandler.sendEmptyMessage(0);
	}
	//获取数据
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map<String,Object> map;
			String res;
			// Message 0 starts a list load, 11 carries a list reply and 10 an empty one. 77, 66
			// and 99 mean the like, report or delete reply is waiting in its field.
			switch (msg.what) {
				case 0:
					queryGetEvaluateAll();
					break;
				case 77:
					HttpUtil.dismissProgress();
					map = HttpUtil.getMapForJson(strDatas);
					String msgs = map.get("Message").toString();
					if(msgs.equals("成功")){
						// A successful like reloads every loaded page to show the new state.
						queryGetEvaluateAll();
					}
					break;
				// A successful report closes the popup opened by showShareWindow; otherwise the
				// popup stays open.
				case 66:
					HttpUtil.dismissProgress();
					map = HttpUtil.getMapForJson(strDatao);
					String mesg = map.get("Message").toString();
					if(mesg.equals("成功")){
						ToastMessage.show(context,"举报成功");
						popupWindow.dismiss();
					}
					break;
				case 99:
					HttpUtil.dismissProgress();
					map=HttpUtil.getMapForJson(strDatass);
					String mesgs = map.get("Message").toString();
					if(mesgs.equals("成功")){
						ToastMessage.show(context,"删除成功");
						queryGetEvaluateAll();
					}
					break;
				// Reached when the list reply's first line is empty; it only closes any progress
				// dialog.
				case 10:
					HttpUtil.dismissProgress();
					break;
				case 11:
					res = (String) msg.obj;
					Log.i("zzzzzczcz",res);
					map = HttpUtil.getMapForJson(res);
					// "Data" holds a second JSON document that is parsed again; a null result ends
					// handling and leaves the list unchanged.
					String as = map.get("Data").toString();
					Map<String, Object> map2 = HttpUtil.getMapForJson(as);
					if(map2==null){
						return;
					}
					// The static is named in full because the local pageIndex below hides it. Only
					// a first-page state updates TotalPages.
					if (DynamicActivity3.pageIndex == 1) TotalPages  = map2.get("TotalPages").toString();
					String pageIndex = map2.get("PageIndex").toString();
					String totalCount = map2.get("TotalCount").toString();
					if (listAll != null && !listAll.isEmpty()) {
						listAll.clear();
					}
					// Replaces the whole list rather than merging, since a reload requests every
					// loaded row at once.
					listAll = HttpUtil.getListForJson(map2.get("ObjectList").toString());
					if(listAll == null){
						return;
					}
					// An empty ObjectList leaves the previous adapter in place.
					if(!listAll.isEmpty()){
						// A new adapter is built for each reply, so every row callback has to be
						// attached again, here and in load-more.
						final NewsAdapter adapter=new NewsAdapter(context, listAll);
						lv_daiyu_lv.setAdapter(adapter);
						//删除
						adapter.setOnItemDeleteClickListener5(new NewsAdapter.onItemDeleteListenerSC() {
							@Override
							public void onDeleteClick3(String ID) {
								Del(ID);
							}
						});
						//点赞
						adapter.setOnItemDeleteClickListener4(new NewsAdapter.onItemDeleteListeners() {
							@Override
							public void onDeleteClick2(String id,int pos,ImageView iv,String zanids,TextView tv) {
								loadOrderMessage(id);
							}
						});
						//举报
						adapter.setOnItemDeleteClickListener6(new NewsAdapter.onItemDeleteListenerJB() {
							@Override
							public void onDeleteClick4(String id) {
								showShareWindow(parentView,id);
							}
						});
						adapter.setOnItemDeleteClickListener7(onComment);
						adapter.setOnItemDeleteClickListener8(onHead);
						adapter.setOnItemDeleteClickListener9(onVoice);

					}
					break;
				default:
					break;
			}
		};
	};
	// 动态列表
	private void queryGetEvaluateAll() {
		// The same timestamp feeds Nonstr, the MD5 of the app key, this timestamp and the user
		// token, so both values must come from one reading.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread (){
			public void run(){
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList");
					// Page 1 with a size of pageIndex*pageSize refetches every loaded page in one
					// request. For example, after two load-mores pageIndex is 3, so 30 rows are
					// asked for from the start, and a like or delete does not drop rows already
					// scrolled in.
					sb.append("?userID=").append(SP.getUserId()).append("&dynamicUserID=").append(pjUserID).append("&pageIndex=")
							.append(1).append("&pageSize=")
							.append(pageIndex * pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the reply must be one-line JSON.
					// A null line throws inside the try, and no message is sent.
					String line = br.readLine();
					Message m = new Message();
					if(line.equals("")){
						m.obj="shibailo";
						m.what=10;
						mHandler.sendMessage(m);
					}else{
						m.obj=line;
						m.what=11;
						mHandler.sendMessage(m);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	//点赞
	private void loadOrderMessage(final String id) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID", id);
					params.put("Timestamp", lTimeCuo+"");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo+ SP.getUserToken()));

					// The POST runs on a nested thread; the outer thread only builds the
					// parameters. The AddZan reply goes into strDatas, and message 77 tells
					// mHandler to read it and reload on success.
					new Thread(){
						public void run() {
							strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddZan", params);
							mHandler.sendEmptyMessage(77);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	//删除
	private void Del(final String id) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID", id);
					params.put("Timestamp", lTimeCuo+"");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo+ SP.getUserToken()));

					// Same two-thread shape as the like: the DelDynamic reply lands in strDatass,
					// and message 99 shows a toast and reloads when it succeeds.
					new Thread(){
						public void run() {
							strDatass = JsonUtil.getPostData(MyApplication.IP_USER + "DelDynamic", params);
							mHandler.sendEmptyMessage(99);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The paging statics outlive the activity, so they are reset here to give the next
		// instance a fresh first page. The voice player is released and cleared.
		pageIndex = 1;
		pageSize = 10;
		page=9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SHUAXIN_NEW_DATE:
						final long lTimeCuo = System.currentTimeMillis();
						new Thread (){
							public void run(){
								try {
									StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList");
									sb.append("?userID=").append(SP.getUserId()).append("&dynamicUserID=").append(pjUserID).append("&pageIndex=")
											.append(1).append("&pageSize=")
											.append(10).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
									URL url = new URL(sb.toString());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
									String line = br.readLine();
									Message m = new Message();
										m.obj=line;
										m.what=SHUAXIN_OVER;
										handler.sendMessage(m);
									br.close();
								} catch (Exception e) {
									e.printStackTrace();
									// On failure SHUAXIN_OVER is sent with no obj, so res is null
									// and the empty-reply path runs.
									handler.sendEmptyMessage(SHUAXIN_OVER);
								}
							}
						}.start();
						break;
					case SHUAXIN_OVER:
						// Paging goes back to the first page before mHandler rebuilds the list, so
						// mHandler treats the reply as page 1 and refreshes TotalPages.
						pageIndex = 1;
						pageSize = 10;
						page=9;
						String res=(String) msg.obj;
						Message m = new Message();
						if(res==null||res.equals("")){
							m.obj="shibailo";
							m.what=10;
							mHandler.sendMessage(m);
						}else{
							m.obj=res;
							m.what=11;
							mHandler.sendMessage(m);
						}
						// The pull is marked successful whether or not data came back.
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);

	}
	//下一页
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Each load-more builds its own handler: LOAD_NEW_DATE advances the page and fetches it,
		// and LOAD_OVER appends the rows.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOAD_NEW_DATE:
						pageIndex = pageIndex + 1;
						// For example, with TotalPages "3" and pageIndex already 3, pageIndex
						// becomes 4 and stops here; it is left at 4.
						if (pageIndex > Integer.parseInt(TotalPages)) {
							ToastMessage
									.show(context, "已加载完毕！");
							pullToRefreshLayout
									.loadmoreFinish(10);
							return;
						}
						final long lTimeCuo = System.currentTimeMillis();
						new Thread (){
							public void run(){
								try {
									StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList");
									sb.append("?userID=").append(SP.getUserId()).append("&dynamicUserID=").append(pjUserID).append("&pageIndex=")
											.append(pageIndex).append("&pageSize=")
											.append(pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
									URL url = new URL(sb.toString());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
									String line = br.readLine();
									Message m = new Message();
									m.obj=line;
									m.what=LOAD_OVER;
									handler.sendMessage(m);
									br.close();
								} catch (Exception e) {
									e.printStackTrace();
									// An exception sends LOAD_OVER without obj, which the null
									// checks below treat as a failed load.
									handler.sendEmptyMessage(LOAD_OVER);
								}
							}
						}.start();
						break;
					case LOAD_OVER:
						String res = (String) msg.obj;
						Map<String, Object> map = HttpUtil.getMapForJson(res);
						if (map == null || map.get("Data") == null) {
							// Undoes the increment so the next load-more asks for the same page
							// again.
							pageIndex = pageIndex - 1;
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							return;
						}
						String as = map.get("Data").toString();
						Map<String, Object> map1 = HttpUtil.getMapForJson(as);
						if(map1==null){
							ToastMessage.show(context, "暂无数据");
							return;
						}
						List<Map<String, Object>> listAlls = HttpUtil.getListForJson(map1.get("ObjectList").toString());
						if(listAlls==null){
							return;
						}
						if(!listAlls.isEmpty()){
							// New rows are appended to the shared list, which matches the
							// pageIndex*pageSize rows a later full reload fetches.
							listAll.addAll(listAlls);
							NewsAdapter adapter=new NewsAdapter(context, listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_lv.setAdapter(adapter);
							// Jumps to the last row of the previous data before page grows; on the
							// first load-more page is 9, the tenth row.
							lv_daiyu_lv.setSelection(page);
							//点赞
							adapter.setOnItemDeleteClickListener4(new NewsAdapter.onItemDeleteListeners() {
								@Override
								public void onDeleteClick2(String id, int pos, ImageView iv,String zanids,TextView tv) {
									loadOrderMessage(id);
								}
							});
							//删除
							adapter.setOnItemDeleteClickListener5(new NewsAdapter.onItemDeleteListenerSC() {
								@Override
								public void onDeleteClick3(String id) {
									Del(id);
								}
							});
                            //举报
							adapter.setOnItemDeleteClickListener6(new NewsAdapter.onItemDeleteListenerJB() {
								@Override
								public void onDeleteClick4(String id) {
									showShareWindow(parentView,id);
								}
							});
							adapter.setOnItemDeleteClickListener7(onComment);
							adapter.setOnItemDeleteClickListener8(onHead);
							adapter.setOnItemDeleteClickListener9(onVoice);
						}
						// page grows even when the reply had no rows.
						page=page+10;
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);

	}
	//举报
	private void loadOrderMessageJB(final String id) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID", id);
					params.put("Timestamp", lTimeCuo+"");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo+ SP.getUserToken()));

					new Thread(){
						public void run() {
							// The AddReport reply is stored in strDatao; message 66 shows a toast
							// and closes the popup on success.
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddReport", params);
							mHandler.sendEmptyMessage(66);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public  void showShareWindow(View parent, final String ID){
		// A full-screen popup: tapping the ll area dismisses it, and the jb button reports this
		// post ID and shows a progress dialog that message 66 closes.
		popupWindow=new BasePopupWindow(context);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_layout4,null);
		Button jb=(Button) view.findViewById(R.id.jb);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		jb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadOrderMessageJB(ID);
				HttpUtil.showProgress(context, "举报中...");
			}
		});
		//设置布局
		popupWindow.setContentView(view);
		//设置透明度
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A fully transparent background keeps the screen beneath visible around the popup layout.
		popupWindow.setBackgroundDrawable(dw);
		//设置是否可以点击外部关闭
		popupWindow.setOutsideTouchable(true);
		//设置获取焦点
		popupWindow.setFocusable(true);
		//展示框框
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}
	
	//评论: both lists hands on this one listener
	private NewsAdapter.onItemDeleteListenerPl onComment = new NewsAdapter.onItemDeleteListenerPl() {
		@Override
		public void onDeleteClick5(String ID, String content) {
			// Only a null content is dropped; any other text is posted.
			if (content != null) {
				loadOrderMessagePL(ID, content);
			}
		}
	};
	//头像
	private NewsAdapter.onItemDeleteListenerTX onHead = new NewsAdapter.onItemDeleteListenerTX() {
		@Override
		public void onDeleteClick5(String ID) {
			Intent intent;
			// Tapping one's own avatar opens PersonDataActivity; anyone else's opens
			// DaiyuPjActivity2 with the ID as "pjUserID".
			if (SP.getUserId().equals(ID)) {
				intent = new Intent(context, PersonDataActivity.class);
			} else {
				intent = new Intent(context, DaiyuPjActivity2.class);
				intent.putExtra("pjUserID", ID);
			}
			startActivity(intent);
		}
	};
	//播放语音
	private NewsAdapter.onItemDeleteListenerYY onVoice = new NewsAdapter.onItemDeleteListenerYY() {
		@Override
		public void onDeleteClick6(String url, View view, String vtime) {
			// The clip length vtime is not used for playback.
			playVoice(url, view);
		}
	};
	
	//评论: the comment goes to AddDynamicComment; the reply is only logged.
	private void loadOrderMessagePL(final String id, final String content) {
		final long l = System.currentTimeMillis();
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserID", SP.getUserId());
				params.put("DynamicID", id);
				params.put("Comment", content);
				params.put("CommentUserID", "");
				params.put("Timestamp", l+"");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
				Log.i("...........", ""+JsonUtil.getPostData(MyApplication.IP_USER+"AddDynamicComment", params));
			}
		}.start();
	}
	
	/**
	 * One player shared by every row, made anew for each clip and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * iv and iv2 keep the play button and wave icon of the row that started playback, so stopping
	 * or completion resets that row even when a different row was tapped.
	 */
	private ImageView iv;
	private ImageView iv2;
	//播放语音: one player for all rows; a tap while it plays stops it, else the tapped post's voice starts.
	private void playVoice(String url, View view) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			iv2.setImageResource(R.drawable.yinglang);
			iv.setBackgroundResource(R.drawable.bofango);
			return;
		}
		// A player left over from an earlier clip, finished or stopped, is released before a new
		// one is made.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		iv = (ImageView) view.findViewById(R.id.imageView1);
		iv2 = (ImageView) view.findViewById(R.id.imageView2);
		try {
			mediaPlayer.setDataSource(context, Uri.parse(MyApplication.IP_IMAGE_URLDT+url));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// prepareAsync keeps network buffering off the main thread; playback begins in
			// onPrepared.
			mediaPlayer.prepareAsync();
			iv.setBackgroundResource(R.drawable.stops);
			// The wave icon animates as a GIF while playing, and completion swaps it back to the
			// still image.
			Glide.with(context).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The completion listener is set even when setDataSource threw.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				iv2.setImageResource(R.drawable.yinglang);
				iv.setBackgroundResource(R.drawable.bofango);
			}
		});
	}
}
