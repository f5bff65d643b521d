package com.sytalia.daiyu.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放在 ScrollView 里的 ViewPager：高度取当前页内容的高度，换页后按新页重新计算。
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Re-measures on page change so the height follows the new page.
				requestLayout();
			}
		});
	}

	/** Re-measures to the height of the page at position (the current one). */
	public void resetHeight(int position) {
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // lets the pager add its pages
		int height = 0;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unbounded height, so each page reports its full content height.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// pages are laid side by side, page p starting at p widths
			if (getWidth() == 0 || child.getLeft() == getCurrentItem() * (width + getPageMargin())) {
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		// If no height was found, the first measure stands.
		if (height > 0) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
