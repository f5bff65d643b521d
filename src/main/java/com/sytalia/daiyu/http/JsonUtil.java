/*
 * Static helpers that build signed requests, send them over HttpURLConnection, and look up display
 * names in JSON lists cached in SP. GET helpers put the query in the URL and add a signature
 * suffix from pub or user. POST helpers encode a map with getParamString, and the upload helpers
 * first add Base64 file fields through post. Both kinds of request end in readBody, which returns
 * the trimmed UTF-8 body only for HTTP 200. The lookup helpers parse cached replies with HttpUtil
 * and match items by their ID field.
 */
package com.sytalia.daiyu.http;

import android.content.Context;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.my.activity.DaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求与本地数据的公共方法。
 * 读取用 GET（参数拼在地址后），提交用 POST 表单（getParamString）；上传的文件以 Base64 放进表单字段。
 * 每个请求带 Timestamp 和 Nonstr = MD5(key + Timestamp [+ Token])。
 * 需要联网的方法必须在子线程调用，失败时返回 ""。
 */
public class JsonUtil {

	// ---------------------------------------------------------------- 传输

	public static String MD5(String s) {
		try {
			// Each digest byte becomes two lowercase hex digits, giving a 32-character string; any
			// failure returns "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** k1=v1&k2=v2，值按 UTF-8 编码。 */
	public static String getParamString(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		try {
			// Pairs follow the map's iteration order, and a null value is sent as an empty string.
			// Example: an ordered map of a=1 and b=x y gives a=1&b=x+y.
			for (Map.Entry<String, ?> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object v = e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** POST 表单，返回服务器的应答，失败返回 ""。 */
	public static String getPostData(String url, Map<String, ?> params) {
		HttpURLConnection conn = null;
		try {
			byte[] data = getParamString(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Connecting waits up to 10 s and each read up to 30 s. A timeout ends in the catch
			// block and returns "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(data);
			// The body must be fully written and closed before readBody asks for the response
			// code.
			os.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// disconnect runs on every path, including an early empty return from readBody.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 抢单 / 再来一单的提交，与 getPostData 相同。 */
	public static String getPostOrder(String url, Map<String, ?> params) {
		return getPostData(url, params);
	}

	/**
	 * 在子线程提交订单操作，在主线程提示服务器的 Message；成功后刷新所在的订单列表：
	 * target 5 是我的订单（发单），6 是带鱼订单（接单）。mode 1 从列表提交，2 从详情页提交。
	 */
	public static void submitPost(final String url, final Map<String, String> params,
			final int target, final int mode) {
		new Thread() {
			public void run() {
				Map map = HttpUtil.getMapForJson(getPostData(url, params));
				// A failed request, unparseable JSON and a missing Message field all produce the
				// same failure toast.
				if (map == null || map.get("Message") == null) {
					ToastMessage.show(MyApplication.context, "提交失败，请稍后再试！");
					return;
				}
				String message = map.get("Message").toString();
				ToastMessage.show(MyApplication.context, message);
				// Only a Message exactly equal to 成功 leads to a list refresh; any other text is
				// only shown.
				if (!message.equals("成功")) {
					return;
				}
				// The refresh message is sent only while the matching activity's static instance
				// is non-null.
				if (target == 5 && MyOrderActivity.instance != null) {
					MyOrderActivity.mHandler.sendEmptyMessage(MyOrderActivity.LOAD_SHUAXCIN);
				} else if (target == 6 && DaiyuOrderActivity.instance != null) {
					DaiyuOrderActivity.mHandler.sendEmptyMessage(DaiyuOrderActivity.LOAD_DAIYU_ORDER_TOAST);
				}
			}
		}.start();
	}

	/**
	 * Plain GET with the same timeouts as getPostData; the url must already contain the full
	 * query, including the signature.
	 */
	static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		// Any status other than 200 returns "" without reading a body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			return new String(readAll(in), "UTF-8").trim();
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads in 8 KB chunks until read returns a count that is not positive.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** 公共接口的签名参数。 */
	private static String pub() {
		// Reading the clock once keeps the Timestamp value and the timestamp inside the hash
		// identical.
		long ts = System.currentTimeMillis();
		return "Timestamp=" + ts + "&Nonstr=" + MD5(MyApplication.key + ts);
	}

	/** 登录后接口的签名参数（带 Token）。 */
	private static String user() {
		long ts = System.currentTimeMillis();
		// Same as pub, but the user's token is added to the hash input, so the signature depends
		// on the logged-in user.
		return "Timestamp=" + ts + "&Nonstr=" + MD5(MyApplication.key + ts + SP.getUserToken());
	}

	private static Map<String, Object> signed(Map<String, ?> params) {
		long ts = System.currentTimeMillis();
		// Works on a copy, so the caller's map is not changed, and adds the signature as form
		// fields instead of a query suffix.
		Map<String, Object> map = new HashMap<String, Object>(params);
		map.put("Timestamp", ts + "");
		map.put("Nonstr", MD5(MyApplication.key + ts + SP.getUserToken()));
		return map;
	}

	/**
	 * Returns an empty array rather than null when the file cannot be read.
	 */
	public static byte[] readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	/** 毫秒时间戳 -> yyyy-MM-dd HH:mm:ss */
	public static String stampToDate(String ms) {
		return format(ms, "yyyy-MM-dd HH:mm:ss");
	}

	/** 毫秒时间戳 -> yyyy-MM-dd */
	public static String stampToDateYear(String ms) {
		return format(ms, "yyyy-MM-dd");
	}

	private static String format(String ms, String pattern) {
		try {
			// Parses the trimmed text as epoch milliseconds and formats it in the device's default
			// time zone; null or non-numeric input gives "".
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(ms.trim())));
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- 游戏资料（IP_GAME）

	/** 区服（GetArea，type 0）或段位价格（GetLevelPrice，type 1 普通 / 2 超级 / 3 陪玩）。 */
	public static String queryGameAll(String method, String gameID, int type) {
		// Values are appended to the URL as they are, followed by the pub signature.
		return get(MyApplication.IP_GAME + method + "?gameID=" + gameID + "&type=" + type + "&" + pub());
	}

	/** 段位列表（GetLevel）。 */
	public static String queryGameLevel(String method, String gameID) {
		return get(MyApplication.IP_GAME + method + "?gameID=" + gameID + "&" + pub());
	}

	/** 绝地求生 */
	public static String queryJdGamePrice(Context context, String method, String type) {
		// type must be a decimal integer string; otherwise parseInt throws NumberFormatException
		// before any request is made.
		return queryGameAll(method, "3", Integer.parseInt(type));
	}

	/** 刺激战场 */
	public static String queryCjGamePrice(Context context, String method, String type) {
		return queryGameAll(method, "4", Integer.parseInt(type));
	}

	/** 全军出击 */
	public static String queryQjGamePrice(Context context, String method, String type) {
		return queryGameAll(method, "5", Integer.parseInt(type));
	}

	/** 标签（GetLOL / GetKing）。 */
	public static String queryGameBiaoqian(String method) {
		return get(MyApplication.IP_GAME + method + "?" + pub());
	}

	// ---------------------------------------------------------------- 本地缓存的查找（不联网）

	private static final String[] GAME_NAMES = {"", "英雄联盟", "王者荣耀", "绝地求生", "刺激战场", "全军出击", "英雄APEX"};

	/** 游戏名：从缓存的 GetGame 应答（SP.getItemID）里找。 */
	public static String getGameName(Context context, int gameID) {
		// The Data array of the cached reply is searched first. The fixed table is used only when
		// that search finds nothing, and only for IDs 1 to 6.
		String name = find(data(SP.getItemID()), String.valueOf(gameID), "GameName");
		if (name.equals("") && gameID > 0 && gameID < GAME_NAMES.length) {
			name = GAME_NAMES[gameID];
		}
		return name;
	}

	/** 逗号分隔的多个游戏，名称用、连接。 */
	public static String getGameListName(Context context, String gameIDs) {
		StringBuilder sb = new StringBuilder();
		// Example: a value like [1,3] is split into 1 and 3 and yields the names for games 1 and 3
		// joined by 、. Parts that are not integers are skipped.
		for (String id : split(gameIDs)) {
			try {
				String name = getGameName(context, Integer.parseInt(id));
				if (!name.equals("")) {
					sb.append(sb.length() > 0 ? "、" : "").append(name);
				}
			} catch (NumberFormatException e) {
				// 不是游戏编号
			}
		}
		return sb.toString();
	}

	/** 逗号分隔的多个带鱼类型。 */
	public static String getGameListDaiyuType(Context context, String types) {
		StringBuilder sb = new StringBuilder();
		for (String type : split(types)) {
			String name = getOrderTypeName(type);
			// indexOf skips a name that is already present, so types 1 and 3, which both map to
			// 普通带鱼, appear only once.
			if (!name.equals("") && sb.indexOf(name) < 0) {
				sb.append(sb.length() > 0 ? "、" : "").append(name);
			}
		}
		return sb.toString();
	}

	/** 区服名：从启动时缓存的区服列表里找。 */
	public static String getAreaName(Context context, String gameID, String areaID) {
		String list;
		// String.valueOf turns a null gameID into "null", which falls to default instead of making
		// the switch throw.
		switch (String.valueOf(gameID)) {
			case "1": list = SP.getAreaYX(context); break;
			case "2": list = SP.getAreaWZ(context); break;
			case "3": list = SP.getAreaJD(context); break;
			case "4": list = SP.getAreaCj(context); break;
			case "5": list = SP.getAreaQj(context); break;
			case "6": list = SP.getAreaAp(context); break;
			default: return "";
		}
		return find(list, areaID, "AreaName");
	}

	/** 段位名：从启动时缓存的段位列表里找。 */
	public static String getLevelName(Context context, String gameID, String levelID) {
		String list;
		switch (String.valueOf(gameID)) {
			// No case exists for game 6, so its levels resolve to "".
			case "1": list = SP.getLevelYX(context); break;
			case "2": list = SP.getLevelWZ(context); break;
			case "3": list = SP.getLevelJd(context); break;
			case "4": list = SP.getLevelCj(context); break;
			case "5": list = SP.getLevelQj(context); break;
			default: return "";
		}
		return find(list, levelID, "LevelName");
	}

	/** 订单类型：2 超级带鱼，1、3 普通带鱼。 */
	public static String getOrderTypeName(String type) {
		if ("2".equals(type)) {
			return "超级带鱼";
		}
		if ("1".equals(type) || "3".equals(type)) {
			return "普通带鱼";
		}
		return "";
	}

	/** 带鱼认证的等级：2 超级带鱼（官方定价），1、3 普通带鱼（自己定价）。 */
	public static String getDaiyuDengjiName(Context context, String passType) {
		return getOrderTypeName(passType);
	}

	private static String data(String reply) {
		return data(HttpUtil.getMapForJson(reply));
	}

	private static String data(Map map) {
		// Returns "" when the reply did not parse or has no Data. A nested object or array comes
		// back as its JSON text.
		return map == null || map.get("Data") == null ? "" : map.get("Data").toString();
	}

	/** 在对象数组 list 里找 ID 为 id 的一项，取它的 field。 */
	private static String find(String list, String id, String field) {
		for (Map<String, Object> item : HttpUtil.getListForJson(list)) {
			// IDs are compared as strings, so a numeric ID 3 in the JSON matches "3". The first
			// match with a non-null field wins.
			if (String.valueOf(item.get("ID")).equals(id) && item.get(field) != null) {
				return item.get(field).toString();
			}
		}
		return "";
	}

	private static List<String> split(String s) {
		List<String> list = new ArrayList<String>();
		if (s != null) {
			// Brackets and double quotes are removed before splitting, so both plain
			// comma-separated text and a JSON array of strings work. Blank parts are dropped.
			for (String part : s.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
				if (!part.trim().equals("")) {
					list.add(part.trim());
				}
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- 用户、钱包、订单

	/** 用户资料（GetUser），作为只有一项的列表返回；失败时为空列表。 */
	public static List getUserListInfo(String userID) {
		Map map = HttpUtil.getMapForJson(get(MyApplication.IP_USER + "GetUser?userID=" + userID + "&" + pub()));
		// Requires Message to be exactly 成功 and Data to be non-empty.
		if (map == null || !"成功".equals(map.get("Message")) || data(map).equals("")) {
			return new ArrayList<Map<String, Object>>();
		}
		// Data is a single object, so it is wrapped in brackets to reuse getListForJson, which
		// returns a one-element list.
		return HttpUtil.getListForJson("[" + data(map) + "]");
	}

	/** 按云信账号（Code）查用户。 */
	public static String getUserInfoForUsercode(String code) {
		return get(MyApplication.IP_USER + "GetUserForCode?code=" + code + "&" + pub());
	}

	/** 自己的账户信息（GetOwnInfo）。 */
	public static String getOwnInfo(String method, String userID) {
		return get(MyApplication.IP_USER + method + "?userID=" + userID + "&" + user());
	}

	/**
	 * 当前用户某个游戏的带鱼申请（GetApply），存进 SP 供带鱼认证页读取；
	 * 返回申请的 State，没有申请或请求失败时返回 null。
	 */
	public static String getApply(String gameKey) {
		Map map = HttpUtil.getMapForJson(get(MyApplication.IP_USER + "GetApply?UserID=" + SP.getUserId()
				+ "&GameID=" + gameKey + "&" + user()));
		// Returns null when the request fails, when Message is not 成功, or when Data has no State.
		if (map == null || !"成功".equals(map.get("Message"))) {
			return null;
		}
		Map apply = HttpUtil.getMapForJson(data(map));
		if (apply == null || apply.get("State") == null) {
			return null;
		}
		String game = String.valueOf(apply.get("GameID"));
		String level = String.valueOf(apply.get("LevelID"));
		String passType = String.valueOf(apply.get("PassType"));
		String state = apply.get("State").toString();
		// Each game key saves to its own SP slot, and keys 5 and 7 share one slot. Other keys save
		// nothing but still return the state.
		switch (gameKey) {
			case "1": SP.saveYxJk(game, level, passType, state); break;
			case "2": SP.saveWzJk(game, level, passType, state); break;
			case "3": SP.saveJdJk(game, level, passType, state); break;
			case "4": SP.saveCjJk(game, level, passType, state); break;
			case "5":
			case "7": SP.saveQjJk(game, level, passType, state); break;
			case "6": SP.saveApex(game, level, passType, state); break;
			default: break;
		}
		return state;
	}

	/** 绑定的银行卡（GetBindBank）。 */
	public static String getBindBank(String method, String userID) {
		return get(MyApplication.IP_MONEY + method + "?userID=" + userID + "&" + user());
	}

	/** 资金变动记录（GetFundChange），分页。 */
	public static String getFundChange(String userID, int pageIndex, int pageSize) {
		return get(MyApplication.IP_MONEY + "GetFundChange?userID=" + userID + "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize + "&" + user());
	}

	/** 当前用户进行中的订单（GetNoCompleteOrderDetails）。 */
	public static String getNoCompleteOrderDetails() {
		return get(MyApplication.IP_ORDER + "GetNoCompleteOrderDetails?userID=" + SP.getUserId() + "&" + user());
	}

	/** 订单的评价（GetOrderEvaluate）；还没评价时为空列表。 */
	public static List<Map<String, Object>> getOrderListEvaluate(String orderID, String userID) {
		String data = data(get(MyApplication.IP_ORDER + "GetOrderEvaluate?orderID=" + orderID
				+ "&userID=" + userID + "&" + user())).trim();
		// Data may be a single object or an array; a lone object is wrapped so both cases give a
		// list.
		return HttpUtil.getListForJson(data.startsWith("{") ? "[" + data + "]" : data);
	}

	/** 在子线程把头像下载到 SDCARD_IMAGE_URL/downImg/ 下。 */
	public static void downHeadImage(final String headImg) {
		if (headImg == null || headImg.equals("")) {
			return;
		}
		new Thread() {
			public void run() {
				// A value that contains a slash is treated as a path under IP_IMAGE_URLs; a bare
				// file name is looked up in the HeadImg folder under IP_IMAGE_URL.
				String url = headImg.contains("/") ? MyApplication.IP_IMAGE_URLs + headImg
						: MyApplication.IP_IMAGE_URL + "HeadImg/" + headImg;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = conn.getInputStream();
					byte[] bytes = readAll(in);
					in.close();
					// The local file keeps the same relative name, so a slash in headImg creates
					// subfolders, which mkdirs makes first.
					File file = new File(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + headImg);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/** 登录后昵称或性别为空时补上：昵称取账号后 6 位，性别默认男。 */
	public static void updateUserNameSex(int id, String code, String userName, String sex) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("ID", id + "");
		if (userName == null || userName.equals("")) {
			// Example: code abcdefghij gives the nickname efghij; a code of six characters or
			// fewer is used whole.
			userName = code.length() <= 6 ? code : code.substring(code.length() - 6);
		}
		params.put("UserName", userName);
		params.put("Sex", sex == null || sex.equals("") ? "0" : sex);
		// Birthday, City and Province are always sent empty.
		params.put("Birthday", "");
		params.put("City", "");
		params.put("Province", "");
		new Thread() {
			public void run() {
				// The reply is ignored. signed adds Timestamp and Nonstr to a copy of params.
				getPostData(MyApplication.IP_USER + "UpdateUser", signed(params));
			}
		}.start();
	}

	// ---------------------------------------------------------------- 上传（文件以 Base64 放进表单）

	/** 只有文字的动态。 */
	public static String subPosDtList(String url, Map<String, String> params) {
		return getPostData(url, params);
	}

	public static String subPostImageDt(String url, Map<String, String> params, byte[] img) {
		return post(url, params, "Img", Base64Util.encode(img));
	}

	/** 多张图片，Img 为逗号分隔的 Base64，顺序与 Width/Height 一致。 */
	public static String subPostImageDtList(String url, Map<String, String> params, List<byte[]> imgs) {
		return post(url, params, "Img", join(imgs));
	}

	/** 视频：Img 为封面，Video 为视频文件。 */
	public static String subPostVideoDtList(String url, Map<String, String> params, List<byte[]> imgs, byte[] video) {
		Map<String, Object> map = new HashMap<String, Object>(params);
		// Video is added to this copy first, then post copies it again and adds Img.
		map.put("Video", Base64Util.encode(video));
		return post(url, map, "Img", join(imgs));
	}

	/** 语音动态（MP3）。 */
	public static String subPostAudioDtList(String url, Map<String, String> params, byte[] audio) {
		return post(url, params, "Voice", Base64Util.encode(audio));
	}

	/** 相册图片。 */
	public static String subPostPhotoImage(String url, Map<String, String> params, byte[] img) {
		return post(url, params, "Img", Base64Util.encode(img));
	}

	/** 相册语音，Voice 已在参数里。 */
	public static String subPostAudio(String url, Map<String, String> params) {
		return getPostData(url, params);
	}

	/** 头像：HeadImg 为第一张图片。 */
	public static String subPostImage(String url, Map<String, String> params, byte[] face, byte[] face2,
			byte[] face3, int type) {
		return post(url, params, "HeadImg", Base64Util.encode(face));
	}

	/** 标签：Tag 为逗号分隔的标签 ID。 */
	public static String subPostTag(String url, Map<String, Object> params, List<String> tags) {
		// Example: tags 4, 9 and 12 give the value 4,9,12; an empty list sends an empty Tag.
		StringBuilder sb = new StringBuilder();
		for (String tag : tags) {
			sb.append(sb.length() > 0 ? "," : "").append(tag);
		}
		return post(url, params, "Tag", sb.toString());
	}

	/**
	 * Copies params so the caller's map is not changed; the added field replaces any entry with
	 * the same name.
	 */
	private static String post(String url, Map<String, ?> params, String field, String value) {
		Map<String, Object> map = new HashMap<String, Object>(params);
		map.put(field, value);
		return getPostData(url, map);
	}

	/**
	 * Each array is Base64-encoded separately and the results are joined with commas; an empty
	 * list gives "".
	 */
	private static String join(List<byte[]> list) {
		StringBuilder sb = new StringBuilder();
		for (byte[] b : list) {
			sb.append(sb.length() > 0 ? "," : "").append(Base64Util.encode(b));
		}
		return sb.toString();
	}
}
