/*
 * Lists stored notifications of one category, picked by the "flag" intent extra, and sends each
 * tap to the screen that matches the row's type and content text. Rows come from the local SQLite
 * store through SqliteUtils.getAllForMessage. They are reloaded on every resume by posting
 * LOAD_SUCCESS to the handler. Some order taps show a progress dialog and fetch the order on a
 * background thread, which posts the raw reply to the handler as what 11 (recipient query) or 12
 * (publisher query), or as what 10 on an empty reply or any exception. The handler parses the
 * reply on the main thread and either opens a screen or shows a toast.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.SqliteMessageAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.huodong.activity.YhqMenuActivity;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.model.Order;
import com.sytalia.daiyu.model.UserModel;
import com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2;
import com.sytalia.daiyu.order.activity.OrderNowActivity;
import com.sytalia.daiyu.tool.NotificationTool;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 系统通知及订单通知，活动通知，
 */

public class XitongMessageActivity extends Activity {
	private ListView lv_xitong;
	private Context context;
	/**
	 * Set in init from the intent extra. It picks the title and is also passed to the SQLite query
	 * as the category filter.
	 */
	String flag;
	/**
	 * Must stay apart from the codes 10, 11 and 12 that the network threads post, since one switch
	 * routes all of them.
	 */
	private final int LOAD_SUCCESS = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. This is why the network threads route their results through it instead of
	 * touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages run on the main thread. Network threads post what 10, 11 or 12 here, and
			// onResume posts LOAD_SUCCESS.
			switch (msg.what) {
			case LOAD_SUCCESS:
				loadSqliteDate();
				break;
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据异常，请稍后再试");
				break;
			case 11:
				HttpUtil.dismissProgress();
				String result11 = (String) msg.obj;

				// The reply is parsed in two steps: first the outer object, then its "Data" field.
				// The "Order" value is then wrapped in brackets, so one object parses as a
				// one-element list.
				Map<String, Object> dataMap = HttpUtil
						.getMapForJson(result11);
				Map<String, Object> Data = HttpUtil.getMapForJson(dataMap.get(
						"Data").toString());
				if (Data == null) {
					return;
				}
				String order = Data.get("Order").toString();
				List<Map<String, Object>> list = HttpUtil.getListForJson("["
						+ order + "]");
				if (list == null) {
					return;
				}
				if (!list.isEmpty()) {

					// One Order is filled from the list entry. Its fields are read only when the
					// outer reply map has at least one key. For example, Order
					// {"ID":57,"State":"3"} opens DaiyuOrderMessageActivity2 with orderID "57".
					Order m = new Order();
					for (Map<String, Object> orderInfo : list) {
						Iterator it = dataMap.keySet().iterator();
						if (it.hasNext()) {
							String strKey = (String) it.next();
							m.setID(Integer.parseInt(orderInfo.get("ID")
									.toString()));
							m.setState(orderInfo.get("State").toString());
						}
					}
					// State "3" opens the message screen under the extra "orderID". State "0" only
					// shows a toast. Any other state opens DaiyuCompleteOrderActivity under the
					// extra "orderId", so each target keeps its own key spelling.
					if (m.getState().toString().equals("3")) {
						Intent intent = new Intent(context,
								DaiyuOrderMessageActivity2.class);
						intent.putExtra("orderID", String.valueOf(m.getID()));
						startActivity(intent);
					} else if (m.getState().toString().equals("0")) {
						ToastMessage.show(context, "此订单已取消");
					} else {
						Intent intent = new Intent(context,
								DaiyuCompleteOrderActivity.class);
						intent.putExtra("orderId", String.valueOf(m.getID()));
						startActivity(intent);
					}
				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				String result12 = (String) msg.obj;
				Map<String, Object> dataMap12 = HttpUtil
						.getMapForJson(result12);
				// Anything after this runs only when the server's "Message" equals the success
				// text. Otherwise that text is shown as a toast and the reply is dropped.
				if (!dataMap12.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, dataMap12.get("Message")
							.toString());
					return;
				}
				Map<String, Object> Data12 = HttpUtil.getMapForJson(dataMap12
						.get("Data").toString());
				if (Data12 != null) {
					String order12 = Data12.get("Order").toString();
					List<Map<String, Object>> list12 = HttpUtil
							.getListForJson("[" + order12 + "]");
					if (!list12.isEmpty()) {
						// ID, GameID, an area name resolved from GameID and AreaID, and Task are
						// copied in, but the branches below read only the ID.
						GameLevel m = new GameLevel();
						String State = "";

						for (Map<String, Object> orderInfo : list12) {
							Iterator it = dataMap12.keySet().iterator();
							if (it.hasNext()) {
								String strKey = (String) it.next();
								m.setID(Integer.parseInt(orderInfo.get("ID")
										.toString()));
								m.setGameID(Integer.parseInt(orderInfo.get(
										"GameID").toString()));
								m.setAreaName(JsonUtil.getAreaName(context,
										orderInfo.get("GameID").toString(),
										orderInfo.get("AreaID").toString()));// 区服名称
								m.setLevelName(orderInfo.get("Task").toString());
								State = orderInfo.get("State").toString();

							}
						}
						// State stays empty when no entry was read, and then nothing is shown. "0"
						// shows the cancelled toast, "2" opens OrderNowActivity, "3" and any other
						// value show a toast.
						if (!State.equals("")) {
							if (State.equals("0")) {
								ToastMessage
										.show(context, "此订单已取消");
							} else if (State.equals("2")) {
								Intent toOrdering = new Intent(context,
										OrderNowActivity.class);
								toOrdering.putExtra("orderID",
										String.valueOf(m.getID()));
								startActivity(toOrdering);
							} else if (State.equals("3")) {
								ToastMessage.show(context,
										"已为您分配带鱼");
							} else {
								ToastMessage.show(context,
										"此订单已完成");
							}
						}

					} else {
						ToastMessage
								.show(context, "数据异常，请稍后再试");
					}

				} else {
					ToastMessage
							.show(context, "数据异常，请稍后再试");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xitong_order);
		// Assigned before init, because init and the handler use it.
		context = this;
		init();
		MainActivity.messageReadCount(context);
	}

	private void init() {
		// Opening this screen clears pending notifications through NotificationTool.
		NotificationTool.clearNotification(context);
		TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
		flag = getIntent().getStringExtra("flag");
		// "1" titles the list as order notices, "2" as system notices, and any other value as
		// activity notices.
		if (flag.equals("1")) {
			my_title_text.setText("订单通知");
		} else if (flag.equals("2")) {
			my_title_text.setText("系统通知");
		} else {
			my_title_text.setText("活动通知");
		}
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// No adapter is set here. The list stays empty until the LOAD_SUCCESS posted from onResume
		// is handled.
		lv_xitong = (ListView) findViewById(R.id.lv_xitong);

	}

	/**
	 * @Description:加载数据库中数据
	 */
	private void loadSqliteDate() {
		// Final so the click listener can index the same list the adapter shows. A position
		// therefore maps to the row the user tapped.
		final ArrayList<UserModel> uListDefault = SqliteUtils
				.getAllForMessage(context, SP.getUserId(), flag);
		SqliteMessageAdapter adapter;
		adapter = new SqliteMessageAdapter(context, uListDefault);
		lv_xitong.setAdapter(adapter);
		lv_xitong.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String orderId = uListDefault.get(position).getOrderId();
				String userid = uListDefault.get(position).getUserId();
				String type = uListDefault.get(position).getType();
				String content = uListDefault.get(position).getContent();
				int isDel = uListDefault.get(position).getIsDel();
				// Order rows are routed by the first matching substring, so order matters. Text
				// with both "取消订单" and "接手" only shows the cancelled toast. isDel == 2 sends the
				// row to the recipient query whatever the text, unless an earlier check matched.
				// Only the "下单成功" branch and the recipient branch go through the network.
				if (type.equals("1")) {
					if (content.contains("下单成功")) {
						HttpUtil.showProgress(context, "加载中...");
						queryGetPublisherOrderDetails(orderId);
					} else if (content.contains("取消订单")) {
						ToastMessage.show(context, "此订单已取消");
					}else if(content.contains("已准备")||isDel==2||content.contains("客户沟通")){					
						HttpUtil.showProgress(context, "加载中...");
						queryGetRecipientOrderDetails(orderId);
					} else if (content.contains("接手")) {//发布者操作
						Intent intent = new Intent(context,
								MyOrderMessageNotifaActivity2.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					} else if (content.contains("结束")) {					
						Intent intent = new Intent(context,
								MyOrderMessageNotifaActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					} else if(content.contains("已开始服务")){//此方法发布者操作
						Intent intent = new Intent(context,
								MyOrderMessageNotifaActivity2.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}else if(content.contains("战胜了其他的带鱼")){//此方法发布者操作
						Intent intent = new Intent(context,
								DaiyuOrderMessageActivity2.class);
						// Unlike the sibling branches, this one passes the id under "orderID", the
						// key DaiyuOrderMessageActivity2 is given elsewhere in this class.
						intent.putExtra("orderID", orderId);
						startActivity(intent);
					}
				} else if (type.equals("2")) {
					//跳转至优惠券界面
					if (content.contains("优惠券")) {
						// Only type "2" rows whose text mentions a coupon open the coupon menu.
						// Other type "2" taps do nothing.
						Intent intent = new Intent(context,
								YhqMenuActivity.class);	
						startActivity(intent);
					}
				} else if (type.equals("0")) {
					String str_title1 = uListDefault.get(position).getOrderId();
					String str_title2 = uListDefault.get(position).getTitle();
					Intent intent = new Intent(context,
							ActivityCenterMessage.class);
					// Activity rows keep their id in the orderId column, which is passed on as
					// strID.
					intent.putExtra("strID", str_title1);
					intent.putExtra("strTitle", "活动通知");//调转至活动中心的通知列表
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * @Description: 带鱼根据订单号查询订单
	 */
	private void queryGetRecipientOrderDetails(final String orderID) {
		// Captured once, so the same value goes into the Timestamp parameter and into the MD5
		// input key + timestamp + token sent as Nonstr.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder strUrl = new StringBuilder(
							MyApplication.IP_ORDER
									+ "GetRecipientOrderDetails").append(
							"?userID=").append(SP.getUserId());
					strUrl.append("&orderID=").append(orderID)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
									+ SP.getUserToken()));// 加密字符串
					URL url = new URL(strUrl.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8") // 设置编码
							);
					// Only the first line is read, so the reply must fit on one line. At end of
					// stream readLine gives null, the equals call then throws, and the catch posts
					// what 10.
					String result = br.readLine();// 一次性读取完
					Message msg = new Message();
					// The "shibailo" object is never read, because handler case 10 only dismisses
					// the progress dialog and shows a toast.
					if (result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = result;
						msg.what = 11;
						handler.sendMessage(msg);
					}

					// 关闭链接
					br.close();
				} catch (Exception e) {
					// On any failure what 10 is posted to the handler.
					e.printStackTrace();
					// An empty message carries no reply. It only closes the dialog that the click
					// handler opened.
					handler.sendEmptyMessage(10);
				}
			}
		}.start();

	}

	/**
	 * @Description: 发布者根据订单号查询订单
	 */
	private void queryGetPublisherOrderDetails(final String orderID) {

		// Same request as the recipient query except for the endpoint name. The reply is posted as
		// what 12, so the handler applies the publisher routing.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder strUrl = new StringBuilder(
							MyApplication.IP_ORDER
									+ "GetPublisherOrderDetails").append(
							"?userID=").append(SP.getUserId());
					strUrl.append("&orderID=").append(orderID)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
									+ SP.getUserToken()));// 加密字符串
					URL url = new URL(strUrl.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8") // 设置编码
							);
					String result = br.readLine();// 一次性读取完
					Message msg = new Message();
					if (result.equals("")) {
						// As in the recipient query, an empty first line is reported as a data
						// error.
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = result;
						msg.what = 12;
						handler.sendMessage(msg);
					}

					// 关闭链接
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Failure before or during the read ends here, so the progress dialog is still
					// dismissed.
					handler.sendEmptyMessage(10);
				}
			}
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the load until after onResume returns. The rows are reread on each
		// resume, so read or removed notices show up after returning from a detail screen.
		handler.sendEmptyMessage(LOAD_SUCCESS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
