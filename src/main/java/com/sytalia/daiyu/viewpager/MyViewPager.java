/*
 * ViewPager subclass with no behaviour of its own. Both constructors only pass through, and the
 * two-argument one allows inflation from XML.
 */
package com.sytalia.daiyu.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 首页各栏目的 ViewPager，滑动或点标签切换。 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
