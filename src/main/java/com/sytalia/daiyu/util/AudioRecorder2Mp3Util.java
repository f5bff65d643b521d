package com.sytalia.daiyu.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音工具。手机上没有 MP3 编码库，所以用 MediaRecorder 直接录成 AAC 写到 mp3Path
 * （调用方播放和上传的就是这个文件，MediaPlayer 按内容识别格式）；rawPath 只在清理时删除。
 */
public class AudioRecorder2Mp3Util {

	/**
	 * Bit flags for cleanFile. 3 (RAW | MP3) deletes both files.
	 */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	private final String rawPath;
	private final String mp3Path;
	private MediaRecorder recorder;
	private boolean recording;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public boolean startRecording() {
		// A second start while recording is refused, not allowed to replace the running recorder.
		if (recording) {
			return false;
		}
		try {
			File out = new File(mp3Path);
			if (out.getParentFile() != null) {
				// Parent folders are created first so the recorder can open the output file.
				out.getParentFile().mkdirs();
			}
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setAudioSamplingRate(8000);
			recorder.setOutputFile(mp3Path);
			recorder.prepare();
			recorder.start();
			recording = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Releases the half-set-up recorder and resets the state so a later start can try
			// again.
			close();
			return false;
		}
	}

	/** 停止录音；文件已经写在 mp3Path 上。 */
	public boolean stopRecordingAndConvertFile() {
		if (!recording) {
			return false;
		}
		recording = false;
		try {
			// stop() throws when nothing was captured, for example when called right after start.
			// The recorder is still released, and false is returned.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		} finally {
			recorder.release();
			recorder = null;
		}
		return true;
	}

	/** @param flags 1 = raw 文件，2 = mp3 文件，3 = 两个都删 */
	public void cleanFile(int flags) {
		if ((flags & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((flags & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	public void close() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recording = false;
	}
}
