/*
 * Lists evaluations for the user id passed in the "DATA" argument, fetched page by page from the
 * GetEvaluateAll endpoint. fetchData posts message 0 to mHandler, which runs queryGetEvaluateAll
 * on a background thread for page 1. The reply comes back as message 11, or as 10 when the line is
 * empty; on the main thread, 11 is parsed, each entry's Evaluate record is saved to SQLite, and
 * the list is shown. loadDatas fetches the following pages through its own handler: LOAD_NEW_DATE
 * advances pageIndex and requests the page, and LOAD_OVER appends it to listAll and rebuilds the
 * adapter. The paging counters and listAll are static, so every instance shares them.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.CommentMeAdapter;
import com.sytalia.daiyu.adapter.NewsAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评价列表
 */
@SuppressLint("NewApi")
public class CommentFragment extends BasePageFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private NewsAdapter adapter;
	private View view;
	private ListView lv_daiyu_lv;
	private RadioButton radioButton;
	private int scrolledX;
	private int scrolledY;
	/**
	 * Static, so the user id set in onCreateView is what both request threads send, whichever
	 * instance set it last.
	 */
	static String data;
	private byte[] img;
	private int i = 0;
	private int k = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept. On later calls it is detached from its old parent and
		// returned as is, because adding a view that still has a parent throws.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.activity_dynamic_s, container,false);
		Bundle bundle = getArguments();
		// The fragment must be created with arguments holding "DATA", because getArguments is
		// dereferenced directly.
		data = bundle.getString("DATA");
		lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);

		lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 记录滚动前的listview的坐标
				if (scrollState == 0) {
					if (view != null) {
						// Scroll state 0 is idle, so the offsets are recorded once scrolling
						// stops.
						scrolledX = lv_daiyu_lv.getScrollX();
						scrolledY = lv_daiyu_lv.getScrollY();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		init();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private Handler handler;
	/**
	 * Row to select after an append. It starts at 9, the last row of the first ten, and grows by
	 * 10 per append, so the selection lands on row 9 and then on row 19.
	 */
	private int page = 9;

	/**
	 * 上拉加载更多
	 */
	@SuppressLint("HandlerLeak")
	public void loadDatas() {
		// 实例化一个handler
		HttpUtil.showProgress(getActivity(), "上拉加载中...");
		handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// 加载下一页，超过总页数则结束
					pageIndex = pageIndex + 1;
					// With TotalPages "3", the third load-more raises pageIndex from 3 to 4 and
					// stops here with a toast, without sending a request.
					if (pageIndex > Integer.parseInt(TotalPages)) {
						HttpUtil.dismissProgress();
						ToastMessage.show(getActivity(), "已加载完毕！");
						return;
					}
					
					// Each request is signed with this timestamp and with Nonstr, the MD5 of
					// MyApplication.key plus the same timestamp.
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {// 网络访问
						public void run() {
							try {
								StringBuilder urlBuilder = new StringBuilder(MyApplication.IP_USER + "GetEvaluateAll").append("?userID=").append(data).append("&pageIndex=")
										.append(pageIndex).append("&pageSize=").append(pageSize)
										.append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo));
								URL url = new URL(urlBuilder.toString());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
								String inputLine = in.readLine();
								Message msg = new Message();
								msg.obj = inputLine;
								msg.what = LOAD_OVER;
								// Only the first line of the response is read. It is posted back
								// as LOAD_OVER, so parsing and list updates run on the main
								// thread.
								handler.sendMessage(msg);
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
								// A failed request goes to mHandler's message 10, which only
								// closes the progress dialog.
								mHandler.sendEmptyMessage(10);
							}
						};
					}.start();
					break;
				case LOAD_OVER:
					HttpUtil.dismissProgress();
					Map mapLastData = HttpUtil.getMapForJson((String) msg.obj);
					// The payload is nested: Data is itself a JSON string that holds ObjectList.
					Map mapLastData1 = HttpUtil.getMapForJson(mapLastData.get("Data").toString());
					if (mapLastData1 == null) {
						ToastMessage.show(getActivity(), "暂无数据");
						return;
					}
					List<Map<String, Object>> listLast = HttpUtil.getListForJson(mapLastData1.get("ObjectList").toString());
					if (listLast == null) {
						return;
					}
					
					if (!listLast.isEmpty()) {
						listAll.addAll(listLast);
						// The new adapter covers the whole accumulated listAll, so earlier pages
						// stay visible after the append.
						CommentMeAdapter lastDataAdapter = new CommentMeAdapter(getActivity(), listAll);
						lastDataAdapter.notifyDataSetChanged();
						lv_daiyu_lv.setAdapter(lastDataAdapter);
						lv_daiyu_lv.setSelection(page);
					}
					// page advances even when the returned list is empty.
					page = page + 10;
					break;
				}
			}
		};

		handler.sendEmptyMessage(LOAD_NEW_DATE);// 开始加载下一页
	}

	// 5为上拉加载， 6为上拉加载完成
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	public static final int LOAD_SUCCESS = 0;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;

	static String TotalPages = "0";
	private static int pageIndex = 1;
	private static int pageSize = 10;
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 重置分页，防止重复加载
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}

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
				Map mapAll = HttpUtil.getMapForJson((String) msg.obj);
				if (mapAll != null) {
					// Only a Message equal to "成功" is treated as success. Any other Message text
					// is shown to the user as a toast.
					if (mapAll.get("Message").toString().equals("成功")) {
						Map mapData = HttpUtil.getMapForJson(mapAll.get("Data").toString());
						if (mapData != null) {
							// TotalPages is stored here as a string and becomes the upper bound
							// that loadDatas parses.
							TotalPages = mapData.get("TotalPages").toString();
							String totalConunt = mapData.get("TotalCount").toString();
							if (totalConunt.equals("0")) {
							}
							if (listAll != null && !listAll.isEmpty()) {
								listAll.clear();
							}
							// The first page replaces listAll instead of being appended to it, so
							// a refresh restarts the accumulated list.
							listAll = HttpUtil.getListForJson(mapData.get("ObjectList").toString());
							if (listAll == null) {
								return;
							}

							if (!listAll.isEmpty()) {
								for (int i = 0; i < listAll.size(); i++) {
									// Each row's Evaluate field is a JSON string of its own,
									// parsed separately to get the fields stored locally.
									String string = listAll.get(i).get("Evaluate").toString();
									Map mapforTZJSON = HttpUtil.getMapForJson(string);
									String orderId = mapforTZJSON.get("OrderID").toString();
									String userid = mapforTZJSON.get("UserID").toString();
									String content = mapforTZJSON.get("Content").toString();
									String level1 = mapforTZJSON.get("Level").toString();
									String attitude = mapforTZJSON.get("Attitude").toString();
									SqliteUtils.saveOrderPjInfo(getActivity(), userid, orderId, content, level1,
											attitude);
								}
								CommentMeAdapter lastDataAdapter1 = new CommentMeAdapter(getActivity(), listAll);
								lastDataAdapter1.notifyDataSetChanged();
								lv_daiyu_lv.setAdapter(lastDataAdapter1);
							}
						}
					} else {
						ToastMessage.show(getActivity(), mapAll.get("Message").toString());
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Always requests page 1 with size 10, whatever pageIndex holds, so this call acts as the
	 * initial load or a refresh.
	 */
	private void queryGetEvaluateAll() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder urlBuilder = new StringBuilder(MyApplication.IP_USER + "GetEvaluateAll").append("?userID=").append(data).append("&pageIndex=")
							.append(1).append("&pageSize=").append(10)
							.append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo));
					URL url = new URL(urlBuilder.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String inputLine = in.readLine();
					Message msg = new Message();
					// An empty first line is sent as message 10, which only closes the progress
					// dialog, and the list is left unchanged.
					if (inputLine.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = inputLine;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Starts the first load by posting message 0, so queryGetEvaluateAll is called from the main
	 * thread's queue.
	 */
	public void fetchData() {
		mHandler.sendEmptyMessage(0);
	}

	private void init() {
	}

	public void onClick(View v) {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
