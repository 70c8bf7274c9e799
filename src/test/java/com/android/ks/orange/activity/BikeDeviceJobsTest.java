/*
 * Drives the bike screens under Robolectric against a simulated Bluetooth bike (BikeDevice) and
 * wheel sensor (WheelSensor), covering scanning and binding, renaming and deleting a saved bike,
 * the help pages, a video ride and the line page. Each test signs in through the rig first, then
 * opens screens with open, picks up each screen they start with follow, and moves the clock with
 * idle or idleFor. Results are checked in three places: requests the stub server recorded
 * (rig.sent), device rows saved through SportsDao, and the views and toasts on screen. The field
 * ride holds the bike screen between steps, and BikeCase closes every screen after each test.
 */
package com.android.ks.orange.activity;

import static com.android.ks.orange.activity.BikeRig.await;
import static com.android.ks.orange.activity.BikeRig.click;
import static com.android.ks.orange.activity.BikeRig.dialog;
import static com.android.ks.orange.activity.BikeRig.follow;
import static com.android.ks.orange.activity.BikeRig.idle;
import static com.android.ks.orange.activity.BikeRig.idleFor;
import static com.android.ks.orange.activity.BikeRig.open;
import static com.android.ks.orange.activity.BikeRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.VideBean;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.BikeDevice;
import com.android.ks.orange.stub.WheelSensor;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/** Jobs S5–S9 and S13: finding, binding and managing the bike; help pages; video ride. */
public class BikeDeviceJobsTest extends BikeCase {

	/**
	 * Every BikeDevice here uses this address, and the assertions look for it in saved rows and
	 * request bodies.
	 */
	static final String MAC = "C4:BE:84:00:00:02";
	/**
	 * Set by scanAndLink or by the test itself; s5 and s6 read it after other screens have opened,
	 * so it must be set before then.
	 */
	ActivityController<BicycleActivity> ride;

	/** Bike screen → "other bike" → Bluetooth help → scan; the bike is found, picked and ridden. */
	private ActivityController<NewDeviceScanActivity> scanAndPick(BikeDevice bike) {
		ActivityController<NewDeviceScanActivity> scan = scanAndLink(bike);
		bike.pedal(3, 12, 0); // the bike reports a ride once pedalled
		// Lets the screens handle the pedalled data before the caller checks anything.
		idle();
		return scan;
	}

	/** Bike screen → "other bike" → Bluetooth help → scan; the bike is found and picked, and links. */
	private ActivityController<NewDeviceScanActivity> scanAndLink(BikeDevice bike) {
		// Kept in the field so callers can inspect the bike screen after the scan has finished.
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		// The first dialog on the bike screen offers the "other bike" choice that leads to the
		// Bluetooth help page.
		click(dialog(), R.id.tv_other);
		ActivityController<BlueToothConnectHelpActivity> help = follow(ride.get(), BlueToothConnectHelpActivity.class);
		ActivityController<NewDeviceScanActivity> scan = follow(help.get(), NewDeviceScanActivity.class);
		// The bike advertises before the clock moves, so the scan sees it inside its window.
		bike.advertise(-60);
		idleFor(10000); // the scan runs 10 s
		ListView list = scan.get().findViewById(R.id.list);
		// Exactly one row is expected: repeated advertisements from the same bike must not add
		// rows.
		assertEquals(1, list.getAdapter().getCount());
		// Clicks row 0 with a view built fresh from the adapter, as a tap on the first item would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertTrue(bike.linked());
		return scan;
	}

	@Test
	public void s5_newBikeIsBoundUnderAnAlias() throws Exception {
		rig.signIn("60");
		BikeDevice bike = new BikeDevice(MAC);
		ActivityController<NewDeviceScanActivity> scan = scanAndPick(bike);
		Dialog name = dialog();
		((EditText) name.findViewById(R.id.edt_device_name)).setText("Blue");
		click(name, R.id.tv_cancel); // submit
		// The scan screen finishing is the only sign here that binding has completed.
		await("bound", () -> scan.get().isFinishing());
		assertEquals(BicycleActivity.class.getName(),
				shadowOf(scan.get()).getNextStartedActivity().getComponent().getClassName());
		// The first saved row must hold both the address and the alias typed into the dialog.
		HashMap<String, Object> row = new SportsDao().getDevices("4").get(0);
		assertEquals(MAC, row.get("mac"));
		assertEquals("Blue", row.get("nickName"));
		// The bike screen takes the newly saved device id as its connected device.
		assertEquals(row.get("deviceId"), ride.get().currentConnectbleDeviceId);
		assertTrue(rig.sent("service/user_device/register").get(0).contains(MAC));
		assertTrue(rig.sent("service/user_device/alias").get(0).contains("\"deviceAlias\":\"Blue\""));
	}

	@Test
	public void knownBikeGoesStraightBack() throws Exception {
		// The bike is stored beforehand, so picking it must skip the register and alias calls.
		rig.signIn("60").savedBike("t-2", "d-2", "Red", MAC);
		ActivityController<NewDeviceScanActivity> scan = scanAndPick(new BikeDevice(MAC));
		assertTrue(scan.get().isFinishing());
		assertEquals(rig.app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
		// The prefix covers both register and alias, so an empty list means neither was sent.
		assertTrue(rig.sent("service/user_device").isEmpty());
	}

	@Test
	public void scanWithNoBikeAroundSaysSo() throws Exception {
		rig.signIn("60");
		// Opened on its own, without a bike screen behind it.
		ActivityController<NewDeviceScanActivity> scan = open(NewDeviceScanActivity.class,
				new Intent(rig.app, NewDeviceScanActivity.class).putExtra("isGameActivity", true));
		// Lets the whole scan window pass with nothing advertising.
		idleFor(10000);
		assertEquals(rig.app.getString(R.string.no_device_please_research), text(scan.get(), R.id.tv_display));
	}

	/** The rider picks the bike and goes back before riding it: 15 s later the bike is still linked. */
	@Test
	public void backWhileTheBikeConnectsKeepsItLinked() throws Exception {
		rig.signIn("60");
		BikeDevice bike = new BikeDevice(MAC);
		ActivityController<NewDeviceScanActivity> scan = scanAndLink(bike);
		// Back is pressed while the link is still being set up.
		scan.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(scan.get().isFinishing());
		scan.pause().stop().destroy();
		// Runs past the 15 s named above, so any delayed disconnect would already have fired.
		idleFor(16000);
		assertTrue(bike.linked());
	}

	/** A scan without the bike screen behind it (as from the game): a picked bike cannot connect, and after 15 s it says so. */
	@Test
	public void pickWithoutTheBikeScreenSaysConnectFailed() throws Exception {
		rig.signIn("60");
		BikeDevice bike = new BikeDevice(MAC);
		ActivityController<NewDeviceScanActivity> scan = open(NewDeviceScanActivity.class,
				new Intent(rig.app, NewDeviceScanActivity.class).putExtra("isGameActivity", true));
		bike.advertise(-60);
		idleFor(10000);
		ListView list = scan.get().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// 15 s from the pick gives the connect attempt time to fail and report it.
		idleFor(15000);
		assertEquals(rig.app.getString(R.string.connect_fail_please_try), text(scan.get(), R.id.tv_display));
		assertFalse(bike.linked());
	}

	/** A phone that gives no Bluetooth adapter: the scan says Bluetooth LE is not supported, and back leaves it. */
	@Test
	public void scanWithoutABluetoothAdapterCanBeLeft() throws Exception {
		rig.signIn("60");
		// Must be set before the scan opens, so that its onCreate finds no adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<NewDeviceScanActivity> scan = open(NewDeviceScanActivity.class,
				new Intent(rig.app, NewDeviceScanActivity.class).putExtra("isGameActivity", true));
		assertEquals(rig.app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		scan.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(scan.get().isFinishing());
		scan.pause().stop().destroy();
		assertTrue(scan.get().isDestroyed());
	}

	@Test
	public void s6_deviceDetailRenameAndDelete() throws Exception {
		rig.signIn("60");
		// The returned row is what the detail screen receives as its "data" extra.
		HashMap<String, Object> row = rig.boundBike(MAC, "Red");
		BikeDevice bike = new BikeDevice(MAC);
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		BikeRig.pickSavedBike();
		bike.pedal(240, 15, 0);
		idle();
		// Ending the ride opens a confirm dialog; confirming uploads the ride that later shows as
		// the latest use.
		ride.get().findViewById(R.id.actionbar_right).performClick();
		click(dialog(), R.id.tv_ok); // one finished ride: a latest use
		await("ride", () -> !rig.sent("datacenter/collect/").isEmpty());

		ActivityController<BicycleBLEDetailActivity> detail = open(BicycleBLEDetailActivity.class,
				new Intent(rig.app, BicycleBLEDetailActivity.class).putExtra("data", row));
		BicycleBLEDetailActivity d = detail.get();
		assertEquals("Red", text(d, R.id.alias));
		assertEquals(MAC, text(d, R.id.device_mac));
		// The latest-use time becomes visible only after the ride lookup returns.
		await("latest use", () -> d.findViewById(R.id.time1).getVisibility() == View.VISIBLE);

		d.findViewById(R.id.alias).performClick();
		Dialog rename = dialog();
		((EditText) rename.findViewById(R.id.edt_device_name)).setText("Blue7");
		click(rename, R.id.tv_ok);
		await("renamed", () -> text(d, R.id.alias).equals("Blue7"));
		assertEquals("Blue7", new SportsDao().getDevices("4").get(0).get("nickName"));

		// Deletion removes the local row and sends the server request; the recorded request text
		// starts with its method, expected to be HEAD.
		d.findViewById(R.id.btn_delete).performClick();
		click(dialog(), R.id.tv_ok);
		await("deleted", d::isFinishing);
		assertTrue(new SportsDao().getDevices("4").isEmpty());
		assertTrue(rig.sent("datacenter/user_device/").get(0).startsWith("HEAD"));
		Intent back = shadowOf(d).getNextStartedActivity();
		// The screen started after the delete carries the deleted id under unbindDeviceId.
		assertEquals(row.get("deviceId"), back.getStringExtra("unbindDeviceId"));
		// Handing that intent to the bike screen is what makes it release the bike.
		ride.newIntent(back);
		idle();
		assertFalse(bike.linked()); // the ride screen let the deleted bike go
	}

	@Test
	public void renameNeedsTwoCharactersAndAFailureIsReported() throws Exception {
		// This device id is unknown to the server, so the rename request fails.
		rig.signIn("60").savedBike("t-3", "not-on-server", "Red", MAC);
		ActivityController<BicycleBLEDetailActivity> detail = open(BicycleBLEDetailActivity.class,
				new Intent(rig.app, BicycleBLEDetailActivity.class).putExtra("data", new SportsDao().getDevices("4").get(0)));
		detail.get().findViewById(R.id.alias).performClick();
		Dialog rename = dialog();
		EditText name = rename.findViewById(R.id.edt_device_name);
		name.setText("B");
		// A one-character name keeps OK disabled, and a five-character one passes.
		assertFalse(rename.findViewById(R.id.tv_ok).isEnabled());
		name.setText("Blue7");
		click(rename, R.id.tv_ok);
		await("failure", () -> rig.app.getString(R.string.submit_fail).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the dialog stays open and the old alias stays on screen.
		assertTrue(rename.isShowing());
		assertEquals("Red", text(detail.get(), R.id.alias));
	}

	@Test
	public void s7_legacyScanBindsAndUnbinds() throws Exception {
		rig.signIn("60");
		BikeDevice bike = new BikeDevice(MAC);
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		// The legacy scan is opened over a bike screen that is already open.
		ActivityController<DeviceScanActivity> scan = open(DeviceScanActivity.class,
				new Intent(rig.app, DeviceScanActivity.class));
		bike.advertise(-70);
		// A plain idle is enough here: unlike the newer scan, no timed window has to pass before
		// the list fills.
		idle();
		ListView list = scan.get().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		await("bound", () -> scan.get().isFinishing());
		assertEquals(rig.app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
		assertEquals(MAC, new SportsDao().getDevices("4").get(0).get("mac"));

		ActivityController<DeviceScanActivity> again = open(DeviceScanActivity.class,
				new Intent(rig.app, DeviceScanActivity.class));
		// Once a bike is bound, the same button unbinds it.
		again.get().findViewById(R.id.swap).performClick(); // "unbind"
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("unbound", () -> new SportsDao().getDevices("4").isEmpty());
		idle();
		assertEquals(rig.app.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());
		// After unbinding, the button reads "search" again, and Bluetooth is left enabled.
		assertEquals(rig.app.getString(R.string.search), text(again.get(), R.id.swap));
		assertTrue(BikeDevice.adapter().isEnabled());
	}

	@Test
	public void s8_earphoneHelpPagesSwitchTheRideToTheSensor() throws Exception {
		rig.signIn("60");
		// The sensor is plugged in before the bike screen opens, so the screen can detect it.
		new WheelSensor().plugIn(rig.app);
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		click(dialog(), R.id.tv_earphone_connect); // first use: the help pages
		ActivityController<EarphoneConnectHelpActivity> page1 = follow(ride.get(), EarphoneConnectHelpActivity.class);
		page1.get().findViewById(R.id.btn_next).performClick();
		ActivityController<EarphoneConnectHelpActivity2> page2 = follow(page1.get(), EarphoneConnectHelpActivity2.class);
		page2.get().findViewById(R.id.btn_next).performClick();
		idle();
		assertTrue(page2.get().isFinishing());
		// After the help pages the ride uses sport type 0, with the start button shown and the
		// connect tip set.
		assertEquals(0, ride.get().sportType);
		assertEquals(View.VISIBLE, ride.get().findViewById(R.id.btn_start_sport).getVisibility());
		assertEquals(rig.app.getString(R.string.ble_connect), text(ride.get(), R.id.con_tips));
	}

	@Test
	public void s9_videoRideCountsTheWheelAndIsUploaded() throws Exception {
		rig.signIn("60");
		WheelSensor sensor = new WheelSensor();
		sensor.plugIn(rig.app);
		// The lesson list is fetched straight from the stub server with an empty access token, so
		// the test uses the same lesson the screen would get.
		VideBean lessons = new Gson().fromJson(
				rig.get(ApiUrls.COACH_VIDEO_URL + "?page=1&pageSize=10&access_token="), VideBean.class);
		VideBean.CurDataBean lesson = lessons.getCurData().get(0);
		// Registers the lesson's URL with a 600000 ms duration and no preparation delay, so
		// playback can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rig.app, Uri.parse(lesson.getUrl())),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the video screen creates, so the test can check that it is playing.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		ActivityController<BicycleVideoActivity> video = open(BicycleVideoActivity.class,
				new Intent(rig.app, BicycleVideoActivity.class).putExtra("contentBean", lesson));
		sensor.spin(2);
		// The pattern accepts 3 or more turns: "2" fails, while "3", "9" and "12" pass.
		await("3 turns of the wheel", () -> text(video.get(), R.id.circle).matches("[3-9]|\\d\\d+"));
		assertTrue(player[0].isPlaying());
		// Ending the ride finishes the screen and sends the speed data and the summary.
		video.get().findViewById(R.id.btn_set_end).performClick();
		assertTrue(video.get().isFinishing());
		await("summary", () -> !rig.sent("datacenter/collect/").isEmpty());
		assertTrue(rig.sent("datacenter/sensor/sensor_speed/").get(0).contains("\"data\""));
		// The summary's mileage is expected to start with "0.0".
		assertTrue(rig.sent("datacenter/collect/").get(0).contains("\"sumMileage\":\"0.0"));
		// Only one motion_token request is expected, because speed and pulse share one record.
		assertEquals(1, rig.sent("datacenter/motion_token").size()); // speed and pulse go to one record
		assertFalse(rig.sent("datacenter/collect/").get(0).contains("%2520")); // spaces encoded once
	}

	@Test
	public void s13_bikeLinePageShows() {
		ActivityController<BicycleLineActivity> line = open(BicycleLineActivity.class,
				new Intent(rig.app, BicycleLineActivity.class));
		// One child under the content view means the page set its layout.
		assertEquals(1, ((android.view.ViewGroup) line.get().findViewById(android.R.id.content)).getChildCount());
		assertFalse(line.get().isFinishing());
	}
}
