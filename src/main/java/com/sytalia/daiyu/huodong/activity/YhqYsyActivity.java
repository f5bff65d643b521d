/*
 * Lists a user's coupons from the GetCouponAll endpoint with type 1, ten per page, in a
 * pull-to-refresh ListView. Four hundred milliseconds after init, mHandler gets LOAD_SUCCESS and
 * loadOrderMessage requests page pageIndex on a worker thread. The first line of the reply is
 * posted back as what 11, or as what 10 when empty, then parsed into listAll and TotalPages, with
 * the count sent to YhqMenuActivity.getYhqYsy. Pull-down reloads page one through that same what
 * 11 path. Pull-up raises pageIndex and appends the next page in a handler built by onLoadMore,
 * and every path reads or writes the shared paging fields.
 */
package com.sytalia.daiyu.huodong.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.YhqYsyAdapter;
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

/**
 * 已使用优惠券
 *
 */
public class YhqYsyActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Each pull-down or pull-up installs a new handler here, and a worker thread sends to
	 * whichever one the field holds when its request finishes.
	 */
	private Handler handler;
	private Context context;
	private final int LOAD_SUCCESS = 0;// 数据加载成功
	private final int SHUAXIN_NEW_DATE = 3;
	private final int SHUAXIN_OVER = 4;
	private final int LOAD_NEW_DATE = 5;
	private final int LOAD_OVER = 6;
	private ListView lv_daiyu_order;
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Current 1-based page; raised before each load-more request and put back by one when that
	 * reply fails to parse.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Row scrolled to after appending: it starts at 9 and grows by 10, always pointing at the last
	 * row shown before the new page.
	 */
	private int page = 9;
	/**
	 * Set only by a successful full load. At "0", a pull-up gives pageIndex 2, which exceeds 0, so
	 * the done toast appears without a request.
	 */
	private String TotalPages = "0";
	private LinearLayout ll_zwsj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_youhuiquan_activity);
		context = this;
		init();
	}

	private void init() {
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);

		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		lv_daiyu_order.setOnItemClickListener(this);

		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);

		// Posting LOAD_SUCCESS after 400 ms means the first request begins from mHandler's looper
		// once onCreate has finished.
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(LOAD_SUCCESS);
			}
		}, 400);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_left) {
			finish();
		}
	}

	private void loadOrderMessage() {
		// One timestamp feeds both the Timestamp parameter and the MD5 input for Nonstr, so the
		// two always match.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetCouponAll");
					sb.append("?userID=");
					sb.append(SP.getUserId());

					sb.append("&type=");
					sb.append(1);

					sb.append("&pageIndex=");
					sb.append(pageIndex);

					sb.append("&pageSize=");
					sb.append(pageSize);

					sb.append("&Timestamp=");
					sb.append(lTimeCuo);

					sb.append("&Nonstr=");
					sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String line = in.readLine();

					Message message = new Message();
					// The reply's first line alone is used. If it has text, what 11 parses it, and
					// if it is null or empty, what 10 shows the failure toast.
					if (null != line && !line.equals("")) {
						message.obj = line;
						message.what = 11;
						mHandler.sendMessage(message);
					} else {
						Message msg = new Message();
						msg.obj = "shibailo";
						msg.what = 10;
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
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					final long time1 = System.currentTimeMillis();

					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetCouponAll");
								sb.append("?userID=");
								sb.append(SP.getUserId());

								sb.append("&type=");
								sb.append(1);

								sb.append("&pageIndex=");
								// Pull-down always requests page 1 of size 10, whatever page
								// load-more had reached.
								sb.append(1);

								sb.append("&pageSize=");
								sb.append(10);

								sb.append("&Timestamp=");
								sb.append(time1);

								sb.append("&Nonstr=");
								sb.append(JsonUtil.MD5(MyApplication.key + time1 + SP.getUserToken()));

								URL url = new URL(sb.toString());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();

								BufferedReader in = new BufferedReader(new InputStreamReader(
										conn.getInputStream(), "utf-8"));
								String line = in.readLine();

								Message msg = new Message();
								msg.obj = line;
								msg.what = SHUAXIN_OVER;
								handler.sendMessage(msg);
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
								// Sending SHUAXIN_OVER without obj on error leads to the what 10
								// branch below, and the refresh indicator is still closed.
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						}
					}.start();
					break;
				case SHUAXIN_OVER:
					// After a refresh, the next pull-up asks for page 2 and selects row 9.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String jsonredult = (String) msg.obj;
					Message msg1 = new Message();
					if (null != jsonredult && !jsonredult.equals("")) {
						msg1.obj = jsonredult;
						msg1.what = 11;
						mHandler.sendMessage(msg1);
					} else {
						Message msgx = new Message();
						msgx.obj = "shibailo";
						msgx.what = 10;
						mHandler.sendMessage(msgx);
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
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// Example: with TotalPages "2", the first pull fetches page 2. The second pull
					// reaches 3, shows the done toast and returns, with pageIndex left at 3.
					pageIndex = pageIndex + 1;
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					final long time2 = System.currentTimeMillis();
					new Thread() {
						@Override
						public void run() {
							try {
								StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetCouponAll");
								sb.append("?userID=");
								sb.append(SP.getUserId());

								sb.append("&type=");
								sb.append(1);

								sb.append("&pageIndex=");
								sb.append(pageIndex);

								sb.append("&pageSize=");
								sb.append(pageSize);

								sb.append("&Timestamp=");
								sb.append(time2);

								sb.append("&Nonstr=");
								sb.append(JsonUtil.MD5(MyApplication.key + time2 + SP.getUserToken()));

								URL url = new URL(sb.toString());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
								String line = in.readLine();

								Message msg = new Message();
								msg.obj = line;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
								// LOAD_OVER without obj gives a null map below, which reverts
								// pageIndex and reports FAIL.
								handler.sendEmptyMessage(LOAD_OVER);
							}
						}
					}.start();
					break;
				case LOAD_OVER:
					String json = (String) msg.obj;
					// An empty response, a null parse result or a missing or empty "Data" (a
					// server error) ends the load and keeps the current page index.
					Map<String, Object> map0 = HttpUtil.getMapForJson(json);
					Map<String, Object> map = (map0 == null || map0.get("Data") == null) ? null
							: HttpUtil.getMapForJson(map0.get("Data").toString());
					if (map == null) {
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					if (!list.isEmpty()) {
						list.clear();
					}

					// The new page replaces list. If the parse yields null, the handler returns
					// before loadmoreFinish and before page moves.
					list = HttpUtil.getListForJson(map.get("ObjectList").toString());
					if (list == null) {
						return;
					}
					// Rows are appended to listAll and a new adapter over all of them is set. For
					// example, after page 2 there are 20 rows and selecting row 9 keeps page one's
					// end in view.
					if (!list.isEmpty()) {
						listAll.addAll(list);
						YhqYsyAdapter adapter = new YhqYsyAdapter(context, listAll);
						adapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(adapter);
						lv_daiyu_order.setSelection(page);
					}
					// Grows even when the page was empty, so each later append selects ten rows
					// further down.
					page = page + 10;
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}

	/**
	 * Bound to the looper of the thread creating the activity. LOAD_SUCCESS starts the first
	 * request, 10 shows the failure toast and 11 parses a reply.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				loadOrderMessage();
				break;
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
			case 11:
				HttpUtil.dismissProgress();

				String json = (String) msg.obj;
				Map<String, Object> map = HttpUtil.getMapForJson(json);
				if (map == null) {
					return;
				}
				String result = map.get("Message").toString();
				// Only a Message of "成功" counts as success; any other Message text is shown as a
				// toast instead.
				if (result.equals("成功")) {
					String json1 = map.get("Data").toString();
					Map<String, Object> map1 = HttpUtil.getMapForJson(json1);
					if (map1 == null) {
						return;
					}
					TotalPages = map1.get("TotalPages").toString();
					String TotalCount = map1.get("TotalCount").toString();
					// A full load or refresh replaces listAll, so earlier appended pages are
					// dropped. A null or empty result shows the empty view.
					listAll = HttpUtil.getListForJson(map1.get("ObjectList").toString());
					if (listAll != null && listAll.size() > 0) {
						if (!listAll.isEmpty()) {
							YhqYsyAdapter adapter = new YhqYsyAdapter(context,
									listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
						}
					} else {
						ll_zwsj.setVisibility(View.VISIBLE);
					}

					if (!TotalCount.equals("")) {
						YhqMenuActivity.getYhqYsy(TotalCount);
					}
				} else {
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;
			}
		};
	};

}
