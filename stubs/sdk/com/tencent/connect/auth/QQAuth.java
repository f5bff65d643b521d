// Stand-in for the QQ login SDK's QQAuth, written from the app's callers (not the maker's library).
// A sign-in service: the session is never valid and login() reports a cancel to the app's listener.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQAuth {

	private final QQToken token = new QQToken();

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Tencent.cancel(listener);
	}

	/**
	 * Does nothing; the SDK clears the stored session.
	 */
	public void logout(Context context) {
	}

	public QQToken getQQToken() {
		return token;
	}
}
