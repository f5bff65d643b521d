/*
 * ViewPager whose height is set to the tallest measured child, for use where the parent gives it
 * an unbounded height. Width follows the incoming spec unchanged.
 */
package com.sytalia.daiyu.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** 放在 ScrollView 里的 ViewPager：高度取最高一页的内容高度。 */
public class ScrollviewViewPager extends ViewPager {

	public ScrollviewViewPager(Context context) {
		super(context);
	}

	public ScrollviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // lets the pager add its pages
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An UNSPECIFIED height spec lets each page report its natural height. With pages
			// measuring 300 and 450 px, the pager is then remeasured at exactly 450.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// If there are no children, or all measure 0, the result of the first measurement is kept.
		if (height > 0) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
