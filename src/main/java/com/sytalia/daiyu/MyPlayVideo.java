/*
 * Plays a remote video whose relative path arrives in the "video" intent extra, looping it in a
 * MyVideoView once the player is prepared. A progress dialog opens before loading starts and
 * closes from the prepared callback.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.util.MyVideoView;

public class MyPlayVideo extends Activity {
	
	private RelativeLayout rl_show;
	private MyVideoView vv_play; //播放视频的视图
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		context = this;
		init();
	}
	@SuppressLint("NewApi") 
	private void init() {
		rl_show = (RelativeLayout)findViewById(R.id.rl_show);
		vv_play = (MyVideoView)findViewById(R.id.vv_play);
		//1.获取路径
		String filePath=this.getIntent().getStringExtra("video");
		this.getIntent().getStringExtra("height");
		HttpUtil.showProgress(MyPlayVideo.this, "视频加载中...");
		//2.设置路径
		if(!TextUtils.isEmpty(filePath)){
			vv_play.setVisibility(View.VISIBLE);
			// The extra is concatenated onto MyApplication.IP_IMAGE_URLDT as-is, with no separator
			// or encoding added.
			vv_play.setVideoPath(MyApplication.IP_IMAGE_URLDT+filePath);
			//监听准备播放的准备工作
			vv_play.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					//准备好了，开始自动播放
					vv_play.setLooping(true);
					vv_play.start();
					HttpUtil.dismissProgress();
				}
			});
		}

	}
}
