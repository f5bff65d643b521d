/*
 * Lists gifts the user can redeem and redeems one after a confirmation popup. Two hundred
 * milliseconds after setup, mHandler calls getexchange, whose worker thread fetches the signed
 * GetGift list and posts it as what 32. That case binds the rows to ExchangeLvAdapter and opens
 * showOrderDialog when the adapter reports a row. Confirming calls AddGift, which posts to AddGift
 * on another thread, stores the reply in strData2 and sends what 33 to show the result and close
 * the popup. The pull-to-refresh and load-more callbacks have empty bodies.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.adapter.ExchangeLvAdapter;
import com.sytalia.daiyu.adapter.FansAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyExchangeActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	
	/** 上下文 */
	private Context context;
	/** list集合 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Gift rows parsed from the Data field of the last GetGift reply.
	 */
	private List<Map<String, Object>> listAllex;
	/** 常量数据 */
	private final int LOAD_SUCCESS = 0;
	private final int SHUAXIN_NEW_DATE = 3;//刷新最新的数据
	private final int SHUAXIN_OVER = 4;//刷新完成
	private final int LOAD_NEW_DATE = 5;//加载最新的数据
	private final int LOAD_OVER = 6;//加载完成
	/** 组件 */
	private ListView lv_daiyu_order;
	/** 无数据时显示"暂无数据" */
	private LinearLayout ll_zwsj;
	/** 变量 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int page = 9;
	private String TotalPages = "0";
	
	/**
	 * AddGift's reply. It is written on the worker thread before what 33 is sent, and case 33
	 * reads it.
	 */
	private String strData2;
	/**
	 * The confirmation popup currently open. Case 33 dismisses it whatever message comes back.
	 */
	private BasePopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans);
		context = MyExchangeActivity.this;
		
		// When checkNetWork returns "0", onCreate stops here, so no list is requested and neither
		// the title nor the back button is set up.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		
		init();
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText("超值兑换");
		image_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	/**
	 * 初始化函数
	 */
	private void init() {
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		//设置可下拉刷新和上拉加载
		ptrl.setOnRefreshListener(this);
		
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
		
		//延时200毫秒后加载兑换列表
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// LOAD_SUCCESS reports no result. It only makes mHandler call getexchange on the
				// main thread, and getexchange then starts the worker thread.
				mHandler.sendEmptyMessage(LOAD_SUCCESS);
			}
		}, 200);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
	}
	private FansAdapter adapter;

	/**
	 * 异步处理Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				getexchange();
				break;
			// Sent by getexchange when the reply line is empty.
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
			case 11:
				HttpUtil.dismissProgress();
				String dingyuli = (String)msg.obj;
				Map<String, Object> map1 = HttpUtil.getMapForJson(dingyuli);
				if (map1 == null) {
					return;
				}
				// Only a Message of "成功" is treated as data. Any other text is shown as a toast.
				if (map1.get("Message").toString().equals("成功")) {
					Map<String, Object> mapss = HttpUtil.getMapForJson(map1.get("Data").toString());
					if (mapss != null) {
						TotalPages = mapss.get("TotalPages").toString();
						String totalCount = mapss.get("TotalCount").toString();
						Log.i("czxz", mapss.toString());
						listAll = HttpUtil.getListForJson(mapss.get("ObjectList").toString());
						// A non-empty ObjectList fills the list. An empty one still sets an
						// adapter and also shows the "暂无数据" layout.
						if (listAll != null && listAll.size()>0) {
							if (!listAll.isEmpty()) {
								adapter = new FansAdapter(context, listAll);
								adapter.notifyDataSetChanged();
								lv_daiyu_order.setAdapter(adapter);
									adapter.setOnItemDeleteClickListener(new FansAdapter.onItemDeleteListener() {
									@Override
									public void onDeleteClick(String Name) {
									}
								});
							}
						}else {
							adapter = new FansAdapter(context, listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
							ll_zwsj.setVisibility(View.VISIBLE);
						}
					}
				}else {
					ToastMessage.show(context, map1.get("Message").toString());
				}
				break;
			case 32:
				String exchange = (String)msg.obj;
				Log.i("bnzxc", exchange);
				Map<String, Object> map = HttpUtil.getMapForJson(exchange);
				if (map == null) {
					return;
				}
				if (map.get("Message").toString().equals("成功")) {
					// Here Data is a JSON array of gifts, not an object with paging fields as in
					// case 11.
					listAllex = HttpUtil.getListForJson(map.get("Data").toString());
					ExchangeLvAdapter Exchangeadapter = new ExchangeLvAdapter(context, listAllex);
					lv_daiyu_order.setAdapter(Exchangeadapter);
					// The adapter reports the row's view and the gift ID, and the view anchors the
					// popup.
					Exchangeadapter.setOnItemDeleteClickListener1(new ExchangeLvAdapter.onItemDeleteListenerex() {
						
						@Override
						public void onDeleteClick(View view, String ID) {
							showOrderDialog(view, ID);
						}
					});
				}
				break;
				case 33:
					Log.i("vabas", strData2);
					Map<String, Object> giftMap = HttpUtil.getMapForJson(strData2);
					if (giftMap == null) {
						return;
					}
					if (giftMap.get("Message").toString().equals("成功")) {
						// Duration 0 is Toast.LENGTH_SHORT. Success and failure both close the
						// popup, and a failure shows the server's Message.
						Toast.makeText(context, "兑换成功", 0).show();
						popupWindow.dismiss();
					}else {
						Toast.makeText(context, giftMap.get("Message").toString(), 0).show();
						popupWindow.dismiss();
					}
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a full-screen popup holding the confirm question and shows it at the bottom of the
	 * window over the given view.
	 */
	private void showOrderDialog(View view, final String ID){
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_order_layout2, null);
		TextView tvOrder = (TextView) inflate.findViewById(R.id.dialog_order_layout_submit);
		TextView tvOrder2 = (TextView) inflate.findViewById(R.id.dialog_order_layout_submit2);
		TextView tv = (TextView) inflate.findViewById(R.id.tv);
		tv.setText("你确定要兑换该物品吗?");
		tvOrder.setText("确定");
		tvOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup stays open during the request, and case 33 closes it when the reply
				// arrives.
				AddGift(ID);
			}
		});
		tvOrder2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(inflate);
		// The background is fully transparent, so only the inflated layout is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 兑换
	 * @param ID 要兑换礼物的ID
	 */
	private void AddGift(String ID){
		// Shows the gift ID as a message before the request starts.
		ToastMessage.showMessage(context, ID);
		final long time = System.currentTimeMillis();
		// Signed like the GET requests: Nonstr is the MD5 of the key, this timestamp and the user
		// token.
		final Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("userID", SP.getUserId());
		pairs.put("GiftID", ID);
		pairs.put("Timestamp", time+"");
		pairs.put("Nonstr", JsonUtil.MD5(MyApplication.key+time+SP.getUserToken()));
		new Thread(){
			public void run() {
				// getPostData blocks, so it runs on this thread. strData2 is assigned before what
				// 33 is queued, so the handler reads this reply.
				strData2 = JsonUtil.getPostData(MyApplication.IP + "/Other/AddGift", pairs);
				mHandler.sendEmptyMessage(33);
			};
		}.start();
	}
	
	private void getexchange() {
		final long time = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(MyApplication.IP + "/Other/GetGift")
					.append("?")
					.append("userID=")
					.append(SP.getUserId())
					.append("&Timestamp=")
					.append(time)
					.append("&Nonstr=")
					.append(JsonUtil.MD5(MyApplication.key+time+SP.getUserToken()));
					
					HttpURLConnection httpConn = (HttpURLConnection) new URL(builder.toString()).openConnection();
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8"));
					String json = bf.readLine();
					Message msg = new Message();
					// An empty line becomes what 10 and any other reply becomes what 32. A null
					// line or a network error is only printed.
					if (json.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}else {
						msg.obj = json;
						msg.what = 32;
						mHandler.sendMessage(msg);
						
					}
					bf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}
}
