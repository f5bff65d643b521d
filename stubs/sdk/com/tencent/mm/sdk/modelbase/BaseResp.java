// Stand-in for the WeChat SDK's response base, written for the app's WXEntryActivity (not the
// maker's library). The handler's types; WXAPIFactory's handleIntent fills a sign-in response.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * The SDK also defines ERR_COMM, ERR_SENT_FAILED and ERR_AUTH_DENIED.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
}
