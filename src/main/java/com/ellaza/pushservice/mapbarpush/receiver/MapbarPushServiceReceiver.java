/*
 * Answers system broadcasts by making sure the push service runs, and keeps the local app table in
 * step with package installs and removals. Boot, connectivity, power and package events all go
 * through startPushService, which does nothing until the app has registered. On removal the
 * package is recorded with status 2 in PushAppDao. On install it is saved with status 1, but only
 * when it appears in the raw intercept properties list. Every removal, and any matched install, is
 * announced with an APPLIST broadcast, which CommandReceiver turns into a fresh app list for the
 * service.
 */
package com.ellaza.pushservice.mapbarpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.io.InputStream;
import java.util.Properties;

public class MapbarPushServiceReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(MapbarPushServiceReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			startPushService(context);
		} else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			startPushService(context);
		} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
			startPushService(context);
		} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			startPushService(context);
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			startPushService(context);
			// 手机应用卸载时，更新数据库中的应用信息
			String str = intent.getDataString();
			// The data string has the form package:<name>, and dropping the first 8 characters
			// leaves the bare name, so package:com.example.app gives com.example.app.
			String packageName = str.substring(8, str.length());
			PushAppDao pushAppDao = PushAppDao.getInstance(context);
			// Records the removal through PushAppDao with status 2.
			pushAppDao.updateAppInfo("", packageName, "", 2, false);
			// 发广播通知应用列表改变了
			Intent appListIntent = new Intent();
			appListIntent.setAction("com.ellaza.android.pushservice.action.APPLIST");
			context.sendBroadcast(appListIntent);
		} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			startPushService(context);
			boolean appadd = false;
			// 手机应用安装时，若包名在拦截列表中，将信息保存到数据库
			String packageStr;
			String apikeyStr;
			String[] packageArr;
			String[] apikeyArr;
			String str = intent.getDataString();
			String packageName = str.substring(8, str.length());
			Properties props = new Properties();
			// 读取raw/intercept属性文件
			try {
				// Finds the raw resource named intercept by name. If it is missing or cannot be
				// read, the error is logged and props stays empty, so no package matches.
				int id = context.getResources().getIdentifier("intercept", "raw",
						context.getPackageName());
				try (InputStream in = context.getResources().openRawResource(id)) {
					props.load(in);
				}
			} catch (Exception e) {
				LogUtil.e(LOGTAG, "Could not find the properties file.", e);
			}

			// packageArr and apikeyArr are parallel comma-separated lists, so the key at index i
			// belongs to the package at index i. For example, packageArr=a,b with apikeyArr=k1,k2
			// gives b the key k2.
			packageStr = props.getProperty("packageArr", "");
			apikeyStr = props.getProperty("apikeyArr", "");
			packageArr = packageStr.split(",");
			apikeyArr = apikeyStr.split(",");
			// Only a value made purely of commas splits to zero entries. An empty property gives
			// one empty entry, which matches no package.
			if (packageArr.length == 0) {
				return;
			}
			// Every matching index is saved, so a package listed twice is saved once per listing
			// and the later key is written last.
			for (int i = 0; i < packageArr.length; i++) {
				if (packageName.equals(packageArr[i])) {
					appadd = true;
					saveInfo(context, packageName, apikeyArr[i]);
				}
			}
			if (appadd) {
				Intent appAddedIntent = new Intent();
				appAddedIntent.setAction("com.ellaza.android.pushservice.action.APPLIST");
				context.sendBroadcast(appAddedIntent);
			}
		}

	}

	/**
	 * Saves only packages the package manager can resolve, using the deviceId stored in
	 * mapbarpush_preferences (empty if unset). It inserts a new row when queryKeyAppByPackageName
	 * returns 0 and updates the row's apikey and versionName when it returns 1. Any other result
	 * changes nothing.
	 */
	private void saveInfo(Context context, String packageName, String apikey) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
			String deviceId = sharedPreferences.getString("deviceId",
					"");
			PushAppDao pushAppDao = PushAppDao.getInstance(context);
			int isExist = pushAppDao.queryKeyAppByPackageName(packageName);
			if (isExist == 0) {
				pushAppDao.insertAppinfo(deviceId, apikey, packageName,
						packageInfo.versionName, 1);
			}
			if (isExist == 1) {
				pushAppDao.updateAppInfoBypackageName(apikey, packageName,
						packageInfo.versionName, 1, false);
			}
		}
	}

	/**
	 * 启动服务
	 * 
	 * @param context
	 */
	private void startPushService(Context context) {
		// The isRegister flag in mapbarpush_preferences gates every start, so before registration
		// none of the broadcasts above starts the service.
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("mapbarpush_preferences", Context.MODE_PRIVATE);
		boolean isRegister = sharedPreferences.getBoolean("isRegister", false);
		if (!isRegister) {
			return;
		}
		// The running check avoids sending another start request while the service is already up.
		boolean isServiceRunning = ServiceUtil.isRunningService(
				"com.ellaza.pushservice.mapbarpush.service.MapbarPushService", context);
		if (!isServiceRunning) {
			if (PushConfigs.isDebug) {
				LogUtil.d(LOGTAG, "startPushService()");
			}
			ServiceUtil.startPushService("com.ellaza.pushservice.mapbarpush.service.MapbarPushService", context);
		}
	}
}
