/*
 * Creates one carousel page as a rounded-corner image view, centre-cropped, and hands its URL to
 * the shared Universal Image Loader instance.
 */
package com.sytalia.daiyu.viewpager;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytalia.daiyu.util.XCRoundRectImageView;

/** 建轮播图的一页：圆角图片，用 Universal Image Loader 加载（调用方先配置好 ImageLoader）。 */
public class ViewFactory {

	public static XCRoundRectImageView getImageView(Context context, String url) {
		XCRoundRectImageView imageView = new XCRoundRectImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// displayImage loads asynchronously, so the view is returned before the image arrives and
		// is filled in later.
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
