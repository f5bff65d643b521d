/*
 * Drives phone-number registration: the user requests an SMS code, fills in the code, a password
 * and an optional invitation code, and the app registers and then logs in automatically. Each
 * network call runs on its own worker thread and returns its raw response to one shared Handler as
 * a Message tagged GET_PHONE_YZM, GET_PHONE_MIMA or LOAD_POST_DATA_MESSAGE. The Handler chains the
 * steps: a successful registration starts the login request, and a successful login saves the user
 * and opens the next screen. The order is fixed: the register button stays disabled until both the
 * code and password fields hold text.
 */
package com.sytalia.daiyu.register.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.RegisterActivity;
import com.sytalia.daiyu.UserXieyiActivity;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Views are bound in init, which onCreate skips when the network check fails, so click handling
 * and the text watcher only work after a successful check.
 */
public class RegisterPhoneActivity extends Activity implements OnClickListener{

	private EditText et_input_phone_number,et_daiyu_yzm,et_daiyu_mima,et_yqm;
	private TextView tv_phone_yzm,tv_user_xieyi,tv_ys,tv_time;
	private Button iv_login_phone,iv_login_phone2;
	private Context context;
	/**
	 * Holds the latest created instance in a static so other screens can reach it; it is set in
	 * onCreate and never cleared here.
	 */
	public static Activity instance;
	private View parentView;

	/**
	 * 请求码 获取手机验证码
	 */
	private final int GET_PHONE_YZM=0;
	/**
	 * 请求码 注册
	 */
	private final int GET_PHONE_MIMA=1;
	/**
	 * Built in init with 60000 ms total and 1000 ms ticks, and started only after the server
	 * confirms the SMS code was sent.
	 */
	private TimeCount time;
	/**
	 * Tags the login response, distinct from the values 0 and 1 used for the code request and
	 * registration.
	 */
	private static final int LOAD_POST_DATA_MESSAGE=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Translucent status bars only exist from API 19, so older devices keep the default window
		// flags.
		if (Build.VERSION.SDK_INT >= 19){
			LayoutParams prarms = getWindow().getAttributes();
			prarms.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}		
		parentView = getLayoutInflater().inflate(R.layout.activity_register_phone, null);
		this.setContentView(parentView);
		instance=this;
		context=this;
		String flag = MyApplication.checkNetWork(context);
		// A result of "0" returns before init, leaving every field unbound.
		if (flag.equals("0")) {
			return;
		}
		init();
	}

	/**
	 *  初始化控件
	 */
	private void init() {
		//还剩几秒重新获取
		time = new TimeCount(60000, 1000);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_time.setOnClickListener(this);
		et_input_phone_number=(EditText)findViewById(R.id.et_input_phone_number);
		et_daiyu_yzm=(EditText)findViewById(R.id.et_daiyu_yzm);
		et_daiyu_mima=(EditText)findViewById(R.id.et_daiyu_mima);
		et_yqm=(EditText)findViewById(R.id.et_yqm);
		// Only the code and password fields are watched; the phone and invitation fields do not
		// affect the button state.
		et_daiyu_yzm.addTextChangedListener(mRegTextWatcher);
		et_daiyu_mima.addTextChangedListener(mRegTextWatcher);
		tv_phone_yzm=(TextView)findViewById(R.id.tv_phone_yzm);
		iv_login_phone=(Button)findViewById(R.id.iv_login_phone);
		iv_login_phone.setOnClickListener(this);
		tv_user_xieyi=(TextView)findViewById(R.id.tv_user_xieyi);
		tv_user_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_user_xieyi.getPaint().setAntiAlias(true);
		tv_user_xieyi.setOnClickListener(this);
		tv_ys=(TextView)findViewById(R.id.tv_ys);
		tv_ys.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_ys.getPaint().setAntiAlias(true);
		tv_ys.setOnClickListener(this);
		
	}
	
	/**
	 * Recomputes the register button state on every edit of either watched field. With code "1234"
	 * and an empty password, the check yields false and the button is disabled with the grey
	 * image.
	 */
	TextWatcher mRegTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			boolean isChecked=(et_daiyu_yzm.getText().length()>0) & (et_daiyu_mima.getText().length()>0);
			if (isChecked) {
				iv_login_phone.setBackgroundResource(R.drawable.subitimg);
				iv_login_phone.setEnabled(true);
			} else {
				iv_login_phone.setBackgroundResource(R.drawable.subitimgssss);
				iv_login_phone.setEnabled(false);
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

	@Override
	public void onClick(View v) {
		
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_time:
			HttpUtil.showProgress(context,"获取验证码中...");
			// Spaces are stripped so a formatted entry such as "138 0000 0000" is sent as eleven
			// digits; the type argument is passed to the server unchanged.
			getShortMessage(et_input_phone_number.getText().toString().replace(" ", ""),"0");
			break;
		case R.id.iv_login_phone:
			// The non-short-circuit & means this returns only when both fields are empty; the text
			// watcher normally keeps the button disabled before that.
			boolean isEmpty=(et_daiyu_yzm.getText().length()<=0) & (et_daiyu_mima.getText().length()<=0);
			if(isEmpty){
				return;
			}
			// Accepts exactly 0 or 6 characters: length 5 shows the toast and stops, length 0
			// proceeds with an empty InvitationCode.
			if (et_yqm.getText().length()!=6&&et_yqm.getText().length()!=0) {
				Toast.makeText(context, "邀请码只能为6位或不填", Toast.LENGTH_LONG).show();
				return;
			}
			HttpUtil.showProgress(context,"注册中...");
			loginForPhone(et_input_phone_number.getText().toString().replace(" ", ""),et_daiyu_mima.getText().toString(),et_daiyu_yzm.getText().toString());
			break;

		case R.id.tv_user_xieyi:
			intent = new Intent(context, UserXieyiActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_ys:
			intent = new Intent(context, ActivityCenterMessage.class);
			intent.putExtra("strID", "63");
			intent.putExtra("strTitle", "隐私保护指引");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取验证码
	 * */
	private void getShortMessage(final String phoneNum,final String type) {
		// The same timestamp is sent as Timestamp and hashed with the app key into Nonstr, so the
		// two values always match within one request.
		final  long lTimeCuo= System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER+"GetShortMessage");
					sb.append("?phone=" + URLEncoder.encode(phoneNum, "utf-8"));
					sb.append("&type=" + type);
					sb.append("&Timestamp=" + lTimeCuo);
					String md5Source = MyApplication.key + lTimeCuo;
					String md5=JsonUtil.MD5(md5Source);
					sb.append("&Nonstr=" + md5);

					URL url = new URL(sb.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream(),"utf-8"));

					// Only the first line of the response body is read and handed to the Handler
					// as the JSON text.
					String line = reader.readLine();
					Message message = new Message();
					message.obj = line;
					message.what = GET_PHONE_YZM;
					handler.sendMessage(message);
					reader.close();

				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the message carries no obj, but it still uses GET_PHONE_YZM,
					// so the Handler dismisses the progress dialog.
					handler.sendEmptyMessage(GET_PHONE_YZM);
				}
			};
		}.start();
	}

	/**
	 * Acts as the resend lock: ticks keep the label unclickable and show the seconds left, and
	 * finish restores the "获取" label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_time.setText("获取");
			tv_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_time.setClickable(false);
			// Integer division truncates, so 59400 ms left shows "59s".
			tv_time.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * 用户注册
	 * @param phone 手机号
	 * @param password 密码
	 * @param verification 验证码
	 */
	private void loginForPhone(final String phone,final String password,final String verification) {
		// Registration sends the same Timestamp and Nonstr pair as the code request, plus the
		// device id, which may be null.
		final  long lTimeCuo= System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Phone", phone);
		params.put("Password", password);
		params.put("verification", verification);
		// The invitation code is read from the field at call time, not passed in like the other
		// values.
		params.put("InvitationCode", et_yqm.getText().toString());
		params.put("Timestamp", ""+lTimeCuo);
		String md5= JsonUtil.MD5(MyApplication.key+ lTimeCuo);
		params.put("Nonstr", md5);
		params.put("SerialNumber", getIMEI());
		new Thread() {
			public void run() {

				String result = JsonUtil.getPostData(MyApplication.IP_USER
						+"RegisterUser",params);

				Message message = new Message();
				message.obj = result;
				message.what = GET_PHONE_MIMA;
				handler.sendMessage(message);
			};
		}.start();
	}




	/**
	 * Login overload called only after a successful registration; it saves the password locally
	 * before sending, and its response comes back tagged LOAD_POST_DATA_MESSAGE.
	 */
	private void loginForPhone(final String phone,final String password){
		SP.saveMm(context, password);
		
		
		final  long lTimeCuo= System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("LoginModel", "2");
		params.put("Phone", phone);
		params.put("password", password);
		params.put("PhoneModel", SystemUtil.getSystemModel()); //手机平台型号
		params.put("Timestamp", ""+lTimeCuo);
		params.put("SerialNumber", getIMEI());
		String md5= JsonUtil.MD5(MyApplication.key+ lTimeCuo);
		params.put("Nonstr", md5);

		new Thread() {
			public void run() {

				String result = JsonUtil.getPostData(MyApplication.IP_USER
						+"Login",params);

				Message message = new Message();
				message.obj = result;
				message.what = LOAD_POST_DATA_MESSAGE;
				handler.sendMessage(message);
			};
		}.start();
	}
	
	
	/**
	 * 获取手机的序列号，取不到时返回null
	 * @return
	 */
	private String getSerialNumber(){
		String serial=null;
		try {
			// Reads the ro.serialno system property through reflection because SystemProperties is
			// not public API; any failure leaves serial null.
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getMethod("get",String.class);
			serial = (String)get.invoke(c,"ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}
	
	private String getIMEI(){
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// A missing phone-state permission raises SecurityException, which is turned into a
			// null return.
			return tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views, even though the
	 * messages come from worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message  msg){
			switch (msg.what) {
			case GET_PHONE_YZM:
				HttpUtil.dismissProgress();
				Map<String, Object> map1 = HttpUtil.getMapForJson((String) msg.obj);
				if (map1 == null) {
					ToastMessage.show(context, "获取验证码失败，请稍后再试！");
					break;
				}
				if (map1.get("Message").toString().equals("成功")) {
					// The countdown starts only on a "成功" reply; any other reply shows the server
					// message, and the button stays clickable.
					time.start();
					ToastMessage.show(context, map1.get("Data").toString());
				} else {
					ToastMessage.show(context, map1.get("Message").toString());
				}
				break;
			case GET_PHONE_MIMA:
				HttpUtil.dismissProgress();
				String s = (String) msg.obj;

				Log.i("6666666666666",s);
				Map<String, Object> map3 = HttpUtil.getMapForJson(s);

				if(map3==null){
					ToastMessage.show(context, "注册出错");
					return ;
				}

				if (map3.get("Message").toString().equals("成功")) {
					// Data is parsed again as its own JSON object; the analytics event is sent
					// only when that parse succeeds, but login proceeds either way.
					Map<String, Object> map4 = HttpUtil.getMapForJson(map3.get("Data").toString());
					ToastMessage.show(context, "注册成功");
					if (null != map4) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userid", map4.get("ID").toString());
						MobclickAgent.onEvent(context, "__register", map);
					}
					// Reuses the phone and password still in the fields, so editing them while
					// registration is in flight changes what is logged in.
					loginForPhone(et_input_phone_number.getText().toString().replace(" ", ""), et_daiyu_mima.getText().toString());
				} else {
					ToastMessage.show(context, map3.get("Message").toString());
				}
				break;


			case LOAD_POST_DATA_MESSAGE:
				HttpUtil.dismissProgress();

				String msgObj = (String) msg.obj;
				Map<String, Object> resultMap= HttpUtil.getMapForJson(msgObj);
				if(resultMap==null){
					ToastMessage.show(context, "服务器异常，请稍后再试！");
					return;
				}
				if(resultMap.get("Message").toString().equals("成功")){
					User user =new User();
					// Data is wrapped in brackets so a single object parses as a one-element list.
					List<Map<String, Object>> listdata1=HttpUtil.getListForJson("["+resultMap.get("Data").toString()+"]");
					if(listdata1.isEmpty()){
						ToastMessage.show(context, "登录出错，请稍后再试！");
						return;
					}
					// Each inner pass sets the same fields from the current map, so with several
					// maps the last one determines the user.
					for (Map<String, Object> map : listdata1) {
						Set<String> set = map.keySet();
						for (String string : set) {
							user.setId(Integer.parseInt(map.get("ID").toString()));
							user.setToken(map.get("Token").toString());
							user.setQq(map.get("QQ").toString());
							user.setWeixin(map.get("WeiXin").toString());
							user.setTokenName(map.get("Code").toString());
							user.setPhone(map.get("Phone").toString());
							user.setUsername(map.get("UserName").toString());
							user.setSex(map.get("Sex").toString());
							user.setProvince(map.get("Province").toString());
							user.setCity(map.get("City").toString());
							user.setCreatetime(Tools.dateToStrLong(Tools.transform(map.get("CreateTime").toString())));
							user.setTotalmoney(Double.parseDouble(map.get("TotalMoney").toString()));
							user.setFrozenmoney(Double.parseDouble(map.get("FrozenMoney").toString()));
							user.setHeadimg(map.get("HeadImg").toString());
						}
					}						
					Map map = new HashMap();
					map.put("userid", user.getId());
					MobclickAgent.onEvent(context, "__login", map);
					SP.saveUser(user);
					// A blank name or sex is sent back to the server and filled in locally: name
					// from the token name, sex as "0".
					if(user.getUsername().equals("")||user.getSex().equals("")){
						JsonUtil.updateUserNameSex(user.getId(), user.getTokenName(), user.getUsername(), user.getSex());

						if(user.getUsername().equals("")){
							// Long token names are cut to their last six characters, so "abcdefgh"
							// becomes "cdefgh"; shorter ones are kept whole.
							if(user.getTokenName().length()>6){
								SP.saveUserName(user.getTokenName().substring(user.getTokenName().length()-6));
							}else{
								SP.saveUserName(user.getTokenName());
							}
						}
						if(user.getSex().equals("")){
							SP.saveUserSex(String.valueOf(0));	
						}
					}
					// The stripped phone number is passed as both arguments.
					SP.savePhoneNumberYzm(context,et_input_phone_number.getText().toString().replace(" ", ""),et_input_phone_number.getText().toString().replace(" ", ""));
					SP.clearQQ(context);
					SP.clearWeixin(context);
					// Checks the parsed user values, not the local fallbacks, so a user with a
					// blank name or sex goes to BootActivity even after defaults were saved.
					if (user.getUsername().length()==0||user.getSex().length()==0) {
						Intent intent = new Intent(context, BootActivity.class);
						startActivity(intent);
						// Closes the screen that launched registration through its static
						// instance, then this one, so back navigation does not return to either.
						RegisterActivity.instance.finish();
						finish();
					}else {
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						RegisterActivity.instance.finish();
						finish();
					}

				}else{
					ToastMessage.show(context, resultMap.get("Message").toString());
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking and session tracking are paired with the matching calls in onPause.
		MobclickAgent.onPageStart("RegisterPhoneActivity");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterPhoneActivity");
		MobclickAgent.onPause(context);

	}

}
