/*
 * Wraps the database defined by DBOpenHelper with one method per insert, update, delete or lookup,
 * binding arguments to ? placeholders instead of splicing them into the SQL. Each data method
 * opens the shared db field with getWritableDatabase and runs one statement. Rows are hidden
 * through the isDel column rather than removed: three of the four inserts write 0, most reads and
 * updates match only isDel=0, and the order-state methods let callers set the flag. delete and
 * deleteOr are the only physical removals. Single-row lookups return the first matching row as a
 * model, or null when nothing matches.
 */
package com.sytalia.daiyu.database.all;

import static com.sytalia.daiyu.database.all.DBOpenHelper.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.model.OrderPjModel;
import com.sytalia.daiyu.model.OrderStateModel;
import com.sytalia.daiyu.model.UserInfoModel;

import java.util.ArrayList;

/**
 * 数据库工具类
 */
public class Dao {
    /**
     * Created once per Dao. The first getWritableDatabase call on a device without the file runs
     * DBOpenHelper.onCreate to build the tables.
     */
    private DBOpenHelper dbOpenHelper;
    /**
     * Reassigned at the start of every data method, so it holds only the handle from the most
     * recent call.
     */
    private SQLiteDatabase db;

    /**
     * Only context matters here. DBOpenHelper's constructor ignores the null, null, 0 arguments
     * and fixes the file name and version itself.
     */
    public Dao(Context context) {
        // 创建DBOpenHelper对象
        dbOpenHelper = new DBOpenHelper(context, null, null, 0);
    }


    /**
     * 通知表
     */

    // 添加数据
    public void dbInsert(String userId, String titleId, String content, String createTime, String flag) {
        // Adds a notification row with isDel fixed to 0. headImg, titleName and readCount stay
        // NULL until dbUpdateHeadAndName or dbUpdatereadCount fills them for the same userId and
        // titleId.
        db = dbOpenHelper.getWritableDatabase();
        Object obj[] = {userId, titleId, content, createTime, flag};
        // The five array entries bind to the five ? marks in column order, so reordering either
        // side swaps stored values. The schema has no unique key, so a second row with the same
        // userId and titleId can be added.
        db.execSQL("insert into " + T_NOTIFICATION + "(" + USERID + "," + TITLEID + "," + CONTENT + "," + CREATETIME + "," + FLAG + "," + ISDEL + ") values (?,?,?,?,?,"+0+")", obj);
        db.close();
    }

    // 根据id进行删除
    public void delete(String id) {
        // Removes the notification row outright by its integer id, regardless of isDel. An id with
        // no row deletes nothing.
        db = dbOpenHelper.getWritableDatabase();
        Object obj[] = {id};
        db.execSQL("delete from " + T_NOTIFICATION + " where " + ID + "=?", obj);
        db.close();
    }

    /**
     * 根据userId和titleId修改内容、时间和状态
     *
     * @param userId     userId
     * @param titleId    titleId
     * @param content    内容
     * @param createTime createTime
     * @param flag       状态
     */
    public void dbUpdate(String userId, String titleId, String content, String createTime, String flag) {
        db = dbOpenHelper.getWritableDatabase();
        // Updates every visible row for this userId and titleId pair, so duplicates all get the
        // same content, time and flag. A pair with no row changes nothing and inserts nothing.
        String sql = "update " + T_NOTIFICATION + " set " + CONTENT + "=?, " + CREATETIME + "=?, " + FLAG + "=? where " + ISDEL + "=0 and " + USERID + "=? and " + TITLEID + "=?";
        Object obj[] = {content, createTime, flag, userId, titleId};
        db.execSQL(sql, obj);
        db.close();
    }

    /**
     * 根据编号更改订单里头像和用户魅称
     *
     * @param userId    userId
     * @param titleId   titleId
     * @param headImg   头像
     * @param titleName 用户名（呢称）
     */
    public void dbUpdateHeadAndName(String userId, String titleId, String headImg, String titleName) {
        // Uses the same matching rule as dbUpdate but writes only headImg and titleName. Content,
        // time, flag and readCount are left as they were.
        db = dbOpenHelper.getWritableDatabase();
        // 修改后的SQL语句
        String sql = "update " + T_NOTIFICATION + " set " + HEADIMG + "=?, " + TITLENAME + "=? where " + ISDEL + "=0 and " + USERID + "=? and " + TITLEID + "=?";
        Object obj[] = {headImg, titleName, userId, titleId};
        db.execSQL(sql, obj);
        db.close();
    }


    /**
     * 根据编号修改订单里面最新消息和时间
     *
     * @param userId     userId
     * @param titleId    titleId
     * @param content    内容
     * @param createTime createTime
     */
    public void dbUpdateContentAndTime(String userId, String titleId, String content, String createTime) {
        // Writes only content and createTime on the matching visible rows, keeping flag,
        // readCount, headImg and titleName unchanged.
        db = dbOpenHelper.getWritableDatabase();
        // 修改后的SQL语句
        String sql = "update " + T_NOTIFICATION + " set " + CONTENT + "=?, " + CREATETIME + "=? where " + ISDEL + "=0 and " + USERID + "=? and " + TITLEID + "=?";
        Object obj[] = {content, createTime, userId, titleId};
        db.execSQL(sql, obj);
        db.close();
    }

    /**
     * 根据编号更改订单里面消息数量
     *
     * @param userId    userId
     * @param titleId   titleId
     * @param readCount 消息数量
     */
    public void dbUpdatereadCount(String userId, String titleId, String readCount) {
        // 获取SQLiteDatabase实例
        db = dbOpenHelper.getWritableDatabase();
        // 修改后的SQL语句
        String sql = "update " + T_NOTIFICATION + " set " + READCOUNT + "=? where " + ISDEL + "=0 and " + USERID + "=? and " + TITLEID + "=?";
        // 直接将参数值作为一个Object数组,作为SQL语句的参数值传入
        Object obj[] = {readCount, userId, titleId};
        // 执行修改操作
        db.execSQL(sql, obj);
        // readCount is stored as text, and getSum later adds these values: passing "3" for one
        // title and "4" for another gives a sum of 7.
        db.close();
    }


    // 根据userId来进行查询,isDel = 0是判断数据库里面是否存在，倘若存在，0就代表没有被删除，倘若
    // 被删除，就变成1了，同时按照时间降序来进行排序
    public ArrayList<NotificationModel> dbQueryAll(String userId) {
        // Builds one user's notification list from visible rows. An unknown userId yields an empty
        // list, not null.
        ArrayList<NotificationModel> modelList = new ArrayList<>();
        db = dbOpenHelper.getWritableDatabase();
        // createTime is a text column, so desc sorts by characters, not by time value. "9:30"
        // comes before "10:05" because '9' sorts above '1', so the newest-first order holds only
        // for fixed-width time strings.
        String sql = "select * from " + T_NOTIFICATION + " where " + USERID + "=? and " + ISDEL + "=0 order by " + CREATETIME + " desc";
        String[] params = new String[]{userId};
        Cursor cursor = db.rawQuery(sql, params);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // 将将其封装进NotificationModel中
            int isDel = cursor.getInt(cursor.getColumnIndex(ISDEL));
            // The WHERE clause already limits rows to isDel=0, so every row read here passes this
            // test.
            if (isDel != 1) {
                NotificationModel model = new NotificationModel();
                model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                model.setHeadImg(cursor.getString(cursor.getColumnIndex(HEADIMG)));
                model.setTitleId(cursor.getString(cursor.getColumnIndex(TITLEID)));
                model.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
                model.setCreateTime(cursor.getString(cursor.getColumnIndex(CREATETIME)));
                model.setFlag(cursor.getString(cursor.getColumnIndex(FLAG)));
                model.setTitleName(cursor.getString(cursor.getColumnIndex(TITLENAME)));
                model.setReadCount(cursor.getString(cursor.getColumnIndex(READCOUNT)));
                model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
                modelList.add(model);
            }
        }
        db.close();
        return modelList;
    }


    /**
     * 计算当前用户通知的readCount总和
     */
    public String getSum() {
        // Adds readCount across the current user's notification rows. Unlike the other
        // notification reads it has no isDel filter, so hidden rows still count.
        db = dbOpenHelper.getWritableDatabase();
        // SQLite converts the text readCount values to numbers for sum(): rows holding "2", "5"
        // and NULL give 7, with NULL skipped.
        String sql = "select sum(" + READCOUNT + ")from " + T_NOTIFICATION + " where " + USERID + "=?";
        // The user id comes from SP.getUserId() rather than a parameter, so the result depends on
        // what that call returns at the moment of the query.
        String[] params = new String[]{SP.getUserId()};
        Cursor cursor = db.rawQuery(sql, params);
        String sum = "";
        // An aggregate query always yields one row, so this branch runs. When no row matches,
        // sum() is NULL and getString returns null, so the caller gets null instead of the empty
        // default.
        if (cursor.moveToNext()) {
            // 得到cursor中这一列的所有数据和
            sum = cursor.getString(0);
        }
        return sum;
    }

    /**
     * 根据用户id和消息表里的titileId来进行查询
     *
     * @param userId 用户id
     * @param titleId 消息表的id
     */
    public NotificationModel queryNotificationModelByUseridAndTitle(String userId, String titleId) {
        // Looks up one visible notification by userId and titleId and returns the first row the
        // query yields. Unlike dbQueryAll, titleName is not copied into the model.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_NOTIFICATION + " where " + USERID + "=? and " + TITLEID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{userId, titleId};
        Cursor cursor = db.rawQuery(sql, params);
        // The loop returns on its first pass, so it acts as an if. The close and null return below
        // run only when no row matches.
        while (cursor.moveToNext()) {
            NotificationModel model = new NotificationModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setHeadImg(cursor.getString(cursor.getColumnIndex(HEADIMG)));
            model.setTitleId(cursor.getString(cursor.getColumnIndex(TITLEID)));
            model.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
            model.setCreateTime(cursor.getString(cursor.getColumnIndex(CREATETIME)));
            model.setReadCount(cursor.getString(cursor.getColumnIndex(READCOUNT)));
            model.setFlag(cursor.getString(cursor.getColumnIndex(FLAG)));
            model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
            return model;
        }
        db.close();
        return null;
    }

    /**
     * 用户信息表
     *
     *
     * @param userId
     * @param userName
     * @param phone
     * @param sex
     * @param headImg
     * @param code
     * @param city
     * @param province
     * @param recipientCout
     * @param winProbability
     * @param applyType
     */

    // 添加数据
    public void addUserInfo(String userId, String userName, String phone, String sex, String headImg, String code, String city, String province, String recipientCout ,String winProbability ,String applyType) {
        // Adds a user info row with isDel fixed to 0. The eleven arguments bind to the eleven ?
        // marks in column-list order, and a repeated userId creates a second row.
        db = dbOpenHelper.getWritableDatabase();
        Object obj[] = {userId, userName, phone, sex, headImg, code, city, province, recipientCout, winProbability ,applyType};
        db.execSQL("insert into " + T_USER_INFO + "(" + USERID + "," + USERNAME + "," + PHONE + "," + SEX + "," + HEADIMG + "," + CODE + "," + CITY + "," + PROVINCE + "," + RECIPIENTCOUT + "," + WINPROBABILITY + "," + APPLYTYPE  +"," + ISDEL + ") values (?,?,?,?,?,?,?,?,?,?,?,0)", obj);
        db.close();
    }


    /**
     * 根据userId来修改用户信息
     *
     * @param userId           userId
     * @param userName
     * @param phone
     * @param sex
     * @param headImg
     * @param code
     * @param city
     * @param province
     * @param recipientCout
     * @param winProbability
     * @param applyType
     */
    public void updateUserInfo(String userId, String userName, String phone, String sex, String headImg, String code, String city, String province, String recipientCout, String winProbability ,String applyType) {
        // Overwrites all ten profile fields of the visible rows for userId, so changing one field
        // needs the current values of the rest; passing null stores NULL. A userId with no row
        // changes nothing.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "update " + T_USER_INFO + " set "+USERNAME+"=?, "+PHONE+"=?, "+SEX+"=?, "+HEADIMG+"=?, "+CODE+"=?, "+CITY+"=?, "+PROVINCE+"=?, "+RECIPIENTCOUT+"=?, "+WINPROBABILITY+"=?, "+APPLYTYPE+"=? where "+ISDEL+"=0 and "+USERID+"=?";
        // userId comes last because it fills the final ? in the where clause. Every other entry
        // follows the order of the set clause.
        Object obj[] = {userName, phone, sex, headImg, code, city, province, recipientCout, winProbability, applyType, userId};
        db.execSQL(sql, obj);
        db.close();
    }

    /**
     * 根据userId来查询数据
     *
     * @param userId userId
     * @return UserInfoModel
     */
    public UserInfoModel queryUserInfoByUserid(String userId) {
        // Returns the first visible user info row for userId, or null when there is none. isDel is
        // not copied into the model here.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_USER_INFO + " where " + USERID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{userId};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            UserInfoModel model = new UserInfoModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setUserName(cursor.getString(cursor.getColumnIndex(USERNAME)));
            model.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
            model.setSex(cursor.getString(cursor.getColumnIndex(SEX)));
            model.setHeadImg(cursor.getString(cursor.getColumnIndex(HEADIMG)));
            model.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
            model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
            model.setProvince(cursor.getString(cursor.getColumnIndex(PROVINCE)));
            model.setRecipientCout(cursor.getString(cursor.getColumnIndex(RECIPIENTCOUT)));
            model.setWinProbability(cursor.getString(cursor.getColumnIndex(WINPROBABILITY)));
            model.setApplyType(cursor.getString(cursor.getColumnIndex(APPLYTYPE)));
            return model;
        }
        db.close();
        return null;
    }

    /**
     * 根据code来查询数据
     *
     * @param code code
     * @return UserInfoModel
     */
    public UserInfoModel queryUserInfoByCode(String code) {
        // Uses the same mapping as queryUserInfoByUserid but matches on the code column, a column
        // name the order state table also has.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_USER_INFO + " where " + CODE + "=? and " + ISDEL + "=0";
        String[] params = new String[]{code};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            UserInfoModel model = new UserInfoModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setUserName(cursor.getString(cursor.getColumnIndex(USERNAME)));
            model.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
            model.setSex(cursor.getString(cursor.getColumnIndex(SEX)));
            model.setHeadImg(cursor.getString(cursor.getColumnIndex(HEADIMG)));
            model.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
            model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
            model.setProvince(cursor.getString(cursor.getColumnIndex(PROVINCE)));
            model.setRecipientCout(cursor.getString(cursor.getColumnIndex(RECIPIENTCOUT)));
            model.setWinProbability(cursor.getString(cursor.getColumnIndex(WINPROBABILITY)));
            model.setApplyType(cursor.getString(cursor.getColumnIndex(APPLYTYPE)));
            return model;
        }
        db.close();
        return null;
    }

    // 根据id进行删除
    public void deleteOr(String id) {
        // Physically removes one order state row by its integer id, unlike
        // updateOrderStateForisDel, which only changes the flag.
        db = dbOpenHelper.getWritableDatabase();
        Object obj[] = {id};

        db.execSQL("delete from " + T_ORDER_STATE + " where " + ID + "=?", obj);
        db.close();
    }

    /**
     * Returns every visible user info row in whatever order SQLite yields, since there is no order
     * by clause. An empty table gives an empty list.
     */
    public ArrayList<UserInfoModel> queryAllForUserInfo() {
        ArrayList<UserInfoModel> modelList = new ArrayList<>();
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_USER_INFO + " where " + ISDEL + "=0";
        // The SQL has no placeholders, so the selection arguments are null.
        Cursor cursor = db.rawQuery(sql, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // 将其封装进UserInfoModel中
            int isDel = cursor.getInt(cursor.getColumnIndex(ISDEL));
            if (isDel != 1) {
                UserInfoModel model = new UserInfoModel();
                model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                model.setUserName(cursor.getString(cursor.getColumnIndex(USERNAME)));
                model.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
                model.setSex(cursor.getString(cursor.getColumnIndex(SEX)));
                model.setHeadImg(cursor.getString(cursor.getColumnIndex(HEADIMG)));
                model.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
                model.setCity(cursor.getString(cursor.getColumnIndex(CITY)));
                model.setProvince(cursor.getString(cursor.getColumnIndex(PROVINCE)));
                model.setRecipientCout(cursor.getString(cursor.getColumnIndex(RECIPIENTCOUT)));
                model.setWinProbability(cursor.getString(cursor.getColumnIndex(WINPROBABILITY)));
                model.setApplyType(cursor.getString(cursor.getColumnIndex(APPLYTYPE)));
                model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
                modelList.add(model);
            }
        }
        db.close();
        return modelList;
    }


    /**
     * 订单评价表
     * @param userId
     * @param orderId
     * @param content2
     * @param level
     * @param attitude
     */
    public void addOrderPjInfo(String userId, String orderId, String content2, String level, String attitude){
        // Adds a review row with isDel fixed to 0, writing content2 to the content column. Two
        // reviews for the same userId and orderId can coexist.
        db = dbOpenHelper.getWritableDatabase();
        Object obj[] = {userId,orderId,content2,level,attitude};
        db.execSQL("insert into " + T_ORDER_PJ_INFO + "(" + USERID + "," + ORDERID + "," + CONTENT2 + "," + LEVEL + "," + ATTITUDE + "," + ISDEL + ") values (?,?,?,?,?,0)", obj);
        db.close();
    }
    /**
     * 根据userId和orderId查询订单评价
     * @param userId userId
     * @param orderId orderId
     */
    public OrderPjModel queryOrderPjInfo(String userId, String orderId) {
        // Returns the first visible review this user left for the order, or null when none exists.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_ORDER_PJ_INFO + " where " + USERID + "=? and " + ORDERID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{userId, orderId};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            OrderPjModel model = new OrderPjModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setOrderId(cursor.getString(cursor.getColumnIndex(ORDERID)));
            model.setContent(cursor.getString(cursor.getColumnIndex(CONTENT2)));
            model.setLevel(cursor.getString(cursor.getColumnIndex(LEVEL)));
            model.setAttitude(cursor.getString(cursor.getColumnIndex(ATTITUDE)));
            model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
            return model;
        }
        db.close();
        return null;
    }

    /**
     * 根据orderId查询订单评价
     * @param orderId orderId
     */
    public OrderPjModel queryOrderDaiyuPjInfo(String orderId) {
        // Matches on orderId alone, so it returns the first review the query yields from any user
        // for that order.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_ORDER_PJ_INFO + " where " + ORDERID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{orderId};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            OrderPjModel model = new OrderPjModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setOrderId(cursor.getString(cursor.getColumnIndex(ORDERID)));
            model.setContent(cursor.getString(cursor.getColumnIndex(CONTENT2)));
            model.setLevel(cursor.getString(cursor.getColumnIndex(LEVEL)));
            model.setAttitude(cursor.getString(cursor.getColumnIndex(ATTITUDE)));
            model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
            return model;
        }
        db.close();
        return null;
    }

    /**
     * 订单状态表
     * @param userId
     * @param orderId
     * @param orderState
     * @param code
     * @param isDel
     */
    public void addOrderState(String userId, String orderId, String orderState ,String code ,String isDel){
        // Unlike the other inserts, isDel comes from the caller as a string. The column's integer
        // affinity stores "0" as the integer 0, so a row added with "0" is visible to the order
        // state lookups and one added with "1" is hidden from them at once.
        db = dbOpenHelper.getWritableDatabase();
        Object obj[] = {userId, orderId,orderState,code,isDel};
        db.execSQL("insert into " + T_ORDER_STATE + "(" + USERID + "," + ORDERID + "," + ORDERSTATE + "," +  CODE + "," + ISDEL + ") values (?,?,?,?,?)", obj);
        db.close();
    }


    // 根据编号进行修改，code不参与修改
    public void updateOrderState(String orderId, String userId, String orderState, String code, String isDel) {
        // 获取SQLiteDatabase实例
        db = dbOpenHelper.getWritableDatabase();
        // 修改后的SQL语句
        String sql = "update " + T_ORDER_STATE + " set " + ORDERSTATE + "=?, " + ISDEL + "=?" + " where " + ORDERID + "=?" + " and " + USERID + "=?";
        // 直接将参数值作为一个Object数组,作为SQL语句的参数值传入
        Object obj[] = {orderState, isDel, orderId, userId};
        // 执行修改操作
        db.execSQL(sql, obj);
        // Matches on orderId and userId with no isDel filter. Passing isDel "0" makes a hidden row
        // visible again and "1" hides it; code is left untouched.
        db.close();
    }


    // 根据编号进行修改
    public void updateOrderStateForisDel(String orderId, String userId, String isDel) {
        // 获取SQLiteDatabase实例
        db = dbOpenHelper.getWritableDatabase();
        // 修改后的SQL语句
        String sql = "update " + T_ORDER_STATE + " set " + ISDEL + "=?" + " where " + ORDERID + "=?" + " and " + USERID + "=?";
        // 直接将参数值作为一个Object数组,作为SQL语句的参数值传入
        Object obj[] = {isDel, orderId, userId};
        // 执行修改操作
        db.execSQL(sql, obj);
        // Changes only the flag for that order and user, on hidden and visible rows alike. For
        // example, "1" hides the row from queryOrderState while keeping it stored.
        db.close();
    }


    /**
     * 根据orderId和userId查询ordere
     * @param orderId
     * @param userId
     */

    public OrderStateModel queryOrderState(String orderId, String userId) {
        // Returns the first visible state row for this order and user, or null. Rows hidden
        // through updateOrderState or updateOrderStateForisDel are not found.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_ORDER_STATE + " where " + ORDERID + "=? and " + USERID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{orderId, userId};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            OrderStateModel model = new OrderStateModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setOrderId(cursor.getString(cursor.getColumnIndex(ORDERID)));
            model.setOrderState(cursor.getString(cursor.getColumnIndex(ORDERSTATE)));
            model.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
            model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
            return model;
        }
        db.close();
        return null;
    }

    /**
     * 根据userId查询订单状态
     * @param userId
     */

    public OrderStateModel queryOrderStateByUserid(String userId) {
        // A user can hold state rows for many orders. This returns only the first visible one the
        // query yields, with no ordering to decide which.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_ORDER_STATE + " where " + USERID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{userId};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            OrderStateModel model = new OrderStateModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setOrderId(cursor.getString(cursor.getColumnIndex(ORDERID)));
            model.setOrderState(cursor.getString(cursor.getColumnIndex(ORDERSTATE)));
            model.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
            model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
            return model;
        }
        db.close();
        return null;
    }

    /**
     * 根据code和userId查询订单状态
     * @param code
     * @param userId
     */

    public OrderStateModel queryOrderStateByCode(String code ,String userId) {
        // Matches code and userId together, so the same code under another user is not found.
        // Returns null when no visible row matches.
        db = dbOpenHelper.getWritableDatabase();
        String sql = "select * from " + T_ORDER_STATE + " where " + CODE + "=? and " + USERID + "=? and " + ISDEL + "=0";
        String[] params = new String[]{code ,userId};
        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            OrderStateModel model = new OrderStateModel();
            model.setId(cursor.getInt(cursor.getColumnIndex(ID)));
            model.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
            model.setOrderId(cursor.getString(cursor.getColumnIndex(ORDERID)));
            model.setOrderState(cursor.getString(cursor.getColumnIndex(ORDERSTATE)));
            model.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
            model.setIsDel(cursor.getInt(cursor.getColumnIndex(ISDEL)));
            return model;
        }
        db.close();
        return null;
    }
}
