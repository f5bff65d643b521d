/*
 * Shows a grid of recommended users for one game, loaded in pages from a remote user service, and
 * plays a voice clip for a row when it is tapped. fetchData starts two background threads: one
 * fetches the game list into listAllMup, the other fetches every recommended ID, then asks for the
 * first ten users' details. Worker threads hand each raw response line to Handler fields
 * (handlers, handlery, handler), whose handleMessage runs on the looper they were created on and
 * rebuilds the grid adapter. onRefresh and onLoadMore each install a fresh handler, so these two
 * calls share that field. One MediaPlayer and one rotating ImageView are shared by every row, so
 * starting a clip always stops the one before it.
 */
package com.sytalia.daiyu.fragment;

import android.content.Intent;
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
 * 
 * 类名称：WholeArmyFragment 页面名称：待语全部页面 参数名 :无 内容摘要： package
 * com.sytalia.daiyu.fragment ;
 */
public class WholeArmyFragment extends BasePageFragment implements
		AdapterView.OnItemClickListener {
	static String TotalPages = "0";
	private static int pageIndex = 1;
	private static int pageSize = 10;
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	/**
	 * what-codes for the replaceable handler field: 3 and 4 drive a refresh, 5 and 6 drive a
	 * load-more; the handlers field uses its own codes 10, 11, 12 and 22.
	 */
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	/**
	 * Static, so every instance of this fragment shares one grid reference, and it points at
	 * whichever view init ran on last.
	 */
	private static SDGridView lv_daiyu_order;
	/**
	 * Rows on screen: a refresh replaces the whole list, and each load-more appends the next batch
	 * to it.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	private Handler handler;
	/**
	 * Game list parsed from the GetGame reply by handlery; each RecommenAdapter2 gets the list
	 * object this field holds at the moment the adapter is built.
	 */
	private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
	private ImageView iv;
	private ImageView iv1;
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<ImageView> views = new ArrayList<ImageView>();
	private TextView comm_time;
	/**
	 * Grid position that load-more scrolls to: 9 on the first load, then 19, 29, and so on;
	 * onRefresh and onDestroy set it back to 9.
	 */
	private int page = 9;
	private LinearLayout ll_zwsj;
	private int offset = 0;
	/**
	 * These ten name and time lists are passed unchanged to every RecommenAdapter2 built in this
	 * class.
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

	/**
	 * RecommendID of each row from the last successful refresh, cleared and refilled in the same
	 * order as listAlls.
	 */
	private List<String> listID = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching; init must have run before any handler message
		// reaches the grid or ll_zwsj.
		View view = inflater.inflate(R.layout.wholearmy_view, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		lv_daiyu_order = (SDGridView) view.findViewById(R.id.gridview);
		// A ColorDrawable with color 0 is fully transparent, so a tapped cell shows no selection
		// highlight.
		lv_daiyu_order.setSelector(new ColorDrawable(0));
		// Placeholder that is made visible when a refresh returns no rows or a non-success
		// message; nothing here hides it again.
		ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
	}


	/**
	 * Does nothing; taps on a row reach the fragment through the listeners set on
	 * RecommenAdapter2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private String text = null;

	/**
	 * Fetches every recommended user ID on a new thread and posts the reply to handlers as code
	 * 22, which then requests the first ten users.
	 */
	private void loadRecommentAllAudioID() {
		// The timestamp is read once, so the Timestamp parameter and the value folded into the
		// Nonstr hash are the same number.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					// Nonstr is the MD5 of app key + timestamp + user token; gameID is fixed at 5.
					URL url = new URL(MyApplication.IP_USER + "GetRecommendUserID"
							+ "?userID="
							+ SP.getUserId()
							+ "&gameID="
							+ "5"
							+ "&Timestamp="
							+ lTimeCuo
							+ "&Nonstr="
							+ JsonUtil.MD5(MyApplication.key + lTimeCuo
									+ SP.getUserToken()));

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String str = null;
					// Only the first line of the body is read, so the whole JSON reply is expected
					// on one line.
					str = in.readLine();
					Message msg = new Message();
					// A non-empty line goes to handlers as code 22; an empty one is sent as code
					// 10, which handlers has no case for, so nothing happens.
					if (!str.equals("") && str != null) {
						msg.obj = str;
						msg.what = 22;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Fetches details for the comma-joined IDs on a worker thread and posts the reply to handlers
	 * as code 12, which rebuilds the grid from scratch.
	 */
	private void loadRecommentAudio(final String ID) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(MyApplication.IP_USER + "GetRecommendUser"
							+ "?userID=" + SP.getUserId() + "&gameID=" + "5"
							+ "&RecommendID=" + ID + "&Timestamp=" + lTimeCuo
							+ "&Nonstr="
							+ JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String str = null;
					str = in.readLine();
					Message msg = new Message();
					// Code 12 here goes to handlers, the refresh path that replaces listAlls
					// rather than appending to it.
					if (!str.equals("") && str != null) {
						msg.obj = str;
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Full ID array from the last code-22 reply; onLoadMore pages through it, so it must be set by
	 * a successful code 22 before any load-more runs.
	 */
	private JSONArray jsonArray;
	/**
	 * IDs already requested; its size is the index where the next load-more batch starts.
	 */
	private List<String> listIDS = new ArrayList<String>();
	/**
	 * The IDs of the current load-more batch only, at most ten.
	 */
	private List<String> listIDSS = new ArrayList<String>();

	/**
	 * Created with no Looper, so it is bound to the thread that builds the fragment; code 22
	 * chains into loadRecommentAudio, and code 12 builds the grid.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				HttpUtil.dismissProgress();
				Map<String, Object> mapAll = null;
				String json = (String) msg.obj;
				// The raw reply is saved before parsing, so it is stored even when parsing or the
				// success check fails.
				SP.saveHome(json);
				mapAll = HttpUtil.getMapForJson(json);
				if (mapAll == null) {
					return;
				} else if (mapAll.get("Message").toString().equals("成功")) {
					listAll = HttpUtil.getListForJson(mapAll.get("Data")
							.toString());

				}

				break;
			case 22:
				HttpUtil.dismissProgress();
				String json3 = (String) msg.obj;
				Map<String, Object> mapAll3 = HttpUtil.getMapForJson(json3);
				// Cleared before refilling, so load-more counts its offset from this new ID set.
				listIDS.clear();
				if (mapAll3 != null && mapAll3.get("Message").toString().equals("成功")) {
					try {
						jsonArray = new JSONArray(mapAll3.get("Data").toString());
						// Takes the first ten IDs; if the array holds fewer, get throws
						// JSONException, the catch logs it, and the IDs gathered so far are still
						// requested below.
						for (int i = 0; i < 10; i++) {
							listIDS.add(jsonArray.get(i).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// List.toString gives "[7, 9]"; cutting the brackets gives "7, 9", and
					// removing spaces leaves "7,9" for the RecommendID parameter.
					loadRecommentAudio(listIDS
							.toString()
							.substring(1, listIDS.toString().length() - 1)
							.replaceAll(" ", ""));
				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				String json4 = (String) msg.obj;
				Log.i("lllllllllllll", json4);
				Map<String, Object> mapAll4 = HttpUtil.getMapForJson(json4);
				if (mapAll4 == null) {
					return;
				} else if (mapAll4.get("Message").toString().equals("成功")) {
					// listAlls is emptied here and then reassigned below, so the grid never shows
					// rows from the previous refresh.
					if (listAlls != null && !listAlls.isEmpty()) {
						listAlls.clear();
					}
					if (!listID.isEmpty() || listID != null) {
						listID.clear();
					}
					listAlls = HttpUtil.getListForJson(mapAll4.get("Data")
							.toString());
					// Null or empty data shows the placeholder and leaves the grid adapter as it
					// was.
					if (listAlls == null || listAlls.size() <= 0) {
						ll_zwsj.setVisibility(View.VISIBLE);
					} else {
						RecommenAdapter2 recommenAdapter;
						for (int i = 0; i < listAlls.size(); i++) {
							listID.add(listAlls.get(i).get("RecommendID")
									.toString());
						}
						// A new adapter is built on every reply; it gets the listAllMup object
						// held at this moment, so a later game reply does not reach it.
						recommenAdapter = new RecommenAdapter2(
								getActivity(), listAlls, listyxlmtime,
								listwzrytime, listjdqstime, listcjzctime,
								listqjcjtime, listyxlm, listwzry, listjdqs,
								listcjzc, listqjcj, listAllMup);
						recommenAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(recommenAdapter);
						// Tapping a profile opens the user's own page when the ID matches the
						// signed-in user, otherwise the other user's page with the ID passed as
						// pjUserID.
						recommenAdapter
								.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
									@Override
									public void onDeleteClick1(String p) {
										if (p.equals(SP.getUserId())) {
											Intent ip = new Intent(
													getActivity(),
													PersonDataActivity.class);
											startActivity(ip);
										} else {
											Intent ip = new Intent(
													getActivity(),
													DaiyuPjActivity2.class);
											ip.putExtra("pjUserID", p);
											startActivity(ip);
										}
									}

								});
						// 播放音频
						recommenAdapter
								.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
									@Override
									public void onDeleteClick6(final String p,
											View view, String s, String fs) {
										// The duration string s is kept in times and later parsed
										// with Integer.parseInt; a non-numeric value throws
										// NumberFormatException, which none of the catches below
										// handle.
										times = s;
										if (mediaPlayer == null) {
											mediaPlayer = new MediaPlayer();
										}

										// Tapping the last-started clip while it plays stops it;
										// tapping it while idle, or tapping any other clip, starts
										// playback from a fresh player.
										if (p.equals(audio)) {
											if (mediaPlayer == null) {
												mediaPlayer = new MediaPlayer();
											}
											// After stop the player must be prepared again before
											// seekTo; this prepare is synchronous, so it runs on
											// the handler's thread.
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
												// The old player is released before a new one is
												// created, so only one native player is held at a
												// time.
												mediaPlayer.release();
												mediaPlayer = new MediaPlayer();
												// fs equal to "1" takes the base URL IP_IMAGE_URLDT;
												// any other value takes IP_IMAGE_URLs, with p
												// appended to either.
												if (fs.equals("1")) {
													uri = Uri.parse(MyApplication.IP_IMAGE_URLDT
															+ p);
												} else {
													uri = Uri.parse(MyApplication.IP_IMAGE_URLs
															+ p);
												}
												try {
													// The rotating image is looked up in the tapped
													// row's own view, and iv is then reused by onPause
													// and the completion listener.
													iv = (ImageView) view
															.findViewById(R.id.chang);
													circle_anim = AnimationUtils
															.loadAnimation(
																	getActivity(),
																	R.anim.anim_round_rotate);
													LinearInterpolator interpolator = new LinearInterpolator();
													circle_anim
															.setInterpolator(interpolator);
													if (circle_anim != null) {
														iv.startAnimation(circle_anim); // 开始动画
													}
													mediaPlayer.setDataSource(
															getActivity(), uri);

													// Playback begins only once async preparation ends;
													// the listener removes itself first so it cannot
													// start the clip twice.
													mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
														@Override
														public void onPrepared(MediaPlayer mp) {
															mp.setOnPreparedListener(null);
															mp.start();
														}
													});
													mediaPlayer.prepareAsync();
													int i = Integer.parseInt(s);
													// For s = "15": num = 225 / 15 = 15 and delay = 1000
													// / 15 = 66 by integer division; for s = "300", num
													// is 0 and delay stays 0, and s = "0" skips the
													// division.
													num = i != 0 ? 225 / i : 0;
													index = 0;
													delay = num != 0 ? 1000 / num : 0;
													// The clip is remembered once it is handed to the
													// player; a source that cannot be set is not
													// treated as the current one.
													audio = p;
													MobclickAgent
															.onEvent(
																	getActivity(),
																	"homePagePond_playVoice");

												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (SecurityException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										} else {
											// Another clip was tapped: whatever is playing is
											// stopped and its animation cleared, then the same
											// start sequence as above runs.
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
											// Released whether or not it was playing, so a player
											// still preparing an earlier clip is dropped too.
											mediaPlayer.release();
											mediaPlayer = new MediaPlayer();
											if (fs.equals("1")) {
												uri = Uri.parse(MyApplication.IP_IMAGE_URLDT
														+ p);
											} else {
												uri = Uri.parse(MyApplication.IP_IMAGE_URLs
														+ p);
											}
											try {
												iv = (ImageView) view
														.findViewById(R.id.chang);
												circle_anim = AnimationUtils
														.loadAnimation(
																getActivity(),
																R.anim.anim_round_rotate);
												LinearInterpolator interpolator = new LinearInterpolator();
												circle_anim
														.setInterpolator(interpolator);
												if (circle_anim != null) {
													iv.startAnimation(circle_anim); // 开始动画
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
												int i = Integer.parseInt(s);
												num = i != 0 ? 225 / i : 0;
												index = 0;
												delay = num != 0 ? 1000 / num : 0;
												audio = p;
												MobclickAgent
														.onEvent(
																getActivity(),
																"homePagePond_playVoice");

											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										// Set after either branch, so it is on whichever player is
										// current; it clears the animation on iv as iv stands when
										// the clip ends.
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
				} else {
					// A non-success reply shows the server's Message text as a toast and makes the
					// placeholder visible.
					ToastMessage.show(getActivity(), mapAll4.get("Message")
							.toString());
					ll_zwsj.setVisibility(View.VISIBLE);
				}

				break;

			}
		}
	};

	/**
	 * 
	 * 方法名称：onRefresh 内容摘要：刷新 返回值：void
	 */
	public void onRefresh() {
		// Replaces the shared handler field; any handler that onLoadMore installed earlier no
		// longer gets messages sent through the field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					loadRecommentAllAudioID();
					break;
				case SHUAXIN_OVER:
					// Puts paging back at its start values so the next load-more scrolls to
					// position 9 again.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String str = (String) msg.obj;
					Message msg1 = new Message();
					// A refresh result posted here is handed on to handlers as code 12 and
					// rebuilds the grid the same way as a first load.
					if (!str.equals("") && str != null) {
						msg1.obj = str;
						msg1.what = 12;
						handlers.sendMessage(msg1);
					} else {
						msg1.obj = "shibailo";
						msg1.what = 10;
						handlers.sendMessage(msg1);
					}
					break;
				default:
					break;
				}
			}
		};
		// Starts the refresh by fetching all IDs again; the reply reaches handlers as code 22, not
		// this handler.
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	/**
	 * 
	 * 方法名称： onLoadMore 内容摘要： 加载更多数据 返回值：void
	 */
	public void onLoadMore() {
		// Installs a handler that takes the next batch of IDs from jsonArray, fetches their
		// details and appends them to the grid.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					listIDSS.clear();
					// With 25 IDs and 10 already requested, this adds indices 10 to 19; the next
					// call adds 20 to 24, and once all are taken the batch is empty.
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
						@Override
						public void run() {
							try {
								// Same endpoint and signing as loadRecommentAudio, but the reply
								// goes to this handler as LOAD_OVER so rows are appended.
								URL url = new URL(MyApplication.IP_USER + "GetRecommendUser"
										+ "?userID=" + SP.getUserId() + "&gameID=" + "5"
										+ "&RecommendID="
										+ listIDSS
												.toString()
												.substring(1, listIDSS.toString().length() - 1)
												.replaceAll(" ", "")
										+ "&Timestamp=" + lTimeCuo
										+ "&Nonstr="
										+ JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								BufferedReader in = new BufferedReader(
										new InputStreamReader(conn.getInputStream(), "utf-8"));
								String str = in.readLine();
								Message msg1 = new Message();
								msg1.obj = str;
								msg1.what = LOAD_OVER;
								// The handler field is read when the reply arrives, so if
								// onRefresh or onLoadMore has replaced it by then, the new handler
								// receives LOAD_OVER.
								handler.sendMessage(msg1);
								in.close();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}.start();
					break;
				case LOAD_OVER:
					String json = (String) msg.obj;
					Map<String, Object> map = HttpUtil.getMapForJson(json);
					if (map == null) {
						return;
					} else if (map.get("Message").toString().equals("成功")) {
						List<Map<String, Object>> list = HttpUtil
								.getListForJson(map.get("Data").toString());
						// listAlls can be null after a refresh whose Data could not be parsed, so
						// it is recreated before appending.
						if (listAlls == null) {
							listAlls = new ArrayList<Map<String, Object>>();
						}
						listAlls.addAll(list);
						RecommenAdapter2 recommenAdapter = new RecommenAdapter2(
								getActivity(), listAlls, listyxlmtime,
								listwzrytime, listjdqstime, listcjzctime,
								listqjcjtime, listyxlm, listwzry, listjdqs,
								listcjzc, listqjcj, listAllMup);
						recommenAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(recommenAdapter);
						// Keeps the grid near where the user was: the first load-more shows
						// position 9, then the counter moves on by one page of ten.
						lv_daiyu_order.setSelection(page);
						page = page + 10;
						recommenAdapter
								.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
									@Override
									public void onDeleteClick1(String p) {
										if (p.equals(SP.getUserId())) {
											Intent ip = new Intent(
													getActivity(),
													PersonDataActivity.class);
											startActivity(ip);
										} else {
											Intent ip = new Intent(
													getActivity(),
													DaiyuPjActivity2.class);
											ip.putExtra("pjUserID", p);
											startActivity(ip);
										}
									}
								});
						// 播放音频
						recommenAdapter
								.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
									@Override
									public void onDeleteClick6(final String p,
											View view, String s, String fs) {
										// Same play and stop handling as the refresh-path
										// callback, now bound to the appended adapter.
										times = s;
										if (mediaPlayer == null) {
											mediaPlayer = new MediaPlayer();
										}

										if (p.equals(audio)) {
											if (mediaPlayer == null) {
												mediaPlayer = new MediaPlayer();
											}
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
												if (fs.equals("1")) {
													uri = Uri.parse(MyApplication.IP_IMAGE_URLDT
															+ p);
												} else {
													uri = Uri.parse(MyApplication.IP_IMAGE_URLs
															+ p);
												}
												try {
													iv = (ImageView) view
															.findViewById(R.id.chang);
													circle_anim = AnimationUtils
															.loadAnimation(
																	getActivity(),
																	R.anim.anim_round_rotate);
													LinearInterpolator interpolator = new LinearInterpolator();
													circle_anim
															.setInterpolator(interpolator);
													if (circle_anim != null) {
														iv.startAnimation(circle_anim); // 开始动画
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
													int i = Integer.parseInt(s);
													num = i != 0 ? 225 / i : 0;
													index = 0;
													delay = num != 0 ? 1000 / num : 0;
													audio = p;
													MobclickAgent
															.onEvent(
																	getActivity(),
																	"homePagePond_playVoice");

												} catch (IllegalArgumentException e) {
													e.printStackTrace();
												} catch (SecurityException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										} else {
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
											if (fs.equals("1")) {
												uri = Uri.parse(MyApplication.IP_IMAGE_URLDT
														+ p);
											} else {
												uri = Uri.parse(MyApplication.IP_IMAGE_URLs
														+ p);
											}
											try {
												iv = (ImageView) view
														.findViewById(R.id.chang);
												circle_anim = AnimationUtils
														.loadAnimation(
																getActivity(),
																R.anim.anim_round_rotate);
												LinearInterpolator interpolator = new LinearInterpolator();
												circle_anim
														.setInterpolator(interpolator);
												if (circle_anim != null) {
													iv.startAnimation(circle_anim); // 开始动画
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
												int i = Integer.parseInt(s);
												num = i != 0 ? 225 / i : 0;
												index = 0;
												delay = num != 0 ? 1000 / num : 0;
												audio = p;
												MobclickAgent
														.onEvent(
																getActivity(),
																"homePagePond_playVoice");

											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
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
				default:
					break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}

	/**
	 * Fetches the game list on a worker thread and posts it to handlery as code 12; its signature
	 * is MD5 of key + timestamp only, with no user token.
	 */
	private void loadGame() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(MyApplication.IP_GAME + "GetGame" + "?Timestamp="
							+ lTimeCuo + "&Nonstr="
							+ JsonUtil.MD5(MyApplication.key + lTimeCuo));

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					String str = null;
					str = in.readLine();
					Message msg = new Message();
					if (!str.equals("") && str != null) {
						msg.obj = str;
						msg.what = 12;
						handlery.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlery.sendMessage(msg);
					}
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}

		}.start();
	}

	private GifDecoder.GifFrame[] frameList;
	/**
	 * Worked out again for each started clip from its duration string, with index reset to 0 each
	 * time.
	 */
	private int num;
	private int index;
	private int delay;

	private String times;
	/**
	 * Separate from handlers because code 12 there means user details; here code 12 is the game
	 * list.
	 */
	private Handler handlery = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				HttpUtil.dismissProgress();
				String json1 = (String) msg.obj;
				// The raw game reply is stored before parsing, so it is saved even when the
				// success check fails.
				SP.saveItemID(json1);
				Map<String, Object> mapAll1 = HttpUtil.getMapForJson(json1);
				if (mapAll1 == null) {
					return;
				} else if (mapAll1.get("Message").toString().equals("成功")) {
					// Reassigns the field rather than filling the old list, so only adapters built
					// after this reply see the games.
					listAllMup = HttpUtil.getListForJson(mapAll1.get("Data")
							.toString());
				}
				break;

			}
		}
	};

	/**
	 * One player shared by every row; created on the first clip tap and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private Animation circle_anim;
	private Uri uri;
	private Uri url;
	/**
	 * Key of the clip last handed to the player; comparing the tapped key with it picks between
	 * stopping and starting.
	 */
	private String audio = "111";

	@Override
	public void onPause() {
		super.onPause();
		// Removing the prepared listener keeps a pending prepareAsync from starting playback after
		// the fragment is paused.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.stop();
				// stop leaves the player unprepared; prepare and seekTo(0) rewind it so the same
				// clip can be tapped again after resume.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static paging values outlive this instance, so they are reset here; the player is
		// released and nulled so the next tap creates a new one.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void fetchData() {
		// Both requests run on their own threads in parallel; if the game reply arrives after the
		// user grid is built, that grid's adapter keeps the earlier game list.
		loadGame();
		loadRecommentAllAudioID();
	}

	CountDownTimer timer;
}
