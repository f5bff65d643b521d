/*
 * Shows a grid of recommended users with playable voice clips, loaded from the server in batches
 * of up to ten. fetchData starts two background requests: GetGame, whose list is kept in
 * listAllMup for the adapter, and GetRecommendUserID, whose ID array is kept in jsonArray. The
 * first ten of those IDs are then sent to GetRecommendUser, and the rows it returns fill the grid.
 * Worker threads only build URLs and read responses; they post the first line of each reply to the
 * handlers or handlery Handler, which parse it on the main thread. onRefresh restarts that chain,
 * onLoadMore requests the next ten IDs from jsonArray, and one shared MediaPlayer plays whichever
 * clip was tapped while that row's icon spins.
 */
package com.sytalia.daiyu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.RecommenAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Row taps reach this fragment through the two listeners registered on each RecommenAdapter2,
 * which either open a profile screen or play a voice clip.
 */
public class HeroicAllianceFragment extends BasePageFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Filled by handlers case 11 from the Data array; that case also saves the raw response
	 * through SP.saveHome.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced, not filled in place, when GetGame answers, so an adapter built before that answer
	 * still holds the earlier list object.
	 */
	private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
	/**
	 * Rows of the grid: replaced by the first batch in handlers case 12 and extended by each
	 * onLoadMore batch; every adapter built here is given this list.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Grid position selected after a load-more batch; starts at 9, the last row of the first ten,
	 * and grows by 10 per batch. SHUAXIN_OVER and onDestroy put it back to 9.
	 */
	private int page = 9;

	private int s = 0;
	/**
	 * These ten lists are passed unchanged to each RecommenAdapter2 built in this class.
	 */
	private List<String> listyxlm = new ArrayList<String>();
	private List<String> listwzry = new ArrayList<String>();
	private List<String> listjdqs = new ArrayList<String>();
	private List<String> listcjzc = new ArrayList<String>();
	private List<String> listqjcj = new ArrayList<String>();

	private List<String> listyxlmtime = new ArrayList<String>();
	private List<String> listwzrytime = new ArrayList<String>();
	private List<String> listjdqstime = new ArrayList<String>();
	private List<String> listcjzctime = new ArrayList<String>();
	private List<String> listqjcjtime = new ArrayList<String>();

	static String TotalPages = "0";
	/**
	 * RecommendID of every row in the current first batch, rebuilt in handlers case 12.
	 */
	private List<String> listID = new ArrayList<String>();

	/**
	 * Static, so the grid view is shared by every instance of this fragment and is reassigned on
	 * each init.
	 */
	private static SDGridView lv_daiyu_order;

	private RecommenAdapter2 recommenAdapter;

	/**
	 * Static paging values, set back to 1 and 10 by the SHUAXIN_OVER case and by onDestroy.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;

	/**
	 * Full ID array from GetRecommendUserID; onLoadMore reads the next IDs from it, starting at
	 * listIDS.size().
	 */
	private JSONArray jsonArray;
	/**
	 * Recreated by each onRefresh or onLoadMore call, so only the handler of the latest call
	 * receives later messages; the load-more worker thread posts its result through this field.
	 */
	private Handler handler;

	/**
	 * what codes for handler: 3 starts a refresh, 4 carries its result, 5 starts a load-more and 6
	 * carries its result.
	 */
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;

	private String a;

	private Uri uri;
	private Uri url;

	private Animation circle_anim; // 动画
	/**
	 * Icon of the row that last started a clip; completion and onPause clear its animation.
	 */
	private ImageView iv;
	private ImageView iv1;
	private TextView comm_time;
	private GifDecoder.GifFrame[] frameList;
	CountDownTimer timer;

	private MediaPlayer mediaPlayer;

	/**
	 * Id of the last clip handed to the player. A tap whose id equals it toggles that clip instead
	 * of switching to another.
	 */
	private String audio = "111";
	private String times;

	/**
	 * Set on each play from times, with index reset to 0; see the worked example beside the parse.
	 */
	private int num;
	private int index;
	private int frameDelay;

	/**
	 * listIDS holds every ID already requested, in jsonArray order; listIDSS holds only the batch
	 * of the current load-more.
	 */
	private List<String> listIDS = new ArrayList<>();
	private List<String> listIDSS = new ArrayList<>();

	/**
	 * Main-thread handler for recommendation responses: 11 saves and parses a home list, 12 builds
	 * the grid from GetRecommendUser rows, 22 takes the ID list and requests its first ten users.
	 * Messages with any other what, such as 10, match no case and are ignored.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// Each case hides HttpUtil's progress indicator before parsing.
				HttpUtil.dismissProgress();
				String mString11 = (String) msg.obj;
				SP.saveHome(mString11);
				Map<String, Object> map11 = HttpUtil.getMapForJson(mString11);
				// Unparsable JSON ends handling here, before any list is touched.
				if (map11 == null)
					return;
				// Any other Message value leaves listAll unchanged.
				if (map11.get("Message").toString().equals("成功")) {
					listAll = HttpUtil.getListForJson(map11.get("Data")
							.toString());
				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				String mString = (String) msg.obj;
				Map<String, Object> map = HttpUtil.getMapForJson(mString);
				if (map == null)
					return;

				// Only the success text builds the grid; any other Message text is shown in a
				// toast.
				if (map.get("Message").toString().equals("成功")) {
					if (listAlls != null && !listAlls.isEmpty()) {
						listAlls.clear();
					}
					if (listID.isEmpty() || listID != null) {
						listID.clear();
					}
					// listAlls is replaced by a new list, so rows from earlier load-more batches
					// are dropped.
					listAlls = HttpUtil.getListForJson(map.get("Data")
							.toString());

					// No recommendations: show the empty-state view
					if (listAlls == null || listAlls.size() <= 0) {
						ll_zwsj.setVisibility(View.VISIBLE);
						return;
					}

					// Each row must carry RecommendID, since toString() is called on the looked-up
					// value.
					for (int i = 0; i < listAlls.size(); i++) {
						Map<String, Object> maps = listAlls.get(i);
						listID.add(maps.get("RecommendID").toString());
					}
					// A new adapter is built and set for every batch instead of updating the old
					// one, so both listeners below must be registered again each time.
					recommenAdapter = new RecommenAdapter2(
							getActivity(), listAlls, listyxlmtime,
							listwzrytime, listjdqstime, listcjzctime,
							listqjcjtime, listyxlm, listwzry, listjdqs,
							listcjzc, listqjcj, listAllMup);

					recommenAdapter.notifyDataSetChanged();
					lv_daiyu_order.setAdapter(recommenAdapter);
					// Listener 1 gets a user id: the signed-in user's own id opens
					// PersonDataActivity, any other opens DaiyuPjActivity2 with that id as
					// pjUserID.
					recommenAdapter
							.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {

								@Override
								public void onDeleteClick1(String p) {
									if (p.equals(SP.getUserId())) {
										Intent intent = new Intent(
												getActivity(),
												PersonDataActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												getActivity(),
												DaiyuPjActivity2.class);
										intent.putExtra("pjUserID", p);
										startActivity(intent);
									}

								}
							});
					// Listener 9 gets the clip path p, the row view v, its length in times and
					// dynamicType. Tapping the clip last handed to the player stops it if playing,
					// or reloads it from the start if not; tapping another clip stops the current
					// one, then releases and replaces the player before loading the new one.
					recommenAdapter
							.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {

								@Override
								public void onDeleteClick6(String p,
										final View v, String times, String dynamicType) {
									// The parameter shadows the field, so the field is named
									// through HeroicAllianceFragment.this.
									HeroicAllianceFragment.this.times = times;
									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
									}

									if (p.equals(audio)) {
										// 判断是否为空

										if (mediaPlayer == null) {
											mediaPlayer = new MediaPlayer();
										}
										// 判断是否正在播放

										if (mediaPlayer.isPlaying()) {
											try {
												mediaPlayer.stop();
												mediaPlayer.prepare();
												mediaPlayer.seekTo(0);
												iv.clearAnimation();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										} else {
											// A player that is not playing is released and
											// replaced rather than restarted, so this play runs on
											// a fresh MediaPlayer.
											mediaPlayer.release();
											mediaPlayer = new MediaPlayer();
											// A dynamicType value of "1" selects the IP_IMAGE_URLDT
											// base. Any other value uses IP_IMAGE_URLs.
											if (dynamicType.equals("1")) {
												uri = Uri
														.parse(MyApplication.IP_IMAGE_URLDT
																+ p);
											} else {
												uri = Uri
														.parse(MyApplication.IP_IMAGE_URLs
																+ p);
											}

											try {
												// The spinning icon is looked up inside the tapped
												// row, so iv tracks the row that started the current
												// clip.
												iv = (ImageView) v
														.findViewById(R.id.chang);
												circle_anim = AnimationUtils
														.loadAnimation(
																getActivity(),
																R.anim.anim_round_rotate);

												LinearInterpolator interpolator = new LinearInterpolator();

												circle_anim
														.setInterpolator(interpolator);
												if (circle_anim != null) {

													iv.startAnimation(circle_anim);

												}

												mediaPlayer.setDataSource(
														getActivity(), uri);
												// The listener removes itself before start(), so
												// start runs once per preparation.
												mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
													@Override
													public void onPrepared(MediaPlayer mp) {
														mp.setOnPreparedListener(null);
														mp.start();
													}
												});
												mediaPlayer.prepareAsync();
												// times is the clip length as a decimal string and
												// must parse as an int. For example,
												// "5" gives num = 45 and frameDelay = 1000 / 45 =
												// 22. A value of 0, or more than 225, leaves num and
												// frameDelay at 0.
												int time = Integer
														.parseInt(times);
												num = time != 0 ? 225 / time : 0;
												index = 0;
												frameDelay = num != 0 ? 1000 / num : 0;
												// prepareAsync() readies the stream off the main
												// thread, and start() runs once it is ready.
												// The spinning animation was started before this and
												// keeps running if preparing fails.

												// audio is updated only once the clip is handed over, so
												// a failed load leaves the previous clip as the
												// "same clip" reference.
												audio = p;

												// Each clip load counts one homePagePond_playVoice
												// analytics event; a failure earlier in the try
												// block skips it.
												MobclickAgent
														.onEvent(getActivity(),
																"homePagePond_playVoice");
											} catch (IllegalArgumentException e1) {
												e1.printStackTrace();
											} catch (SecurityException e1) {
												e1.printStackTrace();
											} catch (IllegalStateException e1) {
												e1.printStackTrace();
											} catch (IOException e1) {
												e1.printStackTrace();
											}

										}

									} else {

										// 判断是否正在播放
										if (mediaPlayer.isPlaying()) {
											try {
												mediaPlayer.stop();
												mediaPlayer.prepare();
												mediaPlayer.seekTo(0);
												iv.clearAnimation();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();

										if (dynamicType.equals("1")) {
											uri = Uri
													.parse(MyApplication.IP_IMAGE_URLDT
															+ p);
										} else {
											uri = Uri
													.parse(MyApplication.IP_IMAGE_URLs
															+ p);
										}

										try {
											iv = (ImageView) v
													.findViewById(R.id.chang);
											circle_anim = AnimationUtils
													.loadAnimation(
															getActivity(),
															R.anim.anim_round_rotate);
											LinearInterpolator interpolator = new LinearInterpolator();
											circle_anim
													.setInterpolator(interpolator);
											if (circle_anim != null) {

												iv.startAnimation(circle_anim);

											}

											mediaPlayer.setDataSource(
													getActivity(), uri);
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.setOnPreparedListener(null);
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();
											int time = Integer.parseInt(times);
											num = time != 0 ? 225 / time : 0;
											index = 0;
											frameDelay = num != 0 ? 1000 / num : 0;

											audio = p;

											MobclickAgent.onEvent(
													getActivity(),
													"homePagePond_playVoice");
										} catch (IllegalArgumentException e1) {
											e1.printStackTrace();
										} catch (SecurityException e1) {
											e1.printStackTrace();
										} catch (IllegalStateException e1) {
											e1.printStackTrace();
										} catch (IOException e1) {
											e1.printStackTrace();
										}

									}

									// Set after either branch, on whichever player mediaPlayer now
									// holds, so the end of a clip stops the spinning icon in iv.
									mediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													iv.clearAnimation();
												}
											});
								}

							});

				} else {
					ToastMessage.show(getActivity(), map.get("Message")
							.toString());
				}
				break;
			case 22:
				HttpUtil.dismissProgress();
				String mString12 = (String) msg.obj;
				Map<String, Object> map12 = HttpUtil.getMapForJson(mString12);
				// listIDS is cleared first, so paging restarts from the first ID even when this
				// response fails.
				listIDS.clear();

				if (map12 != null && map12.get("Message").toString().equals("成功")) {

					try {
						jsonArray = new JSONArray(map12.get("Data").toString());

						// Only the first ten IDs are taken; with fewer, jsonArray.get throws
						// JSONException at the first missing index, which is caught, so listIDS
						// keeps the IDs read so far and the request below still goes out.
						for (int i = 0; i < 10; i++) {
							listIDS.add(jsonArray.get(i).toString());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The IDs are joined by stripping the brackets and spaces from
					// List.toString(): [101, 102] becomes "101,102".
					loadRecommentAudio(listIDS.toString()
							.substring(1, listIDS.toString().length() - 1)
							.replaceAll(" ", ""));
				}
				break;
			}
		}
	};

	private List<ADInfo> infos = new ArrayList<>();

	/**
	 * Main-thread handler for the GetGame reply sent by loadGame; it saves the raw text with
	 * SP.saveItemID before parsing, so even an unparsable reply is stored.
	 */
	private Handler handlery = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				HttpUtil.dismissProgress();
				String mString = (String) msg.obj;
				SP.saveItemID(mString);
				Map<String, Object> map = HttpUtil.getMapForJson(mString);
				if (map == null) {
					return;
				}
				// Only the success text replaces listAllMup; any other reply leaves the previous
				// list in place.
				if (map.get("Message").toString().equals("成功")) {
					listAllMup = HttpUtil.getListForJson(map.get("Data")
							.toString());

				}
				break;
			}
		}
	};

	private LinearLayout ll_zwsj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.heroic_view, container, false);

		// The game request only touches listAllMup when it answers, so it does not depend on init
		// having run first.
		loadGame();

		init(view);

		return view;
	}

	private void init(View view) {

		lv_daiyu_order = (SDGridView) view.findViewById(R.id.gridview);
		// The transparent selector hides the default highlight drawn on a pressed grid item.
		lv_daiyu_order.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
	}

	/**
	 * Fetches the rows for a comma-joined ID list on a new thread and posts the first reply line
	 * to handlers as what 12. The same timestamp is sent as Timestamp and hashed with
	 * MyApplication.key and the user token into Nonstr, so both parameters come from one value. An
	 * empty line is posted as what 10, which handlers ignores; any exception, including a network
	 * failure, is only logged.
	 */
	private void loadRecommentAudio(final String ID) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {

					StringBuilder strb = new StringBuilder();
					strb.append(MyApplication.IP_USER + "GetRecommendUser");
					strb.append("?userID=");
					strb.append(SP.getUserId());
					strb.append("&gameID=");
					strb.append("1");
					strb.append("&RecommendID=");
					strb.append(ID);
					strb.append("&Timestamp=");
					strb.append(lTimeCuo);
					strb.append("&Nonstr=");
					strb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));
					HttpURLConnection conn = (HttpURLConnection) new URL(strb.toString())
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					// Only the first line of the reply is read, so the whole JSON reply must
					// arrive on one line.
					String s = reader.readLine();
					Message msg = new Message();

					if (!s.equals("") && s != null) {
						msg.obj = s;
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Requests the full list of recommended user IDs for game 1 and posts it to handlers as what
	 * 22, which keeps it in jsonArray and loads the rows for the first ten.
	 */
	private void loadRecommentAllAudioID() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {

					StringBuilder strb = new StringBuilder();
					strb.append(MyApplication.IP_USER + "GetRecommendUserID");
					strb.append("?userID=");
					strb.append(SP.getUserId());
					strb.append("&gameID=");
					strb.append("1");
					strb.append("&Timestamp=");
					strb.append(lTimeCuo);
					strb.append("&Nonstr=");
					strb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));
					HttpURLConnection conn = (HttpURLConnection) new URL(strb.toString())
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String s = reader.readLine();
					Message msg = new Message();

					if (!s.equals("") && s != null) {
						msg.obj = s;
						msg.what = 22;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	// 刷新
	public void onRefresh() {

		// A fresh handler replaces any one left by onLoadMore; SHUAXIN_NEW_DATE just reloads the
		// ID list, after which handlers cases 22 and then 12 rebuild the grid from the start.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:

					loadRecommentAllAudioID();
					break;

				case SHUAXIN_OVER:
					// SHUAXIN_OVER resets paging to the first page and forwards a non-empty result
					// to handlers as what 12, the same path as a first load.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String mString = (String) msg.obj;
					Message msg1 = new Message();
					if (!mString.equals("") && mString != null) {
						msg1.obj = mString;
						msg1.what = 12;
						handlers.sendMessage(msg1);
					} else {
						msg1.obj = "shibailo";
						msg1.what = 10;
						handlers.sendMessage(msg1);
					}
					break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	// 加载更多
	public void onLoadMore() {

		// Takes the next batch of up to ten IDs from jsonArray, fetches their rows on a worker
		// thread and appends them to the grid. Before any ID list has arrived, jsonArray is null
		// and nothing is requested.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case LOAD_NEW_DATE:
					listIDSS.clear();
					if (jsonArray == null) {
						break;
					}
					// The loop starts after the IDs already requested and stops adding once ten
					// are collected. Example: with 25 IDs and 10 already used, this call takes
					// indexes 10 to 19 and the next takes 20 to 24; after that the batch is empty
					// and RecommendID goes out as an empty string.
					for (int i = listIDS.size(); i < jsonArray.length(); i++) {
						if (listIDSS.size() < 10) {
							try {
								listIDSS.add(jsonArray.get(i).toString());
								listIDS.add(jsonArray.get(i).toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {

								StringBuilder strb = new StringBuilder();
								strb.append(MyApplication.IP_USER
										+ "GetRecommendUser");
								strb.append("?userID=");
								strb.append(SP.getUserId());
								strb.append("&gameID=");
								strb.append("1");
								strb.append("&RecommendID=");
								// The batch is joined into "id1,id2" the same way as in handlers
								// case 22.
								strb.append(listIDSS
										.toString()
										.substring(1,
												listIDSS.toString().length() - 1)
										.replaceAll(" ", ""));
								strb.append("&Timestamp=");
								strb.append(lTimeCuo);
								strb.append("&Nonstr=");
								strb.append(JsonUtil.MD5(MyApplication.key
										+ lTimeCuo + SP.getUserToken()));

								HttpURLConnection conn = (HttpURLConnection) new URL(strb.toString())
										.openConnection();
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(
												conn.getInputStream(), "utf-8"));
								String s = reader.readLine();
								Message msg = new Message();
								// The reply is posted as LOAD_OVER through the handler field, with
								// no check of the text here.
								msg.obj = s;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();

					break;

				case LOAD_OVER:
					String mString = (String) msg.obj;
					Log.i("cafvavsaa", mString);
					Map<String, Object> map = HttpUtil.getMapForJson(mString);
					if (map == null)
						return;

					// A success reply is appended to listAlls, which grows across batches until
					// the next first-batch load replaces it.
					if (map.get("Message").toString().equals("成功")) {
						List<Map<String, Object>> list = HttpUtil
								.getListForJson(map.get("Data").toString());
						if (listAlls == null) {
							listAlls = new ArrayList<Map<String, Object>>();
						}
						listAlls.addAll(list);

						recommenAdapter = new RecommenAdapter2(
								getActivity(), listAlls, listyxlmtime,
								listwzrytime, listjdqstime, listcjzctime,
								listqjcjtime, listyxlm, listwzry, listjdqs,
								listcjzc, listqjcj, listAllMup);
						recommenAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(recommenAdapter);

						// Moves the grid to the last row before the new batch: 9 after the first
						// load-more, then 19, then 29.
						lv_daiyu_order.setSelection(page);
						page = page + 10;
						// The same two listeners as in handlers case 12 are registered on the new
						// adapter and behave the same way.
						recommenAdapter
								.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {

									@Override
									public void onDeleteClick1(String p) {

										if (p.equals(SP.getUserId())) {
											Intent intent = new Intent(
													getActivity(),
													PersonDataActivity.class);
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													getActivity(),
													DaiyuPjActivity2.class);
											intent.putExtra("pjUserID", p);
											startActivity(intent);
										}

									}
								});

						recommenAdapter
								.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {

									@Override
									public void onDeleteClick6(String p,
											final View v, String times,
											String dynamicType) {
										// From here the clip toggle matches the first-batch
										// listener: same clip toggles, another clip replaces the
										// player.
										HeroicAllianceFragment.this.times = times;

										if (mediaPlayer == null) {
											mediaPlayer = new MediaPlayer();
										}
										if (p.equals(audio)) {
											// 判断是否为空

											if (mediaPlayer == null) {
												mediaPlayer = new MediaPlayer();
											}
											// 判断是否正在播放

											if (mediaPlayer.isPlaying()) {
												try {
													mediaPlayer.stop();
													mediaPlayer.prepare();
													mediaPlayer.seekTo(0);
													iv.clearAnimation();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											} else {
												mediaPlayer.release();
												mediaPlayer = new MediaPlayer();
												if (dynamicType.equals("1")) {
													uri = Uri
															.parse(MyApplication.IP_IMAGE_URLDT
																	+ p);
												} else {
													uri = Uri
															.parse(MyApplication.IP_IMAGE_URLs
																	+ p);
												}

												try {
													iv = (ImageView) v
															.findViewById(R.id.chang);
													circle_anim = AnimationUtils
															.loadAnimation(
																	getActivity(),
																	R.anim.anim_round_rotate);

													LinearInterpolator interpolator = new LinearInterpolator();

													circle_anim
															.setInterpolator(interpolator);
													if (circle_anim != null) {

														iv.startAnimation(circle_anim);

													}

													mediaPlayer
															.setDataSource(
																	getActivity(),
																	uri);
													mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
														@Override
														public void onPrepared(MediaPlayer mp) {
															mp.setOnPreparedListener(null);
															mp.start();
														}
													});
													mediaPlayer.prepareAsync();
													int time = Integer
															.parseInt(times);
													num = time != 0 ? 225 / time : 0;
													index = 0;
													frameDelay = num != 0 ? 1000 / num : 0;

													audio = p;

													MobclickAgent.onEvent(
															getActivity(),
															"homePagePond_playVoice");

												} catch (IllegalArgumentException e1) {
													e1.printStackTrace();
												} catch (SecurityException e1) {
													e1.printStackTrace();
												} catch (IllegalStateException e1) {
													e1.printStackTrace();
												} catch (IOException e1) {
													e1.printStackTrace();
												}

											}

										} else {

											// 判断是否正在播放
											if (mediaPlayer.isPlaying()) {
												try {
													mediaPlayer.stop();
													mediaPlayer.prepare();
													mediaPlayer.seekTo(0);
													iv.clearAnimation();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											mediaPlayer.release();
											mediaPlayer = new MediaPlayer();

											if (dynamicType.equals("1")) {
												uri = Uri
														.parse(MyApplication.IP_IMAGE_URLDT
																+ p);
											} else {
												uri = Uri
														.parse(MyApplication.IP_IMAGE_URLs
																+ p);
											}

											try {
												iv = (ImageView) v
														.findViewById(R.id.chang);
												circle_anim = AnimationUtils
														.loadAnimation(
																getActivity(),
																R.anim.anim_round_rotate);
												LinearInterpolator interpolator = new LinearInterpolator();
												circle_anim
														.setInterpolator(interpolator);
												if (circle_anim != null) {

													iv.startAnimation(circle_anim);

												}
												mediaPlayer.setDataSource(
														getActivity(), uri);
												mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
													@Override
													public void onPrepared(MediaPlayer mp) {
														mp.setOnPreparedListener(null);
														mp.start();
													}
												});
												mediaPlayer.prepareAsync();
												int time = Integer
														.parseInt(times);
												num = time != 0 ? 225 / time : 0;
												index = 0;
												frameDelay = num != 0 ? 1000 / num : 0;
												audio = p;
												MobclickAgent
														.onEvent(getActivity(),
																"homePagePond_playVoice");
											} catch (IllegalArgumentException e1) {
												e1.printStackTrace();
											} catch (SecurityException e1) {
												e1.printStackTrace();
											} catch (IllegalStateException e1) {
												e1.printStackTrace();
											} catch (IOException e1) {
												e1.printStackTrace();
											}

										}
										// As in the first-batch listener, the completion listener
										// goes on whichever player is now current.
										mediaPlayer
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {
														iv.clearAnimation();
													}
												});
									}

								});

					}

					break;

				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pageIndex and pageSize are static and outlive this instance, so they are reset here; the
		// player is released and nulled so a later tap creates a new one.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Requests the game list on a worker thread and posts the first reply line to handlery as what
	 * 12. Its Nonstr hashes only the key and the timestamp, without the user token used by the
	 * user requests.
	 */
	private void loadGame() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {

					StringBuilder strb = new StringBuilder();
					strb.append(MyApplication.IP_GAME + "GetGame");
					strb.append("?Timestamp=");
					strb.append(lTimeCuo);
					strb.append("&Nonstr=");
					strb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					HttpURLConnection conn = (HttpURLConnection) new URL(strb.toString())
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String s = reader.readLine();
					Message msg = new Message();

					if (!s.equals("") && s != null) {
						msg.obj = s;
						msg.what = 12;
						handlery.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlery.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();

		// When the fragment pauses, a loaded clip is stopped and rewound and the spinning icon is
		// cleared. The prepared listener is cleared first, so a load still in progress cannot
		// start playing after the pause.
		if (mediaPlayer != null) {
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
			iv.clearAnimation();
		}
	}

	/**
	 * Runs both first-load requests; loadGame also runs in onCreateView, so the game list can be
	 * requested twice.
	 */
	@Override
	public void fetchData() {
		loadGame();
		loadRecommentAllAudioID();
	}
}
