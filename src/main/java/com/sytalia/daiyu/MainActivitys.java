/*
 * Records a clip of 10 to 30 seconds with the legacy Camera API and MediaRecorder, then returns
 * its absolute path to the caller. Permissions are requested in onCreate. The camera opens from
 * surfaceCreated or once permissions are granted, and openCamera ignores a second call while a
 * camera is held. The first button tap starts recording; a later tap, or the tick reaching
 * MAX_SECONDS, calls stopRecord, which finishes with RESULT_OK. cancel, reached from back, the
 * title-bar image or onPause while recording, finishes with RESULT_CANCELED and deletes a partial
 * file; release frees the recorder and then the camera and sets both fields to null.
 */
package com.sytalia.daiyu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sytalia.daiyu.tool.ToastMessage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 录制短视频（发布动态选“视频”时以 requestCode 15 打开）：相机 + MediaRecorder 录 10 到 30 秒，
 * 录完以 extra "result" 返回视频文件的绝对路径（RESULT_OK）；返回或录制失败时不带数据。
 */
@SuppressWarnings("deprecation")
public class MainActivitys extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
	private static final int MIN_SECONDS = 10;
	private static final int MAX_SECONDS = 30;
	private SurfaceHolder holder;
	private TextView tv_record_time;
	private Button btn_record;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private File videoFile;
	/**
	 * Whole seconds since the recorder started. It is reset to 0 in startRecord and advanced only
	 * by tick.
	 */
	private int seconds;
	/**
	 * True from a successful MediaRecorder.start until stopRecord or cancel. It decides whether
	 * leaving the screen discards the file and whether the surface callback may release the
	 * camera.
	 */
	private boolean recording;
	private Handler handler = new Handler();
	/** 每秒刷新录制时长，到 30 秒自动结束 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Runs on the main thread one second after each post and posts itself again. On its
			// 30th run seconds reaches 30, so stopRecord runs and no new post is made.
			seconds++;
			tv_record_time.setText(seconds + "\"");
			if (seconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainactivitys);
		((TextView) findViewById(R.id.my_title_text)).setText("录制视频");
		findViewById(R.id.image_left).setOnClickListener(this);
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_record.setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.sv_record)).getHolder();
		holder.addCallback(this);
		// Below API 23 the permissions come with the install. On 23 and up, the request result
		// leads either to openCamera or to cancel.
		if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The requestCode is not checked. An empty result array passes this loop without a failure
		// and falls through to openCamera.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				ToastMessage.show(this, "请允许使用相机和麦克风");
				cancel();
				return;
			}
		}
		openCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivitys");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivitys");
		MobclickAgent.onPause(this);
		// Leaving the screen mid-recording discards the clip and finishes. When not recording,
		// nothing is released here; surfaceDestroyed and onDestroy handle that.
		if (recording) {
			cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tick);
		release();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	public void onClick(View v) {
		// The record button does three things in turn: the first tap starts, taps before
		// MIN_SECONDS only warn, and later taps stop and return the file.
		if (v.getId() == R.id.image_left) {
			cancel();
		} else if (!recording) {
			startRecord();
		} else if (seconds < MIN_SECONDS) {
			ToastMessage.show(this, "请录制至少10秒的视频");
		} else {
			stopRecord();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// While recording, the recorder previews on this surface, so release is skipped here;
		// onPause has already cancelled in that case.
		if (!recording) {
			release();
		}
	}

	/** 打开相机并预览 */
	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns the first back-facing camera. The 90 degree turn suits a
			// portrait preview and matches setOrientationHint in startRecord.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null from Camera.open that throws on the next call, leaves
			// camera null, so startRecord returns early.
			release();
			ToastMessage.show(this, "无法打开相机");
		}
	}

	private void startRecord() {
		openCamera();
		if (camera == null) {
			return;
		}
		try {
			// getExternalFilesDir returns null when shared storage is unavailable, so the clip
			// falls back to internal storage. The millisecond timestamp gives each recording a new
			// name.
			File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			videoFile = new File(dir == null ? getFilesDir() : dir, "VID_" + System.currentTimeMillis() + ".mp4");
			// The camera is unlocked before setCamera. The setters follow the order MediaRecorder
			// requires: sources, then output format, then encoders and size, then output file,
			// then prepare and start.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoSize(640, 480);
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// release drops both recorder and camera, so the next tap reopens the camera from
			// scratch. recording stays false.
			release();
			ToastMessage.show(this, "录制失败");
			return;
		}
		recording = true;
		seconds = 0;
		tv_record_time.setText("0\"");
		btn_record.setText("停止录制");
		// The first tick comes one second after start and shows 1".
		handler.postDelayed(tick, 1000);
	}

	/** 结束录制并返回视频路径 */
	private void stopRecord() {
		// The tick is removed first so that a pending post cannot call stopRecord again after the
		// recorder is gone.
		handler.removeCallbacks(tick);
		recording = false;
		try {
			// stop throws a RuntimeException when no valid data was recorded. The file is then
			// deleted and the screen cancels; because recording is already false, cancel does not
			// delete it a second time.
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			release();
			videoFile.delete();
			ToastMessage.show(this, "录制失败");
			cancel();
			return;
		}
		// The path is returned only after stop has finished writing the file.
		release();
		setResult(RESULT_OK, new Intent().putExtra("result", videoFile.getAbsolutePath()));
		finish();
	}

	/** 放弃录制：删掉未录完的文件，不带数据返回 */
	private void cancel() {
		// videoFile is only touched while recording, when startRecord has already set it.
		handler.removeCallbacks(tick);
		if (recording) {
			recording = false;
			release();
			videoFile.delete();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void release() {
		if (mediaRecorder != null) {
			// The recorder is freed first, then the camera. Each field is set to null, so a later
			// call from onDestroy does nothing.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
