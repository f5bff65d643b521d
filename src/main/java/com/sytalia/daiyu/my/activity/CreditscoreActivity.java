/*
 * Shows the user's credit score records in a paged list with pull-to-refresh and
 * pull-to-load-more. Each load runs an HTTP GET on a background thread, reads the first line of
 * the reply and posts it to a main-thread Handler, which parses the JSON envelope (Data, then
 * ObjectList and TotalPages) and rebinds the ListView. Paging state lives in static fields shared
 * by every instance: pageIndex and pageSize go into each request, TotalPages caps load-more, and
 * page is the scroll target after appending. onDestroy resets these so a later visit starts again
 * at page 1.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.CreditscoreAdapter;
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
 * description 信用分
 *
 */
public class CreditscoreActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener
{

	private Context context;
	private ListView lv_daiyu_pj;
	private LinearLayout ll_zwsj;
	/**
	 * Static, so the loaded rows and paging values outlive this activity; the first load replaces
	 * the list and load-more appends to it.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private static int pageIndex = 1;
	private static int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_creditscore);
		context=this;	
		init();
	}
		
		private void init()
		{

			TextView title=(TextView) findViewById(R.id.my_title_text);
			title.setText("信用分");
			ImageView iv_back=(ImageView) findViewById(R.id.image_left);
			iv_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
			ptrl.setOnRefreshListener(this);

			lv_daiyu_pj=(ListView) findViewById(R.id.lv_daiyu_pj);
			ll_zwsj=(LinearLayout) findViewById(R.id.ll_zwsj);
			
			// Message 0 makes mHandler start the first page request.
			mHandler.sendEmptyMessage(0);

		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The paging fields are static, so without this reset a reopened screen would resume from
		// the last loaded page and scroll offset.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	} 
	
	/**
	 * Dispatches on what: 0 starts a fetch, 10 only closes the progress dialog after an empty
	 * reply, and 11 parses a reply and replaces the list with its rows.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					queryGetEvaluateAll();
				
				break;
			case 10:
				HttpUtil.dismissProgress();
				break;
			case 11:
				Map<String, Object> Results = HttpUtil.getMapForJson((String) msg.obj);
				if (Results == null || Results.get("Data") == null) {
					return;
				}
				Map<String, Object> Datamap = HttpUtil
						.getMapForJson(Results.get("Data").toString());

				if (Datamap == null) {
					return;
				}
				// TotalPages is kept as a string and parsed later by onLoadMore to decide when
				// paging stops.
				TotalPages = Datamap.get("TotalPages").toString();
				String PageIndex = Datamap.get("PageIndex").toString();
				String TotalCount = Datamap.get("TotalCount").toString();
				// Clearing before reassigning also empties the list object that any earlier
				// adapter still holds.
				if (listAll != null) {
					listAll.clear();
				}
				listAll = HttpUtil.getListForJson(Datamap.get("ObjectList").toString());

				// An empty or unparsable ObjectList shows the no-data layout and leaves the
				// ListView's current adapter in place.
				if (listAll == null || listAll.size() <= 0) {
					ll_zwsj.setVisibility(View.VISIBLE);
					return;
				}

				if (!listAll.isEmpty()) {
					CreditscoreAdapter creditscoreAdapter = new CreditscoreAdapter(context,
							listAll);
					creditscoreAdapter.notifyDataSetChanged();
					lv_daiyu_pj.setAdapter(creditscoreAdapter);
				}
				break;
			}
		}
	};

	/**
	 * Requests the page held in pageIndex and pageSize at the moment the thread runs. Nonstr is
	 * the MD5 of MyApplication.key, the same millisecond Timestamp sent in the query, and the user
	 * token, so timestamp and hash must both come from one lTimeCuo value.
	 */
	private void queryGetEvaluateAll() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder path = new StringBuilder();
					path.append(MyApplication.IP_USER);// 服务器地址
					path.append("GetCreditScoreList")
							.append("?userID=").append(SP.getUserId())
							.append("&pageIndex=").append(pageIndex)
							.append("&pageSize=").append(pageSize)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url1 = new URL(path.toString());
					HttpURLConnection conn1 = (HttpURLConnection) url1
							.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							conn1.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the JSON reply has to arrive on
					// one line; an empty line becomes message 10, anything else message 11.
					String ac = reader.readLine();
					Message msg = new Message();

					if (ac.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = ac;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}

					reader.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	private Handler handler;
	static String TotalPages = "0";

	// 下拉刷新任务
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
		/**
		 * Builds a fresh handler for each gesture: SHUAXIN_NEW_DATE fetches page 1 with size 10 on
		 * a worker thread, and SHUAXIN_OVER resets paging and hands the reply to mHandler as
		 * message 11, or 10 when it is null or empty, then ends the refresh animation.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHUAXIN_NEW_DATE:
						
						final long lTimeCuo = System.currentTimeMillis();

						new Thread() {
							public void run() {
								try {
									StringBuilder path = new StringBuilder();
									path.append(MyApplication.IP_USER);// 服务器地址
									path.append("GetCreditScoreList")
											.append("?userID=").append(SP.getUserId())
											.append("&pageIndex=").append(1)
											.append("&pageSize=").append(10)
											.append("&Timestamp=").append(lTimeCuo)
											.append("&Nonstr=")
											.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
									URL url1 = new URL(path.toString());
									HttpURLConnection conn1 = (HttpURLConnection) url1
											.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(
											conn1.getInputStream(), "utf-8"));
									String ac = reader.readLine();
									Message msg = new Message();
									msg.obj = ac;
									msg.what = SHUAXIN_OVER;
									handler.sendMessage(msg);
									reader.close();
								} catch (Exception e) {

									e.printStackTrace();
									// Sending SHUAXIN_OVER with no obj still finishes the refresh,
									// taking the message 10 branch.
									handler.sendEmptyMessage(SHUAXIN_OVER);
								}
							};
						}.start();
						break;
					case SHUAXIN_OVER:
						// The list is being replaced with page 1, so paging and the post-append
						// scroll target go back to their starting values.
						pageIndex = 1;
						pageSize = 10;
						page = 9;
						
						Message ms = new Message();
					   String Xxpj = (String) msg.obj;
						if (Xxpj != null && !Xxpj.equals("")) {
							ms.obj = Xxpj;
							ms.what = 11;
							mHandler.sendMessage(ms);
						} else {
							ms.obj = "shibailo";
							ms.what = 10;
							mHandler.sendMessage(ms);
						}
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
		}

		/**
		 * Row index to scroll to after an append: with 10 rows per page, 9 is the last row of page
		 * one, 19 the last of page two, and so on.
		 */
		private int page = 9;
		// 上拉加载任务

		public static final int LOAD_NEW_DATE = 5;
		public static final int LOAD_OVER = 6;
		public static final int LOAD_SUCCESS = 0;

		
		/**
		 * Advances pageIndex first, then compares it with TotalPages: with TotalPages "3", pulls
		 * fetch pages 2 and 3, and the next pull reaches 4 and only shows the finished toast.
		 * Before any reply TotalPages is "0", so the first pull stops at once.
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 上拉加载操作
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case LOAD_NEW_DATE:

						pageIndex += 1;
						if (pageIndex > Integer.parseInt(TotalPages)) {
							ToastMessage.show(context, "已加载完毕！");
							pullToRefreshLayout.loadmoreFinish(10);
							return;
						} else {
							final long lTimeCuo = System.currentTimeMillis();

							new Thread() {
								public void run() {
									try {
										StringBuilder path = new StringBuilder();
										path.append(MyApplication.IP_USER);// 服务器地址
										path.append("GetCreditScoreList")
												.append("?userID=").append(SP.getUserId())
												.append("&pageIndex=").append(pageIndex)
												.append("&pageSize=").append(pageSize)
												.append("&Timestamp=").append(lTimeCuo)
												.append("&Nonstr=")
												.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
										URL url1 = new URL(path.toString());
										HttpURLConnection conn1 = (HttpURLConnection) url1
												.openConnection();
										BufferedReader reader = new BufferedReader(new InputStreamReader(
												conn1.getInputStream(), "utf-8"));
										String ac = reader.readLine();
										Message msg = new Message();
										msg.obj = ac;
										msg.what = LOAD_OVER;

										handler.sendMessage(msg);

										reader.close();
									} catch (Exception e) {

										e.printStackTrace();
										handler.sendEmptyMessage(LOAD_OVER);
									}
								};
							}.start();
						}
						break;
					case LOAD_OVER:
						String	ac = (String) msg.obj;

						Map<String, Object> Results = HttpUtil.getMapForJson(ac);

						Map<String, Object> Datamap = Results == null || Results.get("Data") == null ? null : HttpUtil
								.getMapForJson(Results.get("Data").toString());

						if (Datamap == null) {
							ToastMessage.show(context,"暂无数据");
							// Rolls back the increment made in LOAD_NEW_DATE so the next pull
							// retries the same page.
							pageIndex -= 1;
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							return;
						}

						List<Map<String, Object>> liszt = HttpUtil
								.getListForJson(Datamap.get("ObjectList").toString());

						if (liszt == null) {
							return;
						}
						if (!liszt.isEmpty()) {
							// Appending to the static list keeps the earlier pages; the adapter is
							// rebuilt over the whole list and the view is scrolled to page, the
							// last row shown before this append.
							listAll.addAll(liszt);
							CreditscoreAdapter CreditscoreAdapter = new CreditscoreAdapter(context,
									listAll);
								CreditscoreAdapter
										.notifyDataSetChanged();
							lv_daiyu_pj.setAdapter(CreditscoreAdapter);
							lv_daiyu_pj.setSelection(page);
						}
						// page advances by one page size even when the reply had no rows.
						page += 10;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						break;
					}
				}
			};
			handler.sendEmptyMessage(LOAD_NEW_DATE);
		}

	}
