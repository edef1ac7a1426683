/*
 * Drives the push service for one app. It records the device and app in preferences and the app
 * database, starts or stops the push service, and sends permission and tag requests over HTTP. One
 * instance, built from the first Context, is shared. startWork and stopWork run on new threads,
 * while the permission and tag methods run on the caller's thread. Each entry point calls
 * checkRegister first, which marks the device as registered, so the answer it gives reflects the
 * state before that call.
 */
package com.ellaza.pushservice.mapbarpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.pushservice.mapbarpush.db.AppSQLiteHelper;
import com.ellaza.pushservice.mapbarpush.db.PushAppDao;
import com.ellaza.pushservice.mapbarpush.provider.DeviceInfoProvider;
import com.ellaza.pushservice.mapbarpush.provider.MapbarPushHttpProvider;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;
import com.ellaza.pushservice.mapbarpush.utils.ServiceUtil;

import java.io.File;

public class ServiceManager {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ServiceManager.class);

	/**
	 * Created lazily under the class lock in getInstance; every later caller gets the instance
	 * built from the first Context.
	 */
	private static ServiceManager instance;
	private PushAppDao pushAppDao;
	private Context mContext;
	private SharedPreferences sharedPreferences;

	public static synchronized ServiceManager getInstance(Context cxt) {
		if (instance == null)
			instance = new ServiceManager(cxt);
		return instance;
	}

	public ServiceManager(Context cxt) {
		mContext = cxt;
		pushAppDao = PushAppDao.getInstance(mContext);
		sharedPreferences = cxt.getSharedPreferences(
				PushConfigs.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Keeps the text of cxt.toString() before the first "@", e.g. "com.app.MainActivity@4a1b"
		// gives "com.app.MainActivity". A toString without "@" makes indexOf return -1 and
		// substring throw.
		String activityName = cxt.toString().substring(0,
				cxt.toString().indexOf("@"));
		sharedPreferences.edit()
				.putString(PushConfigs.WHAT_ACTIVITY_NAME, activityName)
				.commit();
	}

	public void startWork() {
		new Thread() {
			@Override
			public void run() {
				if (PushConfigs.isDebug)
					LogUtil.i(LOGTAG, "startWork()");
				// The database helper is only touched when no file exists at this absolute path.
				File mFile = new File("/mapbar/mapbarpush.db");
				if (null == mFile || !mFile.exists()) {
					AppSQLiteHelper.getInstance(mContext);
				}
				// 检测是否已经注册设备
				boolean isRegisterDevice = checkRegister();
				// 判断是否需要启动服务
				startService(isRegisterDevice);
			}
		}.start();
	}

	public void stopWork() {
		new Thread() {
			@Override
			public void run() {
				if (PushConfigs.isDebug)
					LogUtil.i(LOGTAG, "stopWork()");
				// 检测是否已经有注册设备
				boolean isRegisterDevice = checkRegister();
				// 判断服务是否停止
				stopService(isRegisterDevice);
			}
		}.start();
	}

	/**
	 * 检测设备是否已经给服务端注册
	 * 
	 * @return
	 */
	private boolean checkRegister() {

		// Returns the flag as it was before this call. The editor below always stores true, so on
		// a fresh install the first call returns false and every later one returns true.
		boolean isRegister = sharedPreferences.getBoolean("isRegister", false);
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "checkRegister:" + isRegister);
		DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(
				mContext);
		String apiKey = deviceInfoProvider.getApiKey();
		Log.e("pushlog", "apiKey-->" + apiKey);// 渠道包key
		String deviceId = deviceInfoProvider.getDeviceID();// 设备id
		String packageName = mContext.getPackageName();
		String versionCode = deviceInfoProvider.getVersionName();// 包的版本号
		String deviceName = deviceInfoProvider.collectDeviceInfo();// 设备名称
		// Runs on every check, so the app row is inserted or refreshed with the current version
		// each time.
		saveAppInfo(deviceId,apiKey,packageName,versionCode);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("apiKey", apiKey);
		editor.putString("deviceId", deviceId);
		editor.putString("deviceName", deviceName);
		editor.putBoolean("isRegister", true);
		editor.commit();

		return isRegister;
	}

	/**
	 * 保存当前注册到服务器上的 应用信息
	 * 
	 * @param mDeviceId
	 * @param apikey
	 * @param mPackageName
	 * @param mVersionStr
	 */
	private void saveAppInfo(String mDeviceId, String apikey,
			String mPackageName, String mVersionStr) {
		try {
			int queryByApp = pushAppDao
					.queryKeyAppByPackageName(mPackageName);
			// A result of 0 inserts a new row and 1 updates the existing one. Any other value
			// changes nothing, and any exception is printed and dropped.
			if (queryByApp == 0) {
				pushAppDao.insertAppinfo(mDeviceId, apikey, mPackageName,
						mVersionStr, 1);
			}
			if (queryByApp == 1) {
				pushAppDao.updateAppInfoBypackageName(apikey,
						mPackageName, mVersionStr, 1, false);
			}
			Log.e("pushlog", "queryByApp-->" + queryByApp);// 应用列表
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	private void startService(boolean isRegisterDevice) {
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "startService() is it regist :"
					+ isRegisterDevice);
		// 已注册则启动服务
		if (isRegisterDevice) {

			// 检测服务是否已经启动
			boolean runningService = ServiceUtil.isRunningService(
					PushConfigs.PUSH_SERVICE_NAME, mContext);
			if (PushConfigs.isDebug)
				LogUtil.e(LOGTAG, "runningService===" + runningService);
			// 服务没启动，启动服务
			if (!runningService)
				ServiceUtil.startPushService(PushConfigs.PUSH_SERVICE_NAME,
						mContext);
			else {
				// If the service is already running, an ONBIND broadcast is sent instead of a
				// second start.
				Intent mIntent = new Intent();
				mIntent.setAction("com.ellaza.android.pushservice.action.ONBIND");
				mContext.sendBroadcast(mIntent);
			}
		}
	}

	private void stopService(boolean isRegisterDevice) {
		if (PushConfigs.isDebug)
			LogUtil.d(LOGTAG, "stopService() is it regist :"
					+ isRegisterDevice);
		if (isRegisterDevice) {
			boolean runningService = ServiceUtil.isRunningService(
					PushConfigs.PUSH_SERVICE_NAME, mContext);
			if (PushConfigs.isDebug)
				LogUtil.d(LOGTAG, "runningService===" + runningService);
			// Both the main and the daemon service are stopped, but only when the main service is
			// found running.
			if (runningService) {
				ServiceUtil.stopPushService(PushConfigs.PUSH_SERVICE_NAME,
						mContext);
				ServiceUtil.stopPushService(
						PushConfigs.PUSH_DAEMON_SERVICE_NAME, mContext);
			}
		}
	}

	/**
	 * 设置推送功能开关，true 开启，false 关闭
	 * 
	 * @param ispush
	 */
	public void setPushPermission(final boolean ispush) {
		if (PushConfigs.isDebug) {
			LogUtil.i(LOGTAG, "setPushPermission()");
		}
		// Nothing is sent until checkRegister reports an earlier registration. The call itself
		// records one, so a retry goes through.
		if (!checkRegister()) {
			return;
		}
		// deviceId and apiKey were just written by checkRegister, so these are the current values.
		String deviceId = sharedPreferences.getString("deviceId", "");
		String apikey = sharedPreferences.getString("apiKey", "");
		MapbarPushHttpProvider mapbarPushHttpProvider = new MapbarPushHttpProvider(
				mContext);
		mapbarPushHttpProvider.setPushPermission(deviceId, apikey, ispush);
		mapbarPushHttpProvider
				.setOnHttpProviderListener(new MapbarPushHttpProvider.OnHttpProviderListener() {

					@Override
					public void onPushHttpResponse(String apiKey,
							int requestCode, int statusCode,
							String responseBody) {
						// The local flag is stored only when the server answers 200.
						if (statusCode == 200) {// 成功 更新应用权限
							sharedPreferences
									.edit()
									.putBoolean(
											PushConfigs.SETTINGS_NOTIFICATION_ENABLED,
											ispush).commit();
						}
					}
				});

	}

	/**
	 * 设置tag
	 */
	public void setTag(String tagid) {
		if (PushConfigs.isDebug) {
			LogUtil.i(LOGTAG, "setTag()");
		}
		// A null or empty tag is dropped here, before any request is built.
		if (!checkRegister() || TextUtils.isEmpty(tagid)) {// 没有注册或 tag为空
			return;
		}
		String deviceId = sharedPreferences.getString("deviceId", "");
		String apikey = sharedPreferences.getString("apiKey", "");
		MapbarPushHttpProvider mapbarPushHttpProvider = new MapbarPushHttpProvider(
				mContext);
		mapbarPushHttpProvider.setTag(deviceId, apikey, tagid);
	}
	
	
	/**
	 * 删除tag
	 */
	public void delTag(String tagid) {
		if (PushConfigs.isDebug) {
			LogUtil.i(LOGTAG, "delTag()");
		}
		if (!checkRegister() || TextUtils.isEmpty(tagid)) {// 没有注册或 tag为空
			return;
		}
		String deviceId = sharedPreferences.getString("deviceId", "");
		String apikey = sharedPreferences.getString("apiKey", "");
		MapbarPushHttpProvider mapbarPushHttpProvider = new MapbarPushHttpProvider(
				mContext);
		mapbarPushHttpProvider.delTag(deviceId, apikey, tagid);
	}
	
	/**
	 * 获取tag
	 */
	public void getTags() {
		if (PushConfigs.isDebug) {
			LogUtil.i(LOGTAG, "getTags()");
		}
		// Only starts the request; this method returns nothing to its caller.
		if (!checkRegister()) {// 没有注册
			return;
		}
		String deviceId = sharedPreferences.getString("deviceId", "");
		String apikey = sharedPreferences.getString("apiKey", "");
		MapbarPushHttpProvider mapbarPushHttpProvider = new MapbarPushHttpProvider(
				mContext);
		mapbarPushHttpProvider.getTags(deviceId, apikey);
	}
	
}
