/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/** A notice the cloud queued for the account; its content is one JSON object. */
public class CustomNotification implements Serializable {
    private final String sessionId;
    private final String content;
    private final long time;

    public CustomNotification(String sessionId, String content, long time) {
        this.sessionId = sessionId;
        this.content = content;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Always P2P here; the SDK also reports team sessions.
     */
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
