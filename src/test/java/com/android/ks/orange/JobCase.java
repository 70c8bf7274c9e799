package com.android.ks.orange;

import com.android.ks.orange.stub.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What a job test against the stand-in backend sets up: the stand-in started before the app's
 * address constants load, and after each test the harnesses and other parties it opened closed. The
 * instrumented stand-in package gives these tests a Robolectric sandbox of their own, so the app's
 * address constants are built after the stand-in is up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.ks.orange.stub")
public abstract class JobCase {

    @BeforeClass
    public static void standIn() {
        StubServer.get();
    }

    @After
    public void closeWhatIsOpen() throws Exception {
        Harness.closeAll();
    }
}
