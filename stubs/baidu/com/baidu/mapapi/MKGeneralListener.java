/* Plain stand-in for the Baidu map SDK (com.baidu.mapapi): only what the app calls. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
