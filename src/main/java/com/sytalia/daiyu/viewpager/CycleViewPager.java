/*
 * Carousel fragment that builds its own pager and bottom dot indicator in code. setData stores the
 * image views, ad items and listener; if the view already exists, show() then wires clicks,
 * installs an adapter over those same views and draws one dot per ad, and otherwise onCreateView
 * calls show() later. In cycle mode the views are expected as [last, all..., first]: the
 * scroll-idle callback silently jumps off the two copies, and clicks and dots map pager positions
 * back to ad indexes. setWheel schedules the self-repeating next runnable on the fragment's
 * handler, and onDestroyView cancels it.
 */
package com.sytalia.daiyu.viewpager;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播（布局里的 fragment）。setData 的图片按 [最后一张, 全部..., 第一张] 排好；循环时滑到两端
 * 的副本就跳回对应的真图。点击回调 ViewPager 的位置（调用方减 1 得到广告下标）。
 */
public class CycleViewPager extends Fragment {
	private ViewPager pager;
	private LinearLayout dots;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed the
	 * fragment.
	 */
	private final Handler handler = new Handler();
	private final List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Replaced, not copied, by setData; click and dot code index into whatever list the caller
	 * passed.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ImageCycleViewListener listener;
	private boolean cycle, wheel, center;
	/**
	 * Auto-advance period in milliseconds, read each time next reschedules itself.
	 */
	private int time = 5000;

	/**
	 * Advances one page with wrap-around: with 5 views at item 4 it goes to (4+1)%5 = 0. It
	 * reposts itself even when it could not advance, so it keeps running until removeCallbacks
	 * cancels it.
	 */
	private final Runnable next = new Runnable() {
		public void run() {
			if (pager != null && views.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % views.size());
			}
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		pager = new ViewPager(getActivity());
		root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
		dots = new LinearLayout(getActivity());
		// -2 is WRAP_CONTENT; the dots sit bottom-right unless setIndicatorCenter changes the
		// gravity.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT);
		lp.setMargins(dp(10), 0, dp(10), dp(8));
		root.addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only acts with at least 3 views in cycle mode. For ads A,B,C the views are
				// [C,A,B,C,A] and last = 4: settling on 0 jumps to 3 (the real C), and settling on
				// 4 jumps to 1 (the real A), both without animation.
				int last = views.size() - 1;
				if (state == ViewPager.SCROLL_STATE_IDLE && cycle && last > 1) {
					if (pager.getCurrentItem() == 0) {
						pager.setCurrentItem(last - 1, false);
					} else if (pager.getCurrentItem() == last) {
						pager.setCurrentItem(1, false);
					}
				}
			}
		});
		// Covers setData being called before the view existed, which only stored the data.
		if (!views.isEmpty()) {
			show();
		}
		return root;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/**
	 * Takes the caller's views into its own list, but keeps the infos list by reference. Without a
	 * pager yet, display waits for onCreateView.
	 */
	public void setData(List<? extends ImageView> list, List<ADInfo> infos, ImageCycleViewListener listener) {
		views.clear();
		views.addAll(list);
		this.infos = infos;
		this.listener = listener;
		if (pager != null) {
			show();
		}
	}

	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		// Clearing any pending run first keeps repeated calls from stacking several runnables that
		// would each advance the page.
		handler.removeCallbacks(next);
		if (wheel) {
			handler.postDelayed(next, time);
		}
	}

	/**
	 * Does not reschedule; an already-posted run keeps its old delay, and the new value applies
	 * from the following run.
	 */
	public void setTime(int ms) {
		time = ms;
	}

	public void setIndicatorCenter() {
		// The flag is remembered so that show(), which runs after onCreateView, reapplies centring
		// when this is called before the indicator exists.
		center = true;
		if (dots != null) {
			((FrameLayout.LayoutParams) dots.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			dots.requestLayout();
		}
	}

	@Override
	public void onDestroyView() {
		// Stops auto-advance so the runnable no longer touches a pager whose view is gone.
		handler.removeCallbacks(next);
		super.onDestroyView();
	}

	private void show() {
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int at = position;
					// Maps the copies to their real pages. In [C,A,B,C,A], clicking position 0
					// gives at = 3 and position 4 gives at = 1. infos then uses at-1, giving C and
					// A respectively, while the listener receives the pager position at.
					if (cycle && views.size() > 2) {
						at = position == 0 ? views.size() - 2 : position == views.size() - 1 ? 1 : position;
					}
					if (listener != null) {
						listener.onImageClick(infos.get(cycle ? at - 1 : at), at, v);
					}
				}
			});
		}
		pager.setAdapter(new PagerAdapter() {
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
				View v = views.get(position);
				// A view may have only one parent, and adding a still-attached view throws
				// IllegalStateException. The view is therefore detached from wherever the pager
				// last placed it.
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		dots.removeAllViews();
		// Draws one dot per ad, and no dots at all when there is at most one ad.
		for (int i = 0; i < infos.size() && infos.size() > 1; i++) {
			View dot = new View(getActivity());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xffffffff);
			dot.setBackground(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.leftMargin = lp.rightMargin = dp(3);
			dots.addView(dot, lp);
		}
		if (center) {
			setIndicatorCenter();
		}
		// In cycle mode with copies present, the carousel opens on position 1, the real first ad,
		// rather than on the copy of the last one.
		int first = cycle && views.size() > 2 ? 1 : 0;
		pager.setCurrentItem(first, false);
		showDot(first);
	}

	private void showDot(int position) {
		// Converts a pager position to an ad index. With 3 ads, position 0 gives (0-1+3)%3 = 2 and
		// position 4 gives 3%3 = 0. Without cycling, the position is used directly. The current
		// dot is opaque and the others are at 40% alpha.
		int real = cycle && views.size() > 2 ? (position - 1 + infos.size()) % infos.size() : position;
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setAlpha(i == real ? 1f : 0.4f);
		}
	}

	private int dp(int value) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5+0.5 = 5 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface ImageCycleViewListener {
		/**
		 * position is the pager position (already mapped off the copies in cycle mode), not the ad
		 * index.
		 */
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
