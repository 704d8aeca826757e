package com.torvovik.zhongyue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvovik.zhongyue.app.AppSession;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh session, the device's id, and helpers to drive screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String DEVICE_ID = "860000000000001";
	protected Application app;

	@Before
	public void resetDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppSession.nowUser = null;
		AppSession.nowCity = null;
		AppSession.nowDrive = null;
		AppSession.IMEI = null;
		AppSession.neededUpdate = -1;
		AppSession.isOffLine = false;
		AppSession.myMKAddrInfo = null;
		AppSession.QQ_OpenId = null;
		AppSession.Code = 0;
		AppSession.storePath = app.getExternalCacheDir().getPath() + "/ZhongYue/";
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** Copies the bundled database as the launch screen does on first launch. */
	public void installDb() throws Exception {
		File file = app.getDatabasePath("ZhongYue.db");
		file.getParentFile().mkdirs();
		try (InputStream in = app.getAssets().open("ZhongYue.db"); OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
	}

	/** The session as the city and vehicle screens leave it. */
	public static void chooseCityAndCar(String cId, String cTitle, String tId, String tName) {
		AppSession.nowCity = new HashMap<String, Object>();
		AppSession.nowCity.put("c_id", cId);
		AppSession.nowCity.put("c_title", cTitle);
		AppSession.nowCity.put("c_startletter", "S");
		AppSession.nowDrive = new HashMap<String, Object>();
		AppSession.nowDrive.put("t_id", tId);
		AppSession.nowDrive.put("t_name", tName);
		AppSession.nowDrive.put("t_license", "");
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	/** Runs the main looper until cond holds, while the screens' worker threads talk to the stub server. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the screen started, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The message of the newest dialog shown, or null. */
	public static String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		List<String> texts = texts(d.getWindow().getDecorView());
		return String.join("|", texts);
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static String screen(Activity a) {
		return String.join("|", texts(a.getWindow().getDecorView()));
	}

	public static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i].toString(), kv[i + 1]);
		return m;
	}
}
