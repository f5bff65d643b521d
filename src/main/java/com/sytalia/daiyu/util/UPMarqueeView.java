package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/** 上下滚动的公告栏：每隔 3 秒由下往上换一条，点击回调条目位置。 */
public class UPMarqueeView extends ViewFlipper {
	private OnItemClickListener onItemClickListener;

	public UPMarqueeView(Context context) {
		this(context, null);
	}

	public UPMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(slide(1f, 0f));
		setOutAnimation(slide(0f, -1f));
	}

	private static Animation slide(float from, float to) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		a.setDuration(500);
		return a;
	}

	public void setViews(final List<View> views) {
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			views.get(i).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position, v);
					}
				}
			});
			addView(views.get(i));
		}
		if (views.size() > 1) {
			startFlipping();
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}
}
