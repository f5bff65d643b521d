package com.sytalia.daiyu.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Pull-down refresh and pull-up load-more around the layout's own children: a header above and a
 * footer below them are added here; the children move with the pull. Shared by
 * PullToRefreshLayout, PullToRefreshLayout2 and MyPullToRefreshLayout.
 */
abstract class PullLayout extends RelativeLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	/**
	 * INIT is idle. RELEASE means letting go now starts work. WORKING waits for finish. DONE shows
	 * the result until the delayed reset.
	 */
	private static final int INIT = 0, RELEASE = 1, WORKING = 2, DONE = 3;

	private int headState = INIT, footState = INIT;
	private float down, up; // pull distances in px
	private float lastY;
	private boolean pulling;
	private final float dist;
	private final TextView head, foot;
	private View scroller;

	PullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Header and footer height, and also the pull needed to arm them: 60 dp, for example 180
		// px at density 3.
		dist = 60 * getResources().getDisplayMetrics().density;
		head = bar(context);
		foot = bar(context);
		showHead(INIT);
		showFoot(INIT);
	}

	private TextView bar(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff999999);
		return tv;
	}

	/** Called when a pull is let go past the header (refresh) or the footer (load more). */
	abstract void pulled(boolean refresh);

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation, so head and foot come after the inflated children. onLayout then
		// places them itself.
		addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dist));
		addView(foot, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dist));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// At most one of down and up is nonzero, because a pull in one direction blocks the other
		// until it returns to 0.
		int offset = (int) (down - up), w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != head && child != foot) {
				child.offsetTopAndBottom(offset);
			}
		}
		// The header sits just above the shifted content and the footer just below the bottom
		// edge, so each shows only as far as it is pulled in.
		head.layout(0, offset - (int) dist, w, offset);
		foot.layout(0, h + offset, w, h + offset + (int) dist);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			// keep the gesture even when no child takes the touch, so a pull can follow
			super.dispatchTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// No new pull starts while either bar is working or showing its result.
			if (headState != WORKING && footState != WORKING && headState != DONE && footState != DONE) {
				// A pull-down starts only when the content is at its top, then keeps control while
				// down > 0. The half factor makes a 100 px drag pull 50 px.
				if (down > 0 || (up == 0 && dy > 0 && !canScroll(-1))) {
					// Clamped at 0, so dragging back past the start ends the pull instead of
					// reversing it.
					down = Math.max(0, down + dy / 2);
					showHead(down >= dist ? RELEASE : INIT);
				} else if (up > 0 || (dy < 0 && !canScroll(1))) {
					up = Math.max(0, up - dy / 2);
					showFoot(up >= dist ? RELEASE : INIT);
				}
			}
			if (down > 0 || up > 0) {
				if (!pulling) {
					// When a pull begins, children get one CANCEL so they drop the press they
					// started. Later moves are kept from them.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					pulling = true;
				}
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The state must be WORKING before springBack, or springBack would close the bar
			// fully.
			if (headState == RELEASE) {
				showHead(WORKING);
				pulled(true);
			} else if (footState == RELEASE) {
				showFoot(WORKING);
				pulled(false);
			}
			springBack();
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Ends the refresh: shows the result, then hides the header after a second. */
	void finishRefresh(int result) {
		// DONE keeps the bar at its height and blocks new pulls until the delayed reset.
		showHead(DONE);
		head.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		postDelayed(new Runnable() {
			public void run() {
				showHead(INIT);
				springBack();
			}
		}, 1000);
	}

	/** Ends the load: 0 loaded, 10 no more pages, anything else failed. */
	void finishLoad(int result) {
		showFoot(DONE);
		foot.setText(result == SUCCEED ? "加载成功" : result == 10 ? "没有更多数据了" : "加载失败");
		postDelayed(new Runnable() {
			public void run() {
				showFoot(INIT);
				springBack();
			}
		}, 1000);
	}

	private void showHead(int state) {
		headState = state;
		head.setText(state == RELEASE ? "释放立即刷新" : state == WORKING ? "正在刷新..." : "下拉刷新");
	}

	private void showFoot(int state) {
		footState = state;
		foot.setText(state == RELEASE ? "释放立即加载" : state == WORKING ? "正在加载..." : "上拉加载更多");
	}

	/** Moves the pull back to the header or footer height while working, else to nothing. */
	private void springBack() {
		final float fromDown = down, fromUp = up;
		// While working or done, the pull settles at the bar height, or less if it was not pulled
		// that far. Otherwise it closes to 0.
		final float toDown = headState == WORKING || headState == DONE ? Math.min(down, dist) : 0;
		final float toUp = footState == WORKING || footState == DONE ? Math.min(up, dist) : 0;
		if (toDown == down && toUp == up) {
			return;
		}
		// Eases both distances to their targets over 200 ms. For example, down going from 300 to
		// 180 is at 240 halfway.
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator a) {
				float f = (Float) a.getAnimatedValue();
				down = fromDown + (toDown - fromDown) * f;
				up = fromUp + (toUp - fromUp) * f;
				requestLayout();
			}
		});
		anim.start();
	}

	/** Whether the scrolling content can still move (-1 up to its top, 1 down to its end). */
	private boolean canScroll(int direction) {
		// The first scrolling child found is cached. One added later is not picked up.
		if (scroller == null) {
			scroller = findScroller(this);
		}
		return scroller != null && scroller.canScrollVertically(direction);
	}

	private View findScroller(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Depth-first search for the first list or ScrollView, skipping head and foot. If none
			// is found, the content counts as unscrollable, and any drag pulls.
			if (child instanceof AbsListView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup && child != head && child != foot) {
				View found = findScroller((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
