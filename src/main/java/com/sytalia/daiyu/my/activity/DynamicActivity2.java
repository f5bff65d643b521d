/*
 * Shows the user's dynamic feed in a pull-to-refresh list, with like, delete, report, comment,
 * profile and voice actions on each row. Every network call runs on a new thread and reports back
 * through a Handler. mHandler case 11 parses a GetDynamicList reply and rebuilds the adapter,
 * while cases 66, 77 and 99 read reply strings that the report, like and delete threads store in
 * fields before they send. Paging state (pageIndex, pageSize, TotalPages, listAll) is static, so
 * it outlives an instance. onRefresh and onDestroy reset part of it.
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

//动态
public class DynamicActivity2 extends Activity implements PullToRefreshLayout.OnRefreshListener{

	/**
	 * Root view inflated in onCreate; the report popup is also shown against it.
	 */
	private View parentView;
	private Context context;
	private ListView lv_daiyu_lv;
	private BasePopupWindow popupWindow;
	/**
	 * Set from the first page's TotalPages and parsed in onLoadMore to stop paging. Before any
	 * load it is "0", so the first load-more (pageIndex 2 > 0) ends at once.
	 */
	static String TotalPages="0";
	
	/**
	 * The LOAD_ and SHUAXIN_ codes are what the handlers built in onRefresh and onLoadMore switch
	 * on. mHandler uses its own literal codes.
	 */
	public static final int LOAD_SUCCESS = 0;
	public static final int LOAD_OVER = 6;
	public static final int LOAD_NEW_DATE = 5;
	/**
	 * Count of pages loaded so far. queryGetEvaluateAll asks for all of them as one page, e.g.
	 * pageIndex 3 with pageSize 10 requests pageSize=30.
	 */
	private static int pageIndex=1;
	private static int pageSize=10;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	/**
	 * Backs the adapter. mHandler case 11 replaces it, and LOAD_OVER appends to it.
	 */
	private static List<Map<String, Object>> listAll=new ArrayList<Map<String,Object>>();
	
	/**
	 * Row to scroll to after a load-more. It starts at 9 and grows by 10, so the first load-more
	 * scrolls to row 9 and the second to row 19.
	 */
	private int page=9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand rather than by id so the root can be kept in parentView.
		parentView = getLayoutInflater().inflate(R.layout.activity_dynamic2, null);
		setContentView(parentView);
		context=this;
		init();
	}

	private void init() {
		ImageView my_imsg = (ImageView) findViewById(R.id.image_left);
		TextView my_title = (TextView) findViewById(R.id.my_title_text);
		my_title.setText("动态");
		my_imsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DynamicActivity2.this.finish();
			}
		});
		((PullToRefreshLayout)findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		
		lv_daiyu_lv = (ListView) findViewById(R.id.lv_daiyu_order);
		// Message 0 makes mHandler call queryGetEvaluateAll for the first load. init must run
		// first because case 11 uses lv_daiyu_lv.
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Built with no looper argument, so it uses the UI thread's looper. Its cases can touch views,
	 * and worker threads only send to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 加载数据
				queryGetEvaluateAll();
				break;
			case 10:
				// Sent after an empty reply; it only hides the progress dialog.
				HttpUtil.dismissProgress();
				break;
			case 11:
				String data = (String) msg.obj;
				Log.i("00000000000000000",data);
				// The reply is parsed twice: the outer object's Data value is itself JSON holding
				// TotalPages, PageIndex, TotalCount and ObjectList.
				Map<String, Object> mapForJson = HttpUtil.getMapForJson(data);
				String  ss=mapForJson.get("Data").toString();
				  Map<String, Object> maps=HttpUtil.getMapForJson(ss);
				 
				 if(maps == null) return;
				 
				 // Taken only while pageIndex is 1, so reloads at a larger pageSize leave the page
				 // count that onLoadMore checks unchanged.
				 if (pageIndex == 1) TotalPages=maps.get("TotalPages").toString();
				          String PageIndex=maps.get("PageIndex").toString();
						  String TotalCount=maps.get("TotalCount").toString();
				
					if(!listAll.isEmpty() || listAll != null){
						listAll.clear();
					}
					
				// ObjectList becomes one map per post, which NewsAdapter renders.
				List<Map<String, Object>> list=HttpUtil.getListForJson(maps.get("ObjectList").toString());
				// A full load replaces the list instead of adding to it. A new adapter is built
				// and the item listeners are attached again, because they belong to the
				// adapter object.
				listAll=list;
				adapter = new NewsAdapter(context, listAll);
				adapter.notifyDataSetChanged();
				lv_daiyu_lv.setAdapter(adapter);
				
				// Delete, like and report each take the post ID from the row and pass it to Del,
				// loadOrderMessage or showShareWindow.
				adapter.setOnItemDeleteClickListener5(new NewsAdapter.onItemDeleteListenerSC() {
					@Override
					public void onDeleteClick3(String i) {
						Del(i);
					}
				});
				
				adapter.setOnItemDeleteClickListener4(new NewsAdapter.onItemDeleteListeners() {
					@Override
					public void onDeleteClick2(String id,int likeCount,ImageView iv,String Like,TextView like) {
						
						// Only the id is used. The row's count, icon and label are not touched
						// here, because case 77 reloads the whole list.
						loadOrderMessage(id);
					}
				});
				
				adapter.setOnItemDeleteClickListener6(new NewsAdapter.onItemDeleteListenerJB() {
					@Override
					public void onDeleteClick4(String i) {
						showShareWindow(parentView, i);
					}
				});
				// The same listener objects are attached to the adapter that onLoadMore builds.
				adapter.setOnItemDeleteClickListener7(onComment);
				adapter.setOnItemDeleteClickListener8(onHead);
				adapter.setOnItemDeleteClickListener9(onVoice);
				
				
				break;
				
			case 66:
				HttpUtil.dismissProgress();
				// strDatao is written by the loadOrderMessageJB thread before it sends 66. The
				// popup closes only when Message equals the success text; otherwise just the
				// progress dialog is hidden.
				if (HttpUtil.getMapForJson(strDatao).get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "举报成功");
					popupWindow.dismiss();
				}
				break;
			case 77:
				HttpUtil.dismissProgress();
				// strDatas holds the AddZan reply, stored by the loadOrderMessage thread before
				// message 77.
				if (HttpUtil.getMapForJson(strDatas).get("Message").toString().equals("成功")) {
					// After a like, every loaded page is reloaded as page 1 of pageIndex × pageSize
					// rows.
					queryGetEvaluateAll();
				}
				break;
			case 99:
				HttpUtil.dismissProgress();
				// strDatass holds the DelDynamic reply. On success a toast shows and the whole
				// list is reloaded.
				if (HttpUtil.getMapForJson(strDatass).get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "删除成功");
					queryGetEvaluateAll();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fetches pages 1 to pageIndex of the dynamic list on a background thread and hands the raw
	 * line to mHandler. An empty line becomes message 10, which only hides the progress dialog. Any
	 * exception is printed and nothing is sent.
	 */
	private void queryGetEvaluateAll() {
			// The one timestamp l goes into both Timestamp and the Nonstr digest, so the two
			// parameters agree.
			final long l = System.currentTimeMillis();
			new Thread() {
				@SuppressWarnings("deprecation")
				public void run() {
					try {
						StringBuilder local_url = new StringBuilder(MyApplication.IP_USER+"GetDynamicList");
						// Nonstr is JsonUtil.MD5 of MyApplication.key, the timestamp and the user
						// token joined. The request always uses pageIndex=1 with pageIndex ×
						// pageSize rows.
						local_url.append("?userID=").append(SP.getUserId()).append("&dynamicUserID=")
							.append(SP.getUserId()).append("&pageIndex=").append(1).append("&pageSize=")
							.append(pageIndex * pageSize).append("&Timestamp=").append(l).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
						URL url = new URL(local_url.toString());
						
						HttpURLConnection update = (HttpURLConnection) url.openConnection();
						
						BufferedReader dis = new BufferedReader(new InputStreamReader(
								update.getInputStream(), "utf-8"));
						// Only the first line of the body is read, so the reply must arrive on one
						// line.
						String m = dis.readLine();
						
						Message message = new Message();
						// An empty line goes as message 10, and any other line as message 11 with
						// the text in obj.
						if (m.equals("")) {
							message.obj = "shibailo";
							message.what = 10;
							mHandler.sendMessage(message);
						} else {
							message.obj = m;
							message.what = 11;
							mHandler.sendMessage(message);
						}
						dis.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
	}
	
	/**
	 * AddZan reply, written on a worker thread and read by mHandler case 77.
	 */
	private String strDatas;
	private NewsAdapter adapter;
	//点赞
	private void loadOrderMessage(final String id) {
		// The outer thread builds the signed params. An inner thread makes the POST, stores the
		// reply and then sends message 77, so the field is set before the handler reads it.
		final long l = System.currentTimeMillis();
		new Thread() { 
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID",id);
					params.put("Timestamp", l+"");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
					
					new Thread(){
						public void run() {
							strDatas = JsonUtil.getPostData(MyApplication.IP_USER+"AddZan", params);
							mHandler.sendEmptyMessage(77);
						}	
					}.start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}.start();
	}
	
	
	/**
	 * DelDynamic reply, read by mHandler case 99.
	 */
	private String strDatass;
	//删除
	private void Del(final String ids) {
		// Same two-thread pattern as the like call, posting to DelDynamic and then sending message
		// 99.
		final long l = System.currentTimeMillis();
		new Thread() { 
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID",ids);
					params.put("Timestamp", l+"");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
					
					new Thread(){
						public void run() {
							strDatass = JsonUtil.getPostData(MyApplication.IP_USER+"DelDynamic", params);
							mHandler.sendEmptyMessage(99);
						}	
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
		// These fields are static. Without this reset, a new instance's first load would request
		// every page the last one had loaded.
		pageIndex=1;
		pageSize=10;
		page=9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Each pull builds a new handler and sends it SHUAXIN_NEW_DATE. That case starts the fetch
	 * thread, and the thread reports SHUAXIN_OVER to the same field.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//刷新
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					final long l = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder local_url = new StringBuilder(MyApplication.IP_USER+"GetDynamicList");
								// Always page 1 with 10 rows, whatever pageIndex was.
								local_url.append("?userID=").append(SP.getUserId()).append("&dynamicUserID=")
									.append(SP.getUserId()).append("&pageIndex=").append(1).append("&pageSize=")
									.append(10).append("&Timestamp=").append(l).append("&Nonstr=")
									.append(JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
								URL url = new URL(local_url.toString());
								
								HttpURLConnection update = (HttpURLConnection) url.openConnection();
								BufferedReader dis = new BufferedReader(new InputStreamReader(
										update.getInputStream(), "utf-8"));
								String m = dis.readLine();
								
								
								Message msg = new Message();
								msg.obj = m;
								msg.what = SHUAXIN_OVER;
								handler.sendMessage(msg);
								dis.close();
								

							} catch (Exception e) {
								e.printStackTrace();
								// Sent without obj, so msg.obj is null and SHUAXIN_OVER routes it
								// to message 10.
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						}
					}.start();
					break;
					
				case SHUAXIN_OVER:
					// Reset before the reply is forwarded, so mHandler case 11 sees pageIndex 1
					// and takes TotalPages again.
					pageIndex=1;
					pageSize=10;
					page=9;
					
					String s = (String) msg.obj;
					Message message = new Message();
					// Same routing as queryGetEvaluateAll, with null also treated as empty.
					if (s == null || s.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = s;
						message.what = 11;
						mHandler.sendMessage(message);
					}	
					// Called as soon as the reply is forwarded, before mHandler has parsed it.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}
	
	/**
	 * Replaced on every refresh or load-more. Worker threads read this field when they send, so
	 * they post to whichever handler is current then.
	 */
	private Handler handler;
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// Incremented before the check. For example, with TotalPages "3", moving from
					// pageIndex 3 to 4 gives 4 > 3, so a toast shows and no request is made.
					pageIndex+=1;
					
					if (pageIndex > Integer.parseInt(TotalPages)) { 
						ToastMessage.show(context,"已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					
					
					final long l = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder local_url = new StringBuilder(MyApplication.IP_USER+"GetDynamicList");
								// Unlike queryGetEvaluateAll, this asks for the single page
								// pageIndex of pageSize rows.
								local_url.append("?userID=").append(SP.getUserId()).append("&dynamicUserID=")
									.append(SP.getUserId()).append("&pageIndex=").append(pageIndex).append("&pageSize=")
									.append(pageSize).append("&Timestamp=").append(l).append("&Nonstr=")
									.append(JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
								URL url = new URL(local_url.toString());
								
								HttpURLConnection update = (HttpURLConnection) url.openConnection();
								BufferedReader dis = new BufferedReader(new InputStreamReader(
										update.getInputStream(), "utf-8"));
								String m = dis.readLine();
								
								
								Message msg = new Message();
								msg.obj = m;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								dis.close();

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
						}
					}.start();
					break;
					
				case LOAD_OVER:
					Map<String, Object> mapForJson = HttpUtil.getMapForJson((String) msg.obj);
					if (mapForJson == null || mapForJson.get("Data") == null) {
						// A reply without Data undoes the increment, so the next pull asks for the
						// same page again, and the load is reported as FAIL.
						pageIndex-=1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					Map<String, Object> maps=HttpUtil.getMapForJson(mapForJson.get("Data").toString());
					if(maps == null) {
						// If Data does not parse, a toast shows and nothing more is done.
						ToastMessage.show(context,"暂无数据");
						return;
					}
					List<Map<String, Object>> list=HttpUtil.getListForJson(maps.get("ObjectList").toString());
					if(list == null) return;
				if(list.isEmpty()==false)  {
					// New rows are appended, and a new adapter is built over all of listAll.
					// setSelection(page) then keeps the view near where the new rows start.
					listAll.addAll(list);//递增添加
					NewsAdapter adapter = new NewsAdapter(context, listAll);
					adapter.notifyDataSetChanged();
					lv_daiyu_lv.setAdapter(adapter);
					lv_daiyu_lv.setSelection(page);
					
						adapter.setOnItemDeleteClickListener4(new NewsAdapter.onItemDeleteListeners() {
							@Override
							public void onDeleteClick2(String id,int likeCount,ImageView iv,String Like,TextView like) {
								
								loadOrderMessage(id);
							}
						});
						adapter.setOnItemDeleteClickListener5(new NewsAdapter.onItemDeleteListenerSC() {
							@Override
							public void onDeleteClick3(String i) {
								Del(i);
							}
						});
						adapter.setOnItemDeleteClickListener6(new NewsAdapter.onItemDeleteListenerJB() {
							@Override
							public void onDeleteClick4(String i) {
								showShareWindow(parentView, i);
							}
						});
						adapter.setOnItemDeleteClickListener7(onComment);
						adapter.setOnItemDeleteClickListener8(onHead);
						adapter.setOnItemDeleteClickListener9(onVoice);
				
				
				} 
				// page advances by 10 after every LOAD_OVER that reaches here, including one with
				// an empty list.
				page+=10;
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};
		
		// Starts the load-more sequence on the new handler.
		handler.sendEmptyMessage(LOAD_NEW_DATE);
		
	}
	
	/**
	 * AddReport reply, read by mHandler case 66.
	 */
	private String strDatao;
		//举报
		private void loadOrderMessageJB(final String id) {
			// Same two-thread pattern, posting to AddReport and then sending message 66.
			final long l = System.currentTimeMillis();
			new Thread() { 
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userID", SP.getUserId());
						params.put("ID",id);
						params.put("Timestamp", l+"");
						params.put("Nonstr", JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
						
						new Thread(){
							public void run() {
								strDatao = JsonUtil.getPostData(
										MyApplication.IP_USER+"AddReport", params);
								mHandler.sendEmptyMessage(66);
							}	
						}.start();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}.start();
		}
		
		//举报PopWindow
		public void showShareWindow(View parent,final String ID) {
			// A new popup is built on every call and replaces the field, so case 66 dismisses the
			// most recent one.
			popupWindow = new BasePopupWindow(context);
			
			// 设置布局的参数
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_layout4, null);
			Button jb = (Button) view.findViewById(R.id.jb);
			
			// Tapping this layout closes the popup without reporting.
			LinearLayout ll=(LinearLayout) view.findViewById(R.id.ll);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			jb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress dialog shows right after the thread starts; case 66 hides it.
					loadOrderMessageJB(ID);
					HttpUtil.showProgress(context, "举报中...");
				}
			});
			
			popupWindow.setContentView(view);
			
			// 设置弹出窗体可点击
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			
			// Full-screen popup shown at the bottom of parent.
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}

	
	//评论: both lists hands on this one listener
	private NewsAdapter.onItemDeleteListenerPl onComment = new NewsAdapter.onItemDeleteListenerPl() {
		@Override
		public void onDeleteClick5(String ID, String content) {
			// A null comment is ignored; an empty string is still sent.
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
			// The user's own avatar opens PersonDataActivity. Any other opens DaiyuPjActivity2
			// with that user's ID in pjUserID.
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
			// Only the url and the row view reach playVoice.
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
				// CommentUserID is sent empty.
				params.put("CommentUserID", "");
				params.put("Timestamp", l+"");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key+l+SP.getUserToken()));
				// No handler message follows, so the list does not show the new comment until a
				// later reload.
				Log.i("...........", ""+JsonUtil.getPostData(MyApplication.IP_USER+"AddDynamicComment", params));
			}
		}.start();
	}
	
	/**
	 * One player for the screen. iv and iv2 are the icons of the row last started, and stopping or
	 * completion resets those icons.
	 */
	private MediaPlayer mediaPlayer;
	private ImageView iv;
	private ImageView iv2;
	//播放语音: one player for all rows; a tap while it plays stops it, else the tapped post's voice starts.
	private void playVoice(String url, View view) {
		// While audio plays, any tap stops it and resets the icons of the row that started it,
		// even when another row is tapped. The return means that tap does not start new audio.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			iv2.setImageResource(R.drawable.yinglang);
			iv.setBackgroundResource(R.drawable.bofango);
			return;
		}
		// An idle earlier player is released before it is replaced.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		iv = (ImageView) view.findViewById(R.id.imageView1);
		iv2 = (ImageView) view.findViewById(R.id.imageView2);
		try {
			// The stored url is relative and is prefixed with MyApplication.IP_IMAGE_URLDT.
			mediaPlayer.setDataSource(context, Uri.parse(MyApplication.IP_IMAGE_URLDT+url));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Preparation runs in the background, and onPrepared starts playback. The stop icon
			// and animated image are set at once, before sound begins.
			mediaPlayer.prepareAsync();
			iv.setBackgroundResource(R.drawable.stops);
			Glide.with(context).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When playback ends on its own, the row's icons return to their idle images.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				iv2.setImageResource(R.drawable.yinglang);
				iv.setBackgroundResource(R.drawable.bofango);
			}
		});
	}
}
