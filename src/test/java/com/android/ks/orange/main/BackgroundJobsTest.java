/*
 * Robolectric tests of the app's broadcast receivers and its upgrade download service. broadcast()
 * asks the package manager for the receivers the manifest declares for an intent, then constructs
 * each one and calls onReceive directly; push and tapNotification wrap JPush payloads for it.
 * Results are read from local storage (SportsDao, CacheManager, AppPrefs), the stub server's
 * request log and store, started activities, dialogs, toasts and notifications. main() waits for
 * the main screen's start-up sync to finish before a test pushes anything, so the sync cannot
 * overwrite what a push wrote. publishApk and runUpgradeService serve a package from the server
 * and run AppUpgradeService, collecting the progress it broadcasts.
 */
package com.android.ks.orange.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.*;
import com.android.ks.orange.bean.SportCacheDataEntity;
import com.android.ks.orange.service.MyReceiver;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.UploadCacheDao;
import com.android.ks.orange.update.AppUpgradeService;
import com.android.ks.orange.util.DateUtils;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * B1–B5: the receivers run from the broadcasts their manifest filters name (JPush custom message
 * and tapped notification, connectivity change, test notification), and the upgrade download.
 */
public class BackgroundJobsTest extends JobCase {

    /**
     * Set by main() or directly by a test. broadcast and the other helpers idle through it and
     * reach the server with it.
     */
    private MainFlow f;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Signs in and starts the main screen (as in a fresh process), waiting for its start-up sync. */
    private MainActivity main(String phone) throws Exception {
        // The true flag asks for the signed-in state with a complete profile; the
        // incomplete-profile test passes false.
        f = new MainFlow().signIn(phone, true);
        // isEnterApp is static and outlives a test in the same JVM, so it is reset here to match a
        // fresh process.
        MainActivity.isEnterApp = false;
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
        // The plugin config starts with display false, so b1 can see the later push switch the
        // coach panel on.
        f.server.store().setMessageConfig("{\"appPluginConfig\":{\"appVersion\":\"-1\",\"display\":false}}");
        MainActivity main = f.open(MainActivity.class);
        // Both the start-up sync and the sport tab write the tiles; later pushes must come after.
        f.await("start-up sync", () -> new SportsDao().getHonorInfo() != null
                && !f.requests("magnet_detail").isEmpty() && !f.requests("obtain_infos").isEmpty()
                && CacheManager.getInstance().getCached(f.accountId + "_AppPluginCofig") != null);
        // The sport tab's background threads also write tiles, so they must finish before a push's
        // effect is checked.
        f.awaitThreadsDone(com.android.ks.orange.fragment.SportFragment.class);
        // Idling and draining settle the work that is still queued before the caller sends
        // anything.
        f.idle(300);
        f.drain();
        return main;
    }

    /**
     * Delivers a broadcast to the receivers the manifest declares for it, as the system does (this
     * Robolectric setup registers no manifest receivers itself): each resolved class is made anew
     * and given the intent on the main thread.
     */
    private void broadcast(Intent intent) throws Exception {
        // Matches the intent against the manifest's receiver filters, or its component if it names
        // one. The assertion fails at once when nothing would receive the broadcast.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse("no receiver for " + intent.getAction(), receivers.isEmpty());
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Gives the work the receivers posted to the main thread a chance to run before the test
        // checks anything.
        f.idle(50);
    }

    private void push(JSONObject message) throws Exception {
        // The message is sent as the JSON text in EXTRA_MESSAGE, as a custom message arrives.
        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message.toString()));
    }

    private static JSONObject data(int g, int n, Object c, long t) throws Exception {
        // "f" is always 1, "t" is the push time and "c" is always a string: a JSONObject is passed
        // as its text. b1 sends a decimal that an object would not keep as written, so it passes a
        // literal string.
        return new JSONObject().put("g", g).put("n", n).put("f", 1).put("t", t).put("c", c.toString());
    }

    private void tapNotification(JSONObject extra) throws Exception {
        // The tapped notification's payload travels as JSON text in EXTRA_EXTRA.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
    }

    private static JSONObject upgrade(int type, int sign, String verName, int verCode, String url) throws Exception {
        // "instruction" is the text the upgrade dialog is expected to show as its message.
        return new JSONObject().put("pushType", type).put("numeroSign", sign).put("content", new JSONObject()
                .put("verName", verName).put("verCode", verCode).put("instruction", "Faster rides").put("url", url));
    }

    /**
     * B1: a content group of each kind, all stamped a minute ahead so that each one is newer than
     * what the start-up sync stored.
     */
    @Test
    public void b1_customMessagesUpdateHonourTileAdvertPopupAndInbox() throws Exception {
        MainActivity main = main("13800000091");
        String acc = f.accountId;
        SportsDao other = new SportsDao(); // another account's honour on this phone stays as it is
        other.saveAccountId("another-account");
        // The gold and diamond pushes below must change only the signed-in account's row; this
        // row's gold entry must stay "3".
        other.insertHonorInfo("1", "", "", "", "2", "", "9", "1", "0", "3", "0", "100", "0", "[]", "1");
        long t = System.currentTimeMillis() + 60000;
        // The grade's total experience may come as a decimal.
        push(data(1, 1, "{\"gold\":\"25\",\"diamond\":7,\"currentLevelTotalExperience\":150.5}", t));
        // A tile value pushed as the integer 95 is stored as "95.0", with the push time as its
        // updateAt.
        push(data(2, 1, new JSONObject().put("id", "plank").put("value", 95), t));
        // Group 3 carries the splash advert (1), the popup (2) and an inbox message (3); group 4
        // carries the plugin config that turns the coach panel on.
        push(data(3, 1, new JSONObject().put("imgUrl", f.server.url() + "/images/ad.png"), t));
        push(data(3, 2, new JSONObject().put("status", true).put("jumpPage", 3), t));
        push(data(3, 3, new JSONObject().put("title", "Ride week").put("content", "Double gold"), t));
        push(data(4, 1, new JSONObject().put("appVersion", "1.0.1").put("display", true)
                .put("detailUrl", f.server.url() + "/coach/live/"), t));

        Object[] honour = new SportsDao().getHonorInfo();
        // Both values are kept as strings, even though the diamond count 7 was pushed as a number.
        assertEquals("25", honour[11]);
        assertEquals("7", honour[10]);
        assertEquals("3", other.getHonorInfo()[11]);
        JSONArray tiles = new JSONArray(CacheManager.getInstance().getCached("sportdata"));
        for (int i = 0; i < tiles.length(); i++) {
            if (tiles.getJSONObject(i).getString("id").equals("plank")) {
                assertEquals("95.0", tiles.getJSONObject(i).getString("value"));
                assertEquals(t, tiles.getJSONObject(i).getLong("updateAt"));
            }
        }
        assertTrue(CacheManager.getInstance().getCached(acc + "_SplashAdvertisData").contains("ad.png"));
        assertTrue(CacheManager.getInstance().getCached(acc + "_PopMsgData").contains("\"jumpPage\":3"));
        // A new popup resets its click count to "0".
        assertEquals("0", CacheManager.getInstance().getCached(acc + "_popMsgClickCount"));
        assertEquals("Ride week", new SportsDao().getUnreadMessages(acc).get(0).getTitle());
        // The fourth tab's message dot shows that an inbox message is unread.
        View dot = ((ViewGroup) main.findViewById(android.R.id.tabhost)).getChildAt(3)
                .findViewById(R.id.view_message_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        f.idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_coach_show).getVisibility());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        f.idle(100);
        // The honour tab shows experience over the level total. The pushed total of 150.5 is shown
        // as 150.
        assertEquals("0/150", ((TextView) main.findViewById(R.id.honor_exercise_value)).getText().toString());
    }

    @Test
    public void b1_olderPushesAreIgnoredAndOnlyInboxFormsReachTheInbox() throws Exception {
        main("13800000092");
        String acc = f.accountId;
        String gold = (String) new SportsDao().getHonorInfo()[11];
        // A time of 1000 lies before anything stored at start-up, so both the gold and the tile
        // pushes must be dropped.
        push(data(1, 1, new JSONObject().put("gold", "999"), 1000L));
        push(data(2, 1, new JSONObject().put("id", "plank").put("value", 999), 1000L));
        assertEquals(gold, new SportsDao().getHonorInfo()[11]);
        assertFalse(CacheManager.getInstance().getCached("sportdata").contains("999.0"));

        // An upgrade push that is withdrawn (type 3, odd number) clears the kept upgrade info.
        AppPrefs.getInstance().setUpgradeInfo(upgrade(1, 0, "1.0.9", 9, "x").toString());
        push(upgrade(3, 1, "1.0.9", 9, "x"));
        assertEquals("", AppPrefs.getInstance().getUpgradeInfo());
        // Neither an ignored push nor an upgrade push creates an inbox message.
        assertEquals(0, new SportsDao().getUnreadMessages(acc).size());
    }

    @Test
    public void b2_tappedNotificationOpensLoginOrThePageItNames() throws Exception {
        f = new MainFlow();
        MainActivity.isEnterApp = false;
        // No one is signed in, so the tapped notification leads to the login screen whatever page
        // it names.
        tapNotification(new JSONObject().put("jumpPage", "2"));
        f.started(LoginMainActivity.class);

        f.signIn("13800000093", true);
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
        tapNotification(new JSONObject().put("jumpPage", "2"));
        // Signed in but with the main screen not entered, the app starts the main screen first.
        Intent start = f.started(MainActivity.class);
        f.open(start);
        // Opening that main screen goes on to the page jumpPage "2" names, the health analysis
        // screen.
        f.started(HealthyAnasysisActivity.class);

        // With the main screen entered, it opens the page itself.
        tapNotification(new JSONObject().put("jumpPage", "6").put("detailUrl", f.server.url() + "/news/"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // jumpPage "6" opens its detailUrl with an ACTION_VIEW intent.
        assertEquals(f.server.url() + "/news/", view.getDataString());
    }

    @Test
    public void b2_incompleteProfileGoesToLogin() throws Exception {
        // Signed in with an incomplete profile, so the same tap must lead back to login.
        f = new MainFlow().signIn("13800000094", false);
        MainActivity.isEnterApp = false;
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
        tapNotification(new JSONObject().put("jumpPage", "2"));
        f.started(LoginMainActivity.class);
    }

    private void connectivity() throws Exception {
        // An empty CONNECTIVITY_ACTION is enough, because the receiver reads the network state
        // from ConnectivityManager itself.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void cache(UploadCacheDao dao, String type, String sensor, String start, JSONObject row) {
        SportCacheDataEntity e = new SportCacheDataEntity();
        e.setDevice_type(type);
        e.setSensor_type(sensor);
        e.setStart_time(start);
        // Flag 0 marks the row as not yet uploaded, which is what queryUnuploaded finds.
        e.setUpload_flag(0);
        e.setData_cache(row.toString());
        dao.insertCache(e);
    }

    @Test
    public void b3_networkBackUploadsCachedRidesAndKeptFeedback() throws Exception {
        main("13800000095");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is removed from the shadow, so the app sees no connection. The NetworkInfo
        // of each network is kept so the same networks can be restored later.
        Network[] networks = cm.getAllNetworks();
        NetworkInfo[] infos = new NetworkInfo[networks.length];
        for (int i = 0; i < networks.length; i++) {
            infos[i] = cm.getNetworkInfo(networks[i]);
            shadowOf(cm).removeNetwork(networks[i]);
        }
        // The offline broadcast must start no upload; the motion_token check below proves it.
        connectivity();

        // Offline: a bike ride and an earphone ride are cached, and a feedback is kept.
        UploadCacheDao dao = new UploadCacheDao(app);
        String start = "2024-05-01 08:00:00";
        // Device types "4" and "12" each get one ride of three rows (speed, heart rate and
        // completion) with the same start time.
        for (String type : new String[] { "4", "12" }) {
            cache(dao, type, "sensor_speed", start, new JSONObject().put("time", "2024-05-01T00:01:00Z").put("data", 18.5));
            cache(dao, type, "sensor_heartrate", start, new JSONObject().put("time", "2024-05-01T00:01:00Z").put("data", "120"));
            cache(dao, type, "spinning_complete_type", start, new JSONObject().put("sumMileage", "1.2")
                    .put("sumDuration", 300).put("startTime", "2024-05-01T00:00:00Z"));
        }
        // The feedback is kept under the "feedback" cache key, which a reconnect is expected to
        // send and then clear.
        CacheManager.getInstance().storeQuietly("feedback", new JSONObject().put("accountId", f.accountId)
                .put("contactInfo", "12345678").put("content", "Kept offline").put("type", 1).toString(), DateUtils.getCurrentTimeMillis());
        f.idle(200);
        assertTrue(f.requests("motion_token").isEmpty());

        for (int i = 0; i < networks.length; i++) {
            shadowOf(cm).addNetwork(networks[i], infos[i]);
        }
        connectivity();
        // queryUnuploaded returns null once no row is left with flag 0; the server must also have
        // received exactly one feedback.
        f.await("uploaded", () -> dao.queryUnuploaded(null, null, null) == null
                && f.server.store().feedback().size() == 1);
        // One motion token, one speed upload, one heart-rate upload and one completion post for
        // each of the two rides.
        assertEquals(2, f.requests("POST /api/datacenter/motion_token").size());
        assertEquals(2, f.requests("/sensor_speed/").size());
        assertEquals(2, f.requests("/sensor_heartrate/").size());
        assertEquals(2, f.requests("POST /api/datacenter/collect/").size());
        assertTrue(f.requests("/sensor_heartrate/").get(0).body.contains("120"));
        assertEquals("Kept offline", f.server.store().feedback().get(0).get("content").getAsString());
        f.await("feedback no longer kept", () -> CacheManager.getInstance().getCached("feedback") == null);

        // A further "connected" broadcast while online starts nothing again.
        connectivity();
        f.idle(300);
        // The further broadcast found nothing left to upload, so the count stays at 2.
        assertEquals(2, f.requests("POST /api/datacenter/motion_token").size());
    }

    /** The app's own resource package, published on the stand-in as the new build. */
    private byte[] publishApk(String verName, int verCode) throws Exception {
        Properties config = new Properties();
        // The test configuration property android_resource_apk names the app's own resource
        // package, which is served as the new build.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        byte[] apk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
        f.server.store().putFile("apk/orange.apk", apk);
        // The version name, code and instruction registered here are what the settings check
        // offers.
        f.server.store().publishVersion("orange", verName, verCode, "Faster rides", f.server.url() + "/apk/orange.apk");
        return apk;
    }

    /** Runs the service the app started, collecting the progress it broadcasts. */
    private List<Integer> runUpgradeService() throws Exception {
        // The service must already have been started by the app; the test then runs it itself,
        // because Robolectric does not run a started service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
        final List<Integer> progress = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "progress" extra is recorded as -1.
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter(AppUpgradeService.ACTION_UPGRADE));
        // Builds the service with the app's intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(AppUpgradeService.class, service).create().startCommand(0, 1);
        return progress;
    }

    @Test
    public void b4_upgradePushPromptsForcedUpdateDownloadsAndInstalls() throws Exception {
        // Mounted external storage is needed for the download to be saved under the external
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main("13800000096");
        byte[] apk = publishApk("1.1.2.12.2", 12);
        push(upgrade(1, 2, "1.1.2.12.2", 12, f.server.url() + "/apk/orange.apk"));
        f.idle(100);
        // The upgrade push opens an upgrade dialog at once, whose message is the pushed
        // instruction.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster rides", shadowOf(dialog).getMessage().toString());
        // The stand-in's build 2 is above the installed 1.1.2.11.1's 1: no "later", the update is forced.
        assertEquals(app.getString(R.string.force_update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.idle(50);
        // Accepting the update clears the kept upgrade info, so it is not offered again.
        assertEquals("", AppPrefs.getInstance().getUpgradeInfo());

        List<Integer> progress = runUpgradeService();
        f.await("downloaded", () -> app.getString(R.string.upgrade_success).equals(ShadowToast.getTextOfLatestToast()));
        // The file is saved as download/orange.apk under external storage, with the exact bytes
        // served.
        File saved = new File(Environment.getExternalStorageDirectory(), "download/orange.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(1, f.requests("GET /apk/orange.apk").size());
        // Progress must end at 100 after at least one report along the way.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 2);
        Intent install = null;
        // Drains the started-activity queue and keeps the last intent, the installer.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            install = next;
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once the download ends, the progress notification is removed.
        assertNull(shadowOf(nm).getNotification(AppUpgradeService.NOTIFICATION_ID));
    }

    @Test
    public void b4_settingsUpdateInstallsAndAMissingFileSaysDownloadFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        f = new MainFlow().signIn("13800000097", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Unlike b4's push, this build is offered through the settings screen's own update check.
        publishApk("1.1.2.12.0", 12);
        SettingActivity s = f.open(SettingActivity.class);
        f.idle(1100);
        s.findViewById(R.id.rl_check_update).performClick();
        f.await("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Faster rides", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Accepting the update starts the download service, which the test then runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.idle(50);
        runUpgradeService();
        try {
            f.await("downloaded", () -> app.getString(R.string.upgrade_success).equals(ShadowToast.getTextOfLatestToast()));
        } catch (IllegalArgumentException redelivered) {
            // The service reports 100 twice (last chunk, then finished). Android drops a broadcast
            // still queued for a receiver that has unregistered; Robolectric delivers it anyway, and
            // the screen's second unregisterReceiver throws. The rest of the queue runs on.
            f.await("downloaded", () -> app.getString(R.string.upgrade_success).equals(ShadowToast.getTextOfLatestToast()));
        }
        int installers = 0;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            installers += Intent.ACTION_VIEW.equals(next.getAction()) ? 1 : 0;
        }
        assertEquals(2, installers); // the settings screen at 100 %, and the service once the package checks out

        // A build whose file is gone from the server.
        app.startService(new Intent(app, AppUpgradeService.class).putExtra("downloadUrl", f.server.url() + "/apk/gone.apk"));
        runUpgradeService();
        // A download URL the server has no file for ends with the download-failed toast.
        f.await("failure told", () -> app.getString(R.string.download_faield).equals(ShadowToast.getTextOfLatestToast()));

        // The system restarts the sticky service without an intent: it stops instead of crashing.
        AppUpgradeService restarted = Robolectric.buildService(AppUpgradeService.class).create().get();
        // A restart passes a null intent with START_FLAG_RETRY; the service must stop itself.
        restarted.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void b4_anotherAppsPackageIsNotInstalled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        f = new MainFlow().signIn("13800000098", true);
        // The file at the update's address is another app's package (Android's own resources).
        f.server.store().putFile("apk/orange.apk", Files.readAllBytes(Paths.get("/usr/share/android-framework-res/framework-res.apk")));
        // The service is started directly with the package's URL, bypassing any dialog.
        app.startService(new Intent(app, AppUpgradeService.class).putExtra("downloadUrl", f.server.url() + "/apk/orange.apk"));
        List<Integer> progress = runUpgradeService();
        f.await("failure told", () -> app.getString(R.string.download_faield).equals(ShadowToast.getTextOfLatestToast()));
        // The download itself completes to 100, so the failure comes from checking the package
        // afterwards.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // A package belonging to another app starts no installer activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void b5_testBroadcastPostsANotificationOpeningTheMainScreen() throws Exception {
        f = new MainFlow();
        // The explicit intent resolves to MyReceiver by its component, without an action.
        broadcast(new Intent(app, MyReceiver.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts under notification id 100. The test checks its title, its text and
        // the activity its content intent opens.
        Notification n = shadowOf(nm).getNotification(100);
        assertEquals("测试标题", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击跳转", n.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent names MainActivity, so tapping the notification opens
        // the main screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
