/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.auth;

/** An IM account (the user's Code) and its token (the app server's Token). */
public class LoginInfo {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
