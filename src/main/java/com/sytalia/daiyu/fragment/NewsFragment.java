/*
 * Shows a paged feed of posts in a list whose header is a horizontal grid of hot topics, with
 * pull-down refresh and pull-up load-more. fetchData starts two requests on worker threads: a full
 * feed reload and the topic list. Each sends its raw JSON back to mHandler, which rebuilds the
 * list adapter or the grid on the UI thread. Row actions (like, delete, report, comment, follow,
 * avatar tap, voice playback) come back through adapter callbacks. Those that post to the server
 * store the response in a shared String field, signal mHandler with a numeric code and usually
 * trigger another full reload. The page counters and the feed list are static, so they are shared
 * across fragment instances until onDestroy or a refresh resets them.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.HotTopicActivity;
import com.sytalia.daiyu.MoreTopicsActivity;
import com.sytalia.daiyu.PublishingDynamicsActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.GridAdapter2;
import com.sytalia.daiyu.adapter.NewsAdapter2;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListenerGZ;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListenerJB;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListenerPl;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListenerSC;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListenerTX;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListenerYY;
import com.sytalia.daiyu.adapter.NewsAdapter2.onItemDeleteListeners;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.GuideView;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.ui.PullToRefreshLayout.OnRefreshListener;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 动态
 *
 */
@SuppressLint("HandlerLeak")
public class NewsFragment extends BasePageFragment implements OnRefreshListener ,OnClickListener,OnItemClickListener
{
	/**
	 * Position 0 of this list is the header view, so feed row i sits at list position i + 1, which
	 * is why onItemClick subtracts one.
	 */
	private ListView lv_daiyu_lv;
	/**
	 * Replaced on every onRefresh and onLoadMore call; worker threads read this field when they
	 * post, so a reply goes to whichever handler was installed last.
	 */
	private Handler handler;
	private NewsAdapter2 adapter;
	/**
	 * Together with top, the scroll spot saved when scrolling stops, restored after each adapter
	 * swap so a reload does not jump back to the first row.
	 */
	private int firstPosition;
	private int scrolledX;
	private int scrolledY;
	private int top;
	/**
	 * Static paging state shared by every instance; reset to 1 and 10 by pull-down refresh and by
	 * onDestroy.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Message codes for mHandler and the per-gesture handler; the other codes (10, 11, 20, 22, 55
	 * and the rest) are used as bare numbers below.
	 */
	public   static final int LOAD_SUCCESS = 0;
	public   static final int LOAD_NEW_DATE = 5;
	public   static final int SHUAXIN_NEW_DATE = 3;
	public   static final int SHUAXIN_OVER = 4;
	public   static final int LOAD_OVER = 6;
	/**
	 * One map per post, taken from the server's ObjectList; replaced on a full reload and appended
	 * to on load-more.
	 */
	private static List<Map<String,Object>> listAll = new ArrayList<Map<String,Object>>();
	/**
	 * Hot topics behind the header grid; a grid position indexes it directly because the grid has
	 * no header of its own.
	 */
	private static List<Map<String,Object>> listAlls = new ArrayList<Map<String,Object>>();
	/**
	 * Page count from the last full feed response for page 1 of 10, kept as text; load-more stops once pageIndex
	 * passes it.
	 */
	static String TotalPages = "0";
	/**
	 * Starts at 9, is set back to 9 on refresh and onDestroy, and grows by 10 after each
	 * load-more.
	 */
	private int page = 9;
	private XCRoundRectImageView xcRoundRectImageView;
	private String TopicTitle;
	private int imageCount=0;
	private View headerView;
	private int currentIndex=0;
	private String strDatao;
	private String strDatas;
	private String strDatass;
	private int unusedCount=0;
	private BasePopupWindow popupWindow;
	private BasePopupWindow popupWindow2;
	private int publishCount = 0;
	private int selectedPosition = 0;
	private int pageCount = 0;
	private TextView fabiao;
	private TextView comm_time;
	private TextView head_tv;
	private GuideView guideView;
	private GuideView guideView2;
	private GridView gv;
	private GifDecoder.GifFrame[] frameList;
	
	/**
	 * Set from the like callback and from onItemClick, so it holds whichever was last.
	 */
	private int clickedIndex = 0;
	/**
	 * Play/stop icon of the row whose voice clip last started; iv2 is that row's wave image, and
	 * both are reset on completion and in onPause.
	 */
	private ImageView iv;
	/**
	 * A single player shared by every row's voice button; released and nulled in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private ImageView iv2;
	/**
	 * num, index and n are recomputed from the clip length each time playback starts.
	 */
	private  int num;
	private int index;
	private int n;
	private  int zanCount=0;
	private String word = null;
	private Context context;
	CountDownTimer timer;
	private ImageView iv_s;
	private View view;
	private int numsc =0;
	/**
	 * Builds the views and listeners only; no data is requested here, so fetchData must run after
	 * this for iv_s and the list to exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.activty_news2, container, false);
		context = getActivity();
		// 下拉刷新上拉加载控件
		PullToRefreshLayout layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		layout.setOnRefreshListener(this);
		lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
		// Only the head_view inflation below is added to the list; this first inflation only
		// supplies xcRoundRectImageView, which message 21 fills.
		headerView = View.inflate(getActivity(), R.layout.dynamic_headview,
				null);
		xcRoundRectImageView = ((XCRoundRectImageView)headerView.findViewById(R.id.dy_iv));
		
		headerView = View.inflate(getActivity(),R.layout.head_view , null);
		gv = ((GridView)headerView.findViewById(R.id.gv));
		HorizontalScrollView hsc=(HorizontalScrollView) headerView.findViewById(R.id.hsc);
		//为HorizontalScrollView 设置监听
		hsc.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lv_daiyu_lv.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		// Keeps the grid inside the list header from taking focus.
		gv.setFocusable(false);  
		head_tv = ((TextView)headerView.findViewById(R.id.head_tv));
		// A zero-colour drawable is fully transparent, so tapped topics show no highlight.
		gv.setSelector(new ColorDrawable(0));
		lv_daiyu_lv.addHeaderView(headerView);
		lv_daiyu_lv.setOnItemClickListener(this);
		lv_daiyu_lv.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Only the idle state matters, so the saved position reflects where scrolling
				// settled rather than every frame.
				if (scrollState==SCROLL_STATE_IDLE) 
				{
					if (scrollState==SCROLL_STATE_IDLE) {
						firstPosition = lv_daiyu_lv.getFirstVisiblePosition();
					}
					
					scrolledX = lv_daiyu_lv.getScrollX();
					scrolledY = lv_daiyu_lv.getScrollY();
					View firstVisibleView = lv_daiyu_lv.getChildAt(0);
					
					// getTop is the pixel offset of the first visible child, for example -40 when
					// it is scrolled 40 px off screen; it falls back to 0 when the list has no
					// children.
					top = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		head_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MoreTopicsActivity.class);
		   		intent.putExtra("Type", "1");
		   		startActivity(intent);
			}
		});
		gv.setOnItemClickListener(new OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View v,
			     int position, long id) {
				   Intent intent = new Intent(getActivity(),
						   HotTopicActivity.class);
				   // The position indexes listAlls directly, which holds only while the grid
				   // adapter was built from that same list in message 22.
				   intent.putExtra("TopicID", listAlls.get(position).get("ID").toString());
				   startActivity(intent);
			   }
		});
		iv_s = (ImageView) view.findViewById(R.id.iv_s);
		return view;
	}
	/* 动态设置gridview的长宽 */
	public void horizontal_layout()
	{
		int topicCount = listAlls.size();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		float density = dm.density;
		int gridviewWidth = (int) (topicCount * (95 + 2) * density);

		LayoutParams params = new LayoutParams(gridviewWidth, LayoutParams.FILL_PARENT);
		gv.setLayoutParams(params);
		gv.setColumnWidth((int) (95 * density));
		gv.setHorizontalSpacing(0);
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(topicCount);
	}
	/**
	 * Asks for the first 9 hot topics on a worker thread and posts code 22 with the body, or 10
	 * when the first line is empty. Only the first line of the response is read. An exception is
	 * printed and nothing is posted, so the grid keeps its previous contents.
	 */
	private void queryHotList()
	{
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					StringBuilder sb_url = new StringBuilder(MyApplication.IP_SUGGEST+"GetTopicList");
					sb_url.append("?userID=").append(SP.getUserId());
					sb_url.append("&word=").append("0");
					sb_url.append("&pageIndex=").append(1);
					sb_url.append("&pageSize=").append(9);
					sb_url.append("&Timestamp=").append(lTimeCuo);
					// The same millisecond timestamp is both sent as Timestamp and hashed with the
					// app key and the user token into Nonstr, so the two values must come from one
					// reading of the clock.
					sb_url.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

					URL url = new URL(sb_url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String data = reader.readLine();
					Message msg = new Message();
					if (data.equals(""))
					{
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = data;
						msg.what = 22;
						mHandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	//初始化控件
	private void init()
	{
		iv_s.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PublishingDynamicsActivity.class);
		   		startActivity(intent);
			}
		});
		HttpUtil.showProgress(getActivity(),"数据加载中...");
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}
	/**
	 * Created as a field initializer on the thread that builds the fragment, so handleMessage runs
	 * there. Every worker thread in this class reports back through it with a numeric code.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case LOAD_SUCCESS:
					queryGetEvaluateAll();
					break;
					case 10:
						HttpUtil.dismissProgress();
						break;
					case 11:
						// The Data field is itself a JSON string, so it is parsed a second time; a
						// null result returns early and leaves the progress dialog showing.
						Map data11 = HttpUtil.getMapForJson((String) msg.obj);
						Map list = HttpUtil.getMapForJson(data11.get("Data").toString());
						if (list == null)
						{
							return;
						}
						// A reload asks for pageIndex × pageSize rows as one page, so its
						// TotalPages is in that larger page size; it is kept only when pageIndex
						// is 1, where the size is the plain 10 that load-more uses.
						if (pageIndex == 1)
						{
							TotalPages = list.get("TotalPages").toString();
						}
						if (!listAll.isEmpty() || listAll != null) 
						{
							listAll.clear();
						}
						// A new list and a new adapter are built on every reload, so every row
						// callback below has to be registered again on the new adapter.
						listAll = HttpUtil.getListForJson(list.get("ObjectList").toString());
						Log.i("lk08iio",listAll.toString());
						adapter = new NewsAdapter2(getActivity(), listAll);
						adapter.notifyDataSetChanged();
						// setAdapter returns the list to the top; the next two calls restore the
						// saved first row and its pixel offset.
						lv_daiyu_lv.setAdapter(adapter);
						lv_daiyu_lv.setSelection(firstPosition);
						lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
						HttpUtil.dismissProgress();
						adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC()
						{
							@Override
							public void onDeleteClick3(String ID)
							{
								Del(ID);
							}
						});
						// Flips the like icon and count colour right away from the row's current
						// isZan text, then posts the like. The reload triggered by message 77
						// redraws the real state; on failure the flipped icon stays until the next
						// reload.
						adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners()
						{
							@Override
							public void onDeleteClick2(String ID, int index,Button zan,String isZan,TextView zancount)
							{
								clickedIndex = index ;
								if (isZan.equals("false")) 
								{
									zan.setBackgroundResource(R.drawable.d_zh);
					 				zancount.setTextColor(Color.parseColor("#e94d4e"));
								}else{
									zan.setBackgroundResource(R.drawable.d_zq);
					 				zancount.setTextColor(Color.parseColor("#999999"));
								}
								loadOrderMessage(ID,index);
							}
						});
						// This callback has no view parameter, so view here is the fragment's root
						// view and the report popup anchors to it.
						adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB()
						{
							@Override
							public void onDeleteClick4(String id) 
							{
								showShareWindow(view,id);
							}
						});
						// A null comment is dropped; a sent comment ends in message 55, which only
						// logs the response.
						adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl()
						{
							@Override
							public void onDeleteClick5(String ID, String content) {
								if (content!=null) {
									loadOrderMessagePL(ID,content);
								}
							}
						});
						adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX()
						{
							@Override
							public void onDeleteClick5(String ID) {
								// Tapping your own avatar opens your own profile; any other user
								// ID opens DaiyuPjActivity2 with that ID and logs an analytics
								// event.
								if (SP.getUserId().equals(ID)) {
									Intent intent = new Intent(getActivity(),
											PersonDataActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(),
											DaiyuPjActivity2.class);
									intent.putExtra("pjUserID", ID);
									startActivity(intent);
									MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
								}
							}
						});
						adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ()
						{
							@Override
							public void onGz(String id) 
							{
								loadOrderMessageGZ(id);
							}
						});
						// Toggles voice playback. If the shared player is playing, it is stopped,
						// re-prepared and rewound to 0, which leaves it ready, and the row icons
						// are reset. Otherwise the old player is released and a fresh one streams
						// the clip.
						adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY()
						{
							@Override
							public void onDeleteClick6(String url,View view,String vtime) {
								if (mediaPlayer==null) {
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
									 mediaPlayer = new MediaPlayer();
									 // Here the view parameter shadows the fragment field, so the
									 // icons are looked up in the tapped row.
									 iv = (ImageView) view.findViewById(R.id.imageView1);
					         		 iv2 = (ImageView) view.findViewById(R.id.imageView2);
					         		Uri uri =Uri.parse(MyApplication.IP_IMAGE_URLDT+url);  
						           	 try {
						           		 mediaPlayer.setDataSource(getActivity(),uri);
						           		 mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						           		 	@Override
						           		 	public void onPrepared(MediaPlayer mp) {
						           		 		mp.setOnPreparedListener(null);
						           		 		int duration = mp.getDuration() / 1000;
						           		 		mp.start();
						           		 	}
						           		 });
						           		 // Playback begins in onPrepared once the asynchronous
						           		 // prepare finishes; that listener removes itself so a
						           		 // later prepare does not start the clip again.
						           		 mediaPlayer.prepareAsync();
										// A vtime of "15" gives num = 450 / 15 = 30 and n = 1000 /
										// 30 = 33, while "0" gives 0 for both and avoids dividing
										// by zero. A non-numeric vtime throws
										// NumberFormatException, a subclass of
										// IllegalArgumentException, so it lands in the first catch
										// after prepareAsync has already run, and the icons are
										// not switched.
										num = Integer.parseInt(vtime) > 0 ? 450/Integer.parseInt(vtime) : 0;
				        				index = 0;
				        				n = num > 0 ? 1000 / num : 0;
						 				iv.setBackgroundResource(R.drawable.stops);
						 				Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
						 				MobclickAgent.onEvent(getActivity(), "homeDynamic_playVoice");
								 	   } catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
						           	 // Registered after the try block, so the icon reset on
						           	 // completion is in place even when the setup above threw.
						           	 mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											iv2.setImageResource(R.drawable.yinglang);
											iv.setBackgroundResource(R.drawable.bofango);
										}
									});
								 }
							}
						});
						break;
					// Does the same as code 11, except that it always stores TotalPages and does
					// not dismiss the progress dialog.
					case 12:
						Map data12 = HttpUtil.getMapForJson((String) msg.obj);
						Map list12 = HttpUtil.getMapForJson(data12.get("Data").toString());
						if (list12 == null)
						{
							return;
						}
						TotalPages = list12.get("TotalPages").toString();
						if (!listAll.isEmpty() || listAll != null) 
						{
							listAll.clear();
						}
						listAll = HttpUtil.getListForJson(list12.get("ObjectList").toString());
						adapter = new NewsAdapter2(getActivity(), listAll);
						adapter.notifyDataSetChanged();
						lv_daiyu_lv.setAdapter(adapter);
						lv_daiyu_lv.setSelection(firstPosition);
						lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
						adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC()
						{
							@Override
							public void onDeleteClick3(String ID)
							{
								Del(ID);
							}
						});
						adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners()
						{
							@Override
							public void onDeleteClick2(String ID, int index,Button zan,String isZan,TextView zancount)
							{
								clickedIndex = index ;
								if (isZan.equals("false")) 
								{
									zan.setBackgroundResource(R.drawable.d_zh);
					 				zancount.setTextColor(Color.parseColor("#e94d4e"));
								}else{
									zan.setBackgroundResource(R.drawable.d_zq);
					 				zancount.setTextColor(Color.parseColor("#999999"));
								}
								loadOrderMessage(ID,index);
							}
						});
						adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB()
						{
							@Override
							public void onDeleteClick4(String id) 
							{
								showShareWindow(view,id);
							}
						});
						adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl()
						{
							@Override
							public void onDeleteClick5(String ID, String content) {
								if (content!=null) {
									loadOrderMessagePL(ID,content);
								}
							}
						});
						adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX()
						{
							@Override
							public void onDeleteClick5(String ID) {
								if (SP.getUserId().equals(ID)) {
									Intent intent = new Intent(getActivity(),
											PersonDataActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(),
											DaiyuPjActivity2.class);
									intent.putExtra("pjUserID", ID);
									startActivity(intent);
									MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
								}
							}
						});
						adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ()
						{
							@Override
							public void onGz(String id) 
							{
								loadOrderMessageGZ(id);
							}
						});
						adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY()
						{
							@Override
							public void onDeleteClick6(String url,View view,String vtime) {
								if (mediaPlayer==null) {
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
									 mediaPlayer = new MediaPlayer();
									 // 这里取的是碎片的根视图，不是条目视图
									 iv = (ImageView) NewsFragment.this.view.findViewById(R.id.imageView1);
					         		 iv2 = (ImageView) NewsFragment.this.view.findViewById(R.id.imageView2);
					         		Uri uri =Uri.parse(MyApplication.IP_IMAGE_URLDT+url);  
						           	 try {
						           		 mediaPlayer.setDataSource(getActivity(),uri);
						           		 mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						           		 	@Override
						           		 	public void onPrepared(MediaPlayer mp) {
						           		 		mp.setOnPreparedListener(null);
						           		 		int duration = mp.getDuration() / 1000;
						           		 		mp.start();
						           		 	}
						           		 });
						           		 mediaPlayer.prepareAsync();
										num = Integer.parseInt(vtime) > 0 ? 450/Integer.parseInt(vtime) : 0;
				        				index = 0;
				        				n = num > 0 ? 1000 / num : 0;
						 				iv.setBackgroundResource(R.drawable.stops);
						 				Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
						 				MobclickAgent.onEvent(getActivity(), "homeDynamic_playVoice");
								 	   } catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
						           	 mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											iv2.setImageResource(R.drawable.yinglang);
											iv.setBackgroundResource(R.drawable.bofango);
										}
									});
								 }
							}
						});
						break;
					case 55:
						HttpUtil.dismissProgress();
						Log.i("...........", HttpUtil.getMapForJson(strDatao).toString());
						break;
					case 66:
						HttpUtil.dismissProgress();
						// strDatao is written by both the report and the comment requests, so this
						// reads whichever of them wrote last.
						Map data66 = HttpUtil.getMapForJson(strDatao);
						Log.i("...........", data66.toString());
						if (data66.get("Message").toString().equals("成功")) 
						{
							ToastMessage.show(getActivity(), "举报成功");
							// The popup is closed whether or not the server reports success; a
							// failure shows the server's message text instead.
							popupWindow.dismiss();
						}else{
							ToastMessage.show(getActivity(), data66.get("Message").toString());
							popupWindow.dismiss();
						}
						break;
					case 77:
						HttpUtil.dismissProgress();
						Map data77 = HttpUtil.getMapForJson(strDatas);
						// A successful like triggers a full reload so the counts and icons come
						// from the server; currentIndex was already set by the worker thread.
						if (data77.get("Message").toString().equals("成功")) 
						{
							zanCount++;
							queryGetEvaluateAll();
						}
						break;
					case 88:
						HttpUtil.dismissProgress();
						Map data88 = HttpUtil.getMapForJson(strData);
						if (data88.get("Message").toString().equals("成功")) 
						{
							ToastMessage.show(getActivity(), "发表成功");
							Bitmap photo=BitmapFactory.decodeResource(getResources(), R.drawable.photo);
			  				queryGetEvaluateAll();
						}
						break;
					case 99:
						HttpUtil.dismissProgress();
						Map data99 = HttpUtil.getMapForJson(strDatass);
						if (data99.get("Message").toString().equals("成功")) 
						{
							ToastMessage.show(getActivity(), "删除成功");
							queryGetEvaluateAll();
						}
						break;
					case 20:
						HttpUtil.dismissProgress();
						Map dataFollow = HttpUtil.getMapForJson(strData);
						// An unparsable follow response stops here after the dialog has been
						// dismissed.
						if (dataFollow == null)
						{
							return;
						}
						if (dataFollow != null && dataFollow.get("Message").toString().equals("成功")) 
						{
							queryGetEvaluateAll();
						}
						break;
					case 21:
						Map data21 = HttpUtil.getMapForJson((String) msg.obj);
						Map topic = HttpUtil.getMapForJson(data21.get("Data").toString());
						if (topic == null)
						{
							return;
						}
						// The topic image URL is the imgActivity prefix plus the relative Img path
						// from the response.
						Glide.with(getActivity()).load(MyApplication.imgActivity + topic.get("Img").toString()).into(xcRoundRectImageView);
						TopicTitle = topic.get("TopicTitle").toString();
						// topicID is captured per listener, while TopicTitle is a field read at
						// click time, so a later code 21 changes the title an earlier listener
						// sends but not its ID.
						final String topicID = topic.get("ID").toString();
						xcRoundRectImageView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										PublishingDynamicsActivity.class);
								intent.putExtra("TopicTitle", TopicTitle);
								intent.putExtra("ID", topicID);
								startActivity(intent);
								publishCount++;
							}
						});
						break;
					case 22:
						Map data22 = HttpUtil.getMapForJson((String) msg.obj);
						Map hotList = HttpUtil.getMapForJson(data22.get("Data").toString());
						if (hotList == null)
						{
							return;
						}
						// horizontal_layout must run after this assignment because it sizes the
						// grid from listAlls.
						listAlls = HttpUtil.getListForJson(hotList.get("ObjectList").toString());
						GridAdapter2 gridAdapter = new GridAdapter2(getActivity(), listAlls);
						horizontal_layout();
						gridAdapter.notifyDataSetChanged();
						gv.setAdapter(gridAdapter);
						break;
				default:
					break;
			}
		}
	};
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			default:
				break;
		}
	}
	/**
	 * The paging counters are static, so they are reset here; otherwise the next instance would
	 * start at the last loaded page.
	 */
	@Override
	public void onDestroy()  
	{
		super.onDestroy();
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}  
	
	/**
	 * Below API 19 it asks for any image content; from 19 on it picks from the MediaStore image
	 * collection. The result comes back to onActivityResult under TAKE_PICTURE.
	 */
	private void loadPic()
	{
		Intent i;
		if (Build.VERSION.SDK_INT < 19)
		{
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
		} else
		{
			i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(i, TAKE_PICTURE);
	}
	private final int TAKE_PICTURE = 2;
	/**
	 * Each side is divided by this, so a 3000 × 4000 photo becomes 1500 × 2000, a quarter of the
	 * pixels.
	 */
	private static final int SCALE = 2;// 照片缩小比例
	/* 下拉刷新，清空数据，重新加载 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout)
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
					case SHUAXIN_NEW_DATE:
						final long	lTimeCuo = System.currentTimeMillis();
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									StringBuilder sb_url = new StringBuilder(MyApplication.IP_USER+"GetDynamicList");
									sb_url.append("?userID=").append(SP.getUserId());
									sb_url.append("&dynamicUserID=").append("0");
									sb_url.append("&topicID=").append("");
									sb_url.append("&hotTopic=").append("");
									sb_url.append("&IsRecommend=").append("1");
									sb_url.append("&isVoide=").append("0");
									sb_url.append("&pageIndex=").append(1);
									sb_url.append("&pageSize=").append(10);
									sb_url.append("&Timestamp=").append(lTimeCuo);
									sb_url.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

									URL url = new URL(sb_url.toString());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
									String data = reader.readLine();
									Message msg = new Message();
									msg.obj = data;
									msg.what = SHUAXIN_OVER;
									handler.sendMessage(msg);
									reader.close();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case SHUAXIN_OVER:
						// Resetting before code 11 is handled means pageIndex is 1 there, so that
						// response's TotalPages is stored.
						pageIndex = 1;
						pageSize = 10;
						page = 9;
						String data  = (String) msg.obj;
						Message msg11 = new Message();
						if (data == null || data.equals(""))
						{
							msg11.obj = "shibailo";
							msg11.what = 10;
							mHandler.sendMessage(msg11);
							
						} else {
							msg11.obj = data ;
							msg11.what = 11;
							mHandler.sendMessage(msg11);
						}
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
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout)
	{
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
					case LOAD_NEW_DATE:
						currentIndex = 1;
						pageIndex = pageIndex + 1;
						// With TotalPages "3" and pageIndex at 3, the step to 4 exceeds it, shows
						// the toast and is undone back to 3. While TotalPages is still "0", the
						// first load-more always stops here.
						if (pageIndex >Integer.parseInt(TotalPages))
						{
							ToastMessage.show(getActivity(), "已加载完毕！");
							pageIndex = pageIndex - 1;
							pullToRefreshLayout.loadmoreFinish(10);
							return;
						} 
						final long	lTimeCuo = System.currentTimeMillis();
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									StringBuilder sb_url = new StringBuilder(MyApplication.IP_USER+"GetDynamicList");
									sb_url.append("?userID=").append(SP.getUserId());
									sb_url.append("&dynamicUserID=").append("0");
									sb_url.append("&topicID=").append("");
									sb_url.append("&hotTopic=").append("");
									sb_url.append("&IsRecommend=").append("1");
									sb_url.append("&isVoide=").append("0");
									// The thread reads pageIndex and pageSize when it runs, after
									// the increment above.
									sb_url.append("&pageIndex=").append(pageIndex);
									sb_url.append("&pageSize=").append(pageSize);
									sb_url.append("&Timestamp=").append(lTimeCuo);
									sb_url.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

									URL url = new URL(sb_url.toString());
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
									String data = reader.readLine();
									Message msg = new Message();
									msg.obj = data;
									msg.what = LOAD_OVER;
									handler.sendMessage(msg);
									reader.close();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case LOAD_OVER:
						Map data0 = HttpUtil.getMapForJson((String) msg.obj);
						Map list1 = HttpUtil.getMapForJson(data0.get("Data").toString());
						// The Data field is parsed again; a null result shows a no-data toast and
						// returns without finishing the load animation.
						if(list1==null)
						{
							ToastMessage.show(getActivity(), "暂无数据");
							return;
						}
						List<Map<String, Object>> obj = HttpUtil.getListForJson(list1.get("ObjectList").toString());
						if(obj==null){
							return;
						}
						if (!obj.isEmpty())
						{
							// Rows are appended to the static list, and the adapter is rebuilt
							// over it, so every row callback has to be registered again.
							listAll.addAll(obj);
							NewsAdapter2 adapter = new NewsAdapter2(getActivity(), listAll);
							adapter.notifyDataSetChanged();
							
							lv_daiyu_lv.setAdapter(adapter);
							lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
							adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners()
							{
								@Override
								public void onDeleteClick2(String ID, int index,Button zan,String isZan,TextView zancount)
								{
									clickedIndex = index ;
									if (isZan.equals("false")) 
									{
										zan.setBackgroundResource(R.drawable.d_zh);
						 				zancount.setTextColor(Color.parseColor("#e94d4e"));
									}else{
										zan.setBackgroundResource(R.drawable.d_zq);
						 				zancount.setTextColor(Color.parseColor("#999999"));
									}
									loadOrderMessage(ID,index);
								}
							});
							adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC()
							{
								@Override
								public void onDeleteClick3(String ID)
								{
									Del(ID);
								}
							});
							adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB()
							{
								@Override
								public void onDeleteClick4(String id) 
								{
									showShareWindow(view,id);
								}
							});
							adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl()
							{
								@Override
								public void onDeleteClick5(String ID, String content) {
									if (content!=null) {
										loadOrderMessagePL(ID,content);
									}
								}
							});
							adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX()
							{
								@Override
								public void onDeleteClick5(String ID) {
									if (SP.getUserId().equals(ID)) {
										Intent intent = new Intent(getActivity(),
												PersonDataActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(getActivity(),
												DaiyuPjActivity2.class);
										intent.putExtra("pjUserID", ID);
										startActivity(intent);
										MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
									}
								}
							});
							adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ()
							{
								@Override
								public void onGz(String id) 
								{
									loadOrderMessageGZ(id);
								}
							});
							adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY()
							{
								@Override
								public void onDeleteClick6(String url,View view,String vtime) {
									if (mediaPlayer==null) {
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
										 mediaPlayer = new MediaPlayer();
										 iv = (ImageView) view.findViewById(R.id.imageView1);
						         		 iv2 = (ImageView) view.findViewById(R.id.imageView2);
						         		Uri uri =Uri.parse(MyApplication.IP_IMAGE_URLDT+url);  
							           	 try {
							           		 mediaPlayer.setDataSource(getActivity(),uri);
							           		 mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							           		 	@Override
							           		 	public void onPrepared(MediaPlayer mp) {
							           		 		mp.setOnPreparedListener(null);
							           		 		int duration = mp.getDuration() / 1000;
							           		 		mp.start();
							           		 	}
							           		 });
							           		 mediaPlayer.prepareAsync();
											num = Integer.parseInt(vtime) > 0 ? 450/Integer.parseInt(vtime) : 0;
					        				index = 0;
					        				n = num > 0 ? 1000 / num : 0;
							 				iv.setBackgroundResource(R.drawable.stops);
							 				Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
							 				MobclickAgent.onEvent(getActivity(), "homeDynamic_playVoice");
									 	   } catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
							           	 mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
											
											@Override
											public void onCompletion(MediaPlayer mp) {
												iv2.setImageResource(R.drawable.yinglang);
												iv.setBackgroundResource(R.drawable.bofango);
											}
										});
									 }
								}
							});
						}
						// An empty page skips the append but still reaches this step and finishes
						// the load.
						page = page + 10;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("NewsFragment"); //统计页面
		MobclickAgent.onResume(getActivity());          //统计时长
		
		// pageCount stays 0 until the first onPause or item click, so the first resume queues
		// LOAD_SUCCESS and later resumes reload directly; both reach queryGetEvaluateAll.
		if (pageCount == 0)
		{
			mHandler.sendEmptyMessage(LOAD_SUCCESS);
		}else{
			queryGetEvaluateAll();
		}
	}
	private byte [] img;
	private int height;
	private int width;
	/**
	 * Holds the follow response, and code 88 also reads it.
	 */
	private String strData;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(data==null){
			return;
		}
		switch (requestCode)
		{
			case TAKE_PICTURE:
				ContentResolver resolver = getActivity().getContentResolver();
				Uri originalUri = data.getData();
				if(originalUri==null){
					return;
				}
				try
				{
					Bitmap mBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (mBitmap != null)
					{
						Bitmap bitmap = ImageTools.zoomBitmap(mBitmap, mBitmap.getWidth() / SCALE, mBitmap.getHeight() / SCALE);
						// The full-size bitmap is recycled once the scaled copy exists, so only
						// bitmap may be used after this.
						mBitmap.recycle();
						String imageSize = ImageTools.getImageSize(ImageTools.getBitmapsize(bitmap));
						Log.i("0000000000000", imageSize);
						// Compares the size label from ImageTools; only the "GB" label is
						// rejected.
						if (imageSize.equals("GB"))
						{
							ToastMessage.show(getActivity(), "此图大于2MB，请更换！");
							return;
						}
						height = bitmap.getHeight();
						width = bitmap.getWidth();
						img = ImageTools.bitmapToBytes(bitmap);
						// Stores the image's bytes and size, counts it and closes popupWindow2,
						// which must already exist when a picture comes back.
						imageCount++;
						popupWindow2.dismiss();
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * Reloads every loaded page on a worker thread as page 1 of pageIndex × pageSize rows. It posts 11
	 * with the body, or 10 when the body is empty.
	 */
	private void queryGetEvaluateAll() {
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					StringBuilder sb_url = new StringBuilder(MyApplication.IP_USER+"GetDynamicList");
					sb_url.append("?userID=").append(SP.getUserId());
					sb_url.append("&dynamicUserID=").append("0");
					sb_url.append("&topicID=").append("");
					sb_url.append("&hotTopic=").append("");
					sb_url.append("&IsRecommend=").append("1");
					sb_url.append("&isVoide=").append("0");
					sb_url.append("&pageIndex=").append(1);
					// With pageIndex 3 and pageSize 10, one page of 30 rows is requested, so a
					// reload after a like or delete brings back every row already loaded.
					sb_url.append("&pageSize=").append(pageIndex * pageSize);
					sb_url.append("&Timestamp=").append(lTimeCuo);
					sb_url.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

					URL url = new URL(sb_url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String data = reader.readLine();
					Message msg = new Message();
					if (data == null || data.equals(""))
					{
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = data;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e)
				{
					e.printStackTrace();
					// Any failure still sends 10, so the progress dialog shown by init is
					// dismissed.
					mHandler.sendEmptyMessage(10);
				}
			}
		}.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
			// Position 0 is the header, so it opens nothing; list position p maps to listAll[p −
			// 1].
			if (position == 0)
			{
				return;
			}
			selectedPosition = position;
			Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
			intent.putExtra("listID", listAll.get(position-1).get("ID").toString());
			startActivity(intent);
			// Marks that the fragment has been left, so the next onResume reloads directly.
			pageCount ++;
			clickedIndex = position;
			MobclickAgent.onEvent(context, "homePageDynamic_Detail");
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("NewsFragment");   
		MobclickAgent.onPause(context);          //统计时长
		pageCount ++;
		if (mediaPlayer!=null) {
			 try {
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.stop();
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
			 } catch (IllegalStateException e) {
				e.printStackTrace();
			 } catch (IOException e) {
				e.printStackTrace();
			}
			 
			 iv.setBackgroundResource(R.drawable.bofango);
			 iv2.setImageResource(R.drawable.yinglang);
		}
	}
	/**
	 * Reports a post. The outer thread builds the signed parameters and the inner one performs the
	 * POST. The body goes through the strDatao field rather than the message, and code 66 reads it
	 * from there.
	 */
	private void loadOrderMessageJB(final String id,final String str)
	{
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Map<String,String> params = new HashMap<String,String>();  
					params.put("userID",SP.getUserId());
					params.put("DynamicID",id);
					params.put("Content",str);
					params.put("Timestamp",""+lTimeCuo);  
					params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					new Thread(){
						public void  run() {
							//jsonPost
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER+"AddReport", params);
							mHandler.sendEmptyMessage(66);
						}
					}.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private void loadOrderMessagePL(final String id,final String content)
	{
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Map<String,String> params = new HashMap<String,String>();  
					params.put("UserID",SP.getUserId());
					params.put("DynamicID",id);
					params.put("Comment",content);
					// CommentUserID is sent empty for every comment posted from the feed.
					params.put("CommentUserID",""); 
					params.put("Timestamp",""+lTimeCuo);  
					params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					new Thread(){
						public void  run() {
							//jsonPost
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER+"AddDynamicComment", params);
							mHandler.sendEmptyMessage(55);
						}
					}.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Likes a post via AddZan. The response goes to strDatas, currentIndex takes the row position
	 * on the worker thread, and code 77 handles the result.
	 */
	private void loadOrderMessage(final String ID,final int position)
	{
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					
					Map<String,String> params = new HashMap<String,String>();  
					params.put("userID",SP.getUserId());
					params.put("ID",ID);
					params.put("Timestamp",""+lTimeCuo);  
					params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					new Thread(){
						public void  run() {
							//jsonPost
							strDatas = JsonUtil.getPostData(MyApplication.IP_USER+"AddZan", params);
							currentIndex = position;
							mHandler.sendEmptyMessage(77);
						}
					}.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Deletes a post via DelDynamic and puts the response in strDatass; code 99 toasts and reloads
	 * on success.
	 */
	private void Del(final String ID)
	{
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					
					Map<String,String> params = new HashMap<String,String>();  
					params.put("userID",SP.getUserId());
					params.put("ID",ID);
					params.put("Timestamp",""+lTimeCuo);  
					params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					new Thread(){
						public void  run() {
							//jsonPost
							strDatass = JsonUtil.getPostData(MyApplication.IP_USER+"DelDynamic", params);
							mHandler.sendEmptyMessage(99);
						}
					}.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Shows a full-screen report sheet anchored at the bottom of v, with six reason checkboxes.
	 * Tapping the outer layout closes it. Submitting sends the checked reasons and shows a
	 * progress dialog that code 66 dismisses.
	 */
	public void showShareWindow(View v, final String ID) {
    	final List<CheckBox> checkBoxList = new  ArrayList<CheckBox> ();
    	popupWindow = new BasePopupWindow(getActivity());
		 popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		 popupWindow.setHeight(LayoutParams.MATCH_PARENT);
   	 	View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_layout4, null);
   	 	 CheckBox checkbox6 = (CheckBox) dialogView.findViewById(R.id.checkbox6);
   	  	CheckBox checkbox1 = (CheckBox) dialogView.findViewById(R.id.checkbox1);
   	  	CheckBox checkbox2 = (CheckBox) dialogView.findViewById(R.id.checkbox2);
   	  	CheckBox checkbox3 = (CheckBox) dialogView.findViewById(R.id.checkbox3);
   	  	CheckBox checkbox4 = (CheckBox) dialogView.findViewById(R.id.checkbox4);
   	  	CheckBox checkbox5 = (CheckBox) dialogView.findViewById(R.id.checkbox5);

   	  	// checkbox6 is added last, so the reasons are joined in the order 1 to 6 whatever order
   	  	// they were found in.
   	  	checkBoxList.add(checkbox1);
   	  	checkBoxList.add(checkbox2);
   	  	checkBoxList.add(checkbox3);
   	  	checkBoxList.add(checkbox4);
   	  	checkBoxList.add(checkbox5);
   	  	checkBoxList.add(checkbox6);
		 
		 Button jb = (Button) dialogView.findViewById(R.id.jb);
		 LinearLayout outerLayout = (LinearLayout) dialogView.findViewById(R.id.ll);
		 outerLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
			}
		});
		jb.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StringBuffer sb = new StringBuffer();
			    for (CheckBox cb : checkBoxList) {
			     if(cb.isChecked()){
			      sb.append(cb.getText().toString()+",");
			     }
			    }
			    if ("".equals(sb.toString())) {
			     Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT).show();
			    } else {
			      // Drops the trailing comma, so checked labels "A" and "C" are sent as "A,C".
			      String substring = sb.toString().substring(0, sb.toString().length() - 1);
			      loadOrderMessageJB(ID,substring);
			      HttpUtil.showProgress(getActivity(), "举报中...");
			    }
			}
		});
		popupWindow.setContentView(dialogView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true); //设置PopupWindow可获得焦点  
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
	/**
	 * Returns false as soon as the sizes differ or any pixel differs. Otherwise it compares every
	 * pixel column by column, up to width × height getPixel calls on each bitmap.
	 */
	public boolean isEquals(Bitmap bit1, Bitmap bit2) {
	    if(bit1.getWidth() == bit2.getWidth() && bit1.getHeight() == bit2.getHeight()) {
	        int w = bit1.getWidth();
	        int h = bit1.getHeight();
	        for(int i = 0; i < w; i ++) {
	            for(int j = 0; j < h; j ++) {
	                int color1 = bit1.getPixel(i, j);
	                int color2 = bit2.getPixel(i, j);
	                if(color1 != color2) return false;
	            }
	        }
	    } else {
	        return false;
	    }
	    return true;
	}
	/**
	 * Follows a user via Follow with followID; the response goes to strData and code 20 reloads on
	 * success.
	 */
	private void loadOrderMessageGZ(final String id)
	{
		final long	lTimeCuo = System.currentTimeMillis();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					
					Map<String,String> params = new HashMap<String,String>();  
					params.put("userID",SP.getUserId());
					params.put("followID",id);
					params.put("Timestamp",""+lTimeCuo);  
					params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					new Thread(){
						public void  run() {
							//jsonPost
							strData = JsonUtil.getPostData(MyApplication.IP_USER+"Follow", params);
							mHandler.sendEmptyMessage(20);
						}
					}.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void fetchData() {
		init();
		queryHotList();
	}
}
