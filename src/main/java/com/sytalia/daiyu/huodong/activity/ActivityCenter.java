/*
 * Loads a pull-to-refresh list of activities from GetActivityList with type=1 and opens a detail
 * page for the tapped row. loadActivityCenter runs the HTTP GET on a background thread and posts
 * the first line of the response to handler. The handler parses that line on the main thread,
 * replaces listAll and sets a new HelpAdapter. The item-click listener reads ID and Title from
 * listAll at the clicked position, so listAll must hold the same rows the adapter shows. Pull-up
 * loading has no paging and only reports success.
 */
package com.sytalia.daiyu.huodong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.HelpAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动中心：GetActivityList（type=1）的活动列表，点击进入活动详情 ActivityCenterMessage。
 */
public class ActivityCenter extends Activity implements PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private ListView lv_activity_center;
	private PullToRefreshLayout refresh_view;
	/**
	 * Replaced as a whole on each successful load, never appended to, so each refresh shows only
	 * the latest server list.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_help);
		context = this;
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.my_title_text)).setText("活动中心");
		((ImageView) findViewById(R.id.image_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		lv_activity_center = (ListView) findViewById(R.id.lv_daiyu_order);
		lv_activity_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ActivityCenterMessage.class);
				// Every row map must contain both ID and Title, because a missing key gives null
				// and toString throws.
				intent.putExtra("strID", listAll.get(position).get("ID").toString());
				intent.putExtra("strTitle", listAll.get(position).get("Title").toString());
				startActivity(intent);
			}
		});
		// First load; onRefresh runs the same request again on each pull-down.
		loadActivityCenter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ActivityCenter");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivityCenter");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loadActivityCenter();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// There is nothing further to page in, so the load-more footer is closed as successful at
		// once.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs before any check, so both failed and successful replies end the pull-down
			// animation.
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			// 11 means a non-empty body was read; 10 means the request threw or returned nothing,
			// and the current list stays on screen.
			if (msg.what != 11) {
				return;
			}
			Map<String, Object> jsonMap = HttpUtil.getMapForJson((String) msg.obj);
			if (jsonMap == null) {
				return;
			}
			// Success is signalled by the literal Message text "成功"; any other Message text is
			// shown to the user as the error.
			if (jsonMap.get("Message").toString().equals("成功")) {
				// listAll is reassigned before the adapter is built from it, so click positions
				// line up with the rows on screen.
				listAll = HttpUtil.getListForJson(jsonMap.get("Data").toString());
				lv_activity_center.setAdapter(new HelpAdapter(context, listAll));
				if (listAll.isEmpty()) {
					ToastMessage.show(context, "暂无活动");
				}
			} else {
				ToastMessage.show(context, jsonMap.get("Message").toString());
			}
		}
	};

	/** 活动列表（type=1） */
	private void loadActivityCenter() {
		// One millisecond value feeds both Timestamp and the MD5 in Nonstr, so the two parameters
		// always agree.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				Message message = new Message();
				// Starts as the failure code; only a non-empty first line changes it to 11.
				message.what = 10;
				try {
					StringBuilder buider = new StringBuilder(MyApplication.IP_SUGGEST + "GetActivityList");
					buider.append("?type=1");
					buider.append("&Timestamp=").append(lTimeCuo);
					buider.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					HttpURLConnection connection = (HttpURLConnection) new URL(buider.toString()).openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
					// Only the first line of the body is read; anything after a line break is
					// ignored.
					String line = reader.readLine();
					reader.close();
					if (line != null && !line.equals("")) {
						message.obj = line;
						message.what = 11;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the handler always gets a chance to stop the
				// refresh spinner.
				handler.sendMessage(message);
			}
		}.start();
	}
}
