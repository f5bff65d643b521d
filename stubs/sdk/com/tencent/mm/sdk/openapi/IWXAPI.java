// Stand-in for the WeChat SDK's API handle, written from the app's callers (not the maker's
// library). A sign-in service: WeChat is never installed here and nothing is sent; a callback
// intent carrying a sign-in response is handed to the app's handler (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
