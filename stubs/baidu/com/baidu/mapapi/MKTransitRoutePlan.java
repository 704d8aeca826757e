/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * A plan goes straight from the start node to the end node. */
package com.baidu.mapapi;

public class MKTransitRoutePlan {
	final GeoPoint start;
	final GeoPoint end;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}
}
