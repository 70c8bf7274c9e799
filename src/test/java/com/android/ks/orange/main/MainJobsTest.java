/*
 * Tests the main screen and its tabs under Robolectric, end to end. Each test builds its own
 * MainFlow and signs in an account under a distinct phone number, then seeds the stub server's
 * message config or sport records where it needs them. It then opens MainActivity through main(),
 * which waits until the start-up sync has stored the honour info. After each tap or tab switch the
 * test idles the looper, then checks the started intents, the CacheManager and SportsDao contents,
 * and the requests the server answered. ride() and message() create records the way the app itself
 * would, so the later syncs and tabs read realistic data.
 */
package com.android.ks.orange.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.*;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.DateUtils;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** M1–M5: the main tabs, the start-up sync, the sport, discover and honour tabs, the honour popup. */
public class MainJobsTest extends JobCase {

    /**
     * Assigned at the start of every test; main() and mainStarts() read it, so they only work once
     * the test has set it.
     */
    private MainFlow f;

    /**
     * Opens the main screen, then blocks until the start-up sync has written honour info to
     * SportsDao, so cache checks made after this see the sync's results.
     */
    private MainActivity main() throws Exception {
        MainActivity main = f.open(MainActivity.class);
        f.await("start-up sync", () -> new SportsDao().getHonorInfo() != null);
        return main;
    }

    /**
     * Tab 1 holds the discover rows (rl_swap) and tab 2 holds the honour views (honor_setting), as
     * the tests below show.
     */
    private static FragmentTabHost tabs(MainActivity main) {
        return main.findViewById(android.R.id.tabhost);
    }

    /** An unread inbox message of the signed-in account, stored as the push receiver stores it. */
    static void message(String title) {
        // Reads the account id from AppPrefs, so call this only after signIn; a flagRead of "0" is
        // what makes the row count as unread.
        PolemoMessage m = new PolemoMessage();
        m.setTitle(title);
        m.setSubtitle("Subtitle of " + title);
        m.setContentTitle(title);
        m.setContentUrl(StubServer.get().url() + "/message/");
        m.setPomeloAccountId(AppPrefs.getInstance().getAccountId());
        m.setFlagRead("0");
        new SportsDao().insertMessage(m);
    }

    @Test
    public void m1_tabsUnreadDotAndDoubleBack() throws Exception {
        f = new MainFlow().signIn("13800000001", true);
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sport_treadmill).getVisibility());
        // Robolectric's TabHost keeps the tab indicators as its own children, after the content.
        View dot = ((ViewGroup) tabs(main)).getChildAt(3).findViewById(R.id.view_message_dot);
        // With no unread message stored yet, the dot stays hidden.
        assertEquals(View.GONE, dot.getVisibility());
        message("Welcome");
        MainActivity.getInstance().checkPomeloMessgeIsVisible(); // what the push receiver calls
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Idling 100 ms after the switch lets the tab's fragment run and inflate before its views
        // are looked up.
        tabs(main).setCurrentTab(1);
        f.idle(100);
        assertNotNull(main.findViewById(R.id.rl_swap));
        tabs(main).setCurrentTab(2);
        f.idle(100);
        assertNotNull(main.findViewById(R.id.honor_setting));

        // First back press only shows the exit toast; a second press straight after finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void m2_startupSyncConfigPushTagsAndHonourPopup() throws Exception {
        f = new MainFlow().signIn("13800000002", true);
        // One config covers all three features checked below: the plugin's detailUrl, the splash
        // image, and the popup, which is limited to two showings a day and has showDetail on.
        String img = f.server.url() + "/images/pop.png";
        f.server.store().setMessageConfig("{\"appPluginConfig\":{\"display\":true,\"detailUrl\":\"" + f.server.url()
                + "/coach/live/\"},\"flashScreenAds\":{\"imgUrl\":\"" + img + "\",\"displayDuration\":3,"
                + "\"startTime\":0,\"endTime\":0},\"popupMessage\":{\"status\":true,\"displayDayTimes\":2,"
                + "\"startTime\":0,\"endTime\":0,\"imgUrl\":\"" + img + "\",\"showDetail\":true,\"jumpPage\":4}}");
        main();
        String acc = f.accountId;
        // The message config is stored by a separate reply that may arrive after the honour sync,
        // so it gets its own wait.
        f.await("message config kept", () -> CacheManager.getInstance().getCached(acc + "_PopMsgData") != null);
        assertTrue(CacheManager.getInstance().getCached("sportdata").contains("treadmill"));
        assertEquals("1", new SportsDao().getHonorInfo()[2].toString());
        assertTrue(CacheManager.getInstance().getCached(acc + "_AppPluginCofig").contains("/coach/live/"));
        assertTrue(CacheManager.getInstance().getCached(acc + "_SplashAdvertisData").contains(img));
        // The JPush alias is the account id; the tags include the male string because signIn(…,
        // true) registered sex "1".
        assertEquals(acc, ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
        Set<String> tags = ReflectionHelpers.getStaticField(JPushInterface.class, "tags");
        assertTrue(tags.contains(RuntimeEnvironment.getApplication().getString(R.string.male)));

        // The popup shows once its image has loaded, and counts the showing.
        f.await("popup shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Showing the popup once sets its counter to "1"; this counter is what caps it at
        // displayDayTimes.
        assertEquals("1", CacheManager.getInstance().getCached(acc + "_popMsgClickCount"));
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tv_know_detail).performClick();
        // The detail button follows the configured jump and opens the web screen with type "3".
        assertEquals("3", f.started(LoadWebViewActivity.class).getStringExtra("type"));

        // A ride gains experience; the next start's sync shows the honour popup in experience mode.
        ride(f, 3, 20);
        f.drain();
        main();
        Intent honour = f.started(HonorDialogActivity.class);
        // The ride gained experience, so the next sync stores experience mode ("1") and the amount
        // gained, 50, for the dialog to show.
        assertEquals("1", CacheManager.getInstance().getCached("honorDialogType"));
        assertEquals("50", CacheManager.getInstance().getCached("oriExperience"));
        HonorDialogActivity dialog = f.open(HonorDialogActivity.class, honour);
        f.idle(1500);
        assertEquals("50", ((TextView) dialog.findViewById(R.id.add_exp)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add_exp).getVisibility());
    }

    /** The main screens asked for since the last call. */
    private int mainStarts() {
        int n = 0;
        for (Intent next; (next = shadowOf(f.app).getNextStartedActivity()) != null;) {
            n += next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void m2_splashAdvertOpensTheMainScreenOnce() throws Exception {
        f = new MainFlow().signIn("13800000009", true);
        f.server.store().setMessageConfig("{\"flashScreenAds\":{\"imgUrl\":\"" + f.server.url() + "/images/ad.png\","
                + "\"detailUrl\":\"" + f.server.url() + "/spring-offer\",\"showDetail\":true,\"displayDuration\":3,"
                + "\"openDetailType\":1,\"startTime\":0,\"endTime\":0}}");
        main();
        f.await("advert kept", () -> CacheManager.getInstance().getCached(f.accountId + "_SplashAdvertisData") != null);
        // These cache entries route the launcher start below to AdvertisementActivity, which the
        // next line asserts.
        CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentTimeMillis());
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
        f.drain();
        f.open(MainFlow.launcher());
        Intent advert = f.started(AdvertisementActivity.class);

        // Details open the browser; coming back (restart, then resume) opens the main screen once,
        // also when skip is tapped while the jump that the return posted is still pending.
        for (boolean skip : new boolean[] { false, true }) {
            // Each round builds a fresh advert screen from the same intent, once without skip and
            // once with it.
            ActivityController<AdvertisementActivity> ad = f.build(AdvertisementActivity.class, advert);
            f.idle(1100); // past the app's double-tap guard
            ad.get().findViewById(R.id.tv_detail).performClick();
            // Tapping details starts an ACTION_VIEW intent for detailUrl instead of an in-app
            // screen.
            assertEquals(Intent.ACTION_VIEW, shadowOf(f.app).getNextStartedActivity().getAction());
            ad.pause().stop();
            // 3.5 s is longer than the 3 s displayDuration; while the screen is stopped, no main
            // screen may be started.
            f.idle(3500);
            assertEquals(0, mainStarts());
            ad.restart().resume();
            if (skip) {
                ad.get().findViewById(R.id.btn_skip).performClick();
            }
            f.idle(100);
            // Exactly one start counts both paths: the jump posted on return, and the jump from
            // skip when skip is tapped while the posted jump is pending.
            assertEquals(1, mainStarts());
        }
    }

    /** A finished bike ride of km and minutes, posted for the account as the bike screen does. */
    static void ride(MainFlow f, double km, int minutes) throws Exception {
        // Creates a record (deviceId and type "4") to get its id, then completes it with the
        // totals. ride(f, 3, 20) sends sumMileage 3.0 and sumDuration 1200 seconds; the completion
        // response is closed without being read.
        String tok = AppPrefs.getInstance().getAccessTokenPwd();
        MediaType json = MediaType.parse("application/json");
        String id = MainFlow.call(new Request.Builder().url(ApiUrls.RECORD_CREATE_URL + tok).post(RequestBody.create(json,
                new JSONObject().put("deviceId", "4").put("type", "4").put("userId", f.accountId).toString())).build())
                .getString("id");
        new okhttp3.OkHttpClient().newCall(new Request.Builder().url(ApiUrls.RECORD_COMPLETE_URL + id + "?access_token=" + tok)
                .post(RequestBody.create(json, new JSONObject().put("sumMileage", km).put("sumDuration", minutes * 60)
                        .put("sumCalorie", 100).toString())).build()).execute().close();
    }

    @Test
    public void m2_firstSyncPopupIsInLevelModeWhateverWasCached() throws Exception {
        f = new MainFlow().signIn("13800000003", true);
        ride(f, 3, 25); // 25 minutes of sport open the first health chest, which pays gold
        // Opens chest 1 for this account on the server, so the first sync sees gold and a level on
        // top of experience.
        MainFlow.call(new Request.Builder().url(f.server.url() + "/openHealthChest").patch(RequestBody.create(
                MediaType.parse("application/json"), "{\"accountId\":\"" + f.accountId + "\",\"chestId\":1}")).build());
        // A stale experience-mode value is cached first to show that the first sync still opens
        // the dialog in level mode.
        CacheManager.getInstance().storeQuietly("honorDialogType", "1", DateUtils.getCurrentTimeMillis());
        main();
        HonorDialogActivity dialog = f.open(HonorDialogActivity.class, f.started(HonorDialogActivity.class));
        f.idle(1500);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.add_level).getVisibility());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.add_level)).getText().toString());
    }

    @Test
    public void m2_popupIsShownOnTwoLaunchesOnly() throws Exception {
        f = new MainFlow().signIn("13800000004", true);
        f.server.store().setMessageConfig("{\"popupMessage\":{\"status\":true,\"startTime\":0,\"endTime\":0,"
                + "\"imgUrl\":\"" + f.server.url() + "/images/pop.png\",\"showDetail\":false,\"jumpPage\":1}}");
        // Holds the previous popup so the predicate matches only a newly shown dialog; an array
        // because the lambda needs an effectively final variable.
        Dialog[] shown = new Dialog[1];
        for (int launch = 1; launch <= 3; launch++) {
            main();
            Callable<Boolean> popup = () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog() != shown[0] && ShadowDialog.getLatestDialog().isShowing();
            if (launch <= 2) {
                f.await("popup on launch " + launch, popup);
                shown[0] = ShadowDialog.getLatestDialog();
                shown[0].findViewById(R.id.iv_close).performClick();
            } else {
                // On the third launch the test gives the popup 2 s in 100 ms steps to appear, and
                // it must not.
                for (int i = 0; i < 20; i++) {
                    f.idle(100);
                }
                assertFalse(popup.call());
            }
        }
        // Closing the popup leaves the counter at 2; the third launch did not raise it.
        assertEquals("2", CacheManager.getInstance().getCached(f.accountId + "_popMsgClickCount"));
    }

    @Test
    public void m2_malformedMessageConfigIsNotKept() throws Exception {
        f = new MainFlow().signIn("13800000008", true);
        // appPluginConfig arrives as a string where an object is expected, which makes the config
        // malformed.
        f.server.store().setMessageConfig("{\"appPluginConfig\":\"on\"}");
        main();
        // The wait ensures the request was made; the 300 ms idle then lets its reply be handled
        // before the cache is checked.
        f.await("config asked", () -> !f.requests("msg_config").isEmpty());
        f.idle(300);
        // Not kept, so the next start asks again.
        assertNull(CacheManager.getInstance().getCached(f.accountId + "_obtainMsgConfigResult"));
    }

    @Test
    public void m3_sportTilesOpenTheirScreens() throws Exception {
        f = new MainFlow().signIn("13800000005", true);
        ride(f, 2.5, 30);
        MainActivity main = main();
        // The tiles show from the start; the sport tab's answer from the server fills them.
        f.await("tiles asked", () -> !f.requests("magnet_detail").isEmpty());
        f.awaitThreadsDone(com.android.ks.orange.fragment.SportFragment.class);
        f.await("tiles", () -> main.findViewById(R.id.sport_spinning).getVisibility() == View.VISIBLE);
        f.idle(1500);
        assertEquals("3", ((TextView) main.findViewById(R.id.sport_spinning_step)).getText().toString());
        assertEquals("Bike today", ((TextView) main.findViewById(R.id.sport_spinning_name)).getText().toString());
        f.drain();
        main.findViewById(R.id.sport_treadmill).performClick();
        f.started(TreadmillActivity.class);
        main.findViewById(R.id.sport_health).performClick();
        // The health value passed on equals the 30 minutes ridden above.
        assertEquals(30f, f.started(HealthyActivity.class).getFloatExtra("healthValue", -1), 0.01);
        main.findViewById(R.id.sport_flat).performClick();
        f.started(FlatplateSsupportActivity.class);
        // Storage permission is granted first so the game tile starts its screen straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.sport_game).performClick();
        f.started(SportGameActivity.class);
        main.findViewById(R.id.actionbar_right).performClick();
        assertEquals("2", f.started(LoadWebViewActivity.class).getStringExtra("type"));
        // No Bluetooth LE on this device: the bike tile only says so.
        main.findViewById(R.id.sport_spinning).performClick();
        assertEquals(main.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void m4_discoverEntriesOpenTheirScreens() throws Exception {
        f = new MainFlow().signIn("13800000006", true);
        MainActivity main = main();
        tabs(main).setCurrentTab(1);
        f.idle(100);
        f.drain();
        // rows and screens are parallel arrays: tapping rows[i] must start screens[i].
        int[] rows = { R.id.rl_anasysic, R.id.rl_bicycle_video_lesson, R.id.rl_coach_direct, R.id.rl_bicycle_ranking,
                R.id.rl_draw_lottery };
        Class<?>[] screens = { HealthyAnasysisActivity.class, CoachVidoListActivity.class, CoachDirectActivity.class,
                BicycleRankActivity.class, DrawAlotteryActivity.class };
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            f.started(screens[i]);
        }
        // The camera permission lets the scan row start ScanActivity, with type 1, instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.rl_swap).performClick();
        assertEquals(1, f.started(ScanActivity.class).getIntExtra("type", 0));
        main.findViewById(R.id.rl_coach_show).performClick();
        // The coach show row leaves the app through an ACTION_VIEW intent.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }

    @Test
    public void m5_honourTabShowsTheHonourAndLinks() throws Exception {
        f = new MainFlow().signIn("13800000007", true);
        ride(f, 8, 40); // 120 experience: grade 2 with 20 of 200
        message("One");
        message("Two");
        MainActivity main = main();
        tabs(main).setCurrentTab(2);
        f.idle(1500);
        assertEquals("20/200", ((TextView) main.findViewById(R.id.honor_exercise_value)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.honor_diamond)).getText().toString().trim());
        assertEquals("Runner", ((TextView) main.findViewById(R.id.honor_nickname)).getText().toString());
        // The honour grid has 5 entries.
        assertEquals(5, ((android.widget.GridView) main.findViewById(R.id.hornor_gridView)).getAdapter().getCount());
        TextView badge = main.findViewById(R.id.tv_noReadMessage);
        // The badge counts the two unread messages stored above.
        assertEquals("2", badge.getText().toString());
        f.drain();
        badge.performClick();
        f.started(PolemoMessageActivity.class);
        main.findViewById(R.id.iv_honor).performClick();
        assertEquals(1, f.started(HonorDialogActivity.class).getIntExtra("resource", 0));
        main.findViewById(R.id.linear_glod).performClick();
        assertEquals("4", f.started(LoadWebViewActivity.class).getStringExtra("type"));
        main.findViewById(R.id.linear_diamond).performClick();
        assertEquals("3", f.started(LoadWebViewActivity.class).getStringExtra("type"));
        main.findViewById(R.id.honor_setting).performClick();
        f.started(SettingActivity.class);
        main.findViewById(R.id.honor_avatar).performClick();
        f.started(UserInfoActivity.class);
    }
}
