/*
 * Lays children out left to right with their margins, starting a new row when the next child would
 * pass the right padding edge. When the width is bounded, onMeasure and onLayout use the same
 * row-break rule, so the measured size matches the placement. The LayoutParams overrides give
 * every child MarginLayoutParams, which both passes cast to. Subclasses fill the layout from a
 * TagAdapter with fill, then call listen to send child taps to the onTag hook they override.
 */
package com.sytalia.daiyu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子视图从左到右排列，一行放不下时换行。TagFlowLayout / TagFlowLayout2 的基类，
 * 标签由适配器一次建好。
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an unspecified width there is no limit to wrap at, so measurement keeps all
		// children on one row.
		boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 check stops a child wider than the row from leaving an empty row above it;
			// the child sits alone and overflows. With max 300 and three children 120 wide, the
			// third child starts row two, widest is 240, and the height is both row heights plus
			// padding.
			if (wrap && x > 0 && x + w > max) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			rowHeight = Math.max(rowHeight, h);
			widest = Math.max(widest, x);
		}
		setMeasuredDimension(
				resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// max is the right content edge in local coordinates, while x starts at the left padding.
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > getPaddingLeft() && x + w > max) {
				y += rowHeight;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			// The child's bounds sit inside its margins; the margins only count toward the
			// advance.
			child.layout(x + lp.leftMargin, y + lp.topMargin,
					x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	/** Puts one child per item of the adapter, at once. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void fill(TagAdapter adapter) {
		// Existing children are removed first, so calling fill again replaces all tags.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(this, i, adapter.getItem(i)));
		}
	}

	/** Hands a tap on each child to onTag with its position. */
	void listen() {
		// Only covers the current children, so call it after fill; it replaces any click listener
		// the adapter set on those views.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onTag(v, position);
				}
			});
		}
	}

	/**
	 * A no-op hook; subclasses override it to respond to a tag tap.
	 */
	void onTag(View view, int position) {
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false for other params makes addView convert them through
		// generateLayoutParams(p).
		return p instanceof MarginLayoutParams;
	}
}
