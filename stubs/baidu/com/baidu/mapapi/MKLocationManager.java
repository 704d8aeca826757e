/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * Fixes come from Android's LocationManager (GPS and network providers) on the main thread:
 * the last known one first, then updates. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager lm;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Call on the main thread. */
	public void requestLocationUpdates(final LocationListener l) {
		removeUpdates(l);
		final android.location.LocationListener al = l::onLocationChanged;
		listeners.put(l, al);
		Location last = null;
		for (String p : PROVIDERS) {
			if (last == null) {
				last = lm.getLastKnownLocation(p);
			}
			lm.requestLocationUpdates(p, 1000, 0, al, Looper.getMainLooper());
		}
		final Location fix = last;
		if (fix != null) {
			main.post(() -> {
				if (listeners.get(l) == al) {
					l.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(LocationListener l) {
		android.location.LocationListener al = listeners.remove(l);
		if (al != null) {
			lm.removeUpdates(al);
		}
	}
}
