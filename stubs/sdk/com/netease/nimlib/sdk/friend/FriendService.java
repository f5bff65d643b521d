/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

/** The blacklist of the logged-in account. */
public interface FriendService {
    boolean isInBlackList(String account);

    InvocationFuture<Void> addToBlackList(String account);

    InvocationFuture<Void> removeFromBlackList(String account);
}
