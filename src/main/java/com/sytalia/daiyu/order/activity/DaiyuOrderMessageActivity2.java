/*
 * Shows one order to the player who took it, loading it by the orderID extra and routing each
 * network reply through a shared handler by its what code. showOrder leaves for completed (State
 * 4) and cancelled (State 0) orders, otherwise fills the details and sets the step indicator from
 * State and the two ready flags. The start button moves through three stages: wait for the
 * publisher, POST IsRecipientReady, then switch to the result form, whose win/loss/not-played
 * choices are posted comma-joined to CompleteOrder. The publisher's profile is fetched once, after
 * the first successful order load.
 */
package com.sytalia.daiyu.order.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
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
 * 带鱼（接单者）进行中的订单：按订单 ID 从服务器取订单（GetRecipientOrderDetails），
 * 发单者准备后开始游戏（IsRecipientReady），结束后提交每局结果完成订单（CompleteOrder），
 * 也可以聊一聊或取消订单（RecipientCancelOrder）。
 */
public class DaiyuOrderMessageActivity2 extends Activity implements View.OnClickListener {

	/**
	 * Message what codes; USER_INFO carries a parsed list, the rest a raw JSON line.
	 */
	private final int LOAD_ORDER = 0;
	private final int START_GAME = 1;
	private final int FINISH_GAME = 2;
	private final int CANCEL_ORDER = 3;
	private final int USER_INFO = 4;

	/**
	 * Parallel arrays: index i of ROWS, GROUPS, RESULTS, WINS and LOSSES all belong to result row
	 * i, so they must keep the same length and order.
	 */
	private static final int[] ROWS = {R.id.ll_daiyu_order_one, R.id.ll_daiyu_order_two, R.id.ll_daiyu_order_three, R.id.ll_daiyu_order_four};
	private static final int[] GROUPS = {R.id.rg_game_sf, R.id.rg_game_sf2, R.id.rg_game_sf3, R.id.rg_game_sf4};
	private static final int[] RESULTS = {R.id.tv_game_cg, R.id.tv_game_cg2, R.id.tv_game_cg3, R.id.tv_game_cg4};
	private static final int[] WINS = {R.id.rb_sheng, R.id.rb_sheng2, R.id.rb_sheng3, R.id.rb_sheng4};
	private static final int[] LOSSES = {R.id.rb_fu, R.id.rb_fu2, R.id.rb_fu3, R.id.rb_fu4};
	/**
	 * VIP badge drawables, indexed by level minus one.
	 */
	private static final int[] VIPS = {R.drawable.vone, R.drawable.vtwo, R.drawable.vthree, R.drawable.vfour, R.drawable.vfive,
			R.drawable.vsix, R.drawable.vsev, R.drawable.vba, R.drawable.vjiu, R.drawable.vshi};

	private Context context;
	private String orderID;
	/**
	 * Current order map, null until the first successful load; onClick ignores taps while it is
	 * null, and START_GAME edits it in place.
	 */
	private Map<String, Object> order;
	private TextView tv_order_message_nc, tv_order_message_state, tv_down_order_count, tv_daiyu_order_game,
			tv_daiyu_order_game_dw, tv_daiyu_order_game_pw, tv_daiyu_order_game_daqu, tv_order_jushu, tv_order_money,
			tv_order_qdcg, tv_order_jxyx, tv_order_yxjg, tv_order_cancel, area;
	private ImageView iv_order_headImg, iv_one, iv_two, iv_three, vip;
	private Button btn_order_start_end, btn_daiyu_order_over;
	private View rl_daiyu_one, rl_daiyu_two;
	/** 要填结果的行数：按局的订单每局一行（最多 4 行），按时长的订单一行 */
	private int rows = 1;
	/** 每行选中的结果："0" 胜，"1" 负，"2" 没打（与订单 RecordList 的 IsSuccess 相同） */
	private String[] results = new String[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_daiyu_order_message2);
		context = this;
		init();
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText("订单详情");
		ImageView iv_back = (ImageView) findViewById(R.id.image_left);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		orderID = getIntent().getStringExtra("orderID");
		tv_order_message_nc = (TextView) findViewById(R.id.tv_order_message_nc);
		tv_order_message_state = (TextView) findViewById(R.id.tv_order_message_state);
		tv_down_order_count = (TextView) findViewById(R.id.tv_down_order_count);
		tv_daiyu_order_game = (TextView) findViewById(R.id.tv_daiyu_order_game);
		tv_daiyu_order_game_dw = (TextView) findViewById(R.id.tv_daiyu_order_game_dw);
		tv_daiyu_order_game_pw = (TextView) findViewById(R.id.tv_daiyu_order_game_pw);
		tv_daiyu_order_game_daqu = (TextView) findViewById(R.id.tv_daiyu_order_game_daqu);
		area = (TextView) findViewById(R.id.Area);
		tv_order_jushu = (TextView) findViewById(R.id.tv_order_jushu);
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		tv_order_qdcg = (TextView) findViewById(R.id.tv_order_qdcg);
		tv_order_jxyx = (TextView) findViewById(R.id.tv_order_jxyx);
		tv_order_yxjg = (TextView) findViewById(R.id.tv_order_yxjg);
		tv_order_cancel = (TextView) findViewById(R.id.tv_order_cancel);
		iv_order_headImg = (ImageView) findViewById(R.id.iv_order_headImg);
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_two = (ImageView) findViewById(R.id.iv_two);
		iv_three = (ImageView) findViewById(R.id.iv_three);
		vip = (ImageView) findViewById(R.id.vip);
		btn_order_start_end = (Button) findViewById(R.id.btn_order_start_end);
		btn_daiyu_order_over = (Button) findViewById(R.id.btn_daiyu_order_over);
		rl_daiyu_one = findViewById(R.id.rl_daiyu_one);
		rl_daiyu_two = findViewById(R.id.rl_daiyu_two);
		btn_order_start_end.setOnClickListener(this);
		btn_daiyu_order_over.setOnClickListener(this);
		tv_order_cancel.setOnClickListener(this);
		findViewById(R.id.tv_daiyu_order_chat).setOnClickListener(this);
		for (int i = 0; i < GROUPS.length; i++) {
			final int row = i;
			((RadioGroup) findViewById(GROUPS[i])).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each group writes only its own row's slot; any checked button that is
					// neither win nor loss counts as not played.
					TextView tv = (TextView) findViewById(RESULTS[row]);
					tv.setVisibility(View.VISIBLE);
					tv.setTextColor(getResources().getColor(R.color.color_white));
					if (checkedId == WINS[row]) {
						results[row] = "0";
						tv.setText("胜");
						tv.setBackgroundResource(R.drawable.shape_circle_red);
					} else if (checkedId == LOSSES[row]) {
						results[row] = "1";
						tv.setText("负");
						tv.setBackgroundResource(R.drawable.shape_circle_blue);
					} else {
						results[row] = "2";
						tv.setText("没打");
						tv.setBackgroundResource(R.drawable.shape_circle_yellow);
					}
				}
			});
		}
		// The result form starts hidden; showResult swaps it in.
		rl_daiyu_two.setVisibility(View.GONE);
		// Without network the order is never loaded, so order stays null and every click is
		// ignored.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		loadOrder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DaiyuOrderMessageActivity2");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DaiyuOrderMessageActivity2");
		MobclickAgent.onPause(context);
	}

	private String sign() {
		long lTime = System.currentTimeMillis();
		// Returns the pair with its leading '&', ready to append to a URL that already has
		// parameters.
		return "&Timestamp=" + lTime + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTime + SP.getUserToken());
	}

	/**
	 * Base form for every POST here: taker ID, order ID and a fresh signature; callers add extra
	 * fields such as IsSuccess to the returned map.
	 */
	private Map<String, String> signed() {
		Map<String, String> map = new HashMap<String, String>();
		long lTime = System.currentTimeMillis();
		map.put("RecipientID", SP.getUserId());
		map.put("ID", orderID);
		map.put("Timestamp", lTime + "");
		map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTime + SP.getUserToken()));
		return map;
	}

	private void loadOrder() {
		final String url = MyApplication.IP_ORDER + "GetRecipientOrderDetails?userID=" + SP.getUserId() + "&orderID=" + orderID + sign();
		new Thread() {
			public void run() {
				// Stays empty when the request fails; the message is still posted so the handler
				// dismisses progress and shows its error toast.
				String read = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					read = reader.readLine();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = read;
				msg.what = LOAD_ORDER;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** 提交一个订单操作（开始、完成、取消），结果交给 handler 的 what */
	private void post(final String method, final Map<String, String> map, final int what) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = JsonUtil.getPostData(MyApplication.IP_ORDER + method, map);
				msg.what = what;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showOrder() {
		String state = order.get("State").toString();
		// A completed order opens the completion page instead and a cancelled one just closes;
		// both return before any view is filled.
		if (state.equals("4")) {
			Intent intent = new Intent(context, DaiyuCompleteOrderActivity.class);
			intent.putExtra("orderId", orderID);
			startActivity(intent);
			finish();
			return;
		}
		if (state.equals("0")) {
			ToastMessage.show(context, "此订单已取消");
			finish();
			return;
		}
		String gameId = order.get("GameID").toString();
		String type = order.get("Type").toString();
		int number = Integer.parseInt(order.get("GameNumber").toString());
		// Type 2 is counted by games unless the matching game says Hour is true; every other type
		// is counted in hours.
		boolean byHour = !type.equals("2");
		String unit = "小时";
		String count = number + "";
		// Game settings come from the cached list in SP.getItemID; when it or the game is missing,
		// the defaults above stand.
		Map<String, Object> gameList = HttpUtil.getMapForJson(SP.getItemID());
		if (gameList != null && gameList.get("Data") != null) {
			for (Map<String, Object> g : HttpUtil.getListForJson(gameList.get("Data").toString())) {
				if (gameId.equals(String.valueOf(g.get("ID")))) {
					if (type.equals("2")) {
						byHour = "true".equals(String.valueOf(g.get("Hour")));
					} else if ("1".equals(String.valueOf(g.get("Multiple")))) {
						// For hour-based types on a game with Multiple "1" the shown count is
						// halved, e.g. GameNumber 3 shows 1.5 with the hour unit.
						count = (number / 2.0) + "";
					}
				}
			}
		}
		if (!byHour) {
			unit = "局";
		}
		// One result row for hour-based orders, otherwise GameNumber clamped to 1..4; e.g. 6 games
		// gives 4 rows and 0 gives 1.
		rows = byHour ? 1 : Math.max(1, Math.min(number, ROWS.length));
		for (int i = 0; i < ROWS.length; i++) {
			findViewById(ROWS[i]).setVisibility(i < rows ? View.VISIBLE : View.GONE);
		}
		tv_daiyu_order_game.setText("游戏：" + JsonUtil.getGameName(context, Integer.parseInt(gameId)));
		tv_daiyu_order_game_dw.setText("段位：" + order.get("Task").toString());
		tv_daiyu_order_game_pw.setText("类型：" + JsonUtil.getOrderTypeName(type));
		tv_daiyu_order_game_daqu.setText("大区：" + JsonUtil.getAreaName(context, gameId, order.get("AreaID").toString()));
		area.setText("备注：" + order.get("Remarks").toString());
		tv_order_jushu.setText("数量：" + count + unit);
		// Price is unit Money times the full GameNumber, not the halved count shown above.
		tv_order_money.setText("价格：" + Tools.mul(Double.parseDouble(order.get("Money").toString()), number) + "鱼干");

		boolean publisherReady = order.get("PublisherReady").toString().equals("true");
		boolean recipientReady = order.get("RecipientReady").toString().equals("true");
		// Cancelling is offered only until the taker has started.
		tv_order_cancel.setVisibility(recipientReady ? View.GONE : View.VISIBLE);
		// Only State 3 shows the start/end button; any other state just shows its name.
		if (!state.equals("3")) {
			tv_order_message_state.setText(Tools.getOrderStateName(Integer.parseInt(state)));
			btn_order_start_end.setVisibility(View.GONE);
		} else if (recipientReady) {
			tv_order_message_state.setText("游戏进行中");
			btn_order_start_end.setText("结束");
			tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
			tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_red));
			iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
			iv_two.setBackgroundResource(R.drawable.dd_yuan_up);
		} else {
			tv_order_message_state.setText(publisherReady ? "玩家已准备" : "待玩家准备");
			btn_order_start_end.setText("开始游戏");
			tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_red));
			iv_one.setBackgroundResource(R.drawable.dd_yuan_up);
		}
	}

	/** 切到填写游戏结果 */
	private void showResult() {
		rl_daiyu_one.setVisibility(View.GONE);
		rl_daiyu_two.setVisibility(View.VISIBLE);
		btn_order_start_end.setVisibility(View.GONE);
		tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
		tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_nice));
		tv_order_yxjg.setTextColor(getResources().getColor(R.color.color_red));
		iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
		iv_two.setBackgroundResource(R.drawable.dd_yuan_down);
		iv_three.setBackgroundResource(R.drawable.dd_yuan_up);
	}

	@Override
	public void onClick(View view) {
		if (order == null || MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		switch (view.getId()) {
			case R.id.btn_order_start_end:
				// The same button serves three stages chosen from the order map: waiting for the
				// publisher, marking the taker ready, or opening the result form.
				if (!order.get("PublisherReady").toString().equals("true")) {
					ToastMessage.show(context, "请等待发单者准备");
				} else if (!order.get("RecipientReady").toString().equals("true")) {
					HttpUtil.showProgress(context, "游戏即将开始...");
					post("IsRecipientReady", signed(), START_GAME);
				} else {
					showResult();
				}
				break;
			case R.id.btn_daiyu_order_over:
				List<String> list = new ArrayList<String>();
				// Only the first rows slots are checked; a blank one blocks submission, e.g. rows
				// 2 with results "0" and null stops at the second row.
				for (int i = 0; i < rows; i++) {
					if (results[i] == null) {
						ToastMessage.show(context, "请先选择游戏结果");
						return;
					}
					list.add(results[i]);
				}
				Map<String, String> map = signed();
				// Results are sent in row order joined by commas, e.g. "0,1,2" for win, loss, not
				// played.
				map.put("IsSuccess", android.text.TextUtils.join(",", list));
				HttpUtil.showProgress(context, "提交中");
				post("CompleteOrder", map, FINISH_GAME);
				break;
			case R.id.tv_daiyu_order_chat:
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("publisherID", order.get("PublisherID").toString());
				intent.putExtra("type", "1");
				startActivity(intent);
				// Opening the chat also closes this page.
				finish();
				break;
			case R.id.tv_order_cancel:
				new CommomDialog(context, R.style.dialog, "您确定取消订单吗？", new CommomDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							// The cancel request is sent only after confirmation; its reply closes
							// the page through CANCEL_ORDER.
							post("RecipientCancelOrder", signed(), CANCEL_ORDER);
							dialog.dismiss();
						}
					}
				}).setTitle("提示").show();
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == USER_INFO) {
				showPublisher((List<Map<String, Object>>) msg.obj);
				return;
			}
			// Progress is dismissed for every reply except USER_INFO, whose request never shows
			// it.
			HttpUtil.dismissProgress();
			Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
			if (map == null) {
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				return;
			}
			if (!map.get("Message").toString().equals("成功")) {
				ToastMessage.show(context, map.get("Message").toString());
				return;
			}
			switch (msg.what) {
				case LOAD_ORDER:
					Map<String, Object> data = HttpUtil.getMapForJson(map.get("Data").toString());
					if (data == null) {
						ToastMessage.show(context, "该数据不存在");
						return;
					}
					// Captured before order is overwritten, so the publisher profile is requested
					// only on the first load.
					boolean first = order == null;
					order = HttpUtil.getMapForJson(data.get("Order").toString());
					showOrder();
					// 双方都已准备（游戏已开始）时直接填写结果
					if (order.get("State").toString().equals("3") && order.get("RecipientReady").toString().equals("true")) {
						showResult();
					}
					if (first && !isFinishing()) {
						final String publisherID = order.get("PublisherID").toString();
						new Thread() {
							public void run() {
								Message m = new Message();
								m.obj = JsonUtil.getUserListInfo(publisherID);
								m.what = USER_INFO;
								handler.sendMessage(m);
							}
						}.start();
					}
					break;
				case START_GAME:
					// The local copy is marked started instead of reloading, so showOrder switches
					// the button to its ending stage and the next tap opens the result form.
					order.put("RecipientReady", "true");
					showOrder();
					break;
				case FINISH_GAME:
					// After completion the completion page takes over with the same order ID.
					Intent intent = new Intent(context, DaiyuCompleteOrderActivity.class);
					intent.putExtra("orderId", orderID);
					startActivity(intent);
					finish();
					break;
				case CANCEL_ORDER:
					ToastMessage.show(context, "已取消");
					finish();
					break;
			}
		}
	};

	/** 发单者的昵称、头像、VIP 等级和下单数 */
	private void showPublisher(List<Map<String, Object>> list) {
		// A null or empty list leaves the publisher header unchanged.
		if (list == null || list.isEmpty()) {
			return;
		}
		Map<String, Object> user = list.get(0);
		tv_order_message_nc.setText(user.get("UserName").toString());
		tv_down_order_count.setText("下单数：" + user.get("RecipientCount").toString());
		String headImg = user.get("HeadImg").toString();
		if (headImg.equals("")) {
			iv_order_headImg.setBackgroundResource(R.drawable.touxiang);
		} else {
			Glide.with(context).load(MyApplication.imgHead2 + headImg).into(iv_order_headImg);
		}
		int level;
		try {
			// A Vip value that is not an integer is treated as 0, which hides the badge.
			level = Integer.parseInt(user.get("Vip").toString());
		} catch (NumberFormatException e) {
			level = 0;
		}
		// Levels 1 to 10 map to VIPS[0] through VIPS[9]; anything else hides the badge.
		if (level < 1 || level > VIPS.length) {
			vip.setVisibility(View.GONE);
		} else {
			vip.setBackgroundResource(VIPS[level - 1]);
		}
	}
}
