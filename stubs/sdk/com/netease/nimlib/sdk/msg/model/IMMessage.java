/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** A chat message; the session id is the peer's account. */
public class IMMessage {
    /**
     * In the SDK these are MsgDirectionEnum and MsgStatusEnum.
     */
    public enum Direct { In, Out }

    public enum Status { sending, success, fail }

    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final Direct direct;
    private final String content;
    private final FileAttachment attachment;
    private volatile long time;
    private volatile Status status;

    /**
     * In the SDK an interface, built by MessageBuilder.
     */
    public IMMessage(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                     Direct direct, String content, long time, FileAttachment attachment, Status status) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.direct = direct;
        this.content = content;
        this.time = time;
        this.attachment = attachment;
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public Direct getDirect() {
        return direct;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public FileAttachment getAttachment() {
        return attachment;
    }

    public Status getStatus() {
        return status;
    }

    /** Set by the stand-in when the cloud has taken the message. */
    public void setSent(Status status, long time) {
        this.status = status;
        this.time = time;
    }
}
