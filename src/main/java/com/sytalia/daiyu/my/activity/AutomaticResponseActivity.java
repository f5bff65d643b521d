/*
 * Screen where the user edits an auto-reply text and submits it to the server. Tapping the title
 * bar's right button, labelled 完成, builds a signed parameter map and posts it on a worker thread.
 * The raw reply is stored in strData, and a message tells the handler to parse it, show a toast,
 * and close the screen on success. The back button only finishes the activity without sending.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 自动回复界面
 * 
 */

public class AutomaticResponseActivity extends Activity {
	private Context context;
	private EditText et;
	/**
	 * Written by the worker thread before it sends LOAD_POST_DATA_SUCCESS, and read only by the
	 * handler after that message arrives.
	 */
	private String strData;
	final private int LOAD_POST_DATA_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_automatiresponse);
		context = this;
		init();

	}

	private void init() {
		et = (EditText) findViewById(R.id.et);
		ImageView back = (ImageView) findViewById(R.id.image_left);
		TextView title = (TextView) findViewById(R.id.my_title_text);
		TextView complete = (TextView) findViewById(R.id.my_title_right);
		complete.setVisibility(View.VISIBLE);
		complete.setText("完成");
		title.setText("自动回复");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
				
			}
		});
	}

	private void loadData() {
		long time = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SP.getUserId());
		params.put("Msg", et.getText().toString());
		params.put("Code", SP.getUserCode());
		// An empty box still posts, with Msg as the empty string and IsShow false; any non-empty
		// text sets IsShow to true.
		if (et.getText().toString()!=null && !et.getText().toString().equals("")) {
			params.put("IsShow", "true");
		}else {
			params.put("IsShow", "false");
		}
		params.put("Timestamp", time+"");
		// The MD5 input joins the app key, this same millisecond value and the user token, so
		// Timestamp and Nonstr must be built from one time value.
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + time + SP.getUserToken()));
		new Thread() {
			public void run() {
				String url = MyApplication.IP_USER + "AutoReply";
				strData = JsonUtil.getPostData(url, params);
				handler.sendEmptyMessage(LOAD_POST_DATA_SUCCESS);
			};
		}.start();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may show toasts and call finish.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_POST_DATA_SUCCESS:
				HttpUtil.dismissProgress();
				// A missing response or Message entry is treated as a failure.
				Map map = HttpUtil.getMapForJson(strData);
				Log.i("lp0000", String.valueOf(map));
				Object message = map == null ? null : map.get("Message");
				// Only the exact text 成功 counts as success; for example, a Message of anything
				// else shows 添加失败 followed by that text in parentheses.
				if (message != null && message.toString().equals("成功")) {
					ToastMessage.show(context, "添加成功");
					finish();
				}else {
					ToastMessage.show(context, "添加失败"+(message == null ? "" : " (" +message.toString()+")"));
				}
				break;

			default:
				break;
			}
		};
	};
}
