/*
 * Builds task-center rows from a list of maps, one map per task, rendered like the task rows of
 * the parallel-list adapter. Each map must carry Title, Img, RewardType, RewardNumber, IsComplete
 * and IsReceive for binding, and ID and AndroidUrl for clicks, because each is read with toString
 * and a missing key throws NullPointerException. Rows are recycled through a holder tag, and the
 * status button forwards the task's fields to the registered onItemDeleteListenerTask2.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务中心ListView
 * 
 * 
 */
public class TaskLvAdapter2 extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private String strData;
	/**
	 * Overwritten on every getView call with the holder of the row being bound.
	 */
	private ViewHolder viewHolder = null;

	private int num = 0;
	private int num2 = 0;
	private List<String> lists = new ArrayList<String>();

	public TaskLvAdapter2(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view stores its holder as the tag; a recycled view hands that holder back, so
		// views are looked up once per inflation.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.tasklv_view, parent, false);
			viewHolder.task_yf = (TextView) convertView
					.findViewById(R.id.task_yf);
			viewHolder.task_wc = (TextView) convertView
					.findViewById(R.id.task_wc);
			viewHolder.tasklv_name = (TextView) convertView
					.findViewById(R.id.tasklv_name);
			viewHolder.rl_task = (RelativeLayout) convertView
					.findViewById(R.id.rl_task);
			viewHolder.ivCircleImageView = (CircleImageView) convertView
					.findViewById(R.id.ivCircleImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tasklv_name.setText(list.get(position).get("Title")
				.toString());
		// 地址
		String str = list.get(position).get("Img").toString();
		// Img is appended to MyApplication.imgActivity to form the address Glide loads into the
		// circle image.
		Glide.with(context).load(MyApplication.imgActivity + str)
				.into(viewHolder.ivCircleImageView);
		// RewardType "0", "1" and "2" choose the three label forms; type "2" with RewardNumber "3"
		// gives "+3小鱼干".
		if (list.get(position).get("RewardType").toString().equals("0")) {
			viewHolder.task_yf.setText("+"
					+ list.get(position).get("RewardNumber").toString() + "鱼粉");
		} else if (list.get(position).get("RewardType").toString().equals("1")) {
			viewHolder.task_yf.setText("奖励"
					+ list.get(position).get("RewardNumber").toString()
					+ "张优惠券");
		} else if (list.get(position).get("RewardType").toString().equals("2")) {
			viewHolder.task_yf.setText("+"
					+ list.get(position).get("RewardNumber").toString() + "小鱼干");
		}
		// Only the exact string "false" means not done: incomplete shows 去完成, complete but
		// unclaimed shows 领取奖励, and complete and claimed shows 已完成 on the editsharp3 background.
		if (list.get(position).get("IsComplete").toString().equals("false")) {
			viewHolder.task_wc.setText("去完成");
		} else {
			if (list.get(position).get("IsReceive").toString().equals("false")) {
				viewHolder.task_wc.setText("领取奖励");
			} else {
				viewHolder.task_wc.setText("已完成");
				viewHolder.task_wc.setBackgroundResource(R.drawable.editsharp3);
			}
		}
		// Each bind sets a new listener, so a recycled button reports the map at its current
		// position; ID and AndroidUrl are only read when it is pressed.
		viewHolder.task_wc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemDeleteListener1.onDeleteClick(v,
						list.get(position).get("ID").toString(), list
								.get(position).get("IsComplete").toString(),
						list.get(position).get("IsReceive").toString(),
						list.get(position).get("AndroidUrl").toString());
			}
		});
		return convertView;
	}

	// 任务按钮的点击回调接口
	public interface onItemDeleteListenerTask2 {
		void onDeleteClick(View v, String id, String isComplete,
				String isReceive, String url);
	}

	/**
	 * Read at click time; it must be set through setOnItemDeleteClickListener1 before any button
	 * is pressed, or the click throws NullPointerException.
	 */
	private onItemDeleteListenerTask2 mOnItemDeleteListener1;

	// 设置任务按钮的点击回调
	public void setOnItemDeleteClickListener1(
			onItemDeleteListenerTask2 mOnItemDeleteListener) {
		this.mOnItemDeleteListener1 = mOnItemDeleteListener;
	}

	class ViewHolder {
		RelativeLayout rl_task;
		TextView tasklv_name;
		CircleImageView ivCircleImageView;
		TextView task_yf;
		TextView task_wc;
	}
}
