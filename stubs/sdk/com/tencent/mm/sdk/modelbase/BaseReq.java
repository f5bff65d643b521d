// Stand-in for the WeChat SDK's request base, written from the app's callers (not the maker's
// library). Requests are never delivered here.
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also has transaction and openId fields.
 */
public abstract class BaseReq {
}
