package com.android.ks.orange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ks.orange.activity.BicycleActivity;
import com.android.ks.orange.activity.ExploreActivity;
import com.android.ks.orange.activity.GameBattleActivity;
import com.android.ks.orange.activity.GameRecentlyActivity;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.GameTrainActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.MyStrongHolderActivity;
import com.android.ks.orange.activity.NewDeviceScanActivity;
import com.android.ks.orange.activity.PolemoMessageActivity;
import com.android.ks.orange.activity.RegisterActivity2;
import com.android.ks.orange.activity.SplashActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.ble.BleConfig;
import com.android.ks.orange.db.DbHelper;
import com.android.ks.orange.dialog.BicycleConnectDialog;
import com.android.ks.orange.fragment.FoundFragment;
import com.android.ks.orange.fragment.HonorFragment;
import com.android.ks.orange.fragment.SportFragment;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.service.MediaButtonReceiver;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDatabaseHelper;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.SoundPlayer;
import com.android.ks.orange.websocket.PushService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does, against the stand-in backend (stubs/server): Robolectric
 * builds KSApplication from the manifest, the launcher intent starts SplashActivity, and each
 * activity the current one starts is built in turn. It prints every screen it passes and the texts
 * shown on the last one. Run with {@code mvn -B test -Dtest=AppStart}.
 * <p>
 * The extra instrumented package only gives these tests their own Robolectric sandbox, so the
 * app's address constants are built after the stand-in is up, whatever ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.ks.orange.stub")
public class AppStart {

    @BeforeClass
    public static void startServer() {
        StubServer.get();
    }

    @Test
    public void start() throws Exception {
        freshProcess();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        for (int step = 0; step < 8; step++) {
            Intent next = nextStarted(screen, 4000);
            if (next == null) {
                break;
            }
            screen = open(next);
        }
        System.out.println("Last screen shows: " + texts(screen));
        System.out.println("Stand-in backend answered: " + StubServer.get().requests());
    }

    /**
     * An empty stand-in and the app state of a new process: the app's statics outlive a Robolectric
     * test (one JVM, and one class loader for every test class of the same @Config), so each one
     * that a screen, service or test sets is put back to its initial value, and the singletons are
     * rebuilt on this test's application. Every test harness starts from here.
     */
    public static void freshProcess() {
        StubServer.get().reset();
        // Singletons that keep the context, files or database of an earlier test's application.
        for (Class<?> type : new Class<?>[] { AppPrefs.class, CacheManager.class, SportsDatabaseHelper.class,
                ActivityStack.class, HttpClientManager.class, SoundPlayer.class }) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(DbHelper.class, "mInstance", null);
        CacheManager.cache = null;
        AppPrefs.init();
        CacheManager.init();
        ReflectionHelpers.callStaticMethod(com.bumptech.glide.Glide.class, "tearDown");
        // What screens and services keep in statics while they live.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(AppUtils.class, "singleToast", null);
        ReflectionHelpers.setStaticField(RegisterActivity2.class, "countdownSeconds", 60L);
        ReflectionHelpers.setStaticField(RegisterActivity2.class, "lastMobile", null);
        ReflectionHelpers.setStaticField(RegisterActivity2.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        MainActivity.isEnterApp = false;
        SplashActivity.isEnterApp = false;
        ReflectionHelpers.setStaticField(SportGameActivity.class, "instance", null);
        SportGameActivity.isAlive = false;
        SportGameActivity.speedMultiple = 1;
        SportGameActivity.sportStartTime = null;
        SportGameActivity.sportEndTime = null;
        SportGameActivity.sport_distance = 0;
        ReflectionHelpers.setStaticField(ExploreActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(ExploreActivity.class, "countDownMillis", 30000);
        ExploreActivity.isActive = false;
        ReflectionHelpers.setStaticField(GameBattleActivity.class, "gameBattleActivity", null);
        GameBattleActivity.isActive = false;
        ReflectionHelpers.setStaticField(GameTrainActivity.class, "instance", null);
        GameTrainActivity.isActive = false;
        ReflectionHelpers.setStaticField(GameRecentlyActivity.class, "instance", null);
        GameRecentlyActivity.isActive = false;
        ReflectionHelpers.setStaticField(GameStrongHolderActivity.class, "instance", null);
        GameStrongHolderActivity.isAlive = false;
        ReflectionHelpers.setStaticField(MyStrongHolderActivity.class, "instance", null);
        MyStrongHolderActivity.isActive = false;
        ReflectionHelpers.setStaticField(PolemoMessageActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(BicycleActivity.class, "instance", null);
        BicycleActivity.mBluetoothLeService = null;
        BicycleActivity.lineStatus = 0;
        ReflectionHelpers.setStaticField(NewDeviceScanActivity.class, "instance", null);
        NewDeviceScanActivity.isBind = false;
        NewDeviceScanActivity.isActivityState = false;
        BleConfig.rawMode = false;
        BleConfig.autoReconnect = true;
        BleConfig.connected = false;
        BicycleConnectDialog.connected = false;
        HeadSetPlugListenner.connected = false;
        ReflectionHelpers.setStaticField(MediaButtonReceiver.class, "pressCount", 0);
        PushService.gameConfig = null;
        PushService.meAlliance = null;
        ReflectionHelpers.setStaticField(SportFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(FoundFragment.class, "instance", null);
        FoundFragment.coachShowLayout = null;
        ReflectionHelpers.setStaticField(HonorFragment.class, "unreadMessageView", null);
    }

    /**
     * True while a thread other than the caller's runs code of one of these app classes (or of a
     * class nested in them), as a screen's worker thread does until it has stored and posted the
     * server's answer.
     */
    public static boolean threadsIn(Class<?>... types) {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                for (Class<?> type : types) {
                    if (frame.getClassName().equals(type.getName())
                            || frame.getClassName().startsWith(type.getName() + "$")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Builds the activity an intent names, taken through create, start and resume. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getName());
        return activity;
    }

    /**
     * Runs the main looper (advancing its clock) while background threads talk to the stand-in,
     * until some activity is started or maxMillis of app time have passed; null when none is.
     */
    static Intent nextStarted(Activity from, long maxMillis) throws InterruptedException {
        for (long waited = 0; waited <= maxMillis; waited += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    /** Lets ms of app time pass on the main looper, and some real time for background threads. */
    static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in layout order. */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
