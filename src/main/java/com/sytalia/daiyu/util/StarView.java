package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 可点选、可拖动的五星评分，至少一颗星，默认五颗；getPosition 返回选中的星数。 */
public class StarView extends StarViewDefault {

	public StarView(Context context) {
		this(context, null);
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		starNum = 5;
	}

	public int getPosition() {
		return starNum;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setStarNum(Math.max(1, (int) ((event.getX() - getPaddingLeft()) / cell()) + 1));
		return true;
	}
}
