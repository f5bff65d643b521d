package com.sytalia.daiyu.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/** 播放视频的 VideoView，可循环播放，铺满给定的大小。 */
public class MyVideoView extends VideoView {
	private boolean looping;

	public MyVideoView(Context context) {
		this(context, null);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (looping) {
					seekTo(0);
					start();
				}
			}
		});
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
