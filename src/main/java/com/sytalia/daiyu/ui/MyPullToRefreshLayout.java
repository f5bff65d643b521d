package com.sytalia.daiyu.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多的布局：包住列表或滚动视图，拉动后回调 OnRefreshListener，
 * 调用方用 refreshFinish / loadmoreFinish 结束。
 */
public class MyPullToRefreshLayout extends PullLayout {
	private OnRefreshListener listener;

	public MyPullToRefreshLayout(Context context) {
		super(context, null);
	}

	public MyPullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void refreshFinish(int result) {
		finishRefresh(result);
	}

	/**
	 * result: 0 means loaded, 10 means no more pages, anything else means failed.
	 */
	public void loadmoreFinish(int result) {
		finishLoad(result);
	}

	/**
	 * With no listener set, nothing calls back, and the bar stays in its working state until a
	 * finish method is called.
	 */
	@Override
	void pulled(boolean refresh) {
		if (listener == null) {
			return;
		}
		if (refresh) {
			listener.onRefresh(this);
		} else {
			listener.onLoadMore(this);
		}
	}

	public interface OnRefreshListener {
		void onRefresh(MyPullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(MyPullToRefreshLayout pullToRefreshLayout);
	}
}
