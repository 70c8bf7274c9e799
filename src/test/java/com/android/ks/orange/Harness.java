package com.android.ks.orange;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDatabaseHelper;
import com.android.ks.orange.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
 * What the area harnesses share: a fresh process per test, the screens a test opens built as Android
 * builds them and ended by close(), runs of the main looper while the app's threads talk to the
 * stand-in backend, and the account calls (tokens, registration, profile) made the way the app makes
 * them. JobCase ends, after each test, what was left open.
 */
public class Harness implements AutoCloseable {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final List<AutoCloseable> OPEN = new ArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server = StubServer.get();
    protected final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final long pauseMillis;
    private final int awaitSteps;
    private final boolean keepMain;
    public String accountId;
    public String token;

    /**
     * A new process: idle gives pauseMillis of real time to the app's threads, an await runs at most
     * awaitSteps × 100 ms of app time; keepMain leaves MainActivity alive on close.
     */
    protected Harness(long pauseMillis, int awaitSteps, boolean keepMain) {
        AppStart.freshProcess();
        this.pauseMillis = pauseMillis;
        this.awaitSteps = awaitSteps;
        this.keepMain = keepMain;
        closeAtEnd(this);
    }

    /** Something the test opened that is closed after it (the latest first). */
    public static void closeAtEnd(AutoCloseable thing) {
        OPEN.add(thing);
    }

    static void closeAll() throws Exception {
        while (!OPEN.isEmpty()) {
            OPEN.remove(OPEN.size() - 1).close();
        }
    }

    /** No account kept: empty preferences, cache, user and map tables. */
    protected static void signedOut() {
        AppPrefs.getInstance().clearAll();
        CacheManager.cache = null;
        SQLiteDatabase db = SportsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("delete from user");
        db.execSQL("delete from mapdata");
    }

    /** Builds a screen through create, start and resume, as the system would. */
    public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        if (!OPEN.contains(this)) {
            closeAtEnd(this);
        }
        return controller;
    }

    /** Builds the screen an intent names. */
    public Activity open(Intent intent) throws ClassNotFoundException {
        return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Builds a screen from the explicit intent its manifest entry answers. */
    public <T extends Activity> T open(Class<T> type) {
        return build(type, new Intent(app, type)).get();
    }

    /** The launcher's intent for the app. */
    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Launcher → splash → main screen, showing tab (0 sport, 1 found). */
    public MainActivity main(int tab) throws Exception {
        open(launcher());
        MainActivity main = (MainActivity) open(started(5000));
        // What a tap on the tab does (Robolectric's TabHost keeps the indicators out of the TabWidget).
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle(2000);
        return main;
    }

    /** Taps the view and builds the screen it starts. */
    public Activity tapOpen(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return open(started(3000));
    }

    /**
     * The screen an activity starts within maxMillis of app time (Robolectric hands back the latest
     * one asked for); fails when none is.
     */
    public Intent started(long maxMillis) throws Exception {
        Intent next = null;
        for (long waited = 0; next == null && waited <= maxMillis; waited += 100) {
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                idle(100);
            }
        }
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The next activity started (by any screen) that is of type, skipping others; fails if none. */
    public Intent started(Class<?> type) throws Exception {
        for (int i = 0; i < awaitSteps; i++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    return next;
                }
            }
            idle(100);
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Forgets the screens asked for so far without building them. */
    public void drain() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // not followed
        }
    }

    /** Lets ms of app time pass, with some real time for the app's background threads. */
    public void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(pauseMillis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds (at most awaitSteps × 100 ms of app time); fails otherwise. */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < awaitSteps; i++) {
            if (condition.call()) {
                return;
            }
            idle(100);
        }
        throw new AssertionError("never happened: " + what);
    }

    /** Runs the app until no other thread is in code of these app classes (their work stored and posted). */
    public void awaitThreadsDone(Class<?>... types) throws Exception {
        await("the threads of " + java.util.Arrays.toString(types) + " done", () -> !AppStart.threadsIn(types));
    }

    /** Destroys every screen still alive, so their timers and listeners stop. */
    @Override
    public void close() {
        OPEN.remove(this);
        for (ActivityController<? extends Activity> c : opened) {
            try {
                if (!c.get().isDestroyed() && !(keepMain && c.get() instanceof MainActivity)) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that never got past create
            }
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- accounts on the stand-in, made the way the app's own calls make them ----

    /** An account made on the stand-in: registered, logged in, its profile set. */
    public static final class User {
        public final String id;
        public final String client;
        public final String token;
        public final String refresh;
        /** The profile the server keeps after the update (null when none was made). */
        public final JSONObject profile;

        User(String id, String client, String token, String refresh, JSONObject profile) {
            this.id = id;
            this.client = client;
            this.token = token;
            this.refresh = refresh;
            this.profile = profile;
        }
    }

    /**
     * Registers phone with the client token and the password as sent (the app sends AppUtils.md5 of
     * what is typed), logs in with the password grant and, when fields is not null, updates the profile.
     */
    public static User user(String client, String phone, String passwordSent, JSONObject fields) throws Exception {
        String id = register(client, phone, passwordSent);
        JSONObject tokens = login(phone, passwordSent);
        String token = tokens.getString("access_token");
        return new User(id, client, token, tokens.optString("refresh_token"),
                fields == null ? null : call(new Request.Builder().url(ApiUrls.UPDATE_USER_URL + id + "?access_token=" + token)
                        .patch(json(fields)).build()));
    }

    /** Leaves the app signed in as user, as the login screens do: account id, client and user token kept. */
    public static User keep(User user) {
        AppPrefs.getInstance().setAccountId(user.id);
        AppPrefs.getInstance().setAccessToken(user.client);
        AppPrefs.getInstance().setAccessTokenPwd(user.token);
        return user;
    }

    /** keep(user) for this harness's account. */
    protected User signedIn(User user) {
        accountId = keep(user).id;
        token = user.token;
        return user;
    }

    public static String clientToken() throws Exception {
        return post(ApiUrls.TOKEN_URL, grant("client_credentials").build()).getString("access_token");
    }

    /** The account id of phone registered with the password as sent. */
    public static String register(String client, String phone, String passwordSent) throws Exception {
        return post(ApiUrls.REGISTER_URL + client, json(new JSONObject().put("username", phone)
                .put("password", passwordSent))).getString("id");
    }

    /** The password grant's answer: access_token and refresh_token. */
    public static JSONObject login(String phone, String passwordSent) throws Exception {
        return post(ApiUrls.TOKEN_URL, grant("password").add("username", phone).add("password", passwordSent).build());
    }

    public static FormBody.Builder grant(String type) {
        return new FormBody.Builder().add("client_id", ApiUrls.CLIENT_ID).add("client_secret", ApiUrls.CLIENT_SECRET)
                .add("grant_type", type);
    }

    public static RequestBody json(JSONObject o) {
        return RequestBody.create(MediaType.parse("application/json"), o.toString());
    }

    public static JSONObject post(String url, RequestBody body) throws Exception {
        return call(new Request.Builder().url(url).post(body).build());
    }

    /** The stand-in's JSON answer; fails on an error status. */
    public static JSONObject call(Request request) throws Exception {
        try (Response r = HTTP.newCall(request).execute()) {
            String body = r.body().string();
            if (!r.isSuccessful()) {
                throw new AssertionError(request.url() + " -> " + r.code() + " " + body);
            }
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }
    }

    /** The HTTP status of a request. */
    public static int status(Request request) throws Exception {
        try (Response r = HTTP.newCall(request).execute()) {
            return r.code();
        }
    }
}
