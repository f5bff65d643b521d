/*
 * Shows a banner of activities and a grid of recommended users whose voice clips can be played in
 * place. fetchData starts two independent chains of background requests: the game list, then the
 * full recommended-ID list, then the first ten users; and the activity list, which feeds the
 * banner. Worker threads only fetch one line of text and post it as a Message, and the Handlers
 * parse it and touch the views. onLoadMore takes the next ten IDs from the stored ID array and
 * appends those users. A single shared MediaPlayer plays one clip at a time, and the tapped row's
 * icons are kept in fields so they can be reset later.
 */
package com.sytalia.daiyu.fragment;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.RecommenAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.holder.HolderCreator;
import com.sytalia.daiyu.holder.ViewHolder;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.CircleViewPager;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.DataBean;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.MyViewHolder;
import com.sytalia.daiyu.util.XCRoundRectImageView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.sytalia.daiyu.viewpager.CycleViewPager;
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
 * 代娱热点模块
 */
public class RecommenFragment extends BasePageFragment implements AdapterView.OnItemClickListener{

	/**
	 * 下拉刷新
	 */
	public static final int SHUAXIN_NEW_DATE = 0x003;
	public static final int SHUAXIN_OVER = 0x004;

	/**
	 * 上拉加载更多
	 */
	public static final int LOAD_NEW_DATE = 0x005;
	public static final int LOAD_OVER = 0x006;
	/**
	 * Replaced with a new Handler by every onRefresh and onLoadMore call, so only the most recent
	 * one receives later messages.
	 */
	private Handler handler;
	/**
	 * Activity entries from the case 11 response; initData builds the banner items from it, and
	 * the banner click handler indexes it by page position.
	 */
	private List<Map<String, Object>> listAll = 
			new ArrayList<Map<String, Object>>();
	/**
	 * Rows shown in the grid: replaced when the first batch arrives (case 12) and extended by each
	 * load-more batch.
	 */
	private List<Map<String, Object>> listAlls = 
			new ArrayList<Map<String, Object>>();
	/**
	 * Game list from the loadGame response, handed to every adapter together with the user rows.
	 */
	private List<Map<String, Object>> listAllMup =
			new ArrayList<Map<String, Object>>();
	/**
	 * Every recommended ID requested so far; its size is where the next load-more batch starts in
	 * jsonArray.
	 */
	private List<String> listIDS = new ArrayList<String>();
	/**
	 * Only the IDs of the current load-more batch, at most ten, joined into the request by the
	 * worker thread.
	 */
	private List<String> listIDSS = new ArrayList<String>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<XCRoundRectImageView> views = new ArrayList<XCRoundRectImageView>();
	private SDGridView gv;// 代娱动态
	/**
	 * Grid position to scroll to after a load-more batch is shown; starts at 9 and grows by 10 per
	 * successful batch.
	 */
	private int page = 9;
	private int s = 0;
	private List<String> listyxlm = new ArrayList<String>();
	private List<String> listwzry = new ArrayList<String>();
	private List<String> listjdqs = new ArrayList<String>();
	private List<String> listcjzc = new ArrayList<String>();
	private List<String> listqjcj = new ArrayList<String>();
	/**
	 * These ten string lists are passed unchanged to every RecommenAdapter2 built here.
	 */
	private List<String> listyxlmtime = new ArrayList<String>();
	private List<String> listwzrytime = new ArrayList<String>();
	private List<String> listjdqstime = new ArrayList<String>();
	private List<String> listcjzctime = new ArrayList<String>();
	private List<String> listqjcjtime = new ArrayList<String>();
	/**
	 * Full recommended-ID array from the case 22 response; it stays null until that response
	 * arrives, which onLoadMore checks.
	 */
	private JSONArray jsonArray;
	/**
	 * RecommendID of each row in the first batch, rebuilt on every case 12 response.
	 */
	private List<String> listID = new ArrayList<String>();
	private Context context;
	private String pendingText = null;
	/**
	 * One player shared by all rows; it is released and replaced whenever a different clip starts,
	 * and is released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private LinearLayout ll_zwsj;
	private CycleViewPager cycleViewPager;
	/**
	 * Banner items built by initData, which appends to this list without clearing it.
	 */
	private List<DataBean> mList=new ArrayList<DataBean>();
	private List<Integer> mListInt = new ArrayList<Integer>();
	private CircleViewPager mViewPager2;
	private View headerView;
	private GifDecoder.GifFrame[] frameList;
	private Uri url;
	private String strData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's root layout; it holds the grid and the empty-data layout.
		View view = inflater.inflate(R.layout.recommen_view, container, false);
		// Inflated without a parent; the banner pager is looked up inside this header.
		headerView = View.inflate(getActivity(), R.layout.list_mine_header, null);
		mViewPager2 = (CircleViewPager) headerView.findViewById(R.id.viewpager2);
		// Looked up through the child fragment manager because it is declared as a nested fragment
		// in the layout.
		cycleViewPager = (CycleViewPager) getChildFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		context=getActivity();
		init(view);
		return view;
	}
	
	/**
	 * Binds the grid and the empty-data layout from the root view; it must run before any response
	 * reaches the Handlers, which use both.
	 */
	private void init(View view) {
		gv = (SDGridView) view.findViewById(R.id.gridview);
		// A transparent selector removes the grid's default pressed highlight.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Layout shown when the user list is empty or the request reports a failure.
		ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
	}
	
	/**
	 * Starts the analytics page session; onPause ends it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecommenFragment"); 
		MobclickAgent.onResume(getActivity());
	}

	/**
	 * Requests the activity list with type=1 on a new thread and posts the first line of the
	 * response as message 11, or message 10 when that line is empty.
	 */
	private void loadActivityCenter(){
		// Read once so the same timestamp goes into the URL and into the hashed Nonstr value.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(MyApplication.IP_SUGGEST+
							"GetActivityList").append("?type=")
							.append(1).append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key +lTimeCuo));
					URL url1 = new URL(url.toString());
					HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
					BufferedReader bf = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "utf-8"));
					// Only the first line of the response is read, so the server's JSON must fit
					// on one line.
					String data = bf.readLine();
					Message msg = new Message();
					// Message 10 has no case in handlers, so an empty response ends in the default
					// branch and nothing is shown.
					if (!data.equals("") && data != null) {
						msg.obj = data;
						msg.what = 11;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					bf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Requests every recommended user ID for game 0 and posts the response as message 22; the
	 * Nonstr hash here also includes the user token.
	 */
	private void loadRecommentAllAudioID() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {

			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(MyApplication.IP_USER +
							"GetRecommendUserID")
							.append("?userID=").append(SP.getUserId())
							.append("&gameID=").append("0")
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key 
									+ lTimeCuo + SP.getUserToken()));
					URL url1 = new URL(url.toString());
					HttpURLConnection conn = (HttpURLConnection) 
							url1.openConnection();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String data = bf.readLine();
					Message msg = new Message();
					if (!data.equals("") && data != null) {
						msg.obj = data;
						msg.what = 22;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					bf.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	/**
	 * Requests the full data for the given IDs, a comma-separated string without spaces, and posts
	 * it as message 12.
	 */
	private void loadRecommentAudio(final String ID) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {

			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(MyApplication.IP_USER +
							"GetRecommendUser")
							.append("?userID=").append(SP.getUserId())
							.append("&gameID=").append("0")
							.append("&RecommendID=").append(ID)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key 
									+ lTimeCuo + SP.getUserToken()));
					URL url1 = new URL(url.toString());
					HttpURLConnection conn = (HttpURLConnection) 
							url1.openConnection();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					String data = bf.readLine();
					Message msg = new Message();
					if (!data.equals("") && data != null) {
						msg.obj = data;
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					bf.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	/**
	 * Static fields are shared by every instance of this fragment; onDestroy puts the paging
	 * values back to their starting numbers.
	 */
	static String TotalPages="0";
	private static int pageIndex = 1;// 当前页
	private static int pageSize = 10;// 每一页请求的条数
	/**
	 * Receives the responses posted by the worker threads, keyed by msg.what: 22 is the ID list,
	 * 11 the activities and 12 the user rows.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				HttpUtil.dismissProgress();
				Map<String, Object> stateMap = HttpUtil
						.getMapForJson(strData);
				if (stateMap == null) {
					return;
				}
				if (stateMap != null) {
					stateMap.get("Message").toString().equals("成功");
				}
				break;
			case 22:
				// 推荐用户ID列表，先取前10个加载
				HttpUtil.dismissProgress();
				Map<String, Object> idMap = HttpUtil
						.getMapForJson((String) msg.obj);
				if (idMap == null) {
					return;
				}
				// Clearing here makes a refresh start again from the first ten IDs.
				listIDS.clear();
				if (idMap.get("Message").toString().equals("成功")) {
					try {
						// Kept in a field so onLoadMore can take later IDs from it.
						jsonArray = new JSONArray(idMap.get("Data").toString());
						// The count is fixed at ten. With only six IDs, get(6) throws a
						// JSONException, which is caught, so listIDS keeps the six and they are
						// still requested below.
						for (int i = 0; i < 10; i++) {
							listIDS.add(jsonArray.get(i).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// List.toString gives "[12, 34]"; cutting off the brackets and removing the
					// spaces turns it into "12,34" for the RecommendID parameter.
					loadRecommentAudio(listIDS.toString()
							.substring(1, listIDS.toString().length() - 1)
							.replaceAll(" ", ""));
				}
				break;
						case 11:// 解析广告
							HttpUtil.dismissProgress();
							String listData = (String) msg.obj;
							Log.i("bzxczzvx", listData);
							// The raw response is stored through SP before parsing, even if it
							// later turns out to be a failure.
							SP.saveHome(listData);
							Map<String, Object> maplist = HttpUtil
									.getMapForJson(listData);
							if (maplist == null) {
								return;
							}
							if (maplist.get("Message").toString().equals("成功")) {
								// 转换集合
								listAll = HttpUtil.getListForJson(maplist.get("Data")
										.toString());
								// initData has to fill mList before setViewPager hands that list
								// to the pager.
								initData();//列表数据整合
								setViewPager();//设置图片轮播器
							}
							break;
			case 12:
				// 推荐用户列表
				HttpUtil.dismissProgress();
				String data1 = (String) msg.obj;
				Log.i("fasaf", data1);
				Map<String, Object> map = HttpUtil
						.getMapForJson(data1);
				if (map.get("Message").toString()
						.equals("成功")) {
					if (!listAlls.isEmpty()
							|| listAlls != null) {
						listAlls.clear();
					}
					if (!listID.isEmpty()
							|| listID != null) {
						listID.clear();
					}
					// A new list from the parser replaces the cleared one, so rows that load-more
					// appended earlier are dropped.
					listAlls = HttpUtil.getListForJson(map
							.get("Data").toString());
					if (listAlls == null
							|| listAlls.size() <= 0) {
						// A missing or empty Data list shows the empty-data layout.
						ll_zwsj.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < listAlls.size(); i++) {
							listID.add(listAlls.get(i).get("RecommendID").toString());
						}

						// A new adapter is built for every response instead of updating the old
						// one; the click listeners below must be attached to this adapter each
						// time.
						final RecommenAdapter2 ca = new RecommenAdapter2(
								RecommenFragment.this.getActivity(),
								listAlls,listyxlmtime, listwzrytime, 
								listjdqstime, listcjzctime,
								listqjcjtime,listyxlm,listwzry, listjdqs,
								listcjzc, listqjcj,listAllMup);
						ca.notifyDataSetChanged();
						gv.setAdapter(ca);
						// Avatar tap: the user's own ID opens PersonDataActivity; any other ID
						// opens DaiyuPjActivity2 with that ID as pjUserID and logs an analytics
						// event.
						ca.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
							@Override
							public void onDeleteClick1(String i) {
								if (i.equals(SP
										.getUserId())) {
									Intent intent = new Intent(
											RecommenFragment.this
													.getActivity(),
											PersonDataActivity.class);
									RecommenFragment.this
											.startActivity(intent);
								} else {
									Intent intent = new Intent(
											RecommenFragment.this
													.getActivity(),
											DaiyuPjActivity2.class);
									intent.putExtra(
											"pjUserID", i);
									RecommenFragment.this
											.startActivity(intent);
									MobclickAgent.onEvent(
											RecommenFragment.this
													.getActivity(),
											"homePagePond_DetailTap");
								}
							}
						});
						// Clip tap: i is the clip path appended to a base URL, time is its
						// duration as a string, and Imgtype "1" selects IP_IMAGE_URLDT, while any
						// other value selects IP_IMAGE_URLs.
						ca.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
							@Override
							public void onDeleteClick6(final String i,
									final View view, final String time,String Imgtype) {
								times=time;
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								}
								// Tapping the clip stored in audio toggles it: a playing clip is
								// stopped, and otherwise it starts again from the beginning.
								if (i.equals(audio)) {
									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
									}
									// stop, then prepare, then seekTo(0) rewinds the player to a
									// prepared state at the start, and both icons go back to their
									// idle drawables.
									if (mediaPlayer.isPlaying()) {
										try {
											mediaPlayer.stop();
											mediaPlayer.prepare();
											mediaPlayer.seekTo(0);
											imageView12.setBackgroundResource(R.drawable.yinglangjt);
															img_bf.setBackgroundResource(R.drawable.bofangstart);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										// setDataSource only works on a player in the idle state,
										// so the old one is released and a fresh one is built.
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();
										if(Imgtype.equals("1")){
											uri = Uri
													.parse(MyApplication.IP_IMAGE_URLDT
															+ i);
										}else{
											uri = Uri
													.parse(MyApplication.IP_IMAGE_URLs
															+ i);
										}
										try {
											// The icon fields are pointed at the tapped row so
											// that a later stop or the completion callback updates
											// this row.
											iv = (ImageView) view
													.findViewById(R.id.chang);
											img_bf = (ImageView) view
													.findViewById(R.id.img_bf);
											imageView12 = (ImageView) view
													.findViewById(R.id.imageView12);
											imageView12.setBackgroundDrawable(null);
											circle_anim = AnimationUtils
													.loadAnimation(
															getActivity(),
															R.anim.anim_round_rotate);
											LinearInterpolator interpolator = new LinearInterpolator();
											circle_anim
													.setInterpolator(interpolator);
											mediaPlayer.setDataSource(
													getActivity(), uri);
											// The listener removes itself before starting, so it
											// fires once; prepareAsync keeps the network load off
											// the UI thread.
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.setOnPreparedListener(null);
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();
											// Example: time "5" gives frameStep 225/5 = 45 and
											// frameDelay 1000/45 = 22; time "0" gives 0 for both
											// and avoids dividing by zero. A non-numeric time
											// throws NumberFormatException, which the
											// IllegalArgumentException catch handles after
											// prepareAsync has already started the clip.
											int p=Integer.parseInt(times);
											frameStep =   p!=0?225/p:0;
									        index = 0;
									        frameDelay = frameStep!=0?1000/frameStep:0;
											// Shows the animated GIF in the row while the clip
											// plays.
											Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
											// Records the playing clip so a second tap on it takes
											// the toggle branch.
											audio=i;
											MobclickAgent.onEvent(getActivity(),
													"homePagePond_playVoice");
											// Switches the row's button to the stop icon.
											img_bf.setBackgroundResource(R.drawable.stopjt);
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
									// When a different clip is tapped, the one playing is stopped
									// first; at this point the icon fields still point at the
									// previous row, so that row's icons are reset.
									if (mediaPlayer.isPlaying()) {
										try {
											mediaPlayer.stop();
											mediaPlayer.prepare();
											mediaPlayer.seekTo(0);
											imageView12.setBackgroundResource(R.drawable.yinglangjt);
															img_bf.setBackgroundResource(R.drawable.bofangstart);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} 
									// Unlike the toggle branch, the player is always rebuilt here
									// because the new clip needs a new data source.
									mediaPlayer.release();
									mediaPlayer = new MediaPlayer();
									if(Imgtype.equals("1")){
										uri = Uri
												.parse(MyApplication.IP_IMAGE_URLDT
														+ i);
									}else{
										uri = Uri
												.parse(MyApplication.IP_IMAGE_URLs
														+ i);
									}
									try {
										iv = (ImageView) view
												.findViewById(R.id.chang);
										imageView12 = (ImageView) view
												.findViewById(R.id.imageView12);
										imageView12.setBackgroundDrawable(null);
										img_bf = (ImageView) view
												.findViewById(R.id.img_bf);
										circle_anim = AnimationUtils
												.loadAnimation(
														getActivity(),
														R.anim.anim_round_rotate);
										LinearInterpolator interpolator = new LinearInterpolator();
										circle_anim
												.setInterpolator(interpolator);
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
										int p=Integer.parseInt(times);
										frameStep =   p!=0?225/p:0;
								        index = 0;
								        frameDelay = frameStep!=0?1000/frameStep:0;
										Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
										audio=i;
										MobclickAgent.onEvent(getActivity(),
												"homePagePond_playVoice");
										img_bf.setBackgroundResource(R.drawable.stopjt);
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

								// 播放结束时触发
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											// Attached after each tap to the current player; it
											// resets the icons of the row held in the fields when
											// playback ends.
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												imageView12.setBackgroundResource(R.drawable.yinglangjt);
												img_bf.setBackgroundResource(R.drawable.bofangstart);
											}
										});
							}
						});
					}
				} else {
					// On a failure the server's Message text is shown as a toast and the
					// empty-data layout appears.
					ToastMessage.show(
							RecommenFragment.this.getActivity(),
							map.get("Message").toString());
					ll_zwsj.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Rewritten from the clip duration each time a clip starts.
	 */
	private int frameStep;
	private int frameDelay;
	private int index;
	
	/**
	 * 获取推荐用户ID和游戏项目
	 */
	private Handler handlery = new Handler() {
		// Handles the game-list response from loadGame; its case 12 is separate from case 12 in
		// handlers.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				HttpUtil.dismissProgress();
				String data1 = (String) msg.obj;
				// The raw response is stored through SP before it is parsed.
				SP.saveItemID(data1);
				Map<String, Object> map = HttpUtil
						.getMapForJson(data1);
				if (map == null) {
					return;
				}
				if (map.get("Message").toString()
						.equals("成功")) {
					// The ID request starts only after listAllMup is set, so the game list is in
					// place before any adapter is built.
					listAllMup = HttpUtil.getListForJson(map.get("Data").toString());
					loadRecommentAllAudioID();
				}

				break;
			default:
				break;
			}
		}
	};
	private TextView comm_time;
	CountDownTimer timer;
	private ImageView iv;
	private Uri uri;
	private Animation circle_anim;
	private String times;
	/**
	 * With this starting value, the first tap takes the different-clip branch unless a clip path
	 * is equal to it.
	 */
	private String audio="111";
	private ImageView imageView12;
	private String secondaryString;
	private ImageView img_bf;
	private int counter=0;
	/**
	 * Starts the game-to-users chain and the activity chain, which run in parallel and do not
	 * depend on each other.
	 */
	@Override
	public void fetchData() {
		loadGame();// 代娱内容栏目
		loadActivityCenter();
	}

	/**
	 * Runs loadGame again through a new handler, which repeats the whole chain: case 22 clears
	 * listIDS and case 12 replaces the rows.
	 */
	public void onRefresh() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					loadGame();
					break;
				}
			}
		};

		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	/**
	 * Builds a handler that takes the next batch of IDs, fetches them on a worker thread and
	 * appends the resulting rows.
	 */
	public void onLoadMore() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:// 得到更多数据
					// Before the ID list has arrived there is nothing to load more of.
					if (jsonArray == null) {
						return;
					}
					// Example: 25 IDs with 10 already loaded gives a loop from i = 10 to 24, which
					// adds only 10 through 19; the next call starts at 20 and adds five. The start
					// index is read once, so the growing listIDS does not move it.
					listIDSS.clear();
					for (int i = listIDS.size(); i < jsonArray
							.length(); i++) {
						if (listIDSS.size() < 10) {
							try {
								listIDSS.add(jsonArray.get(i)
										.toString());
								listIDS.add(jsonArray.get(i)
										.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					final long lTimeCuo = System.currentTimeMillis();
					// listIDSS is complete before the thread starts, so the URL it builds holds
					// exactly this batch. Once every ID has been used, the batch is empty and
					// RecommendID is sent as an empty string.
					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder url = new StringBuilder(
										MyApplication.IP_USER
												+ "GetRecommendUser")
										.append("?userID=")
										.append(SP.getUserId())
										.append("&gameID=")
										.append("0")
										.append("&RecommendID=")
										.append(listIDSS.toString()
												.substring(
														1,
														listIDSS.toString()
																.length() - 1)
												.replaceAll(" ", ""))
										.append("&Timestamp=")
										.append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil
												.MD5(MyApplication.key
														+ lTimeCuo
														+ SP.getUserToken()));
								URL url1 = new URL(url.toString());
								HttpURLConnection conn = (HttpURLConnection) url1
										.openConnection();
								BufferedReader bf = new BufferedReader(
										new InputStreamReader(
												conn.getInputStream(),
												"utf-8"));
								String data = bf.readLine();
								Message msg = new Message();
								// Unlike the other loaders, this posts the line even when it is
								// empty.
								msg.obj = data;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								bf.close();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case LOAD_OVER:// 加载更多收尾处理
					// Handles the load-more response, which comes back through the handler field.
					Map<String, Object> map = 
							HttpUtil.getMapForJson((String) msg.obj);
					if (map.get("Message").toString()
							.equals("成功")) {

						List<Map<String, Object>> t_list2 = HttpUtil
								.getListForJson(map.get("Data")
										.toString());
						// The new rows are added after the existing ones, so the grid keeps the
						// earlier batches.
						listAlls.addAll(t_list2);

						RecommenAdapter2 ca = new 
								RecommenAdapter2(RecommenFragment.this.getActivity(),
								listAlls,listyxlmtime, 
								listwzrytime, listjdqstime,
								listcjzctime, listqjcjtime,
								listyxlm,listwzry, listjdqs,
								listcjzc, listqjcj,listAllMup);
						ca.notifyDataSetChanged();
						// setSelection(page) moves the grid to the last row of the earlier
						// batches: position 9 after the first batch, then 19, and so on.
						gv.setAdapter(ca);
						// 设置list移动到一个位置
						gv.setSelection(page);
						ca.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
							@Override
							public void onDeleteClick1(String i) {
								if (i.equals(SP
										.getUserId())) {
									Intent intent = new Intent(
											RecommenFragment.this
													.getActivity(),
											PersonDataActivity.class);
									RecommenFragment.this
											.startActivity(intent);
								} else {
									Intent intent = new Intent(
											RecommenFragment.this
													.getActivity(),
											DaiyuPjActivity2.class);
									intent.putExtra(
											"pjUserID", i);
									RecommenFragment.this
											.startActivity(intent);
									MobclickAgent.onEvent(
											RecommenFragment.this
													.getActivity(),
											"homePagePond_DetailTap");
								}
							}
						});
						// The same toggle logic as the listener attached in the first-batch case;
						// any change to one copy has to be made in the other too.
						ca.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
							@Override
							public void onDeleteClick6(final String i,
									final View view, final String time,String Imgtype) {
								times=time;
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
								}
								if (i.equals(audio)) {
									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
									}
									if (mediaPlayer.isPlaying()) {
										try {
											mediaPlayer.stop();
											mediaPlayer.prepare();
											mediaPlayer.seekTo(0);
											imageView12.setBackgroundResource(R.drawable.yinglangjt);
															img_bf.setBackgroundResource(R.drawable.bofangstart);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();
										if(Imgtype.equals("1")){
											uri = Uri
													.parse(MyApplication.IP_IMAGE_URLDT
															+ i);
										}else{
											uri = Uri
													.parse(MyApplication.IP_IMAGE_URLs
															+ i);
										}
										try {
											iv = (ImageView) view
													.findViewById(R.id.chang);
											img_bf = (ImageView) view
													.findViewById(R.id.img_bf);
											imageView12 = (ImageView) view
													.findViewById(R.id.imageView12);
											imageView12.setBackgroundDrawable(null);
											circle_anim = AnimationUtils
													.loadAnimation(
															getActivity(),
															R.anim.anim_round_rotate);
											LinearInterpolator interpolator = new LinearInterpolator();
											circle_anim
													.setInterpolator(interpolator);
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
											int p=Integer.parseInt(times);
											frameStep =   p!=0?225/p:0;
									        index = 0;
									        frameDelay = frameStep!=0?1000/frameStep:0;
											Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
											audio=i;
											MobclickAgent.onEvent(getActivity(),
													"homePagePond_playVoice");
											img_bf.setBackgroundResource(R.drawable.stopjt);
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
											imageView12.setBackgroundResource(R.drawable.yinglangjt);
															img_bf.setBackgroundResource(R.drawable.bofangstart);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} 
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();
									if(Imgtype.equals("1")){
										uri = Uri
												.parse(MyApplication.IP_IMAGE_URLDT
														+ i);
									}else{
										uri = Uri
												.parse(MyApplication.IP_IMAGE_URLs
														+ i);
									}
									try {
										iv = (ImageView) view
												.findViewById(R.id.chang);
										img_bf = (ImageView) view
												.findViewById(R.id.img_bf);
										imageView12 = (ImageView) view
												.findViewById(R.id.imageView12);
										imageView12.setBackgroundDrawable(null);
										circle_anim = AnimationUtils
												.loadAnimation(
														getActivity(),
														R.anim.anim_round_rotate);
										LinearInterpolator interpolator = new LinearInterpolator();
										circle_anim
												.setInterpolator(interpolator);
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
										int p=Integer.parseInt(times);
										frameStep =   p!=0?225/p:0;
								        index = 0;
								        frameDelay = frameStep!=0?1000/frameStep:0;
										Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
										audio=i;
										MobclickAgent.onEvent(getActivity(),
												"homePagePond_playVoice");
										img_bf.setBackgroundResource(R.drawable.stopjt);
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
												imageView12.setBackgroundResource(R.drawable.yinglangjt);
												img_bf.setBackgroundResource(R.drawable.bofangstart);
											}
										});
							}
						});
						// Advanced only on a successful batch, keeping it on the last row before
						// the next batch.
						page = page + 10;
					}

					break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}

	/**
	 * Puts the static paging values back to their starting numbers, because they outlive this
	 * instance, then releases the player and stops the banner's automatic scrolling.
	 */
	@Override
	public void onDestroy() {
		/*
		 * 销毁之后的引用赋值
		 */
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mViewPager2.stopLoop();
	}

	/**
	 * Requests the game list with a timestamp and its hashed Nonstr, and posts the response to
	 * handlery as message 12.
	 */
	private void loadGame() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder(MyApplication.IP_GAME
							+ "GetGame").append("?Timestamp=")
							.append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil
									.MD5(MyApplication.key + lTimeCuo));

					URL url1 = new URL(url.toString());

					HttpURLConnection conn = (HttpURLConnection) url1
							.openConnection();
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(
									conn.getInputStream(), "utf-8"));
					String data = bf.readLine();

					/*
					 * 12是网络加载信息到List里
					 */
					Message msg = new Message();
					if (!data.equals("") && data != null) {
						msg.obj = data;
						msg.what = 12;
						// Goes to handlery, not handlers, because handlers uses 12 for the user
						// rows.
						handlery.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlery.sendMessage(msg);
					}
					bf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Ends the analytics page session and stops any clip so that nothing keeps playing while the
	 * fragment is not visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecommenFragment");
		MobclickAgent.onPause(getActivity());
		if (mediaPlayer != null) {
			try {
				// Removing the prepared listener stops a pending prepareAsync from starting
				// playback after the pause.
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.stop();
				// Rewinds the player to a prepared state at the start; a player in the wrong state
				// throws IllegalStateException, which is caught, and the play icon is reset either
				// way.
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			img_bf.setBackgroundResource(R.drawable.bofangstart);
		}
	}

	/**
	 * Builds one DataBean per activity: the image URL is imgActivity plus Img, followed by an
	 * empty string, the ID and the Title.
	 */
	private void initData() {
		for (int i = 0; i < listAll.size(); i++) {
			DataBean mDataBean = new DataBean(
					MyApplication.imgActivity + listAll.get(i).get("Img").toString(),
					"", listAll.get(i).get("ID").toString(),
					listAll.get(i).get("Title").toString());
			
		mList.add(mDataBean);
		}
		

	}
	/**
	 * 设置首页游戏滚主图
	 */
	private void setViewPager() {

		// 显示小圆点
		mViewPager2.isShowIndicator(true);

		// INTERVAL 设置动画时间间隔
		mViewPager2.setInterval(5 * 1000);
		// setCanLoop 设置是可以循环播放
		mViewPager2.setCanLoop(true);
		// setAutoPlay 设置是否可以自动播放
		mViewPager2.setAutoPlay(true);
		// setIndicatorRadius 设置小圆点的半径
		mViewPager2.setIndicatorRadius(3);
		// The banner shows its dot indicator, loops and turns pages on its own every 5000 ms with
		// a dot radius of 3; its pages come from mList through MyViewHolder.
		mViewPager2.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
			@Override
			public void onPageClick(int position) {
				// The position is used as an index into listAll, so listAll and mList must have
				// the same order and length.
				String strID=listAll.get(position).get("ID").toString();
				String strTitle=listAll.get(position).get("Title").toString();
				Intent intent = new Intent(getActivity(), ActivityCenterMessage.class);
				intent.putExtra("strID", strID);
				intent.putExtra("strTitle", strTitle);
				startActivity(intent);
			}
		});
		
		
		// 设置构造器
		mViewPager2.setPages(mList, new HolderCreator<ViewHolder>() {
			@Override
			public ViewHolder createViewHolder() {
				// The pager calls this factory to get a holder for each page.
				return new MyViewHolder();
			}
		});
	}

	/**
	 * Left empty; taps on grid rows reach the fragment through the adapter's listeners instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
