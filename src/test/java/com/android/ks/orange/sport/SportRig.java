package com.android.ks.orange.sport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.ks.orange.AppStart;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.DateUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A fresh app process signed in on the stand-in backend, sessions put on the server the way the
 * app and the treadmill send them, and the screens built as Android would build them.
 */
final class SportRig {

    private static final OkHttpClient HTTP = new OkHttpClient();
    static final SimpleDateFormat LOCAL = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    final StubServer server = StubServer.get();
    private final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo online = cm.getActiveNetworkInfo();
    final String client;
    String accountId;
    String token;

    SportRig() throws Exception {
        AppStart.freshProcess();
        client = call(ApiUrls.TOKEN_URL, grant("client_credentials").build()).getString("access_token");
    }

    /** Registers phone and keeps what the login keeps: tokens, account id, the profile row. */
    SportRig signIn(String phone, String nick) throws Exception {
        accountId = register(phone, nick);
        token = call(ApiUrls.TOKEN_URL, grant("password").add("username", phone).add("password", "secret1").build())
                .getString("access_token");
        AppPrefs.getInstance().setAccessToken(client);
        AppPrefs.getInstance().setAccessTokenPwd(token);
        AppPrefs.getInstance().setAccountId(accountId);
        new SportsDao().saveUser(accountId, "1", nick, "", phone, "", "", "1", "172", "", "", "", "", "", "",
                "1990-05-01", 65f);
        CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentTimeMillis());
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
        return this;
    }

    /** Another user of the service; returns the account id. */
    String register(String phone, String nick) throws Exception {
        String id = call(ApiUrls.REGISTER_URL + client, json(new JSONObject().put("username", phone)
                .put("password", "secret1"))).getString("id");
        String t = call(ApiUrls.TOKEN_URL, grant("password").add("username", phone).add("password", "secret1")
                .build()).getString("access_token");
        HTTP.newCall(new Request.Builder().url(ApiUrls.UPDATE_USER_URL + id + "?access_token=" + t)
                .patch(json(new JSONObject().put("nickName", nick))).build()).execute().close();
        return id;
    }

    /** A finished bike ride of user started at local time "yyyy-MM-dd HH:mm", sent as the app sends it. */
    void ride(String user, String start, double km, double kcal, int minutes) throws Exception {
        long t = LOCAL.parse(start).getTime();
        String id = call(ApiUrls.RECORD_CREATE_URL + client, json(new JSONObject().put("deviceId", "-1")
                .put("type", "4").put("userId", user))).getString("id");
        call(ApiUrls.RECORD_COMPLETE_URL + id + "?access_token=" + client, json(new JSONObject()
                .put("sumMileage", km).put("sumCalorie", kcal).put("sumDuration", minutes * 60).put("sumStep", 0)
                .put("startTime", iso(t)).put("endTime", iso(t + minutes * 60000L))));
    }

    /** A run that the treadmill of account posts (it binds itself with its first run). */
    void run(String account, long start, int steps, double km, double kcal, int minutes) throws Exception {
        call(server.url() + "/api/service/treadmill/run", json(new JSONObject().put("accountId", account)
                .put("treadmillId", "T-" + account).put("step", steps).put("mileage", km).put("calorie", kcal)
                .put("duration", minutes * 60).put("startTime", start)));
    }

    private static String iso(long t) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(t);
    }

    void network(boolean on) {
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    /** Launcher → splash → main screen showing tab (0 sport, 1 found). */
    MainActivity main(int tab) throws Exception {
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        MainActivity main = (MainActivity) open(started(5000));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle(2000);
        return main;
    }

    Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Builds a screen from the explicit intent its manifest entry answers. */
    Activity open(Class<? extends Activity> type) throws ClassNotFoundException {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Taps the view and builds the screen it starts. */
    Activity tapOpen(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return open(started(3000));
    }

    /** The next screen started, skipping none; fails when none is started within maxMillis. */
    Intent started(long maxMillis) throws Exception {
        Intent next = null;
        for (long waited = 0; next == null && waited <= maxMillis; waited += 100) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                idle(100);
            }
        }
        assertNotNull("no screen was started", next);
        return next;
    }

    void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(15);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds (at most 10 s of app time). */
    void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return;
            }
            idle(100);
        }
        throw new AssertionError("never happened: " + what);
    }

    /** Runs the app until no other thread is in code of these app classes (their work stored and posted). */
    void awaitThreadsDone(Class<?>... types) throws Exception {
        await("the threads of " + java.util.Arrays.toString(types) + " done", () -> !AppStart.threadsIn(types));
    }

    /** Paths (with query) of the requests the stand-in answered that contain text. */
    List<String> asked(String text) {
        List<String> out = new ArrayList<>();
        for (StubServer.Request r : server.requests()) {
            if (r.path.contains(text)) {
                out.add(r.path);
            }
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ends every screen still alive, so their threads and timers stop. */
    void close() {
        network(true);
        for (ActivityController<? extends Activity> c : opened) {
            if (!c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // a screen that never got past create
                }
            }
        }
    }

    private FormBody.Builder grant(String type) {
        return new FormBody.Builder().add("client_id", ApiUrls.CLIENT_ID).add("client_secret", ApiUrls.CLIENT_SECRET)
                .add("grant_type", type);
    }

    private static RequestBody json(JSONObject o) {
        return RequestBody.create(MediaType.parse("application/json"), o.toString());
    }

    static JSONObject call(String url, RequestBody body) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            String text = r.body().string();
            if (!r.isSuccessful()) {
                throw new AssertionError(url + " -> " + r.code() + " " + text);
            }
            return new JSONObject(text.isEmpty() ? "{}" : text);
        }
    }
}
