/*
 * Binds system-message UserModel items to rows showing the content, an optional image, a relative
 * day header and the full timestamp. Title holds an image path that is appended to
 * MyApplication.imgActivity and loaded with Glide, and a null or empty title hides the image.
 * Createtime is read as a long and formatted twice: once for the header, where yesterday and today
 * get a prefix, and once in the long form under the content.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.model.UserModel;
import com.sytalia.daiyu.tool.Tools;

import java.text.ParseException;
import java.util.List;

/**
 * 系统消息的adapter
 */
public class SqliteMessageAdapter extends BaseAdapter {

	private Context context;
	private List<UserModel> userItems;

	public SqliteMessageAdapter(Context context, List<UserModel> userItems) {
		this.context = context;
		this.userItems = userItems;
	}
	@Override
	public int getCount() {
		return userItems.size();
	}

	@Override
	public Object getItem(int position) {
		return userItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null unless one of the day checks below matches, and setText(null) then shows an
		// empty header.
		String timeText = null;
		ViewHolder holder=null;
		// A new view gets a holder stored as its tag, and recycled views return that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ssqlite_message_listview_item, null);
			holder=new ViewHolder();
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_content_time=(TextView) convertView.findViewById(R.id.tv_content_time);
			holder.iv_xitong=(ImageView) convertView.findViewById(R.id.iv_xitong);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_content.setText(""+userItems.get(position).getContent());
		// The GONE branch also matters for recycled rows, which would otherwise keep the previous
		// message's image visible.
		if (userItems.get(position).getTitle()!=null&&!userItems.get(position).getTitle().equals("")){
			holder.iv_xitong.setVisibility(View.VISIBLE);
			Glide.with(context).load(MyApplication.imgActivity+userItems.get(position).getTitle()).into(holder.iv_xitong);
		} else {
			holder.iv_xitong.setVisibility(View.GONE);
		}
			// Createtime's text must parse as a long, or Long.valueOf throws
			// NumberFormatException.
			String str = userItems.get(position).getCreatetime().toString();
			String strTime = Tools.stampToDateAll(Long.valueOf(str));
		try {
			// Yesterday gives "昨天 " plus the stampToDate form and today gives "今天 " plus it; other
			// days set the header only when IsLoseDay holds, using the stampToDateAll text.
			if (Tools.IsYesterday(strTime)) {
				strTime = "昨天 " + Tools.stampToDate(Long.valueOf(str));
				timeText = strTime;
			} else {
				if (Tools.IsToday(strTime)) {
					strTime = "今天 " + Tools.stampToDate(Long.valueOf(str));
					timeText = strTime;
				} else {
					if (Tools.IsLoseDay(strTime)) {
						timeText = strTime;
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_time.setText(timeText);
		// Uses the same timestamp as the header, but always in the stampToDateAllLong form,
		// whatever the day checks decided.
		holder.tv_content_time.setText(Tools.stampToDateAllLong(Long.valueOf(str)));
		return convertView;
	}

	public class ViewHolder{
		public TextView tv_time;
		public TextView tv_content;
		public TextView tv_content_time;
		public ImageView iv_xitong;
	}
}
