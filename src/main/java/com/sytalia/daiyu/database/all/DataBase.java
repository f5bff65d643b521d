/*
 * Stores favorites and read-news ids in one SQLite file on external storage, and reads them back.
 * Every query and write method builds the path from DATABASE_PATH and fvName, opens the database
 * through the given Context, runs one statement and closes it again, so no connection is held
 * between calls. List queries return null rather than an empty list when nothing matches, and
 * write methods report a caught exception as false. No method creates a table, so favorite and
 * news_readed must already exist in the file.
 */
package com.sytalia.daiyu.database.all;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.sytalia.daiyu.model.Favorite;

import java.io.File;
import java.util.ArrayList;

public class DataBase {

	public static boolean isLoad = false;
	
	/**
	 * The methods below append fvName to this string with no separator, so the file they open is
	 * .../com.sytalia.daiyu/daiyudaiyufavorites.sqlite.
	 */
	public static final  String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()+ "/com.sytalia.daiyu/daiyu";

	// 缓存文件
	public static final String fvName = "daiyufavorites.sqlite";

	/**
	 * 删除缓存文件
	 */
	public static void deleteDir() {
		File sf = new File(DATABASE_PATH, fvName);
		if (sf.exists()) {
			sf.delete();
		}
		String dbPath = DATABASE_PATH + fvName;
		// File.delete removes a directory only when it is empty, so this succeeds only if nothing
		// else is left inside it.
		File file = new File(DATABASE_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 检查收藏数据库文件是否拷贝到本地
	 */
	public static boolean checkFavoriteDataBase() {
		// Only the existence of the file at the concatenated path is checked, not its tables or
		// contents.
		File sf = new File(DATABASE_PATH + fvName);
		if (sf.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 查询所有收藏的daiyu
	 */
	public static ArrayList<Favorite> queryMyFavorite(Context mContext) {
		// Returning here, before openOrCreateDatabase, keeps a missing file from being created
		// empty; callers get null both here and when the query finds no rows.
		if (!checkFavoriteDataBase()) {
			return null;
		}
		ArrayList<Favorite> frovList = new ArrayList<Favorite>();

		// 查询数据库
		Favorite fv = null;
		String dbPath = DATABASE_PATH + fvName;
		SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
				Context.MODE_PRIVATE, null);

		// Sorts by locationType ascending, then by createTime newest first within each type, and
		// keeps at most 20 rows; createTime text in yyyy-MM-dd HH:mm form sorts in time order.
		String sql = "select * from favorite order by locationType,createTime desc "
				+ "limit " + 20;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// After moveToFirst each pass reads the current row and then advances, and a new
			// Favorite is made per row so list entries stay distinct.
			for (int i = 0; i < cursor.getCount(); i++) {
				fv = new Favorite();
				fv.setId(cursor.getString(cursor.getColumnIndex("id")));
				fv.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				fv.setTitleId(cursor.getString(cursor.getColumnIndex("titleId")));
				fv.setTitleName(cursor.getString(cursor
						.getColumnIndex("titleName")));
				fv.setHeadUrl(cursor.getString(cursor.getColumnIndex("headUrl")));
				fv.setCreateTime(cursor.getString(cursor
						.getColumnIndex("createTime")));

				frovList.add(fv);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return frovList;
		} else {
			cursor.close();
			db.close();
			return null;
		}

	}

	/**
	 * 查询我的daiyu
	 */
	public static String queryMyFavorite(Context mContext, String state) {
		// Reads only the first row SQLite returns and joins four fields with semicolons, as
		// titleId;titleName;headUrl;createTime, or gives an empty string when the table has no
		// rows.
		String dbPath = DATABASE_PATH + fvName;
		SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
				Context.MODE_PRIVATE, null);
		String sql = "select * from favorite ";
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			Favorite fv = new Favorite();
			fv.setId(cursor.getString(cursor.getColumnIndex("id")));
			fv.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			fv.setTitleId(cursor.getString(cursor.getColumnIndex("titleId")));
			fv.setTitleName(cursor.getString(cursor.getColumnIndex("titleName")));
			fv.setHeadUrl(cursor.getString(cursor.getColumnIndex("headUrl")));
			fv.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));

			cursor.close();
			db.close();
			return fv.getTitleId()+";"+fv.getTitleName()+";"+fv.getHeadUrl()+";"+fv.getCreateTime();
		} else {
			cursor.close();
			db.close();
		}
		return "";
	}

	/**
	 * 加入收藏
	 */
	public static boolean addMyFavorite(Context mContext, Favorite fv) {
		// Returns false only when opening or inserting throws, after printing the exception text
		// to standard output.
		try {
			String dbPath = DATABASE_PATH + fvName;
			SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
					Context.MODE_PRIVATE, null);

			ContentValues values = new ContentValues();
			// These column names must match the ones queryMyFavorite reads back.
			values.put("id", fv.getId());
			values.put("userId", fv.getUserId());
			values.put("titleId", fv.getTitleId());
			values.put("titleName", fv.getTitleName());
			values.put("headUrl", fv.getHeadUrl());
			values.put("createTime", fv.getCreateTime());

			db.insert("favorite", null, values);
			
			db.close();

			return true;
		} catch (Exception e) {
			System.out.print(e.toString());
		}

		return false;
	}

	/**
	 * 删除某一条收藏
	 */
	public static boolean deleteMyFavorete(Context mContext, Favorite fv) {
		try {
			String dbPath = DATABASE_PATH + fvName;
			SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
					Context.MODE_PRIVATE, null);

			// SQLite column names are case-insensitive, so ID matches the id column written by
			// addMyFavorite; the id is bound as text.
			db.delete("favorite", "ID = ?", new String[] { String.valueOf(fv.getId()) });
			
			db.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 删除所有收藏
	 */
	public static boolean deleteAllMyFavorete(Context mContext) {
		try {
			String dbPath = DATABASE_PATH + fvName;
			SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
					Context.MODE_PRIVATE, null);

			// The always-true clause removes every row and keeps the table.
			db.delete("favorite", " 1=1", null);
			
			db.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 查询已读新闻
	 */
	public static ArrayList queryNewsReaded(Context mContext) {
		ArrayList<String> newsIds = new ArrayList<String>();

		// 查询数据库
		String dbPath = DATABASE_PATH + fvName;
		SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
				Context.MODE_PRIVATE, null);
		// Collects the NEWSID of every news_readed row in ID order into a raw ArrayList of
		// strings, or returns null when there are none.
		String sql = "select * from news_readed order by ID";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String newsid = cursor.getString(cursor
						.getColumnIndex("NEWSID"));
				newsIds.add(newsid);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return newsIds;
		} else {
			cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * 清空表
	 */
	public static boolean deleteTable(Context mContext, String tableName) {
		try {
			String dbPath = DATABASE_PATH + fvName;
			SQLiteDatabase db = mContext.openOrCreateDatabase(dbPath,
					Context.MODE_PRIVATE, null);
			// The table name is put into the statement as given, so it must name an existing
			// table, or execSQL throws and false is returned.
			String sql = "delete from " + tableName;
			db.execSQL(sql);

			db.close();

			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
}
