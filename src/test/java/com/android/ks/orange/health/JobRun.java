package com.android.ks.orange.health;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TabHost;

import com.android.ks.orange.AppStart;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.SportsDatabaseHelper;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A signed-in user on the stand-in backend, the app started from the launcher, and the screens it
 * opens built as Android would build them.
 */
final class JobRun {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    String accountId;
    String token;

    /**
     * Registers phone at the stand-in, signs in with the password grant and keeps what
     * LoginActivity keeps (tokens, account id, a complete profile row, the returning-user flags).
     */
    JobRun(String phone) throws Exception {
        AppStart.freshProcess();
        AppPrefs.getInstance().clearAll();
        CacheManager.cache = null;
        SportsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from mapdata");
        SportsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("delete from user");
        ReflectionHelpers.setStaticField(AppUtils.class, "singleToast", null);
        String[] user = register(phone);
        accountId = user[0];
        token = user[1];
        AppPrefs.getInstance().setAccessToken(user[3]);
        AppPrefs.getInstance().setAccessTokenPwd(token);
        AppPrefs.getInstance().setRefreshToken(user[2]);
        AppPrefs.getInstance().setAccountId(accountId);
        profile("1990-05-01", 65f);
        CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentTimeMillis());
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
    }

    /** The local profile row as the login stores it (sex 1, height 172). */
    void profile(String birthday, float weight) {
        new SportsDao().saveUser(accountId, "1", "Runner " + accountId, "", "13800000000", "", "", "1", "172", "",
                "", "", "", "", "", birthday, weight);
    }

    /** Registers phone at the stand-in and signs in: account id, user token, refresh token, client token. */
    static String[] register(String phone) throws Exception {
        String client = call(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant()
                .add("grant_type", "client_credentials").build()).build()).getString("access_token");
        String id = call(new Request.Builder().url(ApiUrls.REGISTER_URL + client).post(json(new JSONObject()
                .put("username", phone).put("password", AppUtils.md5("secret1")))).build()).getString("id");
        JSONObject user = call(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant().add("grant_type", "password")
                .add("username", phone).add("password", AppUtils.md5("secret1")).build()).build());
        return new String[] { id, user.getString("access_token"), user.optString("refresh_token"), client };
    }

    /** A finished sport session of minutes of this user, sent the way the app uploads one. */
    void sport(int minutes) throws Exception {
        sport(accountId, token, minutes);
    }

    static void sport(String accountId, String token, int minutes) throws Exception {
        String id = call(new Request.Builder().url(ApiUrls.RECORD_CREATE_URL + token).post(json(new JSONObject()
                .put("deviceId", "-1").put("type", "4").put("userId", accountId))).build()).getString("id");
        call(new Request.Builder().url(ApiUrls.RECORD_COMPLETE_URL + id + "?access_token=" + token).post(json(
                new JSONObject().put("sumDuration", minutes * 60).put("sumMileage", 1).put("sumCalorie", 10))).build());
    }

    /** Sends a JSON request to the stand-in as a page or another device would; returns the status. */
    static int send(String method, String url, JSONObject body) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).method(method, json(body)).build()).execute()) {
            return r.code();
        }
    }

    /** Launcher → splash → main screen, showing tab (0 sport, 1 found). */
    MainActivity main(int tab) throws Exception {
        open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        MainActivity main = (MainActivity) open(started(5000));
        // What a tap on the tab does (Robolectric's TabHost keeps the indicators out of the TabWidget).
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

    /** Taps the view and builds the screen it starts. */
    Activity tapOpen(Activity screen, int id) throws Exception {
        return open(tap(screen, id));
    }

    /** Taps the view; the intent of the screen it starts. */
    Intent tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return started(3000);
    }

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

    /** Ends every screen still alive, so their threads and timers stop. */
    void close() {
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

    /** The device's network up or down, as ConnectivityManager reports it to the app. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(cm).setDefaultNetworkActive(true);
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private static FormBody.Builder grant() {
        return new FormBody.Builder().add("client_id", ApiUrls.CLIENT_ID).add("client_secret", ApiUrls.CLIENT_SECRET);
    }

    private static RequestBody json(JSONObject o) {
        return RequestBody.create(MediaType.parse("application/json"), o.toString());
    }

    private static JSONObject call(Request request) throws Exception {
        try (Response r = HTTP.newCall(request).execute()) {
            String body = r.body().string();
            if (!r.isSuccessful()) {
                throw new AssertionError(request.url() + " -> " + r.code() + " " + body);
            }
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }
    }
}
