/*
 * setPages builds a new adapter, a row of dots and a start position, then starts autoplay; after
 * that, each page change updates the dots through the page listener. Looping imitates an endless
 * strip: the adapter reports 1000 copies of the data, the pager starts in the middle, and each
 * pager position maps back to a data index with position % size. Autoplay is one self-reposting
 * Runnable on the view's Handler. startLoop and stopLoop remove it before doing anything else, so
 * at most one is pending, and attaching to or detaching from the window starts or stops it.
 */
package com.sytalia.daiyu.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytalia.daiyu.holder.HolderCreator;
import com.sytalia.daiyu.holder.ViewHolder;

import java.util.List;

/**
 * 轮播图：ViewPager 加底部小圆点，可循环、自动播放。页面由 HolderCreator 建的 ViewHolder 生成，
 * 点击回调真实的数据下标。
 */
public class CircleViewPager extends RelativeLayout {
	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler();
	private boolean showIndicator = true, canLoop = true, autoPlay = true;
	private int interval = 3000;
	private float radius = 4;
	private int size;
	private OnPageClickListener listener;

	/**
	 * Each run moves one page forward, wrapping to 0 after the adapter's last page, and then
	 * reposts itself, so it keeps running until removed. With one page or none, it only reposts.
	 */
	private final Runnable next = new Runnable() {
		public void run() {
			if (size > 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1 < pager.getAdapter().getCount()
						? pager.getCurrentItem() + 1 : 0);
			}
			handler.postDelayed(this, interval);
		}
	};

	public CircleViewPager(Context context) {
		this(context, null);
	}

	public CircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = dp(8);
		addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.getChildCount(); i++) {
					// Lights the dot of the real item: with 3 items, pager position 1501 lights
					// dot 1.
					dots.getChildAt(i).setAlpha(i == position % size ? 1f : 0.4f);
				}
			}
		});
	}

	public void isShowIndicator(boolean show) {
		showIndicator = show;
		dots.setVisibility(show ? VISIBLE : GONE);
	}

	public void setInterval(int ms) {
		interval = ms;
	}

	public void setCanLoop(boolean canLoop) {
		this.canLoop = canLoop;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** Dot radius in dp. */
	public void setIndicatorRadius(float radius) {
		// Like setCanLoop, this only takes effect at the next setPages.
		this.radius = radius;
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		this.listener = listener;
	}

	/** Shows one page per item; with looping the pages repeat without end in both directions. */
	public <T> void setPages(final List<T> data, final HolderCreator<? extends ViewHolder> creator) {
		// Stopped first so no autoplay step runs against the old adapter while the new one is
		// being set.
		stopLoop();
		size = data.size();
		// Looping needs at least two items; a single item gets a plain one-page adapter.
		final boolean loop = canLoop && size > 1;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return loop ? size * 1000 : size;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each position gets a fresh holder and view. A click reports the real data index,
				// not the pager position.
				final int real = position % size;
				ViewHolder holder = creator.createViewHolder();
				View view = holder.createView(getContext());
				holder.onBind(getContext(), real, data.get(real));
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onPageClick(real);
						}
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		dots.removeAllViews();
		// Dots are only drawn for two or more items. Each dot is a white circle with a diameter of
		// twice the radius in dp, with one radius of margin on each side; radius 4 at density 3
		// gives 24 px dots spaced 24 px apart.
		for (int i = 0; i < size && size > 1; i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(0xffffffff);
			dot.setBackground(shape);
			int d = dp(radius * 2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(d, d);
			lp.leftMargin = lp.rightMargin = dp(radius);
			dots.addView(dot, lp);
		}
		dots.setVisibility(showIndicator ? VISIBLE : GONE);
		// Starting in the middle leaves about 500 rounds of swiping in each direction: with 3
		// items the count is 3000, and the pager starts at 1500, which maps to item 0.
		int first = loop ? size * 500 : 0;
		pager.setCurrentItem(first, false);
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setAlpha(i == 0 ? 1f : 0.4f);
		}
		if (autoPlay) {
			startLoop();
		}
	}

	public void startLoop() {
		handler.removeCallbacks(next);
		if (size > 1) {
			handler.postDelayed(next, interval);
		}
	}

	public void stopLoop() {
		handler.removeCallbacks(next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlay) {
			startLoop();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback on detach stops the Handler from advancing a pager that is off
		// screen.
		stopLoop();
		super.onDetachedFromWindow();
	}

	private int dp(float value) {
		// Rounds dp to the nearest pixel: 5 dp at density 1.5 is 7.5, which becomes 8.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnPageClickListener {
		void onPageClick(int position);
	}
}
