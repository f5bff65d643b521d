/*
 * Supplies CircleImageView's outline hook with a rounded rectangle spanning the view's full w×h
 * bounds instead of a circle.
 */
package com.sytalia.daiyu.util;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/** 圆角矩形图片（话题头图、轮播图）：背景和图片都裁成圆角矩形。 */
public class XCRoundRectImageView extends CircleImageView {

	public XCRoundRectImageView(Context context) {
		this(context, null);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void outline(Path path, int w, int h) {
		// The radius is 8 dp converted to pixels. At density 3.0 this gives 24 px, used for both
		// the x and y corner radii.
		float r = 8 * getResources().getDisplayMetrics().density;
		path.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
	}
}
