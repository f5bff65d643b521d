// Stand-in for the WeChat SDK's factory, written from the app's callers (not the maker's library).
// Hands out an IWXAPI that reports WeChat as not installed and answers false to everything.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static final IWXAPI ABSENT = new IWXAPI() {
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
			return false;
		}
	};

	public static IWXAPI createWXAPI(Context context, String appId) {
		return ABSENT;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return ABSENT;
	}
}
