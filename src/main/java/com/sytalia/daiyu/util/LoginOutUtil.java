package com.sytalia.daiyu.util;

import android.content.Context;
import android.content.Intent;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.tool.ToastMessage;

/**
 * 退出登录：清除本地保存的登录信息（同设置页的退出），回到登录页并关掉其余页面。
 */
public class LoginOutUtil {

	private static final String LOGIN_ACTIVITY = "com.sytalia.daiyu.RegisterActivity";

	/**
	 * @param type 0 = 账号在别处登录被踢下线
	 */
	public static void isOut(Context context, int type) {
		SP.clearPhoneNumber(context);
		SP.clearQQ(context);
		SP.clearWeixin(context);
		if (type == 0) {
			ToastMessage.show(context, "您的账号已在其他设备登录，请重新登录");
		}
		Intent intent = new Intent();
		intent.setClassName(context, LOGIN_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
