/*
 * show and showMessage differ only in duration. Both go through toast, which ignores a null
 * context or message and switches to the main thread when needed.
 */
package com.sytalia.daiyu.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司提示。可在任何线程调用，提示总在主线程显示。
 */
public final class ToastMessage {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ToastMessage() {
	}

	public static void show(Context context, String message) {
		toast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String message) {
		toast(context, message, Toast.LENGTH_LONG);
	}

	private static void toast(final Context context, final String message, final int duration) {
		if (context == null || message == null) {
			return;
		}
		// The application context keeps the toast from holding on to an activity that may finish
		// before the toast appears.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Off the main thread the calling thread may have no Looper for Toast, so the call is
		// posted to MAIN instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, message, duration).show();
		} else {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, message, duration).show();
				}
			});
		}
	}
}
