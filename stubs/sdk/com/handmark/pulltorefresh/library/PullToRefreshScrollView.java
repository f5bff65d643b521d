// Stand-in for the PullToRefresh library's scroll view, written from the app's callers (not the
// maker's library): a PullToRefreshBase whose refreshable view is a ScrollView. Inflates from
// layout XML; its XML child becomes the ScrollView's content.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView view = new ScrollView(context);
		view.setFillViewport(true);
		return view;
	}
}
