package com.android.ks.orange.account;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.ks.orange.Harness;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.LoginActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.AppUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Drives the account screens as Android would: builds each activity another one starts, runs the
 * main looper while the app's threads talk to the stand-in backend, and destroys the screens that
 * finish. Also gives each test a fresh process state (the JVM, and so the app's statics, outlive a
 * Robolectric test).
 */
final class AccountFlow extends Harness {

    /** A new process: empty stand-in, no stored account, no remembered tap or SMS countdown. */
    AccountFlow() {
        super(25, 150, false);
        signedOut();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    /** The launcher's start of the app. */
    Activity launch() throws ClassNotFoundException {
        drain();
        return open(launcher());
    }

    /** Starts the app: the splash fetches the client token and, after its two seconds, names the next screen. */
    Intent start() throws Exception {
        launch();
        await("client token", () -> !AppPrefs.getInstance().getAccessToken().isEmpty());
        return started(3000);
    }

    /** Builds the next screen started, as the system would. */
    Activity follow() throws Exception {
        return open(started(8000));
    }

    /** Lets ms of app time pass, then destroys the screens that finished, as the system would. */
    @Override
    public void idle(long ms) throws InterruptedException {
        super.idle(ms);
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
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

    /**
     * An account registered on the server for phone and password; with a profile that is complete
     * (sex, birthday, height) when complete is true. Returns the account id.
     */
    static String account(String phone, String password, boolean complete) throws Exception {
        String client = clientToken();
        if (!complete) {
            return register(client, phone, AppUtils.md5(password));
        }
        return user(client, phone, AppUtils.md5(password),
                new JSONObject().put("sex", "1").put("birthday", "1990-05-01").put("height", "172")).id;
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

    /** True when the token service accepts this phone and password. */
    static boolean passwordWorks(String phone, String password) throws Exception {
        return status(new Request.Builder().url(ApiUrls.TOKEN_URL).post(grant("password").add("username", phone)
                .add("password", AppUtils.md5(password)).build()).build()) / 100 == 2;
    }
}
