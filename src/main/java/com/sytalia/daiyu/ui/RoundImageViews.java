package com.sytalia.daiyu.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.sytalia.daiyu.util.CircleImageView;

/** 圆形头像（卡片上的头像），与 CircleImageView 相同。 */
public class RoundImageViews extends CircleImageView {

	public RoundImageViews(Context context) {
		super(context);
	}

	/**
	 * Both constructors only pass through, so it clips exactly as CircleImageView does.
	 */
	public RoundImageViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
