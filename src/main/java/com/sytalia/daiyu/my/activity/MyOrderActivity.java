/*
 * Shows the signed-in user's published orders in a paged list and sends each tapped order to a
 * screen chosen by its state. Order pages come from the GetPublisherOrder endpoint on background
 * threads. Each raw response line goes to the static mHandler, which parses it and rebuilds the
 * list adapter from the shared static listAll. Pull-to-refresh reloads page 1 and load-more
 * appends the next page, each through a per-gesture Handler that keeps pageIndex and the scroll
 * target page in step. A game table fetched at creation fills the per-game Multiple and Hour lists
 * given to every adapter, and a custom notification of type "1" reloads page 1 without a progress
 * dialog.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.AnswerSheetActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.MyOrderAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2;
import com.sytalia.daiyu.order.activity.OrderHuizongPublisherActivity;
import com.sytalia.daiyu.order.activity.OrderNowActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Most state is static so that the static mHandler and loadOrderMessage can reach the views, lists
 * and paging counters without an instance; each new instance or resume overwrites them.
 */
public class MyOrderActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Set to the newest instance in onCreate.
	 */
	public static Activity instance;
	/**
	 * Context used for toasts, progress dialogs and adapters built in the static handler; assigned
	 * in onResume and also used by the click handlers.
	 */
	private static Context context;
	private TextView my_title_right;
	private ImageView image_left;
	private static ListView lv_daiyu_order;
	private static LinearLayout ll_zwsj;
	/**
	 * Rows currently shown; the adapter and onItemClick index into it by position, case 11
	 * replaces its content and load-more appends to it.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	/**
	 * Page requested by loadOrderMessage and load-more; reset to 1 on refresh, on a type "1"
	 * notification, in onResume after a state-3 order, and in onDestroy.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Page count from the last successful case-11 response, kept as text and parsed in onLoadMore;
	 * while it is "0" a load-more stops at once because pageIndex becomes 2.
	 */
	static String TotalPages = "0";
	public static final int LOAD_SHUAXCIN = 1;// 加载中自动调数据
	/**
	 * LOAD_SUCCESS and LOAD_SHUAXCIN both make mHandler fetch; the other four drive the
	 * per-gesture handler, while codes 10, 11 and 12 are used as literals.
	 */
	public static final int LOAD_SUCCESS = 0;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	/**
	 * Replaced on every pull gesture; a background thread posts back to whichever handler the
	 * field holds when it finishes.
	 */
	private Handler handler;
	/**
	 * List position scrolled to after each load-more; starts at 9, the last row of a first page of
	 * 10, and grows by 10 per appended page.
	 */
	private int page = 9;
	/**
	 * Game table from GetGame, set in handlers case 12; passed to every adapter and bundled into
	 * the AnswerSheetActivity extras, so it is null until that response is handled.
	 */
	private static List<Map<String, Object>> listAlls;
	/**
	 * Each game ID from "1" to "6" has one list of Multiple values here and one of Hour values
	 * below, filled in handlers case 12 and given to every MyOrderAdapter.
	 */
	private static List<String> listyxlm = new ArrayList<String>();
	private static List<String> listwzry = new ArrayList<String>();
	private static List<String> listjdqs = new ArrayList<String>();
	private static List<String> listcjzc = new ArrayList<String>();
	private static List<String> listqjcj = new ArrayList<String>();
	private static List<String> listapex = new ArrayList<String>();

	private static List<String> listyxlmtime = new ArrayList<String>();
	private static List<String> listwzrytime = new ArrayList<String>();
	private static List<String> listjdqstime = new ArrayList<String>();
	private static List<String> listcjzctime = new ArrayList<String>();
	private static List<String> listqjcjtime = new ArrayList<String>();
	private static List<String> listapextime = new ArrayList<String>();

	/**
	 * Set when a state-3 order screen is opened so the next onResume reloads page 1; cleared on
	 * each onResume.
	 */
	private boolean isZbei = false;
	private Observer<CustomNotification> customNotificationObserver;
	/**
	 * Main dispatcher for order data: codes 0 and 1 show progress and fetch, 10 dismisses progress
	 * and shows the failure toast, 11 parses a response and rebuilds the adapter.
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				HttpUtil.showProgress(context, "\u52a0\u8f7d\u4e2d...");
				loadOrderMessage();
				break;
			case LOAD_SHUAXCIN:
				HttpUtil.showProgress(context, "\u52a0\u8f7d\u4e2d...");
				loadOrderMessage();
				break;
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context,
						"\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				break;
			case 11:

				HttpUtil.dismissProgress();
				// The response envelope holds Message and Data, and Data in turn holds TotalPages,
				// PageIndex, TotalCount and ObjectList.
				String shuju = (String) msg.obj;
				Log.i("vaavavava", shuju);
				// 获取第一个map集合
				Map<String, Object> map = HttpUtil.getMapForJson(shuju);
				if (map == null || map.get("Data") == null) {
					ToastMessage.show(context,
							"\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
					break;
				}
				Map<String, Object> resultMap = HttpUtil.getMapForJson(map.get(
						"Data").toString());
				// If Data cannot be parsed the case ends with no toast; the progress dialog was
				// already dismissed above.
				if (resultMap == null) {
					return;
				}
				// 判断状态
				String and = map.get("Message").toString();
				// Only a Message equal to this fixed literal counts as success; any other Message
				// text is shown to the user as a toast.
				if (and.equals("\u6210\u529f")) {
					// 获取总页数
					TotalPages = resultMap.get("TotalPages").toString();
					// 获取当前页数
					resultMap.get("PageIndex").toString();
					// 获取数据总和
					resultMap.get("TotalCount").toString();
					// 普通数据
					if (listAll.isEmpty() || listAll != null) {
						// Clearing first makes each case-11 response replace the rows, so refresh
						// and notification reloads show page 1 alone instead of appending to it.
						listAll.clear();
					}
					List<Map<String, Object>> list = HttpUtil
							.getListForJson(resultMap.get("ObjectList")
									.toString());
					listAll.addAll(list);
					// With no rows the adapter is still replaced, so old rows disappear, and the
					// ll_zwsj layout is made visible.
					if (listAll == null || listAll.size() <= 0) {
						lv_daiyu_order.setAdapter(new MyOrderAdapter(context,
								listAll, listyxlmtime, listwzrytime,
								listjdqstime, listcjzctime, listqjcjtime,
								listyxlm, listwzry, listjdqs, listcjzc,
								listqjcj, listapex, listapextime, listAlls));
						ll_zwsj.setVisibility(View.VISIBLE);
					} else {

						// A new adapter is built from the shared lists on every response and bound
						// to the list view.
						MyOrderAdapter adapter = new MyOrderAdapter(context,
								listAll, listyxlmtime, listwzrytime,
								listjdqstime, listcjzctime, listqjcjtime,
								listyxlm, listwzry, listjdqs, listcjzc,
								listqjcj, listapex, listapextime, listAlls);
						adapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(adapter);
					}

				} else {
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Publishes the instance, starts the game fetch, binds views and queues the first order load,
	 * then registers the notification observer.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.daiyu_order_activity);
		instance = this;
		loadGame();
		init();
		getNoticfation();
	}

	private void init() {
		((TextView) findViewById(R.id.my_title_text)).setText("\u6211\u7684\u8ba2\u5355");
		my_title_right = (TextView) findViewById(R.id.my_title_right);
		my_title_right.setOnClickListener(this);
		my_title_right.setVisibility(View.VISIBLE);
		my_title_right.setText("\u6c47\u603b");
		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
		lv_daiyu_order.setOnItemClickListener(this);
		// Queues the first page load; mHandler shows progress using the static context.
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}

	protected void onResume() {
		super.onResume();
		// The static context is refreshed here because mHandler and the item click handler use it.
		context = this;
		// The list is reloaded only after returning from a state-3 order screen, from page 1 with
		// the scroll target back at 9.
		if (isZbei) {
			pageIndex = 1;
			page = 9;
			mHandler.sendEmptyMessage(LOAD_SUCCESS);
		}
		isZbei = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		// Paging lives in static fields, so it is reset here for the next instance to start at
		// page 1.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		// Unregisters the observer added in getNoticfation by passing false.
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, false);
	}

	protected void onPause() {
		super.onPause();
		// Hides any progress dialog still showing when the screen leaves the foreground.
		HttpUtil.dismissProgress();
	}

	// 筛选担单列表
	public static void loadOrderMessage() {
		// Static so mHandler can call it; the thread reads the static pageIndex and pageSize when
		// it builds the URL.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					// Requests are signed by sending the current time as Timestamp and the MD5 of
					// MyApplication.key, that same time and the user token as Nonstr, so both must
					// use one timestamp value.
					StringBuilder address = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrder")
							.append("?userID=").append(SP.getUserId())
							.append("&pageIndex=").append(pageIndex)
							.append("&pageSize=").append(pageSize)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(address.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the whole JSON response is
					// expected on one line.
					String line = br.readLine();
					Message msg = new Message();
					// A non-empty line goes to case 11; a null or empty line goes to case 10, as
					// does any exception, such as a failed connection.
					if ((line != null) && (!line.equals(""))) {
						msg.obj = line;
						msg.what = 11;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
				}
			};
		}.start();
	}

	/**
	 * The back arrow finishes the screen; the title's right text opens the summary screen only
	 * when checkNetWork does not return "0".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.my_title_right:
			if (MyApplication.checkNetWork(context).equals("0")) {
				return;
			}
			Intent intent = new Intent(context,
					OrderHuizongPublisherActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's order_btn is hidden first, even when the network check then ends the
		// click early.
		Button btnOrderOK = (Button) view.findViewById(R.id.order_btn);
		btnOrderOK.setVisibility(View.GONE);
		String netWorkState = MyApplication.checkNetWork(context);
		if (netWorkState.equals("0")) {
			return;
		}
		if (listAll != null && !listAll.isEmpty()) {
			// The row's Order field is a JSON object; wrapping it in brackets lets getListForJson
			// parse it as a one-element list.
			String json = "[" + listAll.get(position).get("Order").toString() + "]";
			List<Map<String, Object>> list = HttpUtil.getListForJson(json);
			Intent intent = new Intent();
			// State picks the action: "0" and "6" only show a toast, "2" opens a screen chosen by
			// IsAccept, "3" opens MyOrderMessageNotifaActivity2, "4" and "5" open
			// MyOrderMessageNotifaActivity; other values do nothing.
			if (list.get(0).get("State").toString().equals("0")) {
				// 订单被取消(已接单除外)
				ToastMessage
						.show(context, "\u6b64\u8ba2\u5355\u5df2\u53d6\u6d88");
			} else if (list.get(0).get("State").toString().equals("2")) {
				// IsAccept "true" opens AnswerSheetActivity with the order's fields; otherwise
				// OrderNowActivity opens, but only when the order has an ID.
				if (list.get(0).get("IsAccept").toString().equals("true")) {
					// 进入抢单 答导航界面
					Intent intenta = new Intent(context,
							AnswerSheetActivity.class);
					// levelName is looked up from GameID and AreaID; GameNumber is sent twice,
					// under "ju" and "GameNumber".
					intenta.putExtra(
							"levelName",
							JsonUtil.getAreaName(context, list.get(0)
									.get("GameID").toString(), list.get(0)
									.get("AreaID").toString()));
					intenta.putExtra("Level", list.get(0).get("Task")
							.toString());
					intenta.putExtra("Money", list.get(0).get("Money")
							.toString());
					intenta.putExtra("ju", list.get(0).get("GameNumber")
							.toString());
					intenta.putExtra("Type", list.get(0).get("Type").toString());
					intenta.putExtra("Game", list.get(0).get("GameID")
							.toString());
					intenta.putExtra("Remarks", list.get(0).get("Remarks")
							.toString());
					intenta.putExtra("OrderID", list.get(0).get("ID")
							.toString());
					intenta.putExtra("GameNumber",
							list.get(0).get("GameNumber").toString());

					Bundle bundle = new Bundle();
					// The game table is sent in a Bundle, so listAlls must be a serializable list
					// at runtime for this cast.
					bundle.putSerializable("tbItemBeanList",
							(Serializable) listAlls);
					intenta.putExtras(bundle);
					startActivity(intenta);
				} else {
					// 进入选接单人界面
					if (list.get(0).get("ID") != null) {
						intent.setClass(context, OrderNowActivity.class);
						intent.putExtra("orderID", list.get(0).get("ID")
								.toString());
						startActivity(intent);
					}
				}
			} else if (list.get(0).get("State").toString().equals("3")) {
				// 进入挑单人确认结束单子界面
				intent.setClass(context, MyOrderMessageNotifaActivity2.class);
				intent.putExtra("orderId", list.get(0).get("ID").toString());
				startActivity(intent);
				// Makes onResume reload page 1 on return.
				isZbei = true;
			} else if (list.get(0).get("State").toString().equals("4")) {
				// 进入申诉后人工处理界面
				intent.setClass(context, MyOrderMessageNotifaActivity.class);
				intent.putExtra("orderId", list.get(0).get("ID").toString());
				startActivity(intent);
			} else if (list.get(0).get("State").toString().equals("5")) {
				// 进入申诉后人工处理界面
				intent.setClass(context, MyOrderMessageNotifaActivity.class);
				intent.putExtra("orderId", list.get(0).get("ID").toString());
				startActivity(intent);
			} else if (list.get(0).get("State").toString().equals("6")) {
				// 订单已处理
				ToastMessage.show(context, "\u5df2\u5904\u7406\u4e86\uff01");
			}
		}
	}

	// 下拉更新

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Two steps on the main thread: SHUAXIN_NEW_DATE starts a fetch, and SHUAXIN_OVER resets
		// paging and forwards the result to mHandler.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {

								// Always asks for page 1 with 10 rows, whatever pageIndex and
								// pageSize hold.
								StringBuilder address = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrder")
										.append("?userID=").append(SP.getUserId())
										.append("&pageIndex=").append(1)
										.append("&pageSize=").append(10)
										.append("&Timestamp=").append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(address.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								BufferedReader br = new BufferedReader(
										new InputStreamReader(conn
												.getInputStream(), "utf-8"));
								String line = br.readLine();
								Message msg = new Message();
								// The line is posted even when null, and an exception posts an
								// empty message; SHUAXIN_OVER sends both to code 10.
								msg.obj = line;
								msg.what = SHUAXIN_OVER;
								handler.sendMessage(msg);
								br.close();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						};
					}.start();
					break;
				case SHUAXIN_OVER:
					// Paging restarts here because mHandler case 11 replaces listAll with page 1.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String shuju = (String) msg.obj;
					Message msgs = new Message();
					if ((shuju != null) && (!shuju.equals(""))) {
						msgs.obj = shuju;
						msgs.what = 11;
						mHandler.sendMessage(msgs);
					} else {
						msgs.obj = "shibailo";
						msgs.what = 10;
						mHandler.sendMessage(msgs);
					}
					// Refresh is reported as succeeded in every case; a failure shows only the
					// code-10 toast.
					pullToRefreshLayout
							.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;

				}
			};
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	// 加载更多
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Same two-step pattern: LOAD_NEW_DATE advances pageIndex and fetches, LOAD_OVER appends
		// the page.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// pageIndex is raised before the check, e.g. with TotalPages "3" and pageIndex
					// 3 it becomes 4, the toast shows and no request is made.
					pageIndex++;
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(context,
								"\u5df2\u52a0\u8f7d\u5b8c\u6bd5\uff01");
						pullToRefreshLayout
								.loadmoreFinish(10);
						return;
					}
					// The thread reads pageIndex and pageSize when it builds the URL, after the
					// increment above.
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {

								StringBuilder address = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrder")
										.append("?userID=").append(SP.getUserId())
										.append("&pageIndex=").append(pageIndex)
										.append("&pageSize=").append(pageSize)
										.append("&Timestamp=").append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(address.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								BufferedReader br = new BufferedReader(
										new InputStreamReader(conn
												.getInputStream(), "utf-8"));
								String line = br.readLine();
								Message msg = new Message();
								msg.obj = line;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								br.close();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
						};
					}.start();
					break;
				case LOAD_OVER:
					String shuju = (String) msg.obj;
					// 获取第一个map集合
					Map<String, Object> map = HttpUtil.getMapForJson(shuju);
					Map<String, Object> resultMap = map == null || map.get("Data") == null ? null : HttpUtil.getMapForJson(map
							.get("Data").toString());
					// A missing or unparsable response rolls pageIndex back, so the next load-more
					// requests the same page again.
					if (resultMap == null) {
						pageIndex--;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					// 获取总页数
					resultMap.get("TotalPages").toString();
					// 获取当前页数
					resultMap.get("PageIndex").toString();
					// 获取数据总和
					resultMap.get("TotalCount").toString();
					// 普通数据

					List<Map<String, Object>> list = HttpUtil
							.getListForJson(resultMap.get("ObjectList")
									.toString());
					// Unlike case 11, rows are appended here and the Message field is not checked.
					listAll.addAll(list);
					MyOrderAdapter adapters = new MyOrderAdapter(context,
							listAll, listyxlmtime, listwzrytime, listjdqstime,
							listcjzctime, listqjcjtime, listyxlm, listwzry,
							listjdqs, listcjzc, listqjcj, listapex,
							listapextime, listAlls);
					adapters.notifyDataSetChanged();
					lv_daiyu_order.setAdapter(adapters);
					// Scrolls to the last row of the previous page: the first load-more selects
					// position 9, the next 19, then 29.
					lv_daiyu_order.setSelection(page);
					page += 10;
					pullToRefreshLayout
							.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			};
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}

	// 挑单通知
	private void getNoticfation() {
		// 注册自定义通知的广播
		customNotificationObserver = new Observer<CustomNotification>() {
			// Runs for each custom notification; the content is wrapped in brackets and parsed as
			// a list, and type comes from its last element.
			@Override
			public void onEvent(CustomNotification message) {
				String content = message.getContent();// 在这里可以解析自定义通知消息
				List<Map<String, Object>> listforJson = HttpUtil
						.getListForJson("[" + content + "]");
				String type = null;
				for (int i = 0; i < listforJson.size(); i++) {
					type = listforJson.get(i).get("type").toString();
				}
				// A notification whose content yields no elements leaves type null and is ignored.
				if (type == null) {
					return;
				}
				// Type "1" resets paging and fetches page 1 directly without a progress dialog;
				// the result goes through mHandler code 11 or 10.
				if (type.equals("1")) {
					pageIndex = 1;
					page = 9;
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {

								StringBuilder address = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrder")
										.append("?userID=").append(SP.getUserId())
										.append("&pageIndex=").append(1)
										.append("&pageSize=").append(10)
										.append("&Timestamp=").append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(address.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								BufferedReader br = new BufferedReader(
										new InputStreamReader(conn
												.getInputStream(), "utf-8"));
								String line = br.readLine();
								Message msg = new Message();
								if ((line != null) && (!line.equals(""))) {
									msg.obj = line;
									msg.what = 11;
									mHandler.sendMessage(msg);
								} else {
									msg.obj = "shibailo";
									msg.what = 10;
									mHandler.sendMessage(msg);
								}
								br.close();
							} catch (Exception e) {
								// Here an exception is only printed, so a failed reload shows no
								// toast.
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		};
		// 注册/注销
		boolean register = true;
		// The observer is registered with the flag true and unregistered in onDestroy.
		NIMClient.getService(MsgServiceObserve.class)
				.observeCustomNotification(customNotificationObserver,
						register);
	}

	// 查询 游戏片段
	private void loadGame() {
		// Called from onCreate; this request is signed with the MD5 of the key and timestamp only,
		// without the user token.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {

					StringBuilder address = new StringBuilder(MyApplication.IP_GAME + "GetGame")
							.append("?Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));

					URL url = new URL(address.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "utf-8"));
					String line = br.readLine();
					Message msgs = new Message();
					if ((line != null) && (!line.equals(""))) {
						msgs.obj = line;
						msgs.what = 12;
						// Results go to the instance handler handlers: code 12 on success and code
						// 10 otherwise, which handlers ignores; an exception posts nothing.
						handlers.sendMessage(msgs);
					} else {
						msgs.obj = "shibailo";
						msgs.what = 10;
						handlers.sendMessage(msgs);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Handles the game table: on code 12 it stores the Data array in listAlls when Message matches
	 * the fixed literal and sorts each entry into the per-game lists.
	 */
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 12:
				HttpUtil.dismissProgress();
				// The raw response text is saved through SP.saveItemID before any parsing,
				// whatever its Message holds.
				String shuju = (String) msg.obj;
				// 保存获取到的id
				SP.saveItemID(shuju);
				Map<String, Object> map = HttpUtil.getMapForJson(shuju);
				if (map != null) {
					// 判断状态
					if (map.get("Message").toString()
							.equals("\u6210\u529f")) {
						listAlls = HttpUtil.getListForJson(map.get("Data")
								.toString());
						// Each entry with ID "1" to "6" adds its Multiple and Hour to the matching
						// pair of lists, e.g. ID "2" feeds listwzry and listwzrytime; other IDs
						// are skipped.
						for (int i = 0; i < listAlls.size(); i++) {
							// 游戏的名字
							listAlls.get(i).get("GameName").toString();
							String idtype = listAlls.get(i).get("ID").toString();
							listAlls.get(i).get("Multiple").toString();
							if (idtype.equals("1")) {
								listyxlm.add(listAlls.get(i).get("Multiple")
										.toString());
								listyxlmtime.add(listAlls.get(i).get("Hour")
										.toString());
							} else if (idtype.equals("2")) {
								listwzry.add(listAlls.get(i).get("Multiple")
										.toString());
								listwzrytime.add(listAlls.get(i).get("Hour")
										.toString());
							} else if (idtype.equals("3")) {
								listjdqs.add(listAlls.get(i).get("Multiple")
										.toString());
								listjdqstime.add(listAlls.get(i).get("Hour")
										.toString());
							} else if (idtype.equals("4")) {
								listcjzc.add(listAlls.get(i).get("Multiple")
										.toString());
								listcjzctime.add(listAlls.get(i).get("Hour")
										.toString());
							} else if (idtype.equals("5")) {
								listqjcj.add(listAlls.get(i).get("Multiple")
										.toString());
								listqjcjtime.add(listAlls.get(i).get("Hour")
										.toString());
							} else if (idtype.equals("6")) {
								listapex.add(listAlls.get(i).get("Multiple")
										.toString());
								listapextime.add(listAlls.get(i).get("Hour")
										.toString());
							}
						}
					}
				}
				// Logs the listwzry and listyxlm contents after sorting.
				Log.i("vasaf", listwzry.toString() + "===" + listyxlm.toString());
				break;

			default:
				break;
			}
		};
	};
}
