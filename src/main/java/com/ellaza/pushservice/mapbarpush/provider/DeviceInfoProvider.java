/*
 * Reads identifying details for the running app and device from the package manager, a GUID helper
 * and the Build class. Each method works on its own from the context given at construction and
 * shares no other state.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ellaza.android.guid.GUIDController;
import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.lang.reflect.Field;

public class DeviceInfoProvider {
	private static final String LOGTAG = LogUtil
			.makeLogTag(DeviceInfoProvider.class);
	private Context mContext;

	public DeviceInfoProvider(Context context) {
		mContext = context;
	}

	/**
	 * Returns the apiKey string from the application's manifest meta-data. It falls back to
	 * PushConfigs.DEFAULT_APIKEY when the value is empty or absent, or when any step of the lookup
	 * throws.
	 */
	public String getApiKey() {
		String apiKey = null;
		try {
			String packageName = mContext.getPackageName();
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			apiKey = appInfo.metaData.getString("apiKey");
			if (!TextUtils.isEmpty(apiKey)) {
				return apiKey;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return PushConfigs.DEFAULT_APIKEY;
		}
		return PushConfigs.DEFAULT_APIKEY;
	}
	
	/**
	 * Sets up the GUID store on first use for this package, then returns the stored GUID with
	 * every hyphen removed, so 1234-abcd becomes 1234abcd.
	 */
	public String getDeviceID() {
		boolean firstUse = GUIDController.isFirstUsed(mContext,mContext.getPackageName());
		// 首次使用时先初始化GUID
		if (firstUse) {
			GUIDController.firstUse(mContext, mContext.getPackageName());
		}
		String deviceID = GUIDController.getRandomGUID(mContext);
		deviceID = deviceID.replaceAll("-", "");
		LogUtil.d(LOGTAG, "getDeviceID()="+deviceID);
		return deviceID;
	}

	public String getVersionName() {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			// Returns the integer versionCode as text, so 12 becomes "12"; returns null if the
			// package lookup fails.
			return packageInfo.versionCode+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String collectDeviceInfo() {
		String brand = "";
		String model = "";
		// Scans the declared fields of Build by reflection for BRAND and MODEL, ignoring case. It
		// returns "brand model" as soon as both are non-empty, and an empty string if either is
		// never found non-empty. A field whose read throws is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				if ("BRAND".equalsIgnoreCase(field.getName())) {
					brand = field.get(null).toString();
					System.out.println(brand);
				}
				if ("MODEL".equalsIgnoreCase(field.getName())) {
					model = field.get(null).toString();
					System.out.println(model);
				}
				if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(model)) {
					return brand + " " + model;
				}
			} catch (Exception e) {
				LogUtil.e(LOGTAG, "an error occured when collect crash info",
						e);
			}
		}
		return "";
	}
	
	
	
}
