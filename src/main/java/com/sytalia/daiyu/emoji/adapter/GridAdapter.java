/*
 * Adapter that renders a list of maps as a grid of 40dp square images, taking each drawable
 * resource from the map's "erimage" entry.
 */
package com.sytalia.daiyu.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * 聊天页的表情格子：每项一张表情图（"erimage" 为图片资源 ID，"ertitle" 为 [名称]）。
 */
public class GridAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> list;

	public GridAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero items, so the grid asks for no views.
		return list == null ? 0 : list.size();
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
		ImageView iv;
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			// Size and padding are set only when a view is created. The size is 40 times the
			// screen density, so density 3 gives 120 pixels with 15 pixels of padding.
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			int pad = size / 8;
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setPadding(pad, pad, pad, pad);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		Object img = list.get(position).get("erimage");
		// Any value that is not an Integer, including a missing key, clears the image so a
		// recycled view does not keep its previous emoji.
		if (img instanceof Integer) {
			iv.setImageResource((Integer) img);
		} else {
			iv.setImageDrawable(null);
		}
		return iv;
	}
}
