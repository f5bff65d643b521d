/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg.attachment;

/** An image; the thumbnail is the image itself. */
public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(String path, String url, String md5, long size, String extension, String fileName,
                           int width, int height) {
        super(path, url, md5, size, extension, fileName);
        this.width = width;
        this.height = height;
    }

    public String getThumbPath() {
        return getPath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
