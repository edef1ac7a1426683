/*
 * Plain holder for one app of the app list: its device id, apiKey, version code and an int status,
 * set and read through accessors.
 */
package com.ellaza.pushservice.mapbarpush.bean;

/**
 * 应用列表中的一个应用
 */
public class AppBean {
	private String deviceId;
	private String apiKey;
	private String versionCode;
	/**
	 * Stays 0 until setStatus is called.
	 */
	private int status;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
