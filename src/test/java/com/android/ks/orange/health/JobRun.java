package com.android.ks.orange.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.ks.orange.Harness;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Request;

/**
 * A signed-in user on the stand-in backend, the app started from the launcher, and the screens it
 * opens built as Android would build them.
 */
final class JobRun extends Harness {

    /**
     * Registers phone at the stand-in, signs in with the password grant and keeps what
     * LoginActivity keeps (tokens, account id, a complete profile row, the returning-user flags).
     */
    JobRun(String phone) throws Exception {
        super(15, 100, false);
        signedOut();
        AppPrefs.getInstance().setRefreshToken(signedIn(user(clientToken(), phone, AppUtils.md5("secret1"), null)).refresh);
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
        User u = user(clientToken(), phone, AppUtils.md5("secret1"), null);
        return new String[] { u.id, u.token, u.refresh, u.client };
    }

    /** A finished sport session of minutes of this user, sent the way the app uploads one. */
    void sport(int minutes) throws Exception {
        sport(accountId, token, minutes);
    }

    static void sport(String accountId, String token, int minutes) throws Exception {
        String id = post(ApiUrls.RECORD_CREATE_URL + token, json(new JSONObject()
                .put("deviceId", "-1").put("type", "4").put("userId", accountId))).getString("id");
        post(ApiUrls.RECORD_COMPLETE_URL + id + "?access_token=" + token, json(
                new JSONObject().put("sumDuration", minutes * 60).put("sumMileage", 1).put("sumCalorie", 10)));
    }

    /** Sends a JSON request to the stand-in as a page or another device would; returns the status. */
    static int send(String method, String url, JSONObject body) throws Exception {
        return status(new Request.Builder().url(url).method(method, json(body)).build());
    }

    /** Taps the view; the intent of the screen it starts. */
    Intent tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return started(3000);
    }

    /** The device's network up or down, as ConnectivityManager reports it to the app. */
    /** The session runs out: every access token is unknown to the stand-in, and the refresh token is refused. */
    static void expireSession() {
        StubServer.get().store().expireAccessTokens();
        AppPrefs.getInstance().setRefreshToken("expired");
    }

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
}
