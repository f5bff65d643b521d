// Stand-in for the QQ login SDK's result listener, written from the app's callers (not the maker's
// library). The app implements it; the stand-in only ever calls onCancel (no QQ sign-in here).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
