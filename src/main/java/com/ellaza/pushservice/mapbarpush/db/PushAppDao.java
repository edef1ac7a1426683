/*
 * Reads and writes rows of the AppInfo table through one shared instance that holds the database
 * from AppSQLiteHelper. Inserts and updates set a changed flag, 1 while not completed and 0 once
 * completed, then notify Observable observers. queryChangedApps returns the rows whose flag is
 * still 1, and an update with isCompleted true clears it. Deletes do not notify observers. Each
 * data method catches its exceptions and prints them, so a failure shows up only as a missing row,
 * an empty list, 0 or an empty string.
 */
package com.ellaza.pushservice.mapbarpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.bean.AppBean;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class PushAppDao extends Observable {

	private static final String LOGTAG = LogUtil.makeLogTag(PushAppDao.class);

	private SQLiteDatabase database;

	private Context mContext;

	private static PushAppDao mPushAppDao = null;

	private PushAppDao(Context context) {
		this.mContext = context;
		database = AppSQLiteHelper.getInstance(mContext);
	}

	/**
	 * Only the first context passed is kept; it and the opened database stay held in the static
	 * instance.
	 */
	public static synchronized PushAppDao getInstance(Context context) {
		if (mPushAppDao == null) {
			mPushAppDao = new PushAppDao(context);
		}
		return mPushAppDao;
	}

	/**
	 * packageName is UNIQUE in the table, so inserting a package already present makes
	 * SQLiteDatabase.insert return -1 rather than throw, and observers are still notified.
	 */
	public void insertAppinfo(String deviceId, String apiKey, String packageName, String versionCode, int status) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "insertAppinfo()" + apiKey);
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(SQLMode.DEVICE_ID, deviceId);
			contentValues.put(SQLMode.APIKEY, apiKey);
			contentValues.put(SQLMode.PACKAGE_NAME, packageName);
			contentValues.put(SQLMode.VERSION_CODE, versionCode);
			contentValues.put(SQLMode.STATUS, status);
			// New rows start as changed, so the next queryChangedApps returns them.
			contentValues.put(SQLMode.CHANGED, 1);
			this.database.insert(SQLMode.TABLE_APP_NAME, null, contentValues);
			this.setChanged();
			this.notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isCompleted true sets changed to 0 so the row drops out of queryChangedApps; false marks it
	 * pending again.
	 */
	public void updateAppInfo(String apiKey, String packageName, String versionCode, int status, boolean isCompleted) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "updateAppInfo()" + apiKey);
		}
		try {
			ContentValues contentValues = new ContentValues();
			// An empty versionCode leaves the stored value as it is instead of blanking it.
			if (!TextUtils.isEmpty(versionCode)) {
				contentValues.put(SQLMode.VERSION_CODE, versionCode);
			}
			contentValues.put(SQLMode.STATUS, status);
			if (isCompleted) {
				contentValues.put(SQLMode.CHANGED, 0);
			} else {
				contentValues.put(SQLMode.CHANGED, 1);
			}
			// Rows are matched by apiKey when it is given, otherwise by packageName; if both are
			// empty nothing is updated, yet observers are still notified below.
			if (!TextUtils.isEmpty(apiKey)) {
				this.database.update(SQLMode.TABLE_APP_NAME, contentValues, SQLMode.APIKEY + "=?", new String[] { apiKey });
			} else if (!TextUtils.isEmpty(packageName)) {
				this.database.update(SQLMode.TABLE_APP_NAME, contentValues, SQLMode.PACKAGE_NAME + "=?", new String[] { packageName });
			}
			this.setChanged();
			this.notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike updateAppInfo, it always matches by packageName and writes apiKey and versionCode
	 * unconditionally, even when they are empty.
	 */
	public void updateAppInfoBypackageName(String apiKey, String packageName, String versionCode, int status, boolean isCompleted) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "updateAppInfoByApikey()" + apiKey);
		}
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(SQLMode.APIKEY, apiKey);
			contentValues.put(SQLMode.VERSION_CODE, versionCode);
			contentValues.put(SQLMode.STATUS, status);
			if (isCompleted) {
				contentValues.put(SQLMode.CHANGED, 0);
			} else {
				contentValues.put(SQLMode.CHANGED, 1);
			}
			this.database.update(SQLMode.TABLE_APP_NAME, contentValues, SQLMode.PACKAGE_NAME + "=?", new String[] { packageName });
			this.setChanged();
			this.notifyObservers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row with this apiKey; unlike the insert and update methods, it does not notify
	 * observers.
	 */
	public void deleteAppInfo(String apiKey) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "deleteAppInfo()" + apiKey);
		}
		try {
		this.database.delete(SQLMode.TABLE_APP_NAME, SQLMode.APIKEY + "=?", new String[] { apiKey });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category 每一次需要获取改变的Apps中的Status的状态
	 * @return 状态已改变的App
	 */
	public List<AppBean> queryChangedApps() {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "queryChangedApps()");
		}
		List<AppBean> appBeans = new ArrayList<AppBean>();
		Cursor cursor = null;
		try {
			String changed = "1";
			// Newest rows come first because of "_id desc". Columns are read by position 0 to 3 in
			// the order listed here, so the projection and the getString and getInt indexes must
			// change together.
			cursor = this.database.query(SQLMode.TABLE_APP_NAME, new String[] { SQLMode.DEVICE_ID, SQLMode.APIKEY, SQLMode.VERSION_CODE,
					SQLMode.STATUS }, SQLMode.CHANGED + "=?", new String[] { changed }, null, null, "_id desc");
			while (cursor.moveToNext()) {
				AppBean appBean = new AppBean();
				String deviceId = cursor.getString(0);
				appBean.setDeviceId(deviceId);
				String apiKey = cursor.getString(1);
				appBean.setApiKey(apiKey);
				String versionCode = cursor.getString(2);
				appBean.setVersionCode(versionCode);
				int status = cursor.getInt(3);
				appBean.setStatus(status);
				appBeans.add(appBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appBeans;
	}

	/**
	 * @category 通过key值查询所有的application是否存在
	 * @param apiKey
	 * @return 存在返回1，否则返回0
	 */
	public int queryKeyAppByApiKey(String apiKey) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "queryKeyAppByApiKey()");
		}
		int isExist = 0;
		Cursor cursor = null;
		try {
			// Returns 1 if any matching row has a non-empty apiKey; with several rows for the same
			// key, the loop still yields 1.
			cursor = this.database.query(SQLMode.TABLE_APP_NAME, new String[] { SQLMode.APIKEY }, SQLMode.APIKEY + "=?", new String[] { apiKey },
					null, null, "_id desc");
			while (cursor.moveToNext()) {
				String app = cursor.getString(0);
				if (!TextUtils.isEmpty(app)) {
					isExist = 1;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Looks only at the newest row for the package, and since packageName is UNIQUE there is at
	 * most one; returns 1 when its apiKey is non-empty, otherwise 0.
	 */
	public int queryKeyAppByPackageName(String packageName) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "queryKeyAppByPackageName()");
		}
		int isExist = 0;
		Cursor cursor = null;
		try {
			cursor = this.database.query(SQLMode.TABLE_APP_NAME, new String[] { SQLMode.APIKEY }, SQLMode.PACKAGE_NAME + "=?",
					new String[] { packageName }, null, null, "_id desc");
			if (cursor.moveToNext()) {
				String app = cursor.getString(0);
				if (!TextUtils.isEmpty(app)) {
					isExist = 1;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns the package of the newest row with this apiKey, or an empty string when none matches
	 * or the query fails.
	 */
	public String queryPackageNameByApp(String apiKey) {
		if (PushConfigs.isDebug) {
			LogUtil.d(LOGTAG, "queryApp()");
		}
		String packageName = "";
		Cursor cursor = null;
		try {
			cursor = this.database.query(SQLMode.TABLE_APP_NAME, new String[] { SQLMode.PACKAGE_NAME }, SQLMode.APIKEY + "=?", new String[] { apiKey },
					null, null, "_id desc");
			if (cursor.moveToNext()) {
				packageName = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return packageName;
	}

}
