/*
 * Keeps the app registration database as one SQLite file under mapbar/mapbarpush.db on external
 * storage, shared through a lazily built instance; opening it creates the app table, and a version
 * rise drops AppInfo and rebuilds it.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

/**
 * 应用注册信息数据库
 */
public class AppInfoSQLiteHelper extends SQLiteOpenHelper {
	private static AppInfoSQLiteHelper dbHelper;
	private static final String LOGTAG = LogUtil
			.makeLogTag(AppInfoSQLiteHelper.class);

	public AppInfoSQLiteHelper(Context context) {
		// An absolute path places the file outside the app's private database directory.
		super(context, Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/mapbar/mapbarpush.db", null, SQLMode.DB_VERSION);
		if (LogUtil.isLoggable()) {
			LogUtil.d(LOGTAG, "appinfo数据创建");
		}
	}

	/**
	 * Synchronized so concurrent first calls build one helper; later calls ignore their context.
	 */
	public synchronized static AppInfoSQLiteHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new AppInfoSQLiteHelper(context);
		}
		return dbHelper;
	}

	/**
	 * 数据创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Failures are only logged, so opening can succeed without the table.
		try {
			// 创建应用信息表
			db.execSQL(SQLMode.SQL_CREATE_APP_TABLE);
			LogUtil.d(LOGTAG, "onCreate() database Success!");
		} catch (Exception e) {
			if (LogUtil.isLoggable()) {
				LogUtil.e(LOGTAG, e.toString());
			}
		}

	}

	/**
	 * 数据更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a higher version rebuilds, e.g. 1 to 2, discarding every stored row.
		if (newVersion - oldVersion > 0) {
			// 删除应用信息表
			db.execSQL("DROP TABLE IF EXISTS AppInfo");
			// 重新创建应用信息表
			onCreate(db);
		}
	}

}
