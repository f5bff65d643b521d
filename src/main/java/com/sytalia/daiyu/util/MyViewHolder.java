package com.sytalia.daiyu.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.holder.ViewHolder;

/** 轮播图（CircleViewPager）的一页：一张用 Glide 加载的图片。 */
public class MyViewHolder implements ViewHolder<DataBean> {
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void onBind(Context context, int position, DataBean data) {
		Glide.with(context).load(data.getImageUrl()).into(imageView);
	}
}
