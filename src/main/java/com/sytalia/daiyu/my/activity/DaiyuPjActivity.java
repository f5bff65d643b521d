/*
 * Shows a paged list of evaluations fetched from the GetEvaluateAll endpoint, with pull-to-refresh
 * and load-more. Each request runs on a new thread that reads one response line and posts it to a
 * handler on the main thread. On mHandler, message 11 replaces the list with a parsed first page
 * and message 10 dismisses the progress indicator. The refresh and load-more handlers are rebuilt
 * on each gesture: refresh forwards its response to mHandler, while load-more appends pages
 * itself. Paging state lives in static fields, so it is shared across instances and reset on
 * destroy and on refresh.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.CommentMeAdapter;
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
 * 呆鱼评价
 */
public class DaiyuPjActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	private ListView lv_daiyu_pj;
	public static final int LOAD_SUCCESS = 0;

	private Context context;
	/**
	 * Static list shown by the adapter: a first-page response replaces it wholesale, and load-more
	 * appends to it, so each rebuilt adapter covers every page loaded so far.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	/**
	 * One-based page number sent to the server; load-more increments it before requesting and
	 * decrements it again when the response has no Data.
	 */
	private static int pageIndex = 1;// 默认值
	private static int pageSize = 10;// 默认值
	/**
	 * Row selected after an append; it starts at 9, the last row of a 10-row first page, and grows
	 * by 10 per load-more, giving selections 9, 19, 29 and so on.
	 */
	private int page = 9;// 收到一页的最后一个位置

	// TotalPages总页数；PageIndex当前页;TotalCount总评论数
	static String TotalPages = "0";

	private Handler handler;
	// 加载数据
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_pj);
		context = this;
		init();
	}

	/**
	 * 主界面初始化控件
	 */
	private void init() {

		((TextView) findViewById(R.id.my_title_text)).setText("评价");
		((ImageView) findViewById(R.id.image_left))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		PullToRefreshLayout pullLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullLayout.setOnRefreshListener(this);

		lv_daiyu_pj = (ListView) findViewById(R.id.lv_daiyu_pj);

		// The first load goes through mHandler, whose LOAD_SUCCESS case calls queryGetEvaluateAll.
		mHandler.sendEmptyMessage(LOAD_SUCCESS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fields outlive the activity, so they are reset here and the next instance
		// starts at page 1; listAll and TotalPages keep their values until a new first-page
		// response overwrites them.
		pageIndex = 1;// 默认值
		pageSize = 10;// 默认值
		page = 9;// 收到一页的最后一个位置
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				queryGetEvaluateAll();
				break;
			case 11:// 获取成功
				// 响应返回数据
				Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
				// 数据
				String Data = map.get("Data").toString();
				// The response holds Data as a nested JSON string, which carries TotalPages,
				// PageIndex, TotalCount and ObjectList.
				Map<String, Object> map_data = HttpUtil.getMapForJson(Data);
				if (map_data == null) {
					return;
				}

				// 总页数, 当前页。总评论数

				TotalPages = map_data.get("TotalPages").toString();
				String PageIndex = map_data.get("PageIndex").toString();
				String TotalCount = map_data.get("TotalCount").toString();

				// 所有的列表数据
				if (listAll != null && !listAll.isEmpty()) {
					listAll = new ArrayList<Map<String, Object>>();
				}
				List<Map<String, Object>> parsedList = HttpUtil.getListForJson(map_data.get("ObjectList")
						.toString());
				// 没有数据
				if (parsedList == null) {
					return;
				}
				// The parsed page replaces the whole list, so after a refresh any pages gathered
				// by load-more are dropped.
				listAll = parsedList;
				// An empty page leaves the previous adapter and rows on screen.
				if (!listAll.isEmpty()) {
					CommentMeAdapter adapter = new CommentMeAdapter(context,
							listAll);
					adapter.notifyDataSetChanged();
					lv_daiyu_pj.setAdapter(adapter);
				}
				break;
			case 10:// 获取失败
				HttpUtil.dismissProgress();
				break;
			}

		};
	};

	/**
	 * Builds the request from the current static pageIndex and pageSize, with Nonstr set to the
	 * MD5 of MyApplication.key plus the same timestamp sent as Timestamp. Only the first response
	 * line is read; an empty line posts message 10, and any other text posts message 11.
	 */
	private void queryGetEvaluateAll() {

		final long timestamp = System.currentTimeMillis();
		new Thread() {
			public void run() {

				try {
					StringBuilder path = new StringBuilder(MyApplication.IP_USER + "GetEvaluateAll");
					path.append("?userID=");
					path.append(SP.getUserId());
					path.append("&pageIndex=");
					path.append(pageIndex);
					path.append("&pageSize=");
					path.append(pageSize);
					path.append("&Timestamp=");
					path.append(timestamp);
					path.append("&Nonstr=");
					path.append(JsonUtil.MD5(MyApplication.key + timestamp));

					URL url = new URL(path.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"utf-8"));
					// 响应字符串
					String result = reader.readLine();
					Message msg = new Message();
					// If the stream is empty, readLine returns null and equals throws, so control
					// lands in the catch and no message is posted.
					if (result.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = result;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					// Exceptions are only printed; mHandler receives nothing in this case.
					e.printStackTrace();
				}

			}
		}.start();

	}

	// 下拉刷新
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Each pull builds a new handler and stores it in the shared field; the worker thread
		// posts SHUAXIN_OVER back to the handler that started it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE: // 下拉刷新
					final Handler self = this;
					final long timestamp = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder path = new StringBuilder(
										MyApplication.IP_USER + "GetEvaluateAll");
								path.append("?userID=");
								path.append(SP.getUserId());
								path.append("&pageIndex=");
								// Refresh always asks for page 1 with 10 rows, whatever the static
								// paging fields hold.
								path.append(1);
								path.append("&pageSize=");
								path.append(10);
								path.append("&Timestamp=");
								path.append(timestamp);
								path.append("&Nonstr=");
								path.append(JsonUtil.MD5(MyApplication.key
										+ timestamp));

								URL url = new URL(path.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();

								BufferedReader reader = new BufferedReader(
										new InputStreamReader(
												conn.getInputStream(), "utf-8"));
								// 响应字符串
								String result = reader.readLine();
								Message msg = new Message();
								msg.obj = result;
								msg.what = SHUAXIN_OVER;
								self.sendMessage(msg);
								reader.close();

							} catch (Exception e) {
								e.printStackTrace();
								// A failed request still posts SHUAXIN_OVER, with a null obj, so
								// the branch below reports message 10 and ends the refresh
								// animation.
								self.sendEmptyMessage(SHUAXIN_OVER);
							}

						};
					}.start();

					break;
				case SHUAXIN_OVER:

					// Paging is reset before the response reaches mHandler, so the next load-more
					// requests page 2.
					pageIndex = 1;// 默认值
					pageSize = 10;// 默认值
					page = 9;// 收到一页的最后一个位置

					// TotalPages总页数；PageIndex当前页;TotalCount总评论数
					String resultRe = (String) msg.obj;
					Message message = new Message();
					// A null or empty body becomes message 10; anything else is parsed by mHandler
					// as a fresh first page.
					if (resultRe == null || resultRe.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = resultRe;
						message.what = 11;
						mHandler.sendMessage(message);
					}

					// The refresh is always marked SUCCEED here, even when message 10 was sent.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};

		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE: // 上拉加载:

					// The index is incremented before the bound check. For example, with
					// TotalPages "3" and pageIndex 3, it becomes 4 > 3, so the toast shows and no
					// request is made; pageIndex stays at 4.
					pageIndex = pageIndex + 1;

					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}

					final Handler self = this;
					final long timestamp = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder path = new StringBuilder(
										MyApplication.IP_USER + "GetEvaluateAll");
								path.append("?userID=");
								path.append(SP.getUserId());
								path.append("&pageIndex=");
								// The worker reads the static pageIndex when it runs, which is the
								// value just incremented on the main thread.
								path.append(pageIndex);
								path.append("&pageSize=");
								path.append(pageSize);
								path.append("&Timestamp=");
								path.append(timestamp);
								path.append("&Nonstr=");
								path.append(JsonUtil.MD5(MyApplication.key
										+ timestamp));

								URL url = new URL(path.toString());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();

								BufferedReader reader = new BufferedReader(
										new InputStreamReader(
												conn.getInputStream(), "utf-8"));
								// 响应字符串
								String result = reader.readLine();
								Message msg = new Message();
								msg.obj = result;
								msg.what = LOAD_OVER;
								self.sendMessage(msg);
								reader.close();

							} catch (Exception e) {
								e.printStackTrace();
								// On failure, LOAD_OVER arrives with a null obj, which the branch
								// below treats as a missing response.
								self.sendEmptyMessage(LOAD_OVER);
							}

						};
					}.start();

					break;
				case LOAD_OVER:

					Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
					if (map == null || map.get("Data") == null) {
						// The increment is rolled back so the next pull asks for the same page
						// again; for example, 3 goes back to 2.
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					// 数据
					String Data = map.get("Data").toString();
					Map<String, Object> map_data = HttpUtil
							.getMapForJson(Data);
					if (map_data == null) {
						ToastMessage.show(context, "暂无数据");
						return;
					}
					// 所有的列表数据
					List<Map<String, Object>> mList = HttpUtil.getListForJson(map_data.get("ObjectList")
							.toString());
					if (mList == null) {
						return;
					}
					if (!mList.isEmpty()) {
						// The adapter is rebuilt over the whole accumulated list, and
						// setSelection(page) scrolls near the end of the rows shown before the
						// append.
						listAll.addAll(mList);
						CommentMeAdapter adapter = new CommentMeAdapter(
								context, listAll);
						adapter.notifyDataSetChanged();
						lv_daiyu_pj.setAdapter(adapter);
						lv_daiyu_pj.setSelection(page);
					}

					// This is reached for an empty page as well, so for example page moves from 9
					// to 19 even when no rows were added.
					page = page + 10;

					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};

		// Starts the load-more sequence; the LOAD_NEW_DATE case runs on the main thread before any
		// network work.
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
}
