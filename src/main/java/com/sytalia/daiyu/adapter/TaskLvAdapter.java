/*
 * Builds task-center rows from a set of parallel string lists, where the values at one index
 * across all lists describe one task. Row count and row kind come from listTaskContent. Entries
 * containing "任务" become section rows of listview_item_tag that show only the text, and all others
 * become task rows with an icon loaded through Glide, a reward label and a status button. Pressing
 * the status button passes that task's id, completion flag, receive flag and url to the registered
 * onItemDeleteListenerTask, and the caller acts on them.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class TaskLvAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private String strData;
	/**
	 * Overwritten on every getView call with the holder of the row just built.
	 */
	private ViewHolder viewHolder = null;
	private int pendingCount = 0;
	private int doneCount = 0;
	private int rewardCount = 0;
	private int claimCount = 0;
	private List<String> listID = new ArrayList<String>();
	private List<String> listImg = new ArrayList<String>();
	private List<String> listRewardType = new ArrayList<String>();
	private List<String> listRewardNumber = new ArrayList<String>();
	private List<String> listTaskContent = new ArrayList<String>();
	private List<String> listTaskNumber = new ArrayList<String>();
	private List<String> listIsComplete = new ArrayList<String>();
	private List<String> TaskType = new ArrayList<String>();
	private List<String> listIsReceive = new ArrayList<String>();
	private List<String> listurl = new ArrayList<String>();

	/**
	 * Stores the given lists themselves. Each one is read at the same position, so every list must
	 * be at least as long as listTaskContent, and section rows still take up an index in all of
	 * them.
	 */
	public TaskLvAdapter(Context context, List<Map<String, Object>> list,
			List<String> listID, List<String> listImg,
			List<String> listRewardType, List<String> listRewardNumber,
			List<String> listTaskContent, List<String> listTaskNumber,
			List<String> listIsComplete, List<String> taskType,
			List<String> listIsReceive, List<String> listurl) {
		this.context = context;
		this.list = list;
		this.listID = listID;
		this.listImg = listImg;
		this.listRewardType = listRewardType;
		this.listRewardNumber = listRewardNumber;
		this.listTaskContent = listTaskContent;
		this.listTaskNumber = listTaskNumber;
		this.listIsComplete = listIsComplete;
		this.TaskType = taskType;
		this.listIsReceive = listIsReceive;
		this.listurl = listurl;
	}

	@Override
	public int getCount() {
		// The row count follows listTaskContent alone; list is not consulted.
		return listTaskContent.size();
	}

	@Override
	public Object getItem(int position) {
		return listTaskContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// convertView is never reused: each call inflates a fresh view, so a view of one layout is
		// never bound as the other.
		if (listTaskContent.get(position).toString().contains("任务")) {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.listview_item_tag, parent, false);
			// A section row binds only the name; its badge and button views are looked up but left
			// as the layout defines them.
			viewHolder = new ViewHolder();
			viewHolder.task_yf = (TextView) view.findViewById(R.id.task_yf);
			viewHolder.task_wc = (TextView) view.findViewById(R.id.task_wc);
			viewHolder.tasklv_name = (TextView) view
					.findViewById(R.id.tasklv_name);
			viewHolder.ivCircleImageView = (CircleImageView) view
					.findViewById(R.id.ivCircleImageView);
			view.setTag(viewHolder);
			viewHolder.tasklv_name.setText(listTaskContent.get(position)
					.toString());
		} else {
			view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.tasklv_view, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.task_yf = (TextView) view.findViewById(R.id.task_yf);
			viewHolder.task_wc = (TextView) view.findViewById(R.id.task_wc);
			viewHolder.tasklv_name = (TextView) view
					.findViewById(R.id.tasklv_name);
			viewHolder.ivCircleImageView = (CircleImageView) view
					.findViewById(R.id.ivCircleImageView);
			view.setTag(viewHolder);
			viewHolder.tasklv_name.setText(listTaskContent.get(position)
					.toString());
			// 地址
			String str = listImg.get(position).toString();
			// The image path from listImg is appended to MyApplication.imgActivity to form the
			// address Glide loads into the circle image.
			Glide.with(context).load(MyApplication.imgActivity + str)
					.into(viewHolder.ivCircleImageView);

			// RewardType "0", "1" and "2" pick the three label forms; for type "1" with
			// RewardNumber "5" the text is "奖励5张优惠券". Any other type leaves task_yf as inflated.
			if (listRewardType.get(position).toString().equals("0")) {
				viewHolder.task_yf.setText("+"
						+ listRewardNumber.get(position).toString() + "鱼粉");
			} else if (listRewardType.get(position).toString().equals("1")) {
				viewHolder.task_yf.setText("奖励"
						+ listRewardNumber.get(position).toString() + "张优惠券");
			} else if (listRewardType.get(position).toString().equals("2")) {
				viewHolder.task_yf.setText("+"
						+ listRewardNumber.get(position).toString() + "小鱼干");
			}
			// Not complete shows 去完成; complete but not received shows 领取奖励; complete and received
			// shows 已完成 on the editsharp3 background. Only the exact string "false" counts as not
			// done.
			if (listIsComplete.get(position).toString().equals("false")) {
				viewHolder.task_wc.setText("去完成");
			} else {
				if (listIsReceive.get(position).toString().equals("false")) {
					viewHolder.task_wc.setText("领取奖励");
				} else {
					viewHolder.task_wc.setText("已完成");
					viewHolder.task_wc
							.setBackgroundResource(R.drawable.editsharp3);
				}
			}
			// The listener field is read when the button is clicked, so
			// setOnItemDeleteClickListener1 must be called before any button is pressed, or the
			// click throws NullPointerException.
			viewHolder.task_wc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnItemDeleteListener1.onDeleteClick(v, listID.get(
							position).toString(), listIsComplete.get(position)
							.toString(), listIsReceive.get(position)
							.toString(), listurl.get(position).toString());
				}
			});
		}
		return view;
	}

	// 任务按钮的点击回调接口
	public interface onItemDeleteListenerTask {
		/**
		 * Receives the clicked view plus the task's id, isComplete, isReceive and url strings,
		 * taken from the parallel lists at the row's position.
		 */
		void onDeleteClick(View v, String id, String isComplete,
				String isReceive, String url);
	}

	private onItemDeleteListenerTask mOnItemDeleteListener1;

	// 设置任务按钮的点击回调
	public void setOnItemDeleteClickListener1(
			onItemDeleteListenerTask mOnItemDeleteListener) {
		this.mOnItemDeleteListener1 = mOnItemDeleteListener;
	}

	class ViewHolder {
		TextView tasklv_name;
		CircleImageView ivCircleImageView;
		TextView task_yf;
		TextView task_wc;
	}
}
