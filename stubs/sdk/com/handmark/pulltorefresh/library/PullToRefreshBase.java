// Stand-in for the PullToRefresh library's base view, written from the app's callers (not the
// maker's library). A small working replacement: a vertical LinearLayout holding the refreshable
// view; children declared in XML go into that view. A drag down while the view is at its top calls
// onPullDownToRefresh, a drag up while it is at its bottom calls onPullUpToRefresh (as the mode
// allows). Further pulls wait for onRefreshComplete(), which may be called inside the callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final int touchSlop;
	private final float pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float startY;
	private int direction; // 1 pulling down, -1 pulling up, 0 not pulling

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && child != refreshableView)
			((ViewGroup) refreshableView).addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			direction = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (direction == 0)
				direction = pullDirection(ev.getY() - startY);
			break;
		default:
			direction = 0;
		}
		return direction != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			direction = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			if (direction == 0)
				direction = pullDirection(dy);
			if (direction != 0)
				refreshableView.setTranslationY(dy / 2);
			return true;
		case MotionEvent.ACTION_UP:
			int pulled = direction;
			boolean far = Math.abs(ev.getY() - startY) >= pullDistance;
			reset();
			if (pulled != 0 && far)
				refresh(pulled);
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		}
		return false;
	}

	/** 1 for a pull down at the top, -1 for a pull up at the bottom, 0 when dy is no pull. */
	private int pullDirection(float dy) {
		if (refreshing || Math.abs(dy) <= touchSlop)
			return 0;
		if (dy > 0 && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1))
			return 1;
		if (dy < 0 && mode != Mode.PULL_FROM_START && !refreshableView.canScrollVertically(1))
			return -1;
		return 0;
	}

	private void reset() {
		direction = 0;
		refreshableView.setTranslationY(0);
	}

	private void refresh(int pulled) {
		refreshing = true;
		if (listener == null)
			return;
		if (pulled > 0)
			listener.onPullDownToRefresh(this);
		else
			listener.onPullUpToRefresh(this);
	}
}
