/*
 * Binds a phone number to an account that signed in through WeChat or QQ, then logs in with that
 * number. init reads the sign-in type and its id and token from the launching Intent, and these
 * fields then steer every request and every later branch. Tapping the code label calls
 * getShortMessage. Submitting runs loginForPhone (RegisterUser), whose success reply starts
 * loginForPhone2 (Login). Each request runs on its own thread and returns its raw reply to the
 * shared handler on the main thread, tagged with one of the int codes, so all parsing, storage
 * writes and screen changes happen there in reply order.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.RegisterActivity;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.SystemUtil;
import com.sytalia.daiyu.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 绑定新的手机号界面
 * 
 */
public class BindNewPhoneNumberActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Input and button views are looked up once in init and read again inside the handler
	 * callbacks, so they must stay bound for the life of the screen.
	 */
	private EditText et_bind_phone_number;
	private EditText et_bind_phone_yzm;
	private EditText et_bind_phone_mima;
	private EditText et_yqm;
	private TextView tv_bind_phone_time;
	private Button iv_bind_phone_login;
	private Context context;
	/**
	 * Holds the phoneType Intent extra; "weixin" selects the WeChat fields and parameters, and any
	 * other value is handled as QQ both here and in the handler.
	 */
	private String phoneType;
	private String WeiXinId;
	private String WeiXinToken;
	private String QQID;
	private String QQToken;
	/**
	 * Countdown that blocks repeat code requests; it is created in init and started only when a
	 * code request succeeds.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, because the platform rejects feature
		// requests once content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 判断版本号执行
		if (Build.VERSION.SDK_INT >= 19) {
			// FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why the version check
			// guards it.
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} 
		setContentView(R.layout.resert_activity_set_bind_new_phone_number);
		// Kept as the Context for toasts, progress dialogs and storage calls made from the handler
		// and the watcher.
		context=this;
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		//设置定时器
		time = new TimeCount(60000, 1000);
		//获取手机类型
		phoneType=getIntent().getStringExtra("phoneType");
		// The phoneType extra must be present, since equals is called on it directly; only the
		// pair of ids matching the type is read, and the other pair stays null.
		if(phoneType.equals("weixin")){
			WeiXinId=getIntent().getStringExtra("WeiXinId");
			WeiXinToken=getIntent().getStringExtra("WeiXinToken");
		}else{
			QQID=getIntent().getStringExtra("QQID");
			QQToken=getIntent().getStringExtra("QQToken");
		}
		
		//输入框和文本框
		et_bind_phone_number = (EditText) findViewById(R.id.et_bind_phone_number);
		// All three required fields share one watcher, so any edit rechecks whether the submit
		// button may be enabled.
		et_bind_phone_number.addTextChangedListener(mLoginTextWatcher);
		et_bind_phone_yzm = (EditText) findViewById(R.id.et_bind_phone_yzm);
		et_bind_phone_yzm.addTextChangedListener(mLoginTextWatcher);
		et_bind_phone_mima = (EditText) findViewById(R.id.et_bind_phone_mima);
		et_bind_phone_mima.addTextChangedListener(mLoginTextWatcher);
		// The invitation code field gets no watcher because it is optional and is checked only on
		// submit.
		et_yqm=(EditText) findViewById(R.id.et_yqm);
		tv_bind_phone_time = (TextView) findViewById(R.id.tv_bind_phone_time);
		tv_bind_phone_time.setOnClickListener(this);
		iv_bind_phone_login = (Button) findViewById(R.id.iv_bind_phone_login);
		iv_bind_phone_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bind_phone_time:
			// Only emptiness is checked here; the number is sent exactly as typed, spaces
			// included.
			if(et_bind_phone_number.getText().toString().length()==0){
				ToastMessage.show(context, "手机号不能为空");
				return;
			}
			HttpUtil.showProgress(context, "获取验证码中...");
			// Type "0" is passed through as the type query parameter of GetShortMessage.
			getShortMessage(et_bind_phone_number.getText().toString(), "0");
			break;
		case R.id.iv_bind_phone_login:
			if(et_bind_phone_number.getText().toString().length()==0){
				ToastMessage.show(context, "手机号不能为空");
				return;
			}
			if(et_bind_phone_yzm.getText().toString().length()==0){
				ToastMessage.show(context, "验证码不能为空");
				return;
			}
			if(et_bind_phone_mima.getText().toString().length()==0){
				ToastMessage.show(context, "密码不能为空");
				return;
			}
			// Accepts an empty code or exactly six characters; for example, 3 characters is
			// rejected, while 0 or 6 goes through.
			if(et_yqm.getText().length()!=6 && et_yqm.getText().length()!=0){
				Toast.makeText(context, "邀请码只能为6位或不填", Toast.LENGTH_LONG).show();
				return;
			}
			// The dialog shown here is dismissed by the GET_PHONE_MIMA branch of the handler when
			// the reply arrives.
			HttpUtil.showProgress(context, "号码绑定中...");
			//绑定已登录第三方的新手机号
			loginForPhone(et_bind_phone_number.getText().toString(), et_bind_phone_mima.getText().toString(), et_bind_phone_yzm.getText().toString());
			break;
		}
	}
	
	/**
	 * count down time
	 * 
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Built in init as 60000 ms total with a 1000 ms tick.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
	
		@Override
		public void onFinish() {// 计时完毕时触发
			// Turns the label back into a working "get code" button once the minute has passed.
			tv_bind_phone_time.setText("获取");
			tv_bind_phone_time.setClickable(true);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick shows whole seconds left; for example, 59000 ms remaining gives 59000 /
			// 1000 = 59, shown as "59s".
			tv_bind_phone_time.setClickable(false);
			tv_bind_phone_time.setText(millisUntilFinished / 1000 + "s");
		}
	}
	
	/**
	 * Values for Message.what that tell handleMessage which request a reply belongs to.
	 */
	private final int NEW_PHONE_YZM=1;
	private final int UPDETE_PHONE_NUMBER_SUCCESS=2;
	private final int BIND_NEW_PHONE_NUMBER_SUCCESS=3;
	private final int GET_PHONE_MIMA=4;
	private final int LOAD_POST_DATA_MESSAGE=5;
	/**
	 * Built on the main thread when the activity is created, so the worker threads' messages are
	 * handled on the UI thread, where view and dialog calls are allowed.
	 */
	private Handler handler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//获取新手机验证码
			case NEW_PHONE_YZM:
				HttpUtil.dismissProgress();
				// msg.obj is the raw reply string; it is null when getShortMessage hit an
				// exception.
				String data1= (String) msg.obj;
				Map<String, Object> resultMap1=HttpUtil.getMapForJson(data1);
				if(resultMap1==null){
					return;
				}
				// Success is detected only by the reply's Message field equalling "成功"; any other
				// text is shown to the user as given.
				if(resultMap1.get("Message").toString().equals("成功")){
					time.start();
					ToastMessage.show(context, "验证码获取成功！");
				}else{
					ToastMessage.show(context, resultMap1.get("Message").toString());
				}
				break;
			//修改手机号
			case UPDETE_PHONE_NUMBER_SUCCESS:
				HttpUtil.dismissProgress();
				String data4= (String) msg.obj;
				Map<String, Object> resultMap2=HttpUtil.getMapForJson(data4);
				if(resultMap2==null){
					return;
				}
				if(resultMap2.get("Message").toString().equals("成功")){
					finish();
					// Also closes the earlier screen in the flow through its static instance, so
					// that screen must still be alive here.
					SetBindOldPhoneNumberActivity.instance.finish();
					ToastMessage.show(context, "手机号码修改成功");
				}else{
					ToastMessage.show(context, resultMap2.get("Message").toString());
				}
				break;
			//绑定新手机号
			case BIND_NEW_PHONE_NUMBER_SUCCESS:
				HttpUtil.dismissProgress();
				String data3= (String) msg.obj;
				Map<String, Object> resultMap3=HttpUtil.getMapForJson(data3);
				if(resultMap3==null){
					return;
				}
				if(resultMap3.get("Message").toString().equals("成功")){
					ToastMessage.show(context, "手机号码绑定成功");
					// The number is read from the input again at reply time, so edits made while
					// the request was pending are what gets saved.
					SP.saveUserPhone(et_bind_phone_number.getText().toString());
					SP.clearPhoneNumber(context);
					// Keeps the credential of the current sign-in type, clears the other one, and
					// for WeChat also closes the WeChat entry screen.
					if(phoneType.equals("weixin")){
						SP.saveWeixin(context, SP.getUserWeiXin());
						SP.clearQQ(context);
						WXEntryActivity.instance.finish();
					}else{
						SP.clearWeixin(context);
						SP.saveQQ(context, SP.getUserQQ());
					}
					RegisterActivity.instance.finish();
					Intent mainIntent=new Intent(context,MainActivity.class);
					startActivity(mainIntent);
					finish();
				}else{
					ToastMessage.show(context, resultMap3.get("Message").toString());
				}				
				break;
			//登录新注册的使用手机号登录的账号
			case GET_PHONE_MIMA:
				HttpUtil.dismissProgress();
				String data= (String) msg.obj;
				Log.i("6666666666666", data);
				Map<String, Object> resultMap=HttpUtil.getMapForJson(data);
				if(resultMap==null){
					ToastMessage.show(context, "绑定出错");
					return;
				}
				if(resultMap.get("Message").toString().equals("成功")){
					// Data holds a nested JSON object; it is parsed only to obtain the ID for the
					// register event below, and a null result just skips that event.
					Map<String, Object> resultMap10=HttpUtil.getMapForJson(resultMap.get("Data").toString());
					ToastMessage.show(context, "手机号码绑定成功");
					// Starts the Login request right away; its reply cannot be handled before the
					// storage writes below finish, because it is queued to this same main-thread
					// handler.
					BindNewPhoneNumberActivity.this.loginForPhone2(et_bind_phone_number.getText().toString(), et_bind_phone_mima.getText().toString());
					SP.saveUserPhone(et_bind_phone_number.getText().toString());
					SP.clearPhoneNumber(context);
					if(phoneType.equals("weixin")){
						SP.saveWeixin(context, SP.getUserWeiXin());
						SP.clearQQ(context);
						WXEntryActivity.instance.finish();
					}else{
						SP.clearWeixin(context);
						SP.saveQQ(context, SP.getUserQQ());
					}	
					// The "__register" event is sent only when Data parsed, and it carries the new
					// user's ID as "userid".
					if(resultMap10!=null){
						Map<String,String> param=new HashMap<String, String>();
						param.put("userid", resultMap10.get("ID").toString());
						MobclickAgent.onEvent(context, "__register",param);
					}			
				}else{
					ToastMessage.show(context, resultMap.get("Message").toString());
				}
				break;
			case LOAD_POST_DATA_MESSAGE:
				HttpUtil.dismissProgress();
				String data2 = (String) msg.obj;
				

				Map<String, Object> dataMap4 = HttpUtil.getMapForJson(data2);

				if (dataMap4 == null) {
					ToastMessage.show(context, "服务器异常，请稍后再试！");
					return;
				}

				if (dataMap4.get("Message").toString().equals("成功")) {

					User user = new User();
					// Data is wrapped in brackets so that getListForJson, which parses an array,
					// can read the single user object as a list of one.
					String jsonArray = "[" + dataMap4.get("Data").toString() + "]";
					List<Map<String, Object>> listMap = HttpUtil.getListForJson(jsonArray);
					if (listMap.isEmpty()) {
						ToastMessage.show(context, "登录出错，请稍后再试！");
						return;
					}
					// The inner loop sets the same fields from fixed keys on each pass, so the
					// user object ends up holding the values of the last map in the list.
					for (Map<String, Object> myselfMap : listMap) {
						for (String key : myselfMap.keySet()) {
							user.setId(Integer
									.parseInt(myselfMap.get("ID").toString()));
							user.setToken(myselfMap.get("Token").toString());
							user.setQq(myselfMap.get("QQ").toString());
							user.setWeixin(myselfMap.get("WeiXin").toString());
							user.setTokenName(myselfMap.get("Code").toString());
							user.setPhone(myselfMap.get("Phone").toString());
							user.setUsername(myselfMap.get("UserName").toString());
							user.setSex(myselfMap.get("Sex").toString());
							user.setProvince(myselfMap.get("Province").toString());
							user.setCity(myselfMap.get("City").toString());
							user.setCreatetime(Tools.dateToStrLong(Tools.transform(myselfMap.get("CreateTime").toString())));
							user.setTotalmoney(Double.parseDouble(myselfMap.get("TotalMoney").toString()));
							user.setFrozenmoney(Double.parseDouble(myselfMap.get("FrozenMoney").toString()));
							user.setHeadimg(myselfMap.get("HeadImg").toString());
						}
					}
					
					//友盟登录统计
					Map map=new HashMap();
					// The "__login" event carries the numeric user ID read from the reply.
					map.put("userid", user.getId());
					MobclickAgent.onEvent(context, "__login",map);
					
					SP.saveUser(user);
					// When name or sex comes back empty, the server is asked to update them and
					// local storage receives defaults: an empty name and sex "0".
					if (user.getUsername().equals("")	|| user.getSex().equals("")) {
						JsonUtil.updateUserNameSex(user.getId(),user.getTokenName(), user.getUsername(), user.getSex());
						if (user.getUsername().equals("")) {
							SP.saveUserName("");
						}
						if (user.getSex().equals("")) {
							SP.saveUserSex(String.valueOf(0));
						}
					}
					// Spaces are stripped before saving; for example, "138 0013" is stored as
					// "1380013".
					SP.savePhoneNumberYzm(context,
							et_bind_phone_number.getText().toString().replace(" ", ""),
							et_bind_phone_number.getText().toString().replace(" ", ""));

					// After a successful login the app moves to BootActivity and closes both the
					// registration screen and this one.
					Intent intent = new Intent(context, BootActivity.class);
					startActivity(intent);
					RegisterActivity.instance.finish();
					finish();
				} else {
					ToastMessage.show(context, dataMap4.get("Message").toString());
				}
				break;
			}
		};
	};
	

	/**
	 * 登录新注册的使用手机号登录的账号
	 */
	private void loginForPhone(final String phoneNumber, String phoneMima,String yzm) {
		// The same millisecond value is sent as Timestamp and mixed into Nonstr, so both must come
		// from this single reading.
		long lTimeCuo = System.currentTimeMillis();
		final Map<String,String> params=new HashMap<String, String>();
		params.put("Phone", phoneNumber);
		params.put("Password", phoneMima);
		params.put("verification", yzm);
		params.put("InvitationCode", et_yqm.getText().toString());
		if(phoneType.equals("weixin")){
			params.put("WeiXin", WeiXinId);
			params.put("Token", WeiXinToken);
		}else{
			params.put("QQ", QQID);
			params.put("Token", QQToken);
		}
		
		params.put("Timestamp", lTimeCuo+"");
		// Nonstr is the MD5 of MyApplication.key joined with the timestamp as decimal text.
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo));
		params.put("SerialNumber", getIMEI());
		new Thread(){
			public void run() {
				// The reply string is sent back to the handler as-is under GET_PHONE_MIMA, whose
				// branch parses it and then calls loginForPhone2.
				String data=JsonUtil.getPostData(MyApplication.IP_USER+"RegisterUser", params);
				android.os.Message msg=new android.os.Message();
				msg.obj=data;
				msg.what=GET_PHONE_MIMA;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Logs in with phone and password (LoginModel "2") and stores the password locally first; the
	 * reply is handled under LOAD_POST_DATA_MESSAGE.
	 */
	private void loginForPhone2(final String phoneNumber, String phoneMima) {
		SP.saveMm(context, phoneMima);
		long lTimeCuo = System.currentTimeMillis();
		final Map<String,String> params=new HashMap<String, String>();
		params.put("LoginModel", "2");
		params.put("Phone", phoneNumber);
		params.put("password", phoneMima);
		params.put("PhoneModel", SystemUtil.getSystemModel());
		params.put("Timestamp", lTimeCuo+"");
		params.put("SerialNumber", getIMEI());
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo));
		new Thread(){
			public void run() {
				String data=JsonUtil.getPostData(MyApplication.IP_USER+"Login", params);
				android.os.Message msg=new android.os.Message();
				msg.obj=data;
				msg.what=LOAD_POST_DATA_MESSAGE;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * 绑定新的手机号
	 */
	private void bindPhoneNumber(final String phoneNumber, String phoneYzm, String phoneMima) {
		// Posts to BindPhone using the stored user id and token; its reply is routed to the
		// BIND_NEW_PHONE_NUMBER_SUCCESS branch.
		long lTimeCuo = System.currentTimeMillis();
		final Map<String,String> params=new HashMap<String, String>();
		params.put("ID", SP.getUserId());
		params.put("Phone", phoneNumber);
		params.put("Password", phoneMima);
		params.put("verification", phoneYzm);
		params.put("Timestamp", lTimeCuo+"");
		// Unlike the other requests, this Nonstr also appends the stored user token before
		// hashing.
		params.put("Nonstr", JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));

		new Thread(){
			public void run() {
				String data=JsonUtil.getPostData(MyApplication.IP_USER+"BindPhone", params);
				android.os.Message msg=new android.os.Message();
				msg.obj=data;
				msg.what=BIND_NEW_PHONE_NUMBER_SUCCESS;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * 获取验证码
	 */
	private void getShortMessage(final String phoneNum,final String type) {
		// Declared final so the worker thread can use the same timestamp for both the Timestamp
		// and Nonstr query values.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					//1.用地址构建URL对象
					StringBuilder builder=new StringBuilder(MyApplication.IP_USER+"GetShortMessage");
					builder.append("?phone=");
					builder.append(phoneNum);
					builder.append("&type=");
					builder.append(type);
					builder.append("&Timestamp=");
					builder.append(lTimeCuo);
					builder.append("&Nonstr=");
					builder.append(JsonUtil.MD5(MyApplication.key+lTimeCuo));
					// The phone number is appended to the query string without URL encoding,
					// exactly as typed.
					URL url = new URL(builder.toString());
					//2.手机连接网络
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					//3.获取网络传过来的数据
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(urlConnection.getInputStream(),
									"utf-8"));
					// Only the first line of the response body is read, so the reply is expected
					// on one line.
					String data = reader.readLine();
					android.os.Message msg = new android.os.Message();
					msg.obj = data;
					msg.what = NEW_PHONE_YZM;
					handler.sendMessage(msg);
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the handler still receives NEW_PHONE_YZM, with a null obj, so
					// the progress dialog shown in onClick is dismissed.
					handler.sendEmptyMessage(NEW_PHONE_YZM);
				}
				
			};
		}.start();
	}
	
	/**
	 * Enables the submit button and switches its background only while phone, code and password
	 * are all non-empty; the optional invitation code does not count.
	 */
	TextWatcher mLoginTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// All three fields are re-read on every change, whichever field fired the event.
			boolean Sign1 = et_bind_phone_number.getText().length() > 0;
			boolean Sign2 = et_bind_phone_yzm.getText().length() > 0;
			boolean Sign3 = et_bind_phone_mima.getText().length() > 0;
			if (Sign1 & Sign2 & Sign3) {
				iv_bind_phone_login.setBackgroundResource(R.drawable.subitimg);
				iv_bind_phone_login.setEnabled(true);
			} else {
				iv_bind_phone_login.setBackgroundResource(R.drawable.subitimgssss);
				iv_bind_phone_login.setEnabled(false);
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
	 * 获取IMEI码
	 */
	private String getIMEI(){
		                                  // Returns the device id for the SerialNumber parameter,
		                                  // or null when the permission is missing and getDeviceId
		                                  // throws SecurityException.
		                                  TelephonyManager telephonyManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		                                  try {
		                                  	return telephonyManager.getDeviceId();
		                                  } catch (SecurityException e) {
		                                  	e.printStackTrace();
		                                  	return null;
		                                  }
		}
	
}
