// Stand-in for the QQ login SDK's Tencent entry point, written from the app's callers (not the
// maker's library). A sign-in service: there is no QQ here, so login() signs nobody in and reports
// a cancel to the listener the app hands in (posted on the main thread, as a real login would).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		cancel(listener);
	}

	/**
	 * Does nothing; the SDK clears the saved session.
	 */
	public void logout(Context context) {
	}

	/** Reports a login that ended without a sign-in. */
	public static void cancel(final IUiListener listener) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}
}
