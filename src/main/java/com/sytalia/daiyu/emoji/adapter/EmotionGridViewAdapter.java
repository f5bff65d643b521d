/*
 * BaseAdapter for one page of an emoji grid. It shows one square ImageView per emotion name,
 * resolving each name to an image through EmotionUtils.getImgByName with the given map type. An
 * extra final cell holds the system delete icon.
 */
package com.sytalia.daiyu.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytalia.daiyu.emoji.util.EmotionUtils;

import java.util.List;

/**
 * 表情面板的一页：按名称显示表情，最后一格是删除键。
 */
public class EmotionGridViewAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> emotionNames;
	private final int itemWidth;
	private final int emotionMapType;

	public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth, int emotionMapType) {
		this.context = context;
		this.emotionNames = emotionNames;
		this.itemWidth = itemWidth;
		this.emotionMapType = emotionMapType;
	}

	@Override
	public int getCount() {
		// The count is one more than the number of names, so the delete key always takes the last
		// position, and an empty list still shows the delete cell on its own.
		return emotionNames.size() + 1;
	}

	/** 表情名称，如 "[大笑]"；删除键为 "" */
	@Override
	public String getItem(int position) {
		return position < emotionNames.size() ? emotionNames.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Padding is an eighth of the cell, so an itemWidth of 96 gives 12 pixels on each side.
		int padding = itemWidth / 8;
		iv.setPadding(padding, padding, padding, padding);
		iv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		if (position == getCount() - 1) {
			iv.setImageResource(android.R.drawable.ic_input_delete);
		} else {
			int res = EmotionUtils.getImgByName(emotionMapType, emotionNames.get(position));
			// A result of -1 clears the image, which also removes any picture left over from a
			// recycled view.
			if (res == -1) {
				iv.setImageDrawable(null);
			} else {
				iv.setImageResource(res);
			}
		}
		return iv;
	}
}
