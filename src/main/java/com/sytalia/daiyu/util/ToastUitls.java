package com.sytalia.daiyu.util;

import android.content.Context;

import com.sytalia.daiyu.tool.ToastMessage;

/**
 * 短吐司。
 */
public class ToastUitls {

	public static void showShortToast(Context context, String message) {
		ToastMessage.show(context, message);
	}
}
