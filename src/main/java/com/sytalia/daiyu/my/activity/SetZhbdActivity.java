/*
 * Shows which of QQ, WeChat and phone are bound to the signed-in account, and starts the binding
 * flow for each. On creation the handler gets LOAD_PERSON, which fetches the profile on a
 * background thread and posts it back as GET_INFO_SUCCESS to set the flags, switch backgrounds and
 * phone text. QQ binding runs through a confirm dialog, then QQ login, then BaseUiListener stores
 * the openid and requests user info, then message 11 shows a second dialog, and bindQQ posts to
 * the server with BIND_QQ updating the switch. WeChat binding only sends an auth request through
 * api, and its bound state is kept in SP. Network calls run on plain threads and hand their
 * results to the handler, which does all UI work.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定
 */
public class SetZhbdActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Set to this activity in onCreate; used for dialogs, toasts and SP calls, including inside
	 * handler callbacks.
	 */
	private Context context;
	private CheckBox cb_weixin; // 绑定微信
	private CheckBox cb_qq; //绑定qq
	private TextView tv_up_phoneNumber; // 绑定或者修改手机号码
	private TextView tv_set_sj; // 显示手机号码
	
	/**
	 * Codes for handler messages; the QQ user-info result uses the literal 11 instead of a named
	 * constant.
	 */
	private final int LOAD_PERSON = 0;
	private final int GET_INFO_SUCCESS = 1;
	private final int BIND_WEIXIN = 2;
	private final int BIND_QQ = 3;

	private String qq; 
	private String weixin;
	private String phone;
	
	/**
	 * boolQQ and boolPhone are set from the profile response: boolQQ decides between the
	 * already-bound toast and the bind dialog, and boolPhone decides which phone screen opens.
	 */
	private boolean boolQQ = false;
	private boolean boolPhone = false;
	/**
	 * Stays false through the first onResume, which follows onCreate, so the SP check is skipped
	 * then; later resumes, such as returning from WeChat, refresh the WeChat switch from SP.
	 */
	private boolean booWX = false;
	
	/**
	 * Filled from the QQ login response in BaseUiListener and sent as the QQ value in bindQQ.
	 */
	private String openid;
	private final String APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Null until regToWx runs after the user confirms WeChat binding.
	 */
	public static IWXAPI api;
	private QQAuth mQQAuth;
	private Tencent mTencent;
	private UserInfo mInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_set_zhbd);
		context=this;
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.my_title_text);
		title.setText("账号绑定");
		ImageView img_left= (ImageView) findViewById(R.id.image_left);
		img_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_set_sj = (TextView) findViewById(R.id.tv_set_sj);
		tv_up_phoneNumber = (TextView) findViewById(R.id.tv_up_phoneNumber);
		tv_up_phoneNumber.setOnClickListener(this);
		
		cb_qq=(CheckBox) findViewById(R.id.cb_qq);
		cb_qq.setOnCheckedChangeListener(this);
		cb_weixin=(CheckBox) findViewById(R.id.cb_weixin);
		cb_weixin.setOnCheckedChangeListener(this);
		
		// Sent as a message, so queryGetOwnInfo runs on the main looper after init returns.
		handler.sendEmptyMessage(LOAD_PERSON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(booWX){
			if(SP.getBindWeixin(context)){
				cb_weixin.setBackgroundResource(R.drawable.kaiguan_up);
			}
		}
		booWX=true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isChecked is not used; each change of either box only starts that box's flow, and the
		// look comes from the background resource.
		switch (buttonView.getId()) {
		case R.id.cb_qq:
			
			if(boolQQ){
				ToastMessage.show(context,"您已绑定了QQ");
			}else{
				new CommomDialog(context, R.style.dialog, "您确定绑定QQ吗？", new CommomDialog.OnCloseListener() {

					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							HttpUtil.showProgress(context, "加载QQ中...");
							onClickLogin();
							dialog.dismiss();
						}
					}
				}).setTitle("提示").setPositiveButton("绑定").show();
			}
			break;
		case R.id.cb_weixin:
			// These two SP flags are written on every change of the WeChat box, even when it is
			// already bound.
			SP.isWeixinLogin(context, true);
			SP.isWeixinFenxiang(context, false);
			if(SP.getBindWeixin(context)){
				ToastMessage.show(context,"您已绑定了微信");
			}else{
				new CommomDialog(context, R.style.dialog, "您确定绑定微信吗？", new CommomDialog.OnCloseListener() {

					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							HttpUtil.showProgress(context, "加载微信中...");
							// regToWx must come before getCode, which uses api. The install check
							// runs after the request has been sent; if WeChat is missing, the
							// progress closes and the dialog stays open.
							regToWx();
							
							getCode();
							boolean isPaySupported = api.isWXAppInstalled();
							if(!isPaySupported){
								ToastMessage.show(context, "没有安装微信");
								HttpUtil.dismissProgress();
							}else{
								dialog.dismiss();
							}
						}
					}
				}).setTitle("提示").setPositiveButton("绑定").show();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_up_phoneNumber: //绑定手机或者修改手机
			Intent intent = new Intent();
			// A bound phone opens the screen for the old number; otherwise the new-number screen
			// opens with the extra "yzm".
			if (boolPhone) {
				intent.setClass(this, SetBindOldPhoneNumberActivity.class);
			} else {
				intent.setClass(this, SetBindNewPhoneNumberActivity.class);
				intent.putExtra("yzm", "yzm");
			}
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 绑定QQ号
	 */
	private void bindQQ(final String QQ) {
		// ctime goes into both Timestamp and the MD5 input (key + ctime + token), so the two
		// fields share one moment.
		final long ctime = System.currentTimeMillis();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("ID", SP.getUserId());
		map.put("QQ", QQ);
		map.put("Timestamp", ctime + "");
		map.put("Nonstr", JsonUtil.MD5(MyApplication.key + ctime + SP.getUserToken()));

		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; the raw response string goes to the handler as
				// BIND_QQ.
				String MetStr = JsonUtil.getPostData(MyApplication.IP_USER + "BindQQ",map);
				Message msg = new Message();
				msg.obj = MetStr;
				msg.what = BIND_QQ;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case LOAD_PERSON: // 加载个人信息
				queryGetOwnInfo();
				break;
			case GET_INFO_SUCCESS:
				// Parsed in three steps: the outer map, its Data string as JSON, then User wrapped
				// in brackets so it parses as a one-element list. If either map is null, the
				// handler returns with no change.
				Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
				if(map == null){
					return;
				}
				String Data = map.get("Data").toString();
				Map<String, Object> mapData = HttpUtil.getMapForJson(Data);
				if(mapData == null){
					return;
				}
				if (map.get("Message").toString().equals("成功")) {
					List<Map<String, Object>> list = HttpUtil.getListForJson("[" + mapData.get("User").toString() + "]");
					
					if (list.size() > 0) {
						qq = list.get(0).get("QQ").toString();
						weixin = list.get(0).get("WeiXin").toString();
						phone = list.get(0).get("Phone").toString();
					}
					// An empty string means unbound. If the list is empty, qq, weixin and phone
					// keep their earlier values; on a first load they are null, and
					// "".equals(null) is false, so they count as bound.
					if (!"".equals(qq)) {
						boolQQ = true;
						cb_qq.setBackgroundResource(R.drawable.kaiguan_up);
					} else {
						boolQQ = false;
						cb_qq.setBackgroundResource(R.drawable.kaiguan_down);
					}
					if (!"".equals(weixin)) {
						// WeChat state goes to SP instead of a field, so onResume and
						// onCheckedChanged read the same value.
						SP.isBindWeixin(context, true);
						cb_weixin.setBackgroundResource(R.drawable.kaiguan_up);
					} else {
						SP.isBindWeixin(context, false);
						cb_weixin.setBackgroundResource(R.drawable.kaiguan_down);
					}
					if (!"".equals(phone)) {
						boolPhone = true;
						tv_up_phoneNumber.setText("点击修改");
						tv_set_sj.setText("手机("+phone+")");
					} else {
						boolPhone = false;
						tv_up_phoneNumber.setText("点击绑定");
						tv_set_sj.setText("手机");
					}
				} else {
					ToastMessage.show(context,
							map.get("Message").toString());
				}
				break;
			case BIND_WEIXIN: 
				Map<String, Object> map2 = HttpUtil.getMapForJson((String) msg.obj);
				if(map2 == null){
					return;
				}
				if (map2.get("Message").toString().equals("成功")) {//绑定微信
					ToastMessage.show(context,"微信绑定成功");
				}else{
					ToastMessage.show(context,map2.get("Message").toString());
				}
				break;
			case BIND_QQ:
				// The progress is closed before parsing, so it also closes when the response
				// cannot be parsed.
				HttpUtil.dismissProgress();
				Map<String, Object> map3 = HttpUtil.getMapForJson((String) msg.obj);
				if(map3 == null){
					return;
				}
				if (map3.get("Message").toString().equals("成功")) {//绑定QQ
					boolQQ = true;
					cb_qq.setBackgroundResource(R.drawable.kaiguan_up);
					
					ToastMessage.show(context,"QQ绑定成功");
				}else{
					ToastMessage.show(context,map3.get("Message").toString());
				}
				break;
			// Carries the JSONObject from the QQ user-info request in updateUserInfo.
			case 11:
				HttpUtil.dismissProgress();
				if (openid == null) {
					ToastMessage.show(context, "QQ绑定异常，请稍后再试！");
					return;
				}
				JSONObject response = (JSONObject) msg.obj;
				// Either key lets the block run, but both are read; if one is missing, getString
				// throws, the exception is caught and no dialog appears.
				if (response.has("nickname") || response.has("gender")) {
					try {
						 final String sex = response.getString("gender").toString();
						 final String nickName = response.getString("nickname").toString();
						 
						 Tools.returnSexForInt(sex);
						 
						 new CommomDialog(context, R.style.dialog, "您是否绑定QQ(" + nickName + ")", new CommomDialog.OnCloseListener() {

							@Override
							public void onClick(Dialog dialog, boolean confirm) {
								if (confirm) {
									HttpUtil.showProgress(context, "绑定中...");
									bindQQ(openid);
									dialog.dismiss();
								}else{
									onClickLogin();
									dialog.dismiss();
								}
							}
						}).setTitle("提示").setPositiveButton("绑定").show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};
	
	/**
	 * 获取个人信息
	 */
	private void queryGetOwnInfo() {
		new Thread() {
			@Override
			public void run() {
				// Same thread-then-handler pattern as bindQQ, posting GET_INFO_SUCCESS.
				String MetStr = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
				Message msg = new Message();
				msg.obj = MetStr;
				msg.what = GET_INFO_SUCCESS;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void regToWx() {
		// A new api instance is created and registered on each confirmed WeChat bind.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID"); // 将app的id注册到微信
	}
	
	private void getCode() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo"; // 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
		// WeChat returns this value unchanged with its callback.
		req.state = "daiyu_wx_login"; // 用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf攻击
		api.sendReq(req); // 向微信请求code
	}
	
	private void onClickLogin() {
		mQQAuth = QQAuth.createInstance(APP_ID, context);
		mTencent = Tencent.createInstance(APP_ID, this);
		// Login starts only without a valid session. With one, both objects log out, and the same
		// tap does not log in again.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}
			};
			mQQAuth.login(this, "all", listener);
			mTencent.login(this, "all", listener);
		} else {
			mQQAuth.logout(this);
			mTencent.logout(this);
		}
	}

	private boolean ready(Context context) {
		if (mQQAuth == null) {
			return false;
		}
		boolean ready = mQQAuth.isSessionValid() && mQQAuth.getQQToken().getOpenId() != null;
		if (!ready) {
			Toast.makeText(context, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	private void updateUserInfo() {
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					ToastMessage.show(context, "QQ绑定异常，请稍后再试！");
					HttpUtil.dismissProgress();
				}

				@Override
				public void onComplete(final Object response) {
					// Hands the response to the handler, which builds the confirm dialog on the
					// main thread.
					Message msg = new Message();
					msg.obj = response;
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
	 * Shared QQ login callback; subclasses override doComplete, as onClickLogin does to request
	 * user info.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Replaces the loading text with a login text that stays until message 11 or an error
			// dismisses it.
			HttpUtil.dismissProgress();
			HttpUtil.showProgress(context, "QQ登录中...");
			JSONObject obj = (JSONObject)response;
	        // doComplete starts the user-info request before openid is assigned below; message 11
	        // reads openid only later, when the handler processes it.
	        doComplete(obj);
	        try {
				openid = obj.getString("openid").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void doComplete(JSONObject response) {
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
}
