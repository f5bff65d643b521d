/*
 * Converts server JSON text into LinkedHashMaps that keep key order, and manages one shared
 * ProgressDialog. showProgress and dismissProgress both re-post themselves to the main looper when
 * they are called from another thread, so progressDialog is only read and written on the main
 * thread.
 */
package com.sytalia.daiyu.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析服务器返回的 JSON，以及全局的加载进度框。
 * 嵌套的对象和数组保留为 JSONObject / JSONArray，toString() 仍是 JSON 文本，调用方可以再次解析；
 * JSON 的 null 变成 ""。
 */
public class HttpUtil {

	/**
	 * Handler on the main looper, used to move progress-dialog calls from worker threads onto the
	 * UI thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static ProgressDialog progressDialog;

	/** 解析一个 JSON 对象；输入为空或不是对象时返回 null。 */
	public static Map getMapForJson(String json) {
		if (json == null || json.trim().equals("")) {
			return null;
		}
		try {
			// The text is trimmed first. Text that is a JSON array or is malformed throws, and the
			// method then returns null.
			return toMap(new JSONObject(json.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/** 解析一个由对象组成的 JSON 数组；输入无效时返回空列表。 */
	public static List<Map<String, Object>> getListForJson(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (json == null || json.trim().equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json.trim());
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for elements that are not objects, so numbers or
				// strings inside the array are skipped instead of failing the whole list.
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(toMap(item));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.opt(key);
			// A missing value or a JSON null becomes "", so callers can call toString on any value
			// without a null check.
			map.put(key, value == null || value == JSONObject.NULL ? "" : value);
		}
		return map;
	}

	/** 显示加载框（同一时间只有一个）。 */
	public static void showProgress(final Context context, final String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MAIN.post(new Runnable() {
				public void run() {
					showProgress(context, message);
				}
			});
			return;
		}
		// Dismissing first keeps a second call from leaving the earlier dialog showing with no
		// reference to close it.
		dismissProgress();
		if (context == null) {
			return;
		}
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			// show can throw when the context's window is gone, for example a finished activity.
			// The reference is then dropped, so dismissProgress has nothing to close.
			progressDialog = null;
		}
	}

	/** 关闭加载框，没有显示时什么也不做。 */
	public static void dismissProgress() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			MAIN.post(new Runnable() {
				public void run() {
					dismissProgress();
				}
			});
			return;
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}
}
