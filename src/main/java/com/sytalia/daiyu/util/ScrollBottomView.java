package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 滚动到底部时回调的 ScrollView。setI 记录已加载的页数。 */
public class ScrollBottomView extends ScrollView {
	private OnScrollViewToBottomLiatener listener;
	private int pages;

	public ScrollBottomView(Context context) {
		super(context);
	}

	public ScrollBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setI(int pages) {
		this.pages = pages;
	}

	public void setOnScrollViewToBottomLiatener(OnScrollViewToBottomLiatener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			listener.onScrollViewToBottomListener(l, t);
		}
	}

	public interface OnScrollViewToBottomLiatener {
		void onScrollViewToBottomListener(int x, int y);
	}
}
