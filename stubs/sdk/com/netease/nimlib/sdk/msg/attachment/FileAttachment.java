/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg.attachment;

/** The file of an image or audio message: kept at a local path, served by the cloud at url. */
public class FileAttachment {
    private final String path;
    private final String md5;
    private final long size;
    private final String extension;
    private final String fileName;
    private volatile String url;

    public FileAttachment(String path, String url, String md5, long size, String extension, String fileName) {
        this.path = path;
        this.url = url;
        this.md5 = md5;
        this.size = size;
        this.extension = extension;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public String getExtension() {
        return extension;
    }

    public String getFileName() {
        return fileName;
    }
}
