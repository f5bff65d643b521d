package com.sytalia.daiyu.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** 五颗星的评分显示：前 n 颗为黄色，其余灰色。 */
public class StarViewDefault extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();
	int starNum;

	public StarViewDefault(Context context) {
		this(context, null);
	}

	public StarViewDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStarNum(int num) {
		starNum = Math.max(0, Math.min(5, num));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (18 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * 5 + size / 3 * 4 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/** Width of one star cell, the star and its gap. */
	float cell() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cell();
		float r = Math.min(cell * 0.4f, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < 5; i++) {
			float cx = getPaddingLeft() + cell * i + cell / 2;
			star.reset();
			for (int k = 0; k < 10; k++) {
				double a = Math.PI / 5 * k - Math.PI / 2;
				float len = k % 2 == 0 ? r : r * 0.4f;
				float x = cx + (float) (Math.cos(a) * len), y = cy + (float) (Math.sin(a) * len);
				if (k == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			paint.setColor(i < starNum ? 0xffffb400 : 0xffdddddd);
			canvas.drawPath(star, paint);
		}
	}
}
