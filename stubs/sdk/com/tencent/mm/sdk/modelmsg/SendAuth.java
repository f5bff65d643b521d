// Stand-in for the WeChat SDK's sign-in request/response, written from the app's callers (not the
// maker's library). Req carries what RegisterActivity/SetZhbdActivity set; Resp what a sign-in
// callback carries (read from the callback intent by WXAPIFactory's handleIntent).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * The SDK adds url, lang, country.
	 */
	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
