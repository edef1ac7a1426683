/*
 * Opens the push database file under the app's files directory and creates its two tables in one
 * transaction. A single helper is kept in a static field, so every caller of getInstance works on
 * the same helper. Any version increase drops both tables and builds them again.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class AppSQLiteHelper extends SQLiteOpenHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(AppSQLiteHelper.class);
	private static AppSQLiteHelper dbHelper;

	public AppSQLiteHelper(Context context) {
		// Passing an absolute path as the name puts the file at the files directory plus
		// "/mapbar/mapbarpush.db", not in the default databases folder.
		super(context, context.getApplicationContext().getFilesDir().getAbsolutePath() + SQLMode.DB_NAME, null, SQLMode.DB_VERSION);
		LogUtil.d(LOGTAG, "数据创建");
	}

	/**
	 * Synchronized so two threads cannot build two helpers; only the first context passed is used,
	 * and later ones are ignored.
	 */
	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppSQLiteHelper(context);
		}
		// getReadableDatabase normally returns a writable database unless the disk is full or
		// read-only, which lets PushAppDao insert through it.
		return dbHelper.getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Both CREATE statements run in one transaction; if either fails, the exception is
			// logged and endTransaction rolls back without committing.
			db.beginTransaction();
			db.execSQL(SQLMode.SQL_CREATE_APP_TABLE);
			db.execSQL(SQLMode.SQL_CREATE_RECEIVED_TABLE);
			db.setTransactionSuccessful();
			if (PushConfigs.isDebug) {
				LogUtil.d(LOGTAG, "onCreate() database Success!");
			}
		} catch (Exception e) {
			LogUtil.e(LOGTAG, e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any increase drops both tables, so going from version 2 to 3 discards all stored apps
		// and messages before onCreate rebuilds them empty.
		if (newVersion - oldVersion > 0) {
			db.execSQL("DROP TABLE IF EXISTS AppInfo");
			db.execSQL("DROP TABLE IF EXISTS MessageReceived");
			onCreate(db);
		}
	}

}
