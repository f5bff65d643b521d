/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk;

/** Online status; KICKOUT when the cloud says the account logged in elsewhere. */
public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT
}
