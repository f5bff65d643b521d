/*
 * Shows order rows, each with a title chosen from GameID, the task, the publish time, a payment
 * status with its own color, the amount and a fixed rating. Each bind also attaches a click
 * listener to the row's button. That listener collects the current user's ID and the row's order
 * ID into a map.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListviewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, Object>> listData;

	public MessageListviewAdapter(Context context, List<Map<String, Object>> listData) {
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
			convertView = layoutInflater.inflate(R.layout.message_listview_item, null);
			holder.image = (CircleImageView) convertView.findViewById(R.id.iv_order);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_order_game = (TextView) convertView.findViewById(R.id.tv_order_game);
			holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.tv_order_pay = (TextView) convertView.findViewById(R.id.tv_order_pay);
			holder.tv_order_price = (TextView) convertView.findViewById(R.id.tv_order_price);
			holder.btn_l = (Button) convertView.findViewById(R.id.btn_l);
			holder.drive_activity_ratingBar = (RatingBar) convertView.findViewById(R.id.drive_activity_ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// GameID "1" selects the first fixed title, and every other value, including an unknown
		// one, gets the second.
		if (listData.get(position).get("GameID").toString().equals("1")) {
			holder.tv_user_name.setText("英雄联盟");
		}else{
			holder.tv_user_name.setText("王者荣耀");
		}
		holder.tv_order_game.setText(listData.get(position).get("Task").toString());
		// The 13 characters at indices 6 to 18 of PublisherTime go through Tools.transform and
		// then Tools.dateToStrLong for display. A value shorter than 19 characters throws
		// StringIndexOutOfBoundsException.
		String data = listData.get(position).get("PublisherTime").toString().substring(6, 19);
		holder.tv_order_time.setText(Tools.dateToStrLong(Tools.transform(data)));
		// State "1" shows the unpaid text in red, and "2" and "3" show the paid and in-progress
		// texts in grey. Any other value leaves the text empty and keeps whatever color the reused
		// view last had.
		String pay = listData.get(position).get("State").toString();
		String str = "";
		if (pay.equals("1")) {
			str = "等待付款";
			holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_red));
		} else if (pay.equals("2")) {
			str = "已付款";
			holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
		} else if (pay.equals("3")) {
			str = "进行中";
			holder.tv_order_pay.setTextColor(context.getResources().getColor(R.color.color_huise));
		}
		holder.tv_order_pay.setText(str);
		holder.tv_order_price.setText(listData.get(position).get("Money").toString());
		// Every row gets the same rating of 2, regardless of its data.
		holder.drive_activity_ratingBar.setRating(2.0F);
		holder.btn_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map pairs the current user's ID from SP with this row's order ID. Because
				// position is final, the listener reads the row it was bound to.
				Map<String, String> map = new HashMap<String, String>();
				map.put("RecipientID", SP.getUserId());
				map.put("ID", listData.get(position).get("ID").toString());
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public CircleImageView image;
		public TextView tv_user_name;
		public TextView tv_order_time;
		public TextView tv_order_pay;
		public TextView tv_order_game;
		public TextView tv_order_price;
		public RatingBar drive_activity_ratingBar;
		public Button btn_l;
	}
	String json;
}
