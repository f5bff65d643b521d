/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only.
 * A device stand-in: "plays" a clip written by AudioRecorder (a file holding "duration=<ms>") for
 * that long; callbacks come on the main thread.
 */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AudioPlayer {
    private final String path;
    private final OnPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable done = new Runnable() {
        public void run() {
            playing = false;
            listener.onCompletion();
        }
    };
    private boolean playing;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    /** Starts playing on the given stream (e.g. AudioManager.STREAM_MUSIC). */
    public void start(int streamType) {
        // streamType is never read in this stub, which only waits out the clip's length; the SDK's
        // player plays the audio on that stream.
        stop();
        final long length;
        try {
            String s = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
            length = Long.parseLong(s.substring(s.indexOf('=') + 1));
        } catch (Exception e) {
            handler.post(new Runnable() {
                public void run() {
                    listener.onError("无法播放 " + path);
                }
            });
            return;
        }
        playing = true;
        handler.post(new Runnable() {
            public void run() {
                if (!playing) return;
                listener.onPrepared();
                listener.onPlaying(0);
            }
        });
        handler.postDelayed(done, length);
    }

    public void stop() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(done);
        listener.onInterrupt();
    }

    public boolean isPlaying() {
        return playing;
    }
}
