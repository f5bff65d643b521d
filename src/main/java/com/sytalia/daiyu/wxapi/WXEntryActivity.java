/*
 * Receives every WeChat SDK callback. onCreate and onNewIntent pass the intent to the SDK, which
 * calls onReq or onResp. In onResp, a share flag in SP selects a share-result toast; otherwise a
 * successful auth code starts either a bind or a login request, chosen by another SP flag. The
 * request runs on a background thread, and its JSON reply comes back through the handler's what
 * code. The handler then closes the page, opens the phone-binding page, or opens the main screen.
 * The static instance lets the binding page close this page later.
 */
package com.sytalia.daiyu.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.RegisterActivity;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.BindNewPhoneNumberActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.SystemUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信回调页：微信登录（注册页）、绑定微信（账号绑定页）和分享的结果都回到这里。
 * 登录后没有手机号的账号转到绑定手机页，该页完成后关闭本页（instance）。
 * 用授权码换 openid 要访问微信的服务器，这里不访问：授权返回的 code 就当作微信号和 Token。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set in every onCreate, so it refers to the most recently created callback page.
	 */
	public static WXEntryActivity instance;
	/**
	 * Message what codes that tell the handler which request produced the reply.
	 */
	private static final int WX_LOGIN = 1;
	private static final int WX_BIND = 2;
	private Context context;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		context = this;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// When the intent is not a WeChat callback the SDK reports it as unhandled, and the page
		// closes immediately.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the latest callback when WeChat reuses this page.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not served; the page just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 调起微信前显示的“加载微信中...”
		HttpUtil.dismissProgress();
		// The share flag is checked first, so while it is set, any response, including an auth
		// one, is reported as a share result.
		if (SP.getWeixinFenxiang(context)) {
			ToastMessage.show(context, resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功"
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "分享取消" : "分享失败");
			finish();
			return;
		}
		// Only a successful SendAuth response continues. A user cancel gets its own message, and
		// every other failure is reported as an auth failure.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
			ToastMessage.show(context, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消授权" : "授权失败");
			finish();
			return;
		}
		String weixin = ((SendAuth.Resp) resp).code;
		// The same millisecond value goes into both Timestamp and the Nonstr hash, so the two sent
		// fields match.
		long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("WeiXin", weixin);
		params.put("Timestamp", lTimeCuo + "");
		final String url;
		final int what;
		// When this flag is set, the code is bound to the signed-in user, and the hash also covers
		// that user's token.
		if (SP.getWeixinLogin(context)) {
			// 绑定微信
			params.put("ID", SP.getUserId());
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
			url = MyApplication.IP_USER + "BindWeiXin";
			what = WX_BIND;
		} else {
			// 微信登录（LoginModel 1 为 QQ，2 为手机）
			params.put("LoginModel", "3");
			params.put("Token", weixin);
			params.put("PhoneModel", SystemUtil.getSystemModel());
			params.put("SerialNumber", Build.SERIAL);
			// The login hash covers only the key and the timestamp, since there is no user token
			// yet.
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo));
			url = MyApplication.IP_USER + "Login";
			what = WX_LOGIN;
		}
		HttpUtil.showProgress(context, "加载中...");
		// The post runs off the main thread. Its reply string reaches the handler as msg.obj,
		// tagged with what.
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = JsonUtil.getPostData(url, params);
				msg.what = what;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Constructed with the activity on the main thread, so handleMessage runs there and may touch
	 * views and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HttpUtil.dismissProgress();
			Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
			// An unparseable or empty reply closes the page without a message.
			if (map == null) {
				finish();
				return;
			}
			String message = map.get("Message").toString();
			if (msg.what == WX_BIND) {
				if (message.equals("成功")) {
					SP.isBindWeixin(context, true);
					ToastMessage.show(context, "微信绑定成功");
				} else {
					ToastMessage.show(context, message);
				}
				finish();
			} else if (message.equals("成功") || message.equals("该用户不存在")) {
				User user = getUser(map.get("Data").toString());
				SP.saveUser(user);
				// For an existing account missing a name or sex, the server is updated and local
				// defaults are saved. The name becomes the last 6 characters of Code (for example
				// "U123456789" gives "456789"), and the sex becomes "0".
				if (message.equals("成功") && (user.getUsername().equals("") || user.getSex().equals(""))) {
					JsonUtil.updateUserNameSex(user.getId(), user.getTokenName(), user.getUsername(), user.getSex());
					if (user.getUsername().equals("")) {
						String code = user.getTokenName();
						SP.saveUserName(code.length() <= 6 ? code : code.substring(code.length() - 6));
					}
					if (user.getSex().equals("")) {
						SP.saveUserSex("0");
					}
				}
				// Stays open after starting the binding page; that page finishes this one through
				// instance.
				if (message.equals("该用户不存在") || user.getPhone().equals("")) {
					// 绑定手机号码，完成后由绑定页关闭本页
					Intent intent = new Intent(context, BindNewPhoneNumberActivity.class);
					intent.putExtra("phoneType", "weixin");
					intent.putExtra("WeiXinId", user.getWeixin());
					intent.putExtra("WeiXinToken", user.getToken());
					startActivity(intent);
				} else {
					// Saves the WeChat id and clears the saved phone and QQ logins, leaving WeChat
					// as the only stored login kind.
					SP.saveWeixin(context, user.getWeixin());
					SP.clearPhoneNumber(context);
					SP.clearQQ(context);
					startActivity(new Intent(context, MainActivity.class));
					// Closes the login screen too, so back from the main screen does not return to
					// it.
					if (RegisterActivity.instance != null) {
						RegisterActivity.instance.finish();
					}
					finish();
				}
			} else {
				ToastMessage.show(context, message);
				finish();
			}
		}
	};

	/** 登录返回的用户资料 */
	private static User getUser(String data) {
		User user = new User();
		// Wraps the single Data object in brackets to reuse the list parser. If nothing parses, a
		// blank User is returned.
		List<Map<String, Object>> list = HttpUtil.getListForJson("[" + data + "]");
		if (list != null && !list.isEmpty()) {
			Map<String, Object> m = list.get(0);
			user.setId(Integer.parseInt(m.get("ID").toString()));
			user.setToken(m.get("Token").toString());
			user.setQq(m.get("QQ").toString());
			user.setWeixin(m.get("WeiXin").toString());
			user.setTokenName(m.get("Code").toString());
			user.setPhone(m.get("Phone").toString());
			user.setUsername(m.get("UserName").toString());
			user.setSex(m.get("Sex").toString());
			user.setProvince(m.get("Province").toString());
			user.setCity(m.get("City").toString());
			// CreateTime is passed through Tools.transform and then Tools.dateToStrLong before it
			// is stored.
			user.setCreatetime(Tools.dateToStrLong(Tools.transform(m.get("CreateTime").toString())));
			user.setTotalmoney(Double.parseDouble(m.get("TotalMoney").toString()));
			user.setFrozenmoney(Double.parseDouble(m.get("FrozenMoney").toString()));
			user.setHeadimg(m.get("HeadImg").toString());
		}
		return user;
	}
}
