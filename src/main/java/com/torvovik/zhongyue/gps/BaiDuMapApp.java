/*
 * Application subclass whose mBMapMan field carries one Baidu map manager across screens;
 * BaiDuLocation creates it when the field is null. MyGeneralListener only logs network and
 * permission error codes through MyLog.
 */
package com.torvovik.zhongyue.gps;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.torvovik.zhongyue.util.MyLog;

/**
 * 应用程序，持有百度地图管理器（由MapWayActivity或BaiDuLocation创建）
 */
public class BaiDuMapApp extends Application {
	public BMapManager mBMapMan = null;

	/**
	 * 百度地图的网络和授权错误
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			MyLog.e("BaiDuMapApp", "网络错误：" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			MyLog.e("BaiDuMapApp", "授权错误：" + iError);
		}
	}
}
