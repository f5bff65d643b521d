package com.sytalia.daiyu.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一个列表以 JSON 数组存进 SharedPreferences（搜索历史用）。
 */
public class ListDataSave {

	private final SharedPreferences preferences;

	public ListDataSave(Context context, String preferenceName) {
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}

	public <T> void setDataList(String tag, List<T> datalist) {
		if (datalist == null) {
			return;
		}
		JSONArray array = new JSONArray();
		for (T t : datalist) {
			array.put(t);
		}
		preferences.edit().putString(tag, array.toString()).commit();
	}

	/** 从不返回 null；没有保存过时返回空列表。 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getDataList(String tag) {
		List<T> datalist = new ArrayList<T>();
		String json = preferences.getString(tag, null);
		if (json == null) {
			return datalist;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				datalist.add((T) array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datalist;
	}

	public void clear(String tag) {
		preferences.edit().remove(tag).commit();
	}
}
