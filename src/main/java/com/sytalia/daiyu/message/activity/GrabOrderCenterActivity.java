/*
 * Shows the signed-in user's unclaimed orders, fetched ten per page from the order server, and
 * lets the user grab one. onCreate starts loadGame, whose GetGame reply reaches handlery and fills
 * listAlls; it then wires the views and registers an observer that reloads the list when a
 * matching custom notification arrives. onResume and that observer call queryGetNoRecipientOrder,
 * whose worker thread posts the first page to mHandler case 11, where listAll is replaced and a
 * new GrabOrderAdapter is set. Pull-down and load-more each build a fresh handler that runs its
 * own request cycle on the same static paging fields. getOrder posts its grab result to mHandler
 * case 12, which opens the order screen through goOrderState or another screen through
 * getIntentAct.
 */
package com.sytalia.daiyu.message.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.GrabOrderAdapter;
import com.sytalia.daiyu.adapter.SqliteAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.UserModel;
import com.sytalia.daiyu.my.activity.DaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.tool.NotificationTool;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.ui.PullToRefreshLayout.OnRefreshListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抢单中心(抢单界面)
 *
 */
@SuppressLint("HandlerLeak")
public class GrabOrderCenterActivity extends Activity implements OnRefreshListener{
	ArrayList<UserModel> uListDefault;
	/**
	 * Static, so handlers and static methods can reach it; it stays null until init runs, and
	 * onResume uses that to decide whether to query.
	 */
	private static ListView lv_xitong;
	/**
	 * oId and publisherid only record the arguments of the latest getOrder call.
	 */
	static String oId;
	static String publisherid;
	/**
	 * Game list parsed from the GetGame reply by handlery and passed as the last argument of every
	 * GrabOrderAdapter; handlery assigns a new list, so adapters built before that reply keep the
	 * earlier empty one.
	 */
	private static List<Map<String,Object>> listAlls = new ArrayList<Map<String,Object>>();
	private static LinearLayout ll_zwsj;
	/**
	 * True by default; a successful grab makes it false, and onDestroy sets it back to true.
	 */
	private static boolean isTure = true;
	private Handler handler;
	private Observer<CustomNotification> notificationObserver;
	/**
	 * Message codes for the per-gesture handler: 3 and 4 drive pull-down, 5 and 6 drive load-more.
	 */
	private final int SHUAXIN_NEW_DATE = 3;//下拉刷新
	private final int SHUAXIN_OVER = 4;//刷新成功
	private final int LOAD_NEW_DATE = 5;//加载更多
	private final int LOAD_OVER = 6;//加载成功 
	/**
	 * Row passed to setSelection after a load-more; it starts at 9 and grows by 10 per load, and
	 * is reset to 9 by every first-page query and by onDestroy.
	 */
	private int page = 9;
	private static Context context;
	public static Activity instance;
	/**
	 * Orders currently shown: replaced by each first-page reply, appended to by load-more, and
	 * read at index posi by goOrderState.
	 */
	private static List<Map<String,Object>> listAll = new ArrayList<Map<String,Object>>();					
	/**
	 * pageIndex is 1-based and pageSize is ten rows; both are static, so onDestroy must reset them
	 * for the next instance.
	 */
	private static int pageIndex = 1;// 页码
	private static int pageSize = 10;
	/**
	 * Page count from the last first-page reply; its initial "0" means a load-more before any
	 * reply takes pageIndex to 2, which exceeds 0 and ends with the finished toast.
	 */
	static String TotalPages = "0";
	/**
	 * These ten lists are passed to each GrabOrderAdapter beside listAll; this class never adds
	 * anything to them.
	 */
	private static List<String> listyxlm = new ArrayList<String>();
	private static List<String> listwzry = new ArrayList<String>();
	private static List<String> listjdqs = new ArrayList<String>();
	private static List<String> listcjzc = new ArrayList<String>();
	private static List<String> listqjcj = new ArrayList<String>();
	
	private static List<String> listyxlmtime = new ArrayList<String>();
	private static List<String> listwzrytime = new ArrayList<String>();
	private static List<String> listjdqstime = new ArrayList<String>();
	private static List<String> listcjzctime = new ArrayList<String>();
	private static List<String> listqjcjtime = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_order);
		// Kept in a static field so getOrder, goOrderState and the static handler can show
		// progress, toasts and start activities.
		context = GrabOrderCenterActivity.this;
		instance = this;
		String isNetwork = MyApplication.checkNetWork(context);
		// With no network, onCreate returns before init, so lv_xitong and ll_zwsj are never set;
		// onResume then starts no query, whose reply would reach those views.
		if(isNetwork.equals("0")) {
			return;
		}
		// loadGame can run before init because its reply only writes listAlls and touches no view.
		loadGame();
		init();
		MainActivity.messageReadCount(context);
		// The observer is registered on each create and removed again in onDestroy.
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver = new Observer<CustomNotification>() {
		    @Override
		    public void onEvent(CustomNotification message) {
		    	// The content is wrapped in brackets so a single JSON object parses as a
		    	// one-element list.
		    	List<Map<String,Object>> history = HttpUtil.getListForJson("[" + message.getContent() + "]");
		    	for (int i = 0; i < history.size(); i++) {
		    		Map<String,Object> historyMap = history.get(i);
		    		// Only entries whose myattach contains this phrase reload the list; other
		    		// notifications change nothing here.
		    		if(historyMap.get("myattach").toString().contains("战胜了其他的带鱼")) {
		    			queryGetNoRecipientOrder();
		    		}
				}
		    }
		}, true);
	}
	/**
	 * 初始化
	 */
	private void init() {
		//取消通知栏消息提醒
		NotificationTool.clearNotification(context);
		//接单中心
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		// Made visible only by mHandler when a first page comes back empty; nothing in this class
		// hides it again.
		ll_zwsj = (LinearLayout) this.findViewById(R.id.ll_zwsj);
		tv_title.setText("接单中心");
		//返回
		ImageView iv_left = (ImageView) findViewById(R.id.image_left);
		iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					GrabOrderCenterActivity.this.finish();
			}
		});
		//下拉加载
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		// Assigned last, so a non-null lv_xitong means the whole of init has run.
		lv_xitong = (ListView) super.findViewById(R.id.lv_xitong);//点单大厅列表
	}
	
	/**
	 * The paging fields and isTure are static and outlive this instance, so they are reset here,
	 * and the observer added in onCreate is removed with the false flag.
	 */
	protected void onDestroy() {
		super.onDestroy();
		pageIndex = 1;// 页码
		pageSize = 10;
		page = 9;
		isTure = true;
		if(notificationObserver != null) {
			NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
		}
	}
	/**
	 * 加载数据
	 */
	private void loadSqliteDate() {
		String username = SP.getUserId();
		// Loads the stored messages of type "3" for the current user and shows them through
		// SqliteAdapter, replacing whatever adapter the list held.
		ArrayList<UserModel> uList = SqliteUtils.getAllForMessage(GrabOrderCenterActivity.this, username, "3");
		SqliteAdapter uAdapter = new SqliteAdapter(GrabOrderCenterActivity.this, uList);
		lv_xitong.setAdapter(uAdapter);
	}
	/**
	 * 点击抢单
	 */
	public static void getOrder(int i,String orderId,String publisher) {
		// Static entry point for grabbing a row: posi keeps the row index for goOrderState, and
		// the request runs on a worker thread.
		HttpUtil.showProgress(context, "抢单中...");
		posi = i;
		oId = orderId;
		publisherid = publisher;
		new Thread(){
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				// One timestamp is both sent and hashed, so the Timestamp parameter matches the
				// value inside the MD5 Nonstr of key, time and token.
				long lTimeCuo = System.currentTimeMillis();
				map.put("RecipientID", SP.getUserId());// 用户ID
				map.put("ID", orderId);
				map.put("Timestamp", lTimeCuo+"");
				map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
				String mes = JsonUtil.getPostOrder(MyApplication.IP_ORDER + "RecipientOrder", map);
				// 将其发送给Handler刷新
				Message msg = new Message();
				msg.obj = mes;
				// Code 12 makes mHandler treat the reply as a grab result rather than as an order
				// list.
				msg.what = 12;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获得系统游戏集合
	 */
	private void loadGame() {
		// GetGame is signed with key and timestamp only; the user token is not part of this
		// Nonstr.
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder req = new StringBuilder(MyApplication.IP_GAME + "GetGame");
					req.append("?Timestamp=").append(lTimeCuo).append(
							"&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(req.toString());
					URLConnection conn = url.openConnection();
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					// Only the first line is read, so the reply is taken as single-line JSON.
					String mes = in.readLine();
					Message msg = new Message();
					// An empty or null reply goes out as code 10, which handlery does not handle,
					// leaving listAlls unchanged.
					if (mes == null || mes.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlery.sendMessage(msg);
					} else {
						msg.obj = mes;
						msg.what = 12;
						handlery.sendMessage(msg);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 获取用户游戏
	 */
	private Handler handlery = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 12) {
				HttpUtil.dismissProgress();
				String msgjosn = (String) msg.obj;
				// The raw reply is saved before parsing, so it is stored even when Message is not
				// "成功".
				SP.saveItemID(msgjosn);
				Map<String,Object> map2 = HttpUtil.getMapForJson(msgjosn);
				if (map2 != null) {
					String str = map2.get("Message").toString();
					if (str.equals("成功")) {
						String string = map2.get("Data").toString();
						listAlls = HttpUtil.getListForJson(string);
					}
				}
			}
		}
	};
	
	private static void goOrderState() {
		// With an empty listAll nothing opens; otherwise the order ID at row posi opens
		// DaiyuOrderMessageActivity2 and this screen finishes through instance.
		if(!listAll.isEmpty()) {
			Intent intent = new Intent(context, DaiyuOrderMessageActivity2.class);
			intent.putExtra("orderID", listAll.get(posi).get("ID").toString());
			context.startActivity(intent);
			instance.finish();
		}
	}
	
	private static void getIntentAct(String mes) {
		// Data "true" opens MyOrderActivity and "false" opens DaiyuOrderActivity; any other value
		// opens nothing.
		Intent intent = new Intent();
		if (mes.equals("true")) {
			// 给我下单的订单
			intent.setClass(context, MyOrderActivity.class);
			context.startActivity(intent);
		} else if (mes.equals("false")) {
			// 我带育 订单
			intent.setClass(context, DaiyuOrderActivity.class);
			context.startActivity(intent);
		}
	}
	private static int posi;
	/**
	 * 抢单
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 10 is an empty reply and is ignored, 11 is a first page of unclaimed orders,
			// and 12 is the reply to getOrder.
			switch (msg.what) {
			case 10:
				break;
			case 11:
				String str = (String) msg.obj;
				Log.i("vaasasdd", str);
				// 状态信息集合
				Map<String, Object> map6 = HttpUtil.getMapForJson(str);
				if (map6 != null) {
					String mess = map6.get("Message").toString();
					if (mess.equals("成功") == true) {
						String sta = map6.get("Data").toString();
						Map<String, Object> map7 = HttpUtil.getMapForJson(sta);
						if(map7==null) {
							return;
						}
						// Stored as a string; onLoadMore parses it when it checks the page bound.
						TotalPages = map7.get("TotalPages").toString();
						if (listAll.isEmpty() == false || listAll != null) {
							listAll.clear();
						}
						// listAll now points to the parsed list; adapters built earlier keep their
						// own reference.
						listAll = HttpUtil.getListForJson(map7.get(
								"ObjectList").toString());
						if(listAll!=null && listAll.size()>0) {
							if (false == listAll.isEmpty()) {
								// A new adapter is built on each reply instead of updating the old
								// one.
								GrabOrderAdapter uAdapter = new GrabOrderAdapter(
										context, listAll,listyxlmtime,listwzrytime,
										listjdqstime,listcjzctime,listqjcjtime,
										listyxlm, listwzry, listjdqs,listcjzc,listqjcj,listAlls);
								uAdapter.notifyDataSetChanged();
								lv_xitong.setAdapter(uAdapter);
							}
						}else{
							// An empty page still gets an adapter over the empty list, and the
							// ll_zwsj layout is shown.
							lv_xitong.setAdapter(new GrabOrderAdapter(context, listAll,listyxlmtime,listwzrytime,
									listjdqstime,listcjzctime,listqjcjtime,
									listyxlm, listwzry, listjdqs,listcjzc,listqjcj,listAlls));
							ll_zwsj.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				String drawMes = (String) msg.obj;
				Map<String,Object> drawMap = HttpUtil.getMapForJson(drawMes);
				if(drawMap == null) {
					break;
				}
				// A reply that is not parseable JSON ends above without opening any screen.
				if(drawMap.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "抢单成功");
					// Once a grab succeeds, isTure stays false until this screen is destroyed, so
					// later pull-downs here finish at once without reloading.
					isTure = false;
					GrabOrderCenterActivity.goOrderState();
				}else {
					// On failure the server's Message is shown and Data decides which order
					// screen, if any, opens next.
					ToastMessage.show(context, drawMap.get("Message").toString());
					getIntentAct(drawMap.get("Data").toString());
				}
				break;
			}
		}
	};
	/**
	 * 获取未抢订单
	 */
	private void queryGetNoRecipientOrder() {
		// Always asks for page 1, so pageIndex and page are reset first and the next load-more
		// continues from page 2 with selection row 9.
		pageIndex = 1;// 页码
		page = 9;
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder req = new StringBuilder(MyApplication.IP_ORDER
							+ "GetNoRecipientOrder");
					// pageIndex and pageSize are read from the static fields when the worker
					// thread builds the URL.
					req.append("?userID=").append(SP.getUserId())
							.append("&pageIndex=").append(pageIndex).append(
									"&pageSize=").append(pageSize).append(
									"&Timestamp=").append(lTimeCuo).append(
									"&Nonstr=").append(
									JsonUtil.MD5(MyApplication.key + lTimeCuo
											+ SP.getUserToken()));
					URL url = new URL(req.toString());
					URLConnection conn = url.openConnection();
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					BufferedReader in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "utf-8"));
					String json = in.readLine();
					/*
					 * 如果传回的字符串为空值，那么，执行下面操作
					 */
					Message msg = new Message();
					// An empty reply is sent as code 10, which mHandler ignores; anything else
					// goes to case 11 to rebuild the list.
					if (json.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						// 将其发送给Handler刷新
						msg.obj = json;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skips the query when init never ran, as when onCreate returned early without a network.
		if (lv_xitong != null) {
			queryGetNoRecipientOrder();
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Each pull-down replaces the shared handler field with a handler bound to this
			// gesture's layout.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// 不刷新，直接结束
					case -1:
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					// After a successful grab the request is skipped and code -1 just ends the
					// spinner.
					case SHUAXIN_NEW_DATE:
						if (isTure == false) {
							handler.sendEmptyMessage(-1);
							break;
						}
						long lTimeCuo = System.currentTimeMillis();
						new Thread() {
							public void run() {
								try {
									StringBuilder req = new StringBuilder(MyApplication.IP_ORDER
											+ "GetNoRecipientOrder");
									// Pull-down always asks for page 1 with ten rows, using
									// literal values rather than the paging fields.
									req.append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(1)
									.append("&pageSize=").append(10).append("&Timestamp=").append(lTimeCuo)
									.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo
													+ SP.getUserToken()));
									URL url = new URL(req.toString());
									URLConnection conn = url.openConnection();
									HttpURLConnection httpConn = (HttpURLConnection) conn;
									BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
									String ssString = in.readLine();
									Message msg2 = new Message();
									msg2.obj = ssString;
									msg2.what = SHUAXIN_OVER;
									handler.sendMessage(msg2);
									in.close();
								} catch (Exception e) {
									e.printStackTrace();
									// A failed request ends the spinner through code -1 and leaves
									// the list as it was.
									handler.sendEmptyMessage(-1);
								}
							}
						}.start();
						break;
					// 刷新成功 或者 刷新不成功
					case SHUAXIN_OVER:
						// Paging restarts from page 1, so a later load-more asks for page 2.
						pageIndex = 1;// 页码
						pageSize = 10;
						page = 9;
						String shuju = (String) msg.obj;
						Map<String,Object> map = HttpUtil.getMapForJson(shuju);
						// A reply that is not "成功" leaves the list untouched but still ends the
						// spinner below.
						if(map!=null && map.get("Message").toString().equals("成功")) {
							Map<String,Object> data = HttpUtil.getMapForJson(map.get("Data").toString());
							if(data==null) {
								return;
							}
							TotalPages = data.get("TotalPages").toString();
							if(listAll.isEmpty() == false || listAll != null) {
								listAll.clear();
							}
							listAll = HttpUtil.getListForJson(data.get("ObjectList").toString());
							if (listAll.isEmpty() == false) {
								GrabOrderAdapter uAdapter = new GrabOrderAdapter(context, listAll,
										listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,
										listyxlm, listwzry, listjdqs,listcjzc,listqjcj,listAlls);
								uAdapter.notifyDataSetChanged();
								lv_xitong.setAdapter(uAdapter);
							} else {
								// An empty first page here gets an empty adapter, but unlike
								// mHandler this branch does not show ll_zwsj.
								lv_xitong.setAdapter(new GrabOrderAdapter(context, listAll,
										listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,
										listyxlm, listwzry, listjdqs,listcjzc,listqjcj,listAlls));
							}
						}
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					default:
						break;
					}
				}
			};
			handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Each load-more replaces the shared handler field with one bound to this gesture's
		// layout.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// pageIndex is raised before the bound check; with TotalPages 3, loading from
					// page 3 makes it 4, shows the end toast and puts it back to 3.
					pageIndex++;
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(context, "已加载完毕！");
						pageIndex--;
						pullToRefreshLayout.loadmoreFinish(10);
					} else {
						long lTimeCuo = System.currentTimeMillis();
						new Thread() {
							public void run() {
								try {
									StringBuilder req = new StringBuilder(
											MyApplication.IP_ORDER
													+ "GetNoRecipientOrder");
									// The worker reads pageIndex after the increment above, so
									// with pageIndex 1 it asks for page 2.
									req.append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(
													pageIndex).append("&pageSize=").append(pageSize).append("&Timestamp=").append(
													lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
									URL url = new URL(req.toString());
									URLConnection conn = url.openConnection();
									HttpURLConnection httpConn = (HttpURLConnection) conn;
									BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
									String ssString = in.readLine();
									Message msg2 = new Message();
									msg2.obj = ssString;
									msg2.what = LOAD_OVER;
									handler.sendMessage(msg2);
									in.close();
								} catch (Exception e) {
									e.printStackTrace();
									// An exception still posts LOAD_OVER, carrying no reply
									// string, so the spinner is finished below.
									handler.sendEmptyMessage(LOAD_OVER);
								}
							}
						}.start();
					}
					break;
				case LOAD_OVER:
					String json = (String) msg.obj;
					Map<String,Object> map = HttpUtil.getMapForJson(json);
					// Undoing the increment makes the next load-more ask for the same page again:
					// a failed request for page 3 leaves pageIndex at 2.
					if(map == null || map.get("Data") == null) {
						pageIndex--;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						break;
					}
					// A reply that is not valid JSON finishes the load-more spinner above.
					Map<String,Object> data = HttpUtil.getMapForJson(map.get("Data").toString());
					if(data==null) {
						pageIndex--;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					List<Map<String,Object>> listAllLoadMore = HttpUtil.getListForJson(data.get("ObjectList").toString());
					if (listAllLoadMore.isEmpty() == false) {
						// The new rows are appended, and selecting row page keeps the view at the
						// join: after the first extra page, rows 10 to 19 are added and row 9 is
						// selected.
						listAll.addAll(listAllLoadMore);
						GrabOrderAdapter uAdapter = new GrabOrderAdapter(context, listAll,
								listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,
								listyxlm, listwzry, listjdqs,listcjzc,listqjcj,listAlls);
						uAdapter.notifyDataSetChanged();
						lv_xitong.setAdapter(uAdapter);
						lv_xitong.setSelection(page);
					}
					// page grows by 10 even when the page came back empty, so the next selection
					// is row 19.
					page = page + 10;
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
}
