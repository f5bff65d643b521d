/*
 * Drives a game order form. The user checks a game in a radio group, picks an area and then a
 * level from bottom popup lists built from JSON cached in SP, and sets a round or hour count; the
 * order button then sends the filled GameLevel to PayOrderActivity. Each loader method starts a
 * background thread that fetches one line of JSON and posts it to the handlers Handler, which runs
 * on the main thread and updates views and list fields by message code. gameId, gameNumId and
 * gameLevel are the shared order state: the listeners write it and the order button reads it.
 * onResume reruns the whole setup each time the fragment resumes.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.QueryAreaAdapter;
import com.sytalia.daiyu.adapter.QueryLevelPriceAdapter5;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.my.activity.DaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.order.activity.PayOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.AutoScrollTextView;
import com.sytalia.daiyu.util.DanmuView;
import com.sytalia.daiyu.util.UPMarqueeView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.sytalia.daiyu.viewpager.CycleViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One onCheckedChanged serves both the game group and the round group, and one onClick serves the
 * area row, the level row and the order button, so every id they can receive is handled in those
 * two switches.
 */
public class SuperFragment extends Fragment
		implements OnCheckedChangeListener, OnClickListener {

	/**
	 * Inflated once in onCreateView and kept, so every findViewById in init and the popup anchor
	 * in showDaiyuDialog use the same view tree.
	 */
	private View parentView;
	private LinearLayout ll_bank_popup, ll_type_dw, ll_type_dt;
	private RadioButton rb_type_cjzc, rb_type_jdqs, rb_type_qzqj, rb_type_wzry, rb_type_yxlm;
	private RadioGroup rg_type_group, rg_type_game_number;
	private LinearLayout ll_body;
	private Button btn_down_order;
	private ImageView iv_jian,iv_jia;

	private TextView tv_game_money_show, tv_type_dw, tv_type_dt;
	/**
	 * Compared only by the handler field; the handlers field has its own case 0, which shows the
	 * progress dialog instead.
	 */
	private final int DOWN_NEW_ORDER = 0;
	private final int LOAD_SUCCESS = 0;

	private ImageView super_iv;
	
    private CycleViewPager cycleViewPager;
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Zero means no game is chosen, and onClick refuses the area popup while it is zero. Values 1
	 * to 5 match the game IDs read from the GetGame reply in case 12 and the branches in
	 * showDaiyuDialog.
	 */
	private int gameId = 0;
	/**
	 * Round or hour count. The plus and minus buttons keep it within 1 to 3, and the round radio
	 * buttons set it directly. The order button copies it into gameLevel as the Ju value.
	 */
	private int gameNumId = 1;
	private LinearLayout ll_time,ll_jushu;
	private TextView tv_num,tv_daiyu_jushu;
	/**
	 * Collects area, level, price and price ID as the popups are used, and is passed whole as the
	 * "gameLevel" intent extra.
	 */
	private GameLevel gameLevel = new GameLevel();

	/**
	 * Null until a popup or a server reply fills it; showDaiyuDialog opens a popup only when the
	 * matching list is non-null.
	 */
	private List<Map<String, Object>> listDaiyuArea = null;
	private List<Map<String, Object>> listDaiyuLevel = null;
	/**
	 * Replaced by the parsed Data array of a successful activity-list reply, which arrives as what
	 * 11.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private DanmuView mDanmuView;
	private Handler mDanmuAddHandler;
   private ArrayList<String> titleList = new ArrayList<String>();
	boolean continueAdd;
	int counter;
	private ArrayList<String> titleLists = new ArrayList<String>();
	private AutoScrollTextView TextView,TextViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates. Later calls return the same tree, so the widget fields set
		// by init keep pointing at live views.
		if (null == parentView) {
			parentView = inflater.inflate(R.layout.super_view, container, false);
		}
		return parentView;
	}

	/**
	 * Called from every onResume, so the listeners are attached again and both loaders run again
	 * on each resume.
	 */
	private void init(View parentView) {
		ll_body = (LinearLayout) parentView.findViewById(R.id.ll_body);
		rg_type_group = (RadioGroup) parentView.findViewById(R.id.rg_type_group);
		rb_type_wzry = (RadioButton) parentView.findViewById(R.id.rb_type_wzry);
		// The default game is checked only on the first init, before the group listener is
		// attached below, so this does not fire onCheckedChanged; gameId is set by hand to match.
		// A later init keeps the game and picks the user made.
		if (rg_type_group.getCheckedRadioButtonId() == -1) {
			rb_type_wzry.setChecked(true);
			gameId = 2;
		}
		super_iv = (ImageView) parentView.findViewById(R.id.super_iv);

		rg_type_group.setOnCheckedChangeListener(this);
		iv_jian = (ImageView) parentView.findViewById(R.id.iv_jian);
		iv_jia =(ImageView) parentView.findViewById(R.id.iv_jia);
		rb_type_jdqs = (RadioButton) parentView.findViewById(R.id.rb_type_jdqs);
		rb_type_yxlm = (RadioButton) parentView.findViewById(R.id.rb_type_yxlm);
		rb_type_cjzc = (RadioButton) parentView.findViewById(R.id.rb_type_cjzc);
		
		rb_type_qzqj= (RadioButton) parentView.findViewById(R.id.rb_type_qzcj);
		tv_num = (TextView) parentView.findViewById(R.id.tv_num);
		rg_type_game_number = (RadioGroup) parentView.findViewById(R.id.rg_type_game_number);
		rg_type_game_number.setOnCheckedChangeListener(this);
		tv_type_dw = (TextView) parentView.findViewById(R.id.tv_type_dw);
		tv_type_dt = (TextView) parentView.findViewById(R.id.tv_type_dt);
		tv_game_money_show = (TextView) parentView.findViewById(R.id.tv_game_money_show);
		ll_type_dw = (LinearLayout) parentView.findViewById(R.id.ll_type_dw);
		ll_time=(LinearLayout)parentView.findViewById(R.id.ll_time);
		ll_jushu=(LinearLayout)parentView.findViewById(R.id.ll_jushu);
		ll_type_dw.setOnClickListener(this);
		ll_type_dt = (LinearLayout) parentView.findViewById(R.id.ll_type_dt);
		ll_type_dt.setOnClickListener(this);
		btn_down_order = (Button) parentView.findViewById(R.id.btn_down_order);
		tv_daiyu_jushu = (TextView) parentView.findViewById(R.id.tv_daiyu_jushu);
		btn_down_order.setOnClickListener(this);
		rg_type_group.setVisibility(View.VISIBLE);
		ll_body.setVisibility(View.VISIBLE);
		btn_down_order.setVisibility(View.VISIBLE);
		// The count is read back from tv_num, so its text must stay an integer. At 3 a toast shows
		// and nothing changes; at 1 or 2 it goes up by one. For example, "2" becomes "3" and
		// gameNumId becomes 3. The price is stored back with the same value.
		iv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(tv_num.getText().toString());
				if(num == 3){
					ToastMessage.show(getActivity(), "最长时间为3小时");
				}else if(num >= 1){
				int cur_num = Integer.parseInt(tv_num.getText().toString()) + 1;
				tv_num.setText(cur_num + "");
				gameLevel.getPrice().doubleValue();
				gameNumId = cur_num;
				gameLevel.setPrice(Double.parseDouble(gameLevel.getPrice().toString()));
				
				}
				
			}
		});
		// Goes down only while the count is above 1, so the lowest count is 1. At 1 the text and
		// gameNumId stay unchanged, and only the price is stored back.
		iv_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = Integer.parseInt(tv_num.getText().toString());
				if(num > 1){
				int cur_num = Integer.parseInt(tv_num.getText().toString()) - 1;
				tv_num.setText(cur_num + "");
				gameLevel.getPrice().doubleValue();
				gameNumId = cur_num;
				gameLevel.setPrice(Double.parseDouble(gameLevel.getPrice().toString()));
				}else if(num == 1){
					gameLevel.setPrice(Double.parseDouble(gameLevel.getPrice().toString()));
				}
				
			}
		});

		// Both loaders run on their own threads, so their replies (what 12 and what 13) can reach
		// handlers in either order.
		loadGame();
		loadDaiYuType();
	}

	
	/**
	 * 装入活动列表
	 */
	private void loadActivityCenter() {
		// The timestamp is taken once and used both as the Timestamp parameter and inside the
		// Nonstr digest (MD5 of the key plus the timestamp), so the two values always agree.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					
					StringBuilder sb = new StringBuilder(MyApplication.IP_SUGGEST).append("GetActivityList")
							.append("?type=").append(1).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
					// Only the first line is read, so the whole JSON reply must fit on one line.
					String result = reader.readLine();
					Message msg = new Message();
					// A null or empty reply is posted as what 10 with a fixed marker string. No
					// case in handlers matches 10, so it changes nothing there.
					if (result == null || result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);

					} else {
						msg.obj = result;
						msg.what = 11;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 装入游戏
	 */
	private void loadGame() {
		// Same request pattern against the game host. A non-empty reply is posted as what 12,
		// which reveals the game buttons and records each game's Hour flag.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME).append("GetGame")
							.append("?Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
					String result = reader.readLine();
					Message msg = new Message();
					if (result == null || result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);

					} else {
						msg.obj = result;
						msg.what = 12;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 装入代玉游戏类型
	 */
	private void loadDaiYuType() {
		// Requests the order types with typeID 1. A non-empty reply is posted as what 13.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME).append("GetDaiYuType")
							.append("?typeID=").append("1").append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
					String result = reader.readLine();
					Message msg = new Message();
					if (result == null || result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);

					} else {
						msg.obj = result;
						msg.what = 13;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 装入代玉游戏大区
	 */
	@SuppressLint("HandlerLeak")
	private void loadDaiYuArea(final String gameID) {
		// Requests the areas for the given game ID. A non-empty reply is posted as what 14 and
		// replaces listDaiyuArea.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME).append("GetArea")
							.append("?gameID=").append(gameID)
							.append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
					String result = reader.readLine();
					Message msg = new Message();
					if (result == null || result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);

					} else {
						msg.obj = result;
						msg.what = 14;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	

	/**
	 * 装入代玉游戏段位
	 */
	@SuppressLint("HandlerLeak")
	private void loadDaileve(final String gameID) {
		// Requests the levels for the given game ID. A non-empty reply is posted as what 15.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME).append("GetLevel")
							.append("?gameID=").append(gameID)
							.append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
					String result = reader.readLine();
					Message msg = new Message();
					if (result == null || result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);

					} else {
						msg.obj = result;
						msg.what = 15;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 装入代玉游戏段位的价格
	 */
	@SuppressLint("HandlerLeak")
	private void loadDaiYuPrice(final String gameID) {
		// Requests level prices for the given game ID with type 1. A non-empty reply is posted as
		// what 16, which writes the same listDaiyuLevel field as what 15.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME).append("GetLevelPrice")
							.append("?gameID=").append(gameID)
							.append("&type=").append("1")
							.append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
					String result = reader.readLine();
					Message msg = new Message();
					if (result == null || result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					} else {
						msg.obj = result;
						msg.what = 16;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Handles the order reply posted with what DOWN_NEW_ORDER. On a "成功" message it stores the
	 * returned ID in gameLevel and opens PayOrderActivity. Otherwise Data "true" opens
	 * MyOrderActivity, "false" opens DaiyuOrderActivity, and any other value opens no screen. In
	 * every non-success case the server message is shown as a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DOWN_NEW_ORDER) {
				HttpUtil.dismissProgress();
				Map<String, Object> maps = HttpUtil.getMapForJson((String) msg.obj);
				if (maps.get("Message").toString().equals("成功")) {
					// Data holds a single object, so it is wrapped in brackets to parse as a list.
					// For example, {"ID":7} becomes [{"ID":7}], which gives one map and ID 7.
					List<Map<String, Object>> list = HttpUtil.getListForJson("[" + maps.get("Data").toString() + "]");
					for (Map<String, Object> map : list) {
						Iterator<String> iterator = map.keySet().iterator();
						// The iterator only checks that the map has a key; the ID itself is read
						// by name, so key order does not matter.
						if (iterator.hasNext()) {
							iterator.next();
							gameLevel.setID(Integer.parseInt(map.get("ID").toString()));
						}
					}
					Intent intentPay = new Intent(getActivity(), PayOrderActivity.class);
					intentPay.putExtra("gameLevel", gameLevel);
					startActivity(intentPay);
				} else {
					String result = maps.get("Data").toString();
					Intent intent = new Intent();
					if (result.equals("true")) {
						intent.setClass(getActivity(), MyOrderActivity.class);
						startActivity(intent);
					} else if (result.equals("false")) {
						intent.setClass(getActivity(), DaiyuOrderActivity.class);
						startActivity(intent);
					}
					ToastMessage.show(getActivity(), maps.get("Message").toString());
				}
			}
		}
	};

	/**
	 * Main-thread target for every loader thread. Code 0 shows the progress dialog. Codes 11 to 16
	 * dismiss it and parse the reply string in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HttpUtil.showProgress(getActivity(), "加载中...");
				break;
			case 11:
				HttpUtil.dismissProgress();
				String result = (String) msg.obj;
				// The raw reply is saved before parsing, so SP holds it even when Message is not
				// "成功".
				SP.saveHome(result);
				Map<String, Object> maps = HttpUtil.getMapForJson(result);
				if (maps == null) {
				} else {
					if (maps.get("Message").toString().equals("成功")) {
						listAll = HttpUtil.getListForJson(maps.get("Data").toString());

					}
				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				String data = (String) msg.obj;
				SP.saveItemID(data);
				Map<String, Object> msgs = HttpUtil.getMapForJson(data);
				if (msgs == null) {
				} else {
					if (msgs.get("Message").toString().equals("成功")) {
						List<Map<String, Object>> list = HttpUtil.getListForJson(msgs.get("Data").toString());
						// Each game entry with ID 1 to 5 makes its radio button visible and
						// appends its Hour value to that game's list; any other ID is skipped. For
						// example, {"ID":"3","Hour":"true"} shows rb_type_jdqs and appends "true"
						// to listjdqstime. Since onCheckedChanged reads only index 0, the first
						// reply after creation decides each game's mode.
						for (int m = 0; m < list.size(); m++) {
							list.get(m).get("GameName").toString();
							
							String ID = list.get(m).get("ID").toString();
							if (ID.equals("1")) {
								rb_type_yxlm.setVisibility(View.VISIBLE);
								listyxlmtime.add(list.get(m).get("Hour").toString());
							}else if (ID.equals("2")) {
								rb_type_wzry.setVisibility(View.VISIBLE);
								listwzrytime.add(list.get(m).get("Hour").toString());
							}else if (ID.equals("3")) {
								rb_type_jdqs.setVisibility(View.VISIBLE);
								listjdqstime.add(list.get(m).get("Hour").toString());
							}else if (ID.equals("4")) {
								rb_type_cjzc.setVisibility(View.VISIBLE);
								listcjzctime.add(list.get(m).get("Hour").toString());
							}else if (ID.equals("5")) {
								rb_type_qzqj.setVisibility(View.VISIBLE);
								listqjcjtime.add(list.get(m).get("Hour").toString());
							}
							
						}
					}
				}
				break;
			case 13:
				HttpUtil.dismissProgress();
				String datas = (String) msg.obj;
				Log.i("4444444",datas);
				Map<String, Object> msgss = HttpUtil.getMapForJson(datas);
				if (msgss == null) {
				} else {
					if (msgss.get("Message").toString().equals("成功")) {
						msgss.get("Data").toString();
					}
				}
				break;
			case 14:
				HttpUtil.dismissProgress();
				String dataArea = (String) msg.obj;
				Map<String, Object> msgsarea = HttpUtil.getMapForJson(dataArea);
				// Replaced by the server list here. showDaiyuDialog(0) overwrites it from SP for
				// games 1 to 5 before any popup opens.
				listDaiyuArea = HttpUtil.getListForJson(msgsarea.get("Data").toString());
			
				break;
			case 15:
				HttpUtil.dismissProgress();
				String dataLevel = (String) msg.obj;
				Map<String, Object> msgsLevel = HttpUtil.getMapForJson(dataLevel);
				// Cases 15 and 16 both write listDaiyuLevel, so whichever reply arrives last stays
				// until showDaiyuDialog(1) reloads the list from SP.
				listDaiyuLevel = HttpUtil.getListForJson(msgsLevel.get("Data").toString());
				break;
			case 16:
				HttpUtil.dismissProgress();
				String datalevel = (String) msg.obj;
				Map<String, Object> msgslevel = HttpUtil.getMapForJson(datalevel);
				listDaiyuLevel = HttpUtil.getListForJson(msgslevel.get("Data").toString());
				break;
            }    
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_type_dw:
			showDaiyuDialog(1);
			break;
		case R.id.ll_type_dt:
			// Only the area popup needs a chosen game. The level popup opens even at gameId 0 and
			// then shows whatever listDaiyuLevel already holds.
			if (gameId != 0) {
				showDaiyuDialog(0);
			} else {
				ToastMessage.show(getActivity(), "请先选择游戏");
			}
			break;
		case R.id.btn_down_order:
			String checkNetWork = MyApplication.checkNetWork(getActivity());
			// When checkNetWork returns "0", the click ends with no message from this method.
			if (checkNetWork.equals("0")) {
				return;
			} else {
				String Area = getResources().getString(R.string.str_xzdt);
				String Level = getResources().getString(R.string.str_xzdw);
				String areaName = tv_type_dt.getText().toString();
				String levelName = tv_type_dw.getText().toString();
				// A label that still shows its placeholder string means nothing was picked. The
				// area popup replaces tv_type_dt and the level popup replaces tv_type_dw, so the
				// area is checked first, then the level.
				if (areaName == null || areaName.equals(Area)) {
					ToastMessage.show(getActivity(), "请先" + Area);
					return;
				} else if (levelName == null || levelName.equals(Level)) {
					ToastMessage.show(getActivity(), "请先" + Level);
					return;
				} else {
					// Area, level, price and price ID are already in gameLevel from the popups.
					// Only the game, the count and the fixed type 2 are added here, and the intent
					// also carries type "0".
					gameLevel.setGameID(gameId);
					gameLevel.setJu(gameNumId);
					gameLevel.setType(2);
					Intent intentPower = new Intent(getActivity(), PayOrderActivity.class);
					intentPower.putExtra("gameLevel", gameLevel);
					intentPower.putExtra("type", "0");
					startActivity(intentPower);

					break;
				}
			}
		}
	}

	// 选择游戏及局数
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each game case resets the labels to their placeholders, then reads that game's first
		// Hour flag. The flag list is filled only by the what 12 reply; until it arrives the
		// round chooser is shown.
		switch (checkedId) {
		// Each game case stores its ID before calling showDaiyuDialog(0), because that method
		// chooses the cached area list and picture by gameId.
		case R.id.rb_type_yxlm:
			gameId = 1;
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			tv_game_money_show.setText("");
			tv_daiyu_jushu.setText("选择局数");
			showDaiyuDialog(0);
			if(!listyxlmtime.isEmpty() && listyxlmtime.get(0).toString().equals("true")){
				ll_time.setVisibility(View.VISIBLE);
				ll_jushu.setVisibility(View.GONE);
				tv_num.setText("1");
				gameNumId = 1;
			}else{
				ll_time.setVisibility(View.GONE);
				ll_jushu.setVisibility(View.VISIBLE);
				
			}
			break;
		case R.id.rb_type_wzry:
			gameId = 2;

			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			tv_game_money_show.setText("");
			tv_daiyu_jushu.setText("选择局数");
			showDaiyuDialog(0);
			if(!listwzrytime.isEmpty() && listwzrytime.get(0).toString().equals("true")){
				ll_time.setVisibility(View.VISIBLE);
				ll_jushu.setVisibility(View.GONE);
				tv_num.setText("1");
				gameNumId = 1;
			}else{
				ll_time.setVisibility(View.GONE);
				ll_jushu.setVisibility(View.VISIBLE);
				
			}
			break;
		case R.id.rb_type_jdqs:
			gameId = 3; 
			// Preloads gameLevel from the cached area list and general price list. Each loop
			// overwrites the same fields, so the last entry wins: with areas ID 4 then ID 9,
			// AreaID ends as 9. This case does not reset tv_type_dt.
			List<Map<String, Object>> ListArea = HttpUtil.getListForJson(SP.getAreaJD(getActivity()));
			if(!ListArea.isEmpty()){
				for (int i = 0; i < ListArea.size(); i++) {
					gameLevel.setAreaID(Integer.parseInt(ListArea.get(i).get("ID").toString()));
					gameLevel.setAreaName(
							ListArea.get(i).get("AreaName") == null ? "" : ListArea.get(i).get("AreaName").toString());
				}
		
		}
				List<Map<String,Object>> listPriceAll=HttpUtil.getListForJson(SP.getAreaJDpriceGeneral(getActivity()));
			
				if(!listPriceAll.isEmpty()){
					for (int j = 0; j < listPriceAll.size(); j++) {
						gameLevel.setLevelName((listPriceAll.get(j).get("LevelName") == null ? "" : listPriceAll.get(j).get("LevelName").toString()));
						gameLevel.setPrice(Double.valueOf(listPriceAll.get(j).get("Price").toString()));
						gameLevel.setPriceID(Integer.parseInt(listPriceAll.get(j).get("ID").toString()));
						
					}
					tv_daiyu_jushu.setText("选择时长");
				}else{
					tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
					tv_game_money_show.setText("");
				}
				
			showDaiyuDialog(0);
			if(!listjdqstime.isEmpty() && listjdqstime.get(0).toString().equals("true")){
				ll_time.setVisibility(View.VISIBLE);
				ll_jushu.setVisibility(View.GONE);
				tv_num.setText("1");
				gameNumId = 1;
			}else{
				ll_time.setVisibility(View.GONE);
				ll_jushu.setVisibility(View.VISIBLE);
				}
			break;
		case R.id.rb_type_cjzc:
			gameId = 4;
			tv_daiyu_jushu.setText("选择时长");
			tv_game_money_show.setText("");
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			if(!listcjzctime.isEmpty() && listcjzctime.get(0).toString().equals("true")){
				ll_time.setVisibility(View.VISIBLE);
				ll_jushu.setVisibility(View.GONE);
				tv_num.setText("1");
				gameNumId = 1;
			}else{
				ll_time.setVisibility(View.GONE);
				ll_jushu.setVisibility(View.VISIBLE);
				}
			showDaiyuDialog(0);

			break;
		case R.id.rb_type_qzcj:
			gameId = 5;
			tv_daiyu_jushu.setText("选择时长");
			tv_game_money_show.setText("");
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			if(!listqjcjtime.isEmpty() && listqjcjtime.get(0).toString().equals("true")){
				ll_time.setVisibility(View.VISIBLE);
				ll_jushu.setVisibility(View.GONE);
				tv_num.setText("1");
				gameNumId = 1;
			}else{
				ll_time.setVisibility(View.GONE);
				ll_jushu.setVisibility(View.VISIBLE);
				}
			showDaiyuDialog(0);
			break;
		// These ids come from rg_type_game_number and only set the count; the game and the labels
		// stay as they were.
		case R.id.rb_type_one:
			gameNumId = 1;
			break;
		case R.id.rb_type_two:
			gameNumId = 2;
			break;
		case R.id.rb_type_three:
			gameNumId = 3;
			break;
		}
	}

	@Override
	public void onResume() {
		// Order matters. init binds the widgets the others use, initParam binds upview1 before
		// initView uses it, and initdata fills data before setView reads it.
		super.onResume();
		init(parentView);// 初始化控件

		loadAnimation();
		initParam();
		initdata();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the form while paused; startAnima shows these three views again with fades.
		rg_type_group.setVisibility(View.GONE);
		ll_body.setVisibility(View.GONE);
		btn_down_order.setVisibility(View.GONE);
		continueAdd = false;
	}

	/**
	 * Needs loadAnimation to have run first, or anim, anim1 and anim2 are null. The group, the
	 * body and the button fade in over 1, 2 and 3 seconds, so they appear one after another.
	 */
	private void startAnima() {
		Animation animation_bamm = AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in);
		RelativeLayout llyout_general = (RelativeLayout) parentView.findViewById(R.id.llyout_general);
		llyout_general.startAnimation(animation_bamm);
			
		rg_type_group.setVisibility(View.VISIBLE);
		rg_type_group.startAnimation(anim);
		ll_body.setVisibility(View.VISIBLE);
		ll_body.startAnimation(anim1);
		btn_down_order.setVisibility(View.VISIBLE);
		btn_down_order.startAnimation(anim2);
	}

	/**
	 * 代玉游戏级别
	 * 
	 * @param type
	 *            :0 大区; 1:段位
	 */
	private void showDaiyuDialog(int type) {
		// Chooses the cached JSON and header picture by gameId. For any gameId outside 1 to 5, the
		// list keeps its previous value, for example one set by a what 14 or what 15 reply.
		switch (type) {
		case 0:
			if(gameId == 1){
			listDaiyuArea = HttpUtil.getListForJson(SP.getAreaYX(getActivity()));
				super_iv.setBackgroundResource(R.drawable.lolphoto);
			}else if(gameId == 2){
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaWZ(getActivity()));
				super_iv.setBackgroundResource(R.drawable.wzphoto);
			}else if(gameId == 3){
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaJD(getActivity()));
				super_iv.setBackgroundResource(R.drawable.jdphoto);
			}else if(gameId == 4){
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaCj(getActivity()));
				super_iv.setBackgroundResource(R.drawable.cjphoto);
			}else if(gameId == 5){
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaQj(getActivity()));
				super_iv.setBackgroundResource(R.drawable.qjphoto);
			}
			if(listDaiyuArea!=null){
				// initUploadHeadphotoPop must run first, because it creates pop and ll_bank_popup,
				// which the next two lines use.
				initUploadHeadphotoPop(listDaiyuArea, 0);
				ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case 1:
			if(gameId == 1){
				listDaiyuLevel = HttpUtil.getListForJson(SP.getAreaYXpriceTwo(getActivity()));
			}else if(gameId == 2){
				listDaiyuLevel = HttpUtil.getListForJson(SP.getAreaWZpriceTwo(getActivity()));
			}else if(gameId == 3){
				listDaiyuLevel = HttpUtil.getListForJson(SP.getAreaJDprice(getActivity()));
			}else if(gameId == 4){
				listDaiyuLevel = HttpUtil.getListForJson(SP.getAreaSupperrnriceGeneral(getActivity()));
			}else if(gameId == 5){
				listDaiyuLevel = HttpUtil.getListForJson(SP.getAreaQjSupperrnriceGeneral(getActivity()));
			}
			if(listDaiyuLevel != null){
			initUploadHeadphotoPop(listDaiyuLevel, 1);
			ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void initUploadHeadphotoPop(final List<Map<String, Object>> List, final int type) {
		// Stores "3" through SP.setBut for games 3, 4 and 5, and null for every other game, each
		// time a popup is built.
		if(gameId == 3 || gameId == 4){
			SP.setBut(getActivity(), "3");
		}else if(gameId == 5){
			SP.setBut(getActivity(), "3");
		}else{
			SP.setBut(getActivity(), null);
		}
		// A new PopupWindow is built on every call and replaces the pop field, so the dismiss
		// listeners act on the newest one.
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_bank_item2, null);
		ll_bank_popup = (LinearLayout) view.findViewById(R.id.ll_bank_popup);
		// More than five entries fix the panel at 500 pixels tall and the list scrolls inside it.
		// For example, 6 entries give 500 pixels, while 5 entries keep the layout's own height.
		if(List.size()>5){
			LayoutParams layoutParams = ll_bank_popup.getLayoutParams();
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = 500;
			ll_bank_popup.setLayoutParams(layoutParams);
		}
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable together with focusable and outside-touchable lets a touch
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ListView lv_bank = (ListView) view.findViewById(R.id.lv_bank);
		TextView tv_window_name = (TextView) view.findViewById(R.id.tv_pop_title_name);
		switch (type) {
		case 0:
			tv_window_name.setText("请选择大厅");
		
			QueryAreaAdapter adapter = new QueryAreaAdapter(getActivity(), List);
			lv_bank.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lv_bank.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
					// A null AreaName is written back into the shared map as "", so the toString
					// calls below do not meet null. ID must be an integer string.
					Map<String, Object> map = List.get(position);
					map.put("AreaName", map.get("AreaName") == null ? "" : map.get("AreaName"));
					gameLevel.setAreaID(Integer.parseInt(map.get("ID").toString()));
					gameLevel.setAreaName(map.get("AreaName").toString());
					tv_type_dt.setText(map.get("AreaName").toString());
					tv_type_dt.setTextColor(Color.parseColor("#444444"));
					pop.dismiss();
					ll_bank_popup.clearAnimation();
					// Picking an area opens the level popup right away, so the flow is always area
					// first, then level.
					showDaiyuDialog(1);
				}
			});

			break;
		case 1:
			tv_window_name.setText("请选择段位");
			QueryLevelPriceAdapter5 adapterLevel = new QueryLevelPriceAdapter5(getActivity(), List);
			lv_bank.setAdapter(adapterLevel);
			adapterLevel.notifyDataSetChanged();
			lv_bank.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
					Map<String, Object> map = List.get(position);
					map.put("LevelName", map.get("LevelName") == null ? "" : map.get("LevelName"));
					gameLevel.setLevelName(map.get("LevelName").toString());
					// Price must parse as a double and ID as an int. The level popup does not open
					// another popup after a pick.
					gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
					gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
					tv_type_dw.setText(map.get("LevelName").toString());
					tv_type_dw.setTextColor(Color.parseColor("#444444"));
					pop.dismiss();
					ll_bank_popup.clearAnimation();
				}
			});

			break;
		}
		// A tap on the popup's outer container dismisses it and stops the slide-in animation.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_bank_popup.clearAnimation();
			}
		});
	}

	private PopupWindow pop = null;
	Animation anim;
	Animation anim1;
	Animation anim2;

	/**
	 * Builds three fade-ins from transparent to opaque lasting 1, 2 and 3 seconds. With fill-after
	 * off, each view returns to its own alpha when its fade ends.
	 */
	private void loadAnimation() {
		anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		anim.setFillAfter(false);

		anim1 = new AlphaAnimation(0.0f, 1.0f);
		anim1.setDuration(2000);// 设置动画显示时间
		anim1.setFillAfter(false);

		anim2 = new AlphaAnimation(0.0f, 1.0f);
		anim2.setDuration(3000);// 设置动画显示时间
		anim2.setFillAfter(false);
	}

	List<String> data = new ArrayList<String>();
	List<View> viewss = new ArrayList<View>();

	private UPMarqueeView upview1;

	private void initParam() {
		upview1 = (UPMarqueeView) parentView.findViewById(R.id.upview1);
	}

	/**
	 * Builds the marquee rows from data, then gives them to upview1. A row click shows a toast
	 * with the row's position.
	 */
	private void initView() {
		setView();

		upview1.setViews(viewss);
		upview1.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				Toast.makeText(getActivity(), "你点击了第几个items" + position, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Pairs the strings two per row: row k shows data[2k] and data[2k+1]. For example, six strings
	 * give three rows, while five strings give three rows where the last hides rl2. position is
	 * captured as final so each row's listeners read its own indexes, and the second listener uses
	 * position + 1.
	 */
	private void setView() {
		// 设置需要滚动的View
		for (int i = 0; i < data.size(); i += 2) {
			final int position = i;

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			//新建一条llyout
			final LinearLayout llyout2 = (LinearLayout) inflater.inflate(R.layout.item_viewa, null);
			//找控件
			TextView tv1 = (TextView) llyout2.findViewById(R.id.tv1);
			TextView tv2 = (TextView) llyout2.findViewById(R.id.tv2);
			//点击事件
			llyout2.findViewById(R.id.rl).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), position + "你点击了" + data.get(position).toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
			llyout2.findViewById(R.id.rl2).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), position + "你点击了" + data.get(position + 1).toString(),
							Toast.LENGTH_SHORT).show();
				}
			});
			//赋值
			tv1.setText(data.get(i).toString());
			if (data.size() > i + 1) {
				tv2.setText(data.get(i + 1).toString());
			} else {
				llyout2.findViewById(R.id.rl2).setVisibility(View.GONE);
			}
			//添加上去
			viewss.add(llyout2);
		}
	}

	/**
	 * Hour flags per game ID (1 to 5), appended by the what 12 reply. onCheckedChanged shows the
	 * hour stepper when index 0 is "true" and the round chooser otherwise.
	 */
	private List<String> listyxlmtime = new ArrayList<String>();
	private List<String> listwzrytime = new ArrayList<String>();
	private List<String> listjdqstime = new ArrayList<String>();
	private List<String> listcjzctime = new ArrayList<String>();
	private List<String> listqjcjtime = new ArrayList<String>();
	/**
	 * Replaces data with a new list of six fixed headlines on every resume. setView then makes
	 * three marquee rows from them.
	 */
	private void initdata() {

data = new ArrayList<String>();
data.add("家人给2岁孩子喝这个，孩子智力倒退10岁!!!");

data.add("iPhone8最感人变化成真，必须买买买买!!!!");
data.add("简直是白菜价！日本玩家33万甩卖15万张游戏王卡");
data.add("iPhone7价格曝光了！看完感觉我的腰子有点疼...");
data.add("主人内疚逃命时没带够，回废墟狂挖30小时！");
data.add("主人内疚逃命时没带够，回废墟狂挖60小时！");
}
}
