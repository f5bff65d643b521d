/*
 * Shows a paged list of one user's posts, fetched from the GetDynamicList endpoint on worker
 * threads, with each reply handed back through mHandler message codes. fetchData sends
 * LOAD_SUCCESS, which leads to queryGetEvaluateAll and then case 11. Case 11 builds a fresh
 * NewsAdapter2 and wires every row callback. Row actions (like, follow, delete, report, comment,
 * audio) post to the server on threads and keep the raw reply in a static String field. They then
 * send codes 77, 20, 99 or 66, whose cases reload every page shown so far through
 * queryGetEvaluateAll2 and case 12. loadData fetches the next page and appends it to the static
 * listAll. The paging counters, listAll and TotalPages are static, so every instance of the
 * fragment shares them.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.NewsAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.ScrollBottomView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own list item listener, opening the details screen for the tapped row; its onClick
 * body is empty.
 */
@SuppressLint("NewApi")
public class MyDynamicFragment extends BasePageFragment implements View.OnClickListener ,AdapterView.OnItemClickListener {
	
	/**
	 * Inflated once in onCreateView and handed back on later calls, so the list and its state
	 * survive the fragment's view being rebuilt.
	 */
	private View view;
	private ListView  lv_daiyu_lv;
	/**
	 * The user whose posts are listed, read from the "DATA" argument and sent as dynamicUserID in
	 * every list request; being static, the last instance to create its view sets it.
	 */
	static String data;
	/**
	 * The report window from showShareWindow; case 66 dismisses it whether the report succeeded or
	 * failed.
	 */
	private BasePopupWindow popupWindow;
	/**
	 * Sent by fetchData to start the first load.
	 */
	public static final int LOAD_SUCCESS = 0;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	/**
	 * Used only by the per-call handler built in loadData: LOAD_NEW_DATE starts the next-page
	 * request and LOAD_OVER appends its reply.
	 */
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	/**
	 * Rows currently shown. Cases 11 and 12 replace it with a new list, LOAD_OVER appends to it,
	 * and onItemClick reads it by position, so it must stay in step with the adapter's data.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<>();
	/**
	 * Frame counter for runnable; reset to 0 whenever a clip is prepared.
	 */
	private int index;
	private Handler handler;
	/**
	 * Number of pages loaded so far. Reloads ask for page 1 with pageIndex × pageSize rows, so
	 * after three pages a reload requests 30 rows.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Raw reply of the Follow request, written on a worker thread and read by case 20.
	 */
	private String strData; 
	/**
	 * Raw reply of AddReport, read by case 66.
	 */
	static String strDatao; 
	/**
	 * Raw reply of AddZan, read by case 77.
	 */
	static String strDatas; 
	/**
	 * Raw reply of DelDynamic, read by case 99; each kind of action shares one field, so
	 * overlapping requests of the same kind leave only the later reply for both messages.
	 */
	static String strDatass; 
	private int s=0; 
	/**
	 * Row to select after a page is appended: it starts at 9 and grows by 10 per load (9, 19,
	 * 29…), the last row of the page before the new one.
	 */
	private int page=9;
	private TextView empty_list_view ;
	/**
	 * Count of non-empty pages appended, passed on to ScrollBottomView.
	 */
	private int i = 0;
	/**
	 * Row position of the last like; case 12 scrolls back to it after the reload that the like
	 * triggers.
	 */
	private int k = 0;
	private int scrolledX;   // 列表当前x的位置
    private int scrolledY;   // 列表当前y的位置
    /**
     * One player shared by all rows; replaced on each new clip and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
	/**
	 * Play/stop button of the row whose clip was last started.
	 */
	private ImageView iv;
	/**
	 * Wave image of that row, animated by Glide during playback.
	 */
	private ImageView iv2;
	/**
	 * Frames per second for runnable, set so that about 450 frames span the clip: a 30 s clip
	 * gives 450/30 = 15.
	 */
	private int num;
	/**
	 * Delay in ms between frames, 1000/num; with num 15 that is 66 ms, and 450 × 66 ≈ 29.7 s. A
	 * clip longer than 450 s gives num 1 and n 1000.
	 */
	private int n;
	private byte[] img;
	/**
	 * Handler bound to the looper of the thread that constructs the fragment. Worker threads send
	 * it codes: 10 hides the progress dialog, 0 starts the first load, 11 and 12 show list
	 * replies, and 99, 77, 20 and 66 handle delete, like, follow and report replies.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent when the list reply's first line is empty.
			case 10:
				HttpUtil.dismissProgress();
				break;
			case LOAD_SUCCESS :
				queryGetEvaluateAll();
				break;
				
			// The reply is JSON whose Data field is itself a JSON string, so it is parsed twice; a
			// null inner map leaves the list as it was.
			case 11:
				String result = (String) msg.obj;
				Map<String, Object> jsonToMap = HttpUtil.getMapForJson(result);
				Map<String, Object> m = HttpUtil.getMapForJson(jsonToMap.get("Data").toString());
				if (m == null) {
					return;
				}
				//获取总页数
				if (pageIndex == 1) MyDynamicFragment.TotalPages = m.get("TotalPages").toString();
				if(!listAll.isEmpty()||listAll != null){
					 listAll.clear();
				}
				// The reply replaces the list object, so any rows appended earlier by loadData are
				// dropped unless the reply contains them.
				listAll = HttpUtil.getListForJson(m.get("ObjectList").toString());
				// A new adapter per reply, so every callback below must be registered again; the
				// same wiring repeats in case 12 and in LOAD_OVER.
				adapter = new NewsAdapter2(getActivity(), listAll);
				adapter.notifyDataSetChanged();
				lv_daiyu_lv.setAdapter(adapter);
				// Like: the button and count colour are switched at once from the flag y, before
				// AddZan is called; p is the post ID and k its row, kept for case 12.
				adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
					@Override
					public void onDeleteClick2(String p, int k, Button jk, String y,TextView taxtview) {
						if(y.equals("false")){
							 jk.setBackgroundResource(R.drawable.d_zh);
							 taxtview.setTextColor(Color.parseColor("#e94d4e"));
						 }else{
							 jk.setBackgroundResource(R.drawable.d_zq);
							 taxtview.setTextColor(Color.parseColor("#999999"));
						 }
						
						loadOrderMessage(p, k);
					}
					
				});
				// Follow the post's author through loadOrderMessageGZ.
				adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
					@Override
					public void onGz(String order) {
					loadOrderMessageGZ(order);
					}
				});
				
				// Delete the post through Del; case 99 toasts and reloads.
				adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
					@Override
					public void onDeleteClick3(String order) {
						Del(order);
					}
				});
				// Report: opens the popup anchored to the fragment's root view, not to the tapped
				// row.
				adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
					@Override
					public void onDeleteClick4(String order) {
						showShareWindow(view,order);
					}
				});
				
				// Audio toggle. While playing, it stops the shared player and rewinds it, then
				// resets the icons, keeping the same player object. Otherwise it releases the
				// player, builds a new one for this row's clip at IP_IMAGE_URLDT + p, and starts
				// it once it is prepared.
				adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
					@Override
					public void onDeleteClick6(String p, View view,String q) {
						// Created lazily so isPlaying can be asked on the very first tap.
						if(mediaPlayer==null)
						{
							mediaPlayer=new MediaPlayer();
						}
						if(mediaPlayer.isPlaying())
						{
							try {
								mediaPlayer.stop();
								// After stop the player is in the stopped state; prepare returns
								// it to prepared, so seekTo(0) is legal and the clip can start
								// again.
								mediaPlayer.prepare();
								mediaPlayer.seekTo(0);
								iv2.setImageResource(R.drawable.yinglang);
								iv.setBackgroundResource(R.drawable.bofango);
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							// Releases the previous player, including the one just created on a
							// first tap, before making a new one.
							mediaPlayer.release();
							mediaPlayer=new MediaPlayer();
							// These become the views that later stop and completion handlers
							// reset.
							iv = (ImageView) view.findViewById(R.id.imageView1);
							iv2=(ImageView) view.findViewById(R.id.imageView2);
							Uri mUri = null;
							mUri =Uri.parse(MyApplication.IP_IMAGE_URLDT+p);
							try {
								mediaPlayer.setDataSource(getActivity(), mUri);
								// Runs once, since it clears itself; it derives num and n from the
								// real duration before starting.
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.setOnPreparedListener(null);
										// Duration in ms turned into whole seconds, at least 1 so
										// the division below cannot be by zero.
										int o=Math.max(1, mp.getDuration()/1000);
										num=Math.max(1, 450/o);
										index=0;
										n=1000/num;
										mp.start();
									}
								});
								// Returns at once; onPrepared starts playback later, while the
								// icons switch to the playing look straight away.
								mediaPlayer.prepareAsync();
								iv.setBackgroundResource(R.drawable.stops);
								// Shows the wave resource as an animated GIF while playing;
								// setImageResource on stop or completion puts the still image
								// back.
								Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2); //load是gif图片的本地路径
								
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
								//播放完成后恢复图标
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							    // Restores the icons of the row that started this clip.
							    @Override
							    public void onCompletion(MediaPlayer mp) 
							    {
							    	iv2.setImageResource(R.drawable.yinglang);
							    	iv.setBackgroundResource(R.drawable.bofango);
							    }
							   });
						}
					}
				});
				
				
				
				adapter.setOnItemDeleteClickListener7(onComment);
				adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
					@Override
					public void onDeleteClick5(String order) {
						ToastMessage.show(getActivity(), "你已在个人中心");
					}
				});
				break;
			// Same as case 11, but scrolls back to row k and uses a different audio toggle.
			case 12:
				String result2 = (String) msg.obj;
				Map<String, Object> jsonToMap2 = HttpUtil.getMapForJson(result2);
				Map<String, Object> m2 = HttpUtil.getMapForJson(jsonToMap2.get("Data").toString());
				if (m2 == null) {
					return;
				}
				//获取总页数
				if (pageIndex == 1) MyDynamicFragment.TotalPages = m2.get("TotalPages").toString();
				if(!listAll.isEmpty()||listAll != null){
					 listAll.clear();
				}
				listAll = HttpUtil.getListForJson(m2.get("ObjectList").toString());
				adapter = new NewsAdapter2(getActivity(), listAll);
				adapter.notifyDataSetChanged();
				lv_daiyu_lv.setAdapter(adapter);
				// k is the row of the last like, so the list stays where the user tapped.
				lv_daiyu_lv.setSelection(k);
				adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
					@Override
					public void onDeleteClick3(String order) {
						Del(order);
					}
				});
				adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
					@Override
					public void onDeleteClick2(String p, int k, Button jk, String y,TextView taxtview) {
						 if(y.equals("false")){
							 jk.setBackgroundResource(R.drawable.d_zh);
							 taxtview.setTextColor(Color.parseColor("#e94d4e"));
						 }else{
							 jk.setBackgroundResource(R.drawable.d_zq);
							 taxtview.setTextColor(Color.parseColor("#999999"));
						 }
						loadOrderMessage(p, k);
					}
					
				});
				adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
					@Override
					public void onGz(String order) {
					loadOrderMessageGZ(order);
					}
				});
				adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
					@Override
					public void onDeleteClick4(String order) {
						showShareWindow(view,order);
					}
				});
				adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
					@Override
					public void onDeleteClick6(String p, View view,String q) {
						// Stopping here releases the player and drops it, so the next tap always
						// builds a new one.
						if(mediaPlayer!=null&&mediaPlayer.isPlaying())
						{
							mediaPlayer.release();
							mediaPlayer=null;
							iv2.setImageResource(R.drawable.yinglang);
							iv.setBackgroundResource(R.drawable.bofango);
							return;
						}
						iv=(ImageView) view.findViewById(R.id.imageView1);
						iv2=(ImageView) view.findViewById(R.id.imageView2);
						// q is the clip length in seconds and must parse as an integer; parseInt
						// sits outside the try. For "45": num = 450/45 = 10 and n = 1000/10 = 100
						// ms.
						num=Math.max(1, 450/Math.max(1, Integer.parseInt(q)));
						index=0;
						n=1000/num;
						// Releases a paused or finished player before replacing it.
						if(mediaPlayer!=null)
						{
							mediaPlayer.release();
						}
						mediaPlayer=new MediaPlayer();
						Uri mUri = null;
						mUri =Uri.parse(MyApplication.IP_IMAGE_URLDT+p);
						try {
							mediaPlayer.setDataSource(getActivity(), mUri);
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.setOnPreparedListener(null);
									mp.start();
								}
							});
							mediaPlayer.prepareAsync();
							iv.setBackgroundResource(R.drawable.stops);
							Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2); //load是gif图片的本地路径
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
							//播放完成后恢复图标
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						    @Override
						    public void onCompletion(MediaPlayer mp) 
						    {
						    	iv2.setImageResource(R.drawable.yinglang);
						    	iv.setBackgroundResource(R.drawable.bofango);
						    }
						   });
					}
				});
			
			
				adapter.setOnItemDeleteClickListener7(onComment);
				adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
					@Override
					public void onDeleteClick5(String order) {
						ToastMessage.show(getActivity(), "你已在个人中心");
					}
				});
				
				break;
			// Delete reply: a "成功" Message toasts and reloads; any other Message only hides the
			// progress dialog.
			case 99:
				HttpUtil.dismissProgress();
				Map<String, Object> jsonToMaps = HttpUtil.getMapForJson(strDatass);
				if (jsonToMaps.get("Message").toString().equals("成功")) {
					ToastMessage.show(getActivity(), "删除成功");
					queryGetEvaluateAll2();
				}
				break;
			// Like reply: on success it reloads silently, and case 12 then restores row k.
			case 77:
				HttpUtil.dismissProgress();
				Map<String, Object> jsonToMapz = HttpUtil.getMapForJson(strDatas);
				if (jsonToMapz.get("Message").toString().equals("成功")) {
					queryGetEvaluateAll2();
				}
				break;
			// Follow reply: a null parse ends here, after the progress dialog is hidden.
			case 20:
				HttpUtil.dismissProgress();
				Map<String, Object> jsonToMaps2 = HttpUtil.getMapForJson(strData);
				if(jsonToMaps2==null){
					return;
				}
				if(jsonToMaps2==null){
					return;
				}
				if (jsonToMaps2.get("Message").toString().equals("成功")) {
					queryGetEvaluateAll2();
				}
				break;
			// Report reply: success shows a fixed toast, anything else shows the server's Message;
			// the report window closes in both cases.
			case 66 :
				HttpUtil.dismissProgress();
				Map<String, Object> jsonToMapss = HttpUtil.getMapForJson(strDatao);
				Log.i("...........", jsonToMapss.toString());
				if (jsonToMapss.get("Message").toString().equals("成功")) {
					ToastMessage.show(getActivity(), "举报成功");
					popupWindow.dismiss();
				} else {
					ToastMessage.show(getActivity(),
							jsonToMapss.get("Message").toString());
					popupWindow.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * Adapter from the last case 11 or 12; LOAD_OVER builds its own local adapter and does not
	 * update this field.
	 */
	private NewsAdapter2 adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; arguments are not read again on this path.
		if (view != null) {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.activity_dynamic_s, container,false);
		// Arguments with "DATA" must be set before the view is created.
		data = getArguments().getString("DATA");
		lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
		empty_list_view = (TextView) view.findViewById(R.id.empty_list_view);
		lv_daiyu_lv.setOnItemClickListener(this);
		// Records the list's scroll offsets whenever scrolling stops; onScroll does nothing.
		lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE.
                if (scrollState == 0 && view != null) {
                    scrolledX = lv_daiyu_lv.getScrollX(); // 当前列表的x方向的位置
                    scrolledY = lv_daiyu_lv.getScrollY(); // 当前列表的y方向的位置
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //这里的三个参数分别为

                //1：firstVisibleItem：第一个可见条目索引值

                //2：visibleItemCount：当前一屏幕可见条目总数

                //3：totalItemCount：ListView的总条目总数
            }
        });
		
		init();
		return view;
	}

	/**
	 * Loads the next page. Each call shows a progress dialog, creates a new handler on the calling
	 * thread's looper (so it must be called from a looper thread) and sends that handler
	 * LOAD_NEW_DATE.
	 */
	public void loadData() {
	
		HttpUtil.showProgress(getActivity(), "上拉加载中...");
		// A fresh instance per call; it only receives the count of appended pages.
		ScrollBottomView scrollBottomView =new ScrollBottomView(getActivity());
		 handler = new Handler() {

			 public void handleMessage(android.os.Message msg) {
					switch (msg.what){
					case LOAD_NEW_DATE:
						// The page number goes up before the bound check. With TotalPages "3" and
						// pageIndex 3 it becomes 4, the toast shows, and the 4 is kept, so later
						// reloads ask for 40 rows.
						pageIndex+=1;
						// TotalPages stays "0" until case 11 or 12 reads it, and then any call
						// stops here at once.
						if(pageIndex>Integer.parseInt(TotalPages)){
							HttpUtil.dismissProgress();
							ToastMessage.show(getActivity(), "已加载完毕！");
							return;
						}
						long lTimeCuo = System.currentTimeMillis();
						new Thread() {
							public void run() {
								try {
									// Same request as a reload, but for page pageIndex with the
									// normal pageSize.
									StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList");
									sb.append("?userID=").append(SP.getUserId())
									.append("&dynamicUserID=").append(data)
									.append("&topicID=").append("")
									.append("&pageIndex=").append(pageIndex)
									.append("&pageSize=").append(pageSize)
									.append("&Timestamp=").append(lTimeCuo)
									.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
									URL url = new URL(sb.toString());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									// 获取返回值
									BufferedReader breader = new BufferedReader(
											new InputStreamReader(conn.getInputStream(), "utf-8"));
									// Only the first line is read, so the whole JSON reply is
									// expected on one line.
									String line = breader.readLine();
									Message message = new Message();
									message.obj = line;
									message.what = LOAD_OVER;
									// Goes to this call's handler, not mHandler, so LOAD_OVER is
									// handled by the code below.
									handler.sendMessage(message);
									breader.close();
								} catch (Exception e) {
									e.printStackTrace();
									// On any failure it runs on mHandler's thread, hides the
									// dialog and undoes the increment, so the same page is asked
									// for next time.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											HttpUtil.dismissProgress();
											pageIndex-=1;
										}
									});
								}
							};
						}.start();
						break;
					case LOAD_OVER:
						HttpUtil.dismissProgress();
						Map<String, Object> jsonToMap1 = HttpUtil.getMapForJson((String) msg.obj);
						Map<String, Object> m1 = HttpUtil.getMapForJson(jsonToMap1.get("Data").toString());
						// A reply without Data toasts and returns before page is advanced.
						if (m1 == null) {
							ToastMessage.show(getActivity(), "暂无数据");
							return;
						}
					
							
						List<Map<String, Object>> listForJson = HttpUtil
								.getListForJson(m1.get("ObjectList").toString());
						if (listForJson == null) {
							return;
						}
						// An empty page appends nothing, but page still grows by 10 below.
						if (!listForJson.isEmpty()) {
							listAll.addAll(listForJson);
							NewsAdapter2 adapter3 = new NewsAdapter2(getActivity(), listAll);
							adapter3.notifyDataSetChanged();
							lv_daiyu_lv.setAdapter(adapter3);
							// After the first append (rows 0 to 19) page is 9, the last row of the
							// first page, so the view stays where the user was.
							lv_daiyu_lv.setSelection(page);
							adapter3.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
								@Override
								public void onDeleteClick2(String p, int k, Button jk,String y,TextView taxtview) {
									 if(y.equals("false")){
										 jk.setBackgroundResource(R.drawable.d_zh);
										 taxtview.setTextColor(Color.parseColor("#e94d4e"));
									 }else{
										 jk.setBackgroundResource(R.drawable.d_zq);
										 taxtview.setTextColor(Color.parseColor("#999999"));
									 }
									
									loadOrderMessage(p,k);
								}
							});
							adapter3.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
								@Override
								public void onGz(String order) {
								loadOrderMessageGZ(order);
								}
							});
							adapter3.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
								@Override
								public void onDeleteClick3(String order) {
									Del(order);
								}
							});
							adapter3.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
								@Override
								public void onDeleteClick4(String order) {
									showShareWindow(view,order);
								}
							});
							adapter3.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
								@Override
								public void onDeleteClick6(String p, View view,String q) {
									// Same toggle as in case 11.
									if(mediaPlayer==null)
									{
										mediaPlayer=new MediaPlayer();
									}
									if(mediaPlayer.isPlaying())
									{
										try {
											mediaPlayer.stop();
											mediaPlayer.prepare();
											mediaPlayer.seekTo(0);
											iv2.setImageResource(R.drawable.yinglang);
											iv.setBackgroundResource(R.drawable.bofango);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}else{
										mediaPlayer.release();
										mediaPlayer=new MediaPlayer();
										iv = (ImageView) view.findViewById(R.id.imageView1);
										iv2=(ImageView) view.findViewById(R.id.imageView2);
										Uri mUri = null;
										mUri =Uri.parse(MyApplication.IP_IMAGE_URLDT+p);
										try {
											mediaPlayer.setDataSource(getActivity(), mUri);
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.setOnPreparedListener(null);
													int o=Math.max(1, mp.getDuration()/1000);
													num=Math.max(1, 450/o);
													index=0;
													n=1000/num;
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();
											iv.setBackgroundResource(R.drawable.stops);
											Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2); //load是gif图片的本地路径
											
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
											//播放完成后恢复图标
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										    @Override
										    public void onCompletion(MediaPlayer mp) 
										    {
										    	iv2.setImageResource(R.drawable.yinglang);
										    	iv.setBackgroundResource(R.drawable.bofango);
										    }
										   });
							
									}
								}
							});
							
							
							
							
							adapter3.setOnItemDeleteClickListener7(onComment);
							adapter3.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
								@Override
								public void onDeleteClick5(String order) {
									ToastMessage.show(getActivity(), "你已在个人中心");
								}
							});
							//获取加载完成数量
							i+=1;
							// i counts only non-empty appends.
							scrollBottomView.setI(i);
						}
						// Advances for every reply that reaches this point, empty or not.
						page+=10;
						break;
					}
					
				}

		 	};
		 	// Starts the load on this handler's thread.
		 	handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
	

	//评论: every list built here hands on this one listener
	private NewsAdapter2.onItemDeleteListenerPl onComment = new NewsAdapter2.onItemDeleteListenerPl() {
		@Override
		public void onDeleteClick5(String ID, String content) {
			// A null comment is dropped; an empty string is still posted.
			if (content != null) {
				loadOrderMessagePL(ID, content);
			}
		}
	};

	/**
	 * 评论: posts the comment to AddDynamicComment; the reply is only logged.
	 */
	private void loadOrderMessagePL(final String id, final String content) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserID", SP.getUserId());
				params.put("DynamicID", id);
				params.put("Comment", content);
				params.put("CommentUserID", "");
				params.put("Timestamp", "" + lTimeCuo);
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				// getPostData runs on this worker thread; nothing is sent to mHandler, so the list
				// is not reloaded after commenting.
				Log.i("...........", "" + JsonUtil.getPostData(MyApplication.IP_USER + "AddDynamicComment", params));
			}
		}.start();
	}

	/**
	 * Follow: the outer thread builds the signed parameters and starts an inner thread, which
	 * posts to Follow, stores the reply in strData and sends 20.
	 */
	private void loadOrderMessageGZ(final String ordercode) {
		// Taken on the caller's thread, so the timestamp is the moment of the tap.
		long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@SuppressWarnings("serial")
			public void run() {
				try {
				Map<String, String> params = new HashMap<>();
				params.put("userID", SP.getUserId());
				params.put("followID", ordercode);
				params.put("Timestamp", lTimeCuo + "");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				new Thread() {
					public void run() {
						// strData is written before message 20 is sent, so case 20 reads this
						// reply unless another follow overwrites it first.
						strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow",
								params);
						mHandler.sendEmptyMessage(20);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			};
		}.start();
		
	}

	private void gif() {
		Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" 
				+ getActivity().getResources().getResourcePackageName(R.drawable.bofangt) + '/' 
				+ getActivity().getResources().getResourceTypeName(R.drawable.bofangt) + '/' 
				+ getActivity().getResources().getResourceEntryName(R.drawable.bofangt));

			//以流的形式打开这张图片
			InputStream is;
			try {
				is = getActivity().getContentResolver().openInputStream(uri);
				//创建一个 GifDecoder，用来解码GIF图像
				GifDecoder gifDecoder = new GifDecoder();
				//读取流数据
				int statusCode = gifDecoder.read(is);
				// A read status of 0 means the decoder read the stream.
				if(statusCode == 0){//如果读取gif流数据成功
					frameList = gifDecoder.getFrames();//获取所有帧
					Bitmap b = frameList[0].image; //获取第一帧
					
					mHandler.post(runnable);
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
	}
	/**
	 * Shows frameList[index] in iv and reposts itself every n ms until index reaches 450, so
	 * frameList must hold as many frames as index reaches.
	 */
	private Runnable runnable = new Runnable(){
		
		@Override
		public void run() {
			if(index<450)
			{
			    iv.setImageBitmap(frameList[index].image);
				index++;
				mHandler.postDelayed(runnable, n);
			}
		
		}
	};
	/**
	 * Frames decoded by gif; runnable reads them.
	 */
	private GifDecoder.GifFrame[] frameList;
	/**
	 * Opens a full-screen report popup with six check boxes. Tapping the ll area closes it; the jb
	 * button joins the checked labels, in the order cb, cb2 to cb5, then cb1, and posts them with
	 * the post ID.
	 */
	public void showShareWindow(View view,String order) {
		popupWindow = new BasePopupWindow(getActivity());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_layout4, null);
		CheckBox cb1 = (CheckBox) dialog_view.findViewById(R.id.checkbox6);
		CheckBox cb = (CheckBox) dialog_view.findViewById(R.id.checkbox1);
		CheckBox cb2 = (CheckBox) dialog_view.findViewById(R.id.checkbox2);
		CheckBox cb3 = (CheckBox) dialog_view.findViewById(R.id.checkbox3);
		CheckBox cb4 = (CheckBox) dialog_view.findViewById(R.id.checkbox4);
		CheckBox cb5 = (CheckBox) dialog_view.findViewById(R.id.checkbox5);
		final List<CheckBox> checkBoxList = new ArrayList<CheckBox>();  
		checkBoxList.add(cb);checkBoxList.add(cb2);checkBoxList.add(cb3);checkBoxList.add(cb4);checkBoxList.add(cb5);checkBoxList.add(cb1);
		
		Button jb=(Button) dialog_view.findViewById(R.id.jb);
		
		LinearLayout ll=(LinearLayout) dialog_view.findViewById(R.id.ll);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		jb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  StringBuffer sb=new StringBuffer();
		          for(CheckBox cb:checkBoxList){  
		              if(cb.isChecked()){  
		            	sb.append(cb.getText().toString()+",");
		              }   
		          } 
		          // With nothing checked it toasts and the window stays open.
		          if("".equals(sb.toString())){
		        	  Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT).show();
		          }else{
		          // Drops the trailing comma: checked labels "A" and "B" give "A,B," and then
		          // "A,B".
		          String a = sb.toString().substring(0, sb.toString().length() - 1);
		          loadOrderMessageJB(order,a);
		          // The dialog is shown after the request thread starts; case 66 hides it.
		          HttpUtil.showProgress(getActivity(), "举报中...");
		          }
			}
		});
		
		popupWindow.setContentView(dialog_view);
		// Transparent background, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置弹出窗体可点击
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Report: posts the post ID and the comma-joined reasons to AddReport, keeps the reply in
	 * strDatao and sends 66.
	 */
	private void loadOrderMessageJB(final String ordercode,final String data) {
		
		long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@SuppressWarnings("serial")
			public void run() {
				try {
				Map<String, String> params = new HashMap<>();
				params.put("userID", SP.getUserId());
				params.put("DynamicID", ordercode);
				params.put("Content", data);
				params.put("Timestamp", lTimeCuo + "");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				new Thread() {
					public void run() {
						strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddReport",
								params);
						mHandler.sendEmptyMessage(66);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			};
		}.start();
		
	}
	/**
	 * Like: posts the post ID to AddZan, keeps the reply in strDatas, stores the row position in k
	 * and sends 77.
	 */
	private void loadOrderMessage(final String ordercode, final int order) {
		
		long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@SuppressWarnings("serial")
			public void run() {
				try {
				Map<String, String> params = new HashMap<>();
				params.put("userID", SP.getUserId());
				params.put("ID", ordercode);
				params.put("Timestamp", lTimeCuo + "");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				new Thread() {
					public void run() {
						strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddZan",
								params);
						// k is set before message 77 is sent, so case 12 sees the row of this
						// like.
						k=order;
						mHandler.sendEmptyMessage(77);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			};
		}.start();
	}

	
	/**
	 * Delete: posts the post ID to DelDynamic, keeps the reply in strDatass and sends 99.
	 */
	private void Del(final String ordercode) {
		
		long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@SuppressWarnings("serial")
			public void run() {
				try {
				Map<String, String> params = new HashMap<>();
				params.put("userID", SP.getUserId());
				params.put("ID", ordercode);
				params.put("Timestamp", lTimeCuo + "");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				new Thread() {
					public void run() {
						strDatass = JsonUtil.getPostData(MyApplication.IP_USER + "DelDynamic",
								params);
						mHandler.sendEmptyMessage(99);
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			};
		}.start();
		
	}
	/**
	 * Reloads pages 1 to pageIndex, as page 1 of pageIndex × pageSize rows. An empty first line
	 * gives message 10, which only hides the progress dialog. Any other line goes to case 12.
	 */
	private void queryGetEvaluateAll2() {
		long lTimeCuo = System.currentTimeMillis();
		// 开启子线程获取数据
		new Thread() {
			public void run() {
				try {
					// 创建URL对象
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList");
					sb.append("?userID=").append(SP.getUserId())
							.append("&dynamicUserID=").append(data)
							.append("&topicID=").append("")
							.append("&pageIndex=").append(1)
							.append("&pageSize=").append(pageIndex * pageSize)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 获取返回值
					BufferedReader breader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String line = breader.readLine();
					Message message = new Message();
					// An empty stream makes readLine return null; equals then throws, the catch
					// below prints it and no message is sent.
					if (line.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = line;
						message.what = 12;
						mHandler.sendMessage(message);
					}
					breader.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Load on create and resume, the same as queryGetEvaluateAll2 except that a reply goes to case
	 * 11, which does not restore the row position.
	 */
	private void queryGetEvaluateAll() {
		long lTimeCuo = System.currentTimeMillis();
		// 开启子线程获取数据
		new Thread() {
			public void run() {
				try {
					// 创建URL对象
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList");
					sb.append("?userID=").append(SP.getUserId())
							.append("&dynamicUserID=").append(data)
							.append("&topicID=").append("")
							.append("&pageIndex=").append(1)
							.append("&pageSize=").append(pageIndex * pageSize)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 获取返回值
					BufferedReader breader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String line = breader.readLine();
					Message message = new Message();
					if (line.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = line;
						// Case 11 rewires the adapter without restoring a row position.
						message.what = 11;
						mHandler.sendMessage(message);
					}
					breader.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}
	/**
	 * Page count from the last page-1 reply, kept as text and parsed in loadData.
	 */
	static String TotalPages="0";
	@Override
	public void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page=9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
		// 点击进入详情页面时把这条动态的ID传给详情页面
		intent.putExtra("listID", listAll.get(arg2).get("ID").toString());
		startActivity(intent);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void fetchData() {
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}
	@Override
	public void onClick(View arg0) {
		
	}

	private void init() {
	}
}
