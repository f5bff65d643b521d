/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg.attachment;

/** A voice clip kept under .../audio/; its "thumb" path names the same file under .../thumb/. */
public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(String path, String url, String md5, long size, String extension, String fileName,
                           long duration) {
        super(path, url, md5, size, extension, fileName);
        this.duration = duration;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public String getThumbPathForSave() {
        int i = getPath().lastIndexOf("/audio/");
        return i < 0 ? getPath() : getPath().substring(0, i) + "/thumb/" + getPath().substring(i + 7);
    }
}
