package com.sytalia.daiyu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** 列表条目里的评论列表：不自己滚动，高度展开到全部条目。 */
public class CommentExpandableListView extends ExpandableListView {

	public CommentExpandableListView(Context context) {
		super(context);
	}

	public CommentExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST bound this large lets the list measure every row, so it is as tall as its
		// content. It is shifted by 2 because a MeasureSpec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
