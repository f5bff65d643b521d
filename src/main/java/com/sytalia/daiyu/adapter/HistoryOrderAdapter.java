/*
 * Lists per-user order totals. Each row shows a name, a summary of money and order count, and a
 * head image read from local storage. When that file cannot be decoded, a bundled picture is used
 * instead. The first row also shows an extra background view, and every other row hides it.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.List;
import java.util.Map;

public class HistoryOrderAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, Object>> listData;

	public HistoryOrderAdapter(Context context, List<Map<String, Object>> listData) {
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
			convertView = layoutInflater.inflate(R.layout.my_order_history_huizong, null);
			holder.image = (CircleImageView) convertView.findViewById(R.id.iv_history_headImg);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.iv_history_name);
			holder.tv_order_price = (TextView) convertView.findViewById(R.id.iv_history_price);
			holder.tv_bg = (TextView) convertView.findViewById(R.id.tv_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set both ways because views are reused. A first-row view recycled to
		// position 3 must have tv_bg hidden again.
		if (position==0) {
			holder.tv_bg.setVisibility(View.VISIBLE);
		}else{
			holder.tv_bg.setVisibility(View.GONE);
		}
		// MoneyTotal is parsed to a double and printed back, so "12" with an OrderTotal of 3 shows
		// as "¥ 12.0 | 3单". A non-numeric MoneyTotal throws NumberFormatException.
		holder.tv_order_price.setText("¥ "+Double.parseDouble(listData.get(position).get("MoneyTotal").toString())+" | "+listData.get(position).get("OrderTotal").toString()+"单");
		holder.tv_user_name.setText(listData.get(position).get("Name").toString());
		String headImg = listData.get(position).get("HeadImg").toString();
		// decodeFile returns null when the file under downImg is absent or is not an image, and
		// that selects the fallback branch.
		Bitmap bt = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + headImg);
		if(bt!=null){				
			holder.image.setImageBitmap(bt);
		}
		else{
			// Any bitmap left on a recycled view is cleared so the default background shows.
			holder.image.setImageDrawable(null);
			holder.image.setBackgroundResource(R.drawable.touxiang);
		}
		return convertView;
	}

	public final class ViewHolder {
		public CircleImageView image;
		public TextView tv_user_name;
		public TextView tv_order_price;
		public TextView tv_bg;
	}
}
