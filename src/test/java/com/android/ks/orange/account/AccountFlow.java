package com.android.ks.orange.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.ks.orange.AppStart;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.LoginActivity;
import com.android.ks.orange.activity.RegisterActivity2;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDatabaseHelper;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Drives the account screens as Android would: builds each activity another one starts, runs the
 * main looper while the app's threads talk to the stand-in backend, and destroys the screens that
 * finish. Also gives each test a fresh process state (the JVM, and so the app's statics, outlive a
 * Robolectric test).
 */
final class AccountFlow {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** A new process: empty stand-in, no stored account, no remembered tap or SMS countdown. */
    AccountFlow() {
        AppStart.freshProcess();
        AppPrefs.getInstance().clearAll();
        CacheManager.cache = null;
        SportsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("delete from user");
        SportsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("delete from mapdata");
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", -1L);
        ReflectionHelpers.setStaticField(RegisterActivity2.class, "countdownSeconds", 60L);
        ReflectionHelpers.setStaticField(AppUtils.class, "singleToast", null);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The launcher's start of the app. */
    Activity launch() throws ClassNotFoundException {
        drain();
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Starts the app: the splash fetches the client token and, after its two seconds, names the next screen. */
    Intent start() throws Exception {
        launch();
        await("client token", () -> !AppPrefs.getInstance().getAccessToken().isEmpty());
        return started(3000);
    }

    /**
     * The screen an activity starts within maxMillis of app time (Robolectric hands back the latest
     * one asked for); fails when none is.
     */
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

    /** Builds the next screen started, as the system would. */
    Activity follow() throws Exception {
        return open(started(8000));
    }

    /** Lets ms of app time pass, with some real time for the app's background threads. */
    void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Runs the app until the condition holds (at most 15 s of app time); fails otherwise. */
    void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            idle(100);
        }
        throw new AssertionError("never happened: " + what);
    }

    /** Destroys every screen still alive, so their timers and SDK listeners stop. */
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

    /** A tap a second after the last one, so the app's double-tap guard lets it through. */
    void tap(Activity screen, int id) throws InterruptedException {
        idle(1100);
        screen.findViewById(id).performClick();
    }

    /** Starts the app (client token) and logs in with phone and password on the login screen. */
    void loggedIn(String phone, String password) throws Exception {
        start();
        Activity login = open(LoginActivity.class, null);
        type(login, R.id.user, phone);
        type(login, R.id.edit_pwd, password);
        tap(login, R.id.btn_login);
        await("logged in", () -> !AppPrefs.getInstance().getAccessTokenPwd().isEmpty()
                && !AppPrefs.getInstance().getAccountId().isEmpty() && CacheManager.getInstance().getCached("loginSource") != null);
        drain();
    }

    /** Forgets the screens asked for so far without building them. */
    void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not followed
        }
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The code the SMS stand-in "sent" to this phone (it logs it instead). */
    static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.contains(phone + ": ")) {
                code = item.msg.substring(item.msg.length() - 4);
            }
        }
        assertNotNull("no code sent to " + phone, code);
        return code;
    }

    // ---- the state of the stand-in, set up the way the app's own calls would ----

    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * An account registered on the server for phone and password; with a profile that is complete
     * (sex, birthday, height) when complete is true. Returns the account id.
     */
    static String account(String phone, String password, boolean complete) throws Exception {
        String client = clientToken();
        String id = call(new Request.Builder().url(ApiUrls.REGISTER_URL + client).post(json(new JSONObject()
                .put("username", phone).put("password", AppUtils.md5(password)))).build()).getString("id");
        if (complete) {
            String user = call(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant().add("grant_type", "password")
                    .add("username", phone).add("password", AppUtils.md5(password)).build()).build())
                    .getString("access_token");
            call(new Request.Builder().url(ApiUrls.UPDATE_USER_URL + id + "?access_token=" + user)
                    .patch(json(new JSONObject().put("sex", "1").put("birthday", "1990-05-01").put("height", "172")))
                    .build());
        }
        return id;
    }

    /** Puts a file on the stand-in's upload service (as an operator would) and returns its address. */
    static String upload(String key, byte[] data) throws Exception {
        String token = call(new Request.Builder().url(ApiUrls.UPLOAD_CERTIFICATE_URL + clientToken() + "&bucket=ads")
                .build()).getString("uploadCertificate");
        call(new Request.Builder().url(StubServer.get().url() + "/").post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("token", token).addFormDataPart("key", key)
                .addFormDataPart("file", key, RequestBody.create(MediaType.parse("image/png"), data)).build()).build());
        return StubServer.get().url() + "/" + key;
    }

    private static String clientToken() throws Exception {
        return call(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant()
                .add("grant_type", "client_credentials").build()).build()).getString("access_token");
    }

    /** True when the token service accepts this phone and password. */
    static boolean passwordWorks(String phone, String password) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant()
                .add("grant_type", "password").add("username", phone).add("password", AppUtils.md5(password))
                .build()).build()).execute()) {
            return r.isSuccessful();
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
            return new JSONObject(body);
        }
    }
}
