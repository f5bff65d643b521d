/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk;

/** A call under way; its callback runs on the main thread (at once if the call has ended). */
public class InvocationFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;
    private Throwable error;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            ImClient.main(this::deliver);
        }
    }

    synchronized void finish(int code, T result, Throwable error) {
        this.code = code;
        this.result = result;
        this.error = error;
        done = true;
        ImClient.main(this::deliver);
    }

    private void deliver() {
        RequestCallback<T> c;
        synchronized (this) {
            c = callback;
            callback = null;
        }
        if (c == null) {
            return;
        } else if (error != null) {
            c.onException(error);
        } else if (code != 200) {
            c.onFailed(code);
        } else {
            c.onSuccess(result);
        }
    }
}
