/*
 * Keeps a local SQLite copy of user profiles fetched from the server. Both public methods check
 * whether a row for the id already exists and choose insert or update. The chosen helper then
 * starts a worker thread that downloads the user list and writes ten fields from each map through
 * SqliteUtils. Calls return before any network or database work finishes, so the row may not exist
 * yet when they return.
 */
package com.sytalia.daiyu.model;

import android.content.Context;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.http.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 将用户信息保存到数据库中的类（头像 名字， 性别，地区，认证， 召集人数， 成功率，二维码）
 */

public class UserInfoSave {
	/**
	 * 对登录用户自己的信息进行保存和更新
	 * @param context
	 * @param userId
	 */
	public static void saveUserInfo(Context context, String userId){//保存还是更新
		// The existence check runs on the calling thread but the write happens later on a worker
		// thread, so two quick calls for a new id can both take the insert path.
		if(SqliteUtils.queryUserInfo(context, userId)==null){//没有数据，则保存
			getUserInfo(context, userId);
		}else { //有数据，则更新
			updateUserInfo(context, userId);
		}
	}
	/**
	 * 对其他用户的信息的保存和更新
	 * @param context
	 * @param userId 
	 */
	public static void saveOtherUserInfo(Context context, String userId){//保存还是更新
		// Same decision and helpers as saveUserInfo, so the two methods currently behave
		// identically.
		if(SqliteUtils.queryUserInfo(context, userId)==null){//没有数据，则保存
			getUserInfo(context, userId);
		}else { //有数据，则更新
			updateUserInfo(context, userId);
		}
	}

	/**
	 * 通过网络访问，得到需要的数据的信息
	 * @param context 
	 * @param strUserId
	 */
	private static void getUserInfo(final Context context, final String strUserId) {
		new Thread() {
			public void run() {
				// This is a blocking network call, which is why it runs off the main thread; a
				// null or empty list ends the thread without touching the database.
				List<Map> list = JsonUtil.getUserListInfo(strUserId);
				if (list == null) {
					return;
				}
				if (list.isEmpty()) {
					return;
				}
				for (int i = 0; i < list.size(); i++) {
					// Each key must map to a non-null value, otherwise toString throws inside the
					// worker thread and the remaining entries are not saved.
					String userId = list.get(i).get("ID").toString();
					String userName = list.get(i).get("UserName").toString();
					String sex = list.get(i).get("Sex").toString();
					String imgUrl = list.get(i).get("HeadImg").toString();
					String code = list.get(i).get("Code").toString();
					String city = list.get(i).get("City").toString();
					String privince = list.get(i).get("Province").toString();
					String callCount = list.get(i).get("RecipientCount").toString();
					String winProbability = list.get(i).get("WinProbability").toString();
					String authentication = list.get(i).get("ApplyType").toString();//认证
					// The phone argument comes from SP.getUserPhone() for every row, not from the
					// response map.
					SqliteUtils.saveUserInfo(context, userId, userName, SP.getUserPhone(), sex, imgUrl, code, city, privince,
							callCount, winProbability, authentication);
				}
			}
		}.start();
	}
	
	private static void updateUserInfo(final Context context, final String strUserId) {
		new Thread() {
			public void run() {
				List<Map> list = JsonUtil.getUserListInfo(strUserId);
				if (list == null) {
					return;
				}
				if (list.isEmpty()) {
					return;
				}
				for (int i = 0; i < list.size(); i++) {
					String userId = list.get(i).get("ID").toString();
					String userName = list.get(i).get("UserName").toString();
					String sex = list.get(i).get("Sex").toString();
					String imgUrl = list.get(i).get("HeadImg").toString();
					String code = list.get(i).get("Code").toString();
					String city = list.get(i).get("City").toString();
					String privince = list.get(i).get("Province").toString();
					String callCount = list.get(i).get("RecipientCount").toString();
					String winProbability = list.get(i).get("WinProbability").toString();
					String authentication = list.get(i).get("ApplyType").toString();//认证
					
					// Mirrors the insert loop field for field, so any new column has to be read
					// and passed in both loops.
					SqliteUtils.updateUserInfo(context, userId, userName, SP.getUserPhone(), sex, imgUrl, code, city, privince,
							callCount, winProbability, authentication);
				}
			}
		}.start();
	}
}
