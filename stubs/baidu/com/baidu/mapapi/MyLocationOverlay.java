/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
	}

	public void disableMyLocation() {
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
