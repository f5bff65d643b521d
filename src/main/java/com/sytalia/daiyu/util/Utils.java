package com.sytalia.daiyu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.model.NotificationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额格式、圆形头像、保存图片，以及把收到的消息/通知记进本地消息列表。
 */
public class Utils {

	/** 金额，两位小数 */
	public static String doubleToString(double num) {
		return new DecimalFormat("0.00").format(num);
	}

	/** 保留两位小数（四舍五入） */
	public static String getTwoDecimal(double num) {
		return new BigDecimal(String.valueOf(num)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 截成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, Uri uri) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 存成 dir/fileName.png，返回文件路径，失败时 null */
	public static String savePhoto(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, fileName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 会话列表里记一条消息：该会话没有时新建，有时更新最新内容和时间 */
	public static void getMessageForSave(Context context, String titleId, String content, String createTime, String flag) {
		String userId = SP.getUserId();
		if (SqliteUtils.chekcNofi(context, userId, titleId)) {
			SqliteUtils.updateNotificationContentAndTime(context, userId, titleId, content, createTime);
		} else {
			SqliteUtils.saveNotification(context, userId, titleId, content, createTime, flag);
		}
	}

	/** 该会话未读数加 1（会话还不存在时不做） */
	public static void updateNotificationReadCount(Context context, String titleId) {
		String userId = SP.getUserId();
		NotificationModel model = SqliteUtils.queryNotificationRead(context, userId, titleId);
		if (model == null) {
			return;
		}
		SqliteUtils.updateNotificationReadCount(context, userId, titleId, String.valueOf(readCount(model) + 1));
	}

	private static int readCount(NotificationModel model) {
		try {
			return Integer.parseInt(model.getReadCount());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 保存一条推送通知：内容记进消息表（按类型查看），会话列表里该类型的一行更新为最新内容；
	 * 第一次收到该类型时新建这一行，未读数为 1。
	 *
	 * @param typeCode    通知类型（会话行的 titleId，消息表的 type）
	 * @param flag        会话行的 flag
	 * @param typeName    会话行显示的名称，如“订单通知”
	 * @param isPublisher 消息表的 isDel："2" 表示自己是接单者
	 * @param img         通知配图
	 */
	public static void getNotificationForSave(Context context, String typeCode, String content, String time, String flag,
			String orderId, String typeName, String isPublisher, String img) {
		String userId = SP.getUserId();
		SqliteUtils.saveMessage(context, userId, orderId, content, img, time, typeCode, isPublisher);
		if (SqliteUtils.chekcNofi(context, userId, typeCode)) {
			SqliteUtils.updateNotificationContentAndTime(context, userId, typeCode, content, time);
		} else {
			SqliteUtils.saveNotification(context, userId, typeCode, content, time, flag);
			SqliteUtils.updateNotificationReadCount(context, userId, typeCode, "1");
		}
		SqliteUtils.updateNotificationHeadName(context, userId, typeCode, "", typeName);
	}
}
