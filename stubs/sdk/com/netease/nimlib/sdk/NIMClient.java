/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Entry point. The cloud's address is the one given to setServer, else the app's string resource
 * "server_url" (read through the Context given to init), else http://127.0.0.1:8800.
 */
public final class NIMClient {
    private NIMClient() {
    }

    /**
     * Starts the client afresh for the app (logged out, no observers), keeps the application context
     * (files, the notice broadcast) and logs in when given an account.
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        ImClient.INSTANCE.reset();
        Context app = context.getApplicationContext();
        ImClient.context = app != null ? app : context;
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    /** Points the stand-in at the IM cloud, e.g. "http://127.0.0.1:8800"; null goes back to server_url. */
    public static void setServer(String base) {
        ImClient.server = base;
    }

    public static <T> T getService(Class<T> service) {
        return service.cast(ImClient.INSTANCE);
    }
}
