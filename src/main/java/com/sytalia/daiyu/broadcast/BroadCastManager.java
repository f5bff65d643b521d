/*
 * Singleton wrapper that sends in-app broadcasts through the support library's
 * LocalBroadcastManager, so receivers registered here only hear intents sent in the same process
 * through sendBroadCast.
 */
package com.sytalia.daiyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播（页面之间传消息）。
 */
public class BroadCastManager {

	private static final BroadCastManager INSTANCE = new BroadCastManager();

	private BroadCastManager() {
	}

	public static BroadCastManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Each call looks up the LocalBroadcastManager for the given context; pass the same receiver
	 * object to unregisterReceiver to stop delivery.
	 */
	public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public void sendBroadCast(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
