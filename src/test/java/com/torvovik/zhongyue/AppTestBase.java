package com.torvovik.zhongyue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torvovik.zhongyue.app.AppSession;
import com.torvovik.zhongyue.data.ZhongYueDBHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	/** Runs the main looper until cond holds, while the screens' worker threads talk to the stub server. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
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
		return String.join("|", texts(d.getWindow().getDecorView()));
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static void item(Activity a, int id, int pos) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, pos, pos);
		idle();
	}

	/** Presses a button (AlertDialog.BUTTON_*) of the newest alert. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	public static void ok() {
		press(AlertDialog.BUTTON_POSITIVE);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Starts the activity that from started last, which must be c. */
	public static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = next(from);
		assertEquals(c.getName(), cls(i));
		return start(c, i);
	}

	/** The drawable resource an image view shows. */
	public static int image(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	public static int image(Activity a, int id) {
		return image((ImageView) a.findViewById(id));
	}

	/** A list's or grid's adapter without its header and footer views. */
	public static ListAdapter adapter(AdapterView<?> v) {
		Object a = v.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : (ListAdapter) a;
	}

	public static int count(AdapterView<?> v) {
		return adapter(v) == null ? 0 : adapter(v).getCount();
	}

	public static int count(Activity a, int id) {
		return count((AdapterView<?>) a.findViewById(id));
	}

	/** The rows of a list or grid, each as its visible texts joined by "|". */
	public static List<String> rows(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(v); i++)
			out.add(String.join("|", texts(adapter(v).getView(i, null, v))));
		return out;
	}

	public static List<String> rows(Activity a, int id) {
		return rows((AdapterView<?>) a.findViewById(id));
	}

	/** Taps the row of a city list whose c_title is title. */
	public static void pick(ListView list, String title) {
		for (int k = 0; ; k++)
			if (title.equals(((Map<?, ?>) list.getItemAtPosition(k)).get("c_title"))) {
				list.performItemClick(null, k, k);
				return;
			}
	}

	public List<Map<String, Object>> wrong() {
		return new ZhongYueDBHelper(app, "ZhongYue.db", null).selectWrongRecords();
	}

	/** Runs a bll call with a main-looper handler and returns the obj of the first message that has one. */
	public static String ask(Consumer<Handler> call) {
		Object[] got = new Object[1];
		call.accept(new Handler(Looper.getMainLooper(), m -> (got[0] = m.obj) != null));
		until(() -> got[0] != null);
		return got[0].toString();
	}

	/** Runs call while a throwaway SOAP server answers every request with children inside the reply element (null: 404). */
	public static <T> T replying(String children, Supplier<T> call) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><R>" + children
					+ "</R></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(children == null ? 404 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		try {
			return proxied(s.getAddress().getPort(), call);
		} finally {
			s.stop(0);
		}
	}

	/** Runs call with no network: the http(s) proxy port is a closed one. */
	public static <T> T offline(Supplier<T> call) throws IOException {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		return proxied(port, call);
	}

	private static <T> T proxied(int port, Supplier<T> call) {
		String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
		try {
			System.setProperty("http.proxyPort", "" + port);
			System.setProperty("https.proxyPort", "" + port);
			return call.get();
		} finally {
			System.setProperty("http.proxyPort", http);
			System.setProperty("https.proxyPort", https);
		}
	}

	public static Address place(String city, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setLocality(city);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setAddressLine(0, city);
		return a;
	}

	/** The device's geocoder: every lookup, by name or by point, answers the places in answer. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		public static List<Address> answer = new ArrayList<Address>();

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
			l.onGeocode(answer);
		}

		@Implementation
		protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener l) {
			l.onGeocode(answer);
		}
	}
}
