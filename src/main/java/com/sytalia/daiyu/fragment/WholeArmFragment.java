/*
 * Shows a grid of recommended players and plays each player's voice clip with a spinning icon
 * while it plays. fetchData starts two background requests. One fills listAllMup through handlery.
 * The other fetches the full recommended-ID list, which handlers case 22 trims to the first ten
 * IDs before requesting their details; case 12 then builds the RecommenAdapter2. onLoadMore
 * requests the next ten IDs from the same jsonArray and appends the results to listAlls. All tap
 * handlers share a single MediaPlayer, the rotating ImageView iv and the audio field, which holds
 * the id of the last clip started. onPause rewinds that player and onDestroy releases it.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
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
 * The no-argument Handlers in this class bind to the looper of the thread that creates them.
 * Background threads post their raw responses to them, so parsing and every view change run on
 * that thread.
 */
@SuppressLint("HandlerLeak")
public class WholeArmFragment extends BasePageFragment implements
        AdapterView.OnItemClickListener

{
	/**
	 * pageIndex, pageSize and lv_daiyu_order are static, so they are shared by every instance;
	 * onDestroy and the SHUAXIN_OVER case put the paging values back to 1 and 10.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
    private  static SDGridView lv_daiyu_order;
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<ImageView> views = new ArrayList<ImageView>();
	static String TotalPages = "0";
	/**
	 * Position passed to setSelection after each load-more; it starts at 9 and grows by 10 per
	 * page, so the grid scrolls to the last row of the previous page.
	 */
	private int page = 9;
	private int counter = 0;
	private LinearLayout ll_zwsj;
	private List<Map<String, Object>> listAllMup;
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
	private MediaPlayer mediaPlayer;
	private Uri uri;
	private ImageView iv;
	private ImageView iv1;
	private TextView comm_time;
	private Animation circle_anim;
	private String times;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int LOAD_NEW_DATE = 5;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_OVER = 6;
	/**
	 * Full recommended-ID array from the case 22 response; onLoadMore pages through it, using
	 * listIDS.size() as the offset.
	 */
	private JSONArray jsonArray;
	private List<String> listID = new ArrayList<String>();
	private String extra = null;
	/**
	 * Id of the last clip handed to mediaPlayer; a tap whose id equals it is treated as a replay
	 * or stop of the same clip.
	 */
	private String audio = "111";
	/**
	 * IDs already requested, in jsonArray order; its size is the index of the next ID onLoadMore
	 * will take.
	 */
	private List<String> listIDS = new ArrayList<String>();
	private List<String> listIDSS = new ArrayList<String>();
	/**
	 * num, index and stepDelay are recomputed on every clip start from the tapped row's interval
	 * string.
	 */
	private int num;
	private int index;
	private int stepDelay;
	private GifDecoder.GifFrame[] frameList;
	private Uri url;
	CountDownTimer timer;
    /**
     * Replaced on each onRefresh or onLoadMore call, so only the handler from the most recent call
     * receives later messages.
     */
    private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wholearmy_view, container, false);
		init(view);
		return view;
	}

	/**
	 * Only looks up the grid and the empty-state layout; the adapter is set later, once detail
	 * data arrives in case 12 or LOAD_OVER.
	 */
	private void init(View view) {
		lv_daiyu_order = (SDGridView) view
				.findViewById(R.id.gridview);
		lv_daiyu_order.setSelector(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// 22: list of recommended IDs, 12: recommendation details, 11: home data
	private  android.os.Handler handlers = new android.os.Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message codes with no case here, such as the 10 the loaders send on an empty line,
			// fall through and are ignored.
			switch (msg.what)
			{

				// Saves the raw home JSON through SP before parsing, so it is stored even when the
				// Message check fails.
				case 11:
					HttpUtil.dismissProgress();
					String value = (String) msg.obj;
					SP.saveHome(value);
					Map<String, Object> map = HttpUtil.getMapForJson(value);
					if (map == null){
						return;
					}
					// listAll is replaced only when Message equals the literal string; any other
					// reply leaves the previous list in place.
					if (map.get("Message").toString().equals("成功")) {
						listAll = HttpUtil.getListForJson(map.get("Data")
								.toString());
					}
					break;
				// Response from loadRecommentAudio, or from SHUAXIN_OVER, carrying the details of
				// up to ten recommended users.
				case 12:
					HttpUtil.dismissProgress();
					String values = (String) msg.obj;
					Log.i("lllllllllllll",values);
					Map<String, Object> maps = HttpUtil.getMapForJson(values);
					if (maps == null)
						return;
					// On a matching Message the old rows and IDs are cleared and replaced, so this
					// path shows a fresh first page rather than appending.
					if (maps.get("Message").toString().equals("成功")) {
						if (listAlls != null && !listAlls.isEmpty()) {
							listAlls.clear();
						}
						if (!listID.isEmpty() || listID != null) {
							listID.clear();
						}
						listAlls = HttpUtil.getListForJson(maps.get("Data")
								.toString());
						// An empty or unparsable Data list leaves the old adapter on the grid and
						// only reveals the empty-state layout.
						if (listAlls != null && listAlls.size() > 0) {

							for (int i = 0; i < listAlls.size(); i++) {
								listID.add(listAlls.get(i).get("RecommendID")
										.toString());

							}
							// listAllMup is whatever handlery has stored so far and may still be
							// null if the game request has not answered yet.
							final RecommenAdapter2 recommenAdapter = new RecommenAdapter2(
									getActivity(), listAlls, listyxlmtime,
									listwzrytime, listjdqstime, listcjzctime,
									listqjcjtime, listyxlm, listwzry, listjdqs,
									listcjzc, listqjcj, listAllMup);
							recommenAdapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(recommenAdapter);

							// Tapping a user's own id opens PersonDataActivity; any other id opens
							// DaiyuPjActivity2 with that id in the pjUserID extra.
							recommenAdapter
									.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
										@Override
										public void onDeleteClick1(String p) {
											if (p.equals(SP.getUserId()))
											{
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

							// Voice-tap handler. p is the clip id, view the tapped row, interval
							// the clip length string and strType selects the URL base.
							recommenAdapter
									.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
										@Override
										public void onDeleteClick6(
												String p,
												View view,
												String interval,
												String strType) {
											// Any earlier player is reused here and only replaced
											// in the branches below, so a tap never leaves
											// mediaPlayer null.
											times = interval;

											if (mediaPlayer == null) {
												mediaPlayer = new MediaPlayer();
											}

											// Same clip as last time: if it is playing, this tap
											// stops it, otherwise it starts the clip again from a
											// new player.
											if (p.equals(audio)) {
												if (mediaPlayer == null) {
													mediaPlayer = new MediaPlayer();
												}
												// stop() followed by prepare() and seekTo(0) leaves
												// the player ready at the start, and the animation
												// is cleared so the icon stops spinning.
												if (mediaPlayer.isPlaying()) {
													try {
														mediaPlayer.stop();
														mediaPlayer.prepare();
														mediaPlayer.seekTo(0);
														iv.clearAnimation();
													} catch (IllegalStateException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
												} else {
													// The old player is released before a new one is
													// created, so only one native player is held at a
													// time.
													mediaPlayer.release();
													mediaPlayer = new MediaPlayer();

													// A strType of "1" selects the IP_IMAGE_URLDT
													// base and anything else selects IP_IMAGE_URLs. The
													// clip id is appended as the path.
													if (strType
															.equals("1"))
														uri = Uri
																.parse(MyApplication.IP_IMAGE_URLDT
																		+ p);
													else
														uri = Uri
																.parse(MyApplication.IP_IMAGE_URLs
																		+ p);
													// iv is rebound to the icon in the tapped row, so
													// later clearAnimation calls stop the icon of the
													// clip that was last started.
													try {
														iv = (ImageView) view
																.findViewById(R.id.chang);
														circle_anim = AnimationUtils
																.loadAnimation(
																		getActivity(),
																		R.anim.anim_round_rotate);
														LinearInterpolator lin = new LinearInterpolator();
														circle_anim
																.setInterpolator(lin);

														if (circle_anim != null)
															iv.startAnimation(circle_anim);
														// setDataSource throws IOException or
														// IllegalArgumentException for an unusable URI; the
														// catches below only log it, so the icon keeps
														// spinning and audio keeps its old value.
														mediaPlayer
																.setDataSource(
																		getActivity()

																		, uri);
														// prepareAsync returns at once, and this listener
														// starts playback when buffering finishes; it
														// removes itself first so a later prepare() cannot
														// restart the clip.
														mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
															@Override
															public void onPrepared(MediaPlayer mp) {
																mp.setOnPreparedListener(null);
																mp.start();
															}
														});
														mediaPlayer.prepareAsync();
														int num1 = Integer
																.parseInt(interval);
														// Integer division: interval "15" gives num 15 and
														// stepDelay 1000/15 = 66. Any interval above 225,
														// such as "300", gives num 0 and so stepDelay 0. An
														// interval of "0" gives 0 rather than throwing.
														num = num1 != 0 ? 225 / num1 : 0;
														index = 0;
														stepDelay = num != 0 ? 1000 / num : 0;
														// audio is only updated once the clip is handed to
														// the player. If that fails, the next tap is still
														// treated as a different clip.
														audio = p;
														MobclickAgent
																.onEvent(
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
												// Different clip: the current one is stopped if it
												// is playing, then the player is replaced exactly as
												// in the same-clip restart path.
												if (mediaPlayer.isPlaying()) {
													try {
														mediaPlayer.stop();
														mediaPlayer.prepare();
														mediaPlayer.seekTo(0);
														iv.clearAnimation();
													} catch (IllegalStateException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
												}
												mediaPlayer.release();
												mediaPlayer = new MediaPlayer();
												if (strType
														.equals("1"))
													uri = Uri
															.parse(MyApplication.IP_IMAGE_URLDT
																	+ p);
												else
													uri = Uri
															.parse(MyApplication.IP_IMAGE_URLs
																	+ p);
												try {
													iv = (ImageView) view
															.findViewById(R.id.chang);
													circle_anim = AnimationUtils
															.loadAnimation(
																	getActivity(),
																	R.anim.anim_round_rotate);
													LinearInterpolator lin = new LinearInterpolator();
													circle_anim
															.setInterpolator(lin);

													if (circle_anim != null)
														iv.startAnimation(circle_anim);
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
													int num1 = Integer
															.parseInt(interval);
													num = num1 != 0 ? 225 / num1 : 0;
													index = 0;
													stepDelay = num != 0 ? 1000 / num : 0;
													audio = p;
													MobclickAgent
															.onEvent(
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
											// Set after both branches, so it also lands on a
											// player that was just stopped; on natural completion
											// it stops the spinning icon of the last started clip.
											mediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
														public void onCompletion(
																MediaPlayer arg0) {
															iv.clearAnimation();
														}
													});
										}
									});

						} else {
							// Only this code path makes the empty-state layout visible; nothing
							// here hides it again.
							ll_zwsj.setVisibility(View.VISIBLE);
						}
					}
					else {
						// A non-matching reply shows the server's own Message text as a toast.
						ToastMessage.show(getActivity(),
								maps.get("Message").toString());
						ll_zwsj.setVisibility(View.VISIBLE);
					}
					break;
				// Reply from loadRecommentAllAudioID; a null map or a non-matching Message leaves
				// listIDS empty and sends no detail request.
				case 22:
					HttpUtil.dismissProgress();
					Map<String, Object> mapi = HttpUtil.getMapForJson((String) msg.obj);
					// Cleared first so listIDS always starts again from the first ID of the new
					// list; onLoadMore relies on that to compute its offset.
					listIDS.clear();
					if(mapi != null && mapi.get("Message").toString().equals("成功")){
						try {
							jsonArray = new JSONArray(mapi.get("Data").toString());
							// Takes exactly ten IDs. If the array is shorter, get throws a
							// JSONException that the catch logs, and listIDS keeps only the IDs
							// read before it.
							for (int i = 0; i < 10; i++) {
								listIDS.add(jsonArray.get(i).toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Turns the list into a comma-separated parameter: ["7", "9", "12"] prints
						// as "[7, 9, 12]", and trimming the brackets and removing spaces gives
						// "7,9,12".
						loadRecommentAudio(listIDS.toString().substring(1,
								listIDS.toString().length() - 1).replaceAll(" ",
								""));
					}
			}
		}
	};

	/**
	 * Network work runs on a new thread and only the first response line is read; it is posted to
	 * handlers as code 22, or 10 when that line is empty.
	 */
	private void loadRecommentAllAudioID() {
		final long timeCuo = System.currentTimeMillis();

		new Thread() {
			public void run() {
				try {
					// Nonstr is the MD5 of MyApplication.key, the same timestamp sent in
					// Timestamp, and the user token, so both values come from the single timeCuo.
					StringBuilder path = new StringBuilder(
							MyApplication.IP_USER + "GetRecommendUserID")
							.append("?userID=").append(SP.getUserId())
							.append("&gameID=").append("6")
							.append("&Timestamp=").append(timeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + timeCuo
									+ SP.getUserToken()));
					URL url = new URL(path.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					// Only the first line is read, so the response must be on a single line. Any
					// exception, including a null line, is caught below and nothing is posted.
					String line = reader.readLine();
					Message msg = new Message();
					if (line.equals("") || line == null) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 22;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * ID is the comma-separated RecommendID list built in case 22; the reply is posted to handlers
	 * as code 12.
	 */
	private void loadRecommentAudio(final String ID) {
		final long timeCuo = System.currentTimeMillis();

		new Thread() {
			public void run() {
				try {
					StringBuilder path = new StringBuilder(
							MyApplication.IP_USER + "GetRecommendUser")
							.append("?userID=").append(SP.getUserId())
							.append("&gameID=").append("6")
							.append("&RecommendID=").append(ID)
							.append("&Timestamp=").append(timeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + timeCuo
									+ SP.getUserToken()));
					URL url = new URL(path.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String line = reader.readLine();
					Message msg = new Message();
					if (line.equals("") || line == null) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 12;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Receives only the GetGame reply, stores it through SP.saveItemID, and keeps the parsed Data
	 * as listAllMup for later adapters.
	 */
	private Handler handlery = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 12:
					HttpUtil.dismissProgress();
					String values = (String) msg.obj;
					SP.saveItemID(values);
					Map<String, Object> maps = HttpUtil.getMapForJson(values);

					if (maps == null)

						return;
					if (maps.get("Message").toString().equals("成功")) {
						listAllMup = HttpUtil.getListForJson(maps.get("Data")
								.toString());
					}
					break;
			}
		}
	};
	/**
	 * The signature is MD5(key + timestamp) with no user token, unlike the user requests. The
	 * reply reaches handlery as code 12, which never touches the grid.
	 */
	private void loadGame() {
		final long timeCuo = System.currentTimeMillis();

		new Thread() {
			public void run() {
				try {
					StringBuilder path = new StringBuilder(
							MyApplication.IP_GAME + "GetGame").append("?Timestamp=")
							.append(timeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + timeCuo));

					URL url = new URL(path.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String line = reader.readLine();
					Message msg = new Message();
					if (line.equals("") || line == null) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlery.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 12;
						handlery.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Rewinds rather than releases, so a clip can be played again after resume without creating a
	 * player.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			try {
				// The listener is cleared first so the start-on-prepared callback cannot start
				// playback again once the fragment is paused.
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
	 * Starts a refresh by re-fetching the ID list; case 22 then requests the first ten details,
	 * and case 12 replaces the grid contents.
	 */
	public void onRefresh() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SHUAXIN_NEW_DATE:
						loadRecommentAllAudioID();
						break;
					// Resets the paging state and forwards the response text to handlers as code
					// 12, or as code 10 when it is empty.
					case SHUAXIN_OVER:
						pageIndex = 1;
						pageSize = 10;
						page = 9;
						String value = (String) msg.obj;
						Message msg1 = new Message();
						if (value.equals("") || value == null) {
							msg1.obj = "shibailo";
							msg1.what = 10;
							handlers.sendMessage(msg1);
						} else {
							msg1.obj = value;
							msg1.what = 12;
							handlers.sendMessage(msg1);
						}
						break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	/**
	 * Each call installs a new handler and posts LOAD_NEW_DATE to it. That step picks the next
	 * IDs, fetches them on a background thread, and then LOAD_OVER appends the rows.
	 */
	public void onLoadMore() {


		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case LOAD_NEW_DATE:
						// take the next (up to 10) IDs not loaded yet
						if (!listIDSS.isEmpty()) {
							listIDSS.clear();
						}
						if (jsonArray == null) {
							break;
						}
						// Example: with 25 IDs and 10 already in listIDS, i runs from 10 to 24.
						// Only indexes 10 to 19 are added, because listIDSS stops at 10, and
						// listIDS grows to 20. The start index is read once, so growing listIDS
						// inside the loop does not shift it.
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


						final long timeCuo = System.currentTimeMillis();
						new Thread() {
							@Override
							public void run() {
								try {
									// listIDSS is turned into a "a,b,c" parameter the same way as
									// in case 22; when it is empty the request carries an empty
									// RecommendID.
									StringBuilder path = new StringBuilder(
											MyApplication.IP_USER
													+ "GetRecommendUser")
											.append("?userID=")
											.append(SP.getUserId())
											.append("&gameID=")
											.append("6")
											.append("&RecommendID=")
											.append(listIDSS
													.toString()
													.substring(
															1,
															listIDSS.toString()
																	.length() - 1)
													.replaceAll(" ", ""))
											.append("&Timestamp=")
											.append(timeCuo)
											.append("&Nonstr=")
											.append(JsonUtil.MD5(MyApplication.key
													+ timeCuo
													+ SP.getUserToken()));
									URL url = new URL(path.toString());
									HttpURLConnection conn = (HttpURLConnection) url
											.openConnection();
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(conn
													.getInputStream(), "utf-8"));
									String line = reader.readLine();
									Message msg = new Message();
									msg.obj = line;
									msg.what = LOAD_OVER;
									// The response goes back to the same handler field as
									// LOAD_OVER, on the handler's thread.
									handler.sendMessage(msg);
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();

						break;
					// A null map or a non-matching Message leaves listAlls and the grid as they
					// were.
					case LOAD_OVER:
						String values = (String) msg.obj;
						Map<String, Object> maps = HttpUtil.getMapForJson(values);
						if (maps == null)
							return;
						if (maps.get("Message").toString().equals("成功")) {
							List<Map<String, Object>> listAllss = HttpUtil
									.getListForJson(maps.get("Data").toString());
							// New rows are appended, and a fresh adapter over the whole list
							// replaces the old one, so the earlier rows and taps stay valid.
							if (listAlls == null) {
								listAlls = new ArrayList<Map<String, Object>>();
							}
							listAlls.addAll(listAllss);
							RecommenAdapter2 recommenAdapters = new RecommenAdapter2(
									getActivity(), listAlls, listyxlmtime,
									listwzrytime, listjdqstime, listcjzctime,
									listqjcjtime, listyxlm, listwzry, listjdqs,
									listcjzc, listqjcj, listAllMup);
							recommenAdapters.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(recommenAdapters);
							// Scrolls to the end of the previous page, because replacing the
							// adapter would otherwise reset the grid to the top. The first
							// load-more uses position 9, the next 19.
							lv_daiyu_order.setSelection(page);
							page = page + 10;

							recommenAdapters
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

							// Voice-tap handling identical to the handler attached in case 12; it
							// shares the same mediaPlayer, iv and audio fields, so a clip started
							// before a load-more is still stopped correctly.
							recommenAdapters
									.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
										@Override
										public void onDeleteClick6(
												String p,
												View view,
												String interval,
												String strType) {
											times = interval;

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
													} catch (IllegalStateException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
												} else {
													mediaPlayer.release();
													mediaPlayer = new MediaPlayer();

													if (strType
															.equals("1"))
														uri = Uri
																.parse(MyApplication.IP_IMAGE_URLDT
																		+ p);
													else
														uri = Uri
																.parse(MyApplication.IP_IMAGE_URLs
																		+ p);
													try {
														iv = (ImageView) view
																.findViewById(R.id.chang);
														circle_anim = AnimationUtils
																.loadAnimation(
																		getActivity(),
																		R.anim.anim_round_rotate);
														LinearInterpolator lin = new LinearInterpolator();
														circle_anim
																.setInterpolator(lin);

														if (circle_anim != null)
															iv.startAnimation(circle_anim);
														mediaPlayer
																.setDataSource(
																		getActivity()

																		, uri);
														mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
															@Override
															public void onPrepared(MediaPlayer mp) {
																mp.setOnPreparedListener(null);
																mp.start();
															}
														});
														mediaPlayer.prepareAsync();
														int num1 = Integer
																.parseInt(interval);
														num = num1 != 0 ? 225 / num1 : 0;
														index = 0;
														stepDelay = num != 0 ? 1000 / num : 0;
														audio = p;
														MobclickAgent
																.onEvent(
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
												if (mediaPlayer.isPlaying()) {
													try {
														mediaPlayer.stop();
														mediaPlayer.prepare();
														mediaPlayer.seekTo(0);
														iv.clearAnimation();
													} catch (IllegalStateException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
												}
												mediaPlayer.release();
												mediaPlayer = new MediaPlayer();
												if (strType.equals("1"))
													uri = Uri
															.parse(MyApplication.IP_IMAGE_URLDT
																	+ p);
												else
													uri = Uri
															.parse(MyApplication.IP_IMAGE_URLs
																	+ p);
												try {
													iv = (ImageView) view
															.findViewById(R.id.chang);
													circle_anim = AnimationUtils
															.loadAnimation(
																	getActivity(),
																	R.anim.anim_round_rotate);
													LinearInterpolator lin = new LinearInterpolator();
													circle_anim
															.setInterpolator(lin);

													if (circle_anim != null)
														iv.startAnimation(circle_anim);
													mediaPlayer
															.setDataSource(
																	getActivity()
																	, uri);
													mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
														@Override
														public void onPrepared(MediaPlayer mp) {
															mp.setOnPreparedListener(null);
															mp.start();
														}
													});
													mediaPlayer.prepareAsync();
													int num1 = Integer
															.parseInt(interval);
													num = num1 != 0 ? 225 / num1 : 0;
													index = 0;
													stepDelay = num != 0 ? 1000 / num : 0;
													audio = p;
													MobclickAgent
															.onEvent(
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
											mediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
														public void onCompletion(
																MediaPlayer arg0) {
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


	/**
	 * Puts the static paging values back to their start values, since they would otherwise carry
	 * over to the next instance, and frees the native player.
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

	/**
	 * Both requests run in parallel on separate threads, so nothing decides whether listAllMup or
	 * the recommendation list arrives first.
	 */
	@Override
	public void fetchData() {
		loadGame();
		loadRecommentAllAudioID();
	}






	}
