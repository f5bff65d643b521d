package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 弹幕视图：代码中只声明了这个类型的字段。 */
public class DanmuView extends RelativeLayout {

	public DanmuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
