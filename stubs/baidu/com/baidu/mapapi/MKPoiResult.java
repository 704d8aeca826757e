/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls.
 * POIs in the searched city, and the other cities where the place was found. */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	final ArrayList<String> cities = new ArrayList<String>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public MKPoiInfo getPoi(int i) {
		return pois.get(i);
	}

	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int i) {
		MKCityListInfo info = new MKCityListInfo();
		info.city = cities.get(i);
		return info;
	}
}
