/*
 * Covers job G12 on the game's device screen: finding a bike by a BLE scan and binding it, showing
 * an already bound bike and unbinding it, and turning away a phone without Bluetooth LE. Each test
 * signs in through the shared rig, opens the scan screen, and checks the screen, the requests the
 * test server received and the local device rows of type 4. The screen's controller is kept in a
 * field so it can be torn down after each test.
 */
package com.android.ks.orange.activity;

import static com.android.ks.orange.activity.BikeRig.await;
import static com.android.ks.orange.activity.BikeRig.click;
import static com.android.ks.orange.activity.BikeRig.dialog;
import static com.android.ks.orange.activity.BikeRig.idle;
import static com.android.ks.orange.activity.BikeRig.idleFor;
import static com.android.ks.orange.activity.BikeRig.open;
import static com.android.ks.orange.activity.BikeRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.BikeDevice;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Job G12: finding and binding the game's bike (GameDeviceScanActivity), and unbinding it. */
public class GameDeviceJobsTest extends BikeCase {

	static final String MAC = "C4:BE:84:00:00:12";
	/**
	 * Set by each test when it opens the screen; it stays null if a test fails before that.
	 */
	ActivityController<GameDeviceScanActivity> scan;

	@After
	public void closeScan() {
		// Skips the teardown when no screen was opened or the app already destroyed it, since
		// destroying it twice would throw.
		if (scan != null && !scan.get().isDestroyed()) {
			scan.pause().stop().destroy();
		}
	}

	private ListView scanFinds(BikeDevice bike) {
		// The bike starts advertising; the screen's scan only returns its results when the 10 s
		// run ends.
		bike.advertise(-60);
		idleFor(10000); // the scan runs 10 s
		ListView list = scan.get().findViewById(R.id.list);
		// Exactly one result is expected: the single advertising bike, with no duplicate entries.
		assertEquals(1, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void g12_pickTheBikeFoundAndItIsBound() throws Exception {
		rig.signIn("60");
		BikeDevice bike = new BikeDevice(MAC);
		// With this flag the bike's frames arrive through the older callback, which the binding
		// depends on.
		bike.olderAndroid = true; // the frames that bind it come through the older callback
		scan = open(GameDeviceScanActivity.class, new Intent(rig.app, GameDeviceScanActivity.class));
		ListView list = scanFinds(bike);
		View item = list.getAdapter().getView(0, null, list);
		assertEquals(MAC, ((TextView) item.findViewById(R.id.device_address)).getText().toString());
		assertEquals(BikeDevice.NAME, ((TextView) item.findViewById(R.id.device_name)).getText().toString());
		// Tapping the found bike links to it; the binding itself waits for the bike's frames.
		list.performItemClick(item, 0, 0);
		idle();
		assertTrue(bike.linked());
		// Pedal frames prove the link, after which the screen registers the bike and finishes with
		// the bind_success toast.
		bike.pedal(3, 12, 0); // its frames say it is linked
		await("bound", () -> scan.get().isFinishing());
		assertEquals(rig.app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());

		List<String> bound = rig.sent("service/user_device/register");
		assertEquals(1, bound.size());
		// One register request, with the bike's address and type 4.
		assertTrue(bound.get(0), bound.get(0).contains("\"mac\":\"" + MAC + "\"") && bound.get(0).contains("\"type\":\"4\""));
		HashMap<String, Object> row = new SportsDao().getDevices("4").get(0);
		assertEquals(MAC, row.get("mac"));
		assertEquals(BikeDevice.NAME, row.get("name"));
	}

	@Test
	public void g12_aBoundBikeIsShownAndCanBeUnbound() throws Exception {
		rig.signIn("60");
		// The bike is bound on the server and stored locally first, so the screen opens showing it
		// and hides the search list.
		HashMap<String, Object> row = rig.boundBike(MAC, "Red");
		scan = open(GameDeviceScanActivity.class, new Intent(rig.app, GameDeviceScanActivity.class));
		assertEquals(rig.app.getString(R.string.device_id) + MAC, text(scan.get(), R.id.device_mac));
		ListView list = scan.get().findViewById(R.id.list);
		assertEquals(View.GONE, list.getVisibility());

		// swap asks to unbind with the del_device prompt; btn_ok confirms it.
		scan.get().findViewById(R.id.swap).performClick();
		assertEquals(rig.app.getString(R.string.del_device), text(dialog(), R.id.tv_display));
		click(dialog(), R.id.btn_ok);
		// Unbinding runs off the main thread, and the list showing again marks the end.
		await("unbound", () -> list.getVisibility() == View.VISIBLE);
		// The unbind request for the row's transient_id is recorded with the HEAD method, and the
		// local row is removed.
		assertTrue(rig.sent("datacenter/user_device/" + row.get("transient_id")).get(0).startsWith("HEAD"));
		assertTrue(new SportsDao().getDevices("4").isEmpty());
		// It searches again at once.
		scanFinds(new BikeDevice(MAC));
	}

	@Test
	public void g12_aPhoneWithoutBluetoothLeIsTurnedAway() throws Exception {
		rig.signIn("60");
		// The phone loses the Bluetooth LE feature, set on by the rig, before the screen is
		// opened.
		shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		scan = open(GameDeviceScanActivity.class, new Intent(rig.app, GameDeviceScanActivity.class));
		assertEquals(rig.app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		// The screen shows ble_not_supported and finishes itself as soon as it is created.
		assertTrue(scan.get().isFinishing());
	}
}
