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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.SportCacheDataEntity;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.UploadCacheDao;
import com.android.ks.orange.stub.BikeDevice;
import com.android.ks.orange.stub.WheelSensor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs S1–S4: rides on the BLE bike and with the earphone wheel sensor. */
public class BikeRideJobsTest extends BikeCase {

	static final String MAC = "C4:BE:84:00:00:01";
	/**
	 * Controller of the bike screen under test; s4 hands it the chooser's result intent through
	 * newIntent, so it must stay the same screen that was opened.
	 */
	ActivityController<BicycleActivity> ride;

	/** BicycleActivity linked to the saved bike through the connect dialog. */
	private BicycleActivity rideOnBike(BikeDevice bike) {
		// Opening the screen shows the connect dialog at once, so the latest dialog right after
		// open is the chooser.
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		// Kept before picking, because pickSavedBike may leave another dialog as the latest one.
		Dialog chooser = dialog();
		BikeRig.pickSavedBike();
		assertTrue(bike.linked());
		// Linking to the bike must also close the chooser, or later dialog() calls would still see
		// it.
		assertFalse(chooser.isShowing());
		return ride.get();
	}

	@Test
	public void s1_rideWithSavedBleBikeIsUploaded() throws Exception {
		// Weight "60" is stored in the profile; the bike receives it as its weight, as the check
		// after linking shows.
		rig.signIn("60").boundBike(MAC, "Red");
		BikeDevice bike = new BikeDevice(MAC);
		// Sport tab → spinning-bike tile.
		ActivityController<MainActivity> main = open(MainActivity.class, new Intent(rig.app, MainActivity.class));
		// The spinning tile starts the bike screen; follow opens the intent the main screen
		// started last.
		main.get().findViewById(R.id.sport_spinning).performClick();
		ride = follow(main.get(), BicycleActivity.class);
		BikeRig.pickSavedBike();
		BicycleActivity a = ride.get();
		assertTrue(bike.linked());
		assertEquals(60, bike.weight());

		// The asserts bear out pedal(seconds, km/h, pulse): 60 s at 18 km/h is 0.30 km, shown as
		// 01:00 with speed 18.0 and pulse 110.
		bike.pedal(60, 18, 110);
		idle();
		assertEquals("18.0", text(a, R.id.speed));
		assertEquals("0.30", text(a, R.id.distance));
		assertEquals("01:00", text(a, R.id.time));
		assertEquals("7", text(a, R.id.kcal));
		assertEquals("110", text(a, R.id.heartrate));
		// Resting drops the speed to 0.0 but keeps the distance, so the next pedal adds to it.
		bike.rest();
		idle();
		assertEquals("0.0", text(a, R.id.speed));
		// Another 60 s at 24 km/h adds 0.40 km: 0.30 + 0.40 = 0.70.
		bike.pedal(60, 24, 130);
		idle();
		assertEquals("0.70", text(a, R.id.distance));

		// Finish from the title bar: "finish the ride?" → ok.
		String started = a.startTime;
		// The title bar's right button asks whether to finish; tv_ok confirms it.
		a.findViewById(R.id.actionbar_right).performClick();
		click(dialog(), R.id.tv_ok);
		// The summary is posted on another thread, so the looper is pumped until the collect
		// request arrives.
		await("summary", () -> !rig.sent("datacenter/collect/").isEmpty());
		// Finishing sends this command string to the bike; the test checks it appears among the
		// commands the bike received.
		assertTrue(bike.commands().contains("A5 55 01 5A"));
		assertTrue(rig.sent("datacenter/motion_token").get(0).contains("\"type\":\"4\""));
		assertEquals(1, rig.sent("datacenter/motion_token").size()); // speed and pulse go to one record
		// Splitting on "time" yields one part more than there are records: 0.70 km at one record
		// per 100 m gives 7.
		assertEquals(7, rig.sent("datacenter/sensor/sensor_speed/").get(0).split("\"time\"").length - 1); // per 100 m
		String pulse = rig.sent("datacenter/sensor/sensor_heartrate/").get(0);
		assertTrue(pulse, pulse.contains("\"data\":\"110.0\"") && pulse.contains("\"data\":\"130.0\""));
		String summary = rig.sent("datacenter/collect/").get(0);
		// sumDuration is 120: the two 60 s pedal stretches, while the rest between them adds no
		// riding time.
		assertTrue(summary, summary.contains("\"sumMileage\":\"0.70\"") && summary.contains("\"sumDuration\":120"));
		// Everything sent, nothing of the ride is left to upload later.
		await("cache emptied", () -> new UploadCacheDao(rig.app).queryUnuploaded(null, null, started) == null);
	}

	@Test
	public void s1_secondRideOnTheSameScreenIsUploadedToo() throws Exception {
		// Here the bike is only a local row, with no binding made on the server, which is enough
		// for the connect dialog to list it.
		rig.signIn("60").savedBike("t-1", "d-1", "Red", MAC);
		BikeDevice bike = new BikeDevice(MAC);
		BicycleActivity a = rideOnBike(bike);
		// The loop counter shadows the field ride, so the field still holds the screen's
		// controller.
		for (int ride = 1; ride <= 2; ride++) {
			// A pulse of 0 stands for a ride with no heart-rate belt.
			bike.pedal(60, 18, 0); // no heart-rate belt
			idle();
			a.findViewById(R.id.actionbar_right).performClick();
			click(dialog(), R.id.tv_ok); // finished without the report
			// The lambda needs an effectively final copy of the counter.
			final int rides = ride;
			await("summary " + ride, () -> rig.sent("datacenter/collect/").size() == rides);
			// After the first finish the connect dialog shows again, and the bike must be linked
			// anew before the second ride.
			if (ride == 1) {
				BikeRig.pickSavedBike();
			}
		}
		// Index 1 is the second ride's speed upload: 0.30 km at one record per 100 m gives three
		// records of 18.
		String speeds = rig.sent("datacenter/sensor/sensor_speed/").get(1);
		assertEquals(speeds, 3, speeds.split("\"data\":18").length - 1);
		assertTrue(rig.sent("datacenter/collect/").get(1).contains("\"sumMileage\":\"0.30\""));
	}

	@Test
	public void s2_rideWithEarphoneSensorIsUploaded() throws Exception {
		rig.signIn("60");
		AppPrefs.getInstance().setEarphoneConnected();
		WheelSensor sensor = new WheelSensor();
		sensor.plugIn(rig.app);
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		BicycleActivity a = ride.get();
		click(dialog(), R.id.tv_earphone_connect);
		View start = a.findViewById(R.id.btn_start_sport);
		// Only the earphone path shows a start button; the BLE bike rides start from bike frames.
		assertEquals(View.VISIBLE, start.getVisibility());

		start.performClick();
		// The countdown shows 3, 2, 1 and go before the state turns to LINE_SPORT, so 4 s of app
		// time are run.
		idleFor(4000); // 3, 2, 1, go
		assertEquals(BicycleActivity.LINE_SPORT, BicycleActivity.lineStatus);
		sensor.spin(4);
		// The distance leaves 0.00 once the first revolution is counted.
		await("1 revolution", () -> !text(a, R.id.distance).equals("0.00"));
		// The same start button toggles between riding and pausing; a pause shows the
		// bicycle_paused toast.
		start.performClick();
		assertEquals(BicycleActivity.LINE_PAUSE, BicycleActivity.lineStatus);
		assertEquals(rig.app.getString(R.string.bicycle_paused), ShadowToast.getTextOfLatestToast());
		start.performClick();
		idleFor(4000);
		long end = System.currentTimeMillis() + 25000;
		// Waits up to 25 s of real time until 0.1 km: 100 m at π m a turn is about 32 turns, about
		// 8 s at 4 turns a second.
		while (Double.parseDouble(text(a, R.id.distance)) < 0.1 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
		}
		double speed = Double.parseDouble(text(a, R.id.speed));
		// 4 turns × π m = 12.57 m/s, × 3.6 = 45.2 km/h.
		assertTrue("speed " + speed, speed > 40 && speed < 50); // π m a turn, 4 turns a second: 45.2 km/h
		start.performClick();
		String km = text(a, R.id.distance);
		// The distance must match π m per turn for every turn the sensor made, paused stretch
		// included, within 15 m.
		assertEquals(Math.PI * sensor.turns() / 1000, Double.parseDouble(km), 0.015); // every turn counted
		// A long press on finish opens the report dialog, whose km must equal the last shown
		// distance.
		a.findViewById(R.id.btn_finish).performLongClick();
		idle();
		assertEquals(km, text(dialog(), R.id.repost_km));
		await("summary", () -> !rig.sent("datacenter/collect/").isEmpty());
		// The earphone ride is recorded as type 11, the BLE bike as type 4.
		assertTrue(rig.sent("datacenter/motion_token").get(0).contains("\"type\":\"11\""));
		assertTrue(rig.sent("datacenter/collect/").get(0).contains("\"sumMileage\":\"0.1"));
	}

	@Test
	public void s3_reportAndShareAfterTheBikeStops() throws Exception {
		rig.signIn("60").savedBike("t-1", "d-1", "Red", MAC);
		BikeDevice bike = new BikeDevice(MAC);
		BicycleActivity a = rideOnBike(bike);
		// 120 s at 15 km/h is 0.50 km, shown as 02:00 with speed 15.0; pressStop ends the ride
		// from the bike itself.
		bike.pedal(120, 15, 0);
		bike.pressStop();
		idle();
		Dialog report = dialog();
		assertEquals("0.50", text(report, R.id.repost_km));
		assertEquals("12", text(report, R.id.repost_kcal));
		assertEquals("02:00", text(report, R.id.repost_time));
		assertEquals("15.0", text(report, R.id.repost_speed));
		// The stopped ride waits in the upload cache with its share link.
		List<SportCacheDataEntity> cached = new UploadCacheDao(rig.app).queryUnuploaded("4", "spinning_complete_type",
				a.startTime);
		// Before any upload the stopped ride sits as one unuploaded cache row of type 4 with the
		// spinning_complete_type key.
		assertEquals(1, cached.size());
		String link = a.shareUrl.toString();
		// The share link carries the ride type, the account id and the distance as c=0.50.
		assertTrue(link, link.startsWith(rig.server.url() + "/bike_record?type=4&a=" + rig.accountId)
				&& link.contains("&c=0.50&") && cached.get(0).getData_cache().contains("0.50"));
		assertFalse(link, link.contains("%2520")); // the date's space is encoded once

		click(report, R.id.share);
		assertFalse(report.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// A request result with empty arrays must be handled without an exception.
		a.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request: no crash
	}

	@Test
	public void s4_distanceTargetDrivesTheRide() throws Exception {
		rig.signIn("60").savedBike("t-1", "d-1", "Red", MAC);
		BikeDevice bike = new BikeDevice(MAC);
		BicycleActivity a = rideOnBike(bike);
		a.findViewById(R.id.tv_set_model).performClick();
		ActivityController<BicycleModeChoseActrivity> chooser = follow(a, BicycleModeChoseActrivity.class);
		// mode_right switches the target from time to distance, which this case sets to 3 km.
		chooser.get().findViewById(R.id.mode_right).performClick(); // time → distance, 3 km
		idle();
		chooser.get().findViewById(R.id.mode_btn).performClick();
		// The chooser's result comes back as a new intent to the same bike screen, which then
		// sends the target to the bike.
		ride.newIntent(org.robolectric.Shadows.shadowOf(chooser.get()).getNextStartedActivity());
		idle();
		// The bike must have received this command once the distance target is set; the commands
		// list is printed if it did not.
		assertTrue(bike.commands().toString(), bike.commands().contains("A5 55 04 00 1E 5A"));

		// 300 s at 18 km/h is 1.50 km, half the 3 km target.
		bike.pedal(300, 18, 0);
		idle();
		// With a target the distance field counts down: 3.00 − 1.50 leaves 1.50.
		assertEquals("1.50", text(a, R.id.distance)); // still to ride
		bike.pedal(300, 18, 0);
		idle();
		// The second 1.50 km reaches the target, and the report dialog then shows the full 3.00
		// km.
		assertEquals("3.00", text(dialog(), R.id.repost_km));
	}

	@Test
	public void tooShortEarphoneRideIsAskedAboutAndNotKept() throws Exception {
		rig.signIn("60");
		AppPrefs.getInstance().setEarphoneConnected();
		new WheelSensor().plugIn(rig.app);
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		BicycleActivity a = ride.get();
		click(dialog(), R.id.tv_earphone_connect);
		// Start and then, after the countdown, pause at once, so the ride covers no distance.
		a.findViewById(R.id.btn_start_sport).performClick();
		idleFor(4000);
		a.findViewById(R.id.btn_start_sport).performClick();
		a.findViewById(R.id.btn_finish).performLongClick();
		idle();
		// Confirming the short ride shows the mile_beyondHundred toast, and no row of type 11 is
		// cached for it.
		click(dialog(), R.id.tv_ok); // "finish anyway"
		assertEquals(rig.app.getString(R.string.mile_beyondHundred), ShadowToast.getTextOfLatestToast());
		assertNull(new UploadCacheDao(rig.app).queryUnuploaded("11", "spinning_complete_type", a.startTime));
	}

	@Test
	public void earphoneNeedsWeightAndAPluggedSensor() throws Exception {
		// An empty weight leaves the profile without one, and the earphone option refuses with
		// error_weight.
		rig.signIn("");
		new WheelSensor().unplug(rig.app);
		ride = open(BicycleActivity.class, new Intent(rig.app, BicycleActivity.class));
		click(dialog(), R.id.tv_earphone_connect);
		assertEquals(rig.app.getString(R.string.error_weight), ShadowToast.getTextOfLatestToast());
		// Once the weight is set the check passes, and the unplugged sensor is reported next; the
		// dialog is still the latest one, so it is tapped again.
		new com.android.ks.orange.storage.SportsDao().updateUserField("weight", "60");
		click(dialog(), R.id.tv_earphone_connect);
		assertEquals(rig.app.getString(R.string.current_no_insert_device), ShadowToast.getTextOfLatestToast());
	}
}
