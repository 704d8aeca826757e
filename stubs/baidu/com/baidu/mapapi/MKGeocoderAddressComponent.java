/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls. */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
