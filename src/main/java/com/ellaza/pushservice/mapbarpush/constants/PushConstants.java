/*
 * String constants for the push service: full broadcast action names, key names for device, app
 * and message fields, and upper-case keys for passing request and response results.
 */
package com.ellaza.pushservice.mapbarpush.constants;

public class PushConstants {

	/**
	 * The action strings are full dotted names, so a sender and a receiver must use exactly the
	 * same value to match.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.MESSAGE";
	public static final String NOTIFICATION_CLICKED_ACTION = "com.ellaza.android.pushservice.action.notification.CLICK";
	public static final String CALLBACK_RECEIVED_ACTION = "com.ellaza.android.pushservice.action.CALLBACK";

	public static final String DEVICE_ID = "deviceId";
	public static final String DEVICE_NAME = "deviceName";
	public static final String APPLIST = "appList";
	public static final String APIKEY = "apiKey";
	public static final String MESSAGE_ID = "messageId";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String VERSION_CODE = "versionCode";
	public static final String REGION_NAME = "regionName";
	public static final String PUBLISH_TIME = "publishTime";
	public static final String CITY = "city";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String TITLE = "title";
	public static final String ICON = "icon";
	public static final String CONTENT = "content";
	public static final String CUSTOM_CONTENT = "customContent";
	public static final String TIME = "time";
	public static final String SHAKEABLE = "shakeable";
	public static final String BELLABLE = "bellable";
	public static final String CLEARABLE = "clearable";
	/**
	 * TAG_ID maps to the key "name", not to a camel-case form of its constant name, so code
	 * reading a tag identifier must look it up under "name".
	 */
	public static final String TAG_ID = "name";

	/**
	 * These keys are upper-case, unlike the camel-case field keys above, so the two groups cannot
	 * collide in the same map or extras bundle.
	 */
	public static final String RESULT_STR = "RESULT_STR";
	public static final String REQUEST_CODE = "REQUEST_CODE";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String APP_AK = "YOUR_APP_AK";

}
