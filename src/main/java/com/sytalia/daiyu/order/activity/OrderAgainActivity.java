/*
 * Builds an order for another user, the recipient passed in the Intent as strRecipientID.
 * Background threads fetch the game catalogue, the recipient's profile and prices, a banner image
 * and one game ID from GetNewbornPrice. The user then picks a game, area, level and count, and the
 * filled GameLevel is handed to PayOrderActivity. Thread replies reach two Handlers on the main
 * thread. handlers serves the catalogue, area and level lists, banner and newborn ID; handler
 * serves the user profile and the order reply. The profile reply needs listAlls from the
 * catalogue, so it is held in pendingUsers until the catalogue step has run. Each popup selection
 * opens the next one, and all of them write into the shared gameLevel, gameType and price texts
 * that the submit button reads.
 */
package com.sytalia.daiyu.order.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.QueryAreaAdapter;
import com.sytalia.daiyu.adapter.QueryLevelPriceAdapter;
import com.sytalia.daiyu.adapter.QueryLevelPriceAdapter4;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.model.UserModel;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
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
 * 下单
 */
public class OrderAgainActivity extends Activity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Root view inflated in onCreate. Every popup in this class is shown anchored at its bottom
	 * edge.
	 */
	private View parentView;

	/**
	 * Remark text limited to 20 characters in init. It is sent unchanged as the "Remarks" extra to
	 * PayOrderActivity.
	 */
	private EditText ed_ly;

    /**
     * tv_num holds the chosen count as text. A "." in it switches the plus/minus buttons to 0.5
     * steps and makes submit divide by 0.5 to get the count sent as Ju.
     */
    private TextView tv_num,tv_daiyu_time;
	private TextView tv_daiyu_again_daqu, tv_daiyu_again_duanwei,
			tv_daiyu_again_game, tv_again_name, tv_again_sex, tv_again_task,
			tv_person_city, tv_again_price_dan, tv_again_price_zong,daiyu_tv,tv_time,tv_person_name;
	private ImageView image_left_my;
	private ImageView iv_again_game_icon,iv_jian,iv_jia,tv_peison_sex;
	/**
	 * rl_bj receives the banner image as its background. ll_time and ll_jushu are shown or hidden
	 * as the hour or round rows when a game is picked.
	 */
	private RelativeLayout rl_bj,ll_time;
	private LinearLayout ll_bank_popup,ll_jushu;


	private Button btn_again_order;
	private RadioGroup rg_again_daiyu;
	private RadioButton rb_type_wzry, rb_type_jdqs, rb_type_yxlm,
			rb_type_cjzc, rb_type_qzqj;
	private Context context;
	private LinearLayout ll_daiyu_again_daqu, ll_daiyu_again_duanwei,
			ll_daiyu_again_name;
	private CircleImageView ivCircleImageView;

	/**
	 * Recipient user ID from the Intent. It goes into GetNewbornPrice, getPersonInfo and every
	 * PayOrderActivity Intent, and submit refuses to continue when it is empty.
	 */
	private String strRecipientID;
	/**
	 * Game ID passed in the Intent. It only seeds gameType until the user picks a game.
	 */
	private String gameId;
	ArrayList<UserModel> uList;

	/**
	 * what codes read by handler; USER_INFO is also used to re-post a held profile reply.
	 */
	private final int USER_INFO = 0;
	private final int ADD_ORDER = 2;
	/**
	 * gameIds stays 0 until a game is chosen, and the area and level rows refuse to open while it
	 * is 0.
	 */
	private int gameIds = 0,gameNumId=0;
	/**
	 * Multiplier from the radio group, one to four, applied to totalPrice for the total text.
	 */
	private int gameNum = 1;
	/**
	 * The one order object for this screen. Popup clicks and submit fill it step by step, and it
	 * travels to PayOrderActivity as the "gameLevel" extra.
	 */
	private GameLevel gameLevel = new GameLevel();
	/**
	 * Chosen game ID as text. It is sent in the GetArea and GetLevelPrice queries and parsed to an
	 * int on submit to pick the receive-flag key.
	 */
	private String gameType = null;
	private List<Map<String, Object>> listDaiyuLevel = null;
	/**
	 * Raw JSON strings taken from the recipient's profile reply; each parses to a map keyed by
	 * game ID.
	 */
	private String applyType = "", applyPrice = "", applyLevel = "",
			applylsReceives;
	/**
	 * applyLevel2 holds the recipient's level text per game ID. ApplylsReceive holds a per-game
	 * flag, and submit compares it to "false" to decide whether to confirm first.
	 */
	private Map<String, Object> applyLevel2, ApplylsReceive;
	/**
	 * listAlls is the parsed GetGame list. It stays null until handlers case 12 or 11 runs, and
	 * that null is what makes a profile reply wait in pendingUsers.
	 */
	private List<Map<String, Object>> listDaiyuArea = null,listAlls;
    /**
     * data is the Data field of the GetNewbornPrice reply. A game whose ID equals it gets FPrice
     * and the short default count.
     */
    private String data,jdqs,wzry,cjzc,yxlm,qjcj;
	/**
	 * Hour values from GetGame, one list per game ID in catalogue order. The radio-button handlers
	 * read element 0, so they need the catalogue loaded first.
	 */
	private List<String> listyxlmtime = new ArrayList<>(),listwzrytime = new ArrayList<>()
            ,listjdqstime = new ArrayList<>(),listcjzctime = new ArrayList<>()
            ,listqjcjtime = new ArrayList<>();
	/**
	 * Unit price of the last level picked for a type 2 game; 0 means none, and onCheckedChanged
	 * then leaves the total text alone.
	 */
	private Double totalPrice = 0.00;
    /**
     * Per-game Multiple lists come from GetGame and per-game price lists from the recipient's
     * ApplyPrice. listPrice, listHour and listMultiple run parallel to list/lists/lista, and
     * listHoursup runs parallel to the super lists.
     */
    private  List<String> listyxlm = new ArrayList<>(),listwzry = new ArrayList<>()
            ,listjdqs = new ArrayList<>(),listcjzc = new ArrayList<>()
            ,listqjcj = new ArrayList<>(),listyxlmPrice= new ArrayList<>()
            ,listwzryPrice= new ArrayList<>(),listjdqsPrice= new ArrayList<>()
            ,listcjzcPrice= new ArrayList<>(),listqjcjPrice= new ArrayList<>(),listPrice= new ArrayList<>()
            ,listHour= new ArrayList<>(),listHoursup= new ArrayList<>()
            ,listMultiple= new ArrayList<>();
	/**
	 * Rebuilt by every initUploadHeadphotoPop call; ll_bank_popup then points into its content so
	 * the caller can animate it.
	 */
	private PopupWindow pop = null;
	private BasePopupWindow popupWindow;
	/**
	 * list, lists and lista hold the name, ID and apply type of each game in the normal popup,
	 * index for index. listsup, listsups and listsupa do the same for the super popup.
	 */
	private List<String> list = new ArrayList<>(),lists= new ArrayList<>()
            ,lista= new ArrayList<>(),listsup= new ArrayList<>()
            ,listsups= new ArrayList<>(),listsupa= new ArrayList<>();
	/**
	 * 3 selects the normal game list and a 99 limit on the plus button; 2 selects the super list
	 * and a limit of 5. Submit copies it into gameLevel as the type.
	 */
	private int is =3;
	/**
	 * Both stay null until a game is picked in the game popup. Price then carries the "条" suffix.
	 */
	private String GameID,Price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.activity_again_order,
				null);
		setContentView(parentView);
		context = OrderAgainActivity.this;
		// The catalogue request is started before init launches the profile request. The profile
		// reply still waits on listAlls either way.
		loadGame();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing; started here and ended in onPause so each visit is counted once.
		MobclickAgent.onPageStart("OrderAgainActivity");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderAgainActivity");
		MobclickAgent.onPause(context);
	}

	private void init() {
		// Read before GetNewbornPrice starts its thread, because that thread puts this field into
		// its query string.
		strRecipientID = getIntent().getStringExtra("strRecipientID");
		GetNewbornPrice();
		type = getIntent().getStringExtra("type");
		tv_daiyu_again_game = (TextView) findViewById(R.id.tv_daiyu_again_game);
		gameId = getIntent().getStringExtra("gameId");
		// Initial game ID until the user picks one; the radio buttons and the game popup overwrite
		// it.
		gameType = gameId;
		tv_again_name = (TextView) findViewById(R.id.tv_again_name);
		tv_person_city = (TextView) findViewById(R.id.tv_person_city);
		rl_bj = (RelativeLayout) findViewById(R.id.rl_bj);
		tv_again_sex = (TextView) findViewById(R.id.tv_again_sex);
		tv_again_task = (TextView) findViewById(R.id.tv_again_task);
		rb_type_wzry = (RadioButton) findViewById(R.id.rb_type_wzry);
		rb_type_jdqs = (RadioButton) findViewById(R.id.rb_type_jdqs);
		rb_type_yxlm = (RadioButton) findViewById(R.id.rb_type_yxlm);
		rb_type_cjzc = (RadioButton) findViewById(R.id.rb_type_cjzc);
		rb_type_qzqj = (RadioButton) findViewById(R.id.rb_type_qzcj);
		iv_again_game_icon = (ImageView) findViewById(R.id.iv_again_game_icon);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		ll_jushu = (LinearLayout) findViewById(R.id.ll_jushu);
		ll_time = (RelativeLayout) findViewById(R.id.ll_time);
		daiyu_tv = (TextView) findViewById(R.id.daiyu_tv);
		tv_num = (TextView) findViewById(R.id.tv_num);
		ed_ly = (EditText) findViewById(R.id.ed_ly);
		// Caps the remark at 20 characters at input time, so no length check is needed on submit.
		ed_ly.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		tv_daiyu_time = (TextView) findViewById(R.id.tv_daiyu_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// The reply arrives on handler as USER_INFO and fills the name, avatar and per-game lists.
		getPersonInfo(strRecipientID);
		ed_ly.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					showKeyboard();
				}
			}
		});
		image_left_my = (ImageView) findViewById(R.id.image_left_my);
		tv_peison_sex = (ImageView) findViewById(R.id.tv_peison_sex);
		image_left_my.setOnClickListener(this);
		btn_again_order = (Button) findViewById(R.id.btn_again_order);
		btn_again_order.setOnClickListener(this);
		rg_again_daiyu = (RadioGroup) findViewById(R.id.rg_again_daiyu);
		rg_again_daiyu.setOnCheckedChangeListener(this);
		ll_daiyu_again_daqu = (LinearLayout) findViewById(R.id.ll_daiyu_again_daqu);
		ll_daiyu_again_duanwei = (LinearLayout) findViewById(R.id.ll_daiyu_again_duanwei);
		ll_daiyu_again_name = (LinearLayout) findViewById(R.id.ll_daiyu_again_name);
		ll_daiyu_again_name.setOnClickListener(this);
		ll_daiyu_again_daqu.setOnClickListener(this);
		ll_daiyu_again_duanwei.setOnClickListener(this);
		tv_daiyu_again_daqu = (TextView) findViewById(R.id.tv_daiyu_again_daqu);
		tv_daiyu_again_duanwei = (TextView) findViewById(R.id.tv_daiyu_again_duanwei);
		tv_again_price_dan = (TextView) findViewById(R.id.tv_again_price_dan);
		tv_again_price_zong = (TextView) findViewById(R.id.tv_again_price_zong);
		ivCircleImageView = (CircleImageView) findViewById(R.id.ivCircleImageView);

		iv_jian = (ImageView) findViewById(R.id.iv_jian);
		iv_jia = (ImageView) findViewById(R.id.iv_jia);
		// Sets the normal list mode and opens the game popup. list stays empty until the profile
		// reply has been processed, and then only a toast appears.
		rb_type_wzry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is = 3;
				if (list.size() >0){
					showDaiyuDialog(2);
				}else {
					ToastMessage.show(context,"您暂时不能选择");
				}
			}
		});

		// Looks up the entry with this game name in the normal list, adopts its ID and type, and
		// sets the count and prices from element 0 of this game's lists, then opens the area
		// popup. Example: Multiple "1" gives tv_num "0.5", so the half-step arithmetic applies. If
		// no entry matches, gameType keeps its previous value.
		rb_type_yxlm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameIds = 1;
				List<Map<String, Object>> list = getGameType();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("AreaName").toString().equals("英雄联盟")) {
						gameType = list.get(i).get("gameNum").toString();
						gameLevel.setType(Integer.parseInt(list.get(i).get("type").toString()))  ;
						if (gameLevel.getType()==2){
							if (listyxlmtime.get(0).toString().equals("true")) {
								ll_time.setVisibility(View.VISIBLE);
								tv_num.setText("1");
								tv_daiyu_time.setText("选择时长");
							}else {
								ll_time.setVisibility(View.VISIBLE);
								tv_daiyu_time.setText("选择局数");
							}
						}else {
							if (listyxlm.get(0).equals("1")) {
								tv_num.setText("0.5");
							} else {
								tv_num.setText("1");
							}
							tv_again_price_dan.setText(listyxlmPrice.get(0));
							tv_again_price_zong.setText(listyxlmPrice.get(0));
							ll_time.setVisibility(View.VISIBLE);
							ll_jushu.setVisibility(View.GONE);
						}
					}
				}
				showDaiyuDialog(0);
			}
		});
		// Sets the super list mode, which also caps the plus button at 5, and opens the game popup
		// built from listsup; an empty super list only toasts.
		rb_type_jdqs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is = 2;
				if (listsup.size() > 0){
					showDaiyuDialog(2);
				}else {
					ToastMessage.show(context,"Ta还不是超级带鱼哦");
				}
			}
		});

		// Same flow as the button above for another game name. For type 2, an Hour of "true" shows
		// the hour row and hides the round row, and otherwise the reverse.
		rb_type_cjzc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameIds = 4;
				List<Map<String, Object>> list = getGameType();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("AreaName").toString().equals("刺激战场")) {
						gameType = list.get(i).get("gameNum").toString();
						gameLevel.setType(Integer.parseInt(list.get(i).get("type").toString()))  ;
						if (gameLevel.getType()==2) {
							if (listcjzctime.get(0).toString().equals("true")) {
								ll_time.setVisibility(View.VISIBLE);
								ll_jushu.setVisibility(View.GONE);
								tv_num.setText("1");
							} else {
								ll_time.setVisibility(View.GONE);
								ll_jushu.setVisibility(View.VISIBLE);
							}
						}else {
							ll_time.setVisibility(View.VISIBLE);
							ll_jushu.setVisibility(View.GONE);
							if (listcjzc.get(0).equals("1")) {
								tv_num.setText("0.5");
							} else {
								tv_num.setText("1");
							}
							tv_again_price_dan.setText(listcjzcPrice.get(0));
							tv_again_price_zong.setText(listcjzcPrice.get(0));
						}
					}
				}
				showDaiyuDialog(0);
			}
		});
		// Same lookup for a third game name, with the same type 2 row switching and the
		// Multiple-based default count.
		rb_type_qzqj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gameIds = 5;
				List<Map<String, Object>> list = getGameType();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("AreaName").toString().equals("全军出击")) {
						gameType = list.get(i).get("gameNum").toString();
						gameLevel.setType(Integer.parseInt(list.get(i).get("type").toString()))  ;
						if (gameLevel.getType()==2) {
							if (listqjcjtime.get(0).toString().equals("true")) {
								ll_time.setVisibility(View.VISIBLE);
								ll_jushu.setVisibility(View.GONE);
								tv_num.setText("1");
							} else {
								ll_time.setVisibility(View.GONE);
								ll_jushu.setVisibility(View.VISIBLE);
							}
						}else {
							ll_time.setVisibility(View.VISIBLE);
							ll_jushu.setVisibility(View.GONE);
							if (listqjcj.get(0).equals("1")) {
								tv_num.setText("0.5");
							} else {
								tv_num.setText("1");
							}
							tv_again_price_dan.setText(listqjcjPrice.get(0));
							tv_again_price_zong.setText(listqjcjPrice.get(0));
						}
					}
				}
				showDaiyuDialog(0);
			}
		});

		// Increments tv_num by 0.5 when it holds a decimal, or by 1 when it holds a whole number
		// of at least 1. The limit is 5 in super mode and 99 otherwise. Example: "4.5" becomes
		// "5.0", which the next click matches and refuses. "3" becomes "4".
		iv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is == 2){
                    // The limit is matched as text, so both the decimal form "5.0" and the whole
                    // form "5" must be listed.
                    if (tv_num.getText().toString().equals("5.0")||tv_num.getText().toString().equals("5")){
                        ToastMessage.show(context, "最长时间为5小时或5局");
                    }else {
                        if (tv_num.getText().toString().contains(".")) {
                            Double count = Double.parseDouble(tv_num.getText().toString());
                            count = count + 0.5;
                            tv_num.setText(count + "");
                        } else {
                            if (Integer.parseInt(tv_num.getText().toString()) >= 1){
                                int counts = Integer.parseInt(tv_num.getText().toString());
                                counts = counts + 1;
                                tv_num.setText(counts + "");
                            }
                        }
                    }
                }else {
					if (tv_num.getText().toString().equals("99.0")||tv_num.getText().toString().equals("99")) {
						ToastMessage.show(context, "最长时间为99小时");
					} else {
						if (tv_num.getText().toString().contains(".")) {
							Double count = Double.parseDouble(tv_num.getText().toString());
							count = count + 0.5;
							tv_num.setText(count + "");
						} else {
							if (Integer.parseInt(tv_num.getText().toString()) >= 1){
								int counts = Integer.parseInt(tv_num.getText().toString());
								counts = counts + 1;
								tv_num.setText(counts + "");
							}
						}
					}
				}
			}
		});
		// Decrements in the same format tv_num already uses. Example: "1.5" gives "1.0", then
		// "0.5", and a click on "0.5" only toasts. Whole numbers stop at 1 with a toast, and "0"
		// changes nothing.
		iv_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_num.getText().toString().contains(".")) {
					if (tv_num.getText().toString().equals("0.5")){
						ToastMessage.show(context, "所选时间已为最低时间");
					}else {
						Double count = Double.parseDouble(tv_num.getText().toString());
						count = count - 0.5;
						tv_num.setText(count + "");
					}
				} else {
					int counts = Integer.parseInt(tv_num.getText().toString());
					if (counts > 1){
						counts = Integer.parseInt(tv_num.getText().toString());
						counts = counts - 1;
						tv_num.setText(counts + "");
					}else if (counts == 1){
						ToastMessage.show(context, "所选时间不能为0");
					}
				}
			}
		});
		// Opens the message page with a fixed ID and title.
		daiyu_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,ActivityCenterMessage.class);
				intent.putExtra("strID","35");
				intent.putExtra("strTitle","什么是带鱼");
				startActivity(intent);
			}
		});
		// Banner request; its reply arrives as handlers case 18 and sets rl_bj's background.
		QueryAdvertising();
	}

	private void showKeyboard() {
		// Forces the soft keyboard up for the remark field whenever it gains focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ed_ly, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_daiyu_again_daqu:
				/*打开大区的选择框*/
				if (gameIds != 0){
					showDaiyuDialog(0);
				}else {
					ToastMessage.show(context,"请先选择游戏");
				}
				break;
			case R.id.ll_daiyu_again_duanwei:
				/*打开段位的选择框*/
				if (gameIds != 0){
					showDaiyuDialog(1);
				}else {
					ToastMessage.show(context,"请先选择游戏");
				}
				break;
			case R.id.btn_again_order:
				/*跳转支付*/
				String stringDaqu = getResources().getString(R.string.xzdt);
				String stringDuanwei = getResources().getString(R.string.xzdw);
				String daqu = tv_daiyu_again_daqu.getText().toString();
				String duanwei = tv_daiyu_again_duanwei.getText().toString();
				String game = tv_daiyu_again_game.getText().toString();
				if (daqu == null || daqu.equals(stringDaqu)) {
					ToastMessage.show(context, "请先" + stringDaqu);
					return;
				}
				if (duanwei == null || duanwei.equals(stringDuanwei)) {
					ToastMessage.show(context, "请先" + stringDuanwei);
					return;
				}
				if (game == null || game.equals("选择游戏")) {
					ToastMessage.show(context, "请先" + "选择游戏");
					return;
				}

				// Blocks submit when the recipient ID arrived empty from the Intent.
				if (strRecipientID.equals("") || strRecipientID.length() == 0) {
					ToastMessage.show(context, "对方ID传递异常，请退出后重试！");
					return;
				}

				// GameID equal to data marks the game from GetNewbornPrice. Only counts "0.5" and
				// "1" go straight through; any larger count opens showShareWindow for confirmation
				// instead.
				if (GameID.equals(data)){
					if (tv_num.getText().toString().equals("0.5")||tv_num.getText().toString().equals("1")){
						// The type is overwritten with is just before the check below, so that
						// check comes down to is == 2.
						gameLevel.setType(is);
						// This local Price shadows the field and is read from the unit price text
						// that the game and level popups set.
						String Price = tv_again_price_dan.getText().toString();
						if (gameLevel.getType()==2&&is==2) {
							if (tv_again_price_dan.getText().toString().contains("条")) {
								String a = tv_again_price_dan.getText().toString().replace("条", "");
								double price = Double.parseDouble(a);
								gameLevel.setPrice(price);
							}else {
								double prices = Double.parseDouble(tv_again_price_dan.getText().toString());
								gameLevel.setPrice(prices);
							}
							// gameNum is one to four after every shown assignment, so Ju is always
							// read from tv_num here.
							if (gameNum!=0) {
								Integer j = Integer.parseInt(tv_num.getText().toString());
								gameLevel.setJu(j);
							}
						}else {
							// getText().toString() returns a string, so the code below always runs
							// and the empty-text case reaches parseDouble.
							if (Price == null){
								ToastMessage.show(context,"请选择价格");
								return;
							}else {
								// Strips "条" before parsing. Half-step text is turned into a step
								// count: "1.5" / 0.5 gives Ju 3, while "2" gives Ju 2.
								if (Price.contains("条")) {
									String price = Price.replace("条", "");
									if (tv_num.getText().toString().contains(".")) {
										Double Jushu = Double.parseDouble(tv_num.getText().toString());
										Jushu = Jushu / 0.5;
										double prices = Double.parseDouble(price);
										gameLevel.setJu((int) Jushu.doubleValue());
										gameLevel.setPrice(prices);
									}else{
										double prices = Double.parseDouble(Price.replace("条",""));
										gameLevel.setPrice(prices);
										Integer j = Integer.parseInt(tv_num.getText().toString());
										gameLevel.setJu(j);
									}
								} else {
									if (tv_num.getText().toString().contains(".")) {
										Double Jushu = Double.parseDouble(tv_num.getText().toString());
										Jushu = Jushu / 0.5;
										Double prices = Double.parseDouble(Price);
										gameLevel.setPrice(prices);
										gameLevel.setJu(Jushu.intValue());
									} else {
										Double prices = Double.parseDouble(Price);
										gameLevel.setPrice(prices);
										Integer j = Integer.parseInt(tv_num.getText().toString());
										gameLevel.setJu(j);
									}
								}
							}
						}
						// The game ID on gameLevel comes from gameType, which the last game pick
						// or radio button set.
						gameLevel.setGameID(Integer.parseInt(gameType));
						// Each game ID from 1 to 5 reads its own receive flag. A flag of "false"
						// asks for confirmation before paying; any other ID goes straight to
						// PayOrderActivity.
						if (Integer.parseInt(gameType)==1){
							if (ApplylsReceive.get("1").toString().equals("false")){
								// Only confirm continues; with confirm false the dialog's own
								// handling is left to CommomDialog.
								new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog, boolean confirm) {
										if (confirm) {
											// type "2" and the recipient ID tell PayOrderActivity
											// which kind of order this is and whom it is for.
											Intent intent = new Intent(context,PayOrderActivity.class);
											intent.putExtra("gameLevel",gameLevel);
											intent.putExtra("type", "2");
											intent.putExtra("strRecipientID", strRecipientID);
											intent.putExtra("Remarks", ""+ed_ly.getText().toString());
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
							}else {
								Intent intent = new Intent(context, PayOrderActivity.class);
								intent.putExtra("gameLevel", gameLevel);
								intent.putExtra("type", "2");
								intent.putExtra("strRecipientID", strRecipientID);
								intent.putExtra("Remarks", ""+ed_ly.getText().toString());
								startActivity(intent);
							}
						}else if(Integer.parseInt(gameType)==2){
							if (ApplylsReceive.get("2").toString().equals("false")){
								new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog, boolean confirm) {
										if (confirm) {
											Intent intent = new Intent(context,PayOrderActivity.class);
											intent.putExtra("gameLevel",gameLevel);
											intent.putExtra("type", "2");
											intent.putExtra("strRecipientID", strRecipientID);
											intent.putExtra("Remarks", ""+ed_ly.getText().toString());
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
							}else {
								Intent intent = new Intent(context, PayOrderActivity.class);
								intent.putExtra("gameLevel", gameLevel);
								intent.putExtra("type", "2");
								intent.putExtra("strRecipientID", strRecipientID);
								intent.putExtra("Remarks", ""+ed_ly.getText().toString());
								startActivity(intent);
							}
						}else if(Integer.parseInt(gameType)==3){
							if (ApplylsReceive.get("3").toString().equals("false")){
								new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog, boolean confirm) {
										if (confirm) {
											Intent intent = new Intent(context,PayOrderActivity.class);
											intent.putExtra("gameLevel",gameLevel);
											intent.putExtra("type", "2");
											intent.putExtra("strRecipientID", strRecipientID);
											intent.putExtra("Remarks", ""+ed_ly.getText().toString());
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
							}else {
								Intent intent = new Intent(context, PayOrderActivity.class);
								intent.putExtra("gameLevel", gameLevel);
								intent.putExtra("type", "2");
								intent.putExtra("strRecipientID", strRecipientID);
								intent.putExtra("Remarks", ""+ed_ly.getText().toString());
								startActivity(intent);
							}
						}else if(Integer.parseInt(gameType)==4){
							if (ApplylsReceive.get("4").toString().equals("false")){
								new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog, boolean confirm) {
										if (confirm) {
											Intent intent = new Intent(context,PayOrderActivity.class);
											intent.putExtra("gameLevel",gameLevel);
											intent.putExtra("type", "2");
											intent.putExtra("strRecipientID", strRecipientID);
											intent.putExtra("Remarks", ""+ed_ly.getText().toString());
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
							}else {
								Intent intent = new Intent(context, PayOrderActivity.class);
								intent.putExtra("gameLevel", gameLevel);
								intent.putExtra("type", "2");
								intent.putExtra("strRecipientID", strRecipientID);
								intent.putExtra("Remarks", ""+ed_ly.getText().toString());
								startActivity(intent);
							}
						}else if(Integer.parseInt(gameType)==5){
							if (ApplylsReceive.get("5").toString().equals("false")){
								new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(Dialog dialog, boolean confirm) {
										if (confirm) {
											Intent intent = new Intent(context,PayOrderActivity.class);
											intent.putExtra("gameLevel",gameLevel);
											intent.putExtra("type", "2");
											intent.putExtra("strRecipientID", strRecipientID);
											intent.putExtra("Remarks", ""+ed_ly.getText().toString());
											startActivity(intent);
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
							}else {
								Intent intent = new Intent(context, PayOrderActivity.class);
								intent.putExtra("gameLevel", gameLevel);
								intent.putExtra("type", "2");
								intent.putExtra("strRecipientID", strRecipientID);
								intent.putExtra("Remarks", ""+ed_ly.getText().toString());
								startActivity(intent);
							}
						}else {
							Intent intent = new Intent(context, PayOrderActivity.class);
							intent.putExtra("gameLevel", gameLevel);
							intent.putExtra("type", "2");
							intent.putExtra("strRecipientID", strRecipientID);
							intent.putExtra("Remarks", ""+ed_ly.getText().toString());
							startActivity(intent);
						}
					}else {
						// The newborn game with a count above "1" ends here. showShareWindow
						// repeats the filling and navigation only if the user chooses to continue.
						showShareWindow(parentView);
					}
				}else {
					// Games other than the newborn one: gameLevel is filled the same way with no
					// count limit.
					gameLevel.setType(is);
					String Price = tv_again_price_dan.getText().toString();
					if (gameLevel.getType()==2&&is==2) {
						if (tv_again_price_dan.getText().toString().contains("条")) {
							String a = tv_again_price_dan.getText().toString().replace("条", "");
							double price = Double.parseDouble(a);
							gameLevel.setPrice(price);
						}else {
							double prices = Double.parseDouble(tv_again_price_dan.getText().toString());
							gameLevel.setPrice(prices);
						}
						if (gameNum!=0) {
							Integer j = Integer.parseInt(tv_num.getText().toString());
							gameLevel.setJu(j);
						}
					}else {
						if (Price == null){
							ToastMessage.show(context,"请选择价格");
							return;
						}else {
							if (Price.contains("条")) {
								String price = Price.replace("条", "");
								if (tv_num.getText().toString().contains(".")) {
									Double Jushu = Double.parseDouble(tv_num.getText().toString());
									Jushu = Jushu / 0.5;
									double prices = Double.parseDouble(price);
									gameLevel.setJu((int) Jushu.doubleValue());
									gameLevel.setPrice(prices);
								}else{
									double prices = Double.parseDouble(Price.replace("条",""));
									gameLevel.setPrice(prices);
									Integer j = Integer.parseInt(tv_num.getText().toString());
									gameLevel.setJu(j);
								}
							} else {
								if (tv_num.getText().toString().contains(".")) {
									Double Jushu = Double.parseDouble(tv_num.getText().toString());
									Jushu = Jushu / 0.5;
									Double prices = Double.parseDouble(Price);
									gameLevel.setPrice(prices);
									gameLevel.setJu(Jushu.intValue());
								} else {
									Double prices = Double.parseDouble(Price);
									gameLevel.setPrice(prices);
									Integer j = Integer.parseInt(tv_num.getText().toString());
									gameLevel.setJu(j);
								}
							}
						}
					}
					gameLevel.setGameID(Integer.parseInt(gameType));
					if (Integer.parseInt(gameType)==1){
						if (ApplylsReceive.get("1").toString().equals("false")){
							new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog, boolean confirm) {
									if (confirm) {
										Intent intent = new Intent(context,PayOrderActivity.class);
										intent.putExtra("gameLevel",gameLevel);
										intent.putExtra("type", "2");
										intent.putExtra("strRecipientID", strRecipientID);
										intent.putExtra("Remarks", ""+ed_ly.getText().toString());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							}).setTitle("提示").show();
						}else {
							Intent intent = new Intent(context, PayOrderActivity.class);
							intent.putExtra("gameLevel", gameLevel);
							intent.putExtra("type", "2");
							intent.putExtra("strRecipientID", strRecipientID);
							intent.putExtra("Remarks", ""+ed_ly.getText().toString());
							startActivity(intent);
						}
					}else if(Integer.parseInt(gameType)==2){
						if (ApplylsReceive.get("2").toString().equals("false")){
							new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog, boolean confirm) {
									if (confirm) {
										Intent intent = new Intent(context,PayOrderActivity.class);
										intent.putExtra("gameLevel",gameLevel);
										intent.putExtra("type", "2");
										intent.putExtra("strRecipientID", strRecipientID);
										intent.putExtra("Remarks", ""+ed_ly.getText().toString());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							}).setTitle("提示").show();
						}else {
							Intent intent = new Intent(context, PayOrderActivity.class);
							intent.putExtra("gameLevel", gameLevel);
							intent.putExtra("type", "2");
							intent.putExtra("strRecipientID", strRecipientID);
							intent.putExtra("Remarks", ""+ed_ly.getText().toString());
							startActivity(intent);
						}
					}else if(Integer.parseInt(gameType)==3){
						if (ApplylsReceive.get("3").toString().equals("false")){
							new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog, boolean confirm) {
									if (confirm) {
										Intent intent = new Intent(context,PayOrderActivity.class);
										intent.putExtra("gameLevel",gameLevel);
										intent.putExtra("type", "2");
										intent.putExtra("strRecipientID", strRecipientID);
										intent.putExtra("Remarks", ""+ed_ly.getText().toString());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							}).setTitle("提示").show();
						}else {
							Intent intent = new Intent(context, PayOrderActivity.class);
							intent.putExtra("gameLevel", gameLevel);
							intent.putExtra("type", "2");
							intent.putExtra("strRecipientID", strRecipientID);
							intent.putExtra("Remarks", ""+ed_ly.getText().toString());
							startActivity(intent);
						}
					}else if(Integer.parseInt(gameType)==4){
						if (ApplylsReceive.get("4").toString().equals("false")){
							new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog, boolean confirm) {
									if (confirm) {
										Intent intent = new Intent(context,PayOrderActivity.class);
										intent.putExtra("gameLevel",gameLevel);
										intent.putExtra("type", "2");
										intent.putExtra("strRecipientID", strRecipientID);
										intent.putExtra("Remarks", ""+ed_ly.getText().toString());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							}).setTitle("提示").show();
						}else {
							Intent intent = new Intent(context, PayOrderActivity.class);
							intent.putExtra("gameLevel", gameLevel);
							intent.putExtra("type", "2");
							intent.putExtra("strRecipientID", strRecipientID);
							intent.putExtra("Remarks", ""+ed_ly.getText().toString());
							startActivity(intent);
						}
					}else if(Integer.parseInt(gameType)==5){
						if (ApplylsReceive.get("5").toString().equals("false")){
							new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog, boolean confirm) {
									if (confirm) {
										Intent intent = new Intent(context,PayOrderActivity.class);
										intent.putExtra("gameLevel",gameLevel);
										intent.putExtra("type", "2");
										intent.putExtra("strRecipientID", strRecipientID);
										intent.putExtra("Remarks", ""+ed_ly.getText().toString());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							}).setTitle("提示").show();
						}else {
							Intent intent = new Intent(context, PayOrderActivity.class);
							intent.putExtra("gameLevel", gameLevel);
							intent.putExtra("type", "2");
							intent.putExtra("strRecipientID", strRecipientID);
							intent.putExtra("Remarks", ""+ed_ly.getText().toString());
							startActivity(intent);
						}
					}else {
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "2");
						intent.putExtra("strRecipientID", strRecipientID);
						intent.putExtra("Remarks", ""+ed_ly.getText().toString());
						startActivity(intent);
					}
				}
				// Recorded for every submit that passes the checks, including ones that only
				// opened a dialog or the confirmation window.
				MobclickAgent.onEvent(context, "takerOrderForUser");
				break;
			case R.id.ll_daiyu_again_name:
				// Same as the first radio button's check but keeps the current value of is, so it
				// may open the super list.
				if (list.size() >0 ){
					showDaiyuDialog(2);
				}else {
					ToastMessage.show(context,"您暂时不能选择");
				}
				break;
			case R.id.image_left_my:
				finish();
				break;
		}
	}

	/**
	 * Mode 0 fetches areas and mode 1 fetches levels for gameType on a worker thread, and handlers
	 * builds the popup from the reply. Mode 2 builds the game popup at once from lists already in
	 * memory.
	 */
	private void showDaiyuDialog(int i) {
		switch (i) {
			case 0:
				new Thread() {
					@Override
					public void run() {
						// Network work stays off the main thread. The popup is built later on
						// handlers, which holds the UI thread's looper.
						Map<String, Object> map = HttpUtil.getMapForJson(JsonUtil.queryGameAll("GetArea", gameType + "", 0));

						Message msg = new Message();
						// If the request fails and map is null or has no Data, nothing is sent
						// and no popup appears.
						if (map == null || map.get("Data") == null) return;
						msg.obj = map.get("Data").toString();
						msg.what = 999;
						handlers.sendMessage(msg);
					}
				}.start();
				break;
			case 1:
				new Thread() {
					@Override
					public void run() {
						// Same pattern for levels. The reply is posted as 888 and parsed into
						// listDaiyuLevel.
						Map<String, Object> map = HttpUtil.getMapForJson(JsonUtil.queryGameAll("GetLevelPrice", gameType + "", 3));
						if (map == null || map.get("Data") == null) return;

						Message msg = new Message();
						msg.obj = map.get("Data").toString();
						msg.what = 888;
						handlers.sendMessage(msg);

					}
				}.start();
				break;
			case 2:
				List<Map<String, Object>> gm = null;
				// is == 3 reads the normal lists and any other value reads the super lists.
				if (is == 3){
					gm = getGameType();
				}else {
					gm = getGameType2();
				}
				// Both list builders return a new list, so an empty selection still opens an empty
				// popup.
				if (gm != null) {
					initUploadHeadphotoPop(gm, 2);
					// initUploadHeadphotoPop must run first, because it creates pop and sets
					// ll_bank_popup.
					ll_bank_popup.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

				} else {
					ToastMessage.show(context, "没有_gm");
				}
				break;
			default:
				break;
		}
	}

	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			// This handler serves the area popup (999), level popup (888), GetGame list (12) or
			// its failure (11), banner (18) and newborn price (19). Failure messages with what ==
			// 10 fall through with no case.
			switch (msg.what) {
				// Level list reply: parsed on the main thread and shown as popup flag 1.
				case 888:
					String strLevelList = (String) msg.obj;
					listDaiyuLevel = HttpUtil.getListForJson(strLevelList);
					if (listDaiyuLevel != null) {
						initUploadHeadphotoPop(listDaiyuLevel, 1);
						ll_bank_popup.startAnimation(AnimationUtils
								.loadAnimation(context,
										R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					} else {
						ToastMessage.show(context, "没有_level");
					}
					break;
				// Area list reply: shown as popup flag 0, whose item click chains to the level
				// popup.
				case 999:
					String strAreaList = (String) msg.obj;
					listDaiyuArea = HttpUtil.getListForJson(strAreaList);
					if (listDaiyuArea != null) {
						initUploadHeadphotoPop(listDaiyuArea, 0);
						ll_bank_popup.startAnimation(AnimationUtils
								.loadAnimation(context,
										R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					} else {
						ToastMessage.show(context, "没有_area");
					}
					break;
				// Catalogue reply. The raw string is stored through SP.saveItemID, then each game
				// is appended to its own per-ID Multiple and Hour lists. When Message is not
				// success, listAlls stays null here and the fall-through below sets it.
				case 12:
					HttpUtil.dismissProgress();
					String gl = (String) msg.obj;
					Log.i("lbhcad", gl);
					SP.saveItemID(gl);
					Map<String, Object> sm = HttpUtil.getMapForJson(gl);
					if (sm != null) {
						// Only a Message of "成功" counts as success. Data is itself a JSON array
						// string and is parsed a second time.
						if (sm.get("Message").toString().equals("成功")) {
							String sc = sm.get("Data").toString();
							listAlls = HttpUtil.getListForJson(sc);
							for (int i = 0; i < listAlls.size(); i++){
								String name = listAlls.get(i).get("GameName").toString();
								String id = listAlls.get(i).get("ID").toString();
								String coefficient = listAlls.get(i).get("Multiple").toString();
								// Games with IDs "1" to "5" each get their own lists and button
								// visibility. Other IDs stay only in listAlls.
								if (id.equals("1")) {
									rb_type_yxlm.setVisibility(View.GONE);
									listyxlm.add(listAlls.get(i).get("Multiple").toString());
									listyxlmtime.add(listAlls.get(i).get("Hour").toString());
								}else if (id.equals("2")) {
									rb_type_wzry.setVisibility(View.VISIBLE);
									listwzry.add(listAlls.get(i).get("Multiple").toString());
									listwzrytime.add(listAlls.get(i).get("Hour").toString());
								}else if (id.equals("3")) {
									rb_type_jdqs.setVisibility(View.VISIBLE);
									listjdqs.add(listAlls.get(i).get("Multiple").toString());
									listjdqstime.add(listAlls.get(i).get("Hour").toString());
								}else if (id.equals("4")) {
									rb_type_cjzc.setVisibility(View.GONE);
									listcjzc.add(listAlls.get(i).get("Multiple").toString());
									listcjzctime.add(listAlls.get(i).get("Hour").toString());
								}else if (id.equals("5")) {
									rb_type_qzqj.setVisibility(View.GONE);
									listqjcj.add(listAlls.get(i).get("Multiple").toString());
									listqjcjtime.add(listAlls.get(i).get("Hour").toString());
								}
							}
						}
					}
					// A failed GetGame (11) ends here too, so a held user reply is still shown.
				case 11:
					// A non-null listAlls marks the catalogue step as done, even after a failure,
					// so later profile replies no longer wait.
					if (listAlls == null) listAlls = new ArrayList<>();
					if (pendingUsers != null) {
						// Re-posts the held profile reply to handler and clears it, so it is
						// processed once, now that listAlls is set.
						handler.obtainMessage(USER_INFO, pendingUsers).sendToTarget();
						pendingUsers = null;
					}
					break;
				case 18:
					String  stringBannerList = (String) msg.obj;
					Log.i("vasdfa",stringBannerList);
					// The Message field is read directly, so the reply must parse to a map that
					// has one.
					Map<String, Object> mapBanner = HttpUtil.getMapForJson(stringBannerList);
					// A reply that comes back after the screen is gone starts no image load.
					if (mapBanner.get("Message").toString().equals("成功") && !isDestroyed()){
						// Data is a JSON object string. Its OrderImg path is appended to
						// MyApplication.imgActivity to form the image URL.
						Map<String, Object> mapss = HttpUtil.getMapForJson(mapBanner.get("Data").toString());
						// A ViewTarget is used so the image becomes rl_bj's background instead of
						// the content of an ImageView.
						Glide.with(context).load(MyApplication.imgActivity+mapss.get("OrderImg").toString()).into(new ViewTarget<View, GlideDrawable>(rl_bj) {
							@Override
							@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
							public void onResourceReady(GlideDrawable resource,
									GlideAnimation<? super GlideDrawable> glideAnimation) {
								this.view.setBackground(resource.getCurrent());
							}
						});
					}
					break;
				case 19:
					String  strId = (String) msg.obj;
					Map<String, Object> mapstrId = HttpUtil.getMapForJson(strId);
					if (mapstrId.get("Message").toString().equals("成功")){
						// Set only on success; otherwise data stays null and no game matches it in
						// the GameID checks.
						data = mapstrId.get("Data").toString();
					}
					break;
			}
		}
	};

	/**
	 * Builds a fresh bottom popup over result. flag 0 lists areas, 1 lists levels and 2 lists
	 * games, and each item click writes into gameLevel and the labels.
	 */
	private void initUploadHeadphotoPop(List<Map<String, Object>> result,
			final int flag) {
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(
				R.layout.popupwindow_bank_item2, null);
		ll_bank_popup = (LinearLayout) view.findViewById(R.id.ll_bank_popup);
		// With more than five rows the content is fixed at 500 pixels high, so the list scrolls
		// inside it.
		if (result.size() >5){
			ViewGroup.LayoutParams lp = ll_bank_popup.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = 500;
			ll_bank_popup.setLayoutParams(lp);
		}
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets setOutsideTouchable dismiss the popup on outside taps.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ListView lvBank = (ListView) view.findViewById(R.id.lv_bank);
		// Final alias so the item listeners can index the same list the adapter shows.
		final List<Map<String, Object>> list = result;
		TextView tv_pop_title_name = (TextView) view.findViewById(R.id.tv_pop_title_name);
		switch (flag) {
			case 0:
				tv_pop_title_name.setText("请选择大区");
				QueryAreaAdapter adapter = new QueryAreaAdapter(context, list);
				lvBank.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, Object> map = list.get(position);
						// A null AreaName is stored back as "" before toString is called, so a
						// missing name shows as empty text.
						map.put("AreaName", map.get("AreaName") == null ? "" : map.get("AreaName"));
						gameLevel.setAreaID(Integer.parseInt(map.get("ID").toString()));
						gameLevel.setAreaName(map.get("AreaName").toString());
						tv_daiyu_again_daqu.setText(map.get("AreaName").toString());
						tv_daiyu_again_daqu.setTextColor(Color.parseColor("#444444"));
						pop.dismiss();
						ll_bank_popup.clearAnimation();
						// Chains straight into the level fetch for the same gameType.
						showDaiyuDialog(1);
					}
				});
				break;
			case 1:
				tv_pop_title_name.setText("请选择段位");
				// Super mode uses QueryLevelPriceAdapter4 and also writes the unit price text from
				// the level. Normal mode leaves the unit price that the game pick set.
				if (is == 2){
					QueryLevelPriceAdapter4 adapters = new QueryLevelPriceAdapter4(context, list);
					lvBank.setAdapter(adapters);
					adapters.notifyDataSetChanged();
				    lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						final Map<String, Object> map = list.get(position);
						// Only type 2 games take price and price ID from the level. The total is
						// the level price times gameNum: price 30 with gameNum 2 shows "60.0条".
						if (gameLevel.getType()==2) {
							map.put("LevelName", map.get("LevelName") == null ? "" : map.get("LevelName"));
							gameLevel.setLevelName(map.get("LevelName").toString());
							gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
							gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
							tv_again_price_dan.setText(Double.valueOf(map.get("Price").toString()) + "条");
							totalPrice = Double.valueOf(map.get("Price").toString());
							tv_again_price_zong.setText(Tools.mul( totalPrice, gameNum != 0 ? gameNum : 1.0) + "条");
							tv_daiyu_again_duanwei.setText(map.get("LevelName").toString());
							tv_daiyu_again_duanwei.setTextColor(Color.parseColor("#444444"));
							pop.dismiss();
							ll_bank_popup.clearAnimation();
						}else {
							gameLevel.setLevelName(map.get("LevelName").toString());
							tv_daiyu_again_duanwei.setText(map.get("LevelName").toString());
							tv_daiyu_again_duanwei.setTextColor(Color.parseColor("#444444"));
							pop.dismiss();
							ll_bank_popup.clearAnimation();
						}
					}
				});
				}else {
					QueryLevelPriceAdapter adapters = new QueryLevelPriceAdapter(context, list);
					lvBank.setAdapter(adapters);
					adapters.notifyDataSetChanged();
					lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							final Map<String, Object> map = list.get(position);
							if (gameLevel.getType()==2) {
								map.put("LevelName", map.get("LevelName") == null ? "" : map.get("LevelName"));
								gameLevel.setLevelName(map.get("LevelName").toString());
								gameLevel.setPrice(Double.valueOf(map.get("Price").toString()));
								gameLevel.setPriceID(Integer.parseInt(map.get("ID").toString()));
								totalPrice = Double.valueOf(map.get("Price").toString());
								// The same total as in super mode is computed here, while the unit
								// price text keeps the value from the game pick.
								tv_again_price_zong.setText(Tools.mul( totalPrice, gameNum != 0 ? gameNum : 1.0) + "条");
								tv_daiyu_again_duanwei.setText(map.get("LevelName").toString());
								tv_daiyu_again_duanwei.setTextColor(Color.parseColor("#444444"));
								pop.dismiss();
								ll_bank_popup.clearAnimation();
							}else {
								gameLevel.setLevelName(map.get("LevelName").toString());
								tv_daiyu_again_duanwei.setText(map.get("LevelName").toString());
								tv_daiyu_again_duanwei.setTextColor(Color.parseColor("#444444"));
								pop.dismiss();
								ll_bank_popup.clearAnimation();
							}
						}
					});
				}
				break;
				case 2:
					tv_pop_title_name.setText("请选择游戏");
					QueryAreaAdapter adapters = new QueryAreaAdapter(context, list);
					lvBank.setAdapter(adapters);
					adapters.notifyDataSetChanged();
					lvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Picking a game resets area, level and both price texts, because they
							// belonged to the previous game.
							tv_daiyu_again_daqu.setText("选择大区");
							tv_daiyu_again_duanwei.setText("选择段位");
							tv_again_price_dan.setText("");
							tv_again_price_zong.setText("");
							Map<String, Object> map = list.get(position);
							map.put("AreaName", map.get("AreaName") == null ? "" : map.get("AreaName"));
							tv_daiyu_again_game.setText(map.get("AreaName").toString());
							tv_daiyu_again_game.setTextColor(Color.parseColor("#444444"));
							// Shows the recipient's level text for the game ID that each name maps
							// to. Unknown names get a fixed label.
							if (map.get("AreaName").toString().equals("英雄联盟")){
								tv_person_city.setText(applyLevel2.get("1").toString());
							}else if (map.get("AreaName").toString().equals("王者荣耀")){
								tv_person_city.setText(applyLevel2.get("2").toString());
							}else if (map.get("AreaName").toString().equals("绝地求生")){
								tv_person_city.setText(applyLevel2.get("3").toString());
							}else if (map.get("AreaName").toString().equals("和平精英")){
								tv_person_city.setText(applyLevel2.get("4").toString());
							}else if (map.get("AreaName").toString().equals("全军出击")){
								tv_person_city.setText(applyLevel2.get("5").toString());
							}else if (map.get("AreaName").toString().equals("英雄APEX")){
								tv_person_city.setText(applyLevel2.get("6").toString());
							}else {
								tv_person_city.setText("带鱼陪玩");
							}
							// gameType and gameIds both come from the clicked map, so the area and
							// level rows are enabled from here on.
							gameType = map.get("gameNum").toString();
							gameIds = Integer.parseInt(gameType);
							gameLevel.setType(Integer.parseInt(map.get("type").toString()))  ;
							pop.dismiss();
							ll_bank_popup.clearAnimation();
							// position indexes the list the popup was built from: the super lists
							// when is == 2, otherwise the parallel lists list, lists, lista,
							// listHour, listMultiple and listPrice. Price is found at the chosen
							// game's position in lists, which every super game also has.
							GameID = (is == 2 ? listsups : lists).get(position).toString();
							// Looks the price up by ID rather than by position. Example: lists
							// ["2","3"], listPrice ["20","30"] and GameID "3" give index 1 and
							// Price "30条".
							Price = listPrice.get(lists.indexOf(GameID)) + "条";
							// Unit price text is set for type 3, and for type 2 in normal mode.
							// The newborn game shows its FPrice from listAlls; other games show
							// listPrice at the clicked position.
							if (gameLevel.getType()==3||(gameLevel.getType()==2&&is==3)){
								// data holds the Data field from GetNewbornPrice (handler case
								// 19). If the user picks a game before that reply arrives, data is
								// still null and no game counts as the newborn game.
								if (GameID.equals(data)){
									for (int i = 0 ; i<listAlls.size();i++){
										if (data.equals(listAlls.get(i).get("ID").toString())){
											tv_again_price_dan.setText(listAlls.get(i).get("FPrice").toString() + "条");
										}
									}
								}else {
									tv_again_price_dan.setText(listPrice.get(position) + "条");
								}
							}
							// Default count. A Multiple of "1" uses half steps and starts at "0.5"
							// for the newborn game and "2.0" otherwise; any other value starts at
							// "1" or "2". The area popup opens next.
							if (gameLevel.getType()==3&&is==3){
								tv_daiyu_time.setText("选择时长");
								tv_time.setText("小时");
								ll_time.setVisibility(View.VISIBLE);
								ll_jushu.setVisibility(View.GONE);
								if(listMultiple.get(position).toString().equals("1")) {
									if (GameID.equals(data)){
										tv_num.setText("0.5");
									}else {
										tv_num.setText("2.0");
									}
								}else {
									if (GameID.equals(data)){
										tv_num.setText("1");
									}else {
										tv_num.setText("2");
									}
								}
								showDaiyuDialog(0);
							}else if (gameLevel.getType()==2&&is==3){
								tv_daiyu_time.setText("选择时长");
								tv_time.setText("小时");
								ll_time.setVisibility(View.VISIBLE);
								ll_jushu.setVisibility(View.GONE);
								if(listMultiple.get(position).toString().equals("1")) {
									if (GameID.equals(data)){
										tv_num.setText("0.5");
									}else {
										tv_num.setText("2.0");
									}
								}else {
									if (GameID.equals(data)){
										tv_num.setText("1");
									}else {
										tv_num.setText("2");
									}

								}
								showDaiyuDialog(0);
							}else {
								// listHoursup is filled only from the super list (getGameType2)
								// and listHour from the normal list, so the one the popup was
								// built from (is == 2 for the super list) is read.
								if((is == 2 ? listHoursup : listHour).get(position).toString().equals("false")) {
									ll_time.setVisibility(View.VISIBLE);
									tv_daiyu_time.setText("选择局数");
									tv_time.setText("局");
									tv_num.setText("2");
								}else {
									ll_time.setVisibility(View.VISIBLE);
									ll_jushu.setVisibility(View.GONE);
									tv_daiyu_time.setText("选择时长");
									tv_time.setText("小时");
									tv_num.setText("2");
								}
								showDaiyuDialog(0);
							}
						}
					});
					break;
		}

		// The full-screen parent is the outside area of the sheet, and tapping it closes the
		// popup.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_bank_popup.clearAnimation();
			}
		});
	}

	/**
	 * 获取可选游戏列表
	 */
	public List<Map<String, Object>> getGameType() {

		// Zips list, lists and lista into maps keyed gameNum, AreaName and type. It relies on
		// those three lists having been appended together, so they share indexes.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		Resources res = getResources();
		res.getStringArray(R.array.order_name);
		res.getStringArray(R.array.game_num);
		for (int i = 0; i < this.list.size(); i++) {
			map = new HashMap<String, Object>();
			map.put("gameNum", lists.get(i));
			map.put("AreaName", this.list.get(i));
			map.put("type", lista.get(i));
			list.add(map);
		}

		return list;
	}

	/**
	 * 获取超级带鱼可选游戏列表
	 */
	public List<Map<String, Object>> getGameType2() {

		// Same shape as getGameType, built from the super lists listsups, listsup and listsupa.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		Resources res = getResources();
		res.getStringArray(R.array.order_name);
		res.getStringArray(R.array.game_num);
		for (int i = 0; i < listsups.size(); i++) {
			map = new HashMap<String, Object>();
			map.put("gameNum", listsups.get(i));
			map.put("AreaName", listsup.get(i));
			map.put("type", listsupa.get(i));
			list.add(map);
		}

		return list;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// again_one to again_three set gameNum 1 to 3, and any other checked ID sets 4. Example:
		// totalPrice 25 with gameNum 3 shows "75.0元". With no level priced yet, totalPrice is 0
		// and the text is left alone.
		if (checkedId == R.id.again_one) {
			gameNum = 1;
			if( totalPrice != 0){
				tv_again_price_zong.setText(Tools.mul(totalPrice, gameNum != 0 ? gameNum : 1.0) + "元");
			}

		} else if (checkedId == R.id.again_two) {
			gameNum = 2;
			if( totalPrice != 0){
				tv_again_price_zong.setText(Tools.mul(totalPrice, gameNum != 0 ? gameNum : 1.0) + "元");
			}
		} else if (checkedId == R.id.again_three) {
			gameNum = 3;
			if( totalPrice != 0){
				tv_again_price_zong.setText(Tools.mul(totalPrice, gameNum != 0 ? gameNum : 1.0) + "元");
			}
		} else {
			gameNum = 4;
			if( totalPrice != 0){
				tv_again_price_zong.setText(Tools.mul(totalPrice, gameNum != 0 ? gameNum : 1.0) + "元");
			}
		}
	}

	/**
	 * 获取拟下单人信息
	 *
	 * @param strUserId
	 */
	private void getPersonInfo(final String strUserId) {
		// Fetches the profile on a worker thread and posts the list, possibly null, to handler as
		// USER_INFO.
		new Thread() {
			public void run() {
				List<Map<String, Object>> list = JsonUtil
						.getUserListInfo(strUserId);
				Message msg = new Message();
				msg.obj = list;
				msg.what = USER_INFO;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Posts a signed request with the current user as RecipientID and the given order ID. Nonstr
	 * is the MD5 of MyApplication.key, the timestamp and the user token. The reply goes to handler
	 * with what 12.
	 */
	private void getOrder(final String orderID) {
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<>();
				long lTime = System.currentTimeMillis();//当前毫秒数
				map.put("RecipientID", SP.getUserId());//用户ID
				map.put("ID", orderID);//订单ID
				map.put("Timestamp", lTime+"");//时间戳
				String secret = MyApplication.key + lTime+SP.getUserToken();//密钥
				String nonstr= JsonUtil.MD5(secret);//数字签名
				map.put("Nonstr", nonstr);
				String gl = JsonUtil.getPostOrder(MyApplication.IP_ORDER+"RecipientOrder", map);//返回结果
				Message msg = new Message();
				msg.obj = gl;
				msg.what = 12;
				handler.sendMessage(msg);
			};
		}.start();

	}

	private void loadGame() {
		// The timestamp is taken once, so the same value appears in both the query and the signed
		// string.
		final long lTimeCuo = System.currentTimeMillis(); //访问接口的时间戳
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME + "GetGame");
					sb.append("?Timestamp=").append(lTimeCuo);
					// This signature leaves out the user token, unlike GetNewbornPrice.
					String strMd5 = JsonUtil.MD5(MyApplication.key + lTimeCuo);
					sb.append("&Nonstr=").append(strMd5);
					URL url = new URL(sb.toString());
					HttpURLConnection hc = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(hc.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the reply must fit on one line.
					String jnString = br.readLine();
					Message msg = new Message();
					// An empty reply and any exception both post 11, so the handlers fall-through
					// still marks the catalogue done and releases a held profile reply.
					if (jnString != null && !jnString.equals("")) {
						msg.obj = jnString;
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 11;
						handlers.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
					handlers.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	private void QueryAdvertising() {

		// Same signed GET pattern as loadGame. Success goes to handlers case 18; an empty reply
		// posts 10, which handlers has no case for; exceptions are only printed.
		final long lTimeCuo = System.currentTimeMillis(); //访问接口的时间戳
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME + "GetStartAdvertising");
					sb.append("?Timestamp=").append(lTimeCuo);
					String strMd5 = JsonUtil.MD5(MyApplication.key + lTimeCuo);
					sb.append("&Nonstr=").append(strMd5);
					URL url = new URL(sb.toString());
					HttpURLConnection hc = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(hc.getInputStream(), "utf-8"));
					String jnString = br.readLine();
					Message msg = new Message();
					if (jnString.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					} else {
						msg.obj = jnString;
						msg.what = 18;
						handlers.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void GetNewbornPrice() {

		// Signed with the user token as well, and sends both the current user ID and the recipient
		// ID. The reply arrives as handlers case 19, which sets data.
		final long lTimeCuo = System.currentTimeMillis(); //访问接口的时间戳
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_ORDER + "GetNewbornPrice");
					sb.append("?userID=").append(SP.getUserId());
					sb.append("&recipientID=").append(strRecipientID);
					sb.append("&Timestamp=").append(lTimeCuo);
					String strMd5 = JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
					sb.append("&Nonstr=").append(strMd5);
					URL url = new URL(sb.toString());
					HttpURLConnection hc = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(hc.getInputStream(), "utf-8"));
					String jnString = br.readLine();
					Message msg = new Message();
					if (jnString.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					} else {
						msg.obj = jnString;
						msg.what = 19;
						handlers.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Read from the Intent in init.
	 */
	private String type;
	/**
	 * A profile reply held while listAlls is still null; handlers case 11 re-posts and clears it.
	 */
	private List<Map<String, Object>> pendingUsers;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case USER_INFO:
					// A reply that comes back after the screen is gone starts no image load.
					if (isDestroyed()) break;
					// The list comes from JsonUtil.getUserListInfo; each entry is one profile
					// whose Apply fields are JSON strings.
					List<Map<String, Object>> users = (List<Map<String, Object>>) msg.obj;
					Log.i("vasdsada",users.toString());
					if (listAlls == null) {
						pendingUsers = users;
						break;
					}
					for (int i = 0; i < users.size(); i++) {
						String UserName = users.get(i).get("UserName").toString();
						String sex = users.get(i).get("Sex").toString();
						String HeadImg = users.get(i).get("HeadImg").toString();
						// Kept in fields so applyLevel2 and ApplylsReceive outlive this reply for
						// the game popup and submit.
						applyType = users.get(i).get("ApplyType").toString();
						applyPrice = users.get(i).get("ApplyPrice").toString();
						applyLevel = users.get(i).get("ApplyLevel").toString();
						applylsReceives = users.get(i).get("ApplyIsReceive").toString();
						tv_person_name.setText(UserName);
						if (sex.equals("0")){
							tv_peison_sex.setBackgroundResource(R.drawable.boy);
						}else {
							tv_peison_sex.setBackgroundResource(R.drawable.nu);
						}
						if (HeadImg.contains("/")) {
							Glide.with(context).load(MyApplication.imgHead2+HeadImg).into(ivCircleImageView);
						}else {
							Glide.with(context).load(MyApplication.imgHead2+HeadImg).into(ivCircleImageView);
						}
						Map<String, Object> applyType1 = HttpUtil.getMapForJson(applyType);
						Map<String, Object> applyPrice1 = HttpUtil.getMapForJson(applyPrice);
						applyLevel2 = HttpUtil.getMapForJson(applyLevel);
						ApplylsReceive = HttpUtil.getMapForJson(applylsReceives);
						// Each per-game price list gets the recipient's price for that game ID,
						// when present. The radio buttons read element 0.
						if (applyPrice1 != null){
							if (applyPrice1.get("1") != null){
								listyxlmPrice.add(applyPrice1.get("1").toString());
							}
							if (applyPrice1.get("2") != null){
								listwzryPrice.add(applyPrice1.get("2").toString());
							}
							if (applyPrice1.get("3") != null){
								listjdqsPrice.add(applyPrice1.get("3").toString());
							}
							if (applyPrice1.get("4") != null){
								listcjzcPrice.add(applyPrice1.get("4").toString());
							}
							if (applyPrice1.get("5") != null){
								listqjcjPrice.add(applyPrice1.get("5").toString());
							}
						}
						// ApplyType maps game ID to a type value. Values "1", "2" and "3" add the
						// game to the normal lists, and "2" also adds it to the super lists.
						// Example: {"2":"2","3":"1"} puts games 2 and 3 in the normal popup and
						// game 2 in the super popup.
						for (String key : applyType1.keySet()){
							Log.i("vasdad","key= "+ key + " and value= " + applyType1.get(key));
							if(applyType1.get(key).toString().equals("3")||applyType1.get(key).toString().equals("1")||applyType1.get(key).toString().equals("2")){
								// listAlls is filled by handler case 12 from GetGame. A user reply
								// that arrives first is held until case 12 has run. If GetGame gave
								// no games, the lists stay empty and a toast asks the user to
								// retry. The radio buttons then report that nothing can be chosen.
								if (listAlls != null && listAlls.size() >0){
									for (int ia = 0; ia < listAlls.size(); ia++){
										if (key.equals(listAlls.get(ia).get("ID").toString())){
											list.add(listAlls.get(ia).get("GameName").toString());
											lists.add(listAlls.get(ia).get("ID").toString());
											lista.add(applyType1.get(key).toString());
											listHour.add(listAlls.get(ia).get("Hour").toString());
											listMultiple.add(listAlls.get(ia).get("Multiple").toString());
											// listPrice gets an entry only when ApplyPrice has the
											// same game ID, so it stays index-aligned with lists
											// only if every listed game has a price.
											for (String kz : applyPrice1.keySet()){
												if (kz.equals(listAlls.get(ia).get("ID").toString())){
													listPrice.add(applyPrice1.get(kz).toString());
												}
											}
										}
									}
								}else {
									ToastMessage.showMessage(context,"数据错误,请退出重试！");
								}
							}
							if(applyType1.get(key).toString().equals("2")){
								if (listAlls != null&&listAlls.size() >0){
									for (int j = 0; j < listAlls.size(); j++){
										if (key.equals(listAlls.get(j).get("ID").toString())){
											listsup.add(listAlls.get(j).get("GameName").toString());
											listsups.add(listAlls.get(j).get("ID").toString());
											listsupa.add(applyType1.get(key).toString());
											listHoursup.add(listAlls.get(j).get("Hour").toString());
										}
									}
								}
							}else if (!applyType1.get(key).toString().equals("0")&&!applyType1.get(key).toString().equals("1")&&!applyType1.get(key).toString().equals("3")) {
								ToastMessage.showMessage(context,"数据错误,请退出重试！");
							}
						}
						Log.i("vasdad",listsup.toString() + "--" +listsups.toString()+ "--" +listsupa.toString() + listPrice.toString());
						// A local copy parsed again from the same entry. An empty level for game
						// "1" switches the icon and level text to game "2".
						Map<String, Object> applyLevel2 = HttpUtil.getMapForJson(users.get(i).get("ApplyLevel").toString());
						if (applyLevel2.get("1").toString().equals("")){
							iv_again_game_icon.setBackgroundResource(R.drawable.wzry_icon);
							tv_again_task.setText(applyLevel2.get("2").toString());
						}else {
							iv_again_game_icon.setBackgroundResource(R.drawable.yxlm_icon);
							tv_again_task.setText(applyLevel2.get("1").toString());
						}
						tv_again_name.setText(UserName);
						if (Tools.getSexForStr(sex).equals("男")) {
							tv_again_sex.setBackgroundResource(R.drawable.nan);
						} else {
							tv_again_sex.setBackgroundResource(R.drawable.nu);
						}
						// A cached head image on external storage, if it decodes, replaces the
						// view's image; otherwise a sex-based default is set as the background.
						Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + HeadImg);
						if (bitmap != null) {
							ivCircleImageView.setImageBitmap(bitmap);
						} else {
							if (Tools.getSexForStr(sex).equals("男")) {
								ivCircleImageView.setBackgroundResource(R.drawable.nantouxiang);
							} else {
								ivCircleImageView.setBackgroundResource(R.drawable.nvtouxiang);
							}
						}
					}
					break;
				// Order reply. Data is wrapped in brackets so it parses as a one-element list, its
				// ID is set on gameLevel, and PayOrderActivity opens with type "0". Any other
				// Message is shown as a toast.
				case ADD_ORDER:
					HttpUtil.dismissProgress();
					String result=(String)msg.obj;
					Map<String, Object> resultMap= HttpUtil.getMapForJson(result);
					if (resultMap.get("Message").toString().equals("成功")){
						String data = "["+resultMap.get("Data").toString()+"]";
						List<Map<String, Object>> list=HttpUtil.getListForJson(data);
						for (Map<String, Object> map : list) {
						for(String key: map.keySet()){
							gameLevel.setID(Integer.parseInt(map.get("ID").toString()));
						}
					}
						ToastMessage.show(context, "下单成功");
						Intent itpay = new Intent(context, PayOrderActivity.class);
						itpay.putExtra("gameLevel", gameLevel);
						itpay.putExtra("type", "0");
						startActivity(itpay);
					}else {
						ToastMessage.show(context, resultMap.get("Message").toString());
					}
					break;
			}
		};
	};

	// 超过新人特价时长时的下单确认弹窗
	public void showShareWindow(View parent) {
		// Full-screen confirmation. Cancel only dismisses it, while continue fills gameLevel and
		// opens PayOrderActivity exactly as the direct submit path does.
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_order_layout2, null);
		// The view with ID dialog_order_layout_submit serves as the cancel button and
		// dialog_order_layout_submit2 as the continue button.
		TextView tv_order_layout_cancel = (TextView) dialogView
				.findViewById(R.id.dialog_order_layout_submit);
		TextView tv_order_layout_submit = (TextView) dialogView
				.findViewById(R.id.dialog_order_layout_submit2);
		TextView tv = (TextView) dialogView
				.findViewById(R.id.tv);
		tv.setText("超过1小时就不能享受新人特价了，还要继续吗？");
		tv_order_layout_cancel.setText("我在想想");
		tv_order_layout_submit.setText("继续下单");
		tv_order_layout_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		tv_order_layout_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gameLevel.setType(is);
				// The field Price already ends in "条", so the local becomes, for example, "30条条";
				// replace removes every "条" and "30" is parsed.
				String Price = OrderAgainActivity.this.Price + "条";
				if (gameLevel.getType()==2&&is==2) {
					if (tv_again_price_dan.getText().toString().contains("条")) {
						String a = tv_again_price_dan.getText().toString().replace("条", "");
						double price = Double.parseDouble(a);
						gameLevel.setPrice(price);
					}else {
						double prices = Double.parseDouble(tv_again_price_dan.getText().toString());
						gameLevel.setPrice(prices);
					}
					if (gameNum!=0) {
						Integer j = Integer.parseInt(tv_num.getText().toString());
						gameLevel.setJu(j);
					}
				}else {
					if (Price == null){
						ToastMessage.show(context,"请选择价格");
						return;
					}else {
						if (Price.contains("条")) {
							String price = Price.replace("条", "");
							if (tv_num.getText().toString().contains(".")) {
								Double Jushu = Double.parseDouble(tv_num.getText().toString());
								Jushu = Jushu / 0.5;
								double prices = Double.parseDouble(price);
								gameLevel.setJu((int) Jushu.doubleValue());
								gameLevel.setPrice(prices);
							}else{
								double prices = Double.parseDouble(Price.replace("条",""));
								gameLevel.setPrice(prices);
								Integer j = Integer.parseInt(tv_num.getText().toString());
								gameLevel.setJu(j);
							}
						} else {
							if (tv_num.getText().toString().contains(".")) {
								Double Jushu = Double.parseDouble(tv_num.getText().toString());
								Jushu = Jushu / 0.5;
								Double prices = Double.parseDouble(Price);
								gameLevel.setPrice(prices);
								gameLevel.setJu(Jushu.intValue());
							} else {
								Double prices = Double.parseDouble(Price);
								gameLevel.setPrice(prices);
								Integer j = Integer.parseInt(tv_num.getText().toString());
								gameLevel.setJu(j);
							}
						}
					}
				}
				// gameType must already hold a game ID, which picking the newborn game in the game
				// popup ensures.
				gameLevel.setGameID(Integer.parseInt(gameType));
				if (Integer.parseInt(gameType)==1){
					if (ApplylsReceive.get("1").toString().equals("false")){
						new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									Intent intent = new Intent(context,PayOrderActivity.class);
									intent.putExtra("gameLevel",gameLevel);
									intent.putExtra("type", "2");
									intent.putExtra("strRecipientID", strRecipientID);
									intent.putExtra("Remarks", ""+ed_ly.getText().toString());
									startActivity(intent);
									dialog.dismiss();
								}
							}
						}).setTitle("提示").show();
					}else {
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "2");
						intent.putExtra("strRecipientID", strRecipientID);
						intent.putExtra("Remarks", ""+ed_ly.getText().toString());
						startActivity(intent);
					}
				}else if(Integer.parseInt(gameType)==2){
					if (ApplylsReceive.get("2").toString().equals("false")){
						new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									Intent intent = new Intent(context,PayOrderActivity.class);
									intent.putExtra("gameLevel",gameLevel);
									intent.putExtra("type", "2");
									intent.putExtra("strRecipientID", strRecipientID);
									intent.putExtra("Remarks", ""+ed_ly.getText().toString());
									startActivity(intent);
									dialog.dismiss();
								}
							}
						}).setTitle("提示").show();
					}else {
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "2");
						intent.putExtra("strRecipientID", strRecipientID);
						intent.putExtra("Remarks", ""+ed_ly.getText().toString());
						startActivity(intent);
					}
				}else if(Integer.parseInt(gameType)==3){
					if (ApplylsReceive.get("3").toString().equals("false")){
						new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									Intent intent = new Intent(context,PayOrderActivity.class);
									intent.putExtra("gameLevel",gameLevel);
									intent.putExtra("type", "2");
									intent.putExtra("strRecipientID", strRecipientID);
									intent.putExtra("Remarks", ""+ed_ly.getText().toString());
									startActivity(intent);
									dialog.dismiss();
								}
							}
						}).setTitle("提示").show();
					}else {
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "2");
						intent.putExtra("strRecipientID", strRecipientID);
						intent.putExtra("Remarks", ""+ed_ly.getText().toString());
						startActivity(intent);
					}
				}else if(Integer.parseInt(gameType)==4){
					if (ApplylsReceive.get("4").toString().equals("false")){
						new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									Intent intent = new Intent(context,PayOrderActivity.class);
									intent.putExtra("gameLevel",gameLevel);
									intent.putExtra("type", "2");
									intent.putExtra("strRecipientID", strRecipientID);
									intent.putExtra("Remarks", ""+ed_ly.getText().toString());
									startActivity(intent);
									dialog.dismiss();
								}
							}
						}).setTitle("提示").show();
					}else {
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "2");
						intent.putExtra("strRecipientID", strRecipientID);
						intent.putExtra("Remarks", ""+ed_ly.getText().toString());
						startActivity(intent);
					}
				}else if(Integer.parseInt(gameType)==5){
					if (ApplylsReceive.get("5").toString().equals("false")){
						new CommomDialog(context, R.style.dialog, "Ta还没有开启接单，您可以选择其他心仪对象或继续Pick Ta哦，我们将通知带鱼尽快处理订单~", new CommomDialog.OnCloseListener() {
							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									Intent intent = new Intent(context,PayOrderActivity.class);
									intent.putExtra("gameLevel",gameLevel);
									intent.putExtra("type", "2");
									intent.putExtra("strRecipientID", strRecipientID);
									intent.putExtra("Remarks", ""+ed_ly.getText().toString());
									startActivity(intent);
									dialog.dismiss();
								}
							}
						}).setTitle("提示").show();
					}else {
						Intent intent = new Intent(context, PayOrderActivity.class);
						intent.putExtra("gameLevel", gameLevel);
						intent.putExtra("type", "2");
						intent.putExtra("strRecipientID", strRecipientID);
						intent.putExtra("Remarks", ""+ed_ly.getText().toString());
						startActivity(intent);
					}
				}else {
					Intent intent = new Intent(context, PayOrderActivity.class);
					intent.putExtra("gameLevel", gameLevel);
					intent.putExtra("type", "2");
					intent.putExtra("strRecipientID", strRecipientID);
					intent.putExtra("Remarks", ""+ed_ly.getText().toString());
					startActivity(intent);
				}
				// Closes the window after the dialog or PayOrderActivity has been started.
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(dialogView);// 设置View
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));// 设置背景
		popupWindow.setOutsideTouchable(true);// 设置是否允许在外点击使其消失，false则不能使其消失，要在class里面设置点击事件让其消失
		popupWindow.setFocusable(true);// 设置是否获取焦点
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
