package com.sytalia.daiyu.util;

import android.util.Base64;

/**
 * 上传用的 Base64 编码（不换行）。
 */
public class Base64Util {

	public static String encode(byte[] data) {
		// null gives an empty string instead of an exception.
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
