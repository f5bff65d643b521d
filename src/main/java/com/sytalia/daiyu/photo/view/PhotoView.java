/*
 * Draws the image through its own Matrix. fit sets the matrix to show the whole picture centred
 * whenever the drawable or the size changes, and it resets scale to 1. Pinches go through the
 * ScaleGestureDetector and single-finger moves translate the matrix. After each change, keepInside
 * shifts the picture back so that it covers or centres in the view.
 */
package com.sytalia.daiyu.photo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** 看大图：图片居中完整显示，双指缩放（1 到 4 倍），放大后单指拖动。 */
public class PhotoView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaler;
	/**
	 * scale is the zoom relative to the fitted picture; lastX and lastY hold the finger position a
	 * drag is measured from.
	 */
	private float scale = 1f, lastX, lastY;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The step is clamped so scale lands inside 1 to 4: at 3.5 with factor 1.5, the
				// wanted 5.25 becomes 4, so f = 4 / 3.5 ≈ 1.14.
				float f = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
				scale *= f;
				matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (matrix != null) { // null while ImageView's constructor runs
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Shows the whole picture centred. */
	private void fit() {
		Drawable d = getDrawable();
		// Waits until the view is laid out and the drawable has a real size; onSizeChanged calls
		// fit again once it has.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// When one finger lifts, dragging resumes from the other of the first two pointers, so
			// the picture does not jump.
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaler.isInProgress()
				&& event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
			keepInside();
		}
		// while zoomed the picture keeps the drag; at full view the pager may take it
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		return true;
	}

	/** Keeps the picture over the view: centred when smaller, edges not pulled inside when larger. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		// Example: a 1080-wide view showing the picture from x = 100 to 1300 is narrower than the
		// picture and has a gap on the left, so dx = -100.
		float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX()
				: r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY()
				: r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
