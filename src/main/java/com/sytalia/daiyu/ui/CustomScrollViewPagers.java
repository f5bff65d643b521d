/*
 * A plain ViewPager subclass with the two constructors needed for code and for XML inflation;
 * paging behaves exactly like ViewPager.
 */
package com.sytalia.daiyu.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 引导填写资料页的 ViewPager（BootActivity），页面由代码和滑动切换。 */
public class CustomScrollViewPagers extends ViewPager {

	public CustomScrollViewPagers(Context context) {
		super(context);
	}

	public CustomScrollViewPagers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
