/*
 * Keeps a per-user SQLite table mapping chat usernames to local avatar file paths. The helper
 * opens lazily on the first save, its file name built from the current user name in
 * OutpatientHelper, and closeDB drops it so the next save opens the database of whoever is logged
 * in then. All public methods are synchronized on the one eagerly created instance.
 */
package com.dalnetix.egeanoutpatient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;

/**
 * 当前登录用户的本地数据库：聊天用户的头像
 */
public class DemoDBManager {
	private static final String TABLE_NAME = "users";
	private static final String COLUMN_NAME_ID = "username";
	private static final String COLUMN_NAME_AVATAR = "avatar";

	private static DemoDBManager dbMgr = new DemoDBManager();
	private DbOpenHelper dbHelper;

	private DemoDBManager() {
	}

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	/**
	 * 保存聊天用户头像的本地路径
	 */
	public synchronized void saveAvatar(String username, String path) {
		if (dbHelper == null) {
			// 数据库属于当前用户，下次登录前由 closeDB 关闭
			OutpatientHelper helper = OutpatientHelper.getInstance();
			dbHelper = new DbOpenHelper(helper.getAppContext(), helper.getCurrentUserName() + "_demo.db");
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, username);
		values.put(COLUMN_NAME_AVATAR, path);
		// With username as primary key, CONFLICT_REPLACE makes a second save for the same user
		// replace the old path instead of failing.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 关闭数据库，下次使用时打开当前用户的
	 */
	public synchronized void closeDB() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		DbOpenHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_AVATAR + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
