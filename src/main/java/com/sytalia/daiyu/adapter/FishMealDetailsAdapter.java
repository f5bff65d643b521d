/*
 * Binds a list of record maps to rows of title, signed amount and time. The public constructor
 * fixes the keys and unit for fish meal records. The protected one lets subclasses choose other
 * keys and another unit. A null list shows as empty.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.tool.Tools;

import java.util.List;
import java.util.Map;

/**
 * 鱼粉明细适配器：每行是说明 Describe、变动 ChangeFund（负数为支出）和时间 CreateTime
 */
public class FishMealDetailsAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * Map keys for the title and the change value, plus the text appended after the number.
	 */
	private String titleKey, changeKey, unit;

	public FishMealDetailsAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, "Describe", "ChangeFund", "鱼粉");
	}

	/**
	 * Rows show titleKey, the signed number under changeKey followed by unit, and CreateTime.
	 */
	protected FishMealDetailsAdapter(Context context, List<Map<String, Object>> list, String titleKey, String changeKey, String unit) {
		this.list = list;
		this.context = context;
		this.titleKey = titleKey;
		this.changeKey = changeKey;
		this.unit = unit;
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once and its TextViews are cached in the ViewHolder tag; recycled
		// rows reuse that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_tixian_jilu_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.tv_title.setText(map.get(titleKey).toString());
		String change = map.get(changeKey).toString();
		// A leading minus marks an outflow and keeps its own sign; any other value gets a plus.
		// Example: "-20" shows -20鱼粉 in color_four, "15" shows +15鱼粉 in menu_gree, and "0" shows
		// +0鱼粉.
		if (change.startsWith("-")) {
			holder.tv_money.setText(change + unit);
			holder.tv_money.setTextColor(context.getResources().getColor(R.color.color_four));
		} else {
			holder.tv_money.setText("+" + change + unit);
			holder.tv_money.setTextColor(context.getResources().getColor(R.color.menu_gree));
		}
		// CreateTime is "/Date(ms+0800)/"; characters 6 to 18 are the 13-digit ms.
		String ms = map.get("CreateTime").toString().substring(6, 19);
		// The 13 digits parse as epoch milliseconds for Tools.stampToDateAllLong; the +0800 part
		// is not used.
		holder.tv_time.setText(Tools.stampToDateAllLong(Long.valueOf(ms)));
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_money;
	}
}
