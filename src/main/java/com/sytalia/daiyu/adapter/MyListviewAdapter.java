/*
 * Builds a menu-style list from maps that hold an "image" drawable resource ID and a "title".
 * Positions 0 and 6 are drawn as separator rows: they hide the item layout and show only the
 * separator text view. All other positions show the item layout with the title.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;

import java.util.List;
import java.util.Map;

public class MyListviewAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * This field is static, so every instance shares one list. Creating another adapter replaces
	 * the data of any existing one as well.
	 */
	private static List<Map<String, Object>> data;
	private int index = 0;

	public MyListviewAdapter(Context context, List<Map<String, Object>> data){
		this.context = context;
		MyListviewAdapter.data = data;
		layoutInflater = LayoutInflater.from(context);

	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Zujian itemViewHolder;
		if (convertView == null) {
			itemViewHolder = new Zujian();
			convertView = layoutInflater.inflate(R.layout.adapter_my_listview_item, null);
			itemViewHolder.rl_nu = (RelativeLayout) convertView.findViewById(R.id.rl_nu);
			itemViewHolder.image = (ImageView) convertView.findViewById(R.id.image_id);
			itemViewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
			itemViewHolder.text_name_ = (TextView) convertView.findViewById(R.id.text_name_);
			itemViewHolder.text_getiao = (TextView) convertView.findViewById(R.id.text_getiao);
			itemViewHolder.view_info =convertView.findViewById(R.id.view_info);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (Zujian) convertView.getTag();
		}
		// "image" must be an Integer resource ID. It is decoded on every bind, including the
		// separator rows.
		itemViewHolder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), (Integer) data.get(position).get("image")));

		// rows 0 and 6 are separators
		if(position==0)
		{
			itemViewHolder.rl_nu.setVisibility(View.GONE);
			itemViewHolder.view_info.setVisibility(View.GONE);
			itemViewHolder.text_getiao.setVisibility(View.VISIBLE);
			itemViewHolder.text_name_.setVisibility(View.GONE);
		}
		else if(position==6)
		{
			itemViewHolder.rl_nu.setVisibility(View.GONE);
			itemViewHolder.view_info.setVisibility(View.GONE);
			itemViewHolder.text_getiao.setVisibility(View.VISIBLE);
			itemViewHolder.text_name_.setVisibility(View.GONE);
		}
		else
		{
			// Each branch sets the visibility of every view because views are reused. A separator
			// view recycled to position 2 must have rl_nu and view_info shown again.
			itemViewHolder.rl_nu.setVisibility(View.VISIBLE);
			itemViewHolder.view_info.setVisibility(View.VISIBLE);
			itemViewHolder.text_getiao.setVisibility(View.GONE);
			// "title" is cast to String, so a value of another type throws ClassCastException.
			// Separator rows never read it.
			itemViewHolder.name.setText((String) data.get(position).get("title"));
			// text_name_ is hidden in all three branches.
			itemViewHolder.text_name_.setVisibility(View.GONE);
		}

		return convertView;
	}
	public final class Zujian {
		public ImageView image;
		public RelativeLayout rl_nu;
		public TextView name;
		public TextView text_name_;
		public TextView text_getiao;
		public View view_info;
	}


}
