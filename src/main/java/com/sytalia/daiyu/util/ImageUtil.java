package com.sytalia.daiyu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 给图片加水印：右下角的标志，以及右下角的用户编号文字。
 */
public class ImageUtil {

	private static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static Bitmap mutableCopy(Bitmap src) {
		Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
		return src.copy(config, true);
	}

	/** 把 mark 画在 src 右下角（下方留出编号文字的位置），返回新图 */
	public static Bitmap WaterMask(Context context, Bitmap src, Bitmap mark) {
		if (src == null) {
			return null;
		}
		Bitmap out = mutableCopy(src);
		if (mark == null) {
			return out;
		}
		int w = out.getWidth();
		int h = out.getHeight();
		int maxW = w / 4;
		int markW = Math.min(mark.getWidth(), maxW);
		int markH = mark.getHeight() * markW / Math.max(mark.getWidth(), 1);
		int padding = dp2px(context, 10);
		int right = w - padding;
		int bottom = h - padding - dp2px(context, 22);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(mark, null, new Rect(right - markW, bottom - markH, right, bottom), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** 在右下角写一行文字；文字为空时原样返回 */
	public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int size, int color,
			int paddingRight, int paddingBottom) {
		if (bitmap == null || text == null || text.length() == 0) {
			return bitmap;
		}
		Bitmap out = bitmap.isMutable() ? bitmap : mutableCopy(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(dp2px(context, size));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		Canvas canvas = new Canvas(out);
		canvas.drawText(text, out.getWidth() - bounds.width() - dp2px(context, paddingRight),
				out.getHeight() - dp2px(context, paddingBottom), paint);
		return out;
	}
}
