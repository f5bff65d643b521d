/*
 * Binds a list of per-day sign-in maps to rows of the sign_view layout, one cell per day. Each row
 * reads its Date, DaySignIn and SignInList entries. Unsigned days are checked against the
 * reference date strData through compareTwoTime to choose between a pending reward and a missed
 * mark, and signed days get the red round background. SignInList is parsed with
 * HttpUtil.getListForJson, and more than one entry shows a gift icon instead of a number.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SignInAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Reference date string, cut with the same substring(6, 19) as each row's Date, so it must be
	 * at least 19 characters long.
	 */
	private String strData;
	/**
	 * Holder of the row bound last; getView overwrites it on every call, so it is only meaningful
	 * within a single call.
	 */
	private ViewHolder viewHolder = null;

	public SignInAdapter(Context context, List<Map<String, Object>> list,
			String strData) {
		this.context = context;
		this.list = list;
		this.strData = strData;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view gets its holder stored as the tag, and a recycled view hands back the holder
		// it was given, so findViewById runs once per inflated view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.sign_view, parent, false);
			viewHolder.sign_view_tv = (TextView) convertView
					.findViewById(R.id.sign_view_tv);
			viewHolder.sign_time = (TextView) convertView
					.findViewById(R.id.sign_time);
			viewHolder.rl_ = (RelativeLayout) convertView
					.findViewById(R.id.rl_);
			viewHolder.view = convertView.findViewById(R.id.view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Takes the 13 characters at indexes 6 to 18 of the Date value; a shorter string throws
		// StringIndexOutOfBoundsException.
		String str = list.get(position).get("Date").toString().toString()
				.substring(6, 19);

		// Shows the characters at indexes 6 to 9 of the converted date, with every '-' turned into
		// '.'.
		viewHolder.sign_time.setText(JsonUtil.stampToDate(str)
				.toString().substring(6, 10).replace("-", "."));

		// DaySignIn is compared as text, so only the exact string "false" counts as unsigned; any
		// other value is drawn as signed.
		if (list.get(position).get("DaySignIn").toString().equals("false")) {
			// 未签到：当天及之后的日期显示奖励，之前的日期显示未签到

			if (compareTwoTime(
					JsonUtil.stampToDate(strData
							.substring(6, 19)),
					JsonUtil.stampToDate(str).toString()))
			{
				// One parsed SignInList entry shows "+Number" in grey, and more than one shows the
				// grey gift icon with no text; an empty parsed list reaches list_.get(0) and
				// throws.
				if ((list.get(position).get("SignInList").toString() != null)) {
					List<Map<String, Object>> list_;
					list_ = HttpUtil.getListForJson(list.get(position)
							.get("SignInList").toString());
					if (list_.size() > 1) {
						viewHolder.sign_view_tv
								.setBackgroundResource(R.drawable.liwuiconhui);
						viewHolder.sign_view_tv.setText("");
					} else {

						viewHolder.sign_view_tv.setText("+"
								+ list_.get(0).get("Number").toString());
						viewHolder.sign_view_tv.setTextColor(Color
								.parseColor("#999999"));

					}
				}

			} else {
				// Reached for days before the reference date, and also when either date fails to
				// parse, because compareTwoTime returns false then.
				viewHolder.sign_view_tv
						.setBackgroundResource(R.drawable.weisignin);
				viewHolder.sign_view_tv.setTextColor(Color.parseColor("#999999"));
				viewHolder.sign_view_tv.setText("");
			}

		} else {

			// Signed day: white text on the red round background, with the same SignInList rule as
			// above but using the coloured gift icon.
			viewHolder.sign_view_tv.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.rl_.setBackgroundResource(R.drawable.bg_round_sign_red);

			if ((list.get(position).get("SignInList").toString() != null)) {
				List<Map<String, Object>> list_;
				list_ = HttpUtil.getListForJson(list.get(position)
						.get("SignInList").toString());
				if (list_.size() > 1) {
					viewHolder.sign_view_tv.setBackgroundResource(R.drawable.liwuicon);
					viewHolder.sign_view_tv.setText("");
				} else {
					viewHolder.sign_view_tv.setText("+"
							+ list_.get(0).get("Number").toString());
				}

			}
		}
		// The row at index 6 hides the view with id view; every other row sets it visible again,
		// which a recycled row needs.
		if (position == 6) {
			viewHolder.view.setVisibility(View.GONE);
		} else {
			viewHolder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// 比较两个时间的先后 time1是否不晚于time2
	public boolean compareTwoTime(String time1, String time2) {
		// Starts false, so a ParseException from either string yields false once the stack trace
		// is printed; with the yyyy-MM-dd pattern only the calendar day is compared, and equal
		// days give true.
		boolean b = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = sdf.parse(time1);
			Date date2 = sdf.parse(time2);

			// date2 不早于 date1
			if (date2.getTime() - date1.getTime() >= 0) {
				b = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}

	class ViewHolder {

		TextView sign_time;
		TextView sign_view_tv;
		RelativeLayout rl_;
		View view;
	}

}
