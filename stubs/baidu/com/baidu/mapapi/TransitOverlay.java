/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls. */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {
	MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}
}
