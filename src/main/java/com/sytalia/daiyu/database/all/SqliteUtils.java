/*
 * Gives the app static entry points for storing and reading user info, order reviews,
 * notifications, messages and favorites. It turns each call into work by the Dao, SqliteDao and
 * DataBase helpers. Most methods build a fresh Dao or SqliteDao from the given Context, keep it in
 * a shared static field, and pass their arguments straight through. A few add logic of their own.
 * saveOrderPjInfo writes only when no record exists, and chekcNofi turns a lookup into a boolean.
 * FavoriteUt checks its input and builds a timestamped Favorite before handing it to DataBase.
 */
package com.sytalia.daiyu.database.all;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sytalia.daiyu.model.Favorite;
import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.model.OrderPjModel;
import com.sytalia.daiyu.model.UserInfoModel;
import com.sytalia.daiyu.model.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SqliteUtils {
	
	/**
	 * Overwritten by every Dao-backed method, so it holds only the helper created by the latest
	 * call.
	 */
	static Dao dao;
	/**
	 * Overwritten by each SqliteDao-backed method except checkOrderId, which uses its own
	 * instance.
	 */
	static SqliteDao userDao;
	static DBOpenHelper dbOpenHelper;
	static SQLiteDatabase sqliteDatabase;
	
	/**
	 * 保存用户信息
	 */
	public static void saveUserInfo(Context context,String userid,String userName,String phone,String sex,String headImg,
			String code,String city,String province,String recipientCout,String winProbability,String applyType){
		dao = new Dao(context);
		// No existence check is made here, unlike saveOrderPjInfo, so the record is handed to Dao
		// for adding on every call.
		dao.addUserInfo(userid, userName, phone, sex, headImg, code, city, province, recipientCout, winProbability, applyType);
	}
	
	/**
	 * 更新用户信息
	 */
	public static void updateUserInfo(Context context,String userid,String userName,String phone,String sex,
			String headImg,String code,String city,String province,String recipientCout,String winProbability,String applyType){
		dao = new Dao(context);
		dao.updateUserInfo(userid, userName, phone, sex, headImg, code, city, province, recipientCout, winProbability, applyType);
	}
	
	/**
	 * 通过用户ID查询用户信息
	 * @param userid 账户
	 * @return 返回用户信息
	 */
	public static UserInfoModel queryUserInfo(Context context,String userid){
		dao = new Dao(context);
		UserInfoModel infoUser = dao.queryUserInfoByUserid(userid);
		return infoUser;
	}
	
	/**
	 * 通过Code查询用户信息
	 * @return 返回用户信息
	 */
	public static UserInfoModel queryUserInfoByCode(Context context,String code){
		dao = new Dao(context);
		UserInfoModel infoUser = dao.queryUserInfoByCode(code);
		return infoUser;
	}
	
	/**
	 * 根据用户ID删除用户信息
	 * @param userid 账户
	 */
	public static void dle(Context context,String userid){
		dao = new Dao(context);
		dao.deleteOr(userid);
	}
	
	/**
	 * 查询所有用户信息
	 */
	public static ArrayList<UserInfoModel> queryAllForUserInfo(Context context){
		dao = new Dao(context);
		return dao.queryAllForUserInfo();
	}
	
	/**
	 * 保存订单评论
	 * @param userid 用户ID
	 * @param orderid 订单ID
	 * @param PjNumb 评论次数
	 * @param PjJson 评论JSON
	 * @param NbaNumb 总次数
	 */
	public static void saveOrderPjInfo(Context context,String userid,String orderid,String PjNumb,String PjJson,String NbaNumb){
		dao = new Dao(context);
		// Writes only when queryOrderPjInfo finds nothing for this userid and orderid pair, so a
		// second call for the same order keeps the first PjNumb, PjJson and NbaNumb and does not
		// replace them.
		if(dao.queryOrderPjInfo(userid, orderid)==null){
			dao.addOrderPjInfo(userid, orderid, PjNumb, PjJson, NbaNumb);
		}
	}
	
	/**
	 * 获得订单评价信息
	 * @param userid 用户ID
	 * @param orderid 订单ID
	 * @return 订单信息
	 */
	public static OrderPjModel queryOrderInfo(Context context,String userid,String orderid){
		dao = new Dao(context);
		OrderPjModel OrderInfo = dao.queryOrderPjInfo(userid, orderid);
		return OrderInfo;
	}
	
	/**
	 * 保存通知数据
	 */
	public static void saveNotification(Context context,String userid,String titleId,String content,String createTime,String flag){
		dao = new Dao(context);
		// Insert and update take the same five fields; chekcNofi gives the existence test that
		// tells the two cases apart.
		dao.dbInsert(userid, titleId, content, createTime, flag);
	}
	
	/**
	 * 删除通知数据
	 */
	public static void deleteNotification(Context context,String ids){
		dao = new Dao(context);
		dao.delete(ids);
	}
	
	/**
	 * 更新通知数据
	 */
	public static void updateNotification(Context context,String userid,String titleId,String content,String createTime,String flag){
		dao = new Dao(context);
		dao.dbUpdate(userid, titleId, content, createTime, flag);
	}
	
	/**
	 * 更新通知头像名字
	 */
	public static void updateNotificationHeadName(Context context,String userid,String titleId,String headImg,String titleName){
		dao = new Dao(context);
		dao.dbUpdateHeadAndName(userid, titleId, headImg, titleName);
	}
	
	/**
	 * 更新通知内容时间
	 */
	public static void updateNotificationContentAndTime(Context context,String userid,String titleId,String content,String createTime){
		dao = new Dao(context);
		dao.dbUpdateContentAndTime(userid, titleId, content, createTime);
	}
	
	/**
	 * 更新通知阅读字段
	 */
	public static void updateNotificationReadCount(Context context,String userid,String title,String readCount){
		dao = new Dao(context);
		dao.dbUpdatereadCount(userid, title,readCount);
	}
	
	/**
	 * 检查是否已阅读
	 */
	public static NotificationModel queryNotificationRead(Context context,String userid,String title){
		dao = new Dao(context);
		// Runs the same lookup as queryNotificationModel, keyed on the userid and title pair.
		NotificationModel nModel = dao.queryNotificationModelByUseridAndTitle(userid, title);
		return nModel;
	}
	
	/**
	 * 检查是否有通知信息
	 */
	public static NotificationModel queryNotificationModel(Context context,String userid,String title){
		dao = new Dao(context);
		NotificationModel nModel = dao.queryNotificationModelByUseridAndTitle(userid, title);
		return nModel;
	}
	
	/**
	 * 检查通知是否存在
	 */
	public static boolean chekcNofi(Context context,String userid,String title){
		NotificationModel nModel= queryNotificationModel(context, userid, title);
		// Existence depends only on whether the userid and title lookup returned a non-null model.
		if(nModel!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * 执行添加数据
	 */
	public static void save(Context context,String userId,String orderId,String content,String title,String createtime,String type){
		userDao = new SqliteDao(context);
		userDao.addUserModel(userId,orderId,content,title,createtime,type);
	}
	
	/**
	 * 执行添加数据
	 */
	public static void saveMessage(Context context,String userId,String orderId,String content,String title,String createtime,String type,String delFlag){
		userDao = new SqliteDao(context);
		// Same as save, with an added delFlag value passed through to SqliteDao.
		userDao.addUserMessageModel(userId,orderId,content,title,createtime,type,delFlag);
	}
	
	public static ArrayList<UserModel> getAllForMessage(Context context,String userId,String type){
		userDao = new SqliteDao(context);
		return userDao.queryAllForMessage(userId, type);
	}
	
	public static ArrayList<UserModel> getAllForOrderid(Context context,String userId,String orderid){
		userDao = new SqliteDao(context);
		return userDao.queryAllForOrderid(userId,orderid);
	}
	

	// 是否存在订单号
	public static UserModel checkOrderId(Context context, String userId,
			String orderId) {
		// A throwaway SqliteDao is used here, so the shared userDao field is left untouched.
		return new SqliteDao(context).queryOneByOrderid(userId, orderId);
	}
	
	/**
	 * 加入收藏
	 */
	public static boolean FavoriteUt(Context context,String titleName,String titleId,String hearUrl)
	{
		Favorite ff = new Favorite();
		String idSdf="yyyyMMddHHmmssSSSS";
		String timeSdf="yyyy-MM-dd HH:mm";

		// An empty titleName, titleId or hearUrl rejects the favorite before anything is written;
		// a null argument throws NullPointerException from equals.
		if (titleName.equals(""))
			return false;
		if (titleId.equals(""))
			return false;
		if (hearUrl.equals(""))
			return false;

		String ffId = "";
		// The id pattern gives an 18-digit string: date and time to the second, then milliseconds
		// padded to four digits, so 42 ms ends the id in 0042.
		SimpleDateFormat sdf1 = new SimpleDateFormat(idSdf);// 设置日期格式
		// createTime keeps minute precision, the text form that DataBase.queryMyFavorite sorts on.
		SimpleDateFormat sdf2 = new SimpleDateFormat(timeSdf);
		ffId = sdf1.format(new Date());
		String createTime = sdf2.format(new Date());
		ff.setId(ffId);
		// The owning user id is read from SP.getUserId() when the favorite is saved.
		ff.setUserId(SP.getUserId());
		ff.setTitleId(titleId);
		ff.setTitleName(titleName);
		ff.setHeadUrl(hearUrl);
		ff.setCreateTime(createTime);
		
		// This mirrors DataBase.addMyFavorite, which returns false only when it caught an
		// exception.
		boolean bool = DataBase.addMyFavorite(context, ff); // 添加到本地
		if (bool) {
			return true;
		}

		return false;
	}
}
