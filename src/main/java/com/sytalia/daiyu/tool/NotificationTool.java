/*
 * Builds and posts a high-priority status-bar notification with the default sound. Tapping it
 * opens an activity chosen from the push type and class name, and the activity receives the push
 * type plus an ID under the extra key it reads. Every notification is posted under the same ID, so
 * a new push replaces the one already showing. clearNotification removes all of the app's
 * notifications.
 */
package com.sytalia.daiyu.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.sytalia.daiyu.R;

import java.util.Random;

/**
 * 状态栏通知：点开后进入推送指定的页面。
 */
public final class NotificationTool {

	private static final String GRAB_ORDER_CENTER = "com.sytalia.daiyu.message.activity.GrabOrderCenterActivity";

	private NotificationTool() {
	}

	/**
	 * @param type          推送类型，"3" 为抢单，打开接单中心
	 * @param content       通知正文
	 * @param activityName  要打开的页面的完整类名
	 * @param id            页面需要的 ID（动态、话题、活动或用户）
	 */
	public static void getNotification(Context context, String type, String text, String title, String content,
			String time, String activityName, String id) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.tubiao2);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		try {
			// time is epoch milliseconds as text. parseLong throws NumberFormatException for both
			// null and non-numeric text, and in those cases the time falls back to now.
			builder.setWhen(Long.parseLong(time));
		} catch (NumberFormatException e) {
			builder.setWhen(System.currentTimeMillis());
		}
		Intent intent = new Intent();
		// Type 3 always opens the order center and ignores activityName. An empty name or the text
		// null leaves the intent without a target.
		if ("3".equals(type)) {
			intent.setClassName(context, GRAB_ORDER_CENTER);
		} else if (activityName != null && activityName.length() > 0 && !"null".equals(activityName)) {
			intent.setClassName(context, activityName);
			intent.putExtra("flag", type);
			if (activityName.equals("com.sytalia.daiyu.my.activity.DynamicDetailsActivity")) {
				intent.putExtra("listID", id);
			} else if (activityName.equals("com.sytalia.daiyu.HotTopicActivity")) {
				intent.putExtra("TopicID", id);
			} else if (activityName.equals("com.sytalia.daiyu.huodong.activity.ActivityCenterMessage")) {
				intent.putExtra("strID", id);
				intent.putExtra("strTitle", "活动详情");
			} else if (activityName.equals("com.sytalia.daiyu.my.activity.DaiyuPjActivity2")) {
				intent.putExtra("pjUserID", id);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
		// rewrite the extras of an earlier matching one.
		PendingIntent pIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pIntent);
		Notification n = builder.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1000, n);
	}

	public static void clearNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
}
