/*
 * Two bitmap helpers. revitionImageSize decodes a file downsampled by a power of two until neither
 * side exceeds 1000 pixels. createFramedPhoto draws a bitmap stretched into an x by y canvas
 * masked by a rounded rectangle.
 */
package com.sytalia.daiyu.my.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：按尺寸压缩读取、裁成圆角
 */
public class Bimp {

	/**
	 * 读取本地图片，每边缩到 1000 像素以内（按 2 的倍数采样）
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels; the file is then
		// opened again for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 1;
		// For 3000x2000, i goes 1, 2, 4, because 3000/2 = 1500 is still over 1000 but 3000/4 = 750
		// is not, so the image decodes at about 750x500; with integer division, 2001 stops at i =
		// 2.
		while ((options.outWidth / i > 1000) || (options.outHeight / i > 1000)) {
			i *= 2;
		}
		options.inSampleSize = i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		// BitmapFactory returns null when the file cannot be decoded as an image, and that null is
		// passed straight back.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * 把图片缩放到 x*y，并裁成圆角半径为 outerRadiusRat 的圆角图
	 */
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, int outerRadiusRat) {
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, x, y);
		// The rounded rectangle is drawn first as the mask, using the same radius on both axes.
		canvas.drawRoundRect(rect, outerRadiusRat, outerRadiusRat, paint);
		// SRC_IN keeps image pixels only where the mask is opaque, so the cut-off corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect draws the whole image stretched to x by y, so the aspect ratio is not
		// kept.
		canvas.drawBitmap(image, null, rect, paint);
		return output;
	}
}
