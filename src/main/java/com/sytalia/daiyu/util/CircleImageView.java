package com.sytalia.daiyu.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆形图片：背景和图片都裁成控件内最大的圆，任何 Drawable 都可以。 */
public class CircleImageView extends ImageView {
	private final Path path = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_CENTER, the ImageView default, becomes CENTER_CROP so the picture fills the circle.
		// Other scale types are kept.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	/** The outline to clip to, for a view of this size. */
	protected void outline(Path path, int w, int h) {
		// Example: 100x80 gives a circle of radius 40 centred at (50, 40).
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		path.reset();
		outline(path, getWidth(), getHeight());
		// Clipping in draw rather than onDraw also clips the background. Restoring to the save
		// count undoes the clip for later drawing.
		int save = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
