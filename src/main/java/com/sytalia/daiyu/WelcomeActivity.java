/*
 * Acts as the launch screen: it prefetches game area, price and level data into SP through a chain
 * of background requests, then uses the stored credentials to decide whether to log in by phone
 * password or QQ, open the main screen, or send the user to registration. Background threads never
 * touch the UI; they post message codes to the handler, and those codes drive the flow. LOADING
 * leads to the credential check, a login reply leads to the startup advertising query, and that
 * reply leads to the countdown methods, which pick the next activity and finish this one. The flow
 * starts from onResume only if onCreate passed its network check and bound the views. A password
 * login can also be started by hand from the login form.
 */
package com.sytalia.daiyu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.SubThread;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 欢迎界面
 */
@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity implements View.OnClickListener {
	/**
	 * Handler message codes. The advertising path also uses the literal codes 10 and 18, so any
	 * new code must differ from all of these.
	 */
	private final int LOADING = 0;// 开始加载数据
	private final int LOGIN_SUCCESS = 1;// 登录成功
	private final int LOAD_BASEDATA_FAIL = 2;
	/**
	 * Despite its name, this code starts the stored-credential check. It is sent after LOADING and
	 * again as the one retry after an unparseable login reply.
	 */
	private final int LOAD_BASEDATE_SUCCESS = 6;
	/**
	 * Handled by opening RegisterActivity and finishing this screen. It is used for login
	 * rejections, the back arrow and failed level checks in the prefetch chain.
	 */
	private final int LOAD_BASEDATE_ERROR = 7;

	private ImageView iv_go_login;
	private ImageView iv_go_left;
	private ImageView welcome_iv;
	private TextView welcome_tiguo;
	private TextView tv_find_mima;
	private EditText et_input_login_mima;//登录密码
	RelativeLayout rL_login_user;
	RelativeLayout rL_login_welcome_icon;
	private Context context;
	private final int BAIDU_READ_PHONE_STATE = 100;
	/**
	 * A value from 1 to 10 set once by randomNum. time() reads it to decide whether to show the
	 * startup image.
	 */
	int num;
	/**
	 * Holds whichever countdown started last. time() and time2() each overwrite it.
	 */
	private CountDownTimer timer;
	/**
	 * Counts passes through the no-account branch. LOAD_BASEDATE_SUCCESS can arrive on every
	 * resume and on a retry, so only the first pass opens RegisterActivity.
	 */
	private int registerPromptCount = 0 ;
	/**
	 * Reset to false on any parsed reply and after a second failure, so each new login attempt
	 * gets exactly one retry.
	 */
	private boolean isLoginRetried = false;// 服务器异常时是否已重连过一次


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A translucent status bar is set only on API 19 and up, where the flag exists.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		setContentView(R.layout.activity_welcome);//项目启动加载的数据
		context = this;
		// The prefetch chain starts before the network check, so it runs even offline; its
		// failures only reach the handler as messages.
		getGameOr(0);

		// 判断当前是否联网
		if (MyApplication.checkNetWork(context).equals("0")) {//如果当前手机没有联网则返回
			// Returning here skips every view lookup, so rL_login_user stays null and onResume
			// never sends LOADING; the screen then stays idle.
			return;
		}
		int sdk = Build.VERSION.SDK_INT;
		// Called once per onCreate, so whether the image is shown is fixed for this launch.
		randomNum();

		et_input_login_mima = (EditText) findViewById(R.id.et_input_login_mima);//登录密码输入框
		iv_go_login = (ImageView) findViewById(R.id.iv_go_login);//登录按钮
		iv_go_login.setOnClickListener(this);
		iv_go_left = (ImageView) findViewById(R.id.iv_go_left);//返回按钮
		welcome_iv=(ImageView)findViewById(R.id.welcome_iv);
		welcome_tiguo=(TextView)findViewById(R.id.welcome_tiguo);
		iv_go_left.setOnClickListener(this);

		tv_find_mima = (TextView) findViewById(R.id.tv_find_mima);
		tv_find_mima.setText("忘记了？找回密码");
		// setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
		// switched back on in the next line.
		tv_find_mima.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_find_mima.getPaint().setAntiAlias(true);
		tv_find_mima.setOnClickListener(this);

		rL_login_user = (RelativeLayout) findViewById(R.id.rL_login_user);
		rL_login_welcome_icon = (RelativeLayout) findViewById(R.id.rL_login_welcome_icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session start, paired with onPause below.
		MobclickAgent.onResume(context);
		// Runs on every resume, including a return from FindPasswordActivity, so the credential
		// check and login are repeated each time.
		if (rL_login_user != null) {
			handler.sendEmptyMessage(LOADING);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	/**
	 * Reads the hidden OP_POST_NOTIFICATION constant and checkOpNoThrow through reflection. A
	 * result of 0 is AppOpsManager.MODE_ALLOWED, so true means notifications are allowed; any
	 * reflection failure yields false.
	 */
	@SuppressLint("NewApi")
	private boolean isNotificationEnabled() {
		AppOpsManager mAppOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = getApplicationInfo();
		String pkg = getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class<?> appOpsClass = null;
		try {
			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
					Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
			// The field is static, so the argument passed to get is ignored.
			int value = (int) opPostNotificationValue.get(Integer.class);
			return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * On API 21 and up it opens the app's notification settings, passing the package and uid as
	 * extras. On exactly API 19 it opens the app details page, and on any other version it does
	 * nothing.
	 */
	private void gotoSet() {
		if (Build.VERSION.SDK_INT >= 21) {
			Intent localIntent = new Intent();
			localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			localIntent.putExtra("app_package", context.getPackageName());
			localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
			startActivity(localIntent);
		} else if (Build.VERSION.SDK_INT == 19) {
			Intent localIntent = new Intent();
			localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.setData(Uri.parse("package:" + context.getPackageName()));
			startActivity(localIntent);
		}
	}

	/**
	 * 第三方登录
	 */
	private void appLogin(final int LoginModel, final String id) {
		// The clock is read once, so Timestamp and Nonstr (an MD5 of MyApplication.key plus that
		// same value) always agree.
		final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> values = new HashMap<String, String>();
		values.put("LoginModel", "" + LoginModel);
		// LoginModel 1 sends the id as QQ; any other value sends it as WeiXin.
		if (LoginModel == 1) {
			values.put("QQ", id);// Qq
		} else {
			values.put("WeiXin", id);
		}
		values.put("PhoneModel", SystemUtil.getSystemModel());// 手机
		values.put("Timestamp", lTimeCuo + "");// 时间戳
		values.put("SerialNumber", getSerialNumber());// 手机序列号
		values.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo));
		// The request runs off the main thread, since Android throws on network access there. The
		// reply, whatever it is, comes back as LOGIN_SUCCESS and is judged in the handler.
		new Thread() {
			public void run() {
				String url = MyApplication.IP_USER + "Login";
				String str = JsonUtil.getPostData(url, values);
				Message ms = new Message();
				ms.obj = str;
				ms.what = LOGIN_SUCCESS;
				handler.sendMessage(ms);
			};
		}.start();
	}

	/**
	 * 获取手机序列号
	 */
	private String getSerialNumber() {
		String serial = null;
		try {
			// Calls the hidden static SystemProperties.get("ro.serialno") by reflection, so the
			// receiver passed to invoke is ignored. Any failure leaves serial null, and that null
			// goes into the request map unchanged.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * Created while the activity is being constructed on the main thread, so it is bound to the
	 * main looper. Every background result is therefore handled where UI changes are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOADING:
					// LOADING only forwards to the credential check.
					handler.sendEmptyMessage(LOAD_BASEDATE_SUCCESS);
					break;
				case LOGIN_SUCCESS:
					// Closes the dialog opened by a manual login click; the other result branches
					// call it too.
					HttpUtil.dismissProgress();
					String resStr = (String) msg.obj;
					Log.i("vaba", resStr);
					Map<String, Object> map1 = HttpUtil.getMapForJson(resStr);
					// On the first null parse the flag is set, a toast is shown and the credential
					// check runs again, which sends a new login request. On a second null in a row
					// the flag is cleared and LOAD_BASEDATA_FAIL shows an error, leaving the user
					// on this screen.
					if (map1 == null) {
						if (isLoginRetried) {// 只重连一次
							isLoginRetried = false;
							handler.sendEmptyMessage(LOAD_BASEDATA_FAIL);
							return;
						}
						isLoginRetried = true;
						ToastMessage.show(context, "服务器异常，正在重连请稍等。。。");
						handler.sendEmptyMessage(LOAD_BASEDATE_SUCCESS);
						return;
					}
					isLoginRetried = false;
					if (map1.get("Message").toString().equals("成功")) {
						User user = new User();
						List<Map<String, Object>> list = HttpUtil
								.getListForJson("[" + map1.get("Data").toString() + "]");
						if (list.isEmpty()) {
							ToastMessage.show(context, "登录出错，请稍后再试！");
							return;
						}
						// Every listed key must be present and non-null, because toString is
						// called on each value. A non-numeric ID, TotalMoney or FrozenMoney throws
						// a NumberFormatException.
						for (Map<String, Object> m : list) {
							for (String s : m.keySet()) {
								user.setId(Integer.parseInt(m.get("ID").toString()));// 用户ID
								user.setToken(m.get("Token").toString());// Token
								user.setQq(m.get("QQ").toString());// QQ
								user.setWeixin(m.get("WeiXin").toString());// 微信
								user.setTokenName(m.get("Code").toString());// 唯一码
								user.setPhone(m.get("Phone").toString());// 手机号
								user.setUsername(m.get("UserName").toString());// 昵称
								user.setSex(m.get("Sex").toString());// 性别
								user.setProvince(m.get("Province").toString());// 省
								user.setCity(m.get("City").toString());// 市
								user.setCreatetime(Tools.dateToStrLong(
										Tools.transform(m.get("CreateTime").toString())));// 创建时间
								user.setTotalmoney(
										Double.parseDouble(m.get("TotalMoney").toString()));// 可用金额
								user.setFrozenmoney(Double
										.parseDouble(m.get("FrozenMoney").toString()));// 冻结金额
								user.setHeadimg(m.get("HeadImg").toString());// 头像
							}
						}
						// The user is saved before the advertising query, so the screens opened
						// after routing can read it from SP.
						SP.saveUser(user);
						ActivityManager am = (ActivityManager) WelcomeActivity.this
								.getSystemService(ACTIVITY_SERVICE);
						ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
						// A successful login continues to the advertising query, whose reply leads
						// to routing.
						QueryAdvertising();
					} else {
						// On a rejection, the server's Message text is shown and the user is sent
						// to registration.
						ToastMessage.show(context, map1.get("Message").toString());
						handler.sendEmptyMessage(LOAD_BASEDATE_ERROR);
					}
					break;
				case LOAD_BASEDATA_FAIL:
					HttpUtil.dismissProgress();
					ToastMessage.show(context, "服务器异常，请稍后再试！");
					break;
				case LOAD_BASEDATE_SUCCESS:
					HttpUtil.dismissProgress();
					// With a stored phone, the stored password decides the path: "loginOut" or an
					// empty password goes to RegisterActivity, and any other value is sent in a
					// background login. Without a phone, a stored QQ id logs in through appLogin,
					// a WeChat id opens MainActivity, and no account at all opens RegisterActivity
					// once.
					String queryPhone = SP.getQueryPhone(context);
					String qq = SP.getQQ(context);
					String weixin = SP.getWeixin(context);
					if (queryPhone != null) {
						if (!SP.getMm(context).equals("")) {
							if (SP.getMm(context).equals("loginOut")) {
								ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
								iv_logo.setVisibility(View.GONE);
								rL_login_user.setVisibility(View.GONE);
								rL_login_welcome_icon.setVisibility(View.GONE);
								welcome_iv.setVisibility(View.GONE);
								Intent it = new Intent(context, RegisterActivity.class);
								WelcomeActivity.this.startActivity(it);
								WelcomeActivity.this.finish();
							} else {
								// Builds the same request as a manual login, LoginModel "2" with
								// the phone and password, but uses the saved password.
								final long lTimeCuo = System.currentTimeMillis();
								final Map<String, String> values = new HashMap<String, String>();
								values.put("LoginModel", "2");
								values.put("Phone", SP.getQueryPhone(context));
								values.put("password", SP.getMm(context));
								values.put("PhoneModel", SystemUtil.getSystemModel());// 手机
								values.put("Timestamp", lTimeCuo + "");// 时间戳
								values.put("SerialNumber", getSerialNumber());// 手机序列号
								values.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo));
								new Thread() {
									public void run() {
										String url = MyApplication.IP_USER + "Login";
										String str = JsonUtil.getPostData(url, values);
										Message ms = new Message();
										ms.obj = str;
										ms.what = LOGIN_SUCCESS;
										handler.sendMessage(ms);
									};
								}.start();
							}

						} else {
							ToastMessage.show(context, "密码已失效，请重新输入");
							ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
							iv_logo.setVisibility(View.GONE);
							rL_login_user.setVisibility(View.GONE);
							rL_login_welcome_icon.setVisibility(View.GONE);
							Intent it = new Intent(context, RegisterActivity.class);
							WelcomeActivity.this.startActivity(it);
							WelcomeActivity.this.finish();
						}
					} else {
						if (qq != null) {
							appLogin(1, qq);
						} else if (weixin != null) {
							// This branch opens MainActivity without a login request and without
							// finishing this screen.
							Intent it = new Intent(context, MainActivity.class);
							WelcomeActivity.this.startActivity(it);
						} else {// 以上都没有
							registerPromptCount ++;
							// Later passes do nothing, so repeated resumes cannot stack several
							// RegisterActivity screens.
							if(registerPromptCount == 1){//防止重复跳转
								Intent it = new Intent(context, RegisterActivity.class);
								WelcomeActivity.this.startActivity(it);
								WelcomeActivity.this.finish();
							}
						}
					}
					break;
				case LOAD_BASEDATE_ERROR: // 注册
					HttpUtil.dismissProgress();
					Intent it = new Intent(context, RegisterActivity.class);
					WelcomeActivity.this.startActivity(it);
					WelcomeActivity.this.finish();
					WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
					break;
				// Code 10 arrives when the advertising reply is empty or its request threw.
				// time2(0) then routes at once.
				case 10:
					time2(0);
					break;
				case 18://启动页面图片
					// Code 18 carries the advertising reply text. An unparseable reply routes at
					// once, the same as code 10.
					Map<String, Object> img = HttpUtil.getMapForJson(msg.obj.toString());
					if (img == null) {
						time2(0);
						break;
					}
					Log.i("vasda", img.toString());
					if (img.get("Message").toString().equals("成功")) {
						// Data is itself a JSON string, so it is parsed a second time.
						Map<String, Object> img1 = HttpUtil.getMapForJson(img.get("Data").toString());
						// IsShow "true" waits one second in time() before deciding about the
						// image. Any other value routes at once in the else branch, using the same
						// rules as time2.
						if (img1.get("IsShow").toString().equals("true")) {//判断 需要加载图片
							time(img1.get("Img").toString(), 1);//图片加载一秒

						} else {
							ActivityManager am = (ActivityManager) WelcomeActivity.this.getSystemService(ACTIVITY_SERVICE);
							// The top activity of the most recent task is checked so that a target
							// already on top is not started a second time.
							ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
							if (SP.getQueryPhone(context) != null ||
									SP.getQQ(context) != null ||
									SP.getWeixin(context) != null) {
								// Routing rule: with any stored account, a null, empty or "1"
								// UserNames goes to MainActivity and any other value goes to
								// BootActivity. With no account, the user goes to
								// RegisterActivity.
								if (SP.getUserNames() == null || SP.getUserNames().equals("")) {
									if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
										Intent it1 = new Intent(context, MainActivity.class);
										WelcomeActivity.this.startActivity(it1);
									}
								} else {
									if (SP.getUserNames().equals("1")) {
										if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
											Intent i = new Intent(context, MainActivity.class);
											WelcomeActivity.this.startActivity(i);
										}
									} else {
										if (!cn.getClassName().equals("com.sytalia.daiyu.my.activity.BootActivity")) {
											Intent i = new Intent(context, BootActivity.class);
											WelcomeActivity.this.startActivity(i);
										}
									}
								}
								WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
							} else {
								if (!cn.getClassName().equals("com.sytalia.daiyu.RegisterActivity")) {
									Intent it1 = new Intent(context, RegisterActivity.class);
									WelcomeActivity.this.startActivity(it1);
								}
							}
							// The splash finishes in both branches, even when no new activity was
							// started because the target was already on top.
							WelcomeActivity.this.finish();
							WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Counts down seconds*1000 ms, ticking every second, and routes in onFinish. With 0,
	 * CountDownTimer.start calls onFinish at once. time() calls time2(3), which routes 3000 ms
	 * after the image is shown.
	 */
	private void time2(int seconds) {
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				ActivityManager am = (ActivityManager) WelcomeActivity.this.getSystemService(ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				// Same routing rules as the code 18 branch in the handler.
				if (SP.getQueryPhone(context) != null ||
						SP.getQQ(context) != null ||
						SP.getWeixin(context) != null) {
					if (SP.getUserNames() == null || SP.getUserNames().equals("")) {
						if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
							Intent it1 = new Intent(context, MainActivity.class);
							WelcomeActivity.this.startActivity(it1);
						}
					} else {
						if (SP.getUserNames().equals("1")) {
							if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
								Intent i = new Intent(context, MainActivity.class);
								WelcomeActivity.this.startActivity(i);
							}
						} else {
							if (!cn.getClassName().equals("com.sytalia.daiyu.my.activity.BootActivity")) {
								Intent i = new Intent(context, BootActivity.class);
								WelcomeActivity.this.startActivity(i);
							}
						}
					}
					WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
				} else {
					if (!cn.getClassName().equals("com.sytalia.daiyu.RegisterActivity")) {
						Intent it1 = new Intent(context, RegisterActivity.class);
						WelcomeActivity.this.startActivity(it1);
					}
				}
				// Finishes whether or not a new activity was started.
				WelcomeActivity.this.finish();
				WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
			}
		}.start();
	}

	/**
	 * Waits the given seconds (1, when called from code 18) and then decides about the image; the
	 * ticks only log the remaining seconds.
	 */
	private void time(final String image, int seconds) {
		timer = new CountDownTimer(seconds * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.i("zcxz", millisUntilFinished / 1000 + "\"--");
			}

			@Override
			public void onFinish() {
				// num above 3 covers the values 4 to 10, so 7 of 10 launches show the image. With
				// num 5 the image and the skip text appear and time2(3) routes three seconds
				// later; with num 2 routing happens at once.
				if (num > 3) {//图片出现的概率百分之七十
					welcome_tiguo.setVisibility(View.VISIBLE);
					// Glide loads MyApplication.imgActivity plus the image path into welcome_iv
					// and shows the iconp drawable until it arrives.
					Glide.with(context).load(MyApplication.imgActivity + image).placeholder(R.drawable.iconp).into(welcome_iv);
					time2(3);//图片加载三秒
					// Tapping the skip text routes at once, using the same rules as time2.
					welcome_tiguo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityManager am = (ActivityManager) WelcomeActivity.this.getSystemService(ACTIVITY_SERVICE);
							ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
							if (SP.getQueryPhone(context) != null ||
									SP.getQQ(context) != null ||
									SP.getWeixin(context) != null) {
								if (SP.getUserNames() == null || SP.getUserNames().equals("")) {
									if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
										Intent it1 = new Intent(context, MainActivity.class);
										WelcomeActivity.this.startActivity(it1);
									}
								} else {
									if (SP.getUserNames().equals("1")) {
										if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
											Intent i = new Intent(context, MainActivity.class);
											WelcomeActivity.this.startActivity(i);
										}
									} else {
										if (!cn.getClassName().equals("com.sytalia.daiyu.my.activity.BootActivity")) {
											Intent i = new Intent(context, BootActivity.class);
											WelcomeActivity.this.startActivity(i);
										}
									}
								}
								WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
							} else {
								if (!cn.getClassName().equals("com.sytalia.daiyu.RegisterActivity")) {
									Intent it1 = new Intent(context, RegisterActivity.class);
									WelcomeActivity.this.startActivity(it1);
								}
							}
							WelcomeActivity.this.finish();
							WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
						}
					});
				} else {
					// Routes without showing the image.
					ActivityManager am = (ActivityManager) WelcomeActivity.this.getSystemService(ACTIVITY_SERVICE);
					ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
					if (SP.getQueryPhone(context) != null ||
							SP.getQQ(context) != null ||
							SP.getWeixin(context) != null) {
						if (SP.getUserNames() == null || SP.getUserNames().equals("")) {
							if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
								Intent it1 = new Intent(context, MainActivity.class);
								WelcomeActivity.this.startActivity(it1);
							}
						} else {
							if (SP.getUserNames().equals("1")) {
								if (!cn.getClassName().equals("com.sytalia.daiyu.MainActivity")) {
									Intent i = new Intent(context, MainActivity.class);
									WelcomeActivity.this.startActivity(i);
								}
							} else {
								if (!cn.getClassName().equals("com.sytalia.daiyu.my.activity.BootActivity")) {
									Intent i = new Intent(context, BootActivity.class);
									WelcomeActivity.this.startActivity(i);
								}
							}
						}
						WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
					} else {
						if (!cn.getClassName().equals("com.sytalia.daiyu.RegisterActivity")) {
							Intent it1 = new Intent(context, RegisterActivity.class);
							WelcomeActivity.this.startActivity(it1);
						}
					}
					WelcomeActivity.this.finish();
					WelcomeActivity.this.overridePendingTransition(0, android.R.anim.fade_in);// 设置淡入淡出动画
				}
			}
		}.start();
	}

	//随机产生1~10的数，大于3时显示启动图片
	public void randomNum() {
		Random random = new Random();
		// nextInt(10) gives 0 to 9, the % 10 leaves it unchanged, and +1 shifts the range to 1 to
		// 10; for example, 0 becomes 1 and 9 becomes 10.
		num = random.nextInt(10) % 10 + 1;//1~10的整形数据
	}


	/**
	 * Submits 14 SubThread tasks (i from 0 to 13) to a 50-thread pool, so all can run at once. It
	 * then blocks the calling thread, polling every 200 ms, until they finish, and sends
	 * LOAD_BASEDATE_SUCCESS. An interruption sends LOAD_BASEDATE_ERROR instead.
	 */
	private void getThredData() {
		try {
			// 创建固定大小的线程池
			ExecutorService pool = Executors.newFixedThreadPool(50);
			for (int i = 0; i < 14; i++) {// 创建多个并发任务
				pool.execute(new SubThread(i, context));
			}
			// 关闭线程池
			pool.shutdown();
			// 等待所有任务结束
			while (!pool.isTerminated()) {
				Thread.sleep(200);
			}
			System.out.println("结束了！");
			handler.sendEmptyMessage(LOAD_BASEDATE_SUCCESS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_BASEDATE_ERROR);
		}
	}

	/**
	 * Each call starts a new thread that runs one step and then calls getGameOr with the next
	 * step, so the requests run strictly one after another. The order is 0 to 12, then 121, 13 and
	 * 122 to 132; step 132 makes no further call, and an unmatched value ends the chain.
	 */
	private void getGameOr(final int data) {
		new Thread() {
			public void run() {
				switch (data) {
					case 0: // 获取所有区服
						String str_yx = JsonUtil.queryGameAll("GetArea", "1", 0);
						Map<String, Object> map_yx = HttpUtil.getMapForJson(str_yx);
						// A failed first step sends LOAD_BASEDATA_FAIL, yet the chain still goes
						// on to step 1.
						if (map_yx != null) {
							// An empty Data is not saved, so any value already stored stays in
							// place.
							if (!map_yx.get("Data").toString().equals("")) {
								SP.saveAreaYX(context, map_yx.get("Data").toString());
							}
						} else {
							handler.sendEmptyMessage(LOAD_BASEDATA_FAIL);
						}
						getGameOr(1);
						break;
					case 1: // 获取所有区服
						String str_wz = JsonUtil.queryGameAll("GetArea", "2", 0);
						Map<String, Object> map_wz = HttpUtil.getMapForJson(str_wz);
						if (map_wz != null && !map_wz.get("Data").toString().equals("")) {
							SP.saveAreaWZ(context, map_wz.get("Data").toString());
						}
						getGameOr(2);
						break;
					case 2: // 获取价格
						String str_yxprice = JsonUtil.queryGameAll("GetLevelPrice", "1", 1);
						Map<String, Object> map_yxprice = HttpUtil.getMapForJson(str_yxprice);
						// Price and level steps save Data whenever the reply parses, even if Data
						// is empty.
						if (map_yxprice != null) {
							SP.saveAreaYXprice(context, map_yxprice.get("Data").toString());
						}
						getGameOr(3);
						break;
					case 3: // 获取价格
						String str_yxpriceTwo = JsonUtil.queryGameAll("GetLevelPrice", "1", 2);
						Map<String, Object> map_yxpriceTwo = HttpUtil.getMapForJson(str_yxpriceTwo);
						if (map_yxpriceTwo != null) {
							SP.saveAreaYXpriceTwo(context, map_yxpriceTwo.get("Data").toString());
						}
						getGameOr(4);
						break;
					case 4: // 获取价格
						String str_yxpriceThree = JsonUtil.queryGameAll("GetLevelPrice", "1", 3);
						Map<String, Object> map_yxpriceThree = HttpUtil.getMapForJson(str_yxpriceThree);
						if (map_yxpriceThree != null) {
							SP.saveAreaYXpriceThree(context, map_yxpriceThree.get("Data").toString());
						}
						getGameOr(5);
						break;
					case 5: // 获取价格
						String str_wzprice = JsonUtil.queryGameAll("GetLevelPrice", "2", 1);
						Map<String, Object> map_wzprice = HttpUtil.getMapForJson(str_wzprice);
						if (map_wzprice != null) {
							SP.saveAreaWZprice(context, map_wzprice.get("Data").toString());
						}
						getGameOr(6);
						break;
					case 6: // 获取价格
						String str_wzpriceTwo = JsonUtil.queryGameAll("GetLevelPrice", "2", 2);
						Map<String, Object> map_wzpriceTwo = HttpUtil.getMapForJson(str_wzpriceTwo);
						if (map_wzpriceTwo != null) {
							SP.saveAreaWZpriceTwo(context, map_wzpriceTwo.get("Data").toString());
						}
						getGameOr(7);
						break;
					case 7: // 获取价格
						String str_wzpriceThree = JsonUtil.queryGameAll("GetLevelPrice", "2", 3);
						Map<String, Object> map_wzpriceThree = HttpUtil.getMapForJson(str_wzpriceThree);
						if (map_wzpriceThree != null) {
							SP.saveAreaWZpriceThree(context, map_wzpriceThree.get("Data").toString());
						}
						getGameOr(8);
						break;
					case 8: // 等级
						String str_yxlevel = JsonUtil.queryGameLevel("GetLevel", "1");
						Map<String, Object> map_yxlevel = HttpUtil.getMapForJson(str_yxlevel);
						if (map_yxlevel != null) {
							SP.saveLevelYX(context, map_yxlevel.get("Data").toString());
						}
						getGameOr(9);
						break;
					case 9: // 等级
						String str_wzlevel = JsonUtil.queryGameLevel("GetLevel", "2");
						Map<String, Object> map_wzlevel = HttpUtil.getMapForJson(str_wzlevel);
						if (map_wzlevel != null) {
							SP.saveLevelWZ(context, map_wzlevel.get("Data").toString());
						}
						getGameOr(10);
						break;
					case 10: // 获取所有区服
						String str_jd = JsonUtil.queryJdGamePrice(context, "GetArea", "0");
						Map<String, Object> map_jd = HttpUtil.getMapForJson(str_jd);
						if (map_jd != null) {
							SP.saveAreaJD(context, map_jd.get("Data").toString());
						}
						getGameOr(11);
						break;
					case 11: // 获取价格
						String str_price_boy = JsonUtil.queryJdGamePrice(context, "GetLevelPrice", "2");
						Map<String, Object> map_jdPriceboy = HttpUtil.getMapForJson(str_price_boy);
						if (map_jdPriceboy != null) {
							SP.saveAreaJDprice(context, map_jdPriceboy.get("Data").toString());
						}
						getGameOr(12);
						break;
					case 12: // 获取价格
						String str_price_girl = JsonUtil.queryJdGamePrice(context, "GetLevelPrice", "3");
						Map<String, Object> map_jdPricegirl = HttpUtil.getMapForJson(str_price_girl);
						if (map_jdPricegirl != null) {
							SP.saveAreaJDpriceGirl(context, map_jdPricegirl.get("Data").toString());
						}
						// After step 12 the chain runs step 121 before returning to step 13.
						getGameOr(121);
						break;
					case 121: // 获取价格
						String general = JsonUtil.queryJdGamePrice(context, "GetLevelPrice", "1");
						Map<String, Object> map_jdpriceGeneral = HttpUtil.getMapForJson(general);
						if (map_jdpriceGeneral != null) {
							SP.saveAreaJDpriceGeneral(context, map_jdpriceGeneral.get("Data").toString());
						}
						getGameOr(13);
						break;
					case 13: // 等级
						String str_jglevel = JsonUtil.queryGameLevel("GetLevel", "3");
						Map<String, Object> map_jglevel = HttpUtil.getMapForJson(str_jglevel);
						if (map_jglevel != null) {
							SP.saveLevelJd(context, map_jglevel.get("Data").toString());
							// Steps 13, 130 and 131 also check Message. A parsed but unmatched
							// Message sends LOAD_BASEDATE_ERROR, which opens registration,
							// although Data has already been saved. An unparseable reply sends
							// LOAD_BASEDATA_FAIL, and the chain continues in both cases.
							if (!map_jglevel.get("Message").toString().equals("成功")) {
								handler.sendEmptyMessage(LOAD_BASEDATE_ERROR);
							}
						} else {
							handler.sendEmptyMessage(LOAD_BASEDATA_FAIL);
						}
						getGameOr(122);
						break;
					case 122: // 获取价格
						String cj = JsonUtil.queryCjGamePrice(context, "GetLevelPrice", "1");
						Map<String, Object> cjPricegeneral = HttpUtil.getMapForJson(cj);
						if (cjPricegeneral != null) {
							SP.saveAreagenpriceGeneral(context, cjPricegeneral.get("Data").toString());
						}
						getGameOr(123);
						break;
					case 123: // 获取价格
						String qj = JsonUtil.queryQjGamePrice(context, "GetLevelPrice", "1");
						Map<String, Object> qjPricegeneral = HttpUtil.getMapForJson(qj);
						if (qjPricegeneral != null) {
							SP.saveAreaQjpriceGeneral(context, qjPricegeneral.get("Data").toString());
						}
						getGameOr(124);
						break;
					case 124: // 获取价格
						String cjgirl = JsonUtil.queryCjGamePrice(context, "GetLevelPrice", "3");
						Map<String, Object> cjPricegirl = HttpUtil.getMapForJson(cjgirl);
						if (cjPricegirl != null) {
							SP.saveAreaGirlpriceGeneral(context, cjPricegirl.get("Data").toString());
						}
						getGameOr(125);
						break;
					case 125: // 获取价格
						String qjgril = JsonUtil.queryQjGamePrice(context, "GetLevelPrice", "3");
						Map<String, Object> qjGril = HttpUtil.getMapForJson(qjgril);
						if (qjGril != null) {
							SP.saveAreaQjGirlpriceGeneral(context, qjGril.get("Data").toString());
						}
						getGameOr(126);
						break;
					case 126: // 获取价格
						String superCj = JsonUtil.queryCjGamePrice(context, "GetLevelPrice", "2");
						Map<String, Object> cjPriceHelp = HttpUtil.getMapForJson(superCj);
						if (cjPriceHelp != null) {
							SP.saveAreaSupperriceGeneral(context, cjPriceHelp.get("Data").toString());
						}
						getGameOr(127);
						break;
					case 127: // 获取价格
						String suppierQj = JsonUtil.queryQjGamePrice(context, "GetLevelPrice", "2");
						Map<String, Object> qjPriceHelp = HttpUtil.getMapForJson(suppierQj);
						if (qjPriceHelp != null) {
							SP.saveAreaQjSupperrpriceGeneral(context, qjPriceHelp.get("Data").toString());
						}
						getGameOr(128);
						break;
					case 128: // 获取所有区服
						String str_cj = JsonUtil.queryGameAll("GetArea", "4", 0);
						Map<String, Object> mapCj = HttpUtil.getMapForJson(str_cj);
						if (mapCj != null && !mapCj.get("Data").toString().equals("")) {
							SP.saveAreaCj(context, mapCj.get("Data").toString());
						}
						getGameOr(129);
						break;
					case 129: // 获取所有区服
						String str_qj = JsonUtil.queryGameAll("GetArea", "5", 0);
						Map<String, Object> mapQj = HttpUtil.getMapForJson(str_qj);
						if (mapQj != null && !mapQj.get("Data").toString().equals("")) {
							SP.saveAreaQj(context, mapQj.get("Data").toString());
						}
						getGameOr(130);
						break;
					case 130: // 等级
						String str_levelcj = JsonUtil.queryGameLevel("GetLevel", "4");
						Map<String, Object> map_levelcj = HttpUtil.getMapForJson(str_levelcj);
						if (map_levelcj != null) {
							SP.saveLevelCj(context, map_levelcj.get("Data").toString());
							if (!map_levelcj.get("Message").toString().equals("成功")) {
								handler.sendEmptyMessage(LOAD_BASEDATE_ERROR);
							}
						} else {
							handler.sendEmptyMessage(LOAD_BASEDATA_FAIL);
						}
						getGameOr(131);
						break;
					case 131: // 等级
						String str_levelqj = JsonUtil.queryGameLevel("GetLevel", "5");
						Map<String, Object> map_levelqj = HttpUtil.getMapForJson(str_levelqj);
						if (map_levelqj != null) {
							SP.saveLevelQj(context, map_levelqj.get("Data").toString());
							if (!map_levelqj.get("Message").toString().equals("成功")) {
								handler.sendEmptyMessage(LOAD_BASEDATE_ERROR);
							}
						} else {
							handler.sendEmptyMessage(LOAD_BASEDATA_FAIL);
						}
						getGameOr(132);
						break;
					case 132: // 获取所有区服
						String str_mean = JsonUtil.queryGameAll("GetArea", "6", 0);
						Map<String, Object> mapMean = HttpUtil.getMapForJson(str_mean);
						if (mapMean != null && !mapMean.get("Data").toString().equals("")) {
							SP.saveAreaAp(context, mapMean.get("Data").toString());
						}
						// The last step of the chain; it makes no further call.
						break;
				}
			}
		}.start();

	}

	/**
	 * Back calls MyApplication.exit and returns true, so the default finish does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			MyApplication.exit(context);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_go_login:
				// An empty password shows a toast and sends nothing.
				if (et_input_login_mima.getText().toString().length() == 0) {
					ToastMessage.show(context, "请输入登录密码");
					return;
				}
				// The password is saved before the request, so later credential checks on resume
				// reuse it.
				SP.saveMm(context, et_input_login_mima.getText().toString());
				// The handler's result branches close this dialog.
				HttpUtil.showProgress(context, "登录中...");
				final long lTimeCuo = System.currentTimeMillis();
				final Map<String, String> values = new HashMap<String, String>();
				values.put("LoginModel", "2");
				values.put("Phone", SP.getQueryPhone(context));
				values.put("password", et_input_login_mima.getText().toString());
				values.put("PhoneModel", SystemUtil.getSystemModel());// 手机
				values.put("SerialNumber", getSerialNumber());// 手机序列号
				values.put("Timestamp", lTimeCuo + "");// 时间戳
				values.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo));
				new Thread() {
					public void run() {
						String url = MyApplication.IP_USER + "Login";
						String str = JsonUtil.getPostData(url, values);
						Message ms = new Message();
						ms.obj = str;
						ms.what = LOGIN_SUCCESS;
						handler.sendMessage(ms);
					};
				}.start();
				break;
			case R.id.tv_find_mima:
				// 找回密码
				Intent it = new Intent(context, FindPasswordActivity.class);
				// All spaces are removed from the stored phone, so "1 2 3" becomes "123".
				it.putExtra("phoneNum", SP.getQueryPhone(context).replace(" ", ""));
				startActivity(it);
				break;
			case R.id.iv_go_left:
				// The back arrow reuses the registration route: it opens RegisterActivity and
				// finishes this screen.
				handler.sendEmptyMessage(LOAD_BASEDATE_ERROR);
				break;
		}
	}

	/**
	 * If any one of the six permissions is missing, all six are requested together with request
	 * code 100 (BAIDU_READ_PHONE_STATE).
	 */
	public void showContacts() {
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// 申请获取权限
			ActivityCompat.requestPermissions((Activity) context,
					new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
							Manifest.permission.CALL_PHONE},
					BAIDU_READ_PHONE_STATE);

		}
	}
	/*
      广告表的查询
     */
	private void QueryAdvertising() {
		// The clock is read once, so the Timestamp and Nonstr query parameters match.
		final long lTimeCuo = System.currentTimeMillis();// 时间戳
		new Thread() {
			public void run() {
				URL url = null;
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME + "GetStartAdvertising");
					sb.append("?Timestamp=").append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					url = new URL(sb.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(), "utf-8"));
					// Only the first line of the response is read. An empty line sends code 10 and
					// any other text sends code 18. A null line (an empty stream) throws on equals
					// and, like any network error, is caught and sends code 10, so every path
					// reaches routing.
					String StreamLines = reader.readLine();
					Message message = new Message();
					if (StreamLines.equals("")) {
						message.obj = "shibailo";
						message.what = 10;
						handler.sendMessage(message);
					} else {
						message.obj = StreamLines;
						message.what = 18;
						handler.sendMessage(message);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10);
				}
			};
		}.start();
	}

}
