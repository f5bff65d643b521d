/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * The SDK's enum also has video, file, custom and more.
     */
    text, image, audio, notification
}
