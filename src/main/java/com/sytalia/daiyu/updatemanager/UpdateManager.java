package com.sytalia.daiyu.updatemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 检查新版本：向服务器取当前版本（GetVersion），比本机 versionCode 新就提示更新，
 * 下载安装包并显示进度，下完打开安装界面。
 */
public class UpdateManager {

	private final Context context;
	/**
	 * Dialogs are touched only on the main thread, and the worker threads post here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	/**
	 * Written by the cancel button on the main thread and read by the download thread.
	 */
	private volatile boolean cancelled;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new Thread() {
			public void run() {
				final Map<String, Object> data = queryVersion();
				// Any failure, or a VersionCode that is not a number, ends the check with no
				// message.
				if (data == null) {
					return;
				}
				int serverCode;
				try {
					serverCode = Integer.parseInt(String.valueOf(data.get("VersionCode")));
				} catch (NumberFormatException e) {
					return;
				}
				// Server 12 against installed 11 shows the dialog. Equal or lower shows nothing.
				if (serverCode > localVersionCode()) {
					handler.post(new Runnable() {
						public void run() {
							showNoticeDialog(data);
						}
					});
				}
			}
		}.start();
	}

	/** GetVersion 返回的 Data：VersionCode、VersionName、Url、Desc；失败时 null */
	@SuppressWarnings("unchecked")
	private Map<String, Object> queryVersion() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.IP_GAME + "GetVersion").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			// Only the first line is read, so the reply must come on one line.
			String line = reader.readLine();
			reader.close();
			Map<String, Object> map = HttpUtil.getMapForJson(line);
			// Data is turned back into a string and parsed as its own JSON.
			if (map == null || !"成功".equals(String.valueOf(map.get("Message")))) {
				return null;
			}
			return HttpUtil.getMapForJson(String.valueOf(map.get("Data")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private int localVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// If the installed version cannot be read, MAX_VALUE makes every server version look
			// older, so no prompt appears.
			return Integer.MAX_VALUE;
		}
	}

	private void showNoticeDialog(final Map<String, Object> data) {
		String name = String.valueOf(data.get("VersionName"));
		Object content = data.get("Desc");
		new AlertDialog.Builder(context).setTitle("发现新版本 " + name)
				.setMessage(content == null || "".equals(content) ? "是否更新到最新版本？" : content.toString())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(String.valueOf(data.get("Url")));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(String url) {
		// A Url not starting with "http" is appended to the image host.
		final String apkUrl = url.startsWith("http") ? url : MyApplication.IP_IMAGE_URL + url;
		// Uses internal storage when external storage is unavailable. The same file name is
		// overwritten on every download.
		final File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
		final File apk = new File(dir, "daiyu.apk");
		cancelled = false;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelled = true;
			}
		});
		progressDialog.show();
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// -1 when the server sends no length, and the progress bar then stays at 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					// Cancel is checked before each read, so the download stops within one 8 KB
					// buffer. The partial file stays on disk.
					while (!cancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							// done is a long, so done * 100 does not overflow on large files.
							// 3,000,000 of 12,000,000 bytes gives 25.
							final int percent = (int) (done * 100 / length);
							handler.post(new Runnable() {
								public void run() {
									progressDialog.setProgress(percent);
								}
							});
						}
					}
					out.close();
					in.close();
					// A cancelled download is not ok, so nothing is installed and no error toast
					// appears.
					ok = !cancelled;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (success) {
							install(apk);
						} else if (!cancelled) {
							ToastMessage.show(context, "下载失败，请稍后再试");
						}
					}
				});
			}
		}.start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
