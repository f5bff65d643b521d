/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only.
 * A device stand-in: there is no microphone here, so a recording is a small file under
 * <cache>/nim/audio/ that holds its length ("duration=<ms>"); AudioPlayer reads it back.
 */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Records one clip at a time; callbacks come on the main thread. */
public class AudioRecorder {
    private final Context context;
    private final RecordType type;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reachedMax = new Runnable() {
        public void run() {
            if (file != null) callback.onRecordReachedMaxTime(maxSeconds);
        }
    };
    private File file;
    private long start;

    public AudioRecorder(Context context, RecordType type, int maxSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.type = type;
        this.maxSeconds = maxSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (file != null) return;
        callback.onRecordReady();
        File dir = new File(context.getCacheDir(), "nim/audio");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            callback.onRecordFail();
            return;
        }
        file = new File(dir, UUID.randomUUID() + ".aac");
        start = SystemClock.uptimeMillis();
        handler.postDelayed(reachedMax, maxSeconds * 1000L);
        callback.onRecordStart(file, type);
    }

    /** Ends the recording: kept and reported when not cancelled. */
    public void completeRecord(boolean cancel) {
        end(!cancel, SystemClock.uptimeMillis() - start);
    }

    /** Ends the recording with a length in seconds (the caller passes the limit when it is reached). */
    public void handleEndRecord(boolean success, int duration) {
        end(success, duration * 1000L);
    }

    private void end(boolean success, long ms) {
        if (file == null) return;
        handler.removeCallbacks(reachedMax);
        File f = file;
        file = null;
        if (!success) {
            f.delete();
            callback.onRecordCancel();
            return;
        }
        long length = Math.min(ms, maxSeconds * 1000L);
        try (OutputStream o = new FileOutputStream(f)) {
            o.write(("duration=" + length).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        callback.onRecordSuccess(f, length, type);
    }
}
