package com.sytalia.daiyu.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** 弹出窗口：默认包裹内容、可获得焦点，点外面关闭。 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable, even a transparent one, is what lets outside touches and back
		// close the window on older Android versions.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
