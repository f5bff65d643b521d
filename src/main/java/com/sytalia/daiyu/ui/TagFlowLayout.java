package com.sytalia.daiyu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** 标签流式布局：setAdapter 时立即建好标签，点击标签回调 OnTagClickListener。 */
public class TagFlowLayout extends FlowLayout {
	private OnTagClickListener listener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter adapter) {
		fill(adapter);
		// With a listener already set, listen() runs again after the tags are rebuilt.
		if (listener != null) {
			listen();
		}
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
		// listen() runs even for a null listener, and onTag then does nothing.
		listen();
	}

	@Override
	void onTag(View view, int position) {
		if (listener != null) {
			listener.onTagClick(view, position, this);
		}
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}
}
