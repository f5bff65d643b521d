package com.sytalia.daiyu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：在 startTime 到 endTime（"yyyy-MM-dd HH:mm"）之间选，确定后以
 * "yyyy-MM-dd HH:mm" 回调 ResultHandler。showSpecificTime(false) 时只选日期。
 */
public class CustomDatePicker {
	private final Context context;
	private final ResultHandler handler;
	private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
	private boolean specificTime = true;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public CustomDatePicker(Context context, ResultHandler handler, String startTime, String endTime) {
		this.context = context;
		this.handler = handler;
		// If a bound fails to parse, that Calendar stays at the current time.
		try {
			start.setTime(format.parse(startTime));
			end.setTime(format.parse(endTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void showSpecificTime(boolean show) {
		specificTime = show;
	}

	/** The system pickers used here have no loop setting; kept for the callers. */
	public void setIsLoop(boolean loop) {
	}

	/** Opens at the given time ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), within the bounds. */
	public void show(String time) {
		final Calendar at = Calendar.getInstance();
		try {
			// Text longer than 10 characters, the length of "yyyy-MM-dd", is read with its time.
			// Unparsable text opens at endTime.
			at.setTime(new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			at.setTime(end.getTime());
		}
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		final DatePicker date = new DatePicker(context);
		date.setMinDate(start.getTimeInMillis());
		date.setMaxDate(end.getTimeInMillis());
		// Calendar and DatePicker both count months from 0, so the month is passed unchanged.
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		box.addView(date);
		final TimePicker clock = new TimePicker(context);
		clock.setIs24HourView(true);
		clock.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		clock.setCurrentMinute(at.get(Calendar.MINUTE));
		// In date-only mode the time picker is hidden, not removed.
		clock.setVisibility(specificTime ? View.VISIBLE : View.GONE);
		box.addView(clock);
		new AlertDialog.Builder(context).setView(box).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// Date-only mode sends 00:00, so the result always has the HH:mm part.
						// Seconds carried over from now are not included in the format.
						picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
								specificTime ? clock.getCurrentHour() : 0, specificTime ? clock.getCurrentMinute() : 0);
						handler.handle(format.format(picked.getTime()));
					}
				}).show();
	}

	public interface ResultHandler {
		void handle(String time);
	}
}
