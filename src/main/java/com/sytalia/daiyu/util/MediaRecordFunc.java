package com.sytalia.daiyu.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * MediaRecorder 录音封装（单例）。没有在录音时 stopRecordAndFile 什么也不做。
 */
public class MediaRecordFunc {

	private static MediaRecordFunc instance;
	private MediaRecorder recorder;
	private final String filePath = new File(Environment.getExternalStorageDirectory(), "FinalAudio.amr").getPath();

	private MediaRecordFunc() {
	}

	public static synchronized MediaRecordFunc getInstance() {
		if (instance == null) {
			instance = new MediaRecordFunc();
		}
		return instance;
	}

	public void stopRecordAndFile() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	/** 录音文件的字节数，没有文件时为 0。 */
	public long getRecordFileSize() {
		File file = new File(filePath);
		return file.exists() ? file.length() : 0;
	}
}
