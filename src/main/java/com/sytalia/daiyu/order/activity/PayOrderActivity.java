/*
 * init reads the order from the intent, derives unitPrice and total, fills the labels and starts
 * loadInfo. The worker threads in loadInfo and pay only make requests, set orderID and post the
 * reply strings as Messages to handler. handler parses those replies on the UI thread to show the
 * balance, keep the usable coupons or report the order result. Each coupon change goes through
 * showMoney, which asks discount for the amount off. A tap on pay disables the button until
 * handler hears back. Once AddOrder has stored orderID, later taps go straight to PayOrder.
 */
package com.sytalia.daiyu.order.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.AnswerSheetActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.YhqKyAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.my.activity.DaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付订单：显示订单（游戏、大区、段位、数量、单价、合计），选择可用优惠券，
 * 新订单先下单（AddOrder），再用钱包余额支付（PayOrder）；支付后应召订单去答题单，其余去立即下单页。
 * type："0" 新订单，"1" 支付已有的待付款订单，"2" 指定带鱼下单（strRecipientID）；gameLevel 带 ID 时订单已存在。
 */
public class PayOrderActivity extends Activity implements View.OnClickListener {

	/**
	 * What codes for the Messages posted to handler: LOAD_INFO and LOAD_COUPON come from
	 * loadInfo's thread, and ADD_ORDER_FAIL and PAY_ORDER come from pay's thread.
	 */
	private final int LOAD_INFO = 0;
	private final int LOAD_COUPON = 1;
	private final int ADD_ORDER_FAIL = 2;
	private final int PAY_ORDER = 3;

	private Context context;
	private GameLevel gameLevel;
	/**
	 * All are read from the intent in init; remarks and sex become "" when absent, so AddOrder
	 * always gets a value for them.
	 */
	private String type, strRecipientID, remarks, sex, flags;
	private TextView tv_pay_game, tv_pay_area, tv_pay_level, tv_pay_type, tv_pay_number, tv_pay_price,
			tv_pay_total, tv_pay_remarks, tv_pay_coupon, tv_pay_balance, tv_pay_money;
	private Button btn_pay;
	/** 已在服务器上的订单 ID，0 表示还没下单 */
	private volatile int orderID;
	private double unitPrice, total;
	private int number;
	private List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
	/**
	 * The chosen coupon, or null for none; pay sends its ID, or "" when it is null.
	 */
	private Map<String, Object> coupon;
	/**
	 * Game list parsed from the JSON that SP.getItemID() returns; numberText reads its Hour and
	 * Multiple keys, and openOrder passes it on.
	 */
	private List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_order);
		context = this;
		init();
	}

	private void init() {
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText("支付订单");
		ImageView iv_back = (ImageView) findViewById(R.id.image_left);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_pay_game = (TextView) findViewById(R.id.tv_pay_game);
		tv_pay_area = (TextView) findViewById(R.id.tv_pay_area);
		tv_pay_level = (TextView) findViewById(R.id.tv_pay_level);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_pay_number = (TextView) findViewById(R.id.tv_pay_number);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		tv_pay_total = (TextView) findViewById(R.id.tv_pay_total);
		tv_pay_remarks = (TextView) findViewById(R.id.tv_pay_remarks);
		tv_pay_coupon = (TextView) findViewById(R.id.tv_pay_coupon);
		tv_pay_balance = (TextView) findViewById(R.id.tv_pay_balance);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		findViewById(R.id.ll_pay_coupon).setOnClickListener(this);

		gameLevel = (GameLevel) getIntent().getSerializableExtra("gameLevel");
		type = getIntent().getStringExtra("type");
		strRecipientID = getIntent().getStringExtra("strRecipientID");
		remarks = text(getIntent().getStringExtra("Remarks"));
		sex = text(getIntent().getStringExtra("Sex"));
		flags = getIntent().getStringExtra("flags");
		// Nothing below can run without a GameLevel, so the page closes right after the toast.
		if (gameLevel == null) {
			ToastMessage.show(context, "订单信息有误");
			finish();
			return;
		}
		// A nonzero ID means the order already exists on the server, and pay will skip AddOrder.
		orderID = gameLevel.getID();
		number = gameLevel.getJu();
		double price = gameLevel.getPrice() == null ? 0 : gameLevel.getPrice();
		// 待付款订单（type "1"）带来的 Price 是订单的应付金额 PayMoney
		if ("1".equals(type)) {
			total = price;
			// The unit price is the total divided by the count, rounded to two decimals: 25 over 3
			// gives 2500 / 3 = 833.33, rounded to 833, so 8.33. A count of 0 keeps the whole
			// price.
			unitPrice = number == 0 ? price : Math.round(price * 100 / number) / 100.0;
		} else {
			unitPrice = price;
			// Otherwise the intent price is per unit: 12.5 for 4 gives a total of 50 through
			// Tools.mul.
			total = Tools.mul(price, number);
		}
		Map<String, Object> gameList = HttpUtil.getMapForJson(SP.getItemID());
		if (gameList != null && gameList.get("Data") != null) {
			games = HttpUtil.getListForJson(gameList.get("Data").toString());
		}
		String gameId = gameLevel.getGameID() + "";
		String areaName = gameLevel.getAreaName();
		// A blank area name is looked up from the game and area IDs.
		if (areaName == null || areaName.equals("")) {
			areaName = JsonUtil.getAreaName(context, gameId, gameLevel.getAreaID() + "");
		}
		tv_pay_game.setText("游戏：" + JsonUtil.getGameName(context, gameLevel.getGameID()));
		tv_pay_area.setText("大区：" + areaName);
		tv_pay_level.setText("段位：" + text(gameLevel.getLevelName()));
		tv_pay_type.setText("类型：" + JsonUtil.getOrderTypeName(gameLevel.getType() + ""));
		tv_pay_number.setText("数量：" + numberText(gameId, gameLevel.getType() + "", number));
		tv_pay_price.setText("单价：" + unitPrice + "鱼干");
		tv_pay_total.setText("合计：" + total + "鱼干");
		tv_pay_remarks.setText("备注：" + remarks);
		// This text stays when no usable coupon arrives, because showMoney only rewrites it for a
		// selection or a non-empty list.
		tv_pay_coupon.setText("无可用优惠券");
		showMoney();
		loadInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayOrderActivity");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayOrderActivity");
		MobclickAgent.onPause(context);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/** 数量带单位：超级订单按局或小时（游戏 Hour），普通订单按小时（Multiple 为 "1" 时按半小时计） */
	private String numberText(String gameId, String orderType, int n) {
		// Only the entry whose ID matches the order's game decides the unit. When no entry
		// matches, or a match meets neither rule, the loop falls through to the default below.
		for (Map<String, Object> g : games) {
			if (!gameId.equals(String.valueOf(g.get("ID")))) {
				continue;
			}
			if (orderType.equals("2")) {
				return n + ("true".equals(String.valueOf(g.get("Hour"))) ? "小时" : "局");
			}
			if ("1".equals(String.valueOf(g.get("Multiple")))) {
				// Each unit is half an hour here, so 3 gives 1.5小时.
				return (n / 2.0) + "小时";
			}
		}
		return n + (orderType.equals("2") ? "局" : "小时");
	}

	/** 优惠券能减的金额，不满足条件时为 0（与服务器 PayOrder 的规则相同） */
	private double discount(Map<String, Object> c) {
		if (!listed(c.get("GameID"), gameLevel.getGameID() + "") || !listed(c.get("DaiYuType"), gameLevel.getType() + "")) {
			return 0;
		}
		// The value is parsed as a double and truncated, so "2.0" and "2" both give 2; 0 or less
		// makes base the whole total.
		int n = (int) Double.parseDouble(c.get("GameNumber").toString());
		// With a unit price of 10, a count of 5 and GameNumber 2, base is 10 × 2 = 20; with
		// GameNumber 0, base is the total of 50.
		double base = n > 0 ? Tools.mul(unitPrice, Math.min(n, number)) : total;
		double s = Double.parseDouble(c.get("SatisfyMoney").toString());
		double red = Double.parseDouble(c.get("ReductionMoney").toString());
		double max = Double.parseDouble(c.get("Money").toString());
		double off = 0;
		// Type picks the rule. 0 takes ReductionMoney off once total reaches SatisfyMoney. 1 and 2
		// apply only while total lies between SatisfyMoney and ReductionMoney: 1 takes base, and 2
		// takes base capped at Money. Any other type gives 0.
		String t = c.get("Type").toString();
		if (t.equals("0")) {
			off = total >= s ? red : 0;
		} else if (t.equals("1")) {
			off = total >= s && total <= red ? base : 0;
		} else if (t.equals("2")) {
			off = total >= s && total <= red ? Math.min(max, base) : 0;
		} else if (t.equals("3")) {
			// One cut per full SatisfyMoney step, capped at Money: a total of 50 with step 20, cut
			// 3 and cap 5 gives floor(2.5) × 3 = 6, then 5.
			off = s > 0 ? Math.min(max, Math.floor(total / s) * red) : 0;
		} else if (t.equals("4")) {
			// ReductionMoney is the fraction still paid: base 50 and 0.8 give 50 × 0.2 = 10 off,
			// then this is capped at Money.
			off = Math.min(max, base * (1 - red));
		}
		// No coupon takes off more than the total, and the result is rounded to two decimals.
		return Math.round(Math.min(off, total) * 100) / 100.0;
	}

	private static boolean listed(Object list, String value) {
		// A null or empty list allows every value. Otherwise the value must equal one
		// comma-separated item exactly, so "3,5" allows "5" while "35" does not.
		return list == null || list.toString().equals("") || Arrays.asList(list.toString().split(",")).contains(value);
	}

	private void showMoney() {
		double off = coupon == null ? 0 : discount(coupon);
		// The amount due never goes below 0: a total of 50 with 5 off shows 45.0.
		tv_pay_money.setText("实付：" + Math.round(Math.max(0, total - off) * 100) / 100.0 + "鱼干");
		if (coupon != null) {
			tv_pay_coupon.setText("已选优惠券：-" + off + "鱼干");
		} else if (!coupons.isEmpty()) {
			tv_pay_coupon.setText(coupons.size() + "张可用优惠券");
		}
	}

	/** 钱包余额和未使用的优惠券 */
	private void loadInfo() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Both requests run in turn on this one thread, so the balance message is always
				// posted before the coupon message.
				msg.obj = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
				msg.what = LOAD_INFO;
				handler.sendMessage(msg);
				long lTime = System.currentTimeMillis();
				// Asks for the first page of up to 100 coupons, signed the same way as signed(),
				// with an MD5 of key, timestamp and user token.
				String url = MyApplication.IP_USER + "GetCouponAll?userID=" + SP.getUserId() + "&type=0&pageIndex=1&pageSize=100"
						+ "&Timestamp=" + lTime + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTime + SP.getUserToken());
				Message msg2 = new Message();
				msg2.obj = httpGet(url);
				msg2.what = LOAD_COUPON;
				handler.sendMessage(msg2);
			}
		}.start();
	}

	private static String httpGet(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String read = reader.readLine();
			reader.close();
			return read == null ? "" : read;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the first line of the body is read, and any failure yields "", so handler
			// receives a string either way.
			return "";
		}
	}

	private Map<String, String> signed() {
		Map<String, String> map = new HashMap<String, String>();
		// A fresh timestamp on each call gives each request its own Nonstr.
		long lTime = System.currentTimeMillis();
		map.put("Timestamp", lTime + "");
		map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTime + SP.getUserToken()));
		return map;
	}

	@Override
	public void onClick(View v) {
		// With no network the tap is ignored.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		switch (v.getId()) {
			case R.id.ll_pay_coupon:
				if (coupons.isEmpty()) {
					ToastMessage.show(context, "没有可用的优惠券");
					return;
				}
				new AlertDialog.Builder(context).setTitle("选择优惠券")
						.setAdapter(new YhqKyAdapter(context, coupons), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the row position in the adapter built on coupons, so it
								// indexes coupons directly.
								coupon = coupons.get(which);
								showMoney();
							}
						})
						.setNegativeButton("不使用优惠券", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								coupon = null;
								showMoney();
							}
						}).show();
				break;
			case R.id.btn_pay:
				// The button stays disabled until handler gets ADD_ORDER_FAIL or PAY_ORDER, so a
				// second tap cannot start another order.
				btn_pay.setEnabled(false);
				HttpUtil.showProgress(context, "支付中...");
				pay(coupon == null ? "" : coupon.get("ID").toString());
				break;
		}
	}

	/** 还没下单时先下单，再支付 */
	private void pay(final String couponID) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				if (orderID == 0) {
					Map<String, String> map = signed();
					map.put("PublisherID", SP.getUserId());
					map.put("GameID", gameLevel.getGameID() + "");
					map.put("AreaID", gameLevel.getAreaID() + "");
					map.put("PriceID", gameLevel.getPriceID() + "");
					map.put("Task", text(gameLevel.getLevelName()));
					map.put("Money", unitPrice + "");
					map.put("GameNumber", number + "");
					map.put("Type", gameLevel.getType() + "");
					map.put("Remarks", remarks);
					map.put("Sex", sex);
					// IsAccept is "true" only when flags is exactly "true". AllowRecipientID names
					// the chosen recipient only for type "2" and is "0" otherwise.
					map.put("IsAccept", "true".equals(flags) ? "true" : "false");
					map.put("AllowRecipientID", "2".equals(type) && strRecipientID != null ? strRecipientID : "0");
					String result = JsonUtil.getPostData(MyApplication.IP_ORDER + "AddOrder", map);
					Map<String, Object> resultMap = HttpUtil.getMapForJson(result);
					// Anything but the success message stops here, and the raw reply goes to
					// handler for display.
					if (resultMap == null || !"成功".equals(resultMap.get("Message"))) {
						msg.obj = result;
						msg.what = ADD_ORDER_FAIL;
						handler.sendMessage(msg);
						return;
					}
					Map<String, Object> data = HttpUtil.getMapForJson(resultMap.get("Data").toString());
					// Keeping the new ID means that if PayOrder then fails, the next tap pays this
					// same order instead of adding another.
					orderID = Integer.parseInt(data.get("ID").toString());
				}
				Map<String, String> map = signed();
				map.put("PublisherID", SP.getUserId());
				map.put("ID", orderID + "");
				map.put("CouponID", couponID);
				msg.obj = JsonUtil.getPostData(MyApplication.IP_ORDER + "PayOrder", map);
				msg.what = PAY_ORDER;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
			switch (msg.what) {
				case LOAD_INFO:
					if (map != null && "成功".equals(map.get("Message"))) {
						Map<String, Object> data = HttpUtil.getMapForJson(map.get("Data").toString());
						if (data != null) {
							tv_pay_balance.setText("钱包余额：" + data.get("AvailableMoney").toString() + "鱼干");
						}
					}
					break;
				case LOAD_COUPON:
					if (map == null || !"成功".equals(map.get("Message"))) {
						return;
					}
					Map<String, Object> page = HttpUtil.getMapForJson(map.get("Data").toString());
					if (page == null) {
						return;
					}
					coupons.clear();
					for (Map<String, Object> row : HttpUtil.getListForJson(page.get("ObjectList").toString())) {
						Map<String, Object> c = HttpUtil.getMapForJson(row.get("CouponList").toString());
						// A coupon that gives no discount for this order is never offered.
						if (c != null && discount(c) > 0) {
							coupons.add(c);
						}
					}
					showMoney();
					break;
				case ADD_ORDER_FAIL:
					HttpUtil.dismissProgress();
					// The button is re-enabled on every outcome so the user can retry.
					btn_pay.setEnabled(true);
					if (map == null) {
						ToastMessage.show(context, "下单失败，请稍后再试！");
						return;
					}
					ToastMessage.show(context, map.get("Message").toString());
					// Data "true"：作为发单者还有未完成的订单；"false"：作为带鱼还有未完成的订单
					String result = map.get("Data").toString();
					// Any other Data value keeps the user on this page.
					if (result.equals("true")) {
						startActivity(new Intent(context, MyOrderActivity.class));
						finish();
					} else if (result.equals("false")) {
						startActivity(new Intent(context, DaiyuOrderActivity.class));
						finish();
					}
					break;
				case PAY_ORDER:
					HttpUtil.dismissProgress();
					btn_pay.setEnabled(true);
					if (map == null) {
						ToastMessage.show(context, "支付失败，请稍后再试！");
						return;
					}
					if (!map.get("Message").toString().equals("成功")) {
						ToastMessage.show(context, map.get("Message").toString());
						return;
					}
					ToastMessage.show(context, "支付成功");
					// The page finishes even when Data cannot be parsed; in that case openOrder
					// opens nothing.
					openOrder(HttpUtil.getMapForJson(map.get("Data").toString()));
					finish();
					break;
			}
		}
	};

	/** 应召订单去答题单挑选带鱼，抢单订单去立即下单页等待接单 */
	private void openOrder(Map<String, Object> order) {
		if (order == null) {
			return;
		}
		Intent intent;
		if (order.get("IsAccept").toString().equals("true")) {
			intent = new Intent(context, AnswerSheetActivity.class);
			// The levelName extra carries the area name looked up from GameID and AreaID; ju and
			// GameNumber both carry GameNumber.
			intent.putExtra("levelName", JsonUtil.getAreaName(context, order.get("GameID").toString(), order.get("AreaID").toString()));
			intent.putExtra("Level", order.get("Task").toString());
			intent.putExtra("Money", order.get("Money").toString());
			intent.putExtra("ju", order.get("GameNumber").toString());
			intent.putExtra("Type", order.get("Type").toString());
			intent.putExtra("Game", order.get("GameID").toString());
			intent.putExtra("Remarks", order.get("Remarks").toString());
			intent.putExtra("OrderID", order.get("ID").toString());
			intent.putExtra("GameNumber", order.get("GameNumber").toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("tbItemBeanList", (Serializable) games);
			intent.putExtras(bundle);
		} else {
			intent = new Intent(context, OrderNowActivity.class);
			intent.putExtra("orderID", order.get("ID").toString());
		}
		startActivity(intent);
	}
}
