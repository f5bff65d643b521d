// Stand-in for the QQ login SDK's token, written from the app's callers (not the maker's library).
// Nobody is ever signed in, so there is no openid.
package com.tencent.connect.auth;

public class QQToken {

	public String getOpenId() {
		return null;
	}
}
