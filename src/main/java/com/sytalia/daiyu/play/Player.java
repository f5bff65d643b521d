/*
 * Plays one local audio file at a time through a single static AudioPlayer on the music stream,
 * stopping the previous player before the next one starts.
 */
package com.sytalia.daiyu.play;

import android.content.Context;
import android.media.AudioManager;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * 播放本地的云信语音文件；同一时间只放一条，开始新的先停掉旧的。
 */
public class Player {

	private static AudioPlayer player;

	public static void open(Context context, String audioPath, OnPlayListener listener) {
		if (player != null) {
			player.stop();
		}
		player = new AudioPlayer(context, audioPath, listener);
		player.start(AudioManager.STREAM_MUSIC);
	}
}
