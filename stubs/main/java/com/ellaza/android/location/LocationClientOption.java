/*
 * Stand-in for the maker's positioning SDK (com.ellaza.android.location), a device service that is
 * not served: it keeps the options that LocationClient reads.
 */
package com.ellaza.android.location;

public class LocationClientOption {
	public enum HostType { WIRELESS }

	private int priority;
	private long scanSpanGPS;
	private long scanSpanNetWork;
	private int resultType;
	private HostType hostType;
	private String gpsCoorType;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setScanSpanGPS(long scanSpanGPS) {
		this.scanSpanGPS = scanSpanGPS;
	}

	public long getScanSpanGPS() {
		return scanSpanGPS;
	}

	public void setScanSpanNetWork(long scanSpanNetWork) {
		this.scanSpanNetWork = scanSpanNetWork;
	}

	public long getScanSpanNetWork() {
		return scanSpanNetWork;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public void setHostType(HostType hostType) {
		this.hostType = hostType;
	}

	public void setGPSCoorType(String gpsCoorType) {
		this.gpsCoorType = gpsCoorType;
	}
}
