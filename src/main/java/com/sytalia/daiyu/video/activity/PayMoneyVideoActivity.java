/*
 * Shows a page with a title bar and a video view that streams one fixed video from the
 * upload-server address. Playback starts only once the player reports it is prepared, and the back
 * arrow simply finishes the page. onResume and onPause bracket the page with analytics page-start
 * and page-end calls. onPause also pauses the video, and nothing in onResume starts it again.
 */
package com.sytalia.daiyu.video.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.util.MyVideoView;
import com.umeng.analytics.MobclickAgent;

/**
 * 了解带鱼的介绍视频（“是否观看视频了解带鱼?”确认后打开）。视频为服务器上传目录里的 Video/daiyu.mp4。
 */
public class PayMoneyVideoActivity extends Activity {
	private MyVideoView vv_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_money_video);
		((TextView) findViewById(R.id.my_title_text)).setText("了解带鱼");
		findViewById(R.id.image_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vv_play = (MyVideoView) findViewById(R.id.vv_play);
		vv_play.setVideoPath(MyApplication.IP_IMAGE_URLDT + "Video/daiyu.mp4");
		// start() is deferred to the prepared callback, so a stream that has not yet buffered is
		// not asked to play.
		vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				vv_play.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayMoneyVideoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayMoneyVideoActivity");
		MobclickAgent.onPause(this);
		// Stops playback whenever the page leaves the foreground.
		vv_play.pause();
	}
}
