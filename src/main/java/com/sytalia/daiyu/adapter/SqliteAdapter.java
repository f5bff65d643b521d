/*
 * Binds UserModel items to rows of the sqlite_message_adapter_item layout, showing each item's
 * order id and a head image. The image is decoded from one fixed path built from
 * MyApplication.SDCARD_IMAGE_URL, so every row tries the same file, and the touxiang drawable is
 * used when decoding gives no bitmap. The creation time is converted to text and classified
 * through the Tools day checks.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.model.UserModel;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.CircleImageView;

import java.text.ParseException;
import java.util.List;

public class SqliteAdapter extends BaseAdapter {

	private Context context;
	private List<UserModel> userItems;
	
	public SqliteAdapter(Context context, List<UserModel> userItems) {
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
		ViewHolder holder=null;
		// The holder is created with a new view and stored as its tag, then read back from
		// recycled views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sqlite_message_adapter_item, null);
			holder=new ViewHolder();
			holder.tv_user=(TextView) convertView.findViewById(R.id.tv_user);
			holder.btn_get_order=(Button)convertView.findViewById(R.id.btn_get_order);
			holder.iv_chat_message_head=(CircleImageView) convertView.findViewById(R.id.iv_chat_message_head);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		// 头像
		String sdcardPath = MyApplication.SDCARD_IMAGE_URL + "/downImg/";
		// BitmapFactory.decodeFile returns null when the path cannot be decoded, and that null
		// selects the touxiang background below.
		Bitmap bitmap = BitmapFactory.decodeFile(sdcardPath);
		if (bitmap!=null){
			holder.iv_chat_message_head.setImageBitmap(bitmap);
		} else {
			holder.iv_chat_message_head.setBackgroundResource(R.drawable.touxiang);
		}
		// Prefixing "" makes the order id text whatever its type, so if getOrderId returns an int,
		// setText does not treat it as a resource id.
		holder.tv_user.setText(""+userItems.get(position).getOrderId());
		// Createtime's text must parse as a long; otherwise Long.valueOf throws
		// NumberFormatException and the row is not built.
		String str = userItems.get(position).getCreatetime().toString();
		String strTime = Tools.stampToDateAll(Long.valueOf(str));
		try {
			// Checks yesterday first, then today, then IsLoseDay; each Tools check can throw
			// ParseException, which is caught and printed.
			if (!Tools.IsYesterday(strTime)) {
				if (Tools.IsToday(strTime)) {
					strTime = "" + Tools.stampToDate(Long.valueOf(str));
				} else {
					if (Tools.IsLoseDay(strTime)) {
						String sl = strTime.substring(strTime.length() - 5);
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.btn_get_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	public class ViewHolder{
		public TextView tv_user;
		public Button btn_get_order;
		public CircleImageView iv_chat_message_head;
	}
}
