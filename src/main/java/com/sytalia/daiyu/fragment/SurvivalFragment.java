/*
 * Shows a grid of recommended users for one game and plays each user's voice clip while a disc
 * image spins. fetchData starts two background requests. The game-list reply goes to handlery,
 * which stores it in listAllMup. The recommendation-ID reply goes to handlers case 22, which keeps
 * the array in jsonArray and requests details for the first ten IDs; case 12 then builds a fresh
 * RecommenAdapter2 and wires its person and audio callbacks. onRefresh repeats the ID fetch, and
 * onLoadMore pages through jsonArray ten IDs at a time, appending to listAlls. Worker threads do
 * the HTTP reads and hand results to Handlers, while one shared MediaPlayer serves every row.
 */
package com.sytalia.daiyu.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.RecommenAdapter2;
import com.sytalia.daiyu.adapter.RecommenAdapter2.onItemDeleteListenerAudio;
import com.sytalia.daiyu.adapter.RecommenAdapter2.onItemDeleteListenerPer;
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

public class SurvivalFragment extends BasePageFragment implements OnItemClickListener {

	/**
	 * LOAD_NEW_DATE and LOAD_OVER are the two steps of the handler built in onLoadMore, and
	 * SHUAXIN_NEW_DATE and SHUAXIN_OVER are the cases of the one built in onRefresh.
	 */
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	/**
	 * Static, so one grid reference is shared by every instance of this class; init replaces it
	 * each time a view is created.
	 */
	private static SDGridView lv_daiyu_order;
	/**
	 * Assigned only by handlers case 11, from the reply that is also saved through SP.saveHome.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<>();
	/**
	 * Rows shown in the grid: replaced on each first-page reply and appended to by onLoadMore.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<>();
	/**
	 * Game list from loadGame, handed to every adapter built here.
	 */
	private List<Map<String, Object>> listAllMup = new ArrayList<>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<ImageView> views = new ArrayList<ImageView>();
	private Uri url;
	static String TotalPages = "0";
	/**
	 * Grid position onLoadMore scrolls to after appending. It starts at 9, grows by 10 per load
	 * and is set back to 9 by onDestroy and SHUAXIN_OVER.
	 */
	private int page = 9;
	private int startOffset = 0;
	/**
	 * Static, so these outlive an instance; onDestroy and SHUAXIN_OVER put them back to 1 and 10.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * These ten lists are passed as they stand to each RecommenAdapter2 built in this class.
	 */
	private List<String> listyxlm = new ArrayList<>();
	private List<String> listwzry = new ArrayList<>();
	private List<String> listjdqs = new ArrayList<>();
	private List<String> listcjzc = new ArrayList<>();
	private List<String> listqjcj = new ArrayList<>();
	private List<String> listyxlmtime = new ArrayList<>();
	private List<String> listwzrytime = new ArrayList<>();
	private List<String> listjdqstime = new ArrayList<>();
	private List<String> listcjzctime = new ArrayList<>();
	private List<String> listqjcjtime = new ArrayList<>();
	/**
	 * RecommendID of each row from the latest first-page reply, cleared before each refill.
	 */
	private List<String> listID = new ArrayList<>();
	private String pendingAudioId = null;
	/**
	 * Replaced by each onRefresh or onLoadMore call with a new Handler, so only the most recent
	 * one receives messages sent through this field.
	 */
	private Handler handler;
	/**
	 * Key of the clip last handed to the player; stays "111" until the first clip starts.
	 */
	private String audio = "111";
	private Uri uri;
	/**
	 * One player for all rows, replaced by a fresh instance for each new clip and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Disc image of the row whose clip was last started; stop taps, completion and onPause clear
	 * its animation.
	 */
	private ImageView iv;
	private Animation circle_anim; // 旋转动画效果
	private String times;
	/**
	 * IDs already requested, in jsonArray order, so its size is the index onLoadMore resumes from.
	 * Case 22 clears it and refills it with the first ten.
	 */
	private List<String> listIDS = new ArrayList<String>();
	/**
	 * The batch of up to ten IDs for the current onLoadMore request.
	 */
	private List<String> listIDSS = new ArrayList<String>();
	private LinearLayout ll_zwsj;
	/**
	 * Full ID list from the last case 22 reply; null until that reply has arrived.
	 */
	private JSONArray jsonArray;
	private TextView comm_time;
	private GifDecoder.GifFrame[] frameList;
	/**
	 * index, frameDelay and num are recomputed from the clip length each time a clip starts.
	 */
	private int index;
	private int frameDelay;
	private int num;
	private ImageView iv1;
	CountDownTimer timer;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the fragment, so
	 * worker threads post replies here and views are touched on that thread.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11: {
				// Each case dismisses the progress indicator first, whatever the reply holds.
				HttpUtil.dismissProgress();
				String s = (String) msg.obj;
				// The raw reply is saved through SP.saveHome before parsing, so it is kept even
				// when parsing yields null.
				SP.saveHome(s);
				Map<String, Object> m = HttpUtil.getMapForJson(s);
				if (m == null) {
					return;
				}
				if (m.get("Message").toString().equals("成功")) {
					listAll = HttpUtil.getListForJson(m.get("Data").toString());
				}
				break;
			}
			case 22: {

				HttpUtil.dismissProgress();
				String s = (String) msg.obj;
				Map<String, Object> m = HttpUtil.getMapForJson(s);
				// listIDS is cleared even when the reply fails, so a later onLoadMore would
				// restart from index 0 of the old jsonArray.
				listIDS.clear();
				if (m != null && m.get("Message").toString().equals("成功")) {
					try {
						jsonArray = new JSONArray(m.get("Data").toString());
						// Takes exactly the first ten IDs. With fewer than ten, JSONArray.get
						// throws JSONException at the first missing index; the catch keeps the IDs
						// already added and the request below still runs with them.
						for (int i = 0; i < 10; i++) {
							listIDS.add(jsonArray.get(i).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The list prints as "[a, b, c]"; cutting the brackets and removing spaces
					// gives "a,b,c", the comma list sent as RecommendID.
					loadRecommentAudio(
							listIDS.toString().substring(1, listIDS.toString().length() - 1).replaceAll(" ", ""));
				}
				break;
			}
			// Reached from loadRecommentAudio and from onRefresh's SHUAXIN_OVER forward; it
			// rebuilds the grid from the first page.
			case 12: {
				HttpUtil.dismissProgress();
				String s = (String) msg.obj;
				Log.i("lllllllllllll", s);
				Map<String, Object> m = HttpUtil.getMapForJson(s);
				if (m == null) {
					return;
				}
				if (m.get("Message").toString().equals("成功")) {
					// 刷新第一页,删除上次加载的,重新加载本次的
					if (listAlls != null && !listAlls.isEmpty()) {
						listAlls.clear();
					}
					if (!listID.isEmpty() || listID != null) {
						listID.clear();
					}

					// The parsed rows replace listAlls; onLoadMore later appends to this list.
					listAlls = HttpUtil.getListForJson(m.get("Data").toString());

					if (listAlls != null && listAlls.size() > 0) {
						for (int i = 0; i < listAlls.size(); i++) {
							listID.add(listAlls.get(i).get("RecommendID").toString());
						}
						// A new adapter is built on every reply and set on the grid, so both
						// callbacks below must be registered on this instance each time.
						RecommenAdapter2 recommenAdapter = new RecommenAdapter2(getActivity(), listAlls,
								listyxlmtime, listwzrytime, listjdqstime, listcjzctime, listqjcjtime, listyxlm,
								listwzry, listjdqs, listcjzc, listqjcj, listAllMup);

						recommenAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(recommenAdapter);

						recommenAdapter.setOnItemDeleteClickListener1(new onItemDeleteListenerPer() {
							@Override
							public void onDeleteClick1(String p) {
								// The signed-in user's own ID opens PersonDataActivity; any other
								// ID opens DaiyuPjActivity2 with that ID as the pjUserID extra.
								if (p.equals(SP.getUserId())) {
									Intent intent = new Intent(getActivity(), PersonDataActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
									intent.putExtra("pjUserID", p);
									startActivity(intent);
								}

							}
						});

						recommenAdapter.setOnItemDeleteClickListener9(new onItemDeleteListenerAudio() {
							@Override
							public void onDeleteClick6(String strPath, View view, String strTime, String strType) {
								times = strTime;
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								}
								// A tap on the clip last started stops it while it plays; once it
								// has ended or been stopped, the same tap loads it again from the
								// start.
								if (strPath.equals(audio)) {
									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
									}
									if (mediaPlayer.isPlaying()) {
										try {
											mediaPlayer.stop();
											// stop leaves the player Stopped, and prepare brings
											// it back to Prepared, where seekTo(0) is allowed.
											mediaPlayer.prepare();
											mediaPlayer.seekTo(0);
											iv.clearAnimation();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										// A fresh player is created for every new clip. The
										// previous instance is released first.
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();

										// strType selects the base URL the audio key is appended to:
										// "1" uses IP_IMAGE_URLDT, anything else IP_IMAGE_URLs.
										if (strType.equals("1")) {
											uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
										} else {
											uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
										}
										try {
											// iv now points at the tapped row's disc, so later
											// stop, completion and pause calls act on this row.
											iv = (ImageView) view.findViewById(R.id.chang);

											circle_anim = AnimationUtils.loadAnimation(getActivity(),
													R.anim.anim_round_rotate);
											LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
											circle_anim.setInterpolator(interpolator);
											if (circle_anim != null) {
												iv.startAnimation(circle_anim); // 开始动画
											}

											mediaPlayer.setDataSource(getActivity(), uri);
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													// The listener removes itself before start, so it
													// fires once per preparation; onPause also clears it
													// so a clip still preparing does not start after the
													// fragment pauses.
													mp.setOnPreparedListener(null);
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();
											// strTime must be an integer string. Non-numeric text
											// throws a NumberFormatException on the next line,
											// after the clip has been handed to the player.
											int time_c = Integer.parseInt(strTime);
											// Integer division. With strTime = "15", num is 225 / 15 =
											// 15 and frameDelay is 1000 / 15 = 66. A strTime of 0, or
											// above 225, leaves num and frameDelay at 0.
											num = time_c != 0 ? 225 / time_c : 0;
											index = 0;
											frameDelay = num != 0 ? (1000 / num) : 0;

											// audio is updated once the clip is handed to the
											// player. If that fails, the next tap on the same
											// item is handled as a new clip.
											audio = strPath;
											MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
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
									// A different clip was tapped. iv still points at the previous
									// row's disc here, so its spin must be cleared before iv is
									// reassigned below.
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
									// Released whether or not it was playing, so each new clip
									// gets a fresh player.
									mediaPlayer.release();
									mediaPlayer = new MediaPlayer();

									if (strType.equals("1")) {
										uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
									} else {
										uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
									}
									try {
										iv = (ImageView) view.findViewById(R.id.chang);

										circle_anim = AnimationUtils.loadAnimation(getActivity(),
												R.anim.anim_round_rotate);
										LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
										circle_anim.setInterpolator(interpolator);
										if (circle_anim != null) {
											iv.startAnimation(circle_anim); // 开始动画
										}
										mediaPlayer.setDataSource(getActivity(), uri);
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.setOnPreparedListener(null);
												mp.start();
											}
										});
										mediaPlayer.prepareAsync();
										// Same derivation as the other branch: strTime "30" gives
										// num 225 / 30 = 7 and frameDelay 1000 / 7 = 142.
										int time_c = Integer.parseInt(strTime);
										num = time_c != 0 ? 225 / time_c : 0;
										index = 0;
										frameDelay = num != 0 ? (1000 / num) : 0;

										audio = strPath;
										MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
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
								// Attached after either branch, so it lands on whichever player is
								// current, including one just created; it stops the spin on the
								// row iv holds when playback ends.
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										iv.clearAnimation();
									}
								});
							}
						});
					} else {
						// No rows came back: the empty-state layout is shown and the grid keeps
						// any adapter it already had.
						ll_zwsj.setVisibility(View.VISIBLE);
					}
				} else {
					// The server's Message text is shown as a toast and the empty-state layout is
					// revealed.
					ToastMessage.show(getActivity(), m.get("Message").toString());
					ll_zwsj.setVisibility(View.VISIBLE);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Handles only what 12, the game-list reply from loadGame; any other code is ignored.
	 */
	private Handler handlery = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 12) {
				HttpUtil.dismissProgress();
				String s = (String) msg.obj;
				// The raw reply is stored through SP.saveItemID before parsing.
				SP.saveItemID(s);
				Map<String, Object> m = HttpUtil.getMapForJson(s);
				if (m == null) {
					return;
				}
				if (m.get("Message").toString().equals("成功")) {
					// The field is replaced, not filled, so an adapter built before this reply
					// keeps the earlier list until the grid is rebuilt.
					listAllMup = HttpUtil.getListForJson(m.get("Data").toString());
				}

			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		View mView = inflater.inflate(R.layout.survival_view, container, false);
		init(mView);
		return mView;
	}

	private void init(View mView) {
		lv_daiyu_order = (SDGridView) mView.findViewById(R.id.gridview);
		// A color of 0 is fully transparent, so pressed or selected cells show no highlight.
		lv_daiyu_order.setSelector(new ColorDrawable(0));
		ll_zwsj = (LinearLayout) mView.findViewById(R.id.ll_zwsj);
	}

	/**
	 * Row taps are handled by the adapter callbacks set in the reply handlers; this body is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 获取全部推荐ID
	private void loadRecommentAllAudioID() {
		// Captured once before the thread starts, so the timestamp sent and the one hashed into
		// Nonstr are the same value.
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {

				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetRecommendUserID");
					// Nonstr is the MD5 of MyApplication.key, this timestamp and the user token.
					sb.append("?userID=").append(SP.getUserId()).append("&gameID=").append("3").append("&Timestamp=")
							.append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sb.toString()); // 创建 URL 对象
					HttpURLConnection huc = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "utf-8"));
					// Only the first line of the reply is read, so the whole JSON body has to
					// arrive on one line.
					String jsonStr = br.readLine();
					Message msg = new Message();
					if (!jsonStr.equals("") && jsonStr != null) {
						msg.obj = jsonStr;
						msg.what = 22;
						// A non-empty reply goes to handlers case 22, which picks the first ten
						// IDs.
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						// handlers has no case for what 10, so this message falls to default and
						// nothing changes on screen.
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 按ID获取推荐
	private void loadRecommentAudio(String templateIDspilt) {
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {

				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetRecommendUser");
					// RecommendID carries the comma list built by the caller, such as "a,b,c";
					// signing matches the ID request.
					sb.append("?userID=").append(SP.getUserId()).append("&gameID=").append("3").append("&RecommendID=")
							.append(templateIDspilt).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sb.toString()); // 创建 URL 对象
					HttpURLConnection huc = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "utf-8"));
					String jsonStr = br.readLine();
					Message msg = new Message();
					if (!jsonStr.equals("") && jsonStr != null) {
						msg.obj = jsonStr;
						// The details reply goes to handlers case 12, which rebuilds the grid.
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 下拉刷新,重新加载第一页
	public void onRefresh() {
		// Each call installs a new handler and drops the previous one, including a handler from
		// onLoadMore.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					// Starts the same ID fetch as fetchData; its reply passes through handlers
					// case 22, which resets listIDS and jsonArray and reloads the first ten.
					loadRecommentAllAudioID();
					break;
				// Expects msg.obj to hold a raw details reply; it resets paging and forwards the
				// string to handlers as case 12, or as the ignored case 10 when empty.
				case SHUAXIN_OVER: {
					// 加载第一页
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String s = (String) msg.obj;
					Message msgs = new Message();
					if (!s.equals("") && s != null) {
						msgs.obj = s;
						msgs.what = 12;
						handlers.sendMessage(msgs);
					} else {
						msgs.obj = "shibailo";
						msgs.what = 10;
						handlers.sendMessage(msgs);
					}
					break;
				}
				default:
					break;
				}
			}

		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);

	}

	// 上拉加载
	public void onLoadMore() {

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE: {
					listIDSS.clear();
					// jsonArray is set only by handlers case 22, so nothing is fetched until the
					// first ID reply has arrived.
					if (jsonArray == null) {
						break;
					}
					// Adds at most ten IDs to both lists. With 25 IDs in jsonArray and 10 loaded,
					// the first call takes indices 10 to 19 and the next 20 to 24; after that
					// listIDSS stays empty, prints as "[]", and RecommendID goes out empty.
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

					long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						@Override
						public void run() {

							try {
								StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetRecommendUser");
								sb.append("?userID=").append(SP.getUserId()).append("&gameID=").append("3")
										.append("&RecommendID=")
										.append(listIDSS.toString().substring(1, listIDSS.toString().length() - 1)
												.replaceAll(" ", ""))
										.append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(sb.toString()); // 创建 URL 对象
								HttpURLConnection huc = (HttpURLConnection) url.openConnection();
								BufferedReader br = new BufferedReader(
										new InputStreamReader(huc.getInputStream(), "utf-8"));
								String jsonStr = br.readLine();
								Message msg = new Message();
								msg.obj = jsonStr;
								msg.what = LOAD_OVER;
								// Sent to the handler field as it stands when the thread finishes;
								// if onRefresh has replaced it by then, LOAD_OVER reaches a
								// handler with no such case.
								handler.sendMessage(msg);
								br.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();

				}
					break;
				case LOAD_OVER: {
					Map<String, Object> m = HttpUtil.getMapForJson((String) msg.obj);
					if (m == null) {
						return;
					}
					if (m.get("Message").toString().equals("成功")) {
						List<Map<String, Object>> listForJson = HttpUtil.getListForJson(m.get("Data").toString());
						// Appends to the list from the last refresh. Calling onLoadMore before any
						// refresh leaves jsonArray null, and case 5 then stops
						// before any request.
						if (listAlls == null) {
							listAlls = new ArrayList<>();
						}
						listAlls.addAll(listForJson);
						// Built over the whole growing listAlls, so the grid shows every page
						// loaded so far and the callbacks below are set again on this instance.
						RecommenAdapter2 recommenAdapter = new RecommenAdapter2(getActivity(), listAlls, listyxlmtime,
								listwzrytime, listjdqstime, listcjzctime, listqjcjtime, listyxlm, listwzry, listjdqs,
								listcjzc, listqjcj, listAllMup);
						recommenAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(recommenAdapter);
						// page starts at 9, so the first load scrolls to row 9, the last of the
						// first ten, and page becomes 19 for the next load.
						lv_daiyu_order.setSelection(page);
						page = page + 10;
						recommenAdapter.setOnItemDeleteClickListener1(new onItemDeleteListenerPer() {
							@Override
							public void onDeleteClick1(String p) {
								if (p.equals(SP.getUserId())) {
									Intent intent = new Intent(getActivity(), PersonDataActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
									intent.putExtra("pjUserID", p);
									startActivity(intent);
								}
							}
						});

						// Same clip toggling as in handlers case 12, bound to this new adapter.
						recommenAdapter.setOnItemDeleteClickListener9(new onItemDeleteListenerAudio() {
							@Override
							public void onDeleteClick6(String strPath, View view, String strTime, String strType) {
								times = strTime;
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								}
								if (strPath.equals(audio)) {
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

										if (strType.equals("1")) {
											uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
										} else {
											uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
										}
										try {
											iv = (ImageView) view.findViewById(R.id.chang);

											circle_anim = AnimationUtils.loadAnimation(getActivity(),
													R.anim.anim_round_rotate);
											LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
											circle_anim.setInterpolator(interpolator);
											if (circle_anim != null) {
												iv.startAnimation(circle_anim); // 开始动画
											}
											mediaPlayer.setDataSource(getActivity(), uri);
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.setOnPreparedListener(null);
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();
											int time_c = Integer.parseInt(strTime);
											num = time_c != 0 ? 225 / time_c : 0;
											index = 0;
											frameDelay = num != 0 ? (1000 / num) : 0;

											audio = strPath;
											MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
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

									if (strType.equals("1")) {
										uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
									} else {
										uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
									}
									try {
										iv = (ImageView) view.findViewById(R.id.chang);

										circle_anim = AnimationUtils.loadAnimation(getActivity(),
												R.anim.anim_round_rotate);
										LinearInterpolator interpolator = new LinearInterpolator(); // 设置匀速旋转
										circle_anim.setInterpolator(interpolator);
										if (circle_anim != null) {
											iv.startAnimation(circle_anim); // 开始动画
										}
										mediaPlayer.setDataSource(getActivity(), uri);
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.setOnPreparedListener(null);
												mp.start();
											}
										});
										mediaPlayer.prepareAsync();
										int time_c = Integer.parseInt(strTime);
										num = time_c != 0 ? 225 / time_c : 0;
										index = 0;
										frameDelay = num != 0 ? (1000 / num) : 0;

										audio = strPath;
										MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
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
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										iv.clearAnimation();
									}
								});
							}
						});
					}

				}
					break;

				default:
					break;
				}
			}

		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}

	// 获取游戏列表
	private void loadGame() {
		// Unlike the user requests, this hash covers only the key and timestamp, with no token,
		// and the URL carries no user ID.
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {

				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME + "GetGame");

					sb.append("?Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString()); // 创建 URL 对象
					HttpURLConnection huc = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "utf-8"));
					String jsonStr = br.readLine();
					Message msg = new Message();
					if (!jsonStr.equals("") && jsonStr != null) {
						msg.obj = jsonStr;
						msg.what = 12;
						// Sent to handlery as case 12; the case-10 failure message below is
						// ignored there.
						handlery.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlery.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pageIndex and pageSize are static, so without this reset they would carry over to a
		// later instance; page returns to 9.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		if (mediaPlayer != null) {
			// Releasing frees the player's resources; setting null lets a later tap create a new
			// one.
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			try {
				// Clearing the prepared listener first keeps a clip still preparing from starting
				// after the pause; stop, prepare and seekTo then leave the player rewound.
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.stop();
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stops the disc spin on the row whose clip was last started.
			iv.clearAnimation();
		}
	}

	@Override
	public void fetchData() {
		// Both requests run on their own threads at once, so either reply can arrive first; a grid
		// built before the game reply holds the earlier listAllMup.
		loadGame();
		loadRecommentAllAudioID();
	}
}
