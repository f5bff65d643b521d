package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 滚动文字：代码中只声明了这个类型的字段。 */
public class AutoScrollTextView extends TextView {

	/**
	 * Only the XML constructor exists, so this view can be inflated but not built with new.
	 */
	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
