package com.sytalia.daiyu.ui;

import android.view.View;

import java.util.List;

/** 标签适配器：每个数据项由 getView 建一个标签视图，交给 TagFlowLayout。 */
public abstract class TagAdapter<T> {
	final List<T> datas;

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	public int getCount() {
		// A null list counts as empty, but getItem still needs a real list.
		return datas == null ? 0 : datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
