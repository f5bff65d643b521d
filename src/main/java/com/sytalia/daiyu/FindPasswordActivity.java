/*
 * Lets a user reset a password with an SMS verification code, phone number and new password.
 * Tapping the code label starts a 60-second countdown and sends a GET request on a background
 * thread. The submit button sends a POST on another thread. Both threads pass the raw JSON line to
 * the shared handler, which parses it on the UI thread and shows the result. Two text watchers
 * keep the submit button enabled only while both the code and password fields are filled. They
 * also regroup the phone number into the 3-4-4 form, whose spaces are stripped before every
 * request.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends Activity implements View.OnClickListener {
	private EditText et_find_yzm,et_find_mima;
	private TextView tv_time,tv_phone_yzm;
	private Button iv_find_passowrd;
	private TimeCount time;
	private View parentView;
	private EditText et_input_phone_number;
	private Context context;
	/**
	 * Message codes for the handler: GET_PHONE_YZM marks a verification-code reply and
	 * LOGIN_SUCCESS marks a password-change reply, whatever the server answered.
	 */
	private final int GET_PHONE_YZM = 0;
	private final int LOGIN_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | attributes.flags;
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_find_password,
				null);
		setContentView(parentView);
		context = this;
		init();
	}

	private void init() {
		// A 60 000 ms total with 1 000 ms ticks gives a one-minute lockout of the code label.
		time = new TimeCount(60000, 1000);
		tv_time = (TextView) findViewById(R.id.tv_time);// 验证码
		tv_time.setOnClickListener(this);

		et_find_yzm = (EditText) findViewById(R.id.et_find_yzm);
		et_find_yzm.addTextChangedListener(mTextWatcher);

		et_find_mima = (EditText) findViewById(R.id.et_find_mima);
		et_find_mima.addTextChangedListener(mTextWatcher);

		et_input_phone_number = (EditText) findViewById(R.id.et_input_phone_number);
		// The phone field gets its own watcher because it reformats its text rather than toggling
		// the submit button.
		et_input_phone_number.addTextChangedListener(mTextWatcher2);
		
		tv_phone_yzm = (TextView) findViewById(R.id.tv_phone_yzm);
		tv_phone_yzm.setText("输入"+strPhone+"收到的验证码");

		iv_find_passowrd = (Button) findViewById(R.id.iv_find_passowrd);// 修改密码
		iv_find_passowrd.setOnClickListener(this);
	}

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			tv_time.setText("获取");
			tv_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_time.setClickable(false);
			tv_time.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time:
			// The countdown starts before the request goes out, whatever its outcome. Spaces are
			// removed, so "138 1234 5678" is sent as "13812345678" with request type "3".
			time.start();
			getShortMessage(et_input_phone_number.getText().toString().replace(" ", ""), "3");
			break;
		case R.id.iv_find_passowrd:
			boolean YZM = et_find_yzm.getText().length() > 0;
			boolean MIMA = et_find_mima.getText().length() > 0;
			if (!YZM & !MIMA) {
				return;
			}
			HttpUtil.showProgress(context, "密码修改中...");
			// The same timeFind value feeds both Timestamp and the MD5 Nonstr, so the two
			// parameters always agree.
			long timeFind = System.currentTimeMillis();
			final Map<String, String> params = new HashMap<String, String>();
			params.put("phone",et_input_phone_number.getText().toString().replace(" ", ""));
			params.put("verification", et_find_yzm.getText().toString().trim());
			params.put("passWord", et_find_mima.getText().toString().trim());
			params.put("Timestamp", timeFind+"");
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + timeFind));
			// The POST runs off the UI thread, and its reply reaches the UI only through
			// handler.sendMessage.
			Thread thread = new Thread() {
				@Override
				public void run() {
					String url = MyApplication.IP_USER + "FindPassWord";
					String strData = JsonUtil.getPostData(url, params);
					Message message = new Message();
					message.obj = strData;
					message.what = LOGIN_SUCCESS;
					handler.sendMessage(message);
				}
			};
			thread.start();
			break;
		}
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both fields must be non-empty to enable the button; e.g. a code with an empty
			// password leaves it disabled with the greyed drawable.
			boolean YZM = et_find_yzm.getText().length() > 0;
			boolean MIMA = et_find_mima.getText().length() > 0;
			if (YZM & MIMA) {
				iv_find_passowrd.setBackgroundResource(R.drawable.subitimg);
				iv_find_passowrd.setEnabled(true);
			} else {
				iv_find_passowrd.setBackgroundResource(R.drawable.subitimgssss);
				iv_find_passowrd.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The handler is created as the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may touch views and finish().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map;
			switch (msg.what) {
			case LOGIN_SUCCESS:
				HttpUtil.dismissProgress();
				String strJson = (String) msg.obj;
				// A null map means the reply could not be parsed as JSON, so a generic error toast
				// is shown.
				map = HttpUtil.getMapForJson(strJson);
				if (map == null) {
					ToastMessage
							.show(context,
									"密码修改出错，请稍后再试" );
					break;
				}
				// The server marks success with the Message "成功"; any other Message text is shown
				// to the user as-is.
				if (!map.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, map.get("Message").toString());
					break;
				}
				ToastMessage.show(context, "密码修改成功！");
				finish();
				break;
			case GET_PHONE_YZM:
				map = HttpUtil.getMapForJson((String)msg.obj);
				if (map == null) {
					ToastMessage.show(context, "获取验证码出错，请稍后再试");
					break;
				}
				// On success the server's Data field is shown as the toast text.
				if (map.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, map.get("Data").toString());
				} else {
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;

			}
		}
	};
	
	/**
	 * 获取短信
	 */
	private void getShortMessage(final String phoneNum,final String type) {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					// The request is a plain GET whose Nonstr is the MD5 of the app key followed
					// by the same timestamp sent as Timestamp.
					StringBuilder sb_myFans = new StringBuilder(MyApplication.IP_USER
							+ "GetShortMessage").append("?phone=")
							.append(phoneNum).append("&type=")
							.append(type).append("&Timestamp=")
							.append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL urlText_myFans = new URL(sb_myFans.toString());
					HttpURLConnection huct = (HttpURLConnection) urlText_myFans
							.openConnection();
					BufferedReader inyFans = new BufferedReader(
							new InputStreamReader(huct.getInputStream(),"utf-8"));
					// Only the first line of the response is read, so the reply is expected as a
					// single JSON line.
					String strJsonyFans = inyFans.readLine();
					// 添加信息给Message，传给handler处理
					Message messagemyFans = new Message();
					messagemyFans.obj = strJsonyFans;
					messagemyFans.what = GET_PHONE_YZM;
					handler.sendMessage(messagemyFans);
					inyFans.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	String strPhone;
	TextWatcher mTextWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s == null || s.length() == 0)
				return;
			// Spaces are dropped everywhere except output positions 3 and 8. When the rebuilt text
			// reaches 4 or 9 characters without a space there, one is inserted before the last
			// character. For example, "1381" becomes "138 1" and eleven digits become "138 1234
			// 5678".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				if (i != 3 && i != 8 && s.charAt(i) == ' ') {
					continue;
				} else {
					sb.append(s.charAt(i));
					if ((sb.length() == 4 || sb.length() == 9)
							&& sb.charAt(sb.length() - 1) != ' ') {
						sb.insert(sb.length() - 1, ' ');
					}
				}
			}
			// setText re-fires this watcher, and the second pass produces identical text, so this
			// check stops the recursion.
			if (!sb.toString().equals(s.toString())) {
				// This moves the cursor past any inserted space. For example, typing the fourth
				// digit gives s="1381", start 3 and before 0, and sb.charAt(3) is the new space,
				// so index becomes 5, just after the digit.
				int index = start + 1;
				if (sb.charAt(start) == ' ') {
					if (before == 0) {
						index++;
					} else {
						index--;
					}
				} else {
					if (before == 1) {
						index--;
					}
				}
				et_input_phone_number.setText(sb.toString());
				et_input_phone_number.setSelection(index);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Over 12 characters means the full formatted number, 11 digits plus two spaces, so
			// validation waits until the number is complete.
			if (s.length() > 12) {
				String phoneNum = et_input_phone_number.getText().toString()
						.replace(" ", "");
				boolean isMobile = Tools.checkMobileNumber(phoneNum);
				if (!isMobile) {
					ToastMessage.show(context, "手机号码输入有误");
					return;
				}
			}
			
		}
	};
}
