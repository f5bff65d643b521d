/*
 * Shows a paged feed of user posts in a pull-to-refresh list and a horizontal strip of hot topics,
 * and handles the actions each row offers: like, delete, report, comment, follow, open a profile
 * and play a voice clip. Network calls run on plain threads. Each call builds a signed GET URL or
 * POST map, with a timestamp and an MD5 of the app key, that timestamp and the user token, and
 * hands its result to the main thread through mHandler as a numbered message. Paging state lives
 * in static fields, so it is shared across instances and reset in onDestroy. After a successful
 * action, the whole feed is fetched again as one page of pageIndex × pageSize rows, and the list
 * is rebuilt at the saved scroll position. fetchData starts the first feed load and the topic
 * strip; every onResume loads the feed again.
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
import android.view.View.OnTouchListener;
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
 * Fragment that is itself the refresh listener, the list's item-click listener and a click
 * listener; the lint warning is suppressed for the anonymous inner Handler subclasses below, which
 * hold a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class NewestFragment extends BasePageFragment implements
		PullToRefreshLayout.OnRefreshListener, OnClickListener,
		AdapterView.OnItemClickListener {
	private int selectedItemIndex=0;
	/**
	 * Divisor for the picked image's width and height in onActivityResult; 2 halves each side, so
	 * 1200×800 becomes 600×400.
	 */
	private static final int SCALE = 2;
	private int numsc = 0;
	/**
	 * Index of the first visible row when scrolling last stopped; every list rebuild passes it to
	 * setSelectionFromTop so a reload keeps the user's place.
	 */
	private int firstPosition;
	/**
	 * Code posted to mHandler to start the full feed fetch.
	 */
	public static final int LOAD_SUCCESS = 0;
	/**
	 * Load-more step codes: LOAD_NEW_DATE starts the page fetch, LOAD_OVER carries its reply back.
	 */
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	/**
	 * Replaced by a new Handler on each refresh or load-more; a worker thread posts to whatever
	 * this field holds when it finishes, not necessarily the handler that started it.
	 */
	private Handler handler;
	/**
	 * Refresh step codes: SHUAXIN_NEW_DATE starts the fetch, SHUAXIN_OVER carries the reply.
	 */
	public static final int SHUAXIN_OVER = 4;
	public static final int SHUAXIN_NEW_DATE = 3;
	private ListView lv_daiyu_lv;
	/**
	 * Static last page reached by load-more, starting at 1; refresh and onDestroy set it back to
	 * 1, and queryGetEvaluateAll multiplies it by pageSize to size a full reload.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Raised by 10 after each load-more and set back to 9 with the other paging fields.
	 */
	private int page = 9;
	/**
	 * Page count from the server as text, parsed with Integer.parseInt in load-more; while it is
	 * still "0", the first load-more stops at once because pageIndex 2 is greater than 0.
	 */
	static String TotalPages = "0";
	/**
	 * Static feed rows as JSON maps: replaced on every full reload, appended to by load-more, and
	 * indexed by list position in onItemClick.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private View headerView;
	/**
	 * Adapter built by case 11 or 12; load-more builds its own local adapter over the same
	 * listAll.
	 */
	private NewsAdapter2 adapter;
	/**
	 * iv and iv2 are the play button and animation view of the row whose clip last started; they
	 * are reassigned on each start and reset on stop, completion and pause.
	 */
	private ImageView iv_s, iv, iv2;
	/**
	 * Raw reply of the like call, written on a worker thread and read by case 77.
	 */
	private String strDatas;
	/**
	 * Number of like replies that reported success.
	 */
	private int zanSuccessCount = 0;
	/**
	 * Raw reply read by cases 20 and 88; the follow call writes it.
	 */
	private String strData;
	/**
	 * Raw reply shared by the report and comment calls; each overwrites it just before posting its
	 * own code (66 or 55).
	 */
	private String strDatao;
	private int pickedImageCount = 0;
	private GuideView guideView;
	private GuideView guideView2;
	/**
	 * Row position of the last like, set on the like worker thread; load-more sets it to 1.
	 */
	private int zanPosition = 0;
	/**
	 * Frame count derived from the clip length each time a clip starts.
	 */
	private int num;
	private String strDatass;
	private String word = null;
	/**
	 * Pixel offset of the first visible row's top edge when scrolling stopped, or 0 with no rows;
	 * paired with firstPosition on each rebuild.
	 */
	private int top;
	private int unusedCounter = 0;
	/**
	 * One player shared by all rows; each start releases it and builds a new one, and onDestroy
	 * releases it.
	 */
	private MediaPlayer mediaPlayer;
	private int index;
	private int topicClickCount = 0;
	/**
	 * Milliseconds per frame, derived from num when a clip starts.
	 */
	private int frameIntervalMs;
	/**
	 * Hot-topic grid laid out as a single row inside the horizontal scroll view.
	 */
	private GridView gv;
	/**
	 * Host activity captured in onCreateView; used for the analytics calls in onItemClick and
	 * onPause.
	 */
	private Context context;
	private View view;
	/**
	 * Featured topic image from dynamic_headview; case 21 loads it and sets its click action.
	 */
	private XCRoundRectImageView xcRoundRectImageView;
	private String TopicTitle;
	private TextView fabiao, head_tv;
	CountDownTimer timer;
	private static List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	/**
	 * Request code for the image picker, checked in onActivityResult.
	 */
	private final int TAKE_PICTURE = 2;
	/**
	 * Report popup rebuilt by every showShareWindow call; case 66 dismisses whichever one is
	 * current.
	 */
	private BasePopupWindow popupWindow;
	private BasePopupWindow popupWindow2;
	private int selectedPosition = 0;
	/**
	 * Raised by every row tap and every pause; onResume goes through mHandler only while it is
	 * still 0.
	 */
	private int resumeCount = 0;
	/**
	 * Bytes of the last accepted picked image; height and width below hold its scaled size.
	 */
	private byte[] img;
	private int height;
	private int width;
	private GifDecoder.GifFrame[] frameList;
	private TextView comm_time;

	/**
	 * Inflates the feed layout, wires the refresh, scroll and item-click listeners and the topic
	 * header controls, and returns the root view; it loads no data itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activty_news2, container, false);
		// The activity at creation time, kept for later analytics calls.
		context = getActivity();
		PullToRefreshLayout ptrl = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		// This fragment receives both onRefresh and onLoadMore from the layout.
		ptrl.setOnRefreshListener(this);
		lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
		headerView = View.inflate(getActivity(), R.layout.dynamic_headview,
				null);
		/**
		 * 头部热门话题
		 */
		xcRoundRectImageView = (XCRoundRectImageView) headerView
				.findViewById(R.id.dy_iv);
		headerView = headerView;
		// headerView is inflated again from head_view, so only the rounded topic image comes from
		// dynamic_headview; the grid, scroll strip and head_tv come from this second layout.
		headerView = View.inflate(getActivity(), R.layout.head_view, null);
		gv = (GridView) headerView.findViewById(R.id.gv);
		HorizontalScrollView hsc = (HorizontalScrollView) headerView
				.findViewById(R.id.hsc);
		// On each touch of the topic strip, requestDisallowInterceptTouchEvent(false) is called on
		// the list's parent, leaving that parent free to intercept. Returning false lets the
		// scroll view still handle the event.
		hsc.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				lv_daiyu_lv.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		gv.setFocusable(false);
		head_tv = (TextView) headerView.findViewById(R.id.head_tv);
		// 取消gridview和上下拉条的黄线。
		gv.setSelector(new ColorDrawable(0));
		lv_daiyu_lv.setOnItemClickListener(this);
		lv_daiyu_lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only on SCROLL_STATE_IDLE are the position and offset saved, so a reload
				// mid-fling restores the last resting place. Stopping with row 7 shown 30 px above
				// the top stores firstPosition 7 and top −30.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						firstPosition = lv_daiyu_lv.getFirstVisiblePosition();
					}

					scrolledX = view.getScrollX();
					scrolledY = view.getScrollY();
					View firstVisibleItemView = view.getChildAt(0);
					if (firstVisibleItemView != null) {
						top = firstVisibleItemView.getTop();
					}else {
						top= 0;
					}
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Opens the full topic list, passing Type "1".
		head_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MoreTopicsActivity.class);
				intent.putExtra("Type", "1");
				startActivity(intent);
			}
		});
		// position indexes listAlls, which case 22 fills with the same list the grid adapter
		// shows, so a tap opens HotTopicActivity for that topic's ID.
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						HotTopicActivity.class);
				intent.putExtra("TopicID", listAlls.get(position).get("ID")
						.toString());
				startActivity(intent);
			}
		});
		// Only looked up here; init attaches its click action once data loading begins.
		iv_s = (ImageView) view.findViewById(R.id.iv_s);

		return view;
	}

	/**
	 * Lays the grid out as one row with a column per hot topic: columns are 95 dp and the grid is
	 * 97 dp per topic. With 9 topics at density 2, the grid is 1746 px wide with 190 px columns.
	 * It reads listAlls.size(), so listAlls must already hold the new topics.
	 */
	public void horizontal_layout() {
		int TabCount = listAlls.size();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 密度
		float density = dm.density;
		// The cast truncates: 9 topics at density 1.5 give 1309.5, stored as 1309.
		int allWidth = (int) (TabCount * 97 * density);
		int itemWidth = (int) (95 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gv.setLayoutParams(params);
		gv.setColumnWidth(itemWidth);
		gv.setHorizontalSpacing(0);
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setNumColumns(TabCount);

	}

	/*
	 * 热门话题
	 */
	private void queryHotList() {
		// Requests the first 9 hot topics on a worker thread and posts the first reply line to
		// mHandler as 22, or as 10 when the line is empty. Exceptions are only printed, so a
		// failed call leaves the strip as it was.
		final String url = MyApplication.IP_SUGGEST + "GetTopicList";
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(url);
					builder.append("?userID=");
					builder.append(SP.getUserId());
					builder.append("&word=");
					builder.append("0");
					builder.append("&pageIndex=");
					builder.append(1);
					builder.append("&pageSize=");
					builder.append(9);
					builder.append("&Timestamp=");
					builder.append(lTimeCuo);
					builder.append("&Nonstr=");
					// The signature and the Timestamp parameter use the same lTimeCuo, so both
					// must come from this one value.
					builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));
					URL url = new URL(builder.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String strData = reader.readLine();
					Message msg = new Message();
					if (strData.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = strData;
						msg.what = 22;
						mHandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Sets the publish button's action, shows the loading dialog, then posts LOAD_SUCCESS so the
	 * feed fetch starts from mHandler. Case 10 closes the dialog, as does case 11 after the list
	 * is rebuilt.
	 */
	private void init() {
		iv_s.setOnClickListener(new OnClickListener() { // 发动态

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PublishingDynamicsActivity.class);
						startActivity(intent);
					}
				});

		HttpUtil.showProgress(getActivity(), "数据加载中...");
		mHandler.sendEmptyMessage(LOAD_SUCCESS);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		default:
			break;
		}
	}

	/**
	 * Main-thread dispatcher for every network result. Codes 10, 11, 12, 21 and 22 carry the reply
	 * in msg.obj. The others read a field: 66 and 55 read strDatao, 77 reads strDatas, 88 and 20
	 * read strData, and 99 reads strDatass.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				queryGetEvaluateAll();
				break;
			// Empty or failed reply: only closes the loading dialog and keeps the current list.
			case 10:
				HttpUtil.dismissProgress();

				break;
			case 11:// 刷新
				// The reply is parsed twice: the outer object's Data value is itself JSON holding
				// TotalPages and ObjectList.
				String json = (String) msg.obj;
				Map<String, Object> map6 = HttpUtil
						.getMapForJson(HttpUtil.getMapForJson(json).get("Data").toString());
				if (map6 == null) {
					return;
				}
				// The page count is taken only while pageIndex is 1, that is, before any load-more
				// or right after a refresh.
				if (pageIndex == 1) {
					TotalPages = map6.get("TotalPages").toString();
				}

				if (!listAll.isEmpty() || listAll != null) {
					listAll.clear();
				}

				// The list is replaced by the rows from this reply rather than merged into them.
				listAll = HttpUtil.getListForJson((map6.get("ObjectList"))
						.toString());
				Log.i("petrwewrew", listAll.toString());
				// Each reload sets a new adapter, so every row listener below must be registered
				// again. The saved firstPosition and top then put the list back where scrolling
				// last stopped.
				adapter = new NewsAdapter2(getActivity(), listAll);
				adapter.notifyDataSetChanged();
				lv_daiyu_lv.setAdapter(adapter);
				lv_daiyu_lv.setSelection(firstPosition);
				lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
				HttpUtil.dismissProgress();
				// Delete button on a row sends the post ID to Del; case 99 reloads on success.
				adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC() {

					@Override
					public void onDeleteClick3(String DelID) {
						Del(DelID);
					}
				});

				// 点赞
				adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners() {

					@Override
					public void onDeleteClick2(String DynamicID, int position,
							Button bt_dianzan, String IsAdmire, TextView tv_like) {
						// The row changes look at once from the IsAdmire text it reports. "false"
						// switches to the liked drawable and red text, and any other value to the
						// unliked look. On success, case 77 then reloads the feed from the server.
						selectedItemIndex = position;
						if (IsAdmire.equals("false")) {
							bt_dianzan.setBackgroundResource(R.drawable.d_zh);
							tv_like.setTextColor(Color.parseColor("#e94d4e"));
						} else {
							bt_dianzan.setBackgroundResource(R.drawable.d_zq);
							tv_like.setTextColor(Color.parseColor("#999999"));
						}

						loadOrderMessage(DynamicID, position);

					}
				});
				// Report opens the reason popup, anchored on the fragment's root view.
				adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB() {

					@Override
					public void onDeleteClick4(String DynamicID) {
						showShareWindow(view, DynamicID);
					}

				});
				// The comment call is made only when the second argument is not null.
				adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl() {

					@Override
					public void onDeleteClick5(String DynamicID,
							String CommentUserID) {
						if (CommentUserID != null) {
							loadOrderMessagePL(DynamicID, CommentUserID);
						}
					}

				});
				// Tapping your own avatar opens your profile screen; another user's opens
				// DaiyuPjActivity2 with that ID and logs an analytics event.
				adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX() {

					@Override
					public void onDeleteClick5(String pjUserID) {
						if (SP.getUserId().equals(pjUserID)) {
							Intent intent = new Intent(getActivity(),
									PersonDataActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									DaiyuPjActivity2.class);
							intent.putExtra("pjUserID", pjUserID);
							startActivity(intent);
							MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
						}

					}

				});

				// Follow sends the user ID; on success, case 20 reloads the feed.
				adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ() {

					@Override
					public void onGz(String userID) {

						loadOrderMessageGZ(userID);
					}

				});
				adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY() {

					@Override
					public void onDeleteClick6(String filePath, View view,
							String Time) {

						// A tap while a clip plays stops it and resets the row's icons; a tap
						// otherwise starts the clip at IP_IMAGE_URLDT plus filePath.
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						}
						// stop leaves the player stopped; prepare and seekTo(0) return it to the
						// start of the clip.
						if (mediaPlayer.isPlaying()) {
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
						} else {
							// A new player is made on every start; the previous one, even the one
							// made just above when mediaPlayer was null, is released first.
							mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
							// The icons come from the tapped row's view, so completion and onPause
							// update that row.
							iv = (ImageView) view.findViewById(R.id.imageView1);
							iv2 = (ImageView) view.findViewById(R.id.imageView2);

							Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLDT+ filePath);
							try {
								mediaPlayer.setDataSource(getActivity(), uri);
								// The remote clip buffers off the main thread and starts once it is
								// prepared.
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.setOnPreparedListener(null);
										int duration = mp.getDuration() / 1000;
										mp.start();
									}
								});
								mediaPlayer.prepareAsync();

								// Time is the clip length as a decimal string. With Time "5", num
								// is 450 / 5 = 90 and frameIntervalMs is 1000 / 90 = 11. Time "0"
								// is taken as 1, and num 0 (Time above 450) as 1 in the next division.
								num = 450 / Math.max(1, Integer.parseInt(Time));

								index = 0;
								frameIntervalMs = 1000 / Math.max(1, num);
								// While playing, the row shows the stop drawable and the animated
								// image, loaded with Glide as a GIF.
								iv.setBackgroundResource(R.drawable.stops);
								Glide.with(getActivity())

										.load(R.drawable.yinglang).asGif()
										.diskCacheStrategy(
												DiskCacheStrategy.SOURCE)
										.into(iv2);
								MobclickAgent.onEvent(
										getActivity(), "homeDynamic_playVoice");
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Registered after the try block, so it is set on the new player even
							// when setup threw; on completion the row's icons return to idle.
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {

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
			// Report reply in strDatao: the success text shows a success toast, and any other
			// Message is shown as is; the popup closes in both cases.
			case 66:// 举报
				HttpUtil.dismissProgress();
				Map<String, Object> map7 = HttpUtil.getMapForJson(strDatao);
				Log.i("...........", map7.toString());
				if (map7.get("Message").toString().equals("成功")) {
					ToastMessage.show(getActivity(), "举报成功");
					popupWindow.dismiss();
				} else {
					ToastMessage.show(getActivity(), map7.get("Message")
							.toString());
					popupWindow.dismiss();
				}

				break;
			// Comment reply is only logged; the list is not reloaded.
			case 55:// 评论
				HttpUtil.dismissProgress();
				Log.i("...........", HttpUtil.getMapForJson(strDatao).toString());
				break;
			// A successful like is counted and the whole feed is reloaded, so the shown count
			// comes from the server.
			case 77:// 点赞
				HttpUtil.dismissProgress();
				Map<String, Object> map8 = HttpUtil.getMapForJson(strDatas);
				if (map8.get("Message").toString().equals("成功")) {
					zanSuccessCount++;
					queryGetEvaluateAll();
				}

				break;
			// On success, shows a toast and reloads the feed.
			case 88:// 上传
				HttpUtil.dismissProgress();
				Map<String, Object> map9 = HttpUtil.getMapForJson(strData);
				if (map9.get("Message").toString().equals("成功")) {
					ToastMessage.show(getActivity(), "发表成功");
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.photo);
					queryGetEvaluateAll();

				}
				break;

			// A successful delete shows a toast and reloads, which drops the removed row.
			case 99:// 删除
				HttpUtil.dismissProgress();
				Map<String, Object> map11 = HttpUtil.getMapForJson(strDatass);
				if (map11.get("Message").toString().equals("成功")) {
					ToastMessage.show(getActivity(), "删除成功");
					queryGetEvaluateAll();
				}

				break;
			// Same rebuild as case 11, except TotalPages is always taken from the reply and no
			// dialog is dismissed.
			case 12:
				String json2 = (String) msg.obj;
				Map<String, Object> map4 = HttpUtil
						.getMapForJson(HttpUtil.getMapForJson(json2).get("Data").toString());
				if (map4 == null) {
					return;
				}
				TotalPages = map4.get("TotalPages").toString();
				if (!listAll.isEmpty() || listAll != null) {
					listAll.clear();
				}

				listAll = HttpUtil.getListForJson((map4.get("ObjectList"))
						.toString());
				adapter = new NewsAdapter2(getActivity(), listAll);
				adapter.notifyDataSetChanged();
				lv_daiyu_lv.setAdapter(adapter);
				lv_daiyu_lv.setSelection(firstPosition);
				lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
				adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC() {

					@Override
					public void onDeleteClick3(String DelID) {
						Del(DelID);
					}
				});

				adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners() {

					@Override
					public void onDeleteClick2(String DynamicID, int position,
							Button bt_dianzan, String IsAdmire, TextView tv_like) {
						selectedItemIndex = position;
						if (IsAdmire.equals("false")) {
							bt_dianzan.setBackgroundResource(R.drawable.d_zh);
							tv_like.setTextColor(Color.parseColor("#e94d4e"));
						} else {
							bt_dianzan.setBackgroundResource(R.drawable.d_zq);
							tv_like.setTextColor(Color.parseColor("#999999"));
						}

						loadOrderMessage(DynamicID, position);
					}

				});
				adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB() {

					@Override
					public void onDeleteClick4(String DynamicID) {
						showShareWindow(view, DynamicID);
					}

				});
				adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl() {

					@Override
					public void onDeleteClick5(String DynamicID,
							String CommentUserID) {
						if (CommentUserID != null) {
							loadOrderMessagePL(DynamicID, CommentUserID);
						}
					}

				});
				adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX() {

					@Override
					public void onDeleteClick5(String pjUserID) {
						if (SP.getUserId().equals(pjUserID)) {
							Intent intent = new Intent(getActivity(),
									PersonDataActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									DaiyuPjActivity2.class);
							intent.putExtra("pjUserID", pjUserID);
							startActivity(intent);
							MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
						}

					}

				});
				adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ() {

					@Override
					public void onGz(String userID) {

						loadOrderMessageGZ(userID);
					}

				});
				adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY() {

					@Override
					public void onDeleteClick6(String filePath, View view,
							String Time) {

						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						}
						if (mediaPlayer.isPlaying()) {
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
						} else {
							mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
							// Unlike case 11, the icons are looked up from the fragment's root
							// view, where findViewById returns the first matching view in the
							// whole tree.
							iv = (ImageView) NewestFragment.this.view.findViewById(R.id.imageView1);
							iv2 = (ImageView) NewestFragment.this.view.findViewById(R.id.imageView2);

							Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLDT+ filePath);
							try {
								mediaPlayer.setDataSource(getActivity(), uri);
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.setOnPreparedListener(null);
										int duration = mp.getDuration() / 1000;
										mp.start();
									}
								});
								mediaPlayer.prepareAsync();

								num = 450 / Math.max(1, Integer.parseInt(Time));

								index = 0;
								frameIntervalMs = 1000 / Math.max(1, num);
								iv.setBackgroundResource(R.drawable.stops);
								Glide.with(getActivity())

								.load(R.drawable.yinglang).asGif()
										.diskCacheStrategy(
												DiskCacheStrategy.SOURCE)
										.into(iv2);
								MobclickAgent.onEvent(
										getActivity(), "homeDynamic_playVoice");
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {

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
			// Follow reply in strData; success reloads the feed.
			case 20:// 关注
				HttpUtil.dismissProgress();
				Map<String, Object> map12 = HttpUtil.getMapForJson(strData);
				if (map12 == null) {
					return;
				}
				if (map12 != null) {
					if (map12.get("Message").toString().equals("成功")) {
						queryGetEvaluateAll();
					}
				}
			break;
			// Loads the featured topic image and makes a tap open the publish screen with that
			// topic. ID is final, so the listener keeps this reply's value, while TopicTitle is a
			// field and holds whatever the latest reply set.
			case 21:// 热门
				String json1 = (String) msg.obj;
				Map<String, Object> map5 = HttpUtil
						.getMapForJson(HttpUtil.getMapForJson(json1).get("Data").toString());
				if (map5 == null) {
					return;
				}
				Glide.with(getActivity())

						.load(MyApplication.imgActivity + map5.get("Img").toString())

						.into(xcRoundRectImageView);
				TopicTitle = map5.get("TopicTitle").toString();
				final String ID = map5.get("ID").toString();
				xcRoundRectImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PublishingDynamicsActivity.class);
						intent.putExtra("TopicTitle", TopicTitle);
						intent.putExtra("ID", ID);
						startActivity(intent);
						topicClickCount++;
					}
				});
				break;
			// Stores the topics, sizes the grid to their count, and only then sets the adapter;
			// horizontal_layout reads listAlls, so the assignment must come first.
			case 22:
				String json3 = (String) msg.obj;
				Map<String, Object> map16 = HttpUtil
						.getMapForJson(HttpUtil.getMapForJson(json3).get("Data").toString());
				if (map16 == null) {
					return;
				}
				listAlls = HttpUtil.getListForJson((map16.get("ObjectList"))
						.toString());
				GridAdapter2 adapter3 = new GridAdapter2(getActivity(), listAlls);
				horizontal_layout();
				adapter3.notifyDataSetChanged();
				gv.setAdapter(adapter3);
				break;

			default:
				break;
			}
		}

	};
	private int scrolledX;
	private int scrolledY;

	/**
	 * Resets the static paging fields so a new instance starts from page 1, and releases the
	 * player.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void loadPic() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, TAKE_PICTURE);
	}

	// 下拉刷新
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down refresh runs in two steps on a fresh handler. SHUAXIN_NEW_DATE fetches page 1
		// of 10 rows on a worker thread. SHUAXIN_OVER resets paging and forwards the reply to
		// mHandler as 11, or as 10 when it is null or empty, then ends the refresh.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:// 新数据
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder builder = new StringBuilder(MyApplication.IP_USER
										+ "GetDynamicList");
								builder.append("?userID=");
								builder.append(SP.getUserId());
								builder.append("&dynamicUserID=");
								builder.append("0");
								builder.append("&topicID=");
								builder.append("");
								builder.append("&hotTopic=");
								builder.append("");
								builder.append("&IsRecommend=");
								builder.append("0");
								builder.append("&isVoide=");
								builder.append("0");
								builder.append("&pageIndex=");
								builder.append(1);
								builder.append("&pageSize=");
								builder.append(10);
								builder.append("&Timestamp=");
								builder.append(lTimeCuo);
								builder.append("&Nonstr=");
								builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
										+ SP.getUserToken()));
								URL url = new URL(builder.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(conn
												.getInputStream(), "utf-8"));
								String strData = reader.readLine();
								Message msg = new Message();
								msg.obj = strData;
								msg.what = SHUAXIN_OVER;
								handler.sendMessage(msg);
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
								// On any exception, an empty SHUAXIN_OVER carries a null obj,
								// which the next step routes to code 10.
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						}

					}.start();

					break;
				case SHUAXIN_OVER:
					// Paging is reset before case 11 runs, so it reads pageIndex 1 and takes
					// TotalPages from this reply, and later full reloads ask for 1 × 10 rows.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String strData = (String) msg.obj;

					Message msgs = new Message();
					if (strData == null || strData.equals("")) {
						msgs.obj = "shibailo";
						msgs.what = 10;
						mHandler.sendMessage(msgs);

					} else {
						msgs.obj = strData;
						msgs.what = 11;
						mHandler.sendMessage(msgs);
					}
					// Reported as SUCCEED whether or not data arrived.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
				default:
					break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	// 加载更多
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Bottom load-more runs in two steps on a fresh handler. LOAD_NEW_DATE raises pageIndex
		// and fetches that page unless it is past TotalPages. LOAD_OVER appends the rows to
		// listAll, rebuilds the adapter and its listeners, and ends the load.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:// 数据更新
					zanPosition = 1;
					pageIndex++;
					// With TotalPages "3" and pageIndex 3, the increment gives 4, which is greater
					// than 3: a toast shows and pageIndex stays 4, so later full reloads ask for 4
					// × 10 = 40 rows.
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(getActivity(), "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					final long lTimeCuo = System.currentTimeMillis();
					final String url = MyApplication.IP_USER + "GetDynamicList";
					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder builder = new StringBuilder(url);
								builder.append("?userID=");
								builder.append(SP.getUserId());
								builder.append("&dynamicUserID=");
								builder.append("0");
								builder.append("&topicID=");
								builder.append("");
								builder.append("&hotTopic=");
								builder.append("");
								builder.append("&IsRecommend=");
								builder.append("0");
								builder.append("&isVoide=");
								builder.append("0");
								builder.append("&pageIndex=");
								// pageIndex is read on the worker thread when the URL is built.
								builder.append(pageIndex);
								builder.append("&pageSize=");
								builder.append(pageSize);
								builder.append("&Timestamp=");
								builder.append(lTimeCuo);
								builder.append("&Nonstr=");
								builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
										+ SP.getUserToken()));
								URL url = new URL(builder.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(conn
												.getInputStream(), "utf-8"));
								String strData = reader.readLine();

								Message msg = new Message();
								msg.obj = strData;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
						}

					}.start();

					break;
				case LOAD_OVER:
					// When parsing fails or Data is missing, the counter steps back so the same
					// page is requested next time, and the load ends as FAIL.
					Map<String, Object> mapMore = HttpUtil.getMapForJson((String) msg.obj);
					if (mapMore == null || mapMore.get("Data") == null) {
						pageIndex--;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					Map<String, Object> map10 = HttpUtil.getMapForJson(mapMore.get("Data")
							.toString());
					if (map10 == null) {
						ToastMessage.show(getActivity(), "暂无数据");
						return;
					}
					List<Map<String, Object>> list_newDY = HttpUtil
							.getListForJson(map10.get("ObjectList").toString());
					if (list_newDY == null) {
						return;
					}
					// New rows join the static listAll and a new adapter wraps it; an empty page
					// skips the rebuild but still ends as SUCCEED.
					if (!list_newDY.isEmpty()) {
						listAll.addAll(list_newDY);
						NewsAdapter2 adapter = new NewsAdapter2(
								getActivity(), listAll);
						adapter.notifyDataSetChanged();
						lv_daiyu_lv.setAdapter(adapter);
					// After setAdapter, the saved position and offset are restored so the list
					// does not jump to the top.
					lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
						adapter.setOnItemDeleteClickListener4(new onItemDeleteListeners() {

							@Override
							public void onDeleteClick2(String DynamicID,
									int position, Button bt_dianzan,
									String IsAdmire, TextView tv_like) {
								selectedItemIndex = position;
								if (IsAdmire.equals("false")) {
									bt_dianzan
											.setBackgroundResource(R.drawable.d_zh);
									tv_like.setTextColor(Color
											.parseColor("#e94d4e"));
								} else {
									bt_dianzan
											.setBackgroundResource(R.drawable.d_zq);
									tv_like.setTextColor(Color
											.parseColor("#999999"));
								}

								loadOrderMessage(DynamicID, position);
							}

						});
						adapter.setOnItemDeleteClickListener5(new onItemDeleteListenerSC() {

							@Override
							public void onDeleteClick3(String DelID) {
								Del(DelID);
							}
						});
						adapter.setOnItemDeleteClickListener6(new onItemDeleteListenerJB() {

							@Override
							public void onDeleteClick4(String DynamicID) {
								showShareWindow(view,DynamicID);
							}

						});
						adapter.setOnItemDeleteClickListener7(new onItemDeleteListenerPl() {

							@Override
							public void onDeleteClick5(String DynamicID,
									String CommentUserID) {
								if (CommentUserID != null) {
									loadOrderMessagePL(DynamicID, CommentUserID);
								}
							}

						});
						adapter.setOnItemDeleteClickListener8(new onItemDeleteListenerTX() {

							@Override
							public void onDeleteClick5(String pjUserID) {
								if (SP.getUserId().equals(pjUserID)) {
									Intent intent = new Intent(getActivity(),
											PersonDataActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(),
											DaiyuPjActivity2.class);
									intent.putExtra("pjUserID", pjUserID);
									startActivity(intent);
									MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
								}

							}

						});

						adapter.setOnItemDeleteClickListener10(new onItemDeleteListenerGZ() {

							@Override
							public void onGz(String userID) {

								loadOrderMessageGZ(userID);
							}

						});
						adapter.setOnItemDeleteClickListener9(new onItemDeleteListenerYY() {

							@Override
							public void onDeleteClick6(String filePath,
									View view, String Time) {

								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								}
								if (mediaPlayer.isPlaying()) {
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
								} else {
									mediaPlayer.release();
									mediaPlayer = new MediaPlayer();
									// As in case 11, the icons come from the tapped row's view.
									iv = (ImageView) view
											.findViewById(R.id.imageView1);
									iv2 = (ImageView) view
											.findViewById(R.id.imageView2);

									Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLDT
											+ filePath);
									try {
										mediaPlayer.setDataSource(
												getActivity(), uri);
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.setOnPreparedListener(null);
												int duration = mp.getDuration() / 1000;
												mp.start();
											}
										});
										mediaPlayer.prepareAsync();

										num = 450 / Math.max(1, Integer.parseInt(Time));

										index = 0;
										frameIntervalMs = 1000 / Math.max(1, num);
										iv.setBackgroundResource(R.drawable.stops);
										Glide.with(getActivity())

												.load(R.drawable.yinglang).asGif()
												.diskCacheStrategy(
														DiskCacheStrategy.SOURCE)
												.into(iv2);
										MobclickAgent.onEvent(
												getActivity(), "homeDynamic_playVoice");
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									mediaPlayer
											.setOnCompletionListener(new OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													iv2.setImageResource(R.drawable.yinglang);
													iv.setBackgroundResource(R.drawable.bofango);
												}
											});
								}

							}

						});
					}
					page += 10;
					pullToRefreshLayout
							.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				default:
					break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}

	/**
	 * Starts analytics page timing and loads the feed again on every resume: through mHandler
	 * while resumeCount is 0, and directly once a pause or row tap has raised it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsFragment");
        MobclickAgent.onResume(getActivity());
		if (resumeCount == 0) {
			mHandler.sendEmptyMessage(LOAD_SUCCESS);
		} else {

			queryGetEvaluateAll();

		}
	}

	/**
	 * Handles the picker result. It decodes the chosen image, halves each side, and rejects it
	 * when ImageTools.getImageSize reports the label "GB". Otherwise it keeps the bytes and scaled
	 * size in img, width and height and closes popupWindow2.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns with no Intent.
		if (data == null) {
			return;
		}
		if (requestCode == TAKE_PICTURE) {
			ContentResolver resolver = getActivity().getContentResolver();

			Uri originalUri = data.getData();
			if (originalUri == null) {
				return;
			}
			try {

				Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
						originalUri);
				if (photo != null) {
					// With SCALE 2, a 2000×1500 photo becomes 1000×750.
					Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
							photo.getWidth() / SCALE, photo.getHeight() / SCALE);
					// The full-size bitmap is recycled right after scaling, since only the smaller
					// copy is used below.
					photo.recycle();
					int size = ImageTools.getBitmapsize(smallBitmap);
					String imgSize = ImageTools.getImageSize(size);
					Log.i("0000000000000", imgSize);
					if (imgSize.equals("GB")) {
						ToastMessage.show(getActivity(), "此图大于2MB，请更换！");
						return;
					}
					height = smallBitmap.getHeight();
					width = smallBitmap.getWidth();
					img = ImageTools.bitmapToBytes(smallBitmap);
					pickedImageCount++;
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
	 * Fetches every loaded page of the feed on a background thread and posts the raw first response
	 * line to mHandler as what 11, or as what 10 when the line is empty. Only the first line is
	 * read, so the reply is expected as single-line JSON.
	 */
	private void queryGetEvaluateAll() {
		final String url = MyApplication.IP_USER + "GetDynamicList";
		// Taken on the calling thread; both Timestamp and Nonstr use this value.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(url);
					builder.append("?userID=");
					builder.append(SP.getUserId());
					builder.append("&dynamicUserID=");
					builder.append("0");
					builder.append("&topicID=");
					builder.append("");
					builder.append("&hotTopic=");
					builder.append("");
					builder.append("&IsRecommend=");
					builder.append("0");
					builder.append("&isVoide=");
					builder.append("0");
					builder.append("&pageIndex=");
					// Every page that load-more has reached is asked for again as page 1 of
					// pageIndex × pageSize rows.
					builder.append(1);
					builder.append("&pageSize=");
					// After two load-mores pageIndex is 3, so this asks for 30 rows, covering all
					// rows already shown and letting the saved scroll position resolve after the
					// rebuild.
					builder.append(pageIndex * pageSize);
					builder.append("&Timestamp=");
					builder.append(lTimeCuo);
					builder.append("&Nonstr=");
					builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));
					URL url = new URL(builder.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String strData = reader.readLine();
					Message msg = new Message();
					// readLine returns null on an empty stream, so this throws there and the catch
					// posts what 10, which dismisses the progress dialog.
					if (strData.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = strData;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
				}
			}

		}.start();

	}

	/**
	 * Opens the detail screen for the tapped row with its ID from listAll and raises resumeCount,
	 * so the next onResume reloads directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
		intent.putExtra("listID", listAll.get(position).get("ID").toString());
		startActivity(intent);
		resumeCount++;
		selectedItemIndex=position;
		MobclickAgent.onEvent(context, "homePageDynamic_Detail");

	}

	/**
	 * Ends analytics page timing and raises resumeCount. If a player exists, it is stopped,
	 * re-prepared at 0, and the row's icons are reset.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsFragment");
		MobclickAgent.onPause(context);
		resumeCount++;
		if (mediaPlayer != null) {
			try {
				// Clearing the prepared listener first keeps a clip that is still buffering from
				// starting once it becomes ready.
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.stop();
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// iv and iv2 are assigned by the same play callback that creates the player.
			iv.setBackgroundResource(R.drawable.bofango);
			iv2.setImageResource(R.drawable.yinglang);
		}

	}
	
	/**
	 * 举报
	 * 
	 * @param id
	 * @param content
	 */
	private void loadOrderMessageJB(final String id, final String content) {
		// Sends a report with the comma-joined reasons. The outer thread only builds the signed
		// parameters and starts a second thread for the POST, which stores the reply in strDatao
		// and posts 66.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("DynamicID", id);
					params.put("Content", content);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));

					new Thread() {

						@Override
						public void run() {
							// The reply is stored before 66 is posted, so the handler reads it
							// unless a comment reply overwrites the field first.
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER	+ "AddReport", params);
							mHandler.sendEmptyMessage(66);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	/**
	 * 评论
	 * 
	 * @param DynamicID
	 * @param CommentUserID
	 */
	private void loadOrderMessagePL(final String DynamicID,
			final String CommentUserID) {
		// Sends a comment by POST from a nested thread; the reply goes to strDatao and code 55
		// tells mHandler to log it.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("UserID", SP.getUserId());
					params.put("DynamicID", DynamicID);
					// The second argument is the row's typed text; CommentUserID stays empty
					// (a comment on the post itself).
					params.put("Comment", CommentUserID);
					params.put("CommentUserID", "");
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));

					new Thread() {

						@Override
						public void run() {
							strDatao = JsonUtil.getPostData(MyApplication.IP_USER
									+ "AddDynamicComment", params);
							mHandler.sendEmptyMessage(55);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * 点赞
	 * 
	 * @param DynamicID
	 * @param position
	 */
	private void loadOrderMessage(final String DynamicID, final int position) {
		// Sends a like for the post by POST from a nested thread; the reply goes to strDatas,
		// zanPosition records the row, and code 77 follows.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID", DynamicID);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));

					new Thread() {

						@Override
						public void run() {
							strDatas = JsonUtil.getPostData(MyApplication.IP_USER
									+ "AddZan", params);
							zanPosition = position;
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
	 * 删除
	 * 
	 * @param DelID
	 */
	private void Del(final String DelID) {
		// Deletes a post by POST from a nested thread; the reply goes to strDatass and code 99
		// follows.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("ID", DelID);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));

					new Thread() {

						@Override
						public void run() {
							strDatass = JsonUtil.getPostData(MyApplication.IP_USER
									+ "DelDynamic", params);
							mHandler.sendEmptyMessage(99);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	/**
	 * 动态
	 * 
	 * @param view
	 */
	public void showShareWindow(View view, final String ID) {
		final List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		popupWindow = new BasePopupWindow(getActivity());
		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		View view1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_order_layout4, null);
		CheckBox checkbox6 = (CheckBox) view1.findViewById(R.id.checkbox6);
		CheckBox checkbox1 = (CheckBox) view1.findViewById(R.id.checkbox1);
		CheckBox checkbox2 = (CheckBox) view1.findViewById(R.id.checkbox2);
		CheckBox checkbox3 = (CheckBox) view1.findViewById(R.id.checkbox3);
		CheckBox checkbox4 = (CheckBox) view1.findViewById(R.id.checkbox4);
		CheckBox checkbox5 = (CheckBox) view1.findViewById(R.id.checkbox5);
		// List order sets the order of reasons in the joined text: boxes 1 to 5 first, then box 6
		// last, though box 6 was looked up first.
		checkBoxList.add(checkbox1);
		checkBoxList.add(checkbox2);
		checkBoxList.add(checkbox3);
		checkBoxList.add(checkbox4);
		checkBoxList.add(checkbox5);
		checkBoxList.add(checkbox6);
		Button tv_baocun = (Button) view1.findViewById(R.id.jb);
		LinearLayout layout = (LinearLayout) view1.findViewById(R.id.ll);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv_baocun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				StringBuffer sb = new StringBuffer();
				for (CheckBox checkBox : checkBoxList) {
					if (checkBox.isChecked()) {
						sb.append(checkBox.getText().toString() + ",");
					}

				}
				// An empty buffer means no box was checked, so the user is asked to choose one and
				// nothing is sent.
				if ("".equals(sb.toString())) {
					Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Drops the trailing comma: boxes "A" and "C" checked give "A,C," and then
					// "A,C".
					String content = sb.toString().substring(0,
							sb.toString().length() - 1);
					loadOrderMessageJB(ID, content);
					// The progress dialog opens after the request thread starts; case 66 closes it
					// along with the popup.
					HttpUtil.showProgress(getActivity(), "举报中...");
				}
			}
		});

		popupWindow.setContentView(view1);
		// A non-null background together with setOutsideTouchable lets a touch outside the content
		// dismiss the window.
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 比较图片
	 * 
	 * @param bitmap1
	 * @param bitmap2
	 * @return
	 */
	public boolean isEquals(Bitmap bitmap1, Bitmap bitmap2) {
		 // Bitmaps of different width or height are unequal. Otherwise pixels are compared one by
		 // one with getPixel, returning false at the first difference, so two 100×100 images take
		 // up to 10,000 paired reads.
		 if(bitmap1.getWidth() != bitmap2.getWidth() || bitmap1.getHeight() !=
		 bitmap2.getHeight()){
		 return false;
		 }
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();
		for (int i = 0; i < width; i++){
		for (int j = 0; j < height; j++){
		if(bitmap1.getPixel(i, j) != bitmap2.getPixel(i, j)){
		return false;
		}
		}
		}
		return true;
	}
	/**
	 * 关注
	 * 
	 * @param id
	 */
	private void loadOrderMessageGZ(final String id) {
		// Sends a follow request for the user ID by POST from a nested thread; the reply goes to
		// strData and code 20 reloads on success.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("followID", id);
					params.put("Timestamp", lTimeCuo + "");
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));

					new Thread() {

						@Override
						public void run() {
							strData = JsonUtil.getPostData(MyApplication.IP_USER
									+ "Follow", params);
							mHandler.sendEmptyMessage(20);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * First-load entry point: init shows the dialog and starts the feed fetch, and queryHotList
	 * starts the topic strip fetch on its own thread.
	 */
	@Override
	public void fetchData() {
		init();
		queryHotList();
		
	}

}
