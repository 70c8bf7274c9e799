package com.android.ks.orange.activity;

import com.android.ks.orange.stub.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the bike tests set up: the app's addresses pointing at the stand-in, bound services run for
 * real, a rider's phone (BikeRig), and the screens closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BikeCase {

	private static final String REAL_SERVICES = "robolectric.bindRealServices";
	final BikeRig rig = new BikeRig();

	@BeforeClass
	public static void standIns() {
		StubServer.get(); // before the app's address constants load
		System.setProperty(REAL_SERVICES, "true");
	}

	@AfterClass
	public static void noRealServices() {
		System.clearProperty(REAL_SERVICES);
	}

	@After
	public void closeScreens() {
		BikeRig.closeAll();
	}
}
