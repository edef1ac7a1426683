/*
 * Holds the push module's shared settings: mutable flags and addresses, the preference file name
 * and its keys, service class names and broadcast actions used by the other classes.
 */
package com.ellaza.pushservice.mapbarpush;

import android.net.ConnectivityManager;

public class PushConfigs {

	public static boolean isDebug = false;
	public static boolean isEsb = true;
	
	public static String DEFAULT_APIKEY = "";

	public static final String SHARED_PREFERENCE_NAME = "mapbarpush_preferences";

	public static String WHAT_ACTIVITY_NAME;

	public static String PUSH_CITY = "";

	public static String ESB_ADDRESS = "push-service.example:6001";//esb地址

	/**
	 * 1000 * 60 * 30 = 1,800,000 milliseconds, which is 30 minutes.
	 */
	public static long DEFAULT_LOCATION_TIME = 1000 * 60 * 30;// 30分钟

	public static String HOST_ADDRESS = "http://push-service.example/pushapi/sdk/send/";

	/**
	 * These URLs are built once when the class loads, so changing HOST_ADDRESS afterwards does not
	 * change them.
	 */
	public static final String SETTING_PERMISSION_URL = HOST_ADDRESS
			+ "device/permission?";
	
	public static final String SETTING_TAG_URL = HOST_ADDRESS
    + "tag/setAppTag?";
	
	public static final String DELETE_TAG_URL = HOST_ADDRESS
    + "tag/deleteAppTag?";
	
	public static final String GET_TAGS_URL = HOST_ADDRESS
    + "tag/getAppTags?";

	public static final String PUSH_SERVICE_NAME = "com.ellaza.pushservice.mapbarpush.service.MapbarPushService";

	public static final String PUSH_DAEMON_SERVICE_NAME = "com.ellaza.pushservice.mapbarpush.service.MapbarPushDaemonService";

	public static final String NET_CHANGED_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;

	public static final String SUCCEED_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.SUCCEED";

	public static final String SEND_APP_LIST_ACTION = "com.ellaza.android.pushservice.action.APPLIST";

	/**
	 * Keys in the shared preference file; the getters in MapbarPushInterface treat a missing key
	 * as true.
	 */
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";

	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";

}
