/*
 * Stand-in for the maker's positioning SDK (com.ellaza.android.location), a device service that is
 * not served: start() hands the added listeners to Android's LocationManager (gps and network
 * providers, at the option's scan spans), stop() removes them.
 */
package com.ellaza.android.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addListener(LocationListener listener) {
		listeners.add(listener);
	}

	public void setForbidNetLocBack(boolean forbid) {
		// network fixes come from Android's network provider here
	}

	public void setOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		for (LocationListener listener : listeners) {
			request(LocationManager.GPS_PROVIDER, option.getScanSpanGPS(), listener);
			request(LocationManager.NETWORK_PROVIDER, option.getScanSpanNetWork(), listener);
		}
	}

	private void request(String provider, long span, LocationListener listener) {
		try {
			locationManager.requestLocationUpdates(provider, span, 0, listener, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// no such provider, or no location permission
		}
	}

	public void stop() {
		for (LocationListener listener : listeners) {
			locationManager.removeUpdates(listener);
		}
	}
}
