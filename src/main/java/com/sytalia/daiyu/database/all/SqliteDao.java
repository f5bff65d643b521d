/*
 * Reads and writes the t_user and t_user_message tables through a DBOpenHelper. Rows are
 * soft-deleted with an isDel flag: 0 is live, 1 is deleted, and t_user_message also uses 2. Each
 * method fetches a writable database into the shared db field and runs SQL with bound arguments.
 * Query methods map every cursor row onto a UserModel. Most methods close the database before
 * returning, but several leave it open on some paths.
 */
package com.sytalia.daiyu.database.all;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalia.daiyu.model.UserModel;

import java.util.ArrayList;

public class SqliteDao {

	/**
	 * Created once per DAO and reused for every call.
	 */
	private DBOpenHelper dbOpenHelper;
	/**
	 * Reassigned by every method, so it only holds the database of the most recent call.
	 */
	private SQLiteDatabase db;

	/**
	 * 构造方法
	 */
	public SqliteDao(Context context) {
		dbOpenHelper = new DBOpenHelper(context, null, null, 0);
	}

	/**
	 * 统计未删除的记录数
	 */
	public int dbGetUserSize() {
		// Counts only live rows; soft-deleted rows with isDel=1 are excluded.
		String sql = "select count(*) from t_user where isDel=0";
		db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		// A count query always yields one row, so with 5 live rows this returns 5 and the else
		// branch only runs if the query returns no row.
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
			return count;
		} else {
			db.close();
			return 0;
		}
	}

	/**
	 * 添加帖子数据
	 */
	public void addUserModel(String userId, String orderId, String content,
			String title, String createtime, String type) {
		db = dbOpenHelper.getWritableDatabase();
		Object[] bindArgs = {userId,orderId, content, title, createtime, type};
		// New posts always start live, with isDel set to 0 in the SQL itself.
		String sql = "insert into t_user(userId,orderId,content,title,createtime,type,isDel) values (?,?,?,?,?,?,0)";
		db.execSQL(sql, bindArgs);
		db.close();
	}
	
	/**
	 * 添加消息数据
	 */
	public void addUserMessageModel(String userId, String orderId, String content,
			String title, String createtime, String type,String delFlag) {
		db = dbOpenHelper.getWritableDatabase();
		Object[] bindArgs = {userId,orderId, content, title, createtime, type,delFlag};
		// Unlike addUserModel, the caller chooses isDel here; passing "2" stores a row that
		// queryAllForMessage still returns.
		String sql = "insert into t_user_message(userId,orderId,content,title,createtime,type,isDel) values (?,?,?,?,?,?,?)";
		db.execSQL(sql, bindArgs);
		db.close();
	}

	/**
	 * 更新数据
	 */
	public void UpdateUserModel(String nr, String title, String id,
			String ctime, String flag, String txtime) {
		db = dbOpenHelper.getWritableDatabase();
		String sql = "update t_user set title=?, nr=?, ctime=?, flag=?, txtime=? where isDel=0 and id=?";
		// Argument order must follow the placeholders, with id last for the WHERE clause; rows
		// already soft-deleted are left unchanged.
		Object[] bindArgs = { title, nr, ctime, flag, txtime, id };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	/**
	 * 查询所有记录
	 */
	public ArrayList<UserModel> queryAllNewOrder(String userId) {
		ArrayList<UserModel> dbList = new ArrayList<UserModel>();
		db = dbOpenHelper.getWritableDatabase();
		// Only rows with type 3 are returned, newest createtime first.
		String sql = "select * from t_user where userId=? and isDel=0 and type=3 order by createtime desc";
		String[] selectArgs = {userId };
		Cursor cursor = db.rawQuery(sql, selectArgs);
		// On an empty result the cursor is immediately after the last row, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// This check repeats the isDel filter of the SQL, so no rows are dropped here.
			if (cursor.getInt(cursor.getColumnIndex("isDel")) != 1) {
				UserModel n = new UserModel();
				n.setId(cursor.getInt(cursor.getColumnIndex("id")));
				n.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				n.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
				n.setContent(cursor.getString(cursor.getColumnIndex("content")));
				n.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				n.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				n.setType(cursor.getString(cursor.getColumnIndex("type")));

				dbList.add(n);
			}
			cursor.moveToNext();
		}
		db.close();
		return dbList;
	}

	/**
	 * 查询所有记录
	 */
	public ArrayList<UserModel> queryAllForOrderid(String userId,String orderId) {
		ArrayList<UserModel> dbList = new ArrayList<UserModel>();
		db = dbOpenHelper.getWritableDatabase();
		String sql = "select * from t_user where userId=? and orderId=? and isDel=0 order by createtime desc";
		String[] selectArgs = {userId, orderId };
		Cursor cursor = db.rawQuery(sql, selectArgs);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(cursor.getColumnIndex("isDel")) != 1) {
				UserModel n = new UserModel();
				n.setId(cursor.getInt(cursor.getColumnIndex("id")));
				n.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				n.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
				n.setContent(cursor.getString(cursor.getColumnIndex("content")));
				n.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				n.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				n.setType(cursor.getString(cursor.getColumnIndex("type")));

				dbList.add(n);
			}
			cursor.moveToNext();
		}
		db.close();
		return dbList;
	}
	
	/**
	 * 查询所有记录
	 */
	public ArrayList<UserModel> queryAllForMessage(String userId,String type) {
		ArrayList<UserModel> dbList = new ArrayList<UserModel>();
		db = dbOpenHelper.getWritableDatabase();
		// The subquery keeps only the highest id for each createtime across the whole table before
		// the user and type filters apply. If ids 4 and 7 share a createtime, row 4 is never
		// returned, even if row 7 belongs to another user.
		String sql = "select * from t_user_message where id in (select max(id) from t_user_message group by createtime) and userId=? and type=? and isDel in(0,2) order by createtime desc";
		String[] selectArgs = {userId,type};
		Cursor cursor = db.rawQuery(sql, selectArgs);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(cursor.getColumnIndex("isDel")) != 1) {
				UserModel n = new UserModel();
				n.setId(cursor.getInt(cursor.getColumnIndex("id")));
				n.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				n.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
				n.setContent(cursor.getString(cursor.getColumnIndex("content")));
				n.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				n.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createTime")));
				n.setType(cursor.getString(cursor.getColumnIndex("type")));
				// Messages also carry isDel so callers can tell flag 0 from flag 2.
				n.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));

				dbList.add(n);
			}
			cursor.moveToNext();
		}
		db.close();
		return dbList;
	}
	

	/**
	 * 查询单条记录
	 */
	public UserModel queryOneByOrderid(String userId, String orderId) {
		db = dbOpenHelper.getWritableDatabase();
		String sql = "select * from t_user where userId=? and orderId=? and isDel=0 order by createtime desc";
		String[] selectArgs = { userId, orderId };
		Cursor cursor = db.rawQuery(sql, selectArgs);
		// Because of the descending sort, the first row is the newest post for this user and
		// order.
		if (cursor.moveToNext()) {
			UserModel n = new UserModel();
			n.setId(cursor.getInt(cursor.getColumnIndex("id")));
			n.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			n.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
			n.setContent(cursor.getString(cursor.getColumnIndex("content")));
			n.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			n.setCreatetime(cursor.getString(cursor
					.getColumnIndex("createtime")));
			n.setType(cursor.getString(cursor.getColumnIndex("type")));
			return n;
		} else {
			db.close();
			return null;
		}
	}

	/**
	 * 撤销删除数据
	 */
	public void dbReturnUser(int id) {
		db = dbOpenHelper.getWritableDatabase();
		Object[] bindArgs = { id };
		// Restores a soft-deleted row without checking its current flag.
		String sql = "update t_user set isDel=0 where id=?";
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 删除数据
	 */
	public void dbDeleteUser(int id) {
		db = dbOpenHelper.getWritableDatabase();
		Object[] bindArgs = { id };
		// Soft delete: the row stays in the table but drops out of every query filtering on isDel.
		String sql = "update t_user set isDel=1 where id=?";
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 彻底删除数据
	 */
	public void dbDeleteUserLong(int id) {
		db = dbOpenHelper.getWritableDatabase();
		Object[] bindArgs = { id };
		// Hard delete: the row is removed, so dbReturnUser can no longer bring it back.
		String sql = "delete from t_user where id=?";
		db.execSQL(sql, bindArgs);
	}
	
	/**
	 * 删除重复信息
	 */
	public void dbDelete(int id) {
		db = dbOpenHelper.getWritableDatabase();
		Object[] bindArgs = { id };
		// For each resource_id, keeps only the row with the lowest id; with ids 3 and 9 sharing
		// one resource_id, row 9 is deleted.
		String sql = "delete from t_user_message where id not in (select min(id) from t_user_message  group  by resource_id);";	
		db.execSQL(sql);
	}
}
