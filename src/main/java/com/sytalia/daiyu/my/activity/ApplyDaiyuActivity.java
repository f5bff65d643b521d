/*
 * Lets the user apply to take orders for one game. One background thread fetches the game's areas,
 * then its levels, and handler stores each list. choose shows each list in a dialog and records
 * the picked ID, and until a list arrives it only shows a wait toast. submit checks the picks and
 * text fields, then posts to AddApply. The button stays disabled and a progress dialog shows until
 * handler processes the reply, and on success the entered name is saved and the screen closes.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请成为某个游戏的带鱼：选大区、段位，填真实姓名、QQ 和接单价格，提交到服务器（AddApply）。
 * daiyuType 是申请的游戏键：1 英雄联盟，2 王者荣耀，3 绝地求生，4 刺激战场，6 Apex，7 全军出击（游戏 5）。
 * 返回后带鱼认证页（IsDaiyuActivity）在 onResume 里刷新这个游戏的申请状态。
 */
public class ApplyDaiyuActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes that route replies in handler; the area and level codes share one parsing
	 * branch.
	 */
	private final int LOAD_AREA = 0;
	private final int LOAD_LEVEL = 1;
	private final int SUBMIT_APPLY = 2;

	private Context context;
	/**
	 * The raw game key from the extra; it is sent as GameID on submit, while gameId is used for
	 * the area, level and name lookups.
	 */
	private String daiyuType;
	/** 查大区、段位用的游戏 ID */
	private String gameId;
	private TextView tv_apply_area, tv_apply_level;
	private EditText et_apply_name, et_apply_qq, et_apply_price;
	private Button btn_apply_submit;
	/**
	 * Empty until the matching load succeeds; an empty list makes choose show the wait toast.
	 */
	private List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
	/**
	 * An empty string means nothing has been picked yet, and submit refuses to continue until both
	 * are set.
	 */
	private String areaId = "", levelId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_daiyu);
		context = this;
		init();
	}

	private void init() {
		daiyuType = getIntent().getStringExtra("daiyuType");
		if (daiyuType == null) {
			// A missing extra becomes "" so later equals calls are safe; the game label then looks
			// up id 0.
			daiyuType = "";
		}
		// Key "7" is looked up as game "5"; any other key is used unchanged, so "2" stays "2".
		gameId = daiyuType.equals("7") ? "5" : daiyuType;
		TextView text = (TextView) findViewById(R.id.my_title_text);
		text.setText("申请带鱼");
		ImageView iv = (ImageView) findViewById(R.id.image_left);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_apply_game = (TextView) findViewById(R.id.tv_apply_game);
		// Any non-empty key must be numeric, otherwise parseInt throws here.
		tv_apply_game.setText("游戏：" + JsonUtil.getGameName(context, gameId.equals("") ? 0 : Integer.parseInt(gameId)));
		tv_apply_area = (TextView) findViewById(R.id.tv_apply_area);
		tv_apply_level = (TextView) findViewById(R.id.tv_apply_level);
		et_apply_name = (EditText) findViewById(R.id.et_apply_name);
		et_apply_qq = (EditText) findViewById(R.id.et_apply_qq);
		et_apply_price = (EditText) findViewById(R.id.et_apply_price);
		btn_apply_submit = (Button) findViewById(R.id.btn_apply_submit);
		tv_apply_area.setOnClickListener(this);
		tv_apply_level.setOnClickListener(this);
		btn_apply_submit.setOnClickListener(this);
		// With no network, neither list is requested and nothing here retries, so both pickers
		// keep showing the wait toast.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Both requests run in order on this one thread, so the area reply is always
				// posted before the level reply.
				msg.obj = JsonUtil.queryGameAll("GetArea", gameId, 0);
				msg.what = LOAD_AREA;
				handler.sendMessage(msg);
				Message msg2 = new Message();
				msg2.obj = JsonUtil.queryGameLevel("GetLevel", gameId);
				msg2.what = LOAD_LEVEL;
				handler.sendMessage(msg2);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ApplyDaiyuActivity");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplyDaiyuActivity");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_apply_area:
				choose(areas, "AreaName", "选择大区", tv_apply_area, true);
				break;
			case R.id.tv_apply_level:
				choose(levels, "LevelName", "选择段位", tv_apply_level, false);
				break;
			case R.id.btn_apply_submit:
				// The network check runs first, so with no connection submit and its validation do
				// not run.
				if (MyApplication.checkNetWork(context).equals("0")) {
					return;
				}
				submit();
				break;
		}
	}

	/** 弹出大区或段位的列表，选中后记下 ID */
	private void choose(final List<Map<String, Object>> list, final String name, String title, final TextView tv,
						final boolean isArea) {
		// Guards the dialog against a list that has not loaded yet or came back empty.
		if (list.isEmpty()) {
			ToastMessage.show(context, "数据加载中，请稍后");
			return;
		}
		String[] items = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Every row needs the display key; item index i matches list index i, which the click
			// handler relies on.
			items[i] = list.get(i).get(name).toString();
		}
		new AlertDialog.Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list the items came from, so the label and the stored ID
				// come from one row.
				tv.setText(list.get(which).get(name).toString());
				if (isArea) {
					areaId = list.get(which).get("ID").toString();
				} else {
					levelId = list.get(which).get("ID").toString();
				}
			}
		}).show();
	}

	private void submit() {
		String name = et_apply_name.getText().toString().trim();
		String qq = et_apply_qq.getText().toString().trim();
		String price = et_apply_price.getText().toString().trim();
		// Checks run in order and stop at the first failure, so only one toast appears per tap.
		if (areaId.equals("")) {
			ToastMessage.show(context, "请选择大区");
			return;
		}
		if (levelId.equals("")) {
			ToastMessage.show(context, "请选择段位");
			return;
		}
		if (name.equals("")) {
			ToastMessage.show(context, "请填写真实姓名");
			return;
		}
		if (qq.equals("")) {
			ToastMessage.show(context, "请填写QQ号");
			return;
		}
		// Price is only checked for being non-empty; its format is not checked here.
		if (price.equals("")) {
			ToastMessage.show(context, "请填写接单价格");
			return;
		}
		final Map<String, String> map = new HashMap<String, String>();
		long lTime = System.currentTimeMillis();
		map.put("UserID", SP.getUserId());
		// Sends daiyuType, not gameId, so key "7" goes out as 7 even though the lookups used 5.
		map.put("GameID", daiyuType);
		map.put("AreaID", areaId);
		map.put("LevelID", levelId);
		map.put("Name", name);
		map.put("QQ", qq);
		map.put("Price", price);
		map.put("Timestamp", lTime + "");
		// Nonstr hashes the app key, this lTime and the user's token together, and Timestamp
		// carries the same lTime.
		map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTime + SP.getUserToken()));
		// Stays disabled until handler gets the SUBMIT_APPLY reply, so the form cannot be sent
		// twice in flight.
		btn_apply_submit.setEnabled(false);
		HttpUtil.showProgress(context, "提交中...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = JsonUtil.getPostData(MyApplication.IP_USER + "AddApply", map);
				msg.what = SUBMIT_APPLY;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Parsed once for every message; a null map for an area or level reply leaves that
			// list unchanged.
			Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
			switch (msg.what) {
				case LOAD_AREA:
				case LOAD_LEVEL:
					// Comparing from the constant side means a missing Message gives false instead
					// of throwing.
					if (map != null && "成功".equals(map.get("Message"))) {
						List<Map<String, Object>> list = HttpUtil.getListForJson(map.get("Data").toString());
						if (msg.what == LOAD_AREA) {
							areas = list;
						} else {
							levels = list;
						}
					}
					break;
				case SUBMIT_APPLY:
					// The progress dialog and button are reset before the result is checked, so a
					// failed attempt can be sent again.
					HttpUtil.dismissProgress();
					btn_apply_submit.setEnabled(true);
					if (map == null) {
						ToastMessage.show(context, "提交失败，请稍后再试！");
						return;
					}
					// Here the Message key must be present, because toString is called on it
					// directly.
					if (map.get("Message").toString().equals("成功")) {
						ToastMessage.show(context, "申请已提交");
						// 真实姓名即提现账户的开户名（WalletTixianMessageActivity 读取）
						SP.saveDaiyuApplyName(et_apply_name.getText().toString().trim());
						finish();
					} else {
						ToastMessage.show(context, map.get("Message").toString());
					}
					break;
			}
		}
	};
}
