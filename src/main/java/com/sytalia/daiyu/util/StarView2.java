package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;

/** 第二个评分（作为 Level 提交），与 StarView 相同。 */
public class StarView2 extends StarView {

	public StarView2(Context context) {
		super(context);
	}

	public StarView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
