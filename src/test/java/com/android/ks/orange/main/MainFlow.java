package com.android.ks.orange.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.ks.orange.AppStart;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.Store;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.AppUtils;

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
 * Drives the main screens as Android would, against the stand-in backend: a fresh process state
 * per test (the app's statics outlive a Robolectric test), a signed-in account, each started
 * activity built in turn, the main looper run while the app's threads talk to the stand-in.
 */
final class MainFlow {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    final StubServer server = StubServer.get();
    String accountId;

    MainFlow() {
        AppStart.freshProcess();
    }

    /**
     * Registers phone on the stand-in (with sex, birthday and height when complete) and leaves the
     * app signed in as the login screens do: both tokens and the account id kept, the profile row
     * saved from the information endpoint.
     */
    MainFlow signIn(String phone, boolean complete) throws Exception {
        String client = call(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant()
                .add("grant_type", "client_credentials").build()).build()).getString("access_token");
        accountId = call(new Request.Builder().url(ApiUrls.REGISTER_URL + client).post(json(new JSONObject()
                .put("username", phone).put("password", AppUtils.md5("secret1")))).build()).getString("id");
        String user = call(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant().add("grant_type", "password")
                .add("username", phone).add("password", AppUtils.md5("secret1")).build()).build())
                .getString("access_token");
        JSONObject p = new JSONObject().put("nickName", "Runner");
        if (complete) {
            p.put("sex", "1").put("birthday", "1990-05-01").put("height", "172");
        }
        JSONObject t = call(new Request.Builder().url(ApiUrls.UPDATE_USER_URL + accountId + "?access_token=" + user)
                .patch(json(p)).build());
        AppPrefs.getInstance().setAccountId(accountId);
        AppPrefs.getInstance().setAccessToken(client);
        AppPrefs.getInstance().setAccessTokenPwd(user);
        new SportsDao().saveUser(accountId, t.optString("numeroSign"), t.optString("nickName"), "", phone, "", "",
                t.isNull("sex") ? "-1" : t.optString("sex"), t.isNull("height") ? "0.0" : t.optString("height"),
                "", "", "", t.optString("province"), t.optString("city"), "", t.optString("birthday"), 0f);
        return this;
    }

    Store.Account account() {
        return server.store().accountById(accountId);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Builds the screen an intent names, as the system would. */
    Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The next activity started (by any screen) that is of type, skipping others; fails if none. */
    Intent started(Class<?> type) throws Exception {
        for (int i = 0; i < 80; i++) {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    return next;
                }
            }
            idle(100);
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Forgets the activities started so far. */
    void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not followed
        }
    }

    /** Lets ms of app time pass, with some real time for the app's background threads. */
    void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(15);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds (at most 8 s of app time); fails otherwise. */
    void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 80; i++) {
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

    /** The requests the stand-in answered whose "METHOD path" contains text. */
    List<StubServer.Request> requests(String text) {
        List<StubServer.Request> out = new ArrayList<>();
        for (StubServer.Request r : server.requests()) {
            if ((r.method + " " + r.path).contains(text)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Destroys every screen still alive, so their timers and listeners stop. */
    void close() {
        for (ActivityController<? extends Activity> c : opened) {
            try {
                if (!c.get().isDestroyed() && !(c.get() instanceof com.android.ks.orange.activity.MainActivity)) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that never got past create
            }
        }
    }

    private static FormBody.Builder grant() {
        return new FormBody.Builder().add("client_id", ApiUrls.CLIENT_ID).add("client_secret", ApiUrls.CLIENT_SECRET);
    }

    private static RequestBody json(JSONObject o) {
        return RequestBody.create(MediaType.parse("application/json"), o.toString());
    }

    static JSONObject call(Request request) throws Exception {
        try (Response r = HTTP.newCall(request).execute()) {
            String body = r.body().string();
            assertNotNull(body);
            if (!r.isSuccessful()) {
                throw new AssertionError(request.url() + " -> " + r.code() + " " + body);
            }
            return new JSONObject(body);
        }
    }
}
