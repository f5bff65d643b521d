/*
 * Generic over the item type T, which onBind receives together with the page position.
 */
package com.sytalia.daiyu.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播图一页的视图：先 createView，再用 onBind 把数据放进去。
 */
public interface ViewHolder<T> {

	View createView(Context context);

	void onBind(Context context, int position, T data);
}
