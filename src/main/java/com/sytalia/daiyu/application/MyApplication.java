/*
 * Holds the app's global settings and services: server prefixes, local image paths, the list of
 * live activities and the IM client. A static block sets default prefixes so they have values
 * before onCreate, and onCreate replaces them through setServer with the server_url resource.
 * Lifecycle callbacks add each created activity and remove each destroyed one, which lets appOut
 * finish them all. The network check, double-back exit and IM login are static helpers for the
 * screens.
 */
package com.sytalia.daiyu.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.tool.ToastMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：服务器地址、本地目录、云信（IM）初始化，以及联网检查和退出。
 * 服务器地址来自字符串资源 server_url，由 setServer 拼出各个接口和图片的前缀。
 */
public class MyApplication extends Application {

	/** 请求签名用：Nonstr = MD5(key + Timestamp [+ Token]) */
	public static String key = "daiyu2018sytalia";

	/** 服务器根地址，末尾没有 / */
	public static String IP;
	/**
	 * Endpoint prefixes that end in /, so callers append only the method name.
	 */
	public static String IP_USER;
	public static String IP_ORDER;
	public static String IP_GAME;
	public static String IP_SUGGEST;
	public static String IP_MONEY;
	/** 协议页面，后面接协议编号 */
	public static String IP_XIEYI;

	/** 图片、语音、视频的前缀，后面接服务器返回的相对路径 */
	public static String IP_IMAGE_URL;
	/**
	 * After setServer, all of these image aliases equal IP_IMAGE_URL, the upload folder prefix.
	 */
	public static String IP_IMAGE_URLs;
	public static String IP_IMAGE_URLDT;
	public static String IP_Img;
	public static String imgUrl;
	public static String imgHead2;
	public static String imgActivity;

	/** 本地图片目录（末尾没有 /）和分享用的截图 */
	public static String SDCARD_IMAGE_URL;
	public static String SDCARD_JT_FX;

	/**
	 * Application context, assigned in onCreate and null before it.
	 */
	public static Context context;
	/** 没有本地头像文件时用的头像，可能为 null */
	public static Bitmap bitHead;

	/**
	 * Activities created and not yet destroyed, in creation order. Only the lifecycle callbacks
	 * and appOut change it.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Time of the last prompting back press. The initial 0 makes the first press always prompt.
	 */
	private static long exitTime = 0;

	static {
		// Runs when the class loads, so every prefix has a value even if a static field is read
		// before onCreate.
		setServer("http://127.0.0.1:8800");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Replaces the class-load default with the configured server.
		setServer(getString(R.string.server_url));
		// Built from the shared storage root. The screenshot file sits inside this directory.
		SDCARD_IMAGE_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.sytalia.daiyu/image";
		SDCARD_JT_FX = SDCARD_IMAGE_URL + "/jietu.png";
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		// 云信：登录在进入主页后由 loginWyy 完成
		NIMClient.init(this, null, new SDKOptions());
	}

	/** 设置服务器根地址，例如 http://127.0.0.1:8800，并据此设置所有接口和图片前缀。 */
	public static void setServer(String base) {
		// Only one trailing slash is removed. Example: a base ending in ":8800/" becomes one
		// ending in ":8800", and IP_USER is that plus "/User/".
		IP = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		IP_USER = IP + "/User/";
		IP_ORDER = IP + "/Order/";
		IP_GAME = IP + "/Game/";
		IP_SUGGEST = IP + "/Suggest/";
		IP_MONEY = IP + "/Money/";
		IP_XIEYI = IP + "/Xieyi/";
		IP_IMAGE_URL = IP + "/Upload/";
		// Every alias is reassigned on each call, so none of them keeps an earlier server.
		IP_IMAGE_URLs = IP_IMAGE_URL;
		IP_IMAGE_URLDT = IP_IMAGE_URL;
		IP_Img = IP_IMAGE_URL;
		imgUrl = IP_IMAGE_URL;
		imgHead2 = IP_IMAGE_URL;
		imgActivity = IP_IMAGE_URL;
		// Passes the same root to NIMClient.setServer as well.
		NIMClient.setServer(IP);
	}

	/** 检查网络：没有网络时提示并返回 "0"，WiFi 返回 "1"，其他网络返回 "2"。 */
	public static String checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			ToastMessage.show(context, "网络连接失败，请检查网络设置");
			return "0";
		}
		// Any connected type other than WiFi, such as mobile data, returns "2".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
	}

	/** 首页按返回键：两秒内再按一次退出。 */
	public static void exit(Context context) {
		// Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms only prompt again
		// and restart the window. A gap of exactly 2000 ms still exits.
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastMessage.show(context, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			appOut();
		}
	}

	/** 关闭所有界面。 */
	public static void appOut() {
		// Iterates over a copy so that removals by onActivityDestroyed cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Cleared at once, so a second call finds nothing even before the destroy callbacks
		// arrive.
		activities.clear();
	}

	/** 登录云信，账号是用户的 Code，token 是登录返回的 Token。 */
	public static void loginWyy(String account, String token) {
		// The call returns at once. Its result arrives later on the callback and is only logged;
		// no state here changes on success or failure.
		NIMClient.getService(AuthService.class).login(new LoginInfo(account, token))
				.setCallback(new RequestCallback<LoginInfo>() {
					public void onSuccess(LoginInfo info) {
						Log.i("MyApplication", "云信登录成功 " + info.getAccount());
					}

					public void onFailed(int code) {
						Log.i("MyApplication", "云信登录失败 " + code);
					}

					public void onException(Throwable exception) {
						Log.i("MyApplication", "云信登录异常 " + exception);
					}
				});
	}
}
