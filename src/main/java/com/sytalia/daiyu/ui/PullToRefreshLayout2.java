package com.sytalia.daiyu.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.message.activity.ChatKefuActivity;
import com.sytalia.daiyu.message.activity.ChatSystemActivity;

/**
 * 聊天页的下拉布局：下拉结束后通知对应聊天页加载更早的聊天记录。
 * which: 1 ChatActivity, 2 ChatKefuActivity, 3 ChatSystemActivity.
 */
public class PullToRefreshLayout2 extends PullLayout {
	private OnRefreshListener listener;

	public PullToRefreshLayout2(Context context) {
		super(context, null);
	}

	public PullToRefreshLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * which picks the chat page whose static handler is told SUCCESS before the header shows the
	 * result. Any other value only finishes the refresh.
	 */
	public void refreshFinish(int result, int which) {
		if (which == 1) {
			ChatActivity.mHandler.sendEmptyMessage(ChatActivity.SUCCESS);
		} else if (which == 2) {
			ChatKefuActivity.handler.sendEmptyMessage(ChatKefuActivity.SUCCESS);
		} else if (which == 3) {
			ChatSystemActivity.handler.sendEmptyMessage(ChatSystemActivity.SUCCESS);
		}
		finishRefresh(result);
	}

	/**
	 * result: 0 means loaded, 10 means no more pages, anything else means failed.
	 */
	public void loadmoreFinish(int result) {
		finishLoad(result);
	}

	/**
	 * Does nothing without a listener. The bar then stays working until a finish method is called.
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
		void onRefresh(PullToRefreshLayout2 pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout2 pullToRefreshLayout);
	}
}
