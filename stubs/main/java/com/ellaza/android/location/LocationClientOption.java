/*
 * Stand-in for the maker's positioning SDK (com.ellaza.android.location), a device service that is
 * not served: it keeps the scan spans that LocationClient reads; the other options change nothing here.
 */
package com.ellaza.android.location;

public class LocationClientOption {
	public enum HostType { WIRELESS }

	private long scanSpanGPS;
	private long scanSpanNetWork;

	public void setPriority(int priority) {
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
	}

	public void setHostType(HostType hostType) {
	}

	public void setGPSCoorType(String gpsCoorType) {
	}
}
