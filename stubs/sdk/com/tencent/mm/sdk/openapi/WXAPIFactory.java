// Stand-in for the WeChat SDK's factory, written from the app's callers (not the maker's library).
// Hands out an IWXAPI that reports WeChat as not installed and sends nothing. handleIntent reads a
// sign-in response that WeChat's part put in the callback intent (the extras below, this
// stand-in's own names) and hands it to the handler; any other intent answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** The extras of a sign-in response: errCode (int), code and state. */
	public static final String EXTRA_AUTH_ERR_CODE = "wx_auth_errcode";
	public static final String EXTRA_AUTH_CODE = "wx_auth_code";
	public static final String EXTRA_AUTH_STATE = "wx_auth_state";

	private static final IWXAPI ABSENT = new IWXAPI() {
		// The SDK returns true on success; here registration always fails.
		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_AUTH_ERR_CODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_AUTH_ERR_CODE, 0);
			resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
			resp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
			handler.onResp(resp);
			return true;
		}
	};

	public static IWXAPI createWXAPI(Context context, String appId) {
		return ABSENT;
	}

	/**
	 * Ignores appId and checkSignature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return ABSENT;
	}
}
