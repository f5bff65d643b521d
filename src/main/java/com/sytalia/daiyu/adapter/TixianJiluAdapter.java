/*
 * Lists balance-change records as rows with a description, a signed amount and a time. Each map
 * supplies Describe, ChangeFund and CreateTime. The amount's text picks its prefix and colour. The
 * creation time is shown as 昨天, as a short time for today, or in the long form for older days,
 * through the Tools day checks.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.Utils;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * 提现记录适配器
 * 
 * 
 */
public class TixianJiluAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;

	public TixianJiluAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before data arrives.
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
		String timeText = null;
		ViewHolder holder;
		// A new view gets a holder stored as its tag, and recycled views hand it back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.adapter_tixian_jilu_item, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).get("Describe").toString());
		// The sign is decided on the text: a '-' anywhere marks a negative amount, exactly "0"
		// gets the neutral colour, and anything else gets a '+' prefix; all end with 条. "0.0" is
		// not equal to "0", so it is shown as "+" plus the formatted zero.
		if (list.get(position).get("ChangeFund") != null) {
			if (list.get(position).get("ChangeFund").toString().contains("-")) {
				// Double.parseDouble throws NumberFormatException if ChangeFund is not numeric
				// text.
				holder.tv_money.setText(Utils.doubleToString(Double
						.parseDouble(list.get(position).get("ChangeFund")
								.toString()))
						+ "条");
				holder.tv_money.setTextColor(context.getResources().getColor(
						R.color.color_four));
			} else {
				if (list.get(position).get("ChangeFund").toString()
						.equals("0")) {
					holder.tv_money.setText(Utils.doubleToString(Double
							.parseDouble(list.get(position).get("ChangeFund")
									.toString()))
							+ "条");
					holder.tv_money.setTextColor(context.getResources()
							.getColor(R.color.color_nice));
				} else {
					holder.tv_money.setText("+"
							+ Utils.doubleToString(Double.parseDouble(list
									.get(position).get("ChangeFund")
									.toString()))
							+ "条");
					holder.tv_money.setTextColor(context.getResources()
							.getColor(R.color.menu_gree));
				}
			}
		}
		// The 13 characters at indexes 6 to 18 of CreateTime must parse as a long; a shorter
		// string or non-digits throw before the row is returned.
		String str = list.get(position).get("CreateTime").toString()
				.substring(6, 19);
		String strTime = Tools.stampToDateAll(Long.parseLong(str));
		try {
			// Yesterday shows only 昨天, and today shows the stampToDate form. Every other day shows
			// stampToDateAllLong whichever way IsLoseDay answers. A ParseException leaves timeText
			// null, so the time is blank.
			if (Tools.IsYesterday(strTime)) {
				timeText = "昨天";
			} else {
				if (Tools.IsToday(strTime)) {
					timeText = "" + Tools.stampToDate(Long.valueOf(str));
				} else {
					if (Tools.IsLoseDay(strTime)) {
						timeText = Tools.stampToDateAllLong(Long.valueOf(str));
					} else {
						timeText = Tools.stampToDateAllLong(Long.valueOf(str));
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_time.setText(timeText);
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_money;
	}
}
