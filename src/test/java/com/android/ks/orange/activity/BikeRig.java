package com.android.ks.orange.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.Harness;
import com.android.ks.orange.AppStart;
import com.android.ks.orange.R;

import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.BikeDevice;
import com.android.ks.orange.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * What the bike tests share: a rider signed in on the stand-in server (registered and logged in
 * through its REST API, profile kept in the app's user table as after the app's own sign-in), a
 * phone with Bluetooth LE switched on, and waits that run the main looper.
 */
final class BikeRig {

	final Application app = RuntimeEnvironment.getApplication();
	final StubServer server = StubServer.get();
	String accountId;

	/** A new process on a phone with Bluetooth LE switched on. */
	BikeRig() {
		AppStart.freshProcess();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BikeDevice.adapter()).setEnabled(true);
		// As on a phone, unbinding does not report a disconnection.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** Registers a rider and signs in; weight "" leaves the profile without one. */
	BikeRig signIn(String weight) throws Exception {
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		Harness.User rider = Harness.keep(Harness.user(Harness.clientToken(), phone, "ride1234", null));
		accountId = rider.id;
		AppPrefs.getInstance().setRefreshToken(rider.refresh);
		CacheManager.cache = null;
		SportsDao dao = new SportsDao();
		dao.saveUser(accountId, "10001", "Rider", server.url() + "/avatar.png", phone, "", "", "1", "175", "", "",
				"", "", "", "", "1990-01-01", 60f);
		dao.updateUserField("weight", weight);
		return this;
	}

	/**
	 * Binds a bike to the rider on the server and keeps it in the `devide` table as the startup
	 * sync does; returns the table row.
	 */
	HashMap<String, Object> boundBike(String mac, String alias) throws Exception {
		JSONObject device = Harness.post(ApiUrls.BIND_DEVICE_URL + AppPrefs.getInstance().getAccessTokenPwd(),
				Harness.json(new JSONObject().put("uuid", "11111").put("type", "4").put("name", BikeDevice.NAME).put("mac", mac)))
				.getJSONObject("userDevice");
		savedBike(device.getString("transient_id"), device.getString("deviceId"), alias, mac);
		return new SportsDao().getDevices("4").get(0);
	}

	/** GET with the rider's token appended; the body. */
	String get(String url) throws Exception {
		try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder()
				.url(url + AppPrefs.getInstance().getAccessTokenPwd()).build()).execute()) {
			return r.body().string();
		}
	}

	/** A bike this rider bound before (a `devide` row, as the startup sync stores it). */
	void savedBike(String transientId, String deviceId, String alias, String mac) {
		new SportsDao().insertDevice(transientId, deviceId, "4", BikeDevice.NAME, alias, mac, null, null);
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		OPEN.add(0, c);
		idle();
		return c;
	}

	private static final List<ActivityController<?>> OPEN = new ArrayList<>();

	/** Destroys every screen the test opened, as leaving the app would (they keep static state). */
	static void closeAll() {
		for (ActivityController<?> c : OPEN) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished and destroyed by the app itself
			}
		}
		OPEN.clear();
		// The system unbinds what destroyed screens left bound; the services stop their threads.
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
			app.unbindService(c);
		}
		idle();
	}

	/** Opens the screen the activity started last. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + next, next != null && next.getComponent().getClassName().equals(screen.getName()));
		return open(screen, next);
	}

	/** Taps the first bike of the bike screen's connect dialog. */
	static void pickSavedBike() {
		ListView list = dialog().findViewById(R.id.lv_device);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	interface Check {
		boolean ok();
	}

	/** Runs the main looper until the check holds (work on other threads, e.g. HTTP) or fails after 10 s. */
	static void await(String what, Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** The requests the server got whose path starts with this (after /api/), as "METHOD path body". */
	List<String> sent(String pathStart) {
		List<String> out = new ArrayList<>();
		for (StubServer.Request r : server.requests()) {
			if (r.path.startsWith("/api/" + pathStart)) {
				out.add(r.method + " " + r.path + " " + r.body);
			}
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void click(Dialog d, int id) {
		View v = d.findViewById(id);
		assertTrue(v.performClick());
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
