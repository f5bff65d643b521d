/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk;

/** Receives events on the main thread. */
public interface Observer<T> {
    void onEvent(T event);
}
