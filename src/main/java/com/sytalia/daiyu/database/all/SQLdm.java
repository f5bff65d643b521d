/*
 * Copies an SQLite database file between a fixed folder on external storage and the app's database
 * folder, in either direction, using FileChannel.transferTo for the byte copy. checkCopyDBtoData
 * restores the file only when the app's copy is absent, and copyDataBaseToSD writes a backup. Both
 * copy methods return silently when external storage is not mounted, and print any exception
 * instead of throwing it, so callers get no signal of failure.
 */
package com.sytalia.daiyu.database.all;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SQLdm {
	/**
	 * Backup folder on external storage; both copy methods use "bases.db" inside it.
	 */
	static String pathStr = Environment.getExternalStorageDirectory()
			+ "/com.sytalia.daiyu/daiyu/";
	/**
	 * Fixed target folder for the restore; checkCopyDBtoData checks getDatabasePath instead, so
	 * the two paths must point to the same place.
	 */
	static String filePath = "/data/data/com.sytalia.daiyu/databases/";

	public static void checkCopyDBtoData(Context mContext) {
		// Only a missing file triggers the restore, so an existing local database is never
		// overwritten by this check.
		File f = mContext.getDatabasePath("SqliteDaiyu.db");
		if (!f.exists()) {
			copyDBtoData(mContext);
		}
	}

	public static void copyDBtoData(Context mContext) {
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			return;
		}
		// 将存在SD卡中的数据库复制到app中
		File oldFile = new File(pathStr, "bases.db");
		// With no backup present there is nothing to restore and the app keeps whatever database
		// it has.
		if (!oldFile.exists()) {
			return;
		}
		File newFile = new File(filePath, "SqliteDaiyu.db");
		FileChannel inC = null;
		FileChannel outC = null;
		try {
			// Creates the target if absent; an existing file is truncated by the FileOutputStream
			// opened below.
			newFile.createNewFile();
			inC = new FileInputStream(oldFile).getChannel();
			outC = new FileOutputStream(newFile).getChannel();
			// Copies from offset 0 for the whole source size, so the target becomes a
			// byte-for-byte copy.
			inC.transferTo(0, inC.size(), outC);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Both channels are closed here even after a failed copy; each null check covers a
			// failure before that channel was opened.
			try {
				if (inC != null)
					inC.close();
				if (outC != null)
					outC.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyDataBaseToSD(Context mContext) {
		/**
		 * 判断SDCard是否可用
		 */
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			return;
		}

		/**
		 * 做文件拷贝操作
		 */
		File dbFile = new File(mContext.getDatabasePath("SqliteDaiyu")
				.toString() + ".db");
		// Writes to the same name copyDBtoData reads from, so a backup made here is what a later
		// restore picks up.
		File newFile = new File(pathStr, "bases.db");

		FileChannel inC = null;
		FileChannel outC = null;
		try {
			newFile.createNewFile();
			inC = new FileInputStream(dbFile).getChannel();
			outC = new FileOutputStream(newFile).getChannel();
			inC.transferTo(0, inC.size(), outC);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (inC != null)
					inC.close();
				if (outC != null)
					outC.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
