/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * Places and addresses come from Android's Geocoder (its listener calls, which do not block);
 * a transit plan goes straight from start to end. Answers reach the listener on the main thread:
 * error 0 with a result, or NOT_FOUND (nothing found) / GEOCODER_ERROR with a null result. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	/** The SDK's MKEvent.ERROR_NETWORK_CONNECT and ERROR_RESULT_NOT_FOUND. */
	static final int GEOCODER_ERROR = 2;
	static final int NOT_FOUND = 100;
	private final Handler main = new Handler(Looper.getMainLooper());
	private Context context;
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		context = manager.app;
		this.listener = listener;
	}

	/** Addresses in the city are POIs; those elsewhere name the cities of the city list. */
	public void poiSearchInCity(final String city, String key) {
		new Geocoder(context).getFromLocationName(city + key, 10, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> list) {
				MKPoiResult res = new MKPoiResult();
				for (Address a : list) {
					String c = cityOf(a);
					if (c == null || c.startsWith(city) || city.startsWith(c)) {
						MKPoiInfo poi = new MKPoiInfo();
						poi.pt = new GeoPoint((int) (a.getLatitude() * 1E6), (int) (a.getLongitude() * 1E6));
						poi.name = a.getFeatureName();
						poi.address = a.getAddressLine(0);
						res.pois.add(poi);
					} else if (!res.cities.contains(c)) {
						res.cities.add(c);
					}
				}
				poiResult(res.pois.isEmpty() && res.cities.isEmpty() ? null : res, NOT_FOUND);
			}

			@Override
			public void onError(String message) {
				poiResult(null, GEOCODER_ERROR);
			}
		});
	}

	private void poiResult(final MKPoiResult res, final int error) {
		main.post(() -> listener.onGetPoiResult(res, 0, res == null ? error : 0));
	}

	public void setTransitPolicy(int policy) {
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult res = new MKTransitRouteResult(new MKTransitRoutePlan(start.pt, end.pt));
		main.post(() -> listener.onGetTransitRouteResult(res, 0));
	}

	/** The city is the address's locality, or its admin area (e.g. 上海市) when it has none. */
	public void reverseGeocode(GeoPoint pt) {
		new Geocoder(context).getFromLocation(pt.lat / 1E6, pt.lon / 1E6, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> list) {
				MKAddrInfo res = null;
				if (!list.isEmpty()) {
					res = new MKAddrInfo();
					res.addressComponents.city = cityOf(list.get(0));
				}
				addrResult(res, NOT_FOUND);
			}

			@Override
			public void onError(String message) {
				addrResult(null, GEOCODER_ERROR);
			}
		});
	}

	private void addrResult(final MKAddrInfo res, final int error) {
		main.post(() -> listener.onGetAddrResult(res, res == null ? error : 0));
	}

	private static String cityOf(Address a) {
		return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
	}
}
