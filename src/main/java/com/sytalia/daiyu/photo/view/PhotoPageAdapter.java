/*
 * Serves a fixed list of ready-made views as pager pages and uses each view itself as the page
 * key, so isViewFromObject is a plain identity check.
 */
package com.sytalia.daiyu.photo.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** 看大图的分页适配器：每页是传入的一个视图。 */
public class PhotoPageAdapter extends PagerAdapter {
	private final ArrayList<View> views;

	public PhotoPageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent at a time; destroyItem detaches it so the pager can add
		// it again later.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
