/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * There is no map service to start: fixes come from Android's LocationManager. */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	final Application app;
	private final MKLocationManager locationManager;

	public BMapManager(Application app) {
		this.app = app;
		locationManager = new MKLocationManager(app);
	}

	public void init(String key, MKGeneralListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
