// Stand-in for the QQ login SDK's error value, written from the app's callers (not the maker's
// library). The app reads none of its members.
package com.tencent.tauth;

/**
 * The SDK's UiError has errorCode, errorMessage and errorDetail fields.
 */
public class UiError {
}
