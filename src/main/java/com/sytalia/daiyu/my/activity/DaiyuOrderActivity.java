/*
 * Shows a paged list of orders from the GetRecipientOrder endpoint and opens a screen for a tapped
 * order based on its State. Each request runs on a new background thread, which posts the first
 * line of the reply to a main-thread Handler. The static mHandler does the full reload, where a
 * what-11 reply replaces listAll. The handler field drives pull-to-refresh and load-more, which
 * share the static pageIndex, pageSize and TotalPages. A game list fetched in onCreate fills the
 * paired Multiple/Hour lists given to every adapter, and a custom-notification observer registered
 * in onCreate and removed in onDestroy can trigger a reload.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.DaiyuOrderAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.order.activity.OrderHuizongRecipientActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaiyuOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * mHandler handles LOAD_SUCCESS and LOAD_DAIYU_ORDER_TOAST the same way, SHUAXIN_* belong to
	 * the refresh handler and LOAD_NEW_DATE/LOAD_OVER to the load-more handler; replies also use
	 * the raw codes 10, 11 and 12.
	 */
	public static final int LOAD_SUCCESS = 0;
	public static final int LOAD_DAIYU_ORDER_TOAST = 2;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	private TextView my_title_right;
	private ImageView image_left;
	/**
	 * These static views and context are only assigned in onCreate/init, so mHandler relies on an
	 * instance having been created before it handles a message.
	 */
	private static ListView lv_daiyu_order;
	/**
	 * Backing list for every adapter built here: a what-11 reply clears and refills it, while
	 * load-more appends to it.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<>();
	/**
	 * One-based page number sent with every order request; refresh and onDestroy reset it to 1.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	private static Context context;
	public static Activity instance=null;
	/**
	 * Kept as text from the last what-11 reply and parsed with Integer.parseInt by load-more.
	 */
	static String TotalPages = "0";
	private static LinearLayout ll_zwsj;
	/**
	 * Filled in pairs by handlers: for a given game ID the Multiple goes into listX and the Hour
	 * into listXtime, so equal indices belong to the same entry.
	 */
	private static List<String> listyxlm=new ArrayList<>();
	private static List<String> listwzry=new ArrayList<>();
	private static List<String> listjdqs=new ArrayList<>();
	private static List<String> listcjzc=new ArrayList<>();
	private static List<String> listqjcj=new ArrayList<>();
	private static List<String> listyxlmtime=new ArrayList<>();
	private static List<String> listwzrytime=new ArrayList<>();
	private static List<String> listjdqstime=new ArrayList<>();
	private static List<String> listcjzctime=new ArrayList<>();
	private static List<String> listqjcjtime=new ArrayList<>();
	private static List<String> listapex=new ArrayList<>();
	private static List<String> listapextime=new ArrayList<>();
	@SuppressLint("HandlerLeak")
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
			case LOAD_DAIYU_ORDER_TOAST:
				// The progress shown here is dismissed when the fetch posts 10 or 11.
				HttpUtil.showProgress(context, "加载中...");
				queryGetRecipientOrder();
				break;
			
			case 10:// 加载数据失败
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
			case 11:// 加载数据成功(听单)
				HttpUtil.dismissProgress();
				String str = (String) msg.obj;
				Log.i("vadadaf", str);
				// The reply must be a JSON object whose Data field is itself JSON text holding
				// TotalPages, PageIndex, TotalCount and ObjectList.
				Map<String, Object> mapdata = HttpUtil.getMapForJson(str);
				if (mapdata == null || mapdata.get("Data") == null) {
					ToastMessage.show(context, "数据加载失败，请稍后再试！");
					break;
				}
				Map<String, Object> map = HttpUtil.getMapForJson(mapdata.get("Data").toString());
				// Progress was already dismissed above, so a Data that cannot be parsed ends
				// quietly without a toast.
				if(map == null) return;
				TotalPages = map.get("TotalPages").toString();
				String PageIndex = map.get("PageIndex").toString();
				String TotalCount = map.get("TotalCount").toString();
				// listAll is never reassigned, so it is never null and this test always passes; a
				// what-11 reply therefore always replaces the list instead of appending to it.
				if (!listAll.isEmpty() || listAll != null) {
					listAll.clear();
				}
				List<Map<String, Object>> listlist = HttpUtil.getListForJson(map.get("ObjectList").toString());
				listAll.addAll(listlist);
				// A non-empty result just gets a fresh adapter, while an empty one also shows the
				// ll_zwsj empty view.
				if (listAll != null&& listAll.size() > 0) {// 判断是否有数据

					DaiyuOrderAdapter adapter = new DaiyuOrderAdapter(context, listAll,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listapex,listapextime);
					adapter.notifyDataSetChanged();
					lv_daiyu_order.setAdapter(adapter);
				} else {
					lv_daiyu_order.setAdapter(new DaiyuOrderAdapter(context, listAll,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listapex,listapextime));
					ll_zwsj.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.daiyu_order_activity);
		// Assigned before init so the LOAD_SUCCESS posted from init finds a context to show
		// progress with.
		context = this;
		instance = this;
		// The game fetch and the first order fetch run at the same time, so the order list can be
		// shown before the game lists are filled.
		loadGame();
		init();
		getNoticfation();
	}

	private void init() {
		TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
		my_title_text.setText("带鱼订单");
		my_title_right = (TextView) findViewById(R.id.my_title_right);
		my_title_right.setOnClickListener(this);
		my_title_right.setVisibility(View.VISIBLE);
		my_title_right.setText("汇总");
		
		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		lv_daiyu_order.setOnItemClickListener(this);
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
		// Starts the first page load through mHandler.
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer registered in getNoticfation, using the same method with false.
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
		// The paging state is static and outlives this instance, so it is reset here so that the
		// next instance starts from page 1 and scroll row 9.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// isZbei is only set after opening a State-3 order, so only a return from that screen
		// reloads the list.
		if(isZbei){
			mHandler.sendEmptyMessage(LOAD_SUCCESS);
		}
		isZbei=false;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.my_title_right:
			startActivity(new Intent(context,OrderHuizongRecipientActivity.class));
			break;
		

		default:
			break;
		}
	}

	/**
	 * Uses the current pageIndex and pageSize. After load-more has advanced pageIndex, this
	 * fetches only that page, and the what-11 handling replaces listAll with it.
	 */
	public static void queryGetRecipientOrder() {

		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					// Nonstr is the MD5 of the app key, this timestamp and the user token, and the
					// same timestamp is also sent as Timestamp.
					StringBuilder sb = new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrder").append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String str = reader.readLine();
					Message msg = new Message();
					// A null or empty first line posts 10, and so does any exception, so the
					// progress dialog is always dismissed.
					if (str != null && !str.equals("")) {
						msg.obj = str;
						msg.what = 11;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}
					reader.close();

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10);
				}
			}
		}.start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When checkNetWork reports "0" the tap is ignored.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		if (!(listAll == null || listAll.isEmpty())) {
			// position indexes listAll directly, and the entry's Order text is wrapped in brackets
			// so that the list parser returns one element. For example, an Order of
			// {"State":"3","ID":"42"} opens DaiyuOrderMessageActivity2 with orderID "42" and sets
			// isZbei.
			List<Map<String,Object>> list = HttpUtil.getListForJson("["+listAll.get(position).get("Order").toString()+"]");
			if (!list.isEmpty()) {
				// States other than 0, 3, 4, 5 and 6 fall through with no action.
				if (list.get(0).get("State").toString().equals("0"))// 已取消
				{
					ToastMessage.show(context, "此订单已取消");
				} else if (list.get(0).get("State").toString().equals("3"))
				{
					Intent intent = new Intent(context, DaiyuOrderMessageActivity2.class);
					intent.putExtra("orderID", list.get(0).get("ID").toString());
					startActivity(intent);
					isZbei=true;
				} else if (list.get(0).get("State").toString().equals("4"))// 已完成
				{
					Intent in_wc = new Intent(context, DaiyuCompleteOrderActivity.class);
					// This screen takes the key "orderId", while the State-3 screen takes
					// "orderID".
					in_wc.putExtra("orderId", list.get(0).get("ID").toString());
					startActivity(in_wc);
				} else if (list.get(0).get("State").toString().equals("5"))// 已投诉
				{
					ToastMessage.show(context, "您已被投诉");
				} else if (list.get(0).get("State").toString().equals("6"))// 投诉已处理
				{
					ToastMessage.show(context, "投诉已处理");
				}
			}
		}
	}

	/**
	 * Reassigned on each refresh and load-more; the worker threads read this field at the moment
	 * they post.
	 */
	private Handler handler;

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_OVER:
					// Reset before the reply is forwarded so that a later load-more asks for page
					// 2.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String strll = (String) msg.obj;

					Message msgll = new Message();
					if (strll != null && !strll.equals("")) {
						msgll.obj = strll;
						msgll.what = 11;
						mHandler.sendMessage(msgll);
					} else {
						msgll.obj = "shibailo";
						msgll.what = 10;
						mHandler.sendMessage(msgll);
					}

					// SUCCEED is reported on both branches; an empty reply shows up only as
					// mHandler's what-10 toast.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
				case SHUAXIN_NEW_DATE:
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								// Always asks for page 1 with size 10 from literals, whatever
								// pageIndex and pageSize currently hold.
								StringBuilder sb = new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrder").append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(1).append("&pageSize=").append(10).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(sb.toString());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
								String str = reader.readLine();
								Message msg = new Message();
								msg.obj = str;
								msg.what = SHUAXIN_OVER;

								handler.sendMessage(msg);

								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
								// An empty message carries a null obj, so SHUAXIN_OVER takes its
								// else branch and posts what 10.
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						}
					}.start();

					break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	/**
	 * Row to scroll to after each load-more. It starts at 9, the last row of the first 10-row
	 * page, and rises by 10 each time: the page-2 load selects row 9 and the page-3 load selects
	 * row 19.
	 */
	private int page=9;
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// For example, with TotalPages "3" and pageIndex 3 the value becomes 4, which
					// is more than 3, so it goes back to 3 and no request is sent.
					pageIndex++;
					// TotalPages comes from the last what-11 reply; before one arrives it is "0",
					// so the first load-more finds the incremented page past the total and shows
					// the end toast. Note that pageIndex is stepped back when the load
					// stops here.
					if (pageIndex > Integer.parseInt(TotalPages)) {						
						pageIndex--;
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								// Reads the static pageIndex as incremented in LOAD_NEW_DATE.
								StringBuilder sb = new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrder").append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(sb.toString());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
								String str = reader.readLine();
								Message msg = new Message();
								msg.obj = str;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								reader.close();

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
						}
					}.start();

					break;
				case LOAD_OVER:
					String str = (String) msg.obj;
					Map<String, Object> mapdata = HttpUtil.getMapForJson(str);
					// A null reply or a missing Data gives a null map.
					Map<String, Object> map = mapdata == null || mapdata.get("Data") == null ? null : HttpUtil.getMapForJson(mapdata.get("Data").toString());
					if(map == null) {
						// Stepped back so the next load-more asks for the same page again.
						pageIndex--;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					// This local shadows the static TotalPages, so the load-more limit stays as
					// set by the last what-11 reply.
					String TotalPages = map.get("TotalPages").toString();
					String PageIndex = map.get("PageIndex").toString();
					String TotalCount = map.get("TotalCount").toString();
					List<Map<String, Object>> listlist = HttpUtil.getListForJson(map.get("ObjectList").toString());
					// Appends here, while mHandler's what 11 replaces.
					listAll.addAll(listlist);
					DaiyuOrderAdapter adapter = new DaiyuOrderAdapter(context, listAll,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listapex,listapextime);
					adapter.notifyDataSetChanged();
					lv_daiyu_order.setAdapter(adapter);
					// Scrolls the new adapter to the old page boundary so the appended rows come
					// next, rather than leaving the view at the top.
					lv_daiyu_order.setSelection(page);
					page=page+10;
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;

				}
			}
		};
		// 加载操作
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
	
	/**
	 * 接收推送消息
	 */
	private void getNoticfation() {
		// Wraps the notification content in brackets, parses it and keeps the type of the last
		// element; an empty list leaves type null and nothing happens.
		notificationObserver = new Observer<CustomNotification>() {

			@Override
			public void onEvent(CustomNotification message) {
				String json = message.getContent();
				List<Map<String,Object>> list = HttpUtil.getListForJson("["+json+"]");
				String type = null;
				for(int i=0;i<list.size();i++){
					type = list.get(i).get("type").toString();
				}
				if(type == null) return;
				// Type "1" fetches the current page and posts 11 or 10 to mHandler. Unlike
				// queryGetRecipientOrder it shows no progress, and an exception is only printed.
				if (type.equals("1")) // 1：刷新订单列表
				{
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder sb = new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrder").append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
								URL url = new URL(sb.toString());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
								String str = reader.readLine();

								Message msg = new Message();
								if (str != null && !str.equals("")) {
									msg.obj = str;
									msg.what = 11;
									mHandler.sendMessage(msg);
								} else {
									msg.obj = "shibailo";
									msg.what = 10;
									mHandler.sendMessage(msg);
								}

								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		};
		// Registered here and unregistered in onDestroy.
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
	}
	private Observer<CustomNotification> notificationObserver;
	/**
	 * 判断是否从订单详情返回
	 */
	private boolean isZbei=false;
	/**
	 * GetGame is signed with the MD5 of the app key and the timestamp only, without the user
	 * token.
	 */
	private void loadGame() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME + "GetGame").append("?Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String str = reader.readLine();
					Message msg = new Message();
					if (str != null && !str.equals("")) {
						msg.obj = str;
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						// handlers has no case for 10, so an empty reply changes nothing.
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
	 * An instance field initialised when the activity is constructed, so it already exists when
	 * the thread from loadGame in onCreate posts to it.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:// 加载数据成功
				HttpUtil.dismissProgress();
				
				String str = (String) msg.obj;
				// The raw reply is saved through SP.saveItemID before any parsing or success
				// check.
				SP.saveItemID(str);
				Map<String, Object> map = HttpUtil.getMapForJson(str);
				// Lists are filled only when Message equals the success text that the code
				// compares against.
				if(map != null && map.get("Message").toString().equals("成功")) {
					List<Map<String,Object>> list = HttpUtil.getListForJson(map.get("Data").toString());
					for(int i=0;i<list.size();i++) {
						String gameName = list.get(i).get("GameName").toString();
						String ID = list.get(i).get("ID").toString();
						String Multiple = list.get(i).get("Multiple").toString();
						// Each entry is routed by ID "1" to "6" into its list pair, and other IDs
						// are skipped. For example, ID "2" with Multiple "1.5" and Hour "3" adds
						// "1.5" to listwzry and "3" to listwzrytime.
						if(ID.equals("1")) {
							listyxlm.add(list.get(i).get("Multiple").toString());
							listyxlmtime.add(list.get(i).get("Hour").toString());
						}else if(ID.equals("2")) {
							listwzry.add(list.get(i).get("Multiple").toString());
							listwzrytime.add(list.get(i).get("Hour").toString());
						}else if(ID.equals("3")) {
							listjdqs.add(list.get(i).get("Multiple").toString());
							listjdqstime.add(list.get(i).get("Hour").toString());
						}else if(ID.equals("4")) {
							listcjzc.add(list.get(i).get("Multiple").toString());
							listcjzctime.add(list.get(i).get("Hour").toString());
						}else if(ID.equals("5")) {
							listqjcj.add(list.get(i).get("Multiple").toString());
							listqjcjtime.add(list.get(i).get("Hour").toString());
						}else if(ID.equals("6")) {
							listapex.add(list.get(i).get("Multiple").toString());
							listapextime.add(list.get(i).get("Hour").toString());
						}
					}
				}
				break;
			}
		}
	};
}
