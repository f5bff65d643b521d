/*
 * Static helpers grouped by topic. Time helpers format epoch milliseconds in the China locale and
 * classify yyyy-MM-dd days against local midnight, and money helpers go through BigDecimal. The
 * Daiyu apply helpers read the ApplyType JSON and the per-game states saved in SP, and turn them
 * into button text and apply checks. The remaining helpers build emoji lists, sort chat messages
 * and look up names, capture the window, and pass text or images to the system share sheet, going
 * straight to a target app when it is installed.
 */
package com.sytalia.daiyu.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.database.all.SP;

import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各处共用的小工具：时间、金额、校验、带鱼申请状态、表情、聊天记录、截屏与分享。
 */
public final class Tools {

	private static final String DAY = "yyyy-MM-dd";

	/**
	 * 带鱼申请记录的 State（JsonUtil.getApply 的返回值）：1 申请中，2 未通过，3 已认证，4 已取消带鱼资格。
	 */
	private static final String STATE_APPLYING = "1";
	private static final String STATE_REJECTED = "2";
	private static final String STATE_PASSED = "3";
	private static final String STATE_CANCELLED = "4";

	private Tools() {
	}

	// ---------------------------------------------------------------- 时间

	private static String format(String pattern, long ms) {
		// Each call builds its own SimpleDateFormat, because instances are not thread-safe to
		// share. Times use the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/** 今天的消息只显示时分 */
	public static String stampToDate(long ms) {
		return format("HH:mm", ms);
	}

	/** 日期（IsToday / IsYesterday / IsLoseDay 解析的格式），末 5 位是“月-日” */
	public static String stampToDateAll(long ms) {
		return format(DAY, ms);
	}

	public static String stampToDateAllLong(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	public static String dateToStrLong(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/** 服务器的 "/Date(1234567890123+0800)/"，或已截好的毫秒数字串 */
	public static Date transform(String str) {
		if (str == null) {
			return null;
		}
		// Takes the first run of digits, with an optional minus sign. /Date(1234567890123+0800)/
		// gives 1234567890123 and ignores the +0800 offset; text with no digits gives null.
		Matcher m = Pattern.compile("-?\\d+").matcher(str);
		return m.find() ? new Date(Long.parseLong(m.group())) : null;
	}

	/** 与今天相差几天（今天 0，昨天 1） */
	private static long daysAgo(String day) throws ParseException {
		// parse reads the day from the start of the text and ignores what follows, so a yyyy-MM-dd
		// HH:mm string works too. Text that cannot be parsed throws ParseException to the caller.
		Date date = new SimpleDateFormat(DAY, Locale.CHINA).parse(day);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long diff = today.getTimeInMillis() - date.getTime();
		// Rounds the gap between that day's midnight and today's midnight up to whole days, so
		// exactly 24 hours gives 1. Future days count as 0, the same as today.
		return diff <= 0 ? 0 : (diff + 24 * 3600 * 1000L - 1) / (24 * 3600 * 1000L);
	}

	public static boolean IsToday(String day) throws ParseException {
		return daysAgo(day) == 0;
	}

	public static boolean IsYesterday(String day) throws ParseException {
		return daysAgo(day) == 1;
	}

	/** 比昨天更早 */
	public static boolean IsLoseDay(String day) throws ParseException {
		return daysAgo(day) > 1;
	}

	/** 语音时长（毫秒）换成秒 */
	public static String miao(long durationMs) {
		// Rounds to the nearest second with a floor of 1: 1499 ms gives 1, 1500 ms gives 2, and
		// 300 ms gives 1 rather than 0.
		long s = (durationMs + 500) / 1000;
		return String.valueOf(s < 1 ? 1 : s);
	}

	// ---------------------------------------------------------------- 金额

	public static double mul(double v1, double v2) {
		// BigDecimal.valueOf uses the shortest decimal text of each double, so sub(1.1, 0.2)
		// returns 0.9 where plain subtraction gives 0.9000000000000001.
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/** 综合评分：技术分与态度分的平均，取到半星 */
	public static float rBarXingCount(double level, double attitude) {
		// The sum is rounded before halving, which gives the nearest half star: 4.3 and 4.6 sum to
		// 8.9, round to 9, and give 4.5.
		return Math.round((level + attitude)) / 2f;
	}

	// ---------------------------------------------------------------- 校验与文字

	public static boolean checkMobileNumber(String mobile) {
		// Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9; null
		// gives false.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 全是英文字母 */
	public static boolean strIsEnglish(String str) {
		return str != null && str.matches("^[a-zA-Z]+$");
	}

	public static String getSexForStr(String code) {
		if ("0".equals(code)) {
			return "男";
		}
		if ("1".equals(code)) {
			return "女";
		}
		// Unknown codes, including null, give the text null rather than a null reference.
		return "null";
	}

	public static int returnSexForInt(String sex) {
		// Only 男 maps to 0; any other value, including null, maps to 1.
		return "男".equals(sex) ? 0 : 1;
	}

	/** 每局结果：胜 0，负 1，没打（或未填）2 */
	public static int returnGameOver(String result) {
		if ("胜".equals(result)) {
			return 0;
		}
		if ("负".equals(result)) {
			return 1;
		}
		return 2;
	}

	public static String getOrderStateName(int state) {
		switch (state) {
		case 0:
			return "已取消";
		case 1:
			return "等待付款";
		case 2:
			return "已付款";
		case 3:
			return "进行中";
		case 4:
			return "已完成";
		case 5:
			return "投诉中";
		case 6:
			return "投诉已处理";
		default:
			return "";
		}
	}

	public static String getXieyiName(int type) {
		switch (type) {
		case 11:
			return "关于迪鱼";
		case 24:
			return "优惠券使用规则";
		case 30:
			return "兑换规则";
		default:
			return "用户协议";
		}
	}

	// ---------------------------------------------------------------- 带鱼申请

	/** ApplyType（{"游戏ID":"类型"}）里该游戏的类型，没有时 "0" */
	public static String getApplyTypes(String gameId, String applyType) {
		if (applyType == null || applyType.length() == 0) {
			return "0";
		}
		try {
			// A missing game, an empty value, the text null, or JSON that fails to parse all give
			// 0.
			String v = new JSONObject(applyType).optString(gameId, "0");
			return v.length() == 0 || "null".equals(v) ? "0" : v;
		} catch (Exception e) {
			return "0";
		}
	}

	public static String getApplyType(String gameId) {
		return getApplyTypes(gameId, SP.getApplyType());
	}

	/**
	 * 申请过的游戏里类型最大的那个游戏 ID（类型相同取 ID 小的）；一个都没申请过时返回 ""（第一次申请）。
	 */
	public static String getDaiyuApplyTypeMax(String applyType) {
		if (applyType == null || applyType.length() == 0) {
			return "";
		}
		String best = "";
		int bestType = 0;
		try {
			JSONObject json = new JSONObject(applyType);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				int type;
				try {
					type = Integer.parseInt(json.optString(key, "0"));
				} catch (NumberFormatException e) {
					continue;
				}
				// A tie only wins when the type is positive and the numeric ID is smaller, so
				// types of 0 or unparseable values are never picked, and the result stays empty
				// until a positive type appears. With {"2":"3","1":"3","4":"1"} the result is "1".
				// A non-numeric key that reaches this tie check throws into the outer catch, and
				// the call returns "".
				if (type > bestType || (type == bestType && type > 0 && Integer.parseInt(key) < Integer.parseInt(best))) {
					bestType = type;
					best = key;
				}
			}
		} catch (Exception e) {
			return "";
		}
		return best;
	}

	/** 带鱼所属游戏的名称 */
	public static String getDaiyuLbName(int gameId) {
		switch (gameId) {
		case 1:
			return "英雄联盟";
		case 2:
			return "王者荣耀";
		case 3:
			return "绝地求生";
		case 4:
			return "刺激战场";
		case 5:
		case 7:
			return "全军出击";
		case 6:
			return "Apex英雄";
		default:
			return "";
		}
	}

	/** 本地保存的该游戏申请记录 State（JsonUtil.getApply 存下的） */
	private static String savedState(int gameId) {
		String key;
		switch (gameId) {
		case 1:
			key = "YxJkState";
			break;
		case 2:
			key = "WzJkState";
			break;
		case 3:
			key = "JdJkState";
			break;
		case 4:
			key = "CjJkState";
			break;
		case 5:
		case 7:
			key = "QjJkState";
			break;
		case 6:
			key = "ApJkState";
			break;
		default:
			// Unknown game IDs have no saved state, which is read as never applied.
			return null;
		}
		return SP.getDaiyuJk(key);
	}

	/** 认证按钮的文字 */
	public static String getDaiyuStateName(int gameId) {
		return getDaiyuStateNameStr(savedState(gameId));
	}

	/** 由申请记录的 State 得到认证按钮的文字 */
	public static String getDaiyuStateNameStr(String state) {
		if (STATE_APPLYING.equals(state)) {
			return "申请中";
		}
		if (STATE_REJECTED.equals(state)) {
			return "重新认证";
		}
		if (STATE_PASSED.equals(state)) {
			return "已认证";
		}
		if (STATE_CANCELLED.equals(state)) {
			return "已取消带鱼资格";
		}
		// Any other value, including null, means there is no application yet.
		return "去认证";
	}

	/** 能否申请该游戏的带鱼："yes"，否则返回提示原因 */
	public static String getDaiyuStateClick(int gameId) {
		String state = savedState(gameId);
		if (STATE_APPLYING.equals(state)) {
			return "你的申请正在审核中,请耐心等待!";
		}
		if (STATE_PASSED.equals(state)) {
			return "你已经是该游戏的带鱼了!";
		}
		if (STATE_CANCELLED.equals(state)) {
			return "该游戏带鱼资格已被取消，如需恢复请联系在线客服!";
		}
		// Rejected (2), no saved state, and unknown values all allow a new application.
		return "yes";
	}

	// ---------------------------------------------------------------- 表情

	/** 表情列表：ertitle 为 [名称]，erimage 为图片资源 ID（Integer） */
	public static List<Map<String, Object>> getEmojiList(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] titles = context.getResources().getStringArray(R.array.ertitle);
		TypedArray imgs = context.getResources().obtainTypedArray(R.array.erimage);
		// Titles and images are paired by index; if the arrays differ in length, the extra entries
		// are dropped.
		int n = Math.min(titles.length, imgs.length());
		for (int i = 0; i < n; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("erimage", imgs.getResourceId(i, 0));
			map.put("ertitle", titles[i]);
			list.add(map);
		}
		// The TypedArray must be recycled after its resource IDs have been read out.
		imgs.recycle();
		return list;
	}

	/** getEmojiList 中 erimage 的字符串形式换回资源 ID */
	public static int getResourceId(String erimage) {
		try {
			// Non-numeric text gives 0, which is never a valid resource ID.
			return Integer.parseInt(erimage);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- 云信

	/** 按时间从早到晚排序 */
	public static void sortInfo(List<IMMessage> list) {
		// Sorts in place. Collections.sort is stable, so messages with equal times keep their
		// order.
		Collections.sort(list, new Comparator<IMMessage>() {
			@Override
			public int compare(IMMessage a, IMMessage b) {
				return Long.compare(a.getTime(), b.getTime());
			}
		});
	}

	/** 云信用户资料里最后一个帐号的昵称，没有时 "" */
	public static String getUserName(List<String> accounts) {
		if (accounts == null || accounts.isEmpty()) {
			return "";
		}
		// Only the last account in the list is looked up; matching ignores case and skips entries
		// that have no name.
		String account = accounts.get(accounts.size() - 1);
		List<NimUserInfo> users = NIMClient.getService(UserService.class).getAllUserInfo();
		if (users != null && account != null) {
			for (NimUserInfo u : users) {
				if (account.equalsIgnoreCase(u.getAccount()) && u.getName() != null) {
					return u.getName();
				}
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- 截屏与分享

	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, so a window that is not yet laid out still gives a 1x1
		// bitmap. A 1080x1920 window at 4 bytes per pixel needs about 8 MB.
		int w = Math.max(view.getWidth(), 1);
		int h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static final String WECHAT = "com.tencent.mm";
	private static final String QQ = "com.tencent.mobileqq";

	/** 系统分享：装了目标应用就直接交给它，否则让用户选择 */
	private static void share(Context context, String pkg, String title, String text, String imagePath) {
		Intent send = new Intent(Intent.ACTION_SEND);
		// An image path takes precedence over text, and the image is shared as a file Uri.
		if (imagePath != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text);
		}
		Intent intent = send;
		if (pkg != null) {
			send.setPackage(pkg);
			// If the target app is not installed, the package is cleared and a chooser over all
			// share targets opens instead. Without a package, the chooser always opens.
			if (send.resolveActivity(context.getPackageManager()) == null) {
				send.setPackage(null);
				intent = Intent.createChooser(send, title);
			}
		} else {
			intent = Intent.createChooser(send, title);
		}
		// NEW_TASK lets a context that is not an activity start the share.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 分享链接或文字，type 0 = 好友 */
	public static void shareText(Context context, int type, String text) {
		share(context, null, "分享到", text, null);
	}

	/** type 0 = 微信好友，1 = 朋友圈 */
	public static void shareToWechat(Context context, int type, String text) {
		// Both type values open the same WeChat share; type only changes the chooser title that is
		// shown when WeChat is missing.
		share(context, WECHAT, type == 1 ? "分享到朋友圈" : "分享给微信好友", text, null);
	}

	public static void shareImgToWechat(Context context, int type, String imagePath) {
		share(context, WECHAT, type == 1 ? "分享到朋友圈" : "分享给微信好友", null, imagePath);
	}

	/** type 0 = QQ 好友，1 = QQ 空间 */
	public static void shareToQQ(Context context, int type, String text) {
		share(context, QQ, type == 1 ? "分享到QQ空间" : "分享给QQ好友", text, null);
	}

	public static void sharePicToQQ(Context context, int type, String imagePath) {
		share(context, QQ, type == 1 ? "分享到QQ空间" : "分享给QQ好友", null, imagePath);
	}
}
