/*
 * Runs the login screen: phone-and-password login, a QQ login through the Tencent SDK, and a
 * WeChat authorization request. Network calls run on plain background threads and post the raw
 * server reply to a main-thread Handler, keyed by msg.what. The Handler parses the JSON into a
 * User, saves it through SP, and opens MainActivity, BootActivity or the phone-binding screen. The
 * QQ callback writes openid and access_token, and Handler case 11 later reads them. isLoginRetried
 * limits a failed phone login to one automatic retry, and isReturn ties the back key to the two
 * stacked layouts.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.BindNewPhoneNumberActivity;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.register.activity.RegisterLoginActivity;
import com.sytalia.daiyu.register.activity.RegisterPhoneActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.SystemUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for the Handler; the QQ paths post the literal codes 11 and 13 instead of
	 * named constants.
	 */
	private final int LOGIN_FAIL = 0;
	private final int LOGIN_SUCCESS = 1;
	private final int GET_PHONE_NUMBER = 3;
	private TextView tv_find_mima, tv_sj_login, tv_wx_login, tv_qq_login, tv_qq_login2, tv_wx_login2, tv_user_xieyi,
			tv_input_phone_number;
	private EditText et_input_phone_number, et_input_login_mima;
	private ImageView iv_login_one;
	private Button iv_login_one2;
	private Button btn_login;
	/**
	 * Assigned in onCreate and finished by the Handler after a phone login, together with this
	 * activity.
	 */
	public static Activity instance;
	private View parentView;
	private Context context;
	private RelativeLayout rl_layout_one, rl_layout_two;
	private static final int LOAD_POST_DATA_MESSAGE = 8;// 手机登录结果

	/**
	 * Set to false once the phone-number check has answered; the back key then restores layout one
	 * instead of exiting.
	 */
	private boolean isReturn = true;// 返回键是退出程序还是回到上一层

	/**
	 * Cleared on every parsed reply and after the second failure, so each new login attempt gets
	 * its own single retry.
	 */
	private boolean isLoginRetried = false;// 服务器异常时是否已重连过一次

	/**
	 * 微信登录
	 */
	public static IWXAPI api;

	/**
	 * QQ登录
	 */
	// 你从腾讯获取的AppID
	private final String APP_ID = "YOUR_QQ_APP_ID";
	// 新建Tencent实例用于调用相关方法
	private Tencent mTencent;
	/**
	 * Both SDK objects are recreated on every QQ click in onClickLogin; ready and updateUserInfo
	 * read mQQAuth.
	 */
	private QQAuth mQQAuth;
	private UserInfo mInfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On API 19 and above the status bar is made translucent so the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_register, null);
		setContentView(parentView);
		instance = this;
		// context must be set before showContacts, which passes it to the permission checks and
		// casts it back to Activity.
		context = this;
		// API 23 及以上动态申请权限
		if (Build.VERSION.SDK_INT >= 23) {
			showContacts();
		}
		// With no network ("0") the method returns before init, so no views are bound, no click
		// listeners exist and api stays null.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		regToWx();
		init();
		showAgreenInfoProtectionDialog();
	}

	// 显示用户协议
	private void showAgreenInfoProtectionDialog() {
		// The dialog is shown only until the user has accepted once, because acceptance is stored
		// in SP.
		boolean isAgreen = SP.getAgreenAgreement();
		if (!isAgreen) {
			InformationProtectionDialog protectionDialog = new InformationProtectionDialog(RegisterActivity.this);
			protectionDialog.setmChooseListener(new InformationProtectionDialog.ChooseClickListener() {
				@Override
				public void click(boolean isOK) {
					// Declining the agreement shuts the application down and ends the process.
					if (!isOK) {
						MyApplication.appOut();
						System.exit(0);
					} else {
						SP.saveAgreenAgreement(true);
					}
				}
			}).show();
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		tv_find_mima = (TextView) findViewById(R.id.tv_find_mima);
		// Underlines the link-style text and enables anti-aliasing so the underline renders
		// smoothly.
		tv_find_mima.setText("忘记了？找回密码");
		tv_find_mima.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_find_mima.getPaint().setAntiAlias(true);// 抗锯齿
		tv_find_mima.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		et_input_login_mima = (EditText) findViewById(R.id.et_input_login_mima);
		// Enables or disables the login button as the password field changes; see
		// mLoginTextWatcher.
		et_input_login_mima.addTextChangedListener(mLoginTextWatcher);

		// 第一层布局
		rl_layout_one = (RelativeLayout) findViewById(R.id.rl_layout_one);

		// 第二层布局
		rl_layout_two = (RelativeLayout) findViewById(R.id.rl_layout_two);

		et_input_phone_number = (EditText) findViewById(R.id.et_input_phone_number);
		// Inserts spaces into the phone number as it is typed; every later read strips them with
		// replace(" ", "").
		et_input_phone_number.addTextChangedListener(mTextWatcher);

		tv_input_phone_number = (TextView) findViewById(R.id.tv_input_phone_number);

		tv_sj_login = (TextView) findViewById(R.id.tv_sj_login);
		tv_sj_login.setOnClickListener(this);

		tv_wx_login = (TextView) findViewById(R.id.tv_wx_login);
		tv_wx_login.setOnClickListener(this);

		tv_qq_login = (TextView) findViewById(R.id.tv_qq_login);
		tv_qq_login.setOnClickListener(this);
		
		tv_wx_login2 = (TextView) findViewById(R.id.tv_wx_login2);
		tv_wx_login2.setOnClickListener(this);
		
		tv_qq_login2 = (TextView) findViewById(R.id.tv_qq_login2);
		tv_qq_login2.setOnClickListener(this);

		tv_user_xieyi = (TextView) findViewById(R.id.tv_user_xieyi);
		tv_user_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_user_xieyi.getPaint().setAntiAlias(true);// 抗锯齿
		tv_user_xieyi.setOnClickListener(this);

		iv_login_one = (ImageView) findViewById(R.id.iv_login_one);
		iv_login_one2 = (Button) findViewById(R.id.iv_login_one2);
		iv_login_one2.setOnClickListener(this);
		iv_login_one.setOnClickListener(this);
		
		// The keyboard's Done key runs the same login as btn_login.
		et_input_login_mima.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					// 键盘完成键直接登录
					Log.i("---", "搜索操作执行");
					// An empty password does nothing, with no message to the user.
					if(et_input_login_mima.getText().toString().length() == 0)
					{
						
					}else{					
						HttpUtil.showProgress(context, "登录中...");
						loginForPhone(et_input_phone_number.getText().toString().replace(" ", ""), et_input_login_mima.getText().toString());						
					}
				}
				// Returning false leaves the action unconsumed, so the keyboard's default Done
				// handling still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the image and the button open the SMS-code login with the current number, stripped
		// of the spaces the watcher inserted.
		case R.id.iv_login_one:
			// 跳转短信验证码登录
			Intent intent = new Intent(context, RegisterPhoneActivity.class);
			intent.putExtra("phoneNum", et_input_phone_number.getText().toString().replace(" ", ""));
			startActivity(intent);
			break;
		case R.id.iv_login_one2:
			// 跳转短信验证码登录
			Intent intent6 = new Intent(context, RegisterPhoneActivity.class);
			intent6.putExtra("phoneNum", et_input_phone_number.getText().toString().replace(" ", ""));
			startActivity(intent6);
			break;
		case R.id.tv_find_mima:
			// 跳转找回密码
			Intent intent2 = new Intent(context, FindPasswordActivity.class);
			intent2.putExtra("phoneNum", et_input_phone_number.getText().toString().replace(" ", ""));
			startActivity(intent2);
			break;

		// The login button is also disabled by mLoginTextWatcher while the password is empty, so
		// this empty check is a second guard.
		case R.id.btn_login:
			// 帐号密码登录
			if (et_input_login_mima.getText().toString().length() == 0) {

			} else {
				HttpUtil.showProgress(context, "登录中...");
				loginForPhone(et_input_phone_number.getText().toString().replace(" ", ""), et_input_login_mima.getText().toString());
			}
			break;
		// Unlike iv_login_one, this entry opens the SMS-code login without passing the typed
		// number.
		case R.id.tv_sj_login:
			// 跳转短信验证码登录
			startActivity(new Intent(context, RegisterPhoneActivity.class));

			break;
		// Two WeChat flags in SP are reset to false before the code request; nothing in this class
		// receives the WeChat reply.
		case R.id.tv_wx_login:
			// 判断有没有安装微信
			if (api.isWXAppInstalled()) {
				HttpUtil.showProgress(context, "加载微信中...");
				SP.isWeixinFenxiang(context, false);
				SP.isWeixinLogin(context, false);
				getCode();
			} else {
				ToastMessage.show(context, "没有安装微信");
			}
			break;
		case R.id.tv_qq_login:
			// The progress dialog stays up until a BaseUiListener callback dismisses it.
			HttpUtil.showProgress(context, "加载QQ中...");
			onClickLogin();
			break;
		case R.id.tv_wx_login2:
			// 判断有没有安装微信
			if (api.isWXAppInstalled()) {
				HttpUtil.showProgress(context, "加载微信中...");
				SP.isWeixinFenxiang(context, false);
				SP.isWeixinLogin(context, false);
				getCode();
			} else {
				ToastMessage.show(context, "没有安装微信");
			}
			break;
		case R.id.tv_qq_login2:
			HttpUtil.showProgress(context, "加载QQ中...");
			onClickLogin();
			break;
		case R.id.tv_user_xieyi:
			startActivity(new Intent(context, UserXieyiActivity.class));// 用户协议
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views even though the
	 * replies come from background threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 登录失败
			case LOGIN_FAIL:
				ToastMessage.show(context, "登录失败！");
				break;
			// 登录成功
			case LOGIN_SUCCESS:
				ToastMessage.show(context, "登录成功！");
				break;
			case GET_PHONE_NUMBER:
				// isReturn is cleared in both branches, including the one that leaves this screen
				// for RegisterLoginActivity.
				isReturn = false;
				HttpUtil.dismissProgress();
				String str4 = (String) msg.obj;
				Map<String, Object> mapData4 = HttpUtil.getMapForJson(str4);
				// The server reports in "Data" whether the number is already registered: "true"
				// goes to the password-login screen, anything else shows layout two with the
				// formatted number.
				String ss = mapData4.get("Data").toString(); // "Data"

				if (ss.equals("true")) {
					Intent intent3 = new Intent(context, RegisterLoginActivity.class);
					intent3.putExtra("phoneNum", et_input_phone_number.getText().toString().replace(" ", ""));
					startActivity(intent3);
					overridePendingTransition(0, android.R.anim.fade_in);
				} else {
					tv_input_phone_number.setText(et_input_phone_number.getText().toString());
					rl_layout_one.setVisibility(View.GONE);
					rl_layout_two.setVisibility(View.VISIBLE);
				}

				break;
			case LOAD_POST_DATA_MESSAGE:
				// The progress dialog is dismissed before a possible retry, so the retry runs
				// without one.
				HttpUtil.dismissProgress();
				String str3 = (String) msg.obj;
				Log.i("aaaaaaaaaaaa", str3);
				final Map<String, Object> mapData2 = HttpUtil.getMapForJson(str3);
				// A reply that does not parse triggers one silent retry with the same fields; a
				// second failure resets the flag and reports failure. Trace: null, retried=true,
				// resend; null again, retried=false, toast.
				if (mapData2 == null) {
					if (!isLoginRetried) {
						isLoginRetried = true;
						ToastMessage.show(context, "服务器异常，重连中请稍等。。。");
						// 失败重连登录
						loginForPhone(et_input_phone_number.getText().toString().replace(" ", ""), et_input_login_mima.getText().toString());
					} else {
						isLoginRetried = false;
						ToastMessage.show(context, "登录失败！");
					}
					return;
				}
				isLoginRetried = false;
				if (mapData2.get("Message").toString().equals("成功")) {
					User user = new User();
					// Wrapping "Data" in brackets turns a single JSON object into a one-element
					// list that getListForJson can parse.
					List<Map<String, Object>> list1 = HttpUtil.getListForJson("[" + mapData2.get("Data").toString() + "]");
					if (list1.isEmpty()) {
						ToastMessage.show(context, "登录出错，请稍后再试！");
						return;
					}
					for (Map<String, Object> map2 : list1) {
						// The inner loop writes the same fields once per key, so the User ends up
						// holding the values of the last map in list1.
						for (String key : map2.keySet()) {
							user.setId(Integer.parseInt(map2.get("ID").toString()));
							user.setToken(map2.get("Token").toString());
							user.setQq(map2.get("QQ").toString());
							user.setWeixin(map2.get("WeiXin").toString());
							user.setTokenName(map2.get("Code").toString());
							user.setPhone(map2.get("Phone").toString());
							user.setUsername(map2.get("UserName").toString());
							user.setSex(map2.get("Sex").toString());
							user.setProvince(map2.get("Province").toString());
							user.setCity(map2.get("City").toString());
							user.setCreatetime(Tools.dateToStrLong(Tools.transform(map2.get("CreateTime").toString())));
							user.setTotalmoney(Double.parseDouble(map2.get("TotalMoney").toString()));
							user.setFrozenmoney(Double.parseDouble(map2.get("FrozenMoney").toString()));
							user.setHeadimg(map2.get("HeadImg").toString());
						}
					}
					// 3、保存登录信息到数据库中！
					Map<String, Object> objectMap = new HashMap<String, Object>();
					// Sends an analytics login event carrying the user ID.
					objectMap.put("userid", user.getId());
					MobclickAgent.onEvent(context, "__login", objectMap);
					SP.saveUser(user);

					// When the name or sex is empty, the server is updated and local defaults are
					// saved: the name becomes the last 6 characters of Code (for example
					// "A12345678" gives "345678"), or all of Code if it has 6 characters or fewer,
					// and the sex becomes "0".
					if (user.getUsername().equals("") || user.getSex().equals("")) {
						JsonUtil.updateUserNameSex(user.getId(), user.getTokenName(), user.getUsername(), user.getSex());
					
						if (user.getUsername().equals("")) {
							if (user.getTokenName().length() <= 6) {
								SP.saveUserName(user.getTokenName());
							} else {
								SP.saveUserName(user.getTokenName().substring(user.getTokenName().length() - 6));
							}
						}
						if (user.getSex().equals("")) {
							SP.saveUserSex(String.valueOf(0));
						}
					}		
					// 保存电话号码（两处都保存去掉空格的号码）
					SP.savePhoneNumberYzm(context, et_input_phone_number.getText().toString().replace(" ", ""),
							et_input_phone_number.getText().toString().replace(" ", ""));	
					
					// Clears any stored QQ and WeChat login so the phone login is the only
					// identity kept.
					SP.clearQQ(context);//清除QQ
					SP.clearWeixin(context);// 清除微信
					// This reads the User object, not the defaults saved above, so a user with an
					// empty name or sex still goes to BootActivity.
					if (user.getUsername().length() == 0 || user.getSex().length() == 0) {// 如果用户名或者性别为空
						Intent intent4 = new Intent(context, BootActivity.class);
						startActivity(intent4);
						instance.finish();
						RegisterActivity.this.finish();
					} else {
						Intent intent5 = new Intent(context, MainActivity.class);
						startActivity(intent5);
						instance.finish();
						RegisterActivity.this.finish();
					}
				} else {
					ToastMessage.show(context, mapData2.get("Message").toString());
				}
				break;
			case 11:
				// The message body is ignored; qqLogin uses the openid and access_token that
				// BaseUiListener.onComplete stored.
				qqLogin(openid, access_token);
				break;
			case 13:
				HttpUtil.dismissProgress();// qq的登录

				String strQQ = (String) msg.obj;
				Map<String, Object> mapDataQQ = HttpUtil.getMapForJson(strQQ);
				// Unlike the phone login, an unparseable QQ reply is dropped with no retry and no
				// message.
				if (mapDataQQ == null) {
					return;
				}
				if (mapDataQQ.get("Message").toString().equals("成功")) {
					User user = new User();
					List<Map<String, Object>> list1 = HttpUtil.getListForJson("[" + mapDataQQ.get("Data").toString() + "]");
					if (!list1.isEmpty()) {
						for (Map<String, Object> map2 : list1) {
							// 每条数据只处理一次
							if (!map2.isEmpty()) {
								user.setId(Integer.parseInt(map2.get("ID").toString()));
								user.setToken(map2.get("Token").toString());
								user.setQq(map2.get("QQ").toString());
								user.setWeixin(map2.get("WeiXin").toString());
								user.setTokenName(map2.get("Code").toString());
								user.setPhone(map2.get("Phone").toString());
								user.setUsername(map2.get("UserName").toString());
								user.setSex(map2.get("Sex").toString());
								user.setProvince(map2.get("Province").toString());
								user.setCity(map2.get("City").toString());
								user.setCreatetime(Tools.dateToStrLong(Tools.transform(map2.get("CreateTime").toString())));
								user.setTotalmoney(Double.parseDouble(map2.get("TotalMoney").toString()));
								user.setFrozenmoney(Double.parseDouble(map2.get("FrozenMoney").toString()));
								user.setHeadimg(map2.get("HeadImg").toString());
							}
						}
					}
					// 3、保存登录信息到数据库中！

					SP.saveUser(user);
					if (user.getUsername().equals("") || user.getSex().equals("")) {					
						JsonUtil.updateUserNameSex(user.getId(), user.getTokenName(), user.getUsername(), user.getSex());									
						if (user.getUsername().equals("")) {
							if (user.getTokenName().length() <= 6) {
								SP.saveUserName(user.getTokenName());
							} else {
								SP.saveUserName(user.getTokenName().substring(user.getTokenName().length() - 6));
							}
						}
						if (user.getSex().equals("")) {
							SP.saveUserSex(String.valueOf(0));
						}
					}
					// A QQ account with no phone is sent to bind one, carrying the QQ ID and
					// token; otherwise getQQ records the QQ login and opens MainActivity.
					if (user.getPhone().equals("")) {
						// 绑定手机号码
						Intent intent21 = new Intent(context, BindNewPhoneNumberActivity.class);
						intent21.putExtra("phoneType", "qq");
						intent21.putExtra("QQID", user.getQq());
						intent21.putExtra("QQToken", user.getToken());
						startActivity(intent21);
					} else {// 显示手机号码进入
						getQQ();
					}

				} else if (mapDataQQ.get("Message").toString().equals("该用户不存在")) {// 该用户不存在,跳到绑定手机界面
					// For an unknown user the server still returns a record in "Data"; each
					// non-empty map opens the binding screen, and the user is saved after the
					// loop.
					List<Map<String, Object>> list1 = HttpUtil.getListForJson("[" + mapDataQQ.get("Data").toString() + "]");
					User user = new User();
					if (!list1.isEmpty()) {
						for (Map<String, Object> map2 : list1) {
							// 每条数据只处理一次
							if (!map2.isEmpty()) {
								user.setId(Integer.parseInt(map2.get("ID").toString()));
								user.setToken(map2.get("Token").toString());
								user.setQq(map2.get("QQ").toString());
								user.setWeixin(map2.get("WeiXin").toString());
								user.setTokenName(map2.get("Code").toString());
								user.setPhone(map2.get("Phone").toString());
								user.setUsername(map2.get("UserName").toString());
								user.setSex(map2.get("Sex").toString());
								user.setProvince(map2.get("Province").toString());
								user.setCity(map2.get("City").toString());
								user.setCreatetime(Tools.dateToStrLong(Tools.transform(map2.get("CreateTime").toString())));
								user.setTotalmoney(Double.parseDouble(map2.get("TotalMoney").toString()));
								user.setFrozenmoney(Double.parseDouble(map2.get("FrozenMoney").toString()));
								user.setHeadimg(map2.get("HeadImg").toString());

								Intent intent21 = new Intent(context, BindNewPhoneNumberActivity.class);
								intent21.putExtra("phoneType", "qq");
								intent21.putExtra("QQID", map2.get("QQ").toString());
								intent21.putExtra("QQToken", map2.get("Token").toString());
								startActivity(intent21);
							}
						}
					}
					// 3、保存登录信息到数据库中！
					SP.saveUser(user);
				} else {
					ToastMessage.show(context, mapDataQQ.get("Message").toString());
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 手机登陆
	 * 
	 * @param phoneNum
	 * @param mm
	 */
	private void loginForPhone(String phoneNum, String mm) {

		// The password is saved before the request is sent, whether or not the login succeeds.
		SP.saveMm(context, mm);// 保存密码
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		// 用户登录(时间撮)LoginModel 1-qq登录 2-手机登录
		params.put("LoginModel", "2");
		params.put("Phone", phoneNum);
		params.put("password", mm);
		params.put("PhoneModel", SystemUtil.getSystemModel());
		params.put("Timestamp", lTimeCuo + "");
		params.put("SerialNumber", getIMEI());
		// Nonstr is the MD5 of the app key followed by the same timestamp sent in Timestamp, so
		// both must come from one lTimeCuo.
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo));
		new Thread() {
			public void run() {
				// The POST runs off the main thread, and its reply string, which may be null, goes
				// to the Handler as LOAD_POST_DATA_MESSAGE.
				String str2 = JsonUtil.getPostData((MyApplication.IP_USER + "Login"), params);
				Message msg2 = new Message();
				msg2.obj = str2;
				msg2.what = LOAD_POST_DATA_MESSAGE;
				handler.sendMessage(msg2);
			};
		}.start();
	}

	/**
	 * QQ登陆
	 */
	private void getQQ() {
		// 保存QQID
		SP.saveQQ(context, SP.getUserQQ());
		// 清除电话存的就只有一个QQ
		SP.clearPhoneNumber(context);
		SP.clearWeixin(context);// 清除微信

		// finish() removes this screen so back from MainActivity does not return to the login.
		Intent intent1 = new Intent(context, MainActivity.class);
		startActivity(intent1);
		finish();

	}

	/**
	 * 查询该号码是否已注册
	 * 
	 * @param phoneNum
	 */
	private void checkGetPhone(String phoneNum) {
		final long lTimeCuo = System.currentTimeMillis();
		final String phoneNum2 = phoneNum;
		new Thread() {
			public void run() {
				try {
					HttpURLConnection httpConn = null;
					BufferedReader bufferedReader = null;
					// Builds a GET query carrying the phone, the timestamp and the MD5 nonce of
					// the key plus that timestamp.
					StringBuilder slleUrl = new StringBuilder(MyApplication.IP_USER + "GetPhone");
					slleUrl.append("?phone=").append(phoneNum2).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(slleUrl.toString());
					httpConn = (HttpURLConnection) url.openConnection();
					bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));
					// Only the first line of the response is read, so the reply is expected to be
					// single-line JSON.
					String result = bufferedReader.readLine();
					Message msg2 = new Message();
					msg2.obj = result;
					msg2.what = GET_PHONE_NUMBER;
					handler.sendMessage(msg2);
					bufferedReader.close();
				} catch (Exception e) {
					// On any exception no message is posted, so the Handler never sees
					// GET_PHONE_NUMBER for that attempt.
					e.printStackTrace();
				}
			};
		}.start();
	}

	/*************************************************
	 * 微信登录
	 **************************************************/
	private void regToWx() {
		// Creates the WeChat API object and registers the app ID; onClick calls api, so this must
		// run before the WeChat buttons are used.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}

	private void getCode() {
		// Asks WeChat for an authorization code with user-info scope; the state string is returned
		// with the reply.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "daiyu_wx_login";
		api.sendReq(req);
	}

	/**************************************************
	 * qq登录
	 **************************************************/
	private String openid;
	/**
	 * Written by BaseUiListener.onComplete and read by Handler case 11.
	 */
	private String access_token;

	/**
	 * Shared by both QQ login calls: it swaps the progress text, then stores the token fields;
	 * subclasses hook in through doComplete.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			HttpUtil.dismissProgress();
			HttpUtil.showProgress(context, "QQ登录中...");
			// The QQ SDK delivers the login result as a JSONObject; a missing key leaves the
			// earlier openid or access_token value in place.
			JSONObject obj = (JSONObject) response;
			// doComplete runs before openid and access_token are assigned; this works because the
			// user-info request it starts reports back later through the Handler.
			doComplete(obj);
			try {
				openid = obj.getString("openid").toString();
				access_token = obj.getString("access_token").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Empty by default; onClickLogin overrides it to request the user info.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			ToastMessage.show(context, "QQ登录出错");
			HttpUtil.dismissProgress();
		}

		@Override
		public void onCancel() {
			ToastMessage.show(context, "已取消QQ登录");
			HttpUtil.dismissProgress();
		}
	}

	private void onClickLogin() {
		// Fresh SDK instances are made on each click, and any live session is logged out first, so
		// every click starts a new login.
		mQQAuth = QQAuth.createInstance(APP_ID, context);
		mTencent = Tencent.createInstance(APP_ID, this);
		if (mQQAuth.isSessionValid()) {
			mQQAuth.logout(this);
			mTencent.logout(this);
		}
		// Re-reads the session after the possible logout; if it is still valid, both objects are
		// logged out again and no login starts.
		if (!mQQAuth.isSessionValid()) {
			IUiListener qqBaseUiListener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
			mQQAuth.login(this, "all", qqBaseUiListener);
			mTencent.login(this, "all", qqBaseUiListener);
		} else {
			mQQAuth.logout(this);
			mTencent.logout(this);
		}

	}

	/**
	 * Returns true only when a QQ session exists, is valid and has an openid; otherwise it shows a
	 * toast and returns false, with no toast when mQQAuth is null.
	 */
	private boolean ready(Context context) {
		if (mQQAuth == null) {
			return false;
		}
		boolean ready = mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
		if (!ready)
			Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		return ready;
	}

	private void updateUserInfo() {
		// Without a valid session nothing is requested, so message 11 is never sent and the QQ
		// login stops there.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					// msg.obj carries the profile, but case 11 reads only the stored openid and
					// token.
					msg.what = 11;
					handler.sendMessage(msg);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	/**
	 * QQ登陆 后台
	 */
	private void qqLogin(String qqId, String qqTokenId) {
		// Same request as loginForPhone but with LoginModel "1" and the QQ ID and token in place
		// of the phone and password.
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		// 用户登录(时间撮)LoginModel 1-qq登录 2-手机登录
		params.put("LoginModel", "1");
		params.put("QQ", qqId);
		params.put("Token", qqTokenId);
		params.put("PhoneModel", SystemUtil.getSystemModel());
		params.put("Timestamp", lTimeCuo + "");
		params.put("SerialNumber", getIMEI());
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo));
		new Thread() {
			public void run() {
				String str2 = JsonUtil.getPostData((MyApplication.IP_USER + "Login"), params);
				Message msg2 = new Message();
				msg2.obj = str2;
				// The reply goes to Handler case 13, which routes to binding or to getQQ.
				msg2.what = 13;
				handler.sendMessage(msg2);
			};
		}.start();
	}

	/*************************************************
	 * qq登录结束
	 *************************************************/

	@SuppressWarnings("deprecation")
	TextWatcher mLoginTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables the button and switches its background only while the password is non-empty.
			boolean Sign2 = et_input_login_mima.getText().length() > 0;
			if (Sign2) {// 输入
				btn_login.setBackgroundResource(R.drawable.subitimg);
				btn_login.setEnabled(true);
			} else {
				btn_login.setBackgroundResource(R.drawable.subitimgssss);
				btn_login.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 添加TextWatcher
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Rebuilds the text in a 3-4-4 layout, keeping spaces only at indices 3 and 8. Trace:
			// typing "1" after "138" gives s="1381", start=3, before=0; sb becomes "138 1",
			// sb.charAt(3) is a space, so the index goes 4 to 5 and the cursor sits after the new
			// digit.
			if (s == null || s.length() == 0)
				return;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				// Stray spaces are dropped; when the 4th or 9th built character is a digit, a
				// space is inserted in front of it.
				if (i != 3 && i != 8 && s.charAt(i) == ' ') {
					continue;
				} else {
					sb.append(s.charAt(i));
					if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
						sb.insert(sb.length() - 1, ' ');
					}
				}
			}
			// The cursor shifts past an inserted space when typing and back over it when deleting;
			// one character removed elsewhere moves it back one.
			if (!sb.toString().equals(s.toString())) {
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

				// setText calls this watcher again, but the text is then already formatted, so the
				// equality check stops the recursion.
				et_input_phone_number.setText(sb.toString()); // 加空格的写法
				et_input_phone_number.setSelection(index);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// More than 12 characters means a full 11-digit number plus two spaces; only then is
			// the number validated.
			if (s.length() > 12) {
				if (!Tools.checkMobileNumber(et_input_phone_number.getText().toString().replace(" ", ""))) {
					ToastMessage.show(context, "手机号码输入有误");
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: on layout one it exits the app, on layout two it
		// returns to layout one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isReturn) {
				MyApplication.exit(context);
			} else {
				isReturn = true;
				rl_layout_one.setVisibility(View.VISIBLE);
				rl_layout_two.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 动态判断用户是否已经赋予权限 通过申请权限return来获取用户是否已经授权通过
	 */
	private static final int BAIDU_READ_PHONE_STATE = 100;

	/**
	 * 申请定位、电话、存储、相机、拨号权限
	 */
	public void showContacts() {
		// If any one of the six permissions is missing, all six are requested together with
		// request code 100.
		if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions((Activity) context,
					new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
							android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE},
					BAIDU_READ_PHONE_STATE);
		}
	}

	// 获取设备序列号
	private String getSerialNumber() {
		String serial = null;
		try {
			// Reads the hidden static SystemProperties.get("ro.serialno") by reflection; any
			// failure leaves serial null.
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		return serial;
	}

	// 获取设备识别码
	private String getIMEI() {
		// Returns null when the device-ID permission is denied, and the logins then send a null
		// SerialNumber.
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

}
