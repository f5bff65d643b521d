// Stand-in for the QQ login SDK's profile request, written from the app's callers (not the maker's
// library). Without a signed-in user there is no profile: the request reports a cancel.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		Tencent.cancel(listener);
	}
}
