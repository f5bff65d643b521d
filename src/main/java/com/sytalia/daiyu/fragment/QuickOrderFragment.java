/*
 * Runs the order screen: the user picks a game, then an area and a level from lists cached in SP,
 * then a price, and then an hour count. loadGame fetches the game list on a worker thread and
 * posts the reply to handlers. On the main thread, handlers shows the radio button for each game
 * the reply names and records each game's Multiple flag, which picks half-hour or whole-hour
 * steps. The area popup opens the level popup when an item is tapped, and the level popup then
 * opens the price popup, with each step filling the shared gameLevel. The order button checks the
 * labels and price, adds the count and price to gameLevel, and starts PayOrderActivity.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.QueryAreaAdapter;
import com.sytalia.daiyu.adapter.QueryLevelPriceAdapter3;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.order.activity.PayOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.AutoScrollTextView;
import com.sytalia.daiyu.util.DanmuView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.sytalia.daiyu.viewpager.CycleViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下单页面
 */
@SuppressLint({ "InflateParams", "InlinedApi", "HandlerLeak" })
public class QuickOrderFragment extends Fragment implements OnCheckedChangeListener, OnClickListener,android.widget.CompoundButton.OnCheckedChangeListener{
	private RadioGroup rg_type_group;
	private RadioButton rb_type_wzry;
	private RadioButton rb_type_yxlm;
	private RadioButton rb_type_jdqs;
	private RadioButton rb_type_cjzc;
	private RadioButton rb_type_qzqj;
	private LinearLayout ll_body;
	private LinearLayout ll_type_dw;
	private LinearLayout ll_type_dj;
	private LinearLayout ll_type_dt;
	private TextView tv_type_dw;
	private TextView tv_type_dj;
	private TextView tv_type_dt;
	private TextView tv_game_money_show;
	private CycleViewPager cycleViewPager;
	private DanmuView mDanmuView;//文字轮播
	private Handler mDanmuAddHandler;
	private LinearLayout ll_bank_popup;
	private Button btn_down_order;
	// gameId holds the game's server ID, from 1 to 5, which picks the SP cache the popups read; 0
	// blocks the area popup in onClick. gameNumId is only written by onCheckedChanged.
	private int gameId = 0, gameNumId = 0;
	// Confirmed price text, such as "30元" or a checkbox's text; it is set only by the price
	// popup's confirm button and stays null until then, which blocks the order.
	private String price;
	// A single GameLevel is reused for the life of the fragment; the area popup, the level popup
	// and onClick each overwrite their own fields before it is sent to PayOrderActivity.
	private GameLevel gameLevel = new GameLevel();
	private View parentView;
	private AutoScrollTextView TextView,TextViews;
	private List<Map<String, Object>> listDaiyuArea = null,
			listDaiyuLevel = null, listAll = new ArrayList<>();
	private TextView tv_num;
	private TextView tv_daiyu_jushu;// 代肝局数
	private ImageView iv_jian;// 减号
	private ImageView iv_jia;// 加号
	Animation anim;
	Animation anim1;
	Animation anim2;
	boolean continueAdd;
	int counter;
	private final int DOWN_NEW_ORDER = 0;
	private final int LOAD_SUCCESS = 0;
	private List<ADInfo> infos = new ArrayList<>();
	private List<ImageView> views = new ArrayList<>();
	private ArrayList<String> titleList = new ArrayList<String>(),
			titleLists = new ArrayList<String>();
	private PopupWindow popupWindow;
	private PopupWindow pop = null;
	List<String> data = new ArrayList<>();
	List<View> viewss = new ArrayList<>();

	// Each list collects the Multiple values the server reported for one game, appended in reply
	// order; only element 0 is read, and the text "1" means hours move in 0.5 steps starting at
	// "0.5".
	private List<String> listyxlm, listwzry, listjdqs, listcjzc, listqjcj;
	// The lists are created here so that they exist before handlers appends to them and before
	// onCheckedChanged reads element 0.
	public QuickOrderFragment() {
		listyxlm = new ArrayList<>();
		listwzry = new ArrayList<>();
		listjdqs = new ArrayList<>();
		listcjzc = new ArrayList<>();
		listqjcj = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		parentView = inflater.inflate(R.layout.activity_quickorder, container,
				false);
		// The context must be set before init, because the step listeners and the popups it sets
		// up use it.
		context = getActivity();
		init(parentView);
		return parentView;
	}

	/**
	 * 初始化页面布局
	 * 
	 * @param parentView
	 */
	private void init(View parentView) {
		RelativeLayout ll_center = (RelativeLayout) parentView.findViewById(R.id.in_center);
		ll_center.setVisibility(View.GONE);
		ll_body = (LinearLayout) parentView.findViewById(R.id.ll_body);
		// 代肝项目选择
		rg_type_group = (RadioGroup) parentView
				.findViewById(R.id.rg_type_group);
		rb_type_wzry = (RadioButton) parentView
				.findViewById(R.id.rb_type_wzry);
		// The default game is checked before the group listener is attached, so onCheckedChanged
		// does not run for it and no area popup opens at start; gameId is set by hand to match.
		rb_type_wzry.setChecked(true);
		gameId = 2;
		rg_type_group.setOnCheckedChangeListener(this);
		rb_type_jdqs = (RadioButton) parentView
				.findViewById(R.id.rb_type_jdqs);
		rb_type_yxlm = (RadioButton) parentView
				.findViewById(R.id.rb_type_yxlm);
		rb_type_cjzc = (RadioButton) parentView
				.findViewById(R.id.rb_type_cjzc);
		rb_type_qzqj = (RadioButton) parentView.findViewById(R.id.rb_type_qzcj);

		// 大厅、段位、单价选择
		tv_type_dw = (TextView) parentView.findViewById(R.id.tv_type_dw);
		tv_type_dt = (TextView) parentView.findViewById(R.id.tv_type_dt);
		tv_type_dj = (TextView) parentView.findViewById(R.id.tv_type_dj);
		tv_game_money_show = (TextView) parentView
				.findViewById(R.id.tv_game_money_show);
		ll_type_dw = (LinearLayout) parentView.findViewById(R.id.ll_type_dw);
		ll_type_dw.setOnClickListener(this);
		ll_type_dj = (LinearLayout) parentView.findViewById(R.id.ll_type_dj);
		ll_type_dj.setOnClickListener(this);
		ll_type_dt = (LinearLayout) parentView.findViewById(R.id.ll_type_dt);
		ll_type_dt.setOnClickListener(this);
		// 局数项目选择
		btn_down_order = (Button) parentView.findViewById(R.id.btn_down_order);
		tv_daiyu_jushu = (TextView) parentView
				.findViewById(R.id.tv_daiyu_jushu);
		iv_jian = (ImageView) parentView.findViewById(R.id.iv_jian);
		iv_jia = (ImageView) parentView.findViewById(R.id.iv_jia);
		tv_num = (TextView) parentView.findViewById(R.id.tv_num);
		btn_down_order.setOnClickListener(this);
		rg_type_group.setVisibility(View.VISIBLE);
		ll_body.setVisibility(View.VISIBLE);
		btn_down_order.setVisibility(View.VISIBLE);
		// Starts the game-list request, whose reply later reveals the radio buttons and sets the
		// first tv_num value.
		loadGame();
		// Raises the hour count. In half-hour mode the text holds a dot: "0.5" becomes "1.0", then
		// "1.5", and so on until "5.0" is refused. In whole-hour mode "1" becomes "2", up to "5".
		// Because Double concatenation always keeps the ".0", half-hour mode never falls back to
		// whole numbers.
		iv_jia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (tv_num.getText().toString().equals("5.0")
						|| tv_num.getText().toString().equals("5")) {
					ToastMessage.show(context, "最长时间为5小时");
				} else {
					if (tv_num.getText().toString().contains(".")) {
						Double t = Double.parseDouble(tv_num.getText()
								.toString());
						t = t + 0.5;
						tv_num.setText(t + "");
					} else {
						int num = 0;
						num = Integer.parseInt(tv_num.getText().toString());
						// A whole-hour value below 1 is left unchanged.
						if (num >= 1) {
							num = Integer.parseInt(tv_num.getText().toString()) + 1;
							tv_num.setText(num + "");
						}
						
					}
				}

			}
		});
		// Lowers the hour count: half-hour mode stops at "0.5" (for example "1.0" becomes "0.5"),
		// and whole-hour mode stops at 1 (for example "2" becomes "1").
		iv_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tv_num.getText().toString().contains(".")) {
					if (tv_num.getText().toString().equals("0.5")) {
						ToastMessage.show(context, "所选时间已为最低时间");
					} else {
						Double t = Double.parseDouble(tv_num.getText()
								.toString());
						t = t - 0.5;
						tv_num.setText(t + "");
					}
				} else {
					int i = Integer.parseInt(tv_num.getText().toString());
					if (i > 1) {
						int num = 0;
						num = Integer.parseInt(tv_num.getText().toString()) - 1;
						tv_num.setText(num + "");
					} else if (i == 1) {
						ToastMessage.show(context, "所选时间不能为0");
					}
				}

			}
		});
	}

	/**
	 * 加载游戏
	 */
	private void loadGame() {
		
		// The same timestamp goes into the URL and into the MD5 of key plus timestamp, so both
		// query values describe one request.
		final long lTimeCuo = System.currentTimeMillis();
		// The network call runs off the main thread; its result reaches the UI only through
		// messages to handlers.
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME
							+ "GetGame");
					sb.append("?Timestamp=").append(lTimeCuo).append("&")
							.append("Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					// Only the first line of the response is read; the whole JSON reply is
					// expected on that line.
					String line = reader.readLine();
					Message m = new Message();
					// A non-empty reply is sent as what 12 for parsing; an empty or missing line
					// is sent as what 10, which handlers ignores.
					if (line != null && !line.equals("")) {
						m.obj = line;
						m.what = 12;
						handlers.sendMessage(m);
					} else {
						m.obj = "shibailo";
						m.what = 10;
						handlers.sendMessage(m);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_down_order:
			// The check returns "0" when the device has no network, and the click then does
			// nothing.
			String net = MyApplication.checkNetWork(context);
			if (net.equals("0")) {
				return;
			}
			// A label that still shows its placeholder string means that step was never chosen, so
			// area, then level, then price are checked in that order.
			String daiyu_dt = getResources().getString(R.string.str_xzdt);
			String dw = getResources().getString(R.string.str_xzdw);
			String tv_type_dt_show = tv_type_dt.getText().toString();
			String tv_type_dw_show = tv_type_dw.getText().toString();
			if (tv_type_dt_show != null && !tv_type_dt_show.equals(daiyu_dt)) {
				if (tv_type_dw_show != null && !tv_type_dw_show.equals(dw)) {
					if (price != null) {
						
						// The "元" suffix is stripped before parsing. In half-hour mode the count
						// becomes a number of 0.5-hour units, so "1.5" gives 3 and "2.0" gives 4;
						// in whole-hour mode "3" gives 3.
						if (price.contains("元")) {
							String qian1 = price.replace("元", "");
							if (tv_num.getText().toString().contains(".")) {
								
								double juShu=Double.parseDouble(tv_num.getText().toString())/0.5;
								
								Double db = Double.parseDouble(qian1);
								// The price set here replaces the level price that the level popup
								// stored in gameLevel.
								gameLevel.setJu((int) juShu);
								gameLevel.setPrice(db);
								
							} else {
								// In whole-hour mode the typed price is parsed as a double, so a
								// price with a decimal point is accepted here.
								Double qian11 = Double
										.parseDouble(price.replace("元", ""));
								gameLevel.setPrice(qian11);
								gameLevel.setJu(Integer.parseInt(tv_num
										.getText().toString()));
							}
						} else {
							// Prices without "元" come from checkbox text; in whole-hour mode such
							// a price is parsed as an int.
							if (tv_num.getText().toString().contains(".")) {
								
								double juShu=Double.parseDouble(tv_num.getText().toString())/0.5;
								
								Double db = Double.parseDouble(price);
								gameLevel.setPrice(db);
								gameLevel.setJu((int) juShu);
								
							} else {
								int qian11 = Integer
										.parseInt(price);
								gameLevel.setPrice((double) qian11);
								gameLevel.setJu(Integer.parseInt(tv_num
										.getText().toString()));
							}

						}
						
						// Game ID and type 3 are stamped last, so every order carries the current
						// game, whatever popup filled the rest.
						gameLevel.setGameID(gameId);
						gameLevel.setType(3);

						Intent intent = new Intent(context,
								PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "0");
						startActivity(intent);
					} else {
						ToastMessage.show(context, "请选择价格");
					}
				} else {
					ToastMessage.show(context, "请先" + dw);
				}
			}

			else {
				ToastMessage.show(context, "请先" + daiyu_dt);
			}
			break;
		// The level popup opens without checking that an area or game was chosen; showDaiyuDialog
		// shows nothing if the level list cannot be built.
		case R.id.ll_type_dw:
			showDaiyuDialog(1);
			break;
		case R.id.ll_type_dj:
			showShareWindow2(v);
			break;
		case R.id.ll_type_dt:
			if (gameId != 0) {
				showDaiyuDialog(0);
			} else {
				ToastMessage.show(context, "请先选择游戏");
			}
			break;
		}
	}
	
	/**
	 * 显示大厅dialog(0)或者段位dialog(1)
	 * 
	 * @param type
	 */
	private void showDaiyuDialog(int type) {
		// Case 0 loads the cached area JSON for gameId, and case 1 loads the cached level and
		// price JSON. For a gameId outside 1 to 5, the previous list is kept.
		switch (type) {
		case 0:
			if (gameId == 1) {
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaYX(context));
			} else if (gameId == 2) {
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaWZ(context));
			} else if (gameId == 3) {
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaJD(context));
			}else if (gameId == 4) {
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaCj(context));
			}else if (gameId == 5) {
				listDaiyuArea = HttpUtil.getListForJson(SP.getAreaQj(context));
			}
			// initUploadHeadphotoPop must run first, because it creates pop and assigns
			// ll_bank_popup, which the next two lines use.
			if (listDaiyuArea != null) {
				initUploadHeadphotoPop(listDaiyuArea, 0);
				ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

			}
			break;
		case 1:
			if (gameId == 1) {
				listDaiyuLevel = HttpUtil
						.getListForJson(SP.getAreaYXprice(context));
			} else if (gameId == 2) {
				listDaiyuLevel = HttpUtil
						.getListForJson(SP.getAreaWZprice(context));
			} else if (gameId == 3) {
				listDaiyuLevel = HttpUtil
						.getListForJson(SP.getAreaJDpriceGeneral(context));
			}else if (gameId == 4) {
				listDaiyuLevel = HttpUtil
						.getListForJson(SP.getAreaJEnriceGeneral(context));
			}else if (gameId == 5) {
				listDaiyuLevel = HttpUtil
						.getListForJson(SP.getAreaQjnriceGeneral(context));
			}
			if (listDaiyuLevel != null) {
				initUploadHeadphotoPop(listDaiyuLevel, 1);
				ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(
						context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

			}
			break;
		}
	}

	/**
	 * 初始化区服/段位
	 * 
	 * @param list
	 * @param type
	 *            0为区服，1为段位
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initUploadHeadphotoPop(final List<Map<String, Object>> list,
			final int type) {
		// Games 3 to 5 store "3" under setBut and the others clear it, before the adapters below
		// are built.
		if (gameId == 3||gameId == 4||gameId == 5) {
			SP.setBut(context, "3");
		} else {
			SP.setBut(context, null);
		}
		// A new popup and layout are built on each call, replacing the previous pop and
		// ll_bank_popup references.
		pop = new PopupWindow(context);
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.popupwindow_bank_item2, null);
		ll_bank_popup = (LinearLayout) layout.findViewById(R.id.ll_bank_popup);

		// A list longer than five items gets a fixed 500-pixel height so that it scrolls; shorter
		// lists wrap their content.
		if (list.size() > 5) {
			ViewGroup.LayoutParams ll = ll_bank_popup.getLayoutParams();
			ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
			ll.height = 500;
			ll_bank_popup.setLayoutParams(ll);

		}
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup and the back key dismiss
		// it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(layout);
		RelativeLayout parent = (RelativeLayout) layout
				.findViewById(R.id.parent);
		ListView lv_bank = (ListView) layout.findViewById(R.id.lv_bank);
		TextView tv_pop_title_name = (TextView) layout
				.findViewById(R.id.tv_pop_title_name);
		switch (type) {
		case 0:
			tv_pop_title_name.setText("请选择大厅");
			final QueryAreaAdapter adapter = new QueryAreaAdapter(context, list);
			lv_bank.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A missing AreaName is written back into the map as "" so the toString calls
					// below do not meet null; the ID must parse as an int. Choosing an area then
					// opens the level popup at once.
					Map<String, Object> map = list.get(position);
					map.put("AreaName",
							map.get("AreaName") == null ? "" : map
									.get("AreaName"));
					gameLevel.setAreaID(Integer.parseInt(map.get("ID")
							.toString()));
					gameLevel.setAreaName(map.get("AreaName").toString());
					tv_type_dt.setText(map.get("AreaName").toString());
					pop.dismiss();
					ll_bank_popup.clearAnimation();
					showDaiyuDialog(1);
				}
			});
			break;
		case 1:
			tv_pop_title_name.setText("请选择段位");
			final QueryLevelPriceAdapter3 adapter2 = new QueryLevelPriceAdapter3(
					context, list);
			lv_bank.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The level's Price and ID are stored, and picking a level then opens the
					// price popup. The price stored here is later replaced by the value parsed in
					// onClick.
					Map<String, Object> map = list.get(position);
					map.put("LevelName",
							map.get("LevelName") == null ? "" : map
									.get("LevelName"));
					gameLevel.setLevelName(map.get("LevelName").toString());
					gameLevel.setPrice(Double.valueOf(map.get("Price")
							.toString()));
					gameLevel.setPriceID(Integer.parseInt(map.get("ID")
							.toString()));
					tv_type_dw.setText(map.get("LevelName").toString());
					pop.dismiss();
					ll_bank_popup.clearAnimation();
					showShareWindow2(parentView);
				}
			});
			break;
		}
		// Tapping the layout's outer area closes the popup and stops the slide-in animation.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_bank_popup.clearAnimation();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// For each game, element 0 of its Multiple list picks a starting count of "0.5" or "1".
		// gameId is then set, and the area popup opens for the new game.
		switch (id) {
		case R.id.rb_type_one:
			gameNumId = 1;
			break;
		case R.id.rb_type_two:
			gameNumId = 2;
			break;
		case R.id.rb_type_three:
			gameNumId = 3;
			break;
		case R.id.rb_type_wzry:
			if (listwzry.get(0).equals("1")) {
				tv_num.setText("0.5");
			} else {
				tv_num.setText("1");
			}
			gameId = 2;
			// The labels are reset to their placeholders, so onClick blocks the order until a new
			// area and level are chosen.
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			tv_game_money_show.setText("");
			showDaiyuDialog(0);

			break;
		case R.id.rb_type_jdqs:
			if (listjdqs.get(0).equals("1")) {
				tv_num.setText("0.5");
			} else {
				tv_num.setText("1");
			}
			gameId = 3;
			// For this game the cached area and price lists are walked, and each entry overwrites
			// gameLevel, so it ends holding the last entry's ID, name and price. The area label is
			// not reset in this case.
			List<Map<String, Object>> listArea = HttpUtil
					.getListForJson(SP.getAreaJD(context));
			if (!listArea.isEmpty()) {
				for (int i = 0; i < listArea.size(); i++) {
					gameLevel.setAreaID(Integer.parseInt(listArea.get(i)
							.get("ID").toString()));
					gameLevel.setAreaName((listArea.get(i).get("AreaName") == null ? ""
							: listArea.get(i).get("AreaName").toString()));
				}
			}
			List<Map<String, Object>> listPrice = HttpUtil
					.getListForJson(SP.getAreaJDpriceGeneral(context));
			if (!listPrice.isEmpty()) {
				for (int i = 0; i < listPrice.size(); i++) {
					gameLevel
							.setLevelName(listPrice.get(i).get("LevelName") == null ? ""
									: listPrice.get(i).get("LevelName")
											.toString());
					gameLevel.setPrice(Double.valueOf(listPrice.get(i)
							.get("Price").toString()));
					gameLevel.setPriceID(Integer.parseInt(listPrice.get(i)
							.get("ID").toString()));
				}
			} else {
				// With no cached levels, the level label returns to its placeholder, so the order
				// button asks for a level.
				tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
				tv_game_money_show.setText("");
			}
			showDaiyuDialog(0);
			break;
		case R.id.rb_type_yxlm:
			if (listyxlm.get(0).equals("1")) {
				tv_num.setText("0.5");
			} else {
				tv_num.setText("1");
			}
			gameId = 1;
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			tv_game_money_show.setText("");
			showDaiyuDialog(0);
			break;
		case R.id.rb_type_cjzc:
			if (listcjzc.get(0).equals("1")) {
				tv_num.setText("0.5");
			} else {
				tv_num.setText("1");
			}
			gameId = 4;
			tv_game_money_show.setText("");
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			showDaiyuDialog(0);
			break;
		case R.id.rb_type_qzcj:
			if (listqjcj.get(0).equals("1")) {
				tv_num.setText("0.5");
			} else {
				tv_num.setText("1");
			}
			gameId = 5;
			tv_game_money_show.setText("");
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			  showDaiyuDialog(0);
			  break;
			
		}
	}
	/*
	 * 数据获取处理
	 */
	private Handler handlers = new Handler() {
		// The handler is bound to the looper of the thread that creates the fragment, so UI
		// updates from loadGame's thread happen here. loadGame sends only what 12 or 10.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			

			case 0:
				HttpUtil.showProgress(getActivity(), "加载中...");
				break;
			case 10:

				break;
			// The raw reply is saved to SP, and listAll is replaced only when Message matches the
			// expected success text.
			case 11:
				HttpUtil.dismissProgress();
				String str1 = (String) msg.obj;
				SP.saveHome(str1);
				Map<String, Object> map1 = HttpUtil.getMapForJson(str1);
				
				if (map1 == null) {
					return;
				} else if (map1.get("Message").toString().equals("成功")) {
					
					listAll = HttpUtil.getListForJson(map1.get("Data")
							.toString());
					

				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				
				String str12 = (String) msg.obj;
				
				// The raw game-list reply is saved to SP before parsing.
				SP.saveItemID(str12);
				Map<String, Object> map12 = HttpUtil.getMapForJson(str12);
				if (map12 != null
						&& map12.get("Message").toString().equals("成功")) {
					List<Map<String, Object>> list = HttpUtil
							.getListForJson(map12.get("Data").toString());
					// Each entry with ID "1" to "5" reveals its radio button and appends its
					// Multiple value; other IDs are ignored. A repeated ID adds a second value
					// that is never read.
					for (int i = 0; i < list.size(); i++) {
						String name = list.get(i).get("GameName").toString();
						String id = list.get(i).get("ID").toString();
						String title = list.get(i).get("Multiple").toString();
						if (id.equals("1")) {
							rb_type_yxlm.setVisibility(View.VISIBLE);
							listyxlm.add(list.get(i)
									.get("Multiple").toString());
							
						} else if (id.equals("2")) {
							rb_type_wzry.setVisibility(View.VISIBLE);
							listwzry.add(list.get(i)
									.get("Multiple").toString());
						} else if (id.equals("3")) {
							rb_type_jdqs.setVisibility(View.VISIBLE);
							listjdqs.add(list.get(i)
									.get("Multiple").toString());
							
						}else if (id.equals("4")) {
							rb_type_cjzc.setVisibility(View.VISIBLE);
							listcjzc.add(list.get(i)
									.get("Multiple").toString());
						}else if (id.equals("5")) {
							rb_type_qzqj.setVisibility(View.VISIBLE);
							listqjcj.add(list.get(i)
									.get("Multiple").toString());
						}
					}
				
					// Sets the starting hours for the default game. If the reply had no ID 2,
					// whole hours are used.
					if(!listwzry.isEmpty() && listwzry.get(0).equals("1")){
						tv_num.setText("0.5");
					}else{
						tv_num.setText("1");
					}

				}
				break;
			case 13:
				HttpUtil.dismissProgress();
				String str13 = (String) msg.obj;
				Map<String, Object> map13 = HttpUtil.getMapForJson(str13);
				if (map13 != null
						&& map13.get("Message").toString().equals("成功")) {
					String switch_oder_show = map13.get("Data").toString();
				

				}
				break;
			// What 14 replaces the area list, and 15 and 16 replace the level list, each with the
			// reply's Data array.
			case 14:
				HttpUtil.dismissProgress();
				String str14 = (String) msg.obj;
				Map<String, Object> map14 = HttpUtil.getMapForJson(str14);
				listDaiyuArea = HttpUtil
						.getListForJson(map14.get("Data").toString());
				break;
			case 15:
				HttpUtil.dismissProgress();
				String str15 = (String) msg.obj;
				Map<String, Object> map15 = HttpUtil.getMapForJson(str15);
				listDaiyuLevel = HttpUtil.getListForJson(map15.get("Data")
						.toString());
				break;
			case 16:
				HttpUtil.dismissProgress();
				String str16 = (String) msg.obj;
				Map<String, Object> map16 = HttpUtil.getMapForJson(str16);
				listDaiyuLevel = HttpUtil.getListForJson(map16.get("Data")
						.toString());
				break;

			}

		};
	};
	private PopupWindow popupWindow2;
	private Context context;
	// Six preset price boxes, filled again from each new price popup; onCheckedChanged walks all
	// six.
	private CheckBox checkBoxes[] = new CheckBox[6];

	/**
	 * 
	 * 设置价格
	 *         
	 */
	private TextView tv_price;

	// Builds a new full-screen price popup on each call. The soft input mode resizes it when the
	// keyboard opens. tv_price is rebound to this popup's view, and the last thing the user typed
	// or checked decides its text.
	public void showShareWindow2(View view) {
		popupWindow2 = new PopupWindow(context);

		/**
		 * 设置宽高
		 */
		popupWindow2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow2.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View views = LayoutInflater.from(context).inflate(R.layout.video_view,
				null);
		/**
		 * 获取按钮对象
		 */
		Button qd = (Button) views.findViewById(R.id.qd);
		checkBoxes[0] = (CheckBox) views.findViewById(R.id.cb1);
		checkBoxes[1] = (CheckBox) views.findViewById(R.id.cb2);
		checkBoxes[2] = (CheckBox) views.findViewById(R.id.cb3);
		checkBoxes[3] = (CheckBox) views.findViewById(R.id.cb4);
		checkBoxes[4] = (CheckBox) views.findViewById(R.id.cb5);
		checkBoxes[5] = (CheckBox) views.findViewById(R.id.cb6);
		tv_price = (TextView) views.findViewById(R.id.tv_price);
		final EditText et = (EditText) views.findViewById(R.id.et);
		
		et.setCursorVisible(false);
		// The fragment handles all six boxes, so checking one unchecks the rest.
		checkBoxes[0].setOnCheckedChangeListener(this);
		checkBoxes[1].setOnCheckedChangeListener(this);
		checkBoxes[2].setOnCheckedChangeListener(this);
		checkBoxes[3].setOnCheckedChangeListener(this);
		checkBoxes[4].setOnCheckedChangeListener(this);
		checkBoxes[5].setOnCheckedChangeListener(this);
		et.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 	int action = event.getAction();
				return false;
			}
		});
		//输入的数字改变时price执行
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				et.setCursorVisible(false);
				// Typed text becomes "<text>元", e.g. "30" gives "30元". Empty text gives "元", which
				// is refused below.
				tv_price.setText(s.toString() + "元");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		
	

		// Confirming copies tv_price into price and into the price label, which is the only way
		// price is set.
		qd.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Only the exact zero texts "0元" and "0" and an empty price ("" or "元") are
				// refused. Other values such as "00" pass.
				if (tv_price.getText().toString().equals("0元")) {
					ToastMessage.show(context, "价格不能为0");
				}else if(tv_price.getText().toString().equals("0")){
					ToastMessage.show(context, "价格不能为0");
				}else if(tv_price.getText().toString().replace("元", "").equals("")){
					ToastMessage.show(context, "请选择价格");
				} else {
					price = tv_price.getText().toString();
					tv_type_dj.setText(price);
					popupWindow2.dismiss();
				}
			}
		});

		/**
		 * 设置Content
		 */
		popupWindow2.setContentView(views);
		popupWindow2.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setFocusable(true);
		popupWindow2.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(isChecked){
			
			for (int i = 0; i < checkBoxes.length; i++) {
				if(checkBoxes[i].getText().toString().equals(buttonView.getText().toString())){
					checkBoxes[i].setChecked(true);
					tv_price.setText(checkBoxes[i].getText().toString());
					
					
				}else{
					checkBoxes[i].setChecked(false);
				}
				
			}
		}
		
	}
}
