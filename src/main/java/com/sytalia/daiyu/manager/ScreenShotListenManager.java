/*
 * Detects new screenshots by watching the internal and external image tables of the media store.
 * startListen registers one observer per table. Each change runs handleChange on the main thread,
 * which reads the newest image row and passes its path and add time to isScreenShot. A path that
 * passes and differs from the last reported one goes to the listener. stopListen unregisters both
 * observers. A listener set to null just skips the callback.
 */
package com.sytalia.daiyu.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * 截屏监听：监视媒体库新增的图片，路径像截屏且是刚拍的，就在主线程回调 onShot。
 */
public class ScreenShotListenManager {

	/**
	 * Only the file path and the add time, in seconds, are read from each row.
	 */
	private static final String[] PROJECTION = { MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.DATE_ADDED };

	/**
	 * Matched as plain substrings of the lower-cased path, so
	 * "/Pictures/Screenshots/Screenshot_01.png" matches "screenshot".
	 */
	private static final String[] KEYWORDS = { "screenshot", "screen_shot", "screen-shot", "screen shot",
			"screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
			"screen-cap", "screen cap", "截屏" };

	/** 只认 10 秒内加入媒体库的图片 */
	private static final long MAX_AGE_SECONDS = 10;

	private final Context context;
	/**
	 * The observers are built on this main-looper handler, so onChange, and with it the listener
	 * callback, runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnScreenShotListener listener;
	private MediaObserver internalObserver;
	private MediaObserver externalObserver;
	/**
	 * The last path passed to the listener; a repeat notification for the same file is dropped.
	 */
	private String lastPath;

	public interface OnScreenShotListener {
		void onShot(String imagePath);
	}

	private ScreenShotListenManager(Context context) {
		// Keeps the application context when one is available, so the registrations are not tied
		// to the caller's activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static ScreenShotListenManager newInstance(Context context) {
		return new ScreenShotListenManager(context);
	}

	public void setListener(OnScreenShotListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		// A non-null observer means listening is already on, so a second call cannot register
		// duplicate observers.
		if (internalObserver != null) {
			return;
		}
		internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// notifyForDescendants is true, so changes to single image rows under these URIs are
		// reported as well.
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true,
				internalObserver);
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				externalObserver);
	}

	public void stopListen() {
		if (internalObserver != null) {
			context.getContentResolver().unregisterContentObserver(internalObserver);
			context.getContentResolver().unregisterContentObserver(externalObserver);
			internalObserver = null;
			externalObserver = null;
		}
	}

	private void handleChange(Uri uri) {
		Cursor cursor = null;
		try {
			// Sorted newest first, so the first row is the most recently added image.
			cursor = context.getContentResolver().query(uri, PROJECTION, null, null,
					MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			long added = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
			// Both tables can report the same new image, and the lastPath check lets only the
			// first report through.
			if (isScreenShot(path, added) && !path.equals(lastPath)) {
				lastPath = path;
				if (listener != null) {
					listener.onShot(path);
				}
			}
		} catch (Exception e) {
			// A failed query or a missing column is caught here, so an exception never escapes the
			// observer callback.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static boolean isScreenShot(String path, long addedSeconds) {
		// DATE_ADDED is in seconds, so the clock is divided by 1000 first; with now 1005 and added
		// 1000 the gap is 5 and passes, with added 994 it is 11 and fails, and abs also lets an
		// add time up to 10 seconds ahead pass.
		if (path == null || Math.abs(System.currentTimeMillis() / 1000 - addedSeconds) > MAX_AGE_SECONDS) {
			return false;
		}
		String lower = path.toLowerCase();
		for (String k : KEYWORDS) {
			if (lower.contains(k)) {
				return true;
			}
		}
		return false;
	}

	private class MediaObserver extends ContentObserver {
		private final Uri uri;

		MediaObserver(Uri uri) {
			super(handler);
			this.uri = uri;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each observer queries only the table it was registered for.
			handleChange(uri);
		}
	}
}
