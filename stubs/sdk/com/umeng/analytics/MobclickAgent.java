// Stand-in for Umeng analytics' MobclickAgent, written from the app's callers (not the maker's
// library). Analytics are not sent anywhere here: every method the app calls is a no-op.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, ?> values) {
	}
}
