/*
 * Robolectric tests that drive the start-up screens: the splash screen, the guide pages, city
 * selection with and without a location fix, and vehicle selection. They then check what lands in
 * AppSession, the database and the ZhongYue.properties file. The locate helper fakes the device
 * position and the geocoder answer before it opens the city screen. The tests advance the main
 * looper so that delayed work and asynchronous replies can run. Every test except launch installs
 * the database first.
 */
package com.torvovik.zhongyue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

@Config(shadows = AppTestBase.DeviceGeocoder.class)
public class StartFlowTest extends AppTestBase {
	/**
	 * Opens the city screen as on first launch and accepts the location prompt. The reported city
	 * comes from DeviceGeocoder.answer, not from the fix's coordinates, which are the same on
	 * every call. With city null no last known fix is set, so MKLocationManager posts nothing and
	 * only the time-out can end the search.
	 */
	private AreaSelectionActivity locate(String city) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.91);
		fix.setLongitude(121.61);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, city == null ? null : fix);
		DeviceGeocoder.answer = List.of(place(city, 38.91, 121.61));
		AreaSelectionActivity area = start(AreaSelectionActivity.class, new Intent(app, AreaSelectionActivity.class).putExtra("firstLaunch", true));
		assertEquals("是否允许众阅使用您的地理位置信息？|是|否", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		return area;
	}

	// First launch copies the database and opens the guide; a later one restores the signed-in user.
	@Test
	public void launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LodingActivity splash = Robolectric.buildActivity(LodingActivity.class, launcher).setup().get();
		// The splash screen copies ZhongYue.db into place by itself; this test never calls
		// installDb.
		assertTrue(app.getDatabasePath("ZhongYue.db").exists());
		// Nothing is started before the delay runs. Three seconds of looper time later the guide
		// opens, because no user is stored yet.
		assertNull(next(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(GuideActivity.class.getName(), cls(next(splash)));
		assertTrue(splash.isFinishing());
		assertNull(AppSession.nowUser);
		ZhongYueDBHelper db = new ZhongYueDBHelper(app, "ZhongYue.db", null);
		// Two users are stored, and the restored one is lisi, the row with u_state 1, not the
		// first row inserted.
		db.insertUserRecords(row("u_id", "6", "u_name", "zhangsan", "u_state", "0"));
		db.insertUserRecords(row("u_id", "7", "u_name", "lisi", "u_state", "1"));
		// A second start, now with users in the database, restores the session user during setup,
		// before any delay, and then opens MainActivity instead of the guide.
		splash = Robolectric.buildActivity(LodingActivity.class, launcher).setup().get();
		assertEquals("lisi", AppSession.nowUser.get("u_name"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), cls(next(splash)));
	}

	// Guide -> city -> vehicle -> back to the city screen -> main screen, which saves both.
	@Test
	public void firstLaunchSetup() throws Exception {
		installDb();
		GuideActivity guide = start(GuideActivity.class);
		Button sure = guide.findViewById(R.id.btn_sure);
		// Two taps page through the guide. The button reads 开始体验 only on the last page, and only
		// the third tap opens the city screen.
		sure.performClick();
		sure.performClick();
		assertEquals("开始体验", sure.getText().toString());
		assertNull(next(guide));
		sure.performClick();
		// Kept as a controller so that the vehicle screen's result can later be delivered to it
		// with newIntent.
		ActivityController<AreaSelectionActivity> area = Robolectric.buildActivity(AreaSelectionActivity.class, next(guide)).setup();
		// Refusing location leaves the city to be picked from the list.
		press(AlertDialog.BUTTON_NEGATIVE);
		pick(area.get().findViewById(R.id.area_list), "杭州");
		Intent i = next(area.get());
		// The first-launch flag travels on to the vehicle screen.
		assertTrue(i.getBooleanExtra("firstLaunch", false));
		ModelsSelectActivity models = start(ModelsSelectActivity.class, i);
		models.findViewById(R.id.bus_car).performClick();
		assertTrue(models.isFinishing());
		// The vehicle screen hands its intent back to the existing city screen, which finishes and
		// opens the main screen.
		area.newIntent(next(models));
		assertTrue(area.get().isFinishing());
		MainActivity main = start(MainActivity.class, next(area.get()));
		// The main screen shows the chosen 杭州 and 客车, and both are saved to ZhongYue.properties as
		// c_id 7 and t_id 192.
		assertTrue(screen(main).startsWith("杭州|众悦学车|客车|"));
		Properties p = new Properties();
		p.load(app.openFileInput("ZhongYue.properties"));
		assertEquals("7", p.get("c_id"));
		assertEquals("192", p.get("t_id"));
	}

	// Locate me lists the located city under "我猜您在", selected, and the title button goes on.
	@Test
	public void locateMe() throws Exception {
		installDb();
		AreaSelectionActivity area = locate("大连市");
		ListView list = area.findViewById(R.id.area_list);
		// The located 大连市 is listed as 大连 under 我猜您在, ahead of the hot-city section, and becomes
		// AppSession.nowCity with c_id 12.
		until(() -> String.join("|", rows(list)).startsWith("我猜您在|大连|热门城市|北京|"));
		assertNull(dialogText());
		assertEquals("12", AppSession.nowCity.get("c_id"));
		ImageView ok = area.findViewById(R.id.cancel_bt);
		// With a city set, the title button shows the ok image and leads to vehicle selection.
		assertEquals(R.drawable.ok_title_bt, image(ok));
		ok.performClick();
		assertEquals(ModelsSelectActivity.class.getName(), cls(next(area)));
	}

	// Locate me failures: a city not in the table, no city chosen, and no position at all (time-out).
	@Test
	public void locateMeFailures() throws Exception {
		installDb();
		// A city missing from the table raises an alert, leaves out the 我猜您在 section and sets no
		// city.
		AreaSelectionActivity area = locate("乌鲁木齐市");
		until(() -> "没有找到对应的城市信息|确定".equals(dialogText()));
		assertTrue(String.join("|", rows(area.findViewById(R.id.area_list))).startsWith("热门城市|"));
		assertNull(AppSession.nowCity);
		// Confirming with no city chosen only raises an alert; no screen opens.
		area.findViewById(R.id.cancel_bt).performClick();
		assertEquals("请先选择城市|确定", dialogText());
		assertNull(next(area));
		locate(null);
		// No fix ever arrives, so each pass advances the looper by one second until the location
		// time-out shows 定位失败.
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "定位失败|确定".equals(dialogText());
		});
	}
}
