/*
 * Shows a date label that, when tapped, opens a date-only picker that starts on today and is
 * bounded from 1900-01-01 to the time the view was created. The picked date replaces the label, is
 * stored under "Birthday" in the "userInfo" preferences, and the host is cast to BootActivity and
 * told to switch to its next fragment. The host must therefore be a BootActivity. initDatePicker
 * runs before the click listener is set, because the listener uses the picker it builds.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.util.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BirthdayFragment extends Fragment {
	private LinearLayout ll_bir;
	private TextView tv;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor et;
	

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.birth_view, container, false);//关联布局文件
		mSharedPreferences = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);// 创建对象
		et = mSharedPreferences.edit();// 获取编辑器
		tv = (TextView) view.findViewById(R.id.bir_tv);
		
		// The picker is built after tv is found, because its result handler writes the chosen date
		// into tv.
		initDatePicker();
		tv.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// 日期格式为yyyy-MM-dd HH:mm
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.CHINA).format(new Date());
				// Splitting "yyyy-MM-dd HH:mm" at the space keeps only the date part, so the
				// picker opens on today's date.
				customDatePicker1.show(now.split(" ")[0]);
				
			}
		});
		return view;
	}
	private CustomDatePicker customDatePicker1;
	private void initDatePicker() {
		String beginTime = "1900-01-01 00:00";
		// endTime is fixed when the view is created, so today at that minute is the latest date
		// the picker allows.
		String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		customDatePicker1 = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handle(String time) {tv.setText(time.split(" ")[0]);
					// commit writes synchronously, so the birthday is saved before the activity is
					// asked to switch fragments.
					et.putString("Birthday",tv.getText().toString());
					et.commit();
				((BootActivity)getActivity()).gotosucceedFragment5();
			}
		}, beginTime, endTime);
		// 只选择日期，不显示时和分
		customDatePicker1.showSpecificTime(false);
		// 不允许循环滚动
		customDatePicker1.setIsLoop(false);
	}
}
