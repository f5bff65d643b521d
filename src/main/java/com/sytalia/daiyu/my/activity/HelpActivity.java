/*
 * Shows a help-center list fetched from the server and opens a detail screen for the tapped entry.
 * onCreate sets up the window and calls init, which wires the back button and starts
 * loadActivityCenter on a background thread. That thread reads the response and posts it to the
 * handler, which parses the JSON on the main thread and fills the ListView through HelpAdapter.
 * The handler replaces listAll, and the item-click listener reads ID and Title from that same
 * list, so clicks only resolve once a successful load has filled it.
 */
package com.sytalia.daiyu.my.activity;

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
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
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
 * 功能描述： 帮助中心
 *
 */
public class HelpActivity extends Activity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private ListView lv_activity_center;
	/**
	 * Shared between the handler, which replaces it with the parsed Data list, and the click
	 * listener; it stays empty until a successful response arrives.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_help);
		context = this;

		init();
	}

	private void init() {
		((TextView) findViewById(R.id.my_title_text)).setText("帮助中心");
		((ImageView) findViewById(R.id.image_left))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(this);

		lv_activity_center = (ListView) findViewById(R.id.lv_daiyu_order);

		loadActivityCenter();

		lv_activity_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is used directly as an index into listAll, so the adapter's
				// row order must match this list.
				String ids = listAll.get(arg2).get("ID").toString();
				String title = listAll.get(arg2).get("Title").toString();
				Intent intent = new Intent(context,ActivityCenterMessage.class);
				intent.putExtra("strID", ids);
				intent.putExtra("strTitle", title);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// When checkNetWork reports "0", click handling stops before any intent is built.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Code 0 shows a text toast; code 11 carries the raw response line from
			// loadActivityCenter.
			switch (msg.what) {
			case 0:
				String string = (String) msg.obj;
				ToastMessage.show(context, string);
				break;
			case 11:
				HttpUtil.dismissProgress();
				String jsonstr = (String) msg.obj;
				Map<String, Object> jsonMap = HttpUtil.getMapForJson(jsonstr);
				// If parsing gives null, nothing is shown and the list is left as it was; the
				// progress dialog has already been dismissed above.
				if (jsonMap == null) {
					return;
				}
				// Only an exact "成功" Message counts as success; any other value is shown to the
				// user as a toast.
				if (jsonMap.get("Message").toString().equals("成功")) {
					listAll = HttpUtil.getListForJson(jsonMap.get("Data")
							.toString());
					// An empty Data list leaves the current adapter in place, so the screen keeps
					// whatever it showed before.
					if (!listAll.isEmpty()) {
						HelpAdapter adapter = new HelpAdapter(context, listAll);
						lv_activity_center.setAdapter(adapter);
					}
				} else {
					ToastMessage.show(context,jsonMap.get("Message").toString());
				}
				break;
			}
		}
	};

	private void loadActivityCenter() {
		// The same millisecond value is sent as Timestamp and hashed with the key into Nonstr,
		// keeping the two parameters consistent.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder buider = new StringBuilder(
							MyApplication.IP_SUGGEST + "GetActivityList");
					buider.append("?type=2");
					buider.append("&Timestamp=").append(lTimeCuo);
					buider.append("&Nonstr=").append(
							JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(buider.toString());
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									connection.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the whole JSON reply must arrive
					// on a single line.
					String msg = reader.readLine();
					Message message = new Message();
					// A missing or empty body is posted under code 10 with a marker string; any
					// other text goes under code 11 for parsing.
					if (msg == null || msg.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						handler.sendMessage(message);
					} else {
						message.obj = msg;
						message.what = 11;
						handler.sendMessage(message);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
