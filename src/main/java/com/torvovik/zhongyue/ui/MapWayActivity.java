/*
 * Shows a Baidu map for one school, finds the school's address with a POI search in the current
 * city, and plans a public-transit route to it from the user's position. onCreate reads the school
 * name and address from the intent extras and calls initMap to prepare the shared map manager and
 * a location listener that fires once. It then starts the POI search, whose result lands in
 * myMKSearchListener; that listener draws the POIs and keeps the first one as endPoint. The route
 * button needs both mylocation and endPoint before it asks for a transit search, and the first
 * plan of that search is drawn. onResume and onPause switch location updates, the location overlay
 * and the map manager on and off.
 */
package com.torvovik.zhongyue.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.gps.BaiDuMapApp;
import com.torvovik.zhongyue.util.MyLog;

/**
 * 开启百度地图，用来查看从地点到地点的线路
 */
public class MapWayActivity extends MapActivity {
    /**
     * 上下文
     */
    private BaiDuMapApp app;
    // 地图View
    private MapView mMapView = null;
    // 定义位置监听器
    private LocationListener mLocationListener = null;
    // 定义定位图层
    private MyLocationOverlay mLocationOverlay = null;
    // 判断当前在地图位置的情况
    private Location mylocation = null;
    // 结束点坐标
    private GeoPoint endPoint = null;
    // 定义返回值Toast
    private Toast myToast;
    // 定义驾校的名字
    private String schoolname;
    // 定义地址
    private String t_address;
    // 定义返回
    private ImageView im_cancel;
    // 定义导航按钮
    private ImageView im_getway;
    // 定义标题
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The steps below depend on their order: initMap assigns app, and mSearch.init then
            // reads app.mBMapMan from it, so the search can only be set up after initMap. The POI
            // search uses the city title held in AppSession.nowCity.
            setContentView(R.layout.activity_way);

            // Both "school_addr" and "school_name" extras must be present; a missing key gives
            // null, toString throws, and the catch below skips all remaining setup.
            t_address = getIntent().getExtras().get("school_addr").toString();
            schoolname = getIntent().getExtras().get("school_name").toString();
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(schoolname);
            // 初始化按钮
            im_cancel = (ImageView) findViewById(R.id.im_cancel);
            im_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapWayActivity.this.finish();
                }
            });
            im_getway = (ImageView) findViewById(R.id.im_getway);
            // The route button reads mylocation and endPoint, which are filled in later by the
            // location listener and the POI result.
            im_getway.setOnClickListener(getwayListener);
            // 初始化Toast
            myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            // 初始化百度地图容器
            initMap();
            // MKSearch类，百度地图搜索类
            mSearch = new MKSearch();
            // 初始化MKSearch类
            mSearch.init(app.mBMapMan, myMKSearchListener);
            // 搜索学校指定地址
            mSearch.poiSearchInCity(AppSession.nowCity.get("c_title").toString(), t_address);
        } catch (Exception e) {
            // Any failure during setup, such as a missing extra or city entry, is only logged.
            MyLog.e("MapWayActivity", "报错");
        }
    }

    /**
     * Created in onCreate and shared by the POI search and the route button; both results come
     * back through myMKSearchListener.
     */
    private MKSearch mSearch = null;

    /**
     * 开始定位事件
     */
    private View.OnClickListener getwayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // A route is only requested once a location fix and a destination both exist. The
                // two branches below tell the user which of them is still missing.
                if (mylocation != null && endPoint != null) {
                    // 起始点
                    MKPlanNode start = new MKPlanNode();
                    // GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and
                    // truncated; for example, a latitude of 39.9151234 becomes 39915123.
                    start.pt = new GeoPoint((int) (mylocation.getLatitude() * 1E6), (int) (mylocation.getLongitude() * 1E6));
                    // 目标地点
                    MKPlanNode end = new MKPlanNode();
                    end.pt = endPoint;
                    // 线路为公交模式
                    mSearch.setTransitPolicy(4);
                    mSearch.transitSearch(AppSession.nowCity.get("c_title").toString(), start, end);

                } else if (mylocation == null) {
                    // The single shared toast is cancelled before its text changes, so repeated
                    // taps reshow it instead of queueing several.
                    myToast.cancel();
                    myToast.setText("等待定位");
                    myToast.show();
                } else {
                    // This branch is reached when a fix exists but no POI result has set endPoint
                    // yet.
                    myToast.cancel();
                    myToast.setText("目的地为空");
                    myToast.show();
                }
            } catch (Exception e) {
                MyLog.e("MapWayActivity", "115报错");
            }
        }
    };
    /**
     * 百度地图搜索监听器 获取搜索结果
     */
    private MKSearchListener myMKSearchListener = new MKSearchListener() {
        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
            try {
                // A null result only shows a toast. Otherwise the first plan is drawn over the
                // overlays already on the map.
                if (res == null) {
                    MyLog.d("位置查询结果", "没有找到所要的位置");
                    Toast.makeText(MapWayActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                } else {
                    // 显示第一个公交方案
                    TransitOverlay transitOverLay = new TransitOverlay(MapWayActivity.this, mMapView);
                    transitOverLay.setData(res.getPlan(0));
                    mMapView.getOverlays().add(transitOverLay);
                    // Redraws the map so the new overlay appears.
                    mMapView.invalidate();

                }
            } catch (Exception e) {
                MyLog.e("MapWayActivity", "270报错");
            }
        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult res, int error) {

        }

        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {
            try {
                // 错误号可参考MKEvent中的定义
                if (error != 0 || res == null) {
                    MyLog.d("位置查询结果", "没有找到所要的位置");
                    Toast.makeText(MapWayActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                } else {
                    // 获取有位置的结果
                    if (res.getCurrentNumPois() > 0) {
                        // 创建PoiOverlay
                        PoiOverlay poiOverlay = new PoiOverlay(MapWayActivity.this, mMapView);
                        // 设置poi数据
                        poiOverlay.setData(res.getAllPoi());
                        // 添加poiOverlay到mMapView中
                        mMapView.getOverlays().add(poiOverlay);
                        mMapView.invalidate();
                        // All POIs are drawn, but only the first becomes the route destination; a
                        // later successful search overwrites it.
                        endPoint = res.getPoi(0).pt;//设定终点的坐标
                    } else if (res.getCityListNum() > 0) {
                        // 当在设定城市中未找到结果，但在其他城市找到结果时，回调建议检索城市列表
                        String strInfo = "在";
                        // Builds the list of cities that did have matches. For cities A and B the
                        // text is "在A,B,找到结果", each name followed by a comma. If there are neither
                        // POIs nor cities, nothing is shown.
                        for (int i = 0; i < res.getCityListNum(); i++) {
                            strInfo += res.getCityListInfo(i).city;
                            strInfo += ",";
                        }
                        strInfo += "找到结果";
                        Toast.makeText(MapWayActivity.this, strInfo, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (Exception e) {
                MyLog.e("MapWayActivity", "244报错");
            }
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int error) {
        }

        @Override
        public void onGetAddrResult(MKAddrInfo res, int error) {

        }
    };

    /**
     * 初始化地图，开始定位
     */
    private void initMap() {
        try {
            app = (BaiDuMapApp) this.getApplication();
            // The manager lives on the application object and is reused across screens; it is only
            // created and initialised when none exists yet.
            if (app.mBMapMan == null) {
                app.mBMapMan = new BMapManager(getApplication());
                app.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new BaiDuMapApp.MyGeneralListener());
            }
            app.mBMapMan.start();
            // The manager is started and handed to MapActivity before the MapView is looked up and
            // configured.
            super.initMapActivity(app.mBMapMan);
            mMapView = (MapView) findViewById(R.id.bmapsView);
            mMapView.setBuiltInZoomControls(true);
            // 设置在缩放动画过程中也显示overlay,默认为不绘制
            mMapView.setDrawOverlayWhenZooming(true);
            mLocationOverlay = new MyLocationOverlay(this, mMapView);
            // 添加定位图层
            mMapView.getOverlays().add(mLocationOverlay);

            // The listener is created here but only registered in onResume, which runs after
            // onCreate.
            mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only the first non-null fix is used: it is stored, the map centres on it,
                    // and the listener unregisters itself. Because onResume registers it again,
                    // each return to the screen takes one fresh fix.
                    if (location != null) {
                        mylocation = location;
                        GeoPoint pt = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
                        // 设置地图中心点
                        mMapView.getController().animateTo(pt);

                        // 第一次定位的时候会自动移动到定位中心，之后就不再定位了
                        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
                    }
                }
            };
        } catch (Exception e) {
            MyLog.e("MapWayActivity", "157报错");
        }
    }

    /**
     * 当程序转入后台或者上层被覆盖，调用此方法
     */
    @Override
    protected void onPause() {
        try {
            // 结束定位
            app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
            // Location updates, the overlay's location and compass, and the manager are all
            // stopped while the screen is hidden. onResume undoes each of these.
            mLocationOverlay.disableMyLocation();
            mLocationOverlay.disableCompass();
            app.mBMapMan.stop();
        } catch (Exception e) {
            MyLog.e("MapWayActivity", "169报错");
        }

        super.onPause();
    }

    /**
     * 当程序再次启动，返回结果，调用此方法
     */
    @Override
    protected void onResume() {
        try {
            // 开始定位
            app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
            mLocationOverlay.enableMyLocation();
            mLocationOverlay.enableCompass();

            app.mBMapMan.start();
        } catch (Exception e) {
            MyLog.e("MapWayActivity", "184报错");
        }

        super.onResume();
    }

    /**
     * 是否显示路线
     */
    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this answer; this screen reports that no route is displayed.
        return false;
    }
}
