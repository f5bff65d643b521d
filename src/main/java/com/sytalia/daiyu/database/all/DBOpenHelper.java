/*
 * Defines one SQLite database file with five tables and creates them the first time the file is
 * opened. The tables hold notifications, user messages, user info, order reviews and order states.
 * Dao imports the public constants statically, so the SQL there and the schema here stay in step
 * only through these shared names. Each table gets an auto-increment integer id and an isDel
 * integer that defaults to 0.
 */
package com.sytalia.daiyu.database.all;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    // 通告表
    public static final String T_NOTIFICATION = "t_notification";
    /**
     * Used as the auto-increment primary key of every table. Other column constants are reused
     * across tables too: USERID and ISDEL appear in all five.
     */
    public static final String ID = "id";
    public static final String USERID = "userId";
    public static final String HEADIMG = "headImg";
    public static final String TITLEID = "titleId";
    public static final String TITLENAME = "titleName";
    public static final String CONTENT = "content";
    public static final String CREATETIME = "createTime";
    public static final String FLAG = "flag";
    public static final String READCOUNT = "readCount";
    /**
     * Stored as INTEGER with default 0. Queries that filter on isDel=0 skip rows holding any other
     * value.
     */
    public static final String ISDEL = "isDel";

    // 用户消息列表
    public static final String T_USER_MESSAGE = "t_user_message";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String ORDERID = "orderId";

    // 用户信息表
    public static final String T_USER_INFO = "t_user_info";
    public static final String USERNAME = "userName";
    public static final String PHONE = "phone";
    public static final String SEX = "sex";
    public static final String CODE = "code";
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
    public static final String RECIPIENTCOUT = "recipientCout";
    public static final String WINPROBABILITY = "winProbability";
    public static final String APPLYTYPE = "applyType";

    //订单评价表
    public static final String T_ORDER_PJ_INFO = "t_order_pj_info";
    public static final String LEVEL = "level";
    public static final String ATTITUDE = "attitude";
    /**
     * Has the same column name as CONTENT, so review text lands in a column called content, as in
     * the other tables.
     */
    public static final String CONTENT2 = "content";

    //订单状态表
    public static final String T_ORDER_STATE = "t_order_state";
    public static final String ORDERSTATE = "orderState";


    /**
     * The name, factory and version parameters are not used. Every instance opens SqliteDaiyu.db
     * at version 1 with the default cursor factory, so all instances share one file.
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        // 数据库的名称
        super(context, "SqliteDaiyu.db", null, 1);
    }

    // 表的初始化
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据库时的初始化表
        // 通知
        String notification = "create table if not exists " + T_NOTIFICATION + "(" + ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + USERID + " VARCHAR(30)," + HEADIMG + " VARCHAR(100)," + TITLEID + " VARCHAR(100)," + TITLENAME + " VARCHAR(255)," + CONTENT + " VARCHAR(255)," + CREATETIME + " VARCHAR(100)," + READCOUNT + " VARCHAR(10)," + FLAG + " VARCHAR(10)," + ISDEL + " INTEGER DEFAULT 0)";
        // Columns are declared VARCHAR(n), but SQLite gives them text affinity and does not
        // enforce lengths such as 30 or 255.
        String user_message = "create table if not exists " + T_USER_MESSAGE + "(" + ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + USERID + " VARCHAR(30)," + ORDERID + " VARCHAR(30)," + CONTENT + " VARCHAR(255)," + TITLE + " VARCHAR(255)," + CREATETIME + " VARCHAR(255)," + TYPE + " VARCHAR(10)," + ISDEL + " INTEGER DEFAULT 0)";
        String user_info = "create table if not exists " + T_USER_INFO + "(" + ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + USERID + " VARCHAR(30)," + USERNAME + " VARCHAR(30)," + PHONE + " VARCHAR(30)," + SEX + " VARCHAR(10)," + HEADIMG + " VARCHAR(100)," + CODE + " VARCHAR(100)," + CITY + " VARCHAR(10)," + PROVINCE + " VARCHAR(10)," + RECIPIENTCOUT + " VARCHAR(10)," + WINPROBABILITY + " VARCHAR(10)," + APPLYTYPE + " VARCHAR(100)," + ISDEL + " INTEGER DEFAULT 0)";
        String order_pj_info = "create table if not exists " + T_ORDER_PJ_INFO + "(" + ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + USERID + " VARCHAR(30)," + ORDERID + " VARCHAR(30)," + CONTENT2 + " VARCHAR(220)," + LEVEL + " VARCHAR(10)," + ATTITUDE + " VARCHAR(10)," + ISDEL + " INTEGER DEFAULT 0)";
        String order_state = "create table if not exists " + T_ORDER_STATE + "(" + ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + USERID + " VARCHAR(30)," + ORDERID + " VARCHAR(30)," + ORDERSTATE + " VARCHAR(10)," + CODE + " VARCHAR(100)," + ISDEL + " INTEGER DEFAULT 0)";
        // Each statement uses create table if not exists, so running it against a file that
        // already has the table leaves that table unchanged.
        db.execSQL(notification);
        db.execSQL(user_message);
        db.execSQL(user_info);
        db.execSQL(order_pj_info);
        db.execSQL(order_state);
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to super is higher than the stored
     * one. With the version fixed at 1, that requires raising the constructor's number, and this
     * body then changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
