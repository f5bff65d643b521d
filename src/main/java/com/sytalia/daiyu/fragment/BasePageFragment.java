/*
 * Both lifecycle paths lead to prepareFetchData, and its two flags make sure fetchData runs at
 * most once for each fragment instance.
 */
package com.sytalia.daiyu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 懒加载的页面基类：视图建好且页面可见时调用一次 fetchData()。
 * 放进 ViewPager 的页面在被滑到时才加载；直接显示的页面（可见提示默认为 true）在创建后加载。
 */
public abstract class BasePageFragment extends Fragment {

	private boolean isViewInitiated;
	private boolean isDataInitiated;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewInitiated = true;
		prepareFetchData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		prepareFetchData();
	}

	/**
	 * 加载页面数据
	 */
	public abstract void fetchData();

	private void prepareFetchData() {
		// setUserVisibleHint can arrive before the view exists, so the visible hint alone is not
		// enough. isDataInitiated is set before fetchData runs, so a call made again during
		// fetchData does not fetch twice.
		if (getUserVisibleHint() && isViewInitiated && !isDataInitiated) {
			isDataInitiated = true;
			fetchData();
		}
	}
}
