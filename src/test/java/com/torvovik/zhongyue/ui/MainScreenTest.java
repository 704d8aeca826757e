/*
 * Main-screen checks: choosing a city from the area list, choosing a vehicle, exiting with the
 * choices saved, the message badge, and the hotline call. bar reads the texts in the area and
 * vehicle selectors into one pipe-joined string such as "大连|小车", which is how a choice is seen
 * from the main screen. The choosing screens finish without starting another screen, and the main
 * screen shows the choice after a pause and resume.
 */
package com.torvovik.zhongyue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.torvovik.zhongyue.AppTestBase;
import com.torvovik.zhongyue.R;
import com.torvovik.zhongyue.app.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainScreenTest extends AppTestBase {
	static String bar(MainActivity a) {
		return String.join("|", texts(a.findViewById(R.id.area_select_ll))) + "|" + String.join("|", texts(a.findViewById(R.id.car_select_ll)));
	}

	// The city list from the main screen (hot cities, then A-Z from the local DB, one-city letters too).
	@Test
	public void chooseCity() throws Exception {
		installDb();
		// Built with a controller instead of start, so the test can pause and resume the screen
		// after a choice.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.area_select_ll).performClick();
		AreaSelectionActivity area = start(AreaSelectionActivity.class, next(main.get()));
		// No dialog is shown while the city list opens.
		assertNull(ShadowDialog.getLatestDialog());
		ListView list = area.findViewById(R.id.area_list);
		// Hot cities come first, then each letter that has cities followed by its cities,
		// including letters with only one city such as B and D.
		assertEquals("热门城市|北京|上海|重庆|杭州|广州|深圳|B|北京|C|重庆|成都|长沙|D|大连|F|福州|G|广州|贵阳|H|杭州|哈尔滨|合肥"
				+ "|J|济南|K|昆明|L|兰州|N|南京|南昌|Q|青岛|S|上海|深圳|苏州|T|天津|W|武汉|X|西安|厦门|Y|银川|Z|郑州", String.join("|", rows(list)));
		// Picking a letter header leaves the screen open. Picking a city finishes it without
		// starting anything.
		pick(list, "D");
		assertFalse(area.isFinishing());
		pick(list, "大连");
		assertTrue(area.isFinishing());
		assertNull(next(area));
		main.pause().resume();
		assertEquals("大连|小车", bar(main.get()));
	}

	// The chosen vehicle shows on the main screen; exit saves city and vehicle, read back on the next start.
	@Test
	public void chooseVehicleAndExit() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// With no choice made yet, the bar reads 上海 and 小车.
		assertEquals("上海|小车", bar(main.get()));
		chooseCityAndCar("12", "大连", "191", "小车");
		main.get().findViewById(R.id.car_select_ll).performClick();
		ModelsSelectActivity models = start(ModelsSelectActivity.class, next(main.get()));
		// big_car appears on the bar as 货车 and switches the vehicle picture to the truck drawing.
		models.findViewById(R.id.big_car).performClick();
		assertTrue(models.isFinishing());
		assertNull(next(models));
		main.pause().resume();
		assertEquals("大连|货车", bar(main.get()));
		assertEquals(R.drawable.car_truck_im, image(main.get(), R.id.car_im));
		// Back asks for confirmation. Confirming kills the process, which Robolectric records
		// instead of performing.
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确认退出？|确定|取消", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// With the session choices cleared, the fresh main screen can only show 大连 and 货车 from
		// what exit saved.
		AppSession.nowCity = null;
		AppSession.nowDrive = null;
		assertEquals("大连|货车", bar(Robolectric.buildActivity(MainActivity.class).setup().get()));
	}

	// The badge from the update check, then from the unread count alone; hotline call; exit cancelled.
	@Test
	public void badgesAndDialogs() throws Exception {
		chooseCityAndCar("4", "上海", "191", "小车");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id set here is the one the badge check runs with.
		shadowOf(tm).setDeviceId("12345");
		MainActivity main = start(MainActivity.class);
		until(() -> image(main, R.id.even_more_new_im) == R.drawable.message_center_with_update);
		main.findViewById(R.id.hot_line_im).performClick();
		// Confirming the hotline dialog starts ACTION_CALL to the number with its spaces removed.
		assertEquals("拨打400 123 4567电话咨询？|确定|取消", dialogText());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = next(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancelling the exit dialog dismisses it and leaves the screen running.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(dialogText());
		assertFalse(main.isFinishing());
		// Version name 1.1 and a different device id set up the second round, where the same
		// with-update picture is expected again.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		shadowOf(tm).setDeviceId("861100000000001");
		MainActivity fresh = start(MainActivity.class);
		until(() -> image(fresh, R.id.even_more_new_im) == R.drawable.message_center_with_update);
	}
}
