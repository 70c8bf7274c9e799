package com.android.ks.orange.sport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.ks.orange.Harness;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.DateUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

/**
 * A fresh app process signed in on the stand-in backend, sessions put on the server the way the
 * app and the treadmill send them, and the screens built as Android would build them.
 */
final class SportRig extends Harness {

    static final SimpleDateFormat LOCAL = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    private final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo online = cm.getActiveNetworkInfo();
    final String client;

    SportRig() throws Exception {
        super(15, 100, false);
        client = clientToken();
    }

    /** Registers phone and keeps what the login keeps: tokens, account id, the profile row. */
    SportRig signIn(String phone, String nick) throws Exception {
        signedIn(user(client, phone, "secret1", new JSONObject().put("nickName", nick)));
        new SportsDao().saveUser(accountId, "1", nick, "", phone, "", "", "1", "172", "", "", "", "", "", "",
                "1990-05-01", 65f);
        CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentTimeMillis());
        CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
        return this;
    }

    /** Another user of the service; returns the account id. */
    String register(String phone, String nick) throws Exception {
        return user(client, phone, "secret1", new JSONObject().put("nickName", nick)).id;
    }

    /** A finished bike ride of user started at local time "yyyy-MM-dd HH:mm", sent as the app sends it. */
    void ride(String user, String start, double km, double kcal, int minutes) throws Exception {
        ride(user, "4", start, km, kcal, minutes);
    }

    /** The same with the ride's type: 4 a BLE bike's, 11 the earphone sensor's. */
    void ride(String user, String type, String start, double km, double kcal, int minutes) throws Exception {
        long t = LOCAL.parse(start).getTime();
        String id = post(ApiUrls.RECORD_CREATE_URL + client, json(new JSONObject().put("deviceId", "-1")
                .put("type", type).put("userId", user))).getString("id");
        post(ApiUrls.RECORD_COMPLETE_URL + id + "?access_token=" + client, json(new JSONObject()
                .put("sumMileage", km).put("sumCalorie", kcal).put("sumDuration", minutes * 60).put("sumStep", 0)
                .put("startTime", iso(t)).put("endTime", iso(t + minutes * 60000L))));
    }

    /** A run that the treadmill of account posts (it binds itself with its first run). */
    void run(String account, long start, int steps, double km, double kcal, int minutes) throws Exception {
        post(server.url() + "/api/service/treadmill/run", json(new JSONObject().put("accountId", account)
                .put("treadmillId", "T-" + account).put("step", steps).put("mileage", km).put("calorie", kcal)
                .put("duration", minutes * 60).put("startTime", start)));
    }

    private static String iso(long t) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(t);
    }

    void network(boolean on) {
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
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

    /** Ends every screen still alive, so their threads and timers stop. */
    @Override
    public void close() {
        network(true);
        super.close();
    }
}
