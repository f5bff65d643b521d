/*
 * Logs in with a phone number passed in the intent and a typed password, posting them with device
 * model, device id, timestamp and an MD5 nonce to the user service's Login endpoint. The request
 * runs on a plain background thread, and its JSON reply goes to a main-thread Handler as a
 * LOAD_POST_DATA_MESSAGE. The handler retries once when the reply cannot be parsed. Otherwise it
 * builds a User from the Data object, stores it and related values through SP, and opens
 * BootActivity or MainActivity, finishing this screen and RegisterActivity.instance. Views are
 * bound only in init, which runs only when the network check passes.
 */
package com.sytalia.daiyu.register.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.FindPasswordActivity;
import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.RegisterActivity;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegisterLoginActivity extends Activity implements OnClickListener {
	private TextView tv_find_mima;
	private EditText et_input_login_mima;
	private ImageView iv_go_login;
	private ImageView iv_go_login_left;
	private Button btn_login;
	private Context context;
	/**
	 * Read from the "phoneNum" extra; spaces are stripped at each use before it is sent or
	 * forwarded.
	 */
	String phoneNum;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity instance;
	private boolean isLoginRetried = false;// 服务器异常时是否已重连过一次

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or the window throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 状态栏透明
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			// OR-ing keeps the existing window flags while adding translucent status, which exists
			// from KitKat on.
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		parentView = getLayoutInflater().inflate(
				R.layout.activity_register_login, null);
		setContentView(parentView);
		instance = RegisterLoginActivity.this;
		context = RegisterLoginActivity.this;
		// When checkNetWork returns "0", init is skipped, so only the layout is shown: no view is
		// looked up and no listener is attached.
		if (MyApplication.checkNetWork(context).equals("0")) {
		} else {
			init();
		}

	}

	private void init() {
		// Every later use strips spaces, e.g. "138 0000 0000" becomes "13800000000".
		phoneNum = this.getIntent().getStringExtra("phoneNum");
		tv_find_mima = (TextView) findViewById(R.id.tv_find_mima);
		tv_find_mima.setText("忘记了？找回密码");
		tv_find_mima.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_find_mima.getPaint().setAntiAlias(true);// 抗锯齿
		tv_find_mima.setOnClickListener(this);

		et_input_login_mima = (EditText) findViewById(R.id.et_input_login_mima);
		// The watcher enables or disables both login controls depending on whether the field is
		// empty.
		et_input_login_mima.addTextChangedListener(mLoginTextWatcher);

		iv_go_login = (ImageView) findViewById(R.id.iv_go_login);
		iv_go_login.setOnClickListener(this);
		iv_go_login_left = (ImageView) findViewById(R.id.iv_go_login_left);
		iv_go_login_left.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_login_left:
			finish();
			break;
		case R.id.iv_go_login:
			// Both login controls take the same path; the length check keeps an empty password
			// from being sent whatever the controls' enabled state.
			if (et_input_login_mima.getText().toString().length() != 0) {
				// The handler dismisses this dialog when the reply arrives.
				HttpUtil.showProgress(context, "登录中...");
				loginForPhone(phoneNum.replace(" ", ""),
						et_input_login_mima.getText().toString());
			}
			break;
		case R.id.btn_login:
			if (et_input_login_mima.getText().toString().length() != 0) {
				HttpUtil.showProgress(context, "登录中...");
				loginForPhone(phoneNum.replace(" ", ""),
						et_input_login_mima.getText().toString());
			}
			break;
		case R.id.tv_find_mima:
			Intent intent1 = new Intent(context, FindPasswordActivity.class);
			intent1.putExtra("phoneNum", phoneNum.replace(" ", ""));
			startActivity(intent1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterLoginActivity"); // 统计页面
		MobclickAgent.onResume(context); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterLoginActivity");
		MobclickAgent.onPause(context);
	}

	/**
	 * 手机号登录
	 */
	private void loginForPhone(String phone, String password) {
		// The password is stored before the request, so it is kept even if login fails.
		SP.saveMm(RegisterLoginActivity.this, password);

		// Milliseconds since the epoch; the same value is sent as Timestamp and hashed into
		// Nonstr, so both come from this single call.
		long timestamp = (new Date()).getTime();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("LoginModel", "2");
		paramMap.put("Phone", phone);
		paramMap.put("password", password);
		paramMap.put("PhoneModel", SystemUtil.getSystemModel());
		paramMap.put("Timestamp", "" + timestamp);
		// getIMEI can return null, which is then sent as the SerialNumber value.
		paramMap.put("SerialNumber", getIMEI());
		paramMap.put("Nonstr", JsonUtil.MD5(MyApplication.key + timestamp));
		// The POST blocks, so it runs off the main thread and hands its result back only through
		// the handler message.
		new Thread() {
			public void run() {
				String jsonStr = JsonUtil.getPostData(MyApplication.IP_USER
						+ "Login", paramMap);
				Message msg = new Message();
				msg.obj = jsonStr;
				msg.what = LOAD_POST_DATA_MESSAGE;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The only message code the handler acts on; other codes are ignored.
	 */
	private static final int LOAD_POST_DATA_MESSAGE = 0;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it uses the
	 * main thread's looper and handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_POST_DATA_MESSAGE:
				HttpUtil.dismissProgress();
				String jsonStr = (String) msg.obj;
				Map<String, Object> map = HttpUtil.getMapForJson(jsonStr);
				if (map == null) {
					// The first null reply sets the flag and resends once with the current field
					// text, without showing the progress dialog again; a second null reply clears
					// the flag and reports failure, so one click yields at most two requests.
					if (!isLoginRetried) {
						isLoginRetried = true;
						ToastMessage.show(context, "服务器异常，重连中请稍等。。。");
						loginForPhone(phoneNum.replace(" ", ""),
								et_input_login_mima.getText().toString());
					} else {
						isLoginRetried = false;
						ToastMessage.show(context, "登录失败！");
					}
					return;
				}
				// A parsed reply resets the flag, so the next failure gets its own retry.
				isLoginRetried = false;
				// Only the exact Message value "成功" counts as success; any other text is shown to
				// the user as it is.
				if (map.get("Message").toString().equals("成功")) {
					User user = new User();
					String dataJson = map.get("Data").toString();
					// Wrapping the Data object in brackets lets getListForJson parse it as a list
					// holding one map.
					dataJson = "[" + dataJson + "]";
					List<Map<String, Object>> listData = HttpUtil
							.getListForJson(dataJson);
					if (listData.isEmpty()) {
						ToastMessage.show(context, "登录出错，请稍后再试！");
						return;
					}
					for (Map<String, Object> map2 : listData) {
						Set<String> set = map2.keySet();
						for (String key : set) {
							// Values are read by fixed key names; CreateTime is parsed by
							// Tools.transform and stored as the string from Tools.dateToStrLong.
							user.setId(Integer.parseInt(map2.get("ID")
									.toString()));
							user.setToken(map2.get("Token").toString());
							user.setQq(map2.get("QQ").toString());
							user.setWeixin(map2.get("WeiXin").toString());
							user.setTokenName(map2.get("Code").toString());
							user.setPhone(map2.get("Phone").toString());
							user.setUsername(map2.get("UserName").toString());
							user.setSex(map2.get("Sex").toString());
							user.setProvince(map2.get("Province").toString());
							user.setCity(map2.get("City").toString());
							Date date = Tools.transform(map2
									.get("CreateTime").toString());
							user.setCreatetime(Tools
									.dateToStrLong(date));

							// Money fields arrive as text and are parsed into doubles.
							user.setTotalmoney(Double.parseDouble(map2.get("TotalMoney").toString()));
							user.setFrozenmoney(Double.parseDouble(map2.get("FrozenMoney").toString()));
							user.setHeadimg(map2.get("HeadImg").toString());
						}
					}
					// Analytics login event tagged with the user id.
					Map value = new HashMap();
					value.put("userid", user.getId());
					MobclickAgent.onEvent(context, "__login", value);

					SP.saveUser(user);
					// If the server has no user name or sex, the values are sent to the server and
					// defaults are stored locally, while the user object keeps its empty values
					// for the routing check below.
					if (user.getUsername().equals("") || user.getSex().equals("")) {
						JsonUtil.updateUserNameSex(user.getId(),user.getTokenName(), user.getUsername(), user.getSex());
						if (user.getUsername().equals("")) {
							// The default name is the last six characters of the token name, e.g.
							// "AB12345678" (length 10) gives substring(4) = "345678"; names of six
							// characters or fewer are used whole.
							if(user.getTokenName().length()>6) {
								SP.saveUserName(user.getTokenName().substring(user.getTokenName().length() - 6));
							}else{
								SP.saveUserName(user.getTokenName());
							}
						}
						if (user.getSex().equals("")) {
							// Sex defaults to "0".
							SP.saveUserSex(String.valueOf(0));
						}
					}
					// The stripped phone number is saved in both slots, and the stored QQ and
					// WeiXin records are cleared.
					SP.savePhoneNumberYzm(context,phoneNum.replace(" ",""), phoneNum.replace(" ",""));
					SP.clearQQ(context);
					SP.clearWeixin(context);
					// Incomplete profiles go to BootActivity and complete ones to MainActivity;
					// both branches finish RegisterActivity.instance, which has to be set by this
					// point.
					if (user.getUsername().length()==0||user.getSex().length()==0) {
						Intent intent = new Intent(context,BootActivity.class);
						startActivity(intent);
						RegisterActivity.instance.finish();
						finish();
					}else {
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						RegisterActivity.instance.finish();
						finish();
					}
				} else {
					ToastMessage.show(context, map.get("Message")
							.toString());
				}
				break;
			}
		}
	};

	/**
	 * Reads the ro.serialno system property by reflection on android.os.SystemProperties,
	 * returning null if any step throws.
	 */
	private String getSerialNumber() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * Returns the telephony device id, or null when a SecurityException is raised because the
	 * phone-state permission is not granted.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	TextWatcher mLoginTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// The drawables switch between the active and inactive looks as the enabled state
			// changes.
			if (et_input_login_mima.getText().length() > 0) {
				iv_go_login.setBackgroundResource(R.drawable.righty);
				iv_go_login.setEnabled(true);

				btn_login.setBackgroundResource(R.drawable.subitimg);
				btn_login.setEnabled(true);
			} else {
				iv_go_login.setBackgroundResource(R.drawable.rightw);
				iv_go_login.setEnabled(false);

				btn_login.setBackgroundResource(R.drawable.subitimgssss);
				btn_login.setEnabled(false);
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
	 * Root of the inflated layout, set as the content view in onCreate.
	 */
	private View parentView;
}
