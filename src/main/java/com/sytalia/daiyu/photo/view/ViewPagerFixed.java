/*
 * Passes every touch call to ViewPager unchanged and only adds a catch: an event that makes the
 * pager throw IllegalArgumentException counts as unhandled.
 */
package com.sytalia.daiyu.photo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 放缩放图片的 ViewPager：多指触摸时 ViewPager 偶尔抛出的 IllegalArgumentException 被忽略。 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false here leaves the event to the child, such as a zooming PhotoView.
			return false;
		}
	}
}
