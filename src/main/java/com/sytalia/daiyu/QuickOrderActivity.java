/*
 * Builds a quick-order screen where the user picks a game, a gender preference, a hall, a rank and
 * a price, sets a count of hours or rounds, and then opens PayOrderActivity with the result.
 * Background threads make the network requests and post the replies as Message codes to the
 * main-thread Handler `handlers`, which parses the JSON and opens the next popup. A chain of
 * popups drives the flow: game, then sex, then hall (through message 99 and then 999), then rank
 * (888 or 666), then for type-3 orders the price popup. The fields `gameId`, `gameLevel`, `price`,
 * `sexs`, `pop` and `ll_bank_popup` carry the selection state between these steps. The game popup
 * lists nothing until the GetGame reply from `loadGame` has filled `listAlls`.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.adapter.QueryAreaAdapter;
import com.sytalia.daiyu.adapter.QueryLevelPriceAdapter3;
import com.sytalia.daiyu.adapter.QueryLevelPriceAdapter4;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.order.activity.PayOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Typefaces;
import com.sytalia.daiyu.ui.GuideView;
import com.sytalia.daiyu.util.AutoScrollTextView;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.DanmuView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.sytalia.daiyu.viewpager.CycleViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for three kinds of events: changes in the game-type RadioGroup, clicks on
 * the selection rows and the submit button, and check changes on the seven price boxes inside the
 * price popup.
 */
public class QuickOrderActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private RadioButton rb_type_wzry,rb_type_jdqs,rb_type_yxlm,rb_type_cjzc,rb_type_qzqj;
	private TextView tv_type_dw,tv_type_dt,tv_type_dj,tv_type_game,ju_tv,tv_type_sex,tv_type_price,tv_daiyu_jushu,tv_num;
	private LinearLayout ll_type_dw,ll_type_dj,ll_type_dt,ll_type_price,ll_type_game,ll_type_sex,ll_all,ll_bank_popup;
	private RadioGroup rg_type_group;
	private GuideView guideView;
	private GuideView guideView2;
	Animation anim;
	Animation anim1;
	Animation anim2;
	boolean continueAdd;
	int counter;
	
	private DanmuView mDanmuView;
	private Handler mDanmuAddHandler;
	private LinearLayout ll_body;
	private Button btn_down_order;
	private ImageView iv_jian,iv_jia,img_wenred;
	private EditText ed_ly;
	
	private CheckBox cb_dy_open;
	private final int DOWN_NEW_ORDER = 0;
	private Context context;
	/**
	 * Preferences file "Quick". Its key "flag" records whether the help popup has been closed with
	 * its own button, which stops the switch from showing that popup on its own again.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private TextView daiyu_tv;
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<ImageView> views = new ArrayList<ImageView>();
	private CycleViewPager cycleViewPager;
	/**
	 * 0 means no game is chosen, and the submit, hall and price handlers test for it. Set from the
	 * game popup's "gameNum" value, or fixed directly by the rb_type_yxlm, rb_type_cjzc and
	 * rb_type_qzcj buttons.
	 */
	private int gameId = 0;// 游戏的id
	private int gameNumId = 0;
	/**
	 * The order being built. Its type (3 or 2, set by rb_type_wzry and rb_type_jdqs) picks one of
	 * two flows. The popups fill in area, level name, price and price id, and submit adds the
	 * count and game id before passing the object in the intent.
	 */
	private GameLevel gameLevel = new GameLevel();
	private List<Map<String, Object>> listDaiyuArea = null;
	private List<Map<String, Object>> listDaiyuAreas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listDaiyuLevel = null;
	private List<Map<String, Object>> listAll = new ArrayList<Map<String,Object>>();
	/**
	 * Game rows from the GetGame reply, in server order. getGameType keeps that order, so a
	 * position in the game popup indexes straight back into this list to read "Multiple" and
	 * "Hour".
	 */
	List<Map<String, Object>> listAlls;
	private ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<String> titleLists = new ArrayList<String>();
	private PopupWindow popupWindow; 
	private AutoScrollTextView TextViews,TextView; 
	private ImageView super_iv,super_iv2;
	private final int LOAD_SUCCESS = 0;
	
	/**
	 * The seven preset price boxes of the price popup. They are rebound to the newly inflated
	 * layout each time showShareWindow2 runs.
	 */
	private CheckBox[] checkBoxes = new CheckBox[7];
	private EditText et;
	/**
	 * price is the chosen price text, which may end with the unit character. It is null until
	 * chosen, reset to null when the game is chosen again, and submit requires it. sexs is "0",
	 * "1" or "" depending on the sex popup position, and null if that popup was never used.
	 */
	private String price,sexs;
	private Button qd;
	private View view,parentView;
	private PopupWindow popupWindow2;
	/**
	 * The list popup currently built by initUploadHeadphotoPop. Each call replaces it along with
	 * ll_bank_popup, so callers must use both only after that call.
	 */
	private PopupWindow pop = null;
	private List<String> data = new ArrayList<String>();
	List<View> viewss = new ArrayList<View>();
	/**
	 * Per-game "Multiple" and "Hour" values filled by message 12, one pair of lists for each
	 * server ID from 1 to 5. Later code reads only index 0 of each. The lists list and lists hold
	 * game names and IDs in the order they arrived.
	 */
	private List<String> 
	listyxlm = new ArrayList<String>(),
	listwzry = new ArrayList<String>(),
	listjdqs = new ArrayList<String>(),
	listcjzc = new ArrayList<String>(),
	listqjcj = new ArrayList<String>(),
	
	game = new ArrayList<String>(),
	list = new ArrayList<String>(),
	lists = new ArrayList<String>(),
	listyxlmtime = new ArrayList<String>(),
	listwzrytime = new ArrayList<String>(),
	listjdqstime = new ArrayList<String>(),
	listcjzctime = new ArrayList<String>(),
	listqjcjtime = new ArrayList<String>();
	
	/**
	 * The "Data" map of the advertising reply. It holds the OrderImg2 and OrderImg3 image paths
	 * that the radio buttons switch super_iv between.
	 */
	private Map<String, Object> list2;
	private TextView tv_game_money_show;
	private TextView tv_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is kept in parentView because every bottom popup is anchored to it with
		// showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_quickorder, null);
		setContentView(parentView);
		context = this;
		sp = context.getSharedPreferences("Quick", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		TextView tv = (TextView) findViewById(R.id.menu_title_text);
		tv.setTypeface(Typefaces.get(QuickOrderActivity.this, "textStyle.ttf"));
		tv.setText("匹配");
		// init starts the game-list request. QueryAdvertising then starts a second request in
		// parallel, so messages 12 and 18 may arrive in either order.
		init();
		QueryAdvertising();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause so that MobclickAgent
		// can time the visit.
		MobclickAgent.onPageStart("QuickOrderActivity");
		MobclickAgent.onResume(context);  //统计时长  
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QuickOrderActivity");
		MobclickAgent.onPause(this); 
	}
	
	/**
	 * Binds views and listeners and starts loadGame. It is called once, from onCreate.
	 */
	private void init() {
		// Type 3 matches the rb_type_wzry button that is checked a few lines below.
		gameLevel.setType(3);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		rg_type_group = (RadioGroup) findViewById(R.id.rg_type_group);
		rb_type_wzry = (RadioButton) findViewById(R.id.rb_type_wzry);
		// The button is checked before the listener is attached on the next line, so this first
		// check does not open the game popup.
		rb_type_wzry.setChecked(true);
		rg_type_group.setOnCheckedChangeListener(this);
		rb_type_jdqs = (RadioButton) findViewById(R.id.rb_type_jdqs);
		rb_type_yxlm = (RadioButton) findViewById(R.id.rb_type_yxlm);
		rb_type_cjzc = (RadioButton) findViewById(R.id.rb_type_cjzc);
		rb_type_qzqj = (RadioButton) findViewById(R.id.rb_type_qzcj);
		tv_type_dw = (TextView) findViewById(R.id.tv_type_dw);
		tv_type_dt = (TextView) findViewById(R.id.tv_type_dt);
		tv_type_dj = (TextView) findViewById(R.id.tv_type_dj);
		tv_type_game = (TextView) findViewById(R.id.tv_type_game);
		ed_ly = (EditText) findViewById(R.id.ed_ly);
		// Limits the remark to 20 characters. The hint text reset after submit states the same
		// limit.
		ed_ly.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		ju_tv = (TextView) findViewById(R.id.ju_tv);
		tv_type_sex = (TextView) findViewById(R.id.tv_type_sex);
		tv_type_price = (TextView) findViewById(R.id.tv_type_price);
		tv_game_money_show = (TextView) findViewById(R.id.tv_game_money_show);
		ll_type_dw = (LinearLayout) findViewById(R.id.ll_type_dw);
		ll_type_dw.setOnClickListener(this);
		ll_type_dj = (LinearLayout) findViewById(R.id.ll_type_dj);
		ll_type_dj.setOnClickListener(this);
		ll_type_dt = (LinearLayout) findViewById(R.id.ll_type_dt);
		ll_type_dt.setOnClickListener(this);
		ll_type_price = (LinearLayout) findViewById(R.id.ll_type_price);
		ll_type_price.setOnClickListener(this);
		ll_type_game = (LinearLayout) findViewById(R.id.ll_type_game);
		ll_type_game.setOnClickListener(this);
		ll_type_sex = (LinearLayout) findViewById(R.id.ll_type_sex);
		ll_type_sex.setOnClickListener(this);
		ll_all = (LinearLayout) findViewById(R.id.all_line);
		ll_all.setOnClickListener(this);
		btn_down_order = (Button) findViewById(R.id.btn_down_order);
		tv_daiyu_jushu = (TextView) findViewById(R.id.tv_daiyu_jushu);
		iv_jian = (ImageView) findViewById(R.id.iv_jian);
		iv_jia = (ImageView) findViewById(R.id.iv_jia);
		img_wenred = (ImageView) findViewById(R.id.img_wenred);
		cb_dy_open = (CheckBox) findViewById(R.id.cb_dy_open);
		super_iv = (ImageView) findViewById(R.id.super_iv);
		tv_num = (TextView) findViewById(R.id.tv_num);
		daiyu_tv = (TextView) findViewById(R.id.daiyu_tv);
		btn_down_order.setOnClickListener(this);
		cb_dy_open.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// When checked, the switch changes its background and shows the help popup, but
				// only while the stored "flag" is still "false". Unchecking only swaps the
				// background back.
				if (cb_dy_open.isChecked()) {
					cb_dy_open.setBackgroundResource(R.drawable.upaaa);
					if (sp.getString("flag", "false").equals("false")) {
						showShareWindow(v);
					}
				}else{
					cb_dy_open.setBackgroundResource(R.drawable.kaiguan_down2);
				}
			}
		});
		rg_type_group.setVisibility(View.VISIBLE);
		ll_body.setVisibility(View.VISIBLE);
		btn_down_order.setVisibility(View.VISIBLE);
		
		// The keyboard is opened when the remark field gains focus. Losing focus leaves it as it
		// is.
		ed_ly.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showKeyboard();
				}
			}
		});
		img_wenred.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareWindow(v);
			}
		});
		/**
		 * 后台查询游戏列表
		 */
		loadGame();
		
		// Raises the count. A value with a dot is in half steps, for example "2.0" becomes "2.5"
		// through Double's string form. A value without a dot is in whole steps, for example "2"
		// becomes "3".
		iv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(gameLevel.getType() == 2){
					// The cap is an exact string match: "5" or "5.0" for type 2, and "99" or
					// "99.0" otherwise. A value such as "4.5" still steps to "5.0" before the cap
					// stops it.
					if(tv_num.getText().toString().equals("5.0")||tv_num.getText().toString().equals("5")){
						ToastMessage.show(context, "最长时间为5小时或5局");
					}else{
						if(tv_num.getText().toString().contains(".")){
							Double num = Double.parseDouble(tv_num.getText().toString());
							num += 0.5;
							tv_num.setText(""+num);
						}else{
							// A whole-number value below 1 is left unchanged.
							if(Integer.parseInt(tv_num.getText().toString())>=1){
								int num = Integer.parseInt(tv_num.getText().toString());
								num += 1;
								tv_num.setText(""+num);
							}
						}
					}
				}else{
					if(tv_num.getText().toString().equals("99.0")||tv_num.getText().toString().equals("99")){
						ToastMessage.show(context, "最长时间为99小时");
					}else{
						if(tv_num.getText().toString().contains(".")){
							Double num = Double.parseDouble(tv_num.getText().toString());
							num += 0.5;
							tv_num.setText(""+num);
						}else{
							if(Integer.parseInt(tv_num.getText().toString())>=1){
								int num = Integer.parseInt(tv_num.getText().toString());
								num += 1;
								tv_num.setText(""+num);
							}
						}
					}
				}
				
			}
		});
		
		
		// Lowers the count with the same half-step or whole-step rule. The floor is "0.5" in half
		// steps and 1 in whole steps, for example "1.0" goes to "0.5", and the next tap shows the
		// minimum toast.
		iv_jian.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if(tv_num.getText().toString().contains(".")){
					if(tv_num.getText().toString().equals("0.5")){
						ToastMessage.show(context, "所选时间已为最低时间");
					}else{
						Double num = Double.parseDouble(tv_num.getText().toString());
						num -= 0.5;
						tv_num.setText(""+num);
					}
				}else{
					if(	Integer.parseInt(tv_num.getText().toString())>1){
						int num = Integer.parseInt(tv_num.getText().toString());
						num -= 1;
						tv_num.setText(""+num);
					}else if(	Integer.parseInt(tv_num.getText().toString())==1){
						ToastMessage.show(context, "所选时间不能为0");
					}
				}
			}
		});
		
		// Opens the message screen with a fixed article id and title.
		daiyu_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,ActivityCenterMessage.class);
				i.putExtra("strID","35");
				i.putExtra("strTitle","什么是带鱼");
				startActivity(i);
			}
		});
	}
	
	/** 查询游戏列表 */
	private void loadGame() {
		// The request carries the timestamp and an MD5 digest of MyApplication.key joined to that
		// same timestamp, so both must come from this one value.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					String urlContent = new StringBuilder(MyApplication.IP_GAME + "GetGame")
					.append("?Timestamp=").append(lTimeCuo)
					.append("&Nonstr=")
					.append(JsonUtil.MD5(MyApplication.key + lTimeCuo))
					.toString();
					URL url = new URL(urlContent);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									connection.getInputStream(), "utf-8"));
					
					// Only the first line of the body is read, so the JSON reply has to arrive on
					// a single line.
					String jsonStrFromServer = reader.readLine();// 读取服务器返回过来json字符串数据
					Message msg = new Message();
					// A non-empty line goes to the handler as message 12. An empty reply or an
					// end-of-stream null is sent as message 10, which the handler ignores.
					if (jsonStrFromServer!=null&&!jsonStrFromServer.equals("")) {
						msg.obj = jsonStrFromServer;
						msg.what = 12;
						handlers.sendMessage(msg);
					}else{
						msg.obj = "shibailo";
						msg.what = 10;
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
		 * Created during field initialisation on the main thread, so handleMessage runs there and
		 * can touch views. The worker threads in this class only build a Message and send it here.
		 */
		private Handler handlers = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					HttpUtil.showProgress(QuickOrderActivity.this, "加载中...");
					break;
				case 10:
					break;
				case 12:
					HttpUtil.dismissProgress();
					String jsonGame12 = (String) msg.obj;
					// The raw reply is passed to SP.saveItemID before it is parsed.
					SP.saveItemID(jsonGame12);
					Map<String, Object> mapGame12 = HttpUtil.getMapForJson(jsonGame12);
					if (mapGame12!=null) {
						String strint = mapGame12.get("Message").toString();
						if (strint.equals("成功")) {
							// The parse only runs when "Message" equals the success string. Any
							// other reply leaves listAlls and the per-game lists untouched.
							listAlls = HttpUtil.getListForJson(mapGame12.get("Data").toString());
							for(int i=0;i<listAlls.size();i++){
								String strGameName = listAlls.get(i).get("GameName").toString();
								String strID = listAlls.get(i).get("ID").toString();
								String price = listAlls.get(i).get("Multiple").toString();
								// Each known ID from 1 to 5 makes its radio button visible and
								// stores its "Multiple" and "Hour" values. Rows with any other ID
								// stay only in listAlls.
								if (strID.equals("1")) {
									rb_type_yxlm.setVisibility(View.VISIBLE);
									listyxlm.add(listAlls.get(i).get("Multiple").toString());
									listyxlmtime.add(listAlls.get(i).get("Hour").toString());
									list.add(listAlls.get(i).get("GameName").toString());
									lists.add("1");
								}else if(strID.equals("2")){
									rb_type_wzry.setVisibility(View.VISIBLE);
									listwzry.add(listAlls.get(i).get("Multiple").toString());
									listwzrytime.add(listAlls.get(i).get("Hour").toString());
									list.add(listAlls.get(i).get("GameName").toString());
									lists.add("2");
								}else if(strID.equals("3")){
									rb_type_jdqs.setVisibility(View.VISIBLE);
									listjdqs.add(listAlls.get(i).get("Multiple").toString());
									listjdqstime.add(listAlls.get(i).get("Hour").toString());
									list.add(listAlls.get(i).get("GameName").toString());
									lists.add("3");
								}else if(strID.equals("4")){
									rb_type_cjzc.setVisibility(View.VISIBLE);
									listcjzc.add(listAlls.get(i).get("Multiple").toString());
									listcjzctime.add(listAlls.get(i).get("Hour").toString());
									list.add(listAlls.get(i).get("GameName").toString());
									lists.add("4");
								}else if(strID.equals("5")){
									rb_type_qzqj.setVisibility(View.VISIBLE);
									listqjcj.add(listAlls.get(i).get("Multiple").toString());
									listqjcjtime.add(listAlls.get(i).get("Hour").toString());
									list.add(listAlls.get(i).get("GameName").toString());
									lists.add("5");
								}
							}
							// A "Multiple" of "1" switches tv_num to half steps by writing "2.0"
							// instead of "2". This reads the first entry for game ID 2; if that
							// game is not in the list, whole steps are used.
							if (!listwzry.isEmpty() && listwzry.get(0).equals("1")) {
								tv_num.setText("2.0");
							}else{
								tv_num.setText("2");
							}
						}
					}
					break;
				case 13:
					HttpUtil.dismissProgress();
					
					String jsonGame = (String) msg.obj;
					// The reply is parsed and checked, but no field or view is updated from it.
					Map<String, Object> mapGame = HttpUtil.getMapForJson(jsonGame);
					if (mapGame!=null) {
						String strint = mapGame.get("Message").toString();
						if (strint.equals("成功")) {
							String strList = mapGame.get("Data").toString();
							
						}
					}
					break;
				case 14:
					HttpUtil.dismissProgress();
					Map<String, Object> map14 = HttpUtil.getMapForJson((String) msg.obj);
					// Cases 14 to 16 only replace the stored hall or rank list. They open no
					// popup.
					listDaiyuArea = HttpUtil.getListForJson(map14.get("Data").toString());
					break;
				case 15:
					HttpUtil.dismissProgress();
					Map<String, Object> map15 = HttpUtil.getMapForJson((String) msg.obj);
					listDaiyuLevel = HttpUtil.getListForJson(map15.get("Data").toString());
					break;
				case 16:
					HttpUtil.dismissProgress();
					Map<String, Object> map16 = HttpUtil.getMapForJson((String) msg.obj);
					listDaiyuLevel = HttpUtil.getListForJson(map16.get("Data").toString());
					break;
				// The "Data" string sent by gameArea is a JSON array of halls.
				// initUploadHeadphotoPop must run first because it creates the pop and
				// ll_bank_popup that the next two lines animate and show.
				case 999://游戏大厅列表
					String daiyuGameHall = (String) msg.obj;
					listDaiyuAreas = HttpUtil.getListForJson(daiyuGameHall);
					if (listDaiyuAreas!=null) {
						initUploadHeadphotoPop(listDaiyuAreas,0);
						ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						
					}
					break;
				// Rank list for the type-3 flow. initUploadHeadphotoPop picks the adapter and the
				// follow-up step from gameLevel's type.
				case 888://段位列表
					String daiyuPondLevel = (String) msg.obj;
					listDaiyuLevel = HttpUtil.getListForJson(daiyuPondLevel);
					if (listDaiyuLevel!=null) {
						initUploadHeadphotoPop(listDaiyuLevel,1);
						ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
					break;
				// Rank list for the type-2 flow, requested with type argument 2. Its rows carry
				// their own price, so no price popup follows.
				case 666://段位列表
					String daiyuSuperLevel = (String) msg.obj;
					listDaiyuLevel = HttpUtil.getListForJson(daiyuSuperLevel);
					if (listDaiyuLevel!=null) {
						initUploadHeadphotoPop(listDaiyuLevel,1);
						ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
					break;
				case 11:
					HttpUtil.dismissProgress();
					String jsonHome11 = (String) msg.obj;
					// The raw reply is passed to SP.saveHome, and listAll is replaced only on a
					// success reply.
					SP.saveHome(jsonHome11);
					Map<String, Object> mapHome11 = HttpUtil.getMapForJson(jsonHome11);
					if (mapHome11!=null) {
						String strint = mapHome11.get("Message").toString();
						if (strint.equals("成功")) {
							listAll = HttpUtil.getListForJson(mapHome11.get("Data").toString());
						}
					}
					break;
				case 18:
					// Advertising reply posted by QueryAdvertising.
					String jsona = (String) msg.obj;
					Log.i("vasdfa", jsona);
					Map<String, Object> mapa = HttpUtil.getMapForJson(jsona);
					// A reply that comes back after the screen is gone starts no image load.
					if (mapa.get("Message").toString().equals("成功") && !isDestroyed()) {
						list2 = HttpUtil.getMapForJson(mapa.get("Data").toString());
						// list2 is kept so later radio changes can switch super_iv between
						// OrderImg2 and OrderImg3. Until this message arrives, those switches
						// leave the picture as it is.
						Glide.with(context).load(MyApplication.imgActivity+list2.get("OrderImg2").toString()).into(super_iv);
					}
					break;
				// The hall request is routed through the handler, so showDaiyuDialog(0) only posts
				// a message and gameArea starts its thread from here.
				case 99://请求带鱼大区
					gameArea();
					break;
				default:
					break;
				}
			};
		};
		
	    /**
	     * Turns listAlls into popup rows, with "gameNum" from ID and "AreaName" from GameName, so
	     * QueryAreaAdapter can show games the same way it shows halls. It returns an empty list,
	     * not null, when listAlls is null or empty.
	     */
	    public List<Map<String, Object>> getGameType(){
	        List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
	        Resources rs = getResources();
	        String[] names = rs.getStringArray(R.array.order_name);
	        String[] nums = rs.getStringArray(R.array.game_num);
	        if(listAlls!=null&&listAlls.size()>0){
	            for (int i = 0; i < listAlls.size(); i++) {
	                Map<String, Object> map = new HashMap<String, Object>();
	                map.put("gameNum", listAlls.get(i).get("ID").toString());
	                map.put("AreaName", listAlls.get(i).get("GameName").toString());
	                typeList.add(map);
	            }
	        }
	        return typeList;
	    }
		 /**
		  * Rows come from the sex_name string array in array order. The sex popup's click handler
		  * maps position 1 to "0", position 2 to "1" and any other position to "".
		  */
		 public List<Map<String, Object>> getGameType2(){
		        List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
		        Resources rs = getResources();
		        String[] names = rs.getStringArray(R.array.sex_name);
		        String[] nums = rs.getStringArray(R.array.game_num);
		        for (int i = 0; i < names.length; i++) {
		            Map<String, Object> map = new HashMap<String, Object>();
		            map.put("AreaName", names[i]);
		            typeList.add(map);
		        }
		        return typeList;
		    }

	/**
	 * Handles the submit button and the selection rows registered in init.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_down_order:
			// When MyApplication.checkNetWork returns "0", submit stops here without a toast from
			// this method.
			if(MyApplication.checkNetWork(context).equals("0")){
				return;
			}
			String strXZDT = getResources().getString(R.string.str_xzdt);
			String strXZDW = getResources().getString(R.string.str_xzdw);
			String area= tv_type_dt.getText().toString();
			String level = tv_type_dw.getText().toString();
			// Checks run in a fixed order: game, hall, rank, price. The hall and rank labels still
			// hold their prompt text, taken from the string resources, until a choice replaces
			// them.
			if(gameId == 0){
				ToastMessage.show(context, "请先选择游戏");
				return;
			}
			if(area==null||area.equals(strXZDT)){
				ToastMessage.show(context, "请先"+strXZDT);
				return;
			}
			if(level==null||level.equals(strXZDW)){
				ToastMessage.show(context, "请先"+strXZDW);
				return;
			}
			if (price==null) {
				ToastMessage.show(context, "请选择价格");
				return;
			}else{
				// Price text that ends in the unit comes from the type-2 rank popup or the custom
				// price popup. A count with a dot is sent as a number of half steps, for example
				// "2.5" / 0.5 = 5, so setJu(5).
				if(price.contains("条")){
					String strPrice = price.replace("条", "");
					if (tv_num.getText().toString().contains(".")) {
						double num = Double.parseDouble(tv_num.getText().toString());
						num = num / 0.5;
						Double prices = Double.parseDouble(strPrice);
						gameLevel.setJu((int)num);
						gameLevel.setPrice(prices);
					}else{
						// Whole-number counts parse the price as a double, so a price such as
						// "12.5" is accepted in this branch too.
						double prices = Double.parseDouble(price.replace("条", ""));
						gameLevel.setPrice(Double.valueOf(prices));
						gameLevel.setJu(Integer.parseInt(tv_num.getText().toString()));
					}
				}else{
					// A price without the unit: the whole-count branch uses Integer.parseInt, so
					// only an integer price string works there, and a decimal one throws
					// NumberFormatException.
					if (tv_num.getText().toString().contains(".")) {
						double num = Double.parseDouble(tv_num.getText().toString());
						num = num / 0.5;
						Double prices = Double.parseDouble(price);
						gameLevel.setPrice(prices);
						gameLevel.setJu((int)num);
					}else{
						int prices = Integer.parseInt(price);
						gameLevel.setPrice(Double.valueOf(prices));
						gameLevel.setJu(Integer.parseInt(tv_num.getText().toString()));
					}
				}
			}
			// The game id is set last because the game or a radio button may have changed it after
			// the popups filled in the rest of gameLevel. "flags" is the switch state as "true" or
			// "false", and Sex may be null.
			gameLevel.setGameID(gameId);
			Intent intent = new Intent(context, PayOrderActivity.class);
			intent.putExtra("gameLevel", gameLevel);
			intent.putExtra("type", "0");
			intent.putExtra("Sex", sexs);
			intent.putExtra("flags", ""+cb_dy_open.isChecked());
			intent.putExtra("Remarks", ""+ed_ly.getText().toString());
			startActivity(intent);
			
			// Only the remark is cleared after the payment screen starts. The game, hall, rank and
			// price stay selected for another order.
			ed_ly.setText("");
	 	    ed_ly.setHint("(简单说下要求吧-限20字)");
	 	    // The analytics event name follows the flow type, and any other type sends no event.
	 	    if (gameLevel.getType() == 2) {
	 	    	MobclickAgent.onEvent(context, "takerOrderForSuperFish");
	 	    }else if (gameLevel.getType() == 3) {
	 	    	MobclickAgent.onEvent(context, "takerOrderForPondFish");
	 	    }
			break;
		case R.id.ll_type_dw:
			// The rank request uses the current gameId and gameLevel type without checking them
			// first.
			showDaiyuDialog(1);// 段位
			break;
		case R.id.ll_type_dj:
			// The price popup only opens in the type-3 flow and only after a game is chosen. In
			// the type-2 flow the rank row already sets the price.
			if (gameLevel.getType() == 3) {
				if(gameId != 0){
					showShareWindow2(v);
				}
			}else{
				return;
			}
			break;
		case R.id.ll_type_dt:
			if(gameId == 0){
				ToastMessage.show(context, "请先选择游戏");
				return;
			}else{
				showDaiyuDialog(0);// 大厅
			}
			break;
		// Picking the game again first resets every later label to its prompt, and the chosen
		// price, because the hall, rank and price belong to the old game.
		case R.id.ll_type_game:
			tv_type_dj.setText("选择单价");
			tv_type_game.setText("选择游戏");
			tv_type_sex.setText("选择性别");
			tv_type_dt.setText("选择我的大厅");
			tv_type_dw.setText("选择我的段位");
			
			tv_type_game.setTextColor(Color.parseColor("#999999"));
			tv_type_sex.setTextColor(Color.parseColor("#999999"));
			tv_type_dt.setTextColor(Color.parseColor("#999999"));
			tv_type_dw.setTextColor(Color.parseColor("#999999"));
			tv_type_price.setText("");
			price = null;
			// The "all" row is made clickable again here, because the type-2 radio button turns it
			// off.
			ll_all.setClickable(true);
			showDaiyuDialog(2);// 游戏
			break;
		case R.id.ll_type_sex:
			showDaiyuDialog(3);//性别
			break;
		case R.id.ll_type_price:
			// Same rule as the unit-price row: the price popup is for type 3 with a game chosen.
			if (gameLevel.getType() == 3) {
				if(gameId != 0){
					showShareWindow2(v);
				}
			}else{
				return;
			}
			break;
		}
	}
	
	/**
	 * Runs off the main thread because queryGameAll makes a network request. The "Data" part goes
	 * to the handler as message 999. If the request fails or the response has no "Data" key,
	 * nothing is sent and no popup appears.
	 */
	private void gameArea() {
		new Thread() {
			public void run() {
				// The third argument is 0 for halls. The rank requests in showDaiyuDialog pass 3
				// or 2 to match the flow type.
				Map<String, Object> map = HttpUtil.getMapForJson(JsonUtil.queryGameAll("GetArea", gameId+"",0));
				if (map == null || map.get("Data") == null) return;
				Message msg = new Message();
				msg.obj = map.get("Data").toString();
				msg.what = 999;
				handlers.sendMessage(msg);
			}
		}.start();
	}
/**
 * 0 大厅
 * 1 段位
 * 2 游戏
 * 3 性别
 */
	private void showDaiyuDialog(int type) {
	    switch (type) {
		case 0:
			// Posted rather than called directly, so the hall thread is started from handleMessage
			// (case 99).
			handlers.sendEmptyMessage(99);
			break;
		case 1:
			// Type 3 asks for ranks with argument 3 and replies as 888. Any other type asks with 2
			// and replies as 666. Both threads send nothing if the reply has no "Data".
			if(gameLevel.getType() == 3){//段位
				new Thread() {
					public void run() {
						Map<String, Object> map = HttpUtil.getMapForJson(JsonUtil.queryGameAll("GetLevelPrice", gameId+"", 3));
						if (map == null || map.get("Data") == null) return;
						Message msg = new Message();
						msg.obj = map.get("Data").toString();
						msg.what = 888;
						handlers.sendMessage(msg);
					}
				}.start();
			}else{
				new Thread() {
					public void run() {
						String strdata = JsonUtil.queryGameAll("GetLevelPrice", gameId+"",2);
						Log.i("oppfao", strdata);
						Map<String, Object> map = HttpUtil.getMapForJson(strdata);
						if (map == null || map.get("Data") == null) return;
						Message msg = new Message();
						msg.obj = map.get("Data").toString();
						msg.what = 666;
						handlers.sendMessage(msg);
					}
				}.start();
			}
			break;
		case 2://游戏
			// Built from listAlls. If loadGame has not finished or has failed, the list is empty
			// and the popup shows no rows.
			List<Map<String, Object>> typeLists = getGameType();
			if(typeLists!=null){
				initUploadHeadphotoPop(typeLists,2);
				ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}else{
				ToastMessage.show(context, "没有_gm");
			}
			break;
		case 3://性别
			// The sex rows come from a resource array, so this popup does not wait on the network.
			List<Map<String, Object>> typeLists2 = getGameType2();
			if(typeLists2!=null){
				initUploadHeadphotoPop(typeLists2,3);
				ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Builds the list popup for one of four kinds: 0 hall, 1 rank, 2 game, 3 sex. It stores the
	 * popup in pop and ll_bank_popup. For halls and ranks, a one-row list is chosen automatically,
	 * the way a tap would choose it, and no content view is set. The callers then animate
	 * ll_bank_popup and show pop.
	 */
	private void initUploadHeadphotoPop(final List<Map<String, Object>> list,final int type) {
		// Stores "3" through SP.setBut for games 3, 4 and 5 and null otherwise, before any adapter
		// below is created.
		if (gameId == 3||gameId == 4||gameId == 5) {
			SP.setBut(context,"3");
		}else{
			SP.setBut(context,null);
		}
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_bank_item2, null);
			ll_bank_popup = (LinearLayout) view.findViewById(R.id.ll_bank_popup);
			// With more than five rows the list box gets a fixed height of 500 pixels. Shorter
			// lists keep the height from the layout.
			if (list.size()>5) {
				ViewGroup.LayoutParams layoutParams = ll_bank_popup.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = 500;
				ll_bank_popup.setLayoutParams(layoutParams);
			}
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with focusable and outside-touchable so that a
		// touch outside the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// One hall: it stores the area id and name, updates the label, and goes straight on to the
		// rank request, the same as the hall click handler further down.
		if (type == 0) {
			if (list.size()==1) {
				Map<String, Object> map = list.get(0);
				if(map.get("AreaName")==null){
					map.put("AreaName","");
				}
				gameLevel.setAreaID(Integer.parseInt(map.get("ID").toString()));
				gameLevel.setAreaName(map.get("AreaName").toString());
				
				tv_type_dt.setText(map.get("AreaName").toString());
				tv_type_dt.setTextColor(Color.parseColor("#444444"));
				pop.dismiss();
	        	ll_bank_popup.clearAnimation();
	        	showDaiyuDialog(1);
			}else{
				pop.setContentView(view);
			}
		}else if (type == 1) {
			// One rank: both flows store the level name, price and price id. Type 3 then opens the
			// price popup, while type 2 also sets `price` from the row, for example Price "12"
			// becomes "12条".
			if (list.size()==1) {
				if (gameLevel.getType() == 3) {
					Map<String, Object> map = list.get(0);
					if(map.get("LevelName")==null){
						map.put("LevelName","");
					}
					gameLevel.setLevelName(map.get("LevelName").toString());
					gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
					gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
					
					tv_type_dw.setText(map.get("LevelName").toString());
					tv_type_dw.setTextColor(Color.parseColor("#444444"));
					pop.dismiss();
		        	ll_bank_popup.clearAnimation();
		        	showShareWindow2(parentView);
				}else{
					Map<String, Object> map = list.get(0);
					if(map.get("LevelName")==null){
						map.put("LevelName","");
					}
					gameLevel.setLevelName(map.get("LevelName").toString());
					gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
					gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
					
					tv_type_dw.setText(map.get("LevelName").toString());
					tv_type_dw.setTextColor(Color.parseColor("#444444"));
					
					tv_type_price.setText(map.get("Price").toString()+"条");
					tv_type_price.setTextColor(Color.parseColor("#e94d4e"));
					price = map.get("Price").toString()+"条";
					pop.dismiss();
		        	ll_bank_popup.clearAnimation();
				}
			}else{
				pop.setContentView(view);
			}
		}else{
			pop.setContentView(view);
		}
		
        // The outer layout fills the popup, and its click handler at the end dismisses the popup
        // when the area around the list is tapped.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        ListView lvBank = (ListView) view.findViewById(R.id.lv_bank);
        TextView tv_pop_title = (TextView) view.findViewById(R.id.tv_pop_title_name);
        switch(type){
        case 0:
        	tv_pop_title.setText("请选择大厅");
        	QueryAreaAdapter dtAdapter = new QueryAreaAdapter(context, list);
        	lvBank.setAdapter(dtAdapter);
        	dtAdapter.notifyDataSetChanged();
        	lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A missing AreaName is replaced with "" so the toString calls below do not
					// throw. The ID must parse as an int.
					Map<String, Object> map = list.get(position);
					if(map.get("AreaName")==null){
						map.put("AreaName","");
					}
					gameLevel.setAreaID(Integer.parseInt(map.get("ID").toString()));
					gameLevel.setAreaName(map.get("AreaName").toString());
					
					tv_type_dt.setText(map.get("AreaName").toString());
					tv_type_dt.setTextColor(Color.parseColor("#444444"));
					pop.dismiss();
		        	ll_bank_popup.clearAnimation();
		        	// Choosing a hall continues the chain with the rank request.
		        	showDaiyuDialog(1);
				}
        	});
        	break;
        case 1:
        	// The adapter and the click handling depend on the flow type. Only the type-2 branch
        	// sets `price` from the rank row.
        	if (gameLevel.getType() == 3) {
        		tv_pop_title.setText("请选择段位");
        		QueryLevelPriceAdapter3 dwAdapter3 = new QueryLevelPriceAdapter3(context, list);
        		lvBank.setAdapter(dwAdapter3);
        		dwAdapter3.notifyDataSetChanged();
        		lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				Map<String, Object> map = list.get(position);
        				if(map.get("LevelName")==null){
        					map.put("LevelName","");
        				}
        				gameLevel.setLevelName(map.get("LevelName").toString());
        				// Price must parse as a double and ID as an int, otherwise the tap throws.
        				gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
        				gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
        				
        				tv_type_dw.setText(map.get("LevelName").toString());
        				tv_type_dw.setTextColor(Color.parseColor("#444444"));
        				pop.dismiss();
        				ll_bank_popup.clearAnimation();
        				// In type 3 the chosen rank opens the price popup, anchored to the
        				// screen's root view.
        				showShareWindow2(parentView);
        			}
        		});
        	}else{
        		tv_pop_title.setText("请选择段位");
        		QueryLevelPriceAdapter4 dwAdapter4 = new QueryLevelPriceAdapter4(context, list);
        		lvBank.setAdapter(dwAdapter4);
        		dwAdapter4.notifyDataSetChanged();
        		lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				Map<String, Object> map = list.get(position);
        				if(map.get("LevelName")==null){
        					map.put("LevelName","");
        				}
        				gameLevel.setLevelName(map.get("LevelName").toString());
        				gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
        				gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
        				
        				tv_type_dw.setText(map.get("LevelName").toString());
        				tv_type_dw.setTextColor(Color.parseColor("#444444"));
        				
        				tv_type_price.setText(map.get("Price").toString()+"条");
        				tv_type_price.setTextColor(Color.parseColor("#e94d4e"));
        				price = map.get("Price").toString()+"条";
        				pop.dismiss();
        				ll_bank_popup.clearAnimation();
        			}
        		});
        	}
        	break;
        case 2:
        	tv_pop_title.setText("请选择游戏");
        	QueryAreaAdapter lsAdapter = new QueryAreaAdapter(context, list);
        	lvBank.setAdapter(lsAdapter);
        	lsAdapter.notifyDataSetChanged();
        	lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row map comes from getGameType, so "gameNum" holds the server ID, which
					// becomes gameId.
					Map<String, Object> map = list.get(position);
					if(map.get("AreaName")==null){
						map.put("AreaName","");
					}
					tv_type_game.setText(map.get("AreaName").toString());
					tv_type_game.setTextColor(Color.parseColor("#444444"));
					
					String gm = map.get("gameNum").toString();
					gameId = Integer.parseInt(gm);
					pop.dismiss();
		        	ll_bank_popup.clearAnimation();
		        	if(gameLevel.getType()==3){
			        	tv_daiyu_jushu.setText("选择时长");
			        	ju_tv.setText("小时");
						// listAlls.get(position) matches this row because getGameType keeps
						// listAlls order. A "Multiple" of "1" starts the count at "2.0", which
						// puts the plus and minus buttons in half steps.
						if (listAlls.get(position).get("Multiple").toString().equals("1")) {
							tv_num.setText("2.0");
						}else{
							tv_num.setText("2");
						}
						// The old hall and rank labels go back to their prompts, because they
						// belonged to the previous game.
						tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
						tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
						tv_game_money_show.setText("");
			        	showDaiyuDialog(3);
		        	}else{
		        		// In type 2, an "Hour" of "false" means the count is in rounds. Otherwise
		        		// it is in hours. Either way it restarts at whole-step "2".
		        		if (listAlls.get(position).get("Hour").toString().equals("false")) {
		        			tv_daiyu_jushu.setText("选择局数");
				        	ju_tv.setText("局");
				        	tv_num.setText("2");
						}else{
				        	tv_daiyu_jushu.setText("选择时长");
				        	ju_tv.setText("小时");
				        	tv_num.setText("2");
						}
			        	showDaiyuDialog(3);
		        	}
				}
        	});
        	break;
        case 3:
        	tv_pop_title.setText("请选择性别");
        	QueryAreaAdapter lsAdapter2 = new QueryAreaAdapter(context, list);
        	lvBank.setAdapter(lsAdapter2);
        	lsAdapter2.notifyDataSetChanged();
        	lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 and any other position give an empty sexs.
					if(position == 1){
						sexs="0";
					}else if(position == 2){
						sexs="1";
					}else{
						sexs="";
					}
					Map<String, Object> map = list.get(position);
					tv_type_sex.setText(map.get("AreaName").toString());
					tv_type_sex.setTextColor(Color.parseColor("#444444"));
					pop.dismiss();
		        	ll_bank_popup.clearAnimation();
		        	// After the sex choice the chain moves on to the hall request.
		        	showDaiyuDialog(0);
				}
        	});
        	break;
        }
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
	        	ll_bank_popup.clearAnimation();
			}
		});
	}

	/**
	 * This overload handles the game-type RadioGroup. The CompoundButton overload further down
	 * handles the price boxes.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_type_one:
			gameNumId = 1;
			break;
		case R.id.rb_type_two:
			gameNumId = 2;
			break;
		case R.id.rb_type_three:
			gameNumId = 3;
			break;
		// Switches to the type-3 flow, resets every label and the price, and opens the game popup.
		// The OrderImg2 picture is shown once the advertising reply has set list2.
		case R.id.rb_type_wzry:
			gameLevel.setType(3);
			tv_type_dj.setText("选择单价");
			tv_type_game.setText("选择游戏");
			tv_type_sex.setText("选择性别");
			tv_type_dt.setText("选择我的大厅");
			tv_type_dw.setText("选择我的段位");
			
			tv_type_game.setTextColor(Color.parseColor("#999999"));
			tv_type_sex.setTextColor(Color.parseColor("#999999"));
			tv_type_dt.setTextColor(Color.parseColor("#999999"));
			tv_type_dw.setTextColor(Color.parseColor("#999999"));
			tv_type_price.setText("");
			price = null;

			ll_all.setClickable(true);
			showDaiyuDialog(2);// 游戏
			if (list2 != null) Glide.with(context).load(MyApplication.imgActivity+list2.get("OrderImg2").toString()).into(super_iv);
			break;
		case R.id.rb_type_cjzc:
			// Reads index 0 of the values message 12 stored for ID 4: "1" starts the count at
			// "0.5", otherwise at "1". The game is fixed at 4 and the flow jumps to the hall
			// request, skipping the game and sex popups. gameLevel's type stays as the last type
			// button set it.
			if (listcjzc.get(0).equals("1")) {
				tv_num.setText("0.5");
			}else{
				tv_num.setText("1");
			}
			gameId = 4;
			tv_game_money_show.setText("");
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			showDaiyuDialog(0);
			break;
		case R.id.rb_type_qzcj:
			// Same as the button above, for ID 5.
			if (listqjcj.get(0).equals("1")) {
				tv_num.setText("0.5");
			}else{
				tv_num.setText("1");
			}
			gameId = 5;
			tv_game_money_show.setText("");
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			showDaiyuDialog(0);
			break;
		case R.id.rb_type_yxlm:
			// Same as the buttons above, for ID 1.
			if (listyxlm.get(0).equals("1")) {
				tv_num.setText("0.5");
			}else{
				tv_num.setText("1");
			}
			gameId = 1;
			tv_type_dt.setText(getResources().getString(R.string.str_xzdt));
			tv_type_dw.setText(getResources().getString(R.string.str_xzdw));
			tv_game_money_show.setText("");
			showDaiyuDialog(0);
			break;
		case R.id.rb_type_jdqs:
			// Switches to the type-2 flow: the price label changes, the "all" row is made
			// unclickable, and the OrderImg3 picture is shown if list2 is set, before the game
			// popup opens.
			gameLevel.setType(2);
			tv_type_dj.setText("出价");
			tv_type_game.setText("选择游戏");
			tv_type_sex.setText("选择性别");
			tv_type_dt.setText("选择我的大厅");
			tv_type_dw.setText("选择我的段位");
			
			tv_type_price.setText("");
			tv_type_game.setTextColor(Color.parseColor("#999999"));
			tv_type_sex.setTextColor(Color.parseColor("#999999"));
			tv_type_dt.setTextColor(Color.parseColor("#999999"));
			tv_type_dw.setTextColor(Color.parseColor("#999999"));
			
			ll_all.setClickable(false);
			if (list2 != null) Glide.with(context).load(MyApplication.imgActivity+list2.get("OrderImg3").toString()).into(super_iv);
			showDaiyuDialog(2);// 游戏
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Full-screen price popup. gameId 1 to 5 each pick a layout, and any other value uses the
	 * layout for 3. Every layout must contain qd, cb1 to cb7, tv_price and et, because the shared
	 * code below uses them without null checks.
	 */
	public void showShareWindow2(View parent) {
		popupWindow2 = new PopupWindow(context);
		popupWindow2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow2.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   
		if ( gameId == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.video_view, null);
			qd = (Button) view.findViewById(R.id.qd);
			checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
			checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
			checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
			checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
			checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
			checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
			checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb7);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			et = (EditText) view.findViewById(R.id.et);
			et.setCursorVisible(false);
		}else if ( gameId == 2) {
			view = LayoutInflater.from(context).inflate(R.layout.video_view2, null);
			qd = (Button) view.findViewById(R.id.qd);
			checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
			checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
			checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
			checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
			checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
			checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
			checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb7);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			et = (EditText) view.findViewById(R.id.et);
			et.setCursorVisible(false);
		}else if ( gameId == 3){
			view = LayoutInflater.from(context).inflate(R.layout.video_view3, null);
			qd = (Button) view.findViewById(R.id.qd);
			checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
			checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
			checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
			checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
			checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
			checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
			checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb7);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			et = (EditText) view.findViewById(R.id.et);
			et.setCursorVisible(false);
		}else if ( gameId == 4){
			view = LayoutInflater.from(context).inflate(R.layout.video_view4, null);
			qd = (Button) view.findViewById(R.id.qd);
			checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
			checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
			checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
			checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
			checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
			checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
			checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb7);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			et = (EditText) view.findViewById(R.id.et);
			et.setCursorVisible(false);
		}else if ( gameId == 5){
			view = LayoutInflater.from(context).inflate(R.layout.video_view5, null);
			qd = (Button) view.findViewById(R.id.qd);
			checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
			checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
			checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
			checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
			checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
			checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
			checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb7);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			et = (EditText) view.findViewById(R.id.et);
			et.setCursorVisible(false);
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.video_view3, null);
			qd = (Button) view.findViewById(R.id.qd);
			checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
			checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
			checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
			checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
			checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
			checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
			checkBoxes[6] = (CheckBox) view.findViewById(R.id.cb7);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			et = (EditText) view.findViewById(R.id.et);
			et.setCursorVisible(false);
		}
		// The third box is checked before any listener is attached, so it starts selected without
		// running the single-choice loop.
		checkBoxes[2].setChecked(true);
		tv_price.setText(""+checkBoxes[2].getText().toString());
		
		checkBoxes[0].setOnCheckedChangeListener(this);
		checkBoxes[1].setOnCheckedChangeListener(this);
		checkBoxes[2].setOnCheckedChangeListener(this);
		checkBoxes[3].setOnCheckedChangeListener(this);
		checkBoxes[4].setOnCheckedChangeListener(this);
		checkBoxes[5].setOnCheckedChangeListener(this);
		checkBoxes[6].setOnCheckedChangeListener(this);
				
		// Returning false lets the EditText keep handling touches itself.
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		});
		// Each edit rewrites tv_price as the typed text plus the unit, for example "15" becomes
		// "15条". A later box tap overwrites it with that box's text.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				et.setCursorVisible(false);
				tv_price.setText(""+s.toString()+"条");
				tv_price.setTextColor(Color.parseColor("#444444"));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		qd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果是自定义显示价格
				if (tv_price.getText().toString().contains("条")) {
					String strCustom = tv_price.getText().toString().replace("条", "");
					
					// Only text ending in the unit is considered. With nothing typed before the
					// unit, a toast is shown and the popup stays open.
					if (strCustom.equals("")) {
						ToastMessage.show(context, "请选择价格");
					} else if (checkBoxes[0].getText().toString().contains("条")) {
						String strBZ =  checkBoxes[0].getText().toString().replace("条", "");
						if (Double.parseDouble(strCustom) < Double.parseDouble(strBZ)) {
							ToastMessage.show(context, "自定义价格不能低于最低价"+checkBoxes[0].getText().toString());
						}else{
							// The stored price keeps its unit, so submit parses it in the unit
							// branch.
							price = tv_price.getText().toString();
							tv_type_price.setText(price);
							tv_price.setTextColor(Color.parseColor("#444444"));
							popupWindow2.dismiss();
						}
					}
				}
			}
		});
		popupWindow2.setContentView(view);
		// A fully transparent background lets the popup take outside touches without drawing its
		// own backdrop.
		popupWindow2.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setFocusable(true);
		popupWindow2.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Makes the seven boxes a single choice by text. When one box is checked, every box with the
	 * same text is checked and written to tv_price, and every other box is unchecked. The unchecks
	 * call back in with isChecked false and return at once.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			for(int j=0;j<checkBoxes.length;j++){
				if(checkBoxes[j].getText().toString().equals(buttonView.getText().toString()))
				{
					checkBoxes[j].setChecked(true);
					tv_price.setText(checkBoxes[j].getText().toString());
				}
				else{
					checkBoxes[j].setChecked(false);
				}
			}
		}
	}

	//显示键盘
	private void showKeyboard(){
		// Asks for the keyboard on ed_ly, then toggles a forced show through the same manager.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed_ly, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private void closeKeyboard() {
		// Does nothing before the window has a decor view. Otherwise it hides the keyboard using
		// that view's window token.
		View decorView = this.getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Centered help popup. Its image button stores "flag" as "true" with a blocking commit before
	 * dismissing, so the next switch check finds it. img_wenred opens this popup regardless of the
	 * flag.
	 */
	public void showShareWindow(View parent) {

		final BasePopupWindow popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		View view = LayoutInflater.from(context).inflate(R.layout.quickorder_view, null);
		ImageView iv_btn = (ImageView) view.findViewById(R.id.iv_btn);
		iv_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.putString("flag", "true");
				editor.commit();
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(view);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	private void QueryAdvertising() {
		// Signed the same way as loadGame, with the timestamp and an MD5 of the key plus that
		// timestamp.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					String urlContent = new StringBuilder(MyApplication.IP_GAME+ "GetStartAdvertising").append("?Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo)).toString();
					URL url = new URL(urlContent);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					String jsonStrFromServer = reader.readLine();// 读取服务器返回过来json字符串数据
					Message msg = new Message();
					// A non-empty line becomes message 18. A null line throws inside this check,
					// and the catch below only prints it, so list2 stays null.
					if (jsonStrFromServer.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}else{
						msg.obj = jsonStrFromServer;
						msg.what = 18;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
