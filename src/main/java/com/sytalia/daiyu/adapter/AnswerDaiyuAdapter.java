/*
 * Reuses the AnswerSheetAdapter row but hides recomm_price. It shows textView2 as the 退出应单 label
 * only on the row whose ID equals the current user id.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.database.all.SP;

import java.util.List;
import java.util.Map;

/**
 * 带鱼看到的应单列表：行与 AnswerSheetAdapter 相同，但没有"选TA/移出"按钮，
 * 只在自己的那一行显示"退出应单"（onAddClick 传该行的 ID）。
 */
public class AnswerDaiyuAdapter extends AnswerSheetAdapter {

	public AnswerDaiyuAdapter(Activity context, List<Map<String, Object>> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.recomm_price).setVisibility(View.GONE);
		TextView quit = (TextView) view.findViewById(R.id.textView2);
		Map<?, ?> row = (Map<?, ?>) getItem(position);
		// The row ID is compared as a string. Other rows hide the label explicitly because a
		// recycled view may have shown it.
		if (SP.getUserId().equals(row.get("ID").toString())) {
			quit.setText("退出应单");
			quit.setVisibility(View.VISIBLE);
		} else {
			quit.setVisibility(View.GONE);
		}
		return view;
	}
}
