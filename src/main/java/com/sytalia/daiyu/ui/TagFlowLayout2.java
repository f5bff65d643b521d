package com.sytalia.daiyu.ui;

import android.content.Context;
import android.util.AttributeSet;

/** 与 TagFlowLayout 相同，绑定 TagAdapter2，适配器 notifyDataChanged 时重建标签。 */
public class TagFlowLayout2 extends TagFlowLayout {

	public TagFlowLayout2(Context context) {
		super(context);
	}

	public TagFlowLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final TagAdapter2 adapter) {
		// The casts select TagFlowLayout.setAdapter. Without them this overload would call itself
		// forever.
		adapter.onChanged = new Runnable() {
			public void run() {
				setAdapter((TagAdapter) adapter);
			}
		};
		setAdapter((TagAdapter) adapter);
	}

	public interface OnTagClickListener extends TagFlowLayout.OnTagClickListener {
	}
}
