/*
 * Shows one feedback row per list entry. Each row's "Suggest" value holds a JSON object as text.
 * It is wrapped into a one-element array and parsed, and its "Content" and formatted "CreateTime"
 * go into the row's two text views.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.util.List;
import java.util.Map;

public class KefuFankuiOrderAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, Object>> listData;

	public KefuFankuiOrderAdapter(Context context, List<Map<String, Object>> listData) {
		this.context = context;
		this.listData = listData;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.kefu_fankui_listview_item, null);
			holder.tv_fankui_title = (TextView) convertView.findViewById(R.id.tv_fankui_title);
			holder.tv_fankui_time = (TextView) convertView.findViewById(R.id.tv_fankui_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The brackets let the array parser HttpUtil.getListForJson read a single object. If the
		// text parsed into several entries, each would overwrite the last, so only the final one's
		// text would remain.
		String json = "[" + listData.get(position).get("Suggest").toString() + "]";
		List<Map<String, Object>> list = HttpUtil.getListForJson(json);
		for (int i = 0; i < list.size(); i++) {
			holder.tv_fankui_title.setText(list.get(i).get("Content").toString());
			// Takes the 13 characters at indices 6 to 18 of CreateTime and formats them with
			// stampToDate. A value shorter than 19 characters throws
			// StringIndexOutOfBoundsException.
			String data = list.get(i).get("CreateTime").toString().substring(6, 19);
			holder.tv_fankui_time.setText(JsonUtil.stampToDate(data));
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_fankui_title;
		public TextView tv_fankui_time;
	}
}
