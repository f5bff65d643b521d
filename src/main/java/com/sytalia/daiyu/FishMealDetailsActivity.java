/*
 * Shows a paged list of fund-change records for the stored user, fetched from GetFundChangeSorce
 * with type -1 and pages of 10. The first load runs from init and passes its JSON to mHandler
 * under code 31, which replaces listAll and records TotalPages. Pull-to-refresh and load-more each
 * install a new Handler in the handler field and send it a start message. That message launches a
 * worker thread, whose reply comes back to the same handler. Refresh forwards page 1 to mHandler,
 * while load-more appends the next page to listAll and restores the saved scroll position.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.FishMealDetailsAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FishMealDetailsActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{

	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private Context context;
	private String strData, strData2;
	private FishMealDetailsAdapter adapter;
	private Handler handler;
	/**
	 * firstPosition and top hold the first visible row and its pixel offset, saved when scrolling
	 * stops, and are used to restore the view after load-more resets the adapter.
	 */
	private int firstPosition;
	private int top;
	private LinearLayout ll_zwsj;
	private final int LOAD_SUCCESS =0;
	private final int SHUAXIN_NEW_DATE = 3;
	private final int SHUAXIN_OVER = 4;
	private final int LOAD_NEW_DATE = 5;
	private final int LOAD_OVER = 6;
	private List<Map<String, Object>> listAllex,listAlls;
	private ListView lv_daiyu_order;
	private int pageIndex = 1,pageSize=10,page=9;
	/**
	 * Kept as a string from the server and parsed on each load-more. With the initial "0",
	 * load-more reports everything as loaded until a successful load sets it.
	 */
	private String TotalPages = "0";
	private List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans);
		context = this;

		String netWork = MyApplication.checkNetWork(context);
		// With no network, onCreate returns before init, so neither the title nor the back button
		// listener is set.
		if (netWork.equals("0")) {
			return;
		}
		init();
		ImageView backImg = (ImageView) findViewById(R.id.image_left);
		TextView title = (TextView) findViewById(R.id.my_title_text);
		title.setText("鱼粉明细");
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FishMealDetailsActivity.this.finish();
			}
		});
	}
	
	private void init() {
		PullToRefreshLayout view = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		view.setOnRefreshListener(this);
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
		lv_daiyu_order.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Only the idle state is recorded, so the saved position reflects where
						// the user stopped rather than every frame of a fling.
						firstPosition = lv_daiyu_order.getFirstVisiblePosition();
					}
					View v = lv_daiyu_order.getChildAt(0);
					// An empty list has no child 0, so the offset falls back to 0.
					top = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		getFishMealDetails();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageIndex=1;pageSize=10;page=9;
	}
	private void getFishMealDetails() {
			final long lTimeCuo = System.currentTimeMillis();
			new Thread() {
				@Override
				public void run() {
					try {
						// Nonstr here is the MD5 of the app key, timestamp and user token, in that
						// order; the first load always asks for page 1 of size 10.
						StringBuilder sb_myFans = new StringBuilder(MyApplication.IP_MONEY
								+ "GetFundChangeSorce").append("?userID=")
								.append(SP.getUserId()).append("&type=")
								.append("-1").append("&pageIndex=")
								.append(1).append("&pageSize=")
								.append(10).append("&Timestamp=")
								.append(lTimeCuo).append("&Nonstr=")
								.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
						URL urlText_myFans = new URL(sb_myFans.toString());
						HttpURLConnection huct = (HttpURLConnection) urlText_myFans
								.openConnection();
						BufferedReader inyFans = new BufferedReader(
								new InputStreamReader(huct.getInputStream(),
						"utf-8"));
						String strJsonyFans = inyFans.readLine();
						// 添加信息给Message，传给handler处理
						Message messagemyFans = new Message();
						// An empty first line is sent as code 10, the failure toast, instead of
						// being parsed.
						if (strJsonyFans.equals("")) {						
							messagemyFans.obj = "shibailo";
							messagemyFans.what = 10;
							mHandler.sendMessage(messagemyFans);
						}else {
							messagemyFans.obj = strJsonyFans;
							messagemyFans.what = 31;
							mHandler.sendMessage(messagemyFans);
						}
						inyFans.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {				
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					// 请求新数据，注意，我这里的新数据是指一开始加载的十条数据，即刷新出来的数据是刚开始的十条数据，而不是最新的十条数据。
					final long lTimeCuo3 = System.currentTimeMillis();
					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder sb_myFans = new StringBuilder(MyApplication.IP_MONEY
										+ "GetFundChangeSorce").append("?userID=")
										.append(SP.getUserId()).append("&type=")
										.append("-1").append("&pageIndex=")
										.append(1).append("&pageSize=")
										.append(10).append("&Timestamp=")
										.append(lTimeCuo3).append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo3 + SP.getUserToken()));
								URL urlText_myFans = new URL(sb_myFans.toString());
								HttpURLConnection huct = (HttpURLConnection) urlText_myFans
										.openConnection();
								BufferedReader inyFans = new BufferedReader(
										new InputStreamReader(huct.getInputStream(),
								"utf-8"));
								String strJsonyFans = inyFans.readLine();
								// 添加信息给Message，传给handler处理
								Message messagemyFans = new Message();
								messagemyFans.obj = strJsonyFans;
								messagemyFans.what = SHUAXIN_OVER;
								handler.sendMessage(messagemyFans);
								inyFans.close();
							} catch (Exception e) {
								e.printStackTrace();
								// On a network error SHUAXIN_OVER is still sent with a null obj,
								// so the refresh spinner always finishes.
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						}
					}.start();
					break;
					
				case SHUAXIN_OVER:
					// Refresh returns to page 1, so later load-more calls continue from page 2.
					pageIndex=1;
					pageSize=10;
					page=9; 
					String strJson=(String)msg.obj;
					Message message = new Message();
					// A null or empty reply is forwarded as code 10 and anything else as code 31,
					// so refreshed data is handled by the same path as the first load.
					if (strJson==null||strJson.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					}else {
						message.obj = strJson;
						message.what = 31;
						mHandler.sendMessage(message);
					}
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
						
				}
			}
		};	
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				switch (msg.what) {

				case LOAD_NEW_DATE:
					// pageIndex is incremented before the bound check. For example, with
					// TotalPages "3" pulls request pages 2 and 3, then the next makes pageIndex 4
					// and only shows the "loaded" toast.
					pageIndex++;
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					final long lTimeCuo3 = System.currentTimeMillis();
					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder sb_myFans = new StringBuilder(MyApplication.IP_MONEY
										+ "GetFundChangeSorce").append("?userID=")
										.append(SP.getUserId()).append("&type=")
										.append("-1").append("&pageIndex=")
										.append(pageIndex).append("&pageSize=")
										.append(pageSize).append("&Timestamp=")
										.append(lTimeCuo3).append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key + lTimeCuo3 + SP.getUserToken()));
								URL urlText_myFans = new URL(sb_myFans.toString());
								HttpURLConnection huct = (HttpURLConnection) urlText_myFans
										.openConnection();
								BufferedReader inyFans = new BufferedReader(
										new InputStreamReader(huct.getInputStream(),
								"utf-8"));
								String strJsonyFans = inyFans.readLine();
								// 添加信息给Message，传给handler处理
								Message messagemyFans = new Message();
								messagemyFans.obj = strJsonyFans;
								messagemyFans.what = LOAD_OVER;
								handler.sendMessage(messagemyFans);
								inyFans.close();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
						}
					}.start();
					break;
					
				case LOAD_OVER:
					Map<String, Object> mapxuanze = msg.obj == null ? null : HttpUtil
							.getMapForJson((String) msg.obj);
					// A null obj from a failed request and a reply without Data both end the load
					// with FAIL.
					if (mapxuanze == null || mapxuanze.get("Data") == null) {
						ToastMessage.show(context, "数据加载失败，请稍后再试！");
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					// Data arrives as a nested JSON string, so it is parsed again before
					// ObjectList can be read from it.
					Map<String, Object> datata = HttpUtil.getMapForJson(mapxuanze
							.get("Data").toString());
					if (datata == null) {
						return;
					}
					if (list != null && !list.isEmpty()) {
						list.clear();
					}
					list = HttpUtil.getListForJson(datata.get("ObjectList")
							.toString());
					if (list == null) {
						return;
					}
					if (!list.isEmpty()) {
						// New rows are appended to the accumulated list, and setAdapter resets the
						// scroll to the top. setSelectionFromTop then restores the row and offset
						// saved when scrolling last stopped.
						listAll.addAll(list);
						 adapter = new FishMealDetailsAdapter(context, listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
						lv_daiyu_order.setSelectionFromTop(firstPosition, top);
					}
					page += 10;
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;	
				
				}

			}

			
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);

	}
	

	/**
	 * Created while the activity is built on the main thread, so both the first load and forwarded
	 * refresh replies update the ListView on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case LOAD_SUCCESS:
				break;
				
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
				
			case 31:
				
				String strJson2 = (String) msg.obj;
				Log.i("badada", strJson2);
				Map<String, Object> map2 = HttpUtil.getMapForJson(strJson2);
				if (map2 == null) {
					return;
				}
				// The server marks success with the Message "成功"; other replies are dropped
				// without a toast.
				if (map2.get("Message").toString().equals("成功")) {

					Map<String, Object> datata2 = HttpUtil.getMapForJson(map2.get(
							"Data").toString());
					if (datata2 == null) {
						return;
					}
					TotalPages = datata2.get("TotalPages").toString();
					String TotalCount = datata2.get("TotalCount").toString();
					List<Map<String, Object>> listNew = HttpUtil.getListForJson(datata2.get("ObjectList")
							.toString());
					if (listNew == null) {
						return;
					}
					// The parsed page replaces listAll instead of being appended, so after a
					// refresh only page 1 remains and load-more appends to it.
					listAll = listNew;
					if (!listAll.isEmpty()) {
						adapter = new FishMealDetailsAdapter(context, listAll);
						adapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(adapter);
					}
				}
				break;
			}
		
	}
};
}
