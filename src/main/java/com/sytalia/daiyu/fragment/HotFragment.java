/*
 * Shows a paged feed of posts for one topic in a ListView and sends the user's actions on each row
 * (like, follow, comment, report, delete, avatar tap, voice playback) to the server. Every request
 * runs on a new background thread that builds a GET URL or POST form signed with a timestamp and
 * an MD5 Nonstr, then hands its reply to a Handler, which parses it into maps on the handler's
 * thread. List replies build a fresh NewsAdapter2 over listAll and wire all row callbacks again.
 * Paging state and listAll are static, so every instance shares them. A full reload (what 11)
 * replaces the list from the top, while a reload after returning to the screen (what 12) reissues
 * the same query and restores the saved scroll position.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.PublishingDynamicsActivity;
import com.sytalia.daiyu.R;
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
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.GifDecoder.GifFrame;
import com.sytalia.daiyu.util.XCRoundRectImageView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters: the constructor builds mHandler and mHhandler, onCreateView starts the
 * first full load, and onPause or onItemClick raise returnCount so that later onResume calls
 * reload in place instead of from the top.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class HotFragment extends Fragment implements OnClickListener, OnItemClickListener{
	/**
	 * Gets a brand-new adapter on every list reply instead of having the old one refreshed, so row
	 * callbacks must be set again each time.
	 */
	private ListView lv_daiyu_lv;
	private View view;
	private NewsAdapter2 adapter;
	/**
	 * One map per post, each with at least an "ID" key that onItemClick reads. Being static, it
	 * outlives this fragment; full and in-place reloads replace it, while onLoadMore appends to
	 * it.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	//加载更多
	public static final int LOAD_SUCCESS = 0;
	/**
	 * LOAD_NEW_DATE and LOAD_OVER are the request and reply codes of the handler built in
	 * onLoadMore.
	 */
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;

	/**
	 * Request and reply codes of the handler built in onRefresh.
	 */
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;

	/**
	 * Divisor applied to both sides of a picked image: 2 turns 3000 x 2000 into 1500 x 1000.
	 */
	private static final int SCALE = 2;

	/**
	 * Reassigned by both onRefresh and onLoadMore; worker threads read this field when their reply
	 * is ready and post to whichever handler it holds at that moment.
	 */
	private Handler handler;
	/**
	 * Page count as text, parsed with Integer.parseInt in onLoadMore. It stays "0" until a list
	 * reply arrives while pageIndex is 1.
	 */
	static String TotalPages = "0";
	/**
	 * No-data view, shown when a full load returns no rows and hidden when it returns some.
	 */
	private LinearLayout ll_zwsj;

	/**
	 * Last page reached, counted in pages of pageSize rows. In-place reloads ask for pageIndex *
	 * pageSize rows, so everything loaded so far comes back in one request.
	 */
	private static int pageIndex = 1;	
	private static int pageSize = 10;
	/**
	 * iv and iv2 are the play button and the animation view of the row whose clip was started most
	 * recently; stopping playback resets these views, not those of the row that was tapped.
	 */
	private ImageView iv;
	private MediaPlayer mediaPlayer;
	/**
	 * Index of the next GIF frame that the runnable shows; the runnable stops once it reaches 450.
	 */
	private int frameIndex;
	private int frameStep;
	private int width;
	private TextView fabiao;
	private int height;
	/**
	 * firstPosition and top together hold the scroll position saved when scrolling stops, and case
	 * 12 restores it.
	 */
	private int firstPosition;
	/**
	 * Reply body of the Follow and AddDynamic posts, written on a worker thread and read by cases
	 * 20 and 88.
	 */
	private String strData;
	private int top;
	private int frameDelay;
	/**
	 * Compressed bytes of the last accepted picked image; width and height hold its scaled size.
	 */
	private byte[] img;
	private Context context;
	private ImageView iv2;
	/**
	 * Main result handler. Codes: 0 full load, 10 failure, 11 full list, 12 in-place list, 20
	 * follow, 55 comment, 66 report, 77 like, 88 publish, 99 delete.
	 */
	private Handler mHandler;
	/**
	 * Handles only the topic-header reply, code 21, sent by queryHot.
	 */
	private Handler mHhandler;

	private BasePopupWindow popupWindow;
	/**
	 * Reply body of the comment and report posts, read by cases 55 and 66.
	 */
	private String strDatao;
	/**
	 * Reply body of the AddZan post, read by case 77.
	 */
	private String strDatas;
	private XCRoundRectImageView xcRoundRectImageView;
	/**
	 * Reply body of the DelDynamic post, read by case 99.
	 */
	private String strDatass;
	/**
	 * Topic id read from the "DATA" argument and sent as topicID in every list request; case 21
	 * overwrites it with the ID returned for the topic.
	 */
	private String ID;
	private String TopicTitle;
	private ImageView iv_s;
	private BasePopupWindow popupWindow2;
	/**
	 * Request code shared by loadPic and onActivityResult, so both must keep the same value.
	 */
	private final int TAKE_PICTURE = 2;
	private TextView comm_time;
	private GifFrame[] frameList;
	/**
	 * Row that onLoadMore scrolls to after appending: 9 for the first extra page, then 19, 29, and
	 * so on, because each append adds 10 to it.
	 */
	private int page=9;
	private int photoCount = 0;
	private int scrolledX;
	/**
	 * Row index of the last like request, set by the worker thread just before code 77 is sent.
	 */
	private int zanPosition = 0;
	private int scrolledY;
	CountDownTimer timer;
	private int clickCount = 0;
	/**
	 * Stays 0 until the first pause or item click; onResume uses it to choose a full reload or an
	 * in-place one.
	 */
	private int returnCount = 0;
	/**
	 * Inflated only so that its round image view can be used by the topic header in case 21.
	 */
	private View headView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, wires the list listeners and then starts the first load through
		// init; the views must exist before init because every reply writes into them.
		view = inflater.inflate(R.layout.activity_news, container, false);
		iv_s = (ImageView) view.findViewById(R.id.iv_s);
		// Requires an arguments Bundle with a "DATA" string; without a Bundle, getArguments
		// returns null and this call throws.
		ID = getArguments().getString("DATA");
		lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
		ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
		//获取头布局
		headView = View.inflate(getActivity(), R.layout.dynamic_headview, null);
		xcRoundRectImageView = (XCRoundRectImageView) headView.findViewById(R.id.dy_iv);

		lv_daiyu_lv.setOnItemClickListener(this);

		//设置监听器
		lv_daiyu_lv.setOnScrollListener(new OnScrollListener() {

			// Saves the position only when scrolling becomes idle, so the stored value is where
			// the user stopped and not a midway frame.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					//获取屏幕上第一个可见Item在列表中的Position  
					if (scrollState == SCROLL_STATE_IDLE) {
						firstPosition = lv_daiyu_lv.getFirstVisiblePosition();
					}
					// 获取X与Y轴的滚动的距离
					scrolledX = lv_daiyu_lv.getScrollX();
					scrolledY = lv_daiyu_lv.getScrollY();
					// Child 0 is the first visible row. Its top is 0 or negative when it is partly
					// scrolled off, and setSelectionFromTop later uses it as the pixel offset;
					// with no rows there is no child, so the offset falls back to 0.
					View firstVisiableChildView = lv_daiyu_lv.getChildAt(0);
					if (firstVisiableChildView != null) {
						//返回的top就是相对起始位置的距离
						top = firstVisiableChildView.getTop();
					} else {
						top = 0;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		iv_s = (ImageView) view.findViewById(R.id.iv_s);

		// Starts the first list load through mHandler; the reply arrives later and fills the list.
		init();
		return view;
	}

	private void init() {
		// Posts code 0, which makes mHandler call queryGetEvaluateAll, so the request is started
		// from the handler's thread.
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}

	/**
	 * No ids are matched, so every click reaches the default branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {              
		default:         
			break;
		}
	}

	/**
	 * Resets the static paging values so the next instance starts from the first page; listAll and
	 * TotalPages keep their values.
	 */
	@Override
	public void onDestroy() {                   
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page =9;
		// Releases the player so its native resources are freed; the field is nulled so the voice
		// callback creates a new one if it is called again.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Starts an image picker whose result comes back to onActivityResult under TAKE_PICTURE.
	 */
	@SuppressWarnings("unused")
	private void loadPic() {
		Intent intent = null;
		// Below API 19 a generic image content picker is used, while from API 19 on the picker
		// browses external storage images directly.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Builds a new handler that fetches the first 10 rows, resets paging and forwards the reply to
	 * mHandler as a full reload.
	 */
	public void onRefresh() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {

				case SHUAXIN_NEW_DATE:
					// The timestamp is taken once and used both in the URL and inside the MD5
					// Nonstr, so the two always match.
					final long lTimeCuo = System.currentTimeMillis();
					new Thread(){
						public void run() {
							try {
								// Always asks for page 1 with 10 rows, whatever pageIndex is,
								// because a refresh starts paging over.
								StringBuilder strBuffPath = new StringBuilder(MyApplication.IP_USER + "GetDynamicList")
										.append("?userID=")
										.append(SP.getUserId())
										.append("&dynamicUserID=")
										.append("0")
										.append("&topicID=")
										.append(ID)
										.append("&pageIndex=")
										.append(1) 
										.append("&pageSize=")
										.append(10)
										.append("&Timestamp=")
										.append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));
								// 这就是一般的HttpURLConnection怎么访问网络

								URL url = new URL(strBuffPath.toString());
								HttpURLConnection httpCon = (HttpURLConnection) url
										.openConnection();
								BufferedReader reader = new BufferedReader(new InputStreamReader(
										httpCon.getInputStream(), "utf-8"));
								// Only the first line of the response is read, so the whole JSON
								// reply is expected on one line.
								String sb = reader.readLine();
								Message message = new Message();
								message.obj = sb;
								message.what = SHUAXIN_OVER;
								// Sent through the handler field, which onLoadMore may have
								// replaced by the time the reply arrives.
								handler.sendMessage(message);
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();

					break;

				// Resets paging to page 1 with the first load-more scrolling to row 9, matching
				// the 10 rows just fetched.
				case SHUAXIN_OVER:
					//在更新完成后，重置当前目标状态设置下一次的目标状态
					pageIndex = 1;
					pageSize=10;
					page = 9;
					String success = (String)msg.obj;
					Message message1 = new Message();
					// A non-empty reply goes on as code 11, a full replace of the list; a null or
					// empty reply goes as code 10, which only dismisses the progress dialog.
					if (success != null && !success.equals("")) {
						message1.obj = success;
						message1.what = 11;
						mHandler.sendMessage(message1);
					} else {// 活动数据加载失败
						message1.obj = "shibailo";
						message1.what = 10;
						mHandler.sendMessage(message1);
					}
					break;
				default:
					break;
				}
			}
		};

		// A delay of 0 queues the message, so the fetch starts on the handler's next pass rather
		// than inside this call.
		handler.sendEmptyMessageDelayed(SHUAXIN_NEW_DATE, 0);
	}

	/**
	 * Builds a new handler that requests the next page, then appends it to listAll and scrolls to
	 * the row where the new page begins.
	 */
	public void onLoadMore() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					//在此将数据从服务器获取，在UI主线程显示到ListView列表里面
					pageIndex++;
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(getActivity(),"已加载完毕！");
						return;
					} else {
						final long lTimeCuo = System.currentTimeMillis();
						new Thread(){
							public void run() {
								try {

									StringBuilder strBuffPath = new StringBuilder(MyApplication.IP_USER + "GetDynamicList")
											.append("?userID=")
											.append(SP.getUserId())
											.append("&dynamicUserID=")
											.append("0")
											.append("&topicID=")
											.append(ID)
											.append("&pageIndex=")
											.append(pageIndex) 
											.append("&pageSize=")
											.append(pageSize)
											.append("&Timestamp=")
											.append(lTimeCuo)
											.append("&Nonstr=")
											.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));
									// 这就是一般的HttpURLConnection怎么访问网络

									URL url = new URL(strBuffPath.toString());
									HttpURLConnection httpCon = (HttpURLConnection) url
											.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(
											httpCon.getInputStream(), "utf-8"));
									String sb = reader.readLine();
									Message message = new Message();
									message.obj = sb;
									message.what = LOAD_OVER;
									handler.sendMessage(message);
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

							};
						}.start();
					}
					break;
				case LOAD_OVER: 

					// The reply is parsed twice: the outer object, then the JSON string in its
					// "Data" field; a missing outer object or Data ends the load with a no-data
					// toast.
					Map<String, Object> map22= HttpUtil.getMapForJson((String) msg.obj);
					map22 = (map22 == null || map22.get("Data") == null) ? null : HttpUtil.getMapForJson(map22.get("Data").toString());
					if(map22 == null){
						ToastMessage.show(getActivity(), "暂无数据");
						return;
					}
					// ObjectList holds the rows of this page; a null parse ends the load without
					// touching the list or page.
					List<Map<String, Object>> listPage= HttpUtil.getListForJson(map22.get("ObjectList").toString());
					if(listPage == null){//判断是否存在，不存在时return掉这次数据返回
						return ;
					}
					// 这里也要对集合进行判断
					if(!listPage.isEmpty()){
						if (listAll == null) {
							listAll = new ArrayList<Map<String, Object>>();
						}
						listAll.addAll(listPage);
						Log.i("zzzzzzzzzzzz", listAll.toString());
						// The new adapter covers all of listAll, so the list starts again from row
						// 0 and setSelection moves it to the first new row.
						NewsAdapter2 adapter2 = new NewsAdapter2(HotFragment.this.getActivity(), listAll);
						adapter2.notifyDataSetChanged();
						lv_daiyu_lv.setAdapter(adapter2);
						// On the first load-more, page is 9, so the view jumps to row 9, the last
						// row of the first 10.
						lv_daiyu_lv.setSelection(page);

						// Like callback: switches the button and count colour at once, then sends
						// AddZan; case 77 reloads in place when the server reports success.
						adapter2.setOnItemDeleteClickListener4(new onItemDeleteListeners(){

							@Override
							public void onDeleteClick2(String i,int num, Button button,
									String tag,TextView tv_zan) {
								// A tag of "false" is taken as not yet liked, so it gets the red
								// liked style; any other tag returns it to the grey style.
								if(tag.equals("false")){
									button.setBackgroundResource(R.drawable.d_zh);
									tv_zan.setTextColor(Color.parseColor("#e94d4e"));
								}else{
									button.setBackgroundResource(R.drawable.d_zq);
									tv_zan.setTextColor(Color.parseColor("#999999"));
								}
								loadOrderMessage(i,num);

							}
						});
						// Follow callback: sends Follow, and case 20 reloads in place on success.
						adapter2.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ(){

							@Override
							public void onGz(String id) {
								loadOrderMessageGZ(id);

							}
						});
						// Delete callback: sends DelDynamic, and case 99 does a full reload on
						// success.
						adapter2.setOnItemDeleteClickListener5(new onItemDeleteListenerSC(){

							@Override
							public void onDeleteClick3(String id) {
								Del(id);
							}
						});
						// Report callback: opens the report popup anchored to this fragment's root
						// view.
						adapter2.setOnItemDeleteClickListener6(new onItemDeleteListenerJB(){

							@Override
							public void onDeleteClick4(String id) {
								showShareWindow(view,id);
							}
						});
						// Comment callback: a null comment text is ignored, anything else is
						// posted.
						adapter2.setOnItemDeleteClickListener7(new onItemDeleteListenerPl(){

							@Override
							public void onDeleteClick5(String id,String content) {
								if(content!=null){
									loadOrderMessagePL(id,content);
								}

							}
						});
						// Avatar callback: the current user's own id opens their profile, any
						// other id opens the other user's page with "pjUserID".
						adapter2.setOnItemDeleteClickListener8(new onItemDeleteListenerTX(){

							@Override
							public void onDeleteClick5(String id) {
								if(SP.getUserId().equals(id)){
									Intent i = new Intent(HotFragment.this.getActivity(), PersonDataActivity.class);
									startActivity(i);
								}else{
									Intent i = new Intent(HotFragment.this.getActivity(), DaiyuPjActivity2.class);
									i.putExtra("pjUserID", id);
									startActivity(i);	
								}

							}
						});
						// Voice callback: a tap while a clip plays stops it, and a tap otherwise
						// starts the clip named by i in the tapped row.
						adapter2.setOnItemDeleteClickListener9(new onItemDeleteListenerYY(){

							@Override
							public void onDeleteClick6(String i, View view,String mark) {
								// The player is created on first use, so isPlaying below has an
								// object to ask.
								if(mediaPlayer==null){
									mediaPlayer = new MediaPlayer();
								}
								if(mediaPlayer.isPlaying()){
									try {
										mediaPlayer.stop();
										// After stop the player must be prepared again before it
										// can seek or start, so stop, prepare and seekTo(0) leave
										// it ready at the beginning.
										mediaPlayer.prepare();
										mediaPlayer.seekTo(0);
										iv2.setImageResource(R.drawable.yinglang);
										iv.setBackgroundResource(R.drawable.bofango);
										// Stops any pending frame animation posted through
										// mHandler.
										mHandler.removeCallbacks(runnable);
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}else{
									// Releases the old player and replaces it.
									mediaPlayer.release();
									mediaPlayer = new MediaPlayer();
									// The icons are looked up inside the tapped row and stored in
									// fields, so stop and completion later update this row.
									iv = (ImageView) view.findViewById(R.id.imageView1);
									iv2 = (ImageView) view.findViewById(R.id.imageView2);
									// The clip address is IP_IMAGE_URLDT followed by the row's
									// value i.
									String path = MyApplication.IP_IMAGE_URLDT+i;
									Uri uri = Uri.parse(path);
									try {
										mediaPlayer.setDataSource(getActivity(), uri);
										// mark is the clip length taken from the row. With 450
										// frames and mark "9", frameStep is 50 and frameDelay is
										// 1000/50 = 20 ms. A mark of 0 is taken as 1, and a mark
										// above 450 gives a frameStep of 1.
										frameStep = Math.max(1, 450/Math.max(1, Integer.parseInt(mark)));
										frameIndex = 0;
										frameDelay = 1000/frameStep;
										// Playback starts only once async preparation ends; the
										// listener removes itself so a later prepare does not
										// start the clip again.
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

											@Override
											public void onPrepared(MediaPlayer mp) {
												int vn =mp.getDuration()/1000;
												mp.setOnPreparedListener(null);
												mp.start();
											}
										});
										// Returns at once; preparation runs in the background and
										// ends in onPrepared above.
										mediaPlayer.prepareAsync();
										iv.setBackgroundResource(R.drawable.stops);

										// Plays the animated drawable in iv2 while the clip plays,
										// and the stop icon shows in iv.
										Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// When the clip ends, both icons go back to their idle images.
									mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer arg0) {
											iv2.setImageResource(R.drawable.yinglang);
											iv.setBackgroundResource(R.drawable.bofango);
										}
									});
								}

							}
						});
					}
					// Advances the scroll target by one page of 10 rows for the next load-more.
					page = page+10;

					break;
				default:                                  
					break;
				}

			}};
			// Queues the request code, so pageIndex is raised and the fetch starts on the
			// handler's next pass.
			handler.sendEmptyMessageDelayed(LOAD_NEW_DATE, 0);
	}

	/**
	 * The first resume does a full load; any resume after a pause or item click reloads in place
	 * and keeps the scroll position.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(returnCount == 0){
			mHandler.sendEmptyMessage(LOAD_SUCCESS);
		}else{
			queryGetEvaluateAll2();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no Intent, and nothing is changed.
		if (data == null) {
			return;
		}
		if (requestCode == TAKE_PICTURE) {
			ContentResolver resolver = getActivity().getContentResolver();
			Uri originalUri = data.getData(); // 获得图片的uri
			if (originalUri == null) {
				return;
			}
			Bitmap bitmap;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				if (bitmap != null) {
					// Both sides are divided by SCALE before measuring: a 4000 x 3000 pick becomes
					// 2000 x 1500.
					Bitmap scaledBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth()/SCALE, bitmap.getHeight()/SCALE);
					// The full-size bitmap is recycled once the scaled copy exists, since only the
					// scaled one is used after this.
					bitmap.recycle();
					String imageSize = ImageTools.getImageSize(ImageTools.getBitmapsize(scaledBitmap));
					Log.i("0000000000000", imageSize);
					// When getImageSize labels the scaled size "GB", the image is rejected with a
					// toast and no field is changed.
					if(imageSize.equals("GB")){
						ToastMessage.show(getActivity(), "此图大于2MB，请更换！");
						return;
					}
					// The scaled size and bytes are kept for a later AddDt upload, which sends
					// width and height as form fields.
					height = scaledBitmap.getHeight();
					width = scaledBitmap.getWidth();
					img = ImageTools.bitmapToBytes(scaledBitmap);
					photoCount++;
					// Closes the popup held in popupWindow2 after an image is accepted.
					popupWindow2.dismiss();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads every loaded page, as page 1 of pageIndex × pageSize rows, into what=11, which
	 * replaces the list. An empty reply goes to what=10. A null reply throws on equals and is only
	 * printed.
	 */
	private void queryGetEvaluateAll() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			public void run() {
				try {

					// With pageIndex 3 and pageSize 10 the request asks for page 1 with 30 rows,
					// so all three loaded pages come back together.
					StringBuilder strBuffPath = new StringBuilder(MyApplication.IP_USER + "GetDynamicList")
							.append("?userID=")
							.append(SP.getUserId())
							.append("&dynamicUserID=")
							.append("0")
							.append("&topicID=")
							.append(ID)
							.append("&pageIndex=")
							.append(1) 
							.append("&pageSize=")
							.append(pageIndex * pageSize)
							.append("&Timestamp=")
							.append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));
					// 这就是一般的HttpURLConnection怎么访问网络

					URL url = new URL(strBuffPath.toString());
					HttpURLConnection httpCon = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpCon.getInputStream(), "utf-8"));
					String sb = reader.readLine();
					Message message = new Message();
					if(sb.equals("")){
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					}else{
						message.obj = sb;
						message.what = 11;
						mHandler.sendMessage(message);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
	/**
	 * Sends the same request as queryGetEvaluateAll, but a reply goes out as code 12, which keeps
	 * the scroll position; onResume after a return, a like and a follow use it.
	 */
	private void queryGetEvaluateAll2() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			public void run() {
				try {

					StringBuilder strBuffPath = new StringBuilder(MyApplication.IP_USER + "GetDynamicList")
							.append("?userID=")
							.append(SP.getUserId())
							.append("&dynamicUserID=")
							.append("0")
							.append("&topicID=")
							.append(ID)
							.append("&pageIndex=")
							.append(1) 
							.append("&pageSize=")
							.append(pageIndex * pageSize)
							.append("&Timestamp=")
							.append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));
					// 这就是一般的HttpURLConnection怎么访问网络

					URL url = new URL(strBuffPath.toString());
					HttpURLConnection httpCon = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpCon.getInputStream(), "utf-8"));
					String sb = reader.readLine();
					Message message = new Message();
					if(sb.equals("")){
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					}else{
						message.obj = sb;
						// Code 12 tells mHandler to restore firstPosition and top after rebuilding
						// the adapter.
						message.what = 12;
						mHandler.sendMessage(message);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that runs this constructor;
	 * handleMessage touches views, so the fragment has to be created on the main thread.
	 */
	public HotFragment() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				//关注
				case 20:
					// Follow reply: strData holds the body written by loadOrderMessageGZ's worker
					// thread before it sent code 20.
					HttpUtil.dismissProgress();
					Map<String, Object> map31 = HttpUtil.getMapForJson(strData);
					if(map31 == null){
						return ;
					}
					String s = map31.get("Message").toString();
					if (map31 != null) {
						// Success is the "Message" field equal to "成功"; then the list is reloaded
						// in place so the follow state shows without losing the position.
						if (s.equals("成功")) {
							queryGetEvaluateAll2();
						}
					} 
					break;
				// Code 0 starts a full load; its reply returns as 10 or 11.
				case LOAD_SUCCESS:
					//请求成功
					queryGetEvaluateAll();
					break;

				// Failure code: it only closes the progress dialog and leaves the list as it was.
				case 10:
					HttpUtil.dismissProgress();
					break;

					//加载完成
				case 11:
					// Full list reply: the outer JSON and its Data are parsed, the list is
					// replaced and the adapter rebuilt.
					Map<String, Object> map23 = HttpUtil.getMapForJson((String) msg.obj);
					// The outer reply and its Data are checked before the inner parse.
					map23 = (map23 == null || map23.get("Data") == null) ? null : HttpUtil.getMapForJson(map23.get("Data").toString());

					if(map23 == null){
						return;
					}

					// TotalPages is taken only when pageIndex is 1; a later full load asks for
					// page 1 of pageIndex * pageSize rows, and its page count would not be in
					// pages of 10.
					if (pageIndex == 1) HotFragment.TotalPages = map23.get("TotalPages").toString();
					// 但为了保证listAll中数据的最新的，就得对集合数据清空重新添加
					if (listAll != null && !listAll.isEmpty()) {
						listAll.clear();
					}
					// listAll becomes the parsed ObjectList, which may be null.
					listAll = HttpUtil.getListForJson(map23.get("ObjectList").toString());
					// 这里也要对集合进行判断
					if(listAll!=null&&listAll.size()>0){
						adapter = new NewsAdapter2(HotFragment.this.getActivity(), listAll);

						adapter.notifyDataSetChanged();
						lv_daiyu_lv.setAdapter(adapter);

						// These row callbacks repeat those set in onLoadMore, since each new
						// adapter starts with none.
						adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners(){

							@Override
							public void onDeleteClick2(String i,int num, Button button,
									String tag,TextView tv_zan) {
								if(tag.equals("false")){
									button.setBackgroundResource(R.drawable.d_zh);
									tv_zan.setTextColor(Color.parseColor("#e94d4e"));
								}else{
									button.setBackgroundResource(R.drawable.d_zq);
									tv_zan.setTextColor(Color.parseColor("#999999"));
								}
								loadOrderMessage(i,num);
							}
						});
						adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ(){

							@Override
							public void onGz(String id) {
								loadOrderMessageGZ(id);

							}
						});
						adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC(){

							@Override
							public void onDeleteClick3(String id) {
								Del(id);

							}
						});
						adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB(){

							@Override
							public void onDeleteClick4(String id) {
								showShareWindow(view,id);

							}
						});
						adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl(){

							@Override
							public void onDeleteClick5(String id,String content) {
								if(content!=null){
									loadOrderMessagePL(id,content);
								}

							}
						});
						adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX(){

							@Override
							public void onDeleteClick5(String id) {
								if(SP.getUserId().equals(id)){
									Intent i = new Intent(HotFragment.this.getActivity(), PersonDataActivity.class);
									startActivity(i);
								}else{
									Intent i = new Intent(HotFragment.this.getActivity(), DaiyuPjActivity2.class);
									i.putExtra("pjUserID", id);
									startActivity(i);	
								}

							}
						});
						adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY(){

							@Override
							public void onDeleteClick6(String i, View view,String mark) {
								if(mediaPlayer==null){
									mediaPlayer = new MediaPlayer();
								}
								if(mediaPlayer.isPlaying()){
									try {
										mediaPlayer.stop();
										mediaPlayer.prepare();
										mediaPlayer.seekTo(0);
										iv2.setImageResource(R.drawable.yinglang);
										iv.setBackgroundResource(R.drawable.bofango);
										mHandler.removeCallbacks(runnable);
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
									String path = MyApplication.IP_IMAGE_URLDT+i;
									Uri uri = Uri.parse(path);
									try {
										mediaPlayer.setDataSource(getActivity(), uri);
										frameStep = Math.max(1, 450/Math.max(1, Integer.parseInt(mark)));
										frameIndex = 0;
										frameDelay = 1000/frameStep;
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

											@Override
											public void onPrepared(MediaPlayer mp) {
												int vn =mp.getDuration()/1000;
												mp.setOnPreparedListener(null);
												mp.start();
											}
										});
										mediaPlayer.prepareAsync();
										iv.setBackgroundResource(R.drawable.stops);

										Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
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
										public void onCompletion(MediaPlayer arg0) {
											iv2.setImageResource(R.drawable.yinglang);
											iv.setBackgroundResource(R.drawable.bofango);
										}
									});
								}

							}
						});

						ll_zwsj.setVisibility(View.GONE);
					} else {
						ll_zwsj.setVisibility(View.VISIBLE);
					}
					break;

					//刷新并恢复浏览位置
				case 12:
					// In-place reload: rebuilds the list from the same query and then scrolls back
					// to where the user stopped.
					Map<String, Object> map32 = HttpUtil.getMapForJson((String) msg.obj);
					map32 = (map32 == null || map32.get("Data") == null) ? null : HttpUtil.getMapForJson(map32.get("Data").toString());
					if(map32 == null){
						return;
					}
					// TotalPages is updated only on page 1, for the same reason as in case 11.
					if (pageIndex == 1) HotFragment.TotalPages = map32.get("TotalPages").toString();
					if (listAll != null && !listAll.isEmpty()) {
						listAll.clear();
					}
					listAll = HttpUtil.getListForJson(map32.get("ObjectList").toString());
					adapter = new NewsAdapter2(HotFragment.this.getActivity(), listAll);
					adapter.notifyDataSetChanged();

					// The adapter is set before setSelectionFromTop, so the saved row and pixel
					// offset apply to the new rows.
					lv_daiyu_lv.setAdapter(adapter);
					//把ListView上次浏览的位置显示出来 
					lv_daiyu_lv.setSelectionFromTop(firstPosition, top);

					// Same row callbacks as case 11, set again on this new adapter.
					adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC(){

						@Override
						public void onDeleteClick3(String id) {
							Del(id);

						}
					});

					adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners(){

						@Override
						public void onDeleteClick2(String i, int num,Button button,String tag,TextView tv_zan) {
							if(tag.equals("false")){
								button.setBackgroundResource(R.drawable.d_zh);
								tv_zan.setTextColor(Color.parseColor("#e94d4e"));
							}else{
								button.setBackgroundResource(R.drawable.d_zq);
								tv_zan.setTextColor(Color.parseColor("#999999"));
							}
							loadOrderMessage(i,num);

						}

					});
					adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ(){

						@Override
						public void onGz(String id) {
							loadOrderMessageGZ(id);

						}
					});
					adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB(){

						@Override
						public void onDeleteClick4(String id) {
							showShareWindow(view,id);
						}
					});
					adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl(){

						@Override
						public void onDeleteClick5(String id,String content) {
							if(content!=null){
								loadOrderMessagePL(id,content);
							}

						}
					});
					adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX(){

						@Override
						public void onDeleteClick5(String id) {
							if(SP.getUserId().equals(id)){
								Intent i = new Intent(HotFragment.this.getActivity(), PersonDataActivity.class);
								startActivity(i);
							}else{
								Intent i = new Intent(HotFragment.this.getActivity(), DaiyuPjActivity2.class);
								i.putExtra("pjUserID", id);
								startActivity(i);	
							}
						}
					});
					adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY(){

						@Override
						public void onDeleteClick6(String i, View view,String mark) {
							if(mediaPlayer==null){
								mediaPlayer = new MediaPlayer();
							}
							if(mediaPlayer.isPlaying()){
								try {
									mediaPlayer.stop();
									mediaPlayer.prepare();
									mediaPlayer.seekTo(0);
									iv2.setImageResource(R.drawable.yinglang);
									iv.setBackgroundResource(R.drawable.bofango);
									mHandler.removeCallbacks(runnable);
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
								String path = MyApplication.IP_IMAGE_URLDT+i;
								Uri uri = Uri.parse(path);
								try {
									mediaPlayer.setDataSource(getActivity(), uri);
									frameStep = Math.max(1, 450/Math.max(1, Integer.parseInt(mark)));
									frameIndex = 0;
									frameDelay = 1000/frameStep;
									mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

										@Override
										public void onPrepared(MediaPlayer mp) {
											int vn =mp.getDuration()/1000;
											mp.setOnPreparedListener(null);
											mp.start();
										}
									});
									mediaPlayer.prepareAsync();
									iv.setBackgroundResource(R.drawable.stops); 

									Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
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
									public void onCompletion(MediaPlayer arg0) {
										iv2.setImageResource(R.drawable.yinglang);
										iv.setBackgroundResource(R.drawable.bofango);
									}
								});
							}

						}
					});
					break;
					//评论
				case 55:

					// Comment reply: it is only logged after the progress dialog closes; the list
					// is not reloaded.
					HttpUtil.dismissProgress();
					Log.i("...........", String.valueOf(HttpUtil.getMapForJson(strDatao)));
					break;
					//举报
				case 66:

					// Report reply: read from strDatao, which loadOrderMessageJB filled before
					// sending code 66.
					HttpUtil.dismissProgress();
					Map<String, Object> map4= HttpUtil.getMapForJson(strDatao);
					if (map4 == null) {
						break;
					}
					Log.i("...........", map4.toString());
					// A "Message" of "成功" shows the fixed toast, and any other message is shown as
					// it is; the report popup closes in both cases.
					if (map4.get("Message").toString().equals("成功")) {
						ToastMessage.show(getActivity(), "举报成功");
						popupWindow.dismiss();
					} else {
						ToastMessage.show(getActivity(), map4.get("Message").toString());
						popupWindow.dismiss();
					}
					break;
					//删除
				case 99:

					// Delete reply: on success a full reload follows, so the list goes back to the
					// top.
					HttpUtil.dismissProgress();
					Map<String, Object> map14= HttpUtil.getMapForJson(strDatass);
					if (map14 == null) {
						break;
					}
					String pl = map14.get("Message").toString();
					if(pl.equals("成功")){
						ToastMessage.show(getActivity(),"删除成功");
						queryGetEvaluateAll();
					}

					break;
					//点赞
				case 77:

					// Like reply: on success the list reloads in place, so the server's counts
					// replace the colours set at tap time.
					HttpUtil.dismissProgress();
					Map<String, Object> map3 = HttpUtil.getMapForJson(strDatas);
					if (map3 == null) {
						break;
					}
					String s1 = map3.get("Message").toString();
					if (map3 != null) {
						if (s1.equals("成功")) {
							queryGetEvaluateAll2();
						} 
					}

					break;
					//发表动态
				case 88:

					// Publish reply from AddDt: on success a toast shows and a full reload
					// follows.
					HttpUtil.dismissProgress();
					Map<String, Object> map13 = HttpUtil.getMapForJson(strData);
					String message = map13.get("Message").toString();
					if(message.equals("成功")){
						ToastMessage.show(getActivity(), "发表成功");
						Bitmap headBitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.photo);
						queryGetEvaluateAll();
					}

					break;
				default:
					break;

				}
			}
		};

		// Header handler: it fills the topic banner and makes both banner views open the
		// publishing screen.
		mHhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 21:
					// Parses the outer reply and its "Data" string in one step.
					Map<String, Object> map9= HttpUtil.getMapForJson(HttpUtil.getMapForJson((String) msg.obj).get("Data").toString());
					if(map9 == null){
						return ;
					}
					// The topic image address is imgActivity plus the "Img" field, loaded into the
					// header's round image.
					Glide.with(getActivity()).load(MyApplication.imgActivity+map9.get("Img").toString()).into(xcRoundRectImageView);
					TopicTitle = map9.get("TopicTitle").toString();
					// Replaces the topic id from the arguments with the id from this reply, so
					// later list requests and the publishing screen use it.
					ID = map9.get("ID").toString();
					// The banner image and iv_s open the same screen with the same title and id,
					// and each tap raises clickCount.
					xcRoundRectImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent d = new Intent(HotFragment.this.getActivity(),PublishingDynamicsActivity.class);
							d.putExtra("TopicTitle", TopicTitle);
							d.putExtra("ID", ID);
							startActivity(d);
							clickCount++;
						}
					});
					iv_s.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent d = new Intent(HotFragment.this.getActivity(),PublishingDynamicsActivity.class);
							d.putExtra("TopicTitle", TopicTitle);
							d.putExtra("ID", ID);
							startActivity(d);
							clickCount++;
						}
					});
					break;

				default:
					break;
				}
			}};

	}
	
	/**
	 * Opens the post's detail screen with the row's ID, taken from listAll at the clicked
	 * position.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		Intent i = new Intent(getActivity(), DynamicDetailsActivity.class);
		i.putExtra("listID", (Serializable) listAll.get(position).get("ID").toString());
		startActivity(i);
		// Makes the next onResume reload in place, so the user returns to the same spot.
		returnCount++;
	}

	/**
	 * Every pause raises returnCount, so any resume after the first goes down the in-place path.
	 */
	@Override
	public void onPause() {
		super.onPause();
		returnCount++;
	}

	/**举报
	 * @param ID
	 * @param content
	 */
	private void loadOrderMessageJB(final String ID, final String content) {
		final long lTimeCuo = System.currentTimeMillis();
		// The form is filled on one worker thread and posted from a second one; the body is stored
		// in strDatao before code 66 is sent, so case 66 reads the new reply.
		final Map<String, String> params = new HashMap<String, String>();
		new Thread() {
			public void run() {
				try {

					params.put("userID", SP.getUserId());
					params.put("DynamicID", ID);
					params.put("Content", content);
					params.put("Timestamp", lTimeCuo + "");
					// Nonstr is the MD5 of the app key, the timestamp and the user token, joined
					// in that order.
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));

					new Thread() {
						public void run() {

							strDatao = JsonUtil.getPostData(MyApplication.IP_USER+ "AddReport", params);
							mHandler.sendEmptyMessage(66);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Builds a full-screen report popup with six reason checkboxes; the confirm button sends the
	 * checked reasons for the post ID.
	 */
	public void showShareWindow(final View view,final String ID) {
		final List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		popupWindow = new BasePopupWindow(getActivity());
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_layout4, null);
		final CheckBox cb1 = (CheckBox)view2.findViewById(R.id.checkbox6);
		final CheckBox cb2 = (CheckBox)view2.findViewById(R.id.checkbox1);
		final CheckBox cb3 = (CheckBox)view2.findViewById(R.id.checkbox2);
		final CheckBox cb4 = (CheckBox)view2.findViewById(R.id.checkbox3);
		final CheckBox cb5 = (CheckBox)view2.findViewById(R.id.checkbox4);
		final CheckBox cb6 = (CheckBox)view2.findViewById(R.id.checkbox5);
		// Reasons are joined in this list order, with cb1 last, whatever their place on screen.
		checkBoxList.add(cb2);
		checkBoxList.add(cb3);
		checkBoxList.add(cb4);
		checkBoxList.add(cb5);
		checkBoxList.add(cb6);
		checkBoxList.add(cb1);
		Button btn  = (Button)view2.findViewById(R.id.jb);
		LinearLayout ll = (LinearLayout)view2.findViewById(R.id.ll);
		// Tapping the outer layout closes the popup without sending anything.
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the text of each checked box followed by a comma.
				StringBuffer sb = new StringBuffer();
				for (CheckBox box2 : checkBoxList) {
					if (box2.isChecked()) {
						sb.append(box2.getText().toString()+",");
					}
				}
				// With nothing checked the builder is empty, a toast asks for at least one and
				// nothing is sent.
				if ("".equals(sb.toString())) {
					Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT).show();
				} else {
					// Drops the last comma: two checked reasons "A" and "B" give "A,B," and then
					// "A,B".
					String content = sb.toString().substring(0, sb.toString().length() - 1);
					loadOrderMessageJB(ID,content);
					// The progress dialog shown here is closed by case 66 when the reply arrives.
					HttpUtil.showProgress(getActivity(), "举报中...");
				}
			}
		});
		popupWindow.setContentView(view2);
		// A background drawable is set so that outside touches can close the popup; together with
		// focusable it closes on an outside tap.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Shown over the fragment's root view at the bottom, filling the screen.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Fetches the topic header; the reply goes to mHhandler as code 21, or as 10, which it has no
	 * branch for.
	 */
	private void queryHot() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			public void run() {
				try {

					// This request uses IP_SUGGEST, and its Nonstr hashes only the key and
					// timestamp, with no user token.
					StringBuilder strBuffPath = new StringBuilder(MyApplication.IP_SUGGEST + "GetTopic")
							.append("?Timestamp=")
							.append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo ));
					// 这就是一般的HttpURLConnection怎么访问网络

					URL url = new URL(strBuffPath.toString());
					HttpURLConnection httpCon = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpCon.getInputStream(), "utf-8"));
					String sb = reader.readLine();
					Message message = new Message();
					if(sb.equals("")){
						message.obj = "shibailo";
						message.what = 10;
						mHhandler.sendMessage(message);
					}else{
						message.obj = sb;
						message.what = 21;
						mHhandler.sendMessage(message);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
	
	/**
	 * Decodes the bofangt GIF resource into frames and starts the frame loop on mHandler.
	 */
	private void gif() {
		Uri uri = Uri.parse("android.resource://"
				+ getActivity().getResources().getResourcePackageName(
						R.drawable.bofangt) + "/"
						+ getActivity().getResources().getResourceTypeName(R.drawable.bofangt) + "/"
						+ getActivity().getResources().getResourceEntryName(R.drawable.bofangt));

		try {
			InputStream is = getActivity().getContentResolver()
					.openInputStream(uri);
			GifDecoder decoder = new GifDecoder();
			// The frames are taken, and the loop started, only when read returns 0.
			if (decoder.read(is) == 0) {

				frameList = decoder.getFrames();

				Bitmap b = frameList[0].image;

				mHandler.post(runnable);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one frame in iv and posts itself again after frameDelay ms, until frameIndex reaches
	 * 450; removeCallbacks on mHandler stops it earlier.
	 */
	private Runnable  runnable = new Runnable() {
		@Override
		public void run() {
			if(frameIndex < 450){
				iv.setImageBitmap(frameList[frameIndex].image);
				frameIndex++;
				// With frameStep 50 the delay is 20 ms, so 450 frames last about 9 seconds.
				mHandler.postDelayed(runnable, frameDelay);
			}
		}                                                                             
	};

	/**
	 * Runs a countdown of pos seconds, ticking once a second, and writes each remaining whole
	 * second into tv followed by a quote mark.
	 */
	private void time(final TextView tv, final int pos) {
		timer=new CountDownTimer(pos*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				tv.setText( millisUntilFinished/1000+"\"");//设置倒计时时间 

			}      

			@Override
			public void onFinish() {

				String time = pos/1000+"";
				time.indexOf(".");
				String[] s = time.split("\\.");
				tv.setText(s[0]+"\"");

			}                                                     
		}.start();
	}


	/**
	 * Follow request: the body lands in strData and code 20 is sent.
	 */
	private void loadOrderMessageGZ(final String ID) {
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		new Thread() {
			public void run() {
				try {

					params.put("userID", SP.getUserId());
					params.put("followID", ID);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));

					new Thread() {
						public void run() {

							// strData is also written by AddDt, and cases 20 and 88 read whichever
							// body was stored last.
							strData = JsonUtil.getPostData(MyApplication.IP_USER+ "Follow", params);
							mHandler.sendEmptyMessage(20);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**评论
	 * @param ID
	 */
	private void loadOrderMessagePL(final String ID, final String s) {
		// Comment request for the post ID with text s; the body lands in strDatao and code 55 is
		// sent.
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		new Thread() {
			public void run() {
				try {

					params.put("UserID", SP.getUserId());
					params.put("DynamicID", ID);
					params.put("Comment", s);
					params.put("CommentUserID", "");
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));

					new Thread() {
						public void run() {

							strDatao = JsonUtil.getPostData(MyApplication.IP_USER+ "AddDynamicComment", params);
							mHandler.sendEmptyMessage(55);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**点赞
	 * @param ID
	 */
	private void loadOrderMessage(final String ID, final int index) {
		// Like request for post ID; index is kept in zanPosition and code 77 follows.
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		new Thread() {
			public void run() {
				try {

					params.put("userID", SP.getUserId());
					params.put("ID", ID);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));


					new Thread() {
						public void run() {

							strDatas = JsonUtil.getPostData(MyApplication.IP_USER+ "AddZan", params);

							// zanPosition is written on the worker thread before the message is
							// sent.
							zanPosition= index;
							mHandler.sendEmptyMessage(77);
						};
					}.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**删除
	 * @param ID
	 */
	private void Del(final String ID) {
		// Delete request for post ID; the body lands in strDatass and code 99 triggers the full
		// reload.
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		new Thread() {
			public void run() {
				try {

					params.put("userID", SP.getUserId());
					params.put("ID", ID);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));

					new Thread() {
						public void run() {

							strDatass = JsonUtil.getPostData(MyApplication.IP_USER+ "DelDynamic",
									params);

							mHandler.sendEmptyMessage(99);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 发动态
	 * @param img2
	 */
	private void AddDt(final byte[] img2) {
		// Uploads img2 with the width and height fields saved by onActivityResult, so an accepted
		// pick must come first.
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		new Thread() {
			public void run() {
				try {

					params.put("userID", SP.getUserId());
					params.put("Width", width + "");
					params.put("Height", height + "");
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));

					new Thread() {
						public void run() {

							// The image bytes go with the signed form in one post, and code 88
							// follows once the body is in strData.
							strData = JsonUtil.subPostImageDt(MyApplication.IP_USER+ "AddDynamic",
									params, img2);
							mHandler.sendEmptyMessage(88);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

}
