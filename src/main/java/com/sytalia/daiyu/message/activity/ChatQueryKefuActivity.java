/*
 * Shows the customer-service hub: a titled page with a back button and four image buttons. When
 * the network check passes, they dial the service number from resources, open a QQ chat through
 * the mqqwpa URL scheme, or start the complaint or feedback screens. A second path runs through
 * mHandler: a LOAD_KEFU message starts loadCustomerService, which calls the GetCustomerService
 * endpoint on a background thread and posts the reply back as message 10 or 11. When the reply's
 * Message field equals "成功", its Data field is passed to ChatKefuActivity as the "kefuUser" extra.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 呼叫客服
 */
public class ChatQueryKefuActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity instance;
	private Context context;
	private View parentView;
	private ImageView tv_kefu;
	private ImageView tv_kefu_ts;
	private ImageView tv_kefu_yj;
	private ImageView ll_kefu_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(
				R.layout.chat_query_kefu_activity, null);
		setContentView(parentView);
		instance = this;
		context=this;
		// When the check returns "0" init is skipped, so the buttons get no click listeners.
		if(MyApplication.checkNetWork(context).equals("0"))return;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
	}

	private void init() {
		TextView tv = (TextView) findViewById(R.id.my_title_text);
		tv.setText("客服中心");
		ImageView iv = (ImageView) findViewById(R.id.image_left);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		tv_kefu = (ImageView) findViewById(R.id.tv_kefu);
		tv_kefu.setOnClickListener(this);
		tv_kefu_ts = (ImageView) findViewById(R.id.tv_kefu_ts);
		tv_kefu_ts.setOnClickListener(this);
		tv_kefu_yj = (ImageView) findViewById(R.id.tv_kefu_yj);
		tv_kefu_yj.setOnClickListener(this);
		ll_kefu_phone = (ImageView) findViewById(R.id.ll_kefu_phone);
		ll_kefu_phone.setOnClickListener(this);
	}

	/**
	 * Message code that makes mHandler start loadCustomerService; it is distinct from the result
	 * codes 10 and 11.
	 */
	private final int LOAD_KEFU = 0;

	@Override
	public void onClick(View v) {
		// The network check runs on every click, so no button acts while offline.
		if(MyApplication.checkNetWork(context).equals("0"))return;
        // One shared intent, given a target class only in the complaint and feedback cases.
        Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_kefu_phone:// 拨号
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intent1 = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + getString(R.string.ke_phone_number)));// 设置数据源
			startActivity(intent1);
			break;
		case R.id.tv_kefu:// QQ

			// startActivity throws when no installed app handles the mqqwpa scheme; the catch
			// turns that into a toast asking the user to check that QQ is installed.
			try {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin="
						+ getString(R.string.ke_qq);
				Intent intent2 = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent2);

			} catch (Exception e) {
				e.printStackTrace();
				ToastMessage.show(context, "请检查是否安装QQ");
			}
			break;
		case R.id.tv_kefu_ts:// 投诉
			intent.setClass(context, KefuTousuOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_kefu_yj:// 意见
			intent.setClass(context, KefuYijianActivity.class);
			// Passes this screen's class name to the feedback screen under "Name".
			intent.putExtra("Name","ChatQueryKefuActivity");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void loadCustomerService() {
		// Captured once so that the Timestamp parameter and the signed value use the same number.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			public void run() {
				try {
					String uriAPI = MyApplication.IP_SUGGEST
							+ "GetCustomerService";

					StringBuilder builderUri = new StringBuilder(uriAPI);

					// The Nonstr parameter is the MD5 of the application key, the timestamp and
					// the user's token, concatenated in that order.
					builderUri.append("?").append("userID=")
							.append(SP.getUserId()).append("&")
							.append("Timestamp=").append(lTimeCuo).append("&")
							.append("Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+ lTimeCuo+ SP.getUserToken()));

					HttpURLConnection connection = (HttpURLConnection) new URL(
							builderUri.toString()).openConnection();
					// 封装输入流
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									connection.getInputStream(), "utf-8"));
					// Only the first line of the response body is read and parsed.
					String result = reader.readLine();
					Message msg = new Message();

					// A null or empty reply posts code 10 (failure toast); any other reply posts
					// code 11 with the raw text for JSON parsing.
					if (result == null || result.equals("")) {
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
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread as a field of the activity, so the replies posted from the worker
	 * thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_KEFU:
				loadCustomerService();
				break;
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "呼叫失败，请稍后再试！");
				break;
			case 11:
				HttpUtil.dismissProgress();
				String result = (String) msg.obj;
				Map<String, Object> map = HttpUtil.getMapForJson(result);
				// An unparseable reply ends handling without any toast.
				if (null == map)
					return;
				if (map.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "呼叫成功");
					// The Data field is used as the service account id that ChatKefuActivity reads
					// from "kefuUser".
					String id = map.get("Data").toString();
					Intent intent = new Intent(context, ChatKefuActivity.class);
					intent.putExtra("kefuUser",id);
					startActivity(intent);
				} else {
					ToastMessage.show(context, map.get("Message").toString());
					return;

				}
				break;
			default:
				break;
			}
		};
	};
}
