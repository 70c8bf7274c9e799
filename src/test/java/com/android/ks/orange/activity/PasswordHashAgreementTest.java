package com.android.ks.orange.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ServerConfig;
import com.android.ks.orange.util.ClickGuard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Registration, password change and login must send one hash of a password, or accounts lock out.
 * ApiUrls reads orange.server once, when it loads, and test classes of one configuration share
 * loaded classes: the instrumented "package" below holds no class, it only gives this test a
 * sandbox of its own, so ApiUrls loads here, after the setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "orange.server.own.sandbox")
public class PasswordHashAgreementTest {

    private static final String MOBILE = "13800138000";
    /** MD5, lower-case hex, of "123456" and of "654321": the form the server keeps. */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    private static final String MD5_654321 = "c33367701511b4f6020ec61ded352059";

    private final MockWebServer server = new MockWebServer();
    private String otherSetting;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("register/by/phone")
                        ? new MockResponse().setBody("{\"id\":\"acc-1\"}")
                        : new MockResponse().setResponseCode(404).setBody("{}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        otherSetting = System.getProperty(ServerConfig.PROPERTY);
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + server.getPort());
        // Nothing may go to the hosts the code names.
        assertTrue(ApiUrls.TOKEN_URL, ApiUrls.TOKEN_URL.startsWith(ServerConfig.server()));
        // ClickGuard is process-wide; a tap from another test must not swallow this one's.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", -1L);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        if (otherSetting == null) {
            System.clearProperty(ServerConfig.PROPERTY);
        } else {
            System.setProperty(ServerConfig.PROPERTY, otherSetting);
        }
    }

    @Test
    public void registrationPasswordChangeAndLoginSendTheSameMd5() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity3.class,
                new Intent().putExtra("mobile", MOBILE).putExtra("type", 0)).setup().get();
        type(register, R.id.password_edit, "123456");
        register.findViewById(R.id.register_finish_btn).performClick();
        assertEquals(MD5_123456, json(next()).getString("password"));
        // The sign-in that follows registration.
        assertEquals(MD5_123456, formField(next(), "password"));

        Activity update = Robolectric.buildActivity(UpdatePasswordActivity.class,
                new Intent().putExtra("mobile", MOBILE)).setup().get();
        type(update, R.id.edit_old_pwd, "123456");
        type(update, R.id.edit_new_pwd, "654321");
        update.findViewById(R.id.tv_submit).performClick();
        JSONObject changed = json(next());
        assertEquals(MD5_123456, changed.getString("oldPassword"));
        assertEquals(MD5_654321, changed.getString("newPassword"));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user, MOBILE);
        type(login, R.id.edit_pwd, "654321");
        login.findViewById(R.id.btn_login).performClick();
        RecordedRequest token = next();
        assertEquals(MOBILE, formField(token, "username"));
        assertEquals(MD5_654321, formField(token, "password"));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the next request reaches the server. */
    private RecordedRequest next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError("no request reached the server");
    }

    private static JSONObject json(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().clone().readUtf8());
    }

    private static String formField(RecordedRequest request, String name) throws Exception {
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (URLDecoder.decode(kv[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        throw new AssertionError("no form field " + name + " in " + request);
    }
}
