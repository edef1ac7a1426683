/*
 * Builds GET URLs for the push server's permission and tag endpoints and runs each request on a
 * new thread. A finished request with a non-null result is reported twice: first as a broadcast
 * through HttpCallbackMannger carrying the request code, api key, name, response code and body,
 * then to the optional listener. A null result produces no callback at all. Results arrive off the
 * caller's thread, in no guaranteed order.
 */
package com.ellaza.pushservice.mapbarpush.provider;

import android.content.Context;
import android.net.Uri;

import com.ellaza.pushservice.mapbarpush.PushConfigs;
import com.ellaza.pushservice.mapbarpush.mannger.HttpCallbackMannger;
import com.ellaza.pushservice.mapbarpush.net.HttpHelper;
import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

public class MapbarPushHttpProvider {
	private static final String LOGTAG = LogUtil
			.makeLogTag(MapbarPushHttpProvider.class);
	private OnHttpProviderListener mOnHttpProviderListener;
	private Context mContext;

	public MapbarPushHttpProvider(Context context) {
		mContext = context;
	}

	public void setOnHttpProviderListener(OnHttpProviderListener l) {
		this.mOnHttpProviderListener = l;
	}

	public void setPushPermission(String deviceId, String apiKey, boolean ispush) {
		int permissionType;
		// Maps the flag to the server's permission type: true sends 1 and false sends 2. The same
		// number, as text, travels as the callback's name.
		if (ispush) {
			permissionType = 1;
		} else {
			permissionType = 2;
		}
		String url = PushConfigs.SETTING_PERMISSION_URL + "deviceId="
				+ deviceId + "&apiKey=" + apiKey + "&permissionType="
				+ permissionType;
		requestJsonHttp(url, apiKey, permissionType + "",
				HttpCallbackMannger.SET_PERMISSION_CODE);
	}

	public void setTag(String deviceId, String apiKey, String tagid) {
		// Only the tag name is URL-encoded; deviceId and apiKey are appended as given.
		String url = PushConfigs.SETTING_TAG_URL+"deviceId=" + deviceId + "&apiKey="+ apiKey + "&name=" + Uri.encode(tagid);
		requestJsonHttp(url, apiKey, tagid, HttpCallbackMannger.SET_TAG_CODE);
	}

	public void delTag(String deviceId, String apiKey, String tagid) {
		String url = PushConfigs.DELETE_TAG_URL + "deviceId=" + deviceId
				+ "&apiKey="+ apiKey + "&name=" + Uri.encode(tagid);
		requestJsonHttp(url, apiKey, tagid, HttpCallbackMannger.DET_TAG_CODE);
	}

	public void getTags(String deviceId, String apiKey) {
		String url = PushConfigs.GET_TAGS_URL + "deviceId=" + deviceId + "&apiKey="+ apiKey;
		// No tag applies to this request, so the callback name is an empty string.
		requestJsonHttp(url, apiKey, "", HttpCallbackMannger.GET_TAGS_CODE);
	}

	private void requestJsonHttp(final String url, final String apiKey,
			final String tagid, final int requestCode) {
		if (PushConfigs.isDebug) {
			LogUtil.i(LOGTAG, url);
		}
		new Thread() {
			@Override
			public void run() {
				// This call blocks, which is why it runs on the worker thread rather than the
				// caller's.
				HttpHelper.HttpResult httpResult = HttpHelper.get(url);
				if (httpResult != null) {
					int resCode = httpResult.getCode();
					String jsonStr = httpResult.getString();
					HttpCallbackMannger.createCallbackBroadcast(mContext,
							requestCode, apiKey, tagid, resCode, jsonStr);
					// The body has already been read into jsonStr, so closing here does not affect
					// the values passed on.
					httpResult.close();
					// The listener field is read on the worker thread, so a listener set or
					// cleared while the request runs may or may not receive this response.
					if (mOnHttpProviderListener != null) {
						mOnHttpProviderListener.onPushHttpResponse(apiKey,
								requestCode, resCode, jsonStr);
					}
				}
				super.run();
			}
		}.start();
	}
	
	public interface OnHttpProviderListener {
		void onPushHttpResponse(String apiKey, int action, int resCode, String jsonStr);
	}
}
