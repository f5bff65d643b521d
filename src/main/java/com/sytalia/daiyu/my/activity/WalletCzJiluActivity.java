/*
 * Shows the user's fund-change records as a paged list, fetched with JsonUtil.getFundChange on
 * worker threads whose replies are handled on the main thread. The first load goes through
 * mHandler: LOAD_TX_SUCCESS starts queryTixian, and its reply comes back as code 10 or 11. Code 11
 * reads Data.TotalPages and Data.ObjectList and replaces listAll. A pull-down refresh fetches page
 * 1 again and passes its reply into those same mHandler cases. A pull-up fetches page pageIndex +
 * 1, appends it to listAll and scrolls to `page`. All of these paths share listAll, pageIndex,
 * page and TotalPages.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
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
import com.sytalia.daiyu.adapter.TixianJiluAdapter;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletCzJiluActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {

	private Context context;
	/**
	 * Message codes for the handlers. The worker results use the literal codes 10 (empty reply)
	 * and 11 (raw JSON) instead.
	 */
	private final int LOAD_TX_SUCCESS = 2;
	private final int SHUAXIN_NEW_DATE = 3;
	private final int SHUAXIN_OVER = 4;
	private final int LOAD_NEW_DATE = 5;
	private final int LOAD_OVER = 6;
	private ListView lv_daiyu_jl;
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	/**
	 * pageIndex is the last page loaded, counted from 1. page is the list position to scroll to
	 * after an append: 9 is the last row of the first page of 10, and it grows by 10 after each
	 * load-more reply.
	 */
	private int pageIndex = 1, pageSize = 10, page = 9;
	/**
	 * Set from the latest first-page reply and read by load-more as the page limit. While it is
	 * still "0", the first pull-up gives pageIndex 2 > 0, so the user only sees the all-loaded
	 * toast.
	 */
	private String TotalPages = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_wallet_cz_jilu);
		context = this;
		init();
	}

	private void init() {
		TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
		my_title_text.setText("交易记录");
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		lv_daiyu_jl = (ListView) findViewById(R.id.lv_daiyu_jl);
		// Starts the first load through the handler, which shows the progress dialog and then
		// queries page pageIndex (1).
		mHandler.sendEmptyMessage(LOAD_TX_SUCCESS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}

	/**
	 * 查询提现信息
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	private void queryTixian(final int pageIndex, final int pageSize) {
		// The parameters are copied into the thread when it is created. A null or empty reply is
		// sent as code 10; anything else is sent as code 11 with the raw string.
		new Thread() {
			public void run() {
				String info = JsonUtil.getFundChange(SP.getUserId(), pageIndex,
						pageSize);
				Message message = new Message();
				if (info == null || info.equals("")) {
					message.obj = "shibailo";
					message.what = 10;
					mHandler.sendMessage(message);
				} else {
					message.obj = info;
					message.what = 11;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
			case 11:
				HttpUtil.dismissProgress();
				Map<String, Object> map_user = HttpUtil
						.getMapForJson((String) msg.obj);
				// An unparseable reply or one with no Data ends silently. The progress dialog has
				// already been dismissed and the list is left as it was.
				if (map_user == null || map_user.get("Data") == null) {
					return;
				}
				Map<String, Object> map_user_info = HttpUtil
						.getMapForJson(map_user.get("Data").toString());
				if (map_user_info == null) {
					return;
				}
				// TotalPages is read from the first-page envelope and later bounds onLoadMore.
				TotalPages = map_user_info.get("TotalPages").toString();
				if (listAll != null && !listAll.isEmpty()) {
					listAll.clear();
				}
				// Replaces the whole list rather than appending, so refresh and the first load
				// both start again from page 1's rows.
				listAll = HttpUtil.getListForJson(map_user_info
						.get("ObjectList").toString());
				if (listAll == null) {
					listAll = new ArrayList<Map<String, Object>>();
					return;
				}
				// An empty page keeps the current adapter. A non-empty page gets a new adapter
				// over the new listAll.
				if (!listAll.isEmpty()) {
					TixianJiluAdapter tixianJiluAdapter = new TixianJiluAdapter(
							context, listAll);
					tixianJiluAdapter.notifyDataSetChanged();
					lv_daiyu_jl.setAdapter(tixianJiluAdapter);
				}
				break;
			case LOAD_TX_SUCCESS:
				HttpUtil.showProgress(context, "加载中...");
				queryTixian(pageIndex, pageSize);
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler handler;

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// The refresh always asks for page 1 with 10 rows, whatever pageIndex currently
				// is.
				case SHUAXIN_NEW_DATE:// 刷新加载最新的数据
					new Thread() {
						public void run() {
							String info = JsonUtil.getFundChange(
									SP.getUserId(), 1, 10);
							Message message = new Message();
							message.obj = info;
							message.what = SHUAXIN_OVER;
							handler.sendMessage(message);
						}
					}.start();
					break;
				case SHUAXIN_OVER:// 数据加载完毕
					// Resets paging so the next pull-up asks for page 2 and scrolls to row 9.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String info = (String) msg.obj;
					Message message = new Message();
					// The reply is passed to mHandler's 10/11 cases, so a refresh parses exactly
					// like the first load.
					if (info == null || info.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						mHandler.sendMessage(message);
					} else {
						message.obj = info;
						message.what = 11;
						mHandler.sendMessage(message);
					}
					// 千万别忘了告诉控件刷新完毕了哦！
					pullToRefreshLayout.refreshFinish(message.what == 10 ? PullToRefreshLayout.FAIL : PullToRefreshLayout.SUCCEED);
					break;
				default:
					break;
				}
			};
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作s
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:// 加载更多数据
					// Advances before the check. For example, with TotalPages "3" and pageIndex 3,
					// it becomes 4 > 3, so the toast shows and no request is made.
					pageIndex = pageIndex + 1;
					if (pageIndex > Integer.parseInt(TotalPages)) {
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					new Thread() {
						public void run() {
							String info = JsonUtil.getFundChange(
									SP.getUserId(), pageIndex, pageSize);
							Message message = new Message();
							message.obj = info;
							message.what = LOAD_OVER;
							handler.sendMessage(message);
						}
					}.start();
					break;
				case LOAD_OVER:
					Map<String, Object> map_user = HttpUtil
							.getMapForJson((String) msg.obj);
					if (map_user == null || map_user.get("Data") == null) {
						// Each failure path steps pageIndex back, so the next pull-up asks for the
						// same page again.
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					Map<String, Object> map_user_info = HttpUtil
							.getMapForJson(map_user.get("Data").toString());
					if (map_user_info == null) {
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					List<Map<String, Object>> listMore = HttpUtil
							.getListForJson(map_user_info.get("ObjectList")
									.toString());
					if (listMore == null) {
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					if (!listMore.isEmpty()) {
						// Appends the new rows and rebuilds the adapter. setSelection(page) then
						// keeps the view at the boundary between the old rows and the new ones.
						listAll.addAll(listMore);
						TixianJiluAdapter tixianJiluAdapter = new TixianJiluAdapter(
								context, listAll);
						tixianJiluAdapter.notifyDataSetChanged();
						lv_daiyu_jl.setAdapter(tixianJiluAdapter);
						lv_daiyu_jl.setSelection(page);
					}
					// Advances on every parsed reply, including an empty page.
					page = page + 10;
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				default:
					break;
				}
			};
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
}
