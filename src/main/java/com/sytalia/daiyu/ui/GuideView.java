package com.sytalia.daiyu.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 新手引导遮罩：盖在整个窗口上，用背景色压暗，目标控件处留出空白，引导图放在目标下方
 * （引导图的布局参数为铺满时铺满）。点击遮罩回调 OnClickCallback。
 */
public class GuideView extends RelativeLayout {
	private View targetView;
	private View customGuideView;
	private int bgColor = 0xb2000000;
	private OnClickCallback onClickCallback;
	private final RectF hole = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public GuideView(Context context) {
		super(context);
		// Without this, a RelativeLayout skips onDraw and the dim layer is never drawn.
		setWillNotDraw(false);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (onClickCallback != null) {
					onClickCallback.onClickedGuideView();
				}
			}
		});
	}

	/**
	 * Adds the overlay over the whole decor view. The context must be an Activity, and that cast
	 * runs even when the overlay is already showing, in which case nothing else happens.
	 */
	public void show() {
		ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		if (getParent() != null) {
			return;
		}
		hole.setEmpty();
		// A hole is made only for a target that has been laid out. Before layout its width is 0,
		// and the overlay dims everything.
		if (targetView != null && targetView.getWidth() > 0) {
			int[] at = new int[2];
			int[] me = new int[2];
			targetView.getLocationInWindow(at);
			decor.getLocationInWindow(me);
			// Window positions minus the decor's own offset give positions inside the decor, which
			// this view fills. Example: target at (40, 300), decor at (0, 0), size 200x80 gives
			// hole (40, 300, 240, 380).
			hole.set(at[0] - me[0], at[1] - me[1], at[0] - me[0] + targetView.getWidth(),
					at[1] - me[1] + targetView.getHeight());
		}
		// A guide view that already has a parent is left where it is.
		if (customGuideView != null && customGuideView.getParent() == null) {
			ViewGroup.LayoutParams p = customGuideView.getLayoutParams();
			LayoutParams lp = p == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
					: new LayoutParams(p);
			// A guide view that fills the height keeps its own margins. Otherwise it sits just
			// below the hole, lined up with its left edge.
			if (lp.height != LayoutParams.MATCH_PARENT) {
				lp.topMargin = (int) hole.bottom;
				lp.leftMargin = (int) hole.left;
			}
			addView(customGuideView, lp);
		}
		decor.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void hide() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// EVEN_ODD leaves the inner hole rectangle unfilled inside the full-size one.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (!hole.isEmpty()) {
			path.addRect(hole, Path.Direction.CW);
		}
		paint.setColor(bgColor);
		canvas.drawPath(path, paint);
	}

	public interface OnClickCallback {
		void onClickedGuideView();
	}

	public static class Builder {
		private final GuideView guideView;

		private Builder(Context context) {
			guideView = new GuideView(context);
		}

		public static Builder newInstance(Context context) {
			return new Builder(context);
		}

		public Builder setTargetView(View target) {
			guideView.targetView = target;
			return this;
		}

		public Builder setCustomGuideView(View view) {
			guideView.customGuideView = view;
			return this;
		}

		public Builder setBgColor(int color) {
			guideView.bgColor = color;
			return this;
		}

		public Builder setOnclickListener(OnClickCallback callback) {
			guideView.onClickCallback = callback;
			return this;
		}

		public GuideView build() {
			return guideView;
		}
	}
}
