package com.android.ks.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.InflateException;
import android.webkit.WebView;

import com.android.ks.orange.activity.BicycleActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.ble.BicycleBluetoothService;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.VideBean;
import com.android.ks.orange.service.EarphoneSpeedService;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.stub.WheelSensor;
import com.android.ks.orange.tbs.WebActivity;
import com.android.ks.orange.tbs.X5WebView;
import com.android.ks.orange.websocket.PushService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Creates every activity the manifest declares, as a signed-in user with the extras its callers
 * give, and checks that none fails on a missing resource, an inflate error or a view of the wrong
 * type. Other failures are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static {
        // Every address the app calls points at the stand-in server on this machine.
        StubServer.get();
    }

    @Test
    public void everyDeclaredScreenInflates() throws Exception {
        KSApplication app = (KSApplication) RuntimeEnvironment.getApplication();
        // A screen's worker thread that fails is printed (the crash reporter would end the JVM).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace(System.out));
        AppPrefs.getInstance().setAccountId("1001");
        AppPrefs.getInstance().setAccessTokenPwd("user-token");
        AppPrefs.getInstance().setAccessToken("client-token");
        app.db.saveUser("1001", "N1001", "跑者", "", "13800000000", "", "", "1", "170.0", "", "", "",
                "广东省", "深圳市", "", "1990-01-01", 60f);
        String ranks = "{\"beforeMeUserList\":[],\"afterMeUserList\":[]}";
        CacheManager.getInstance().store("onceTreadmill", ranks, "0");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // As on a phone, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Class<? extends Service> cls : Arrays.asList(BicycleBluetoothService.class,
                EarphoneSpeedService.class, PushService.class)) {
            Intent intent = new Intent(app, cls);
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create();
            services.add(service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, cls), service.get().onBind(intent));
        }
        try {
            openEveryScreen(app);
        } finally {
            // The services end as the system ends them with the process, so their threads (the
            // sensor's microphone loop, the game socket) do not outlive this test.
            for (ServiceController<? extends Service> service : services) {
                service.destroy();
            }
        }
    }

    private static void openEveryScreen(KSApplication app) throws Exception {
        // A quiet microphone that, like a phone's, delivers its samples in real time (the sensor
        // service reads it in a loop).
        ShadowAudioRecord.setSource(new WheelSensor());

        HashMap<String, String> device = new HashMap<>();
        device.put("deviceId", "4");
        device.put("mac", "00:11:22:33:44:55");
        Gson gson = new Gson();
        VideBean.CurDataBean video = gson.fromJson(
                "{\"title\":\"入门\",\"subTitle\":\"热身\",\"totalTime\":60,\"url\":\"http://127.0.0.1:9/v.mp4\"}",
                VideBean.CurDataBean.class);
        GameBean.GameUserInfo player = gson.fromJson(
                "{\"name\":\"对手\",\"loc\":{\"coordinates\":[113.9,22.5]}}", GameBean.GameUserInfo.class);

        // The hosts first and kept open: the game's screens talk to the server through the game
        // screen, and the bike's help screens read the bike screen's Bluetooth state.
        List<String> hosts = Arrays.asList(SportGameActivity.class.getName(), BicycleActivity.class.getName());
        List<String> names = new ArrayList<>(hosts);
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (!names.contains(info.name)) {
                names.add(info.name);
            }
        }
        StringBuilder broken = new StringBuilder();
        for (String name : names) {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            Intent intent = new Intent(app, cls)
                    .putExtra("data", device).putExtra("contentBean", video).putExtra("userInfo", player)
                    .putExtra("mobile", "13800000000").putExtra("nick", "跑者").putExtra("PROVINCE", "广东省")
                    .putExtra("fight", "user_fight_with_chest");
            if (name.endsWith("LoadWebViewActivity")) {
                intent.putExtra("type", "2");
            } else {
                intent.putExtra("type", 0);
            }
            try {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
                if (cls == SportGameActivity.class) {
                    // In a game the server has sent the player's own record.
                    ((SportGameActivity) screen.get()).myInfo = player;
                } else if (!hosts.contains(name) && cls != MainActivity.class) {
                    // (Closing the main screen ends the app's process.)
                    screen.pause().stop().destroy();
                }
            } catch (Throwable t) {
                report(name, t, broken);
            }
            // Work the screen left queued (timers, animations) runs now, so its failures are its own.
            for (int i = 0; i < 5; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                    break;
                } catch (Throwable t) {
                    report(name + " (queued work)", t, broken);
                }
            }
        }
        assertTrue(broken.toString(), broken.length() == 0);
    }

    /** O1: the X5 browser, opened by its manifest entry, shows its page; refresh reloads it, back closes it. */
    @Test
    public void x5BrowserShowsItsPageAndItsButtonsWork() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WebActivity.class.getName());
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) ((X5WebView) screen.findViewById(R.id.web_filechooser)).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(StubServer.get().url() + "/html/85517.htm", url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        screen.findViewById(R.id.bt_filechooser_flush).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        screen.findViewById(R.id.bt_filechooser_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static void report(String name, Throwable t, StringBuilder broken) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        System.out.println("SCREEN " + name + " threw:\n" + trace);
        if (isResourceFault(t)) {
            broken.append(name).append(": ").append(t).append('\n');
        }
    }

    private static boolean isResourceFault(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof Resources.NotFoundException || t instanceof InflateException
                    || t instanceof ClassCastException) {
                return true;
            }
        }
        return false;
    }
}
