/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 */
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.UUID;

/** Builds outgoing messages (and the empty anchor of a history query). */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return create(sessionId, type, MsgTypeEnum.text, text, System.currentTimeMillis(), null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return create(sessionId, type, MsgTypeEnum.image, "", System.currentTimeMillis(),
                new ImageAttachment(file.getPath(), "", md5(file), file.length(), ext(file),
                        displayName != null ? displayName : file.getName(), o.outWidth, o.outHeight));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        return create(sessionId, type, MsgTypeEnum.audio, "", System.currentTimeMillis(),
                new AudioAttachment(file.getPath(), "", md5(file), file.length(), ext(file), file.getName(), duration));
    }

    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return create(sessionId, type, MsgTypeEnum.text, "", time, null);
    }

    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                    long time, FileAttachment a) {
        return new IMMessage(UUID.randomUUID().toString(), sessionId, type, msgType, IMMessage.Direct.Out,
                content, time, a, IMMessage.Status.sending);
    }

    private static String ext(File f) {
        int dot = f.getName().lastIndexOf('.');
        return dot < 0 ? "" : f.getName().substring(dot + 1);
    }

    private static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder s = new StringBuilder();
            for (byte b : md.digest()) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
