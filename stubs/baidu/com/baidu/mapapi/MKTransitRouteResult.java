/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * It holds one plan. */
package com.baidu.mapapi;

public class MKTransitRouteResult {
	private final MKTransitRoutePlan plan;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public MKTransitRoutePlan getPlan(int i) {
		return plan;
	}
}
