/*
 * Runs one location request through the Baidu map SDK. getMyLoction posts the request to the main
 * thread and arms a timeout. onLocationChanged turns the first fix into a reverse-geocode search,
 * and onGetAddrResult stores the address and reports back. The sent flag lets only the first of
 * result or timeout reach the caller's handler, and destroy stops both the timer and the listener.
 */
package com.torvovik.zhongyue.gps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.torvovik.zhongyue.app.AppSession;

/**
 * 定位：取一次位置，查出所在城市，存入AppSession.myMKAddrInfo，
 * 再给handler发一条消息（what为0成功，否则为错误号；超时为TIMEOUT_ERROR）
 */
public class BaiDuLocation implements LocationListener, MKSearchListener {
	/** 超时（毫秒） */
	private static final int TIMEOUT = 10000;
	/**
	 * The what that is sent when no address arrives within TIMEOUT.
	 */
	private static final int TIMEOUT_ERROR = 1;
	private final Handler handler;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final BaiDuMapApp app;
	private final MKSearch mSearch = new MKSearch();
	/** 消息已发出（只在主线程读写） */
	private boolean sent = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			send(TIMEOUT_ERROR);
		}
	};

	/** 在UI线程创建 */
	public BaiDuLocation(Context context, Handler handler) {
		this.handler = handler;
		app = (BaiDuMapApp) context.getApplicationContext();
		// The manager lives on the application, so a later instance reuses the one already
		// initialised.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(app);
			app.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new BaiDuMapApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		mSearch.init(app.mBMapMan, this);
	}

	/** 在工作线程调用：开始定位，结果回到主线程 */
	public void getMyLoction() {
		main.post(new Runnable() {
			@Override
			public void run() {
				// Skipped if destroy ran before this post, so no listener is left registered.
				if (!sent) {
					app.mBMapMan.getLocationManager().requestLocationUpdates(BaiDuLocation.this);
				}
			}
		});
		// Posted on the same main looper as the request. Unless a result arrives first, send
		// reports TIMEOUT_ERROR 10000 ms later.
		main.postDelayed(timeout, TIMEOUT);
	}

	/** 在UI线程调用：移除监听 */
	public void destroy() {
		sent = true;
		main.removeCallbacks(timeout);
		app.mBMapMan.getLocationManager().removeUpdates(this);
	}

	private void send(int what) {
		if (!sent) {
			// destroy sets sent before the message goes out, so a later address or timeout is
			// ignored.
			destroy();
			handler.sendEmptyMessage(what);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Unregistering at the first fix keeps further updates from starting more searches.
			app.mBMapMan.getLocationManager().removeUpdates(this);
			// Degrees become integer microdegrees; for example, latitude 39.915 gives 39915000.
			mSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
		}
	}

	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		// An address that arrives after a timeout or destroy is dropped without overwriting the
		// session.
		if (!sent) {
			AppSession.myMKAddrInfo = res;
			send(error);
		}
	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int error) {
	}
}
