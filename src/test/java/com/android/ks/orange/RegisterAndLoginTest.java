package com.android.ks.orange;

import static com.android.ks.orange.AppStart.freshProcess;
import static com.android.ks.orange.AppStart.idle;
import static com.android.ks.orange.AppStart.nextStarted;
import static com.android.ks.orange.AppStart.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.ks.orange.activity.LoginActivity;
import com.android.ks.orange.activity.LoginMainActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.RegisterActivity1;
import com.android.ks.orange.activity.RegisterActivity2;
import com.android.ks.orange.activity.RegisterActivity3;
import com.android.ks.orange.activity.SettingActivity;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.stub.Store;
import com.android.ks.orange.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Registers an account through the app's own screens against the stand-in backend (SMS code read
 * from the SMSSDK stand-in's log), lands on MainActivity, logs out from the settings and logs in
 * again with the same phone and password.
 */
public class RegisterAndLoginTest extends JobCase {

    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "orange123";

    @Test
    public void registerThenLogInAgain() throws Exception {
        freshProcess();
        StubServer server = StubServer.get();
        Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        screen = open(expect(screen, "SplashGuideActivity"));
        Intent next = null;
        for (int tap = 0; tap < 6 && next == null; tap++) { // the guide moves on one stage per tap
            screen.findViewById(R.id.iv_enter).performClick();
            next = nextStarted(screen, 3000);
        }
        screen = open(next);
        screen.findViewById(R.id.register).performClick();

        screen = open(expect(screen, RegisterActivity1.class.getName()));
        ((EditText) screen.findViewById(R.id.register_phone_edit)).setText(PHONE);
        ((ToggleButton) screen.findViewById(R.id.agree_pro_iv)).setChecked(true);
        click(screen, R.id.btn_getcode);

        screen = open(expect(screen, RegisterActivity2.class.getName()));
        ((EditText) screen.findViewById(R.id.code_hint_edit)).setText(smsCode());
        idle(1100);
        click(screen, R.id.security_next_btn);

        screen = open(expect(screen, RegisterActivity3.class.getName()));
        ((EditText) screen.findViewById(R.id.password_edit)).setText(PASSWORD);
        click(screen, R.id.register_finish_btn);
        open(expect(screen, MainActivity.class.getName()));
        Store.Account account = server.store().account(PHONE);
        assertNotNull(account);
        assertEquals(account.id(), AppPrefs.getInstance().getAccountId());
        // The password is sent as the lower-case hex MD5 the server keeps (login sends the same).
        assertTrue(server.requests().stream().anyMatch(r -> r.path.contains("register/by/phone")
                && r.body.contains("23c3e84c28bfc4941fa3eea4c469a366")));

        drainStarted();
        screen = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(screen, R.id.system_outlogin);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen = open(expect(screen, LoginMainActivity.class.getName()));
        assertEquals("", AppPrefs.getInstance().getAccessTokenPwd());
        screen.findViewById(R.id.phone).performClick();

        screen = open(expect(screen, LoginActivity.class.getName()));
        ((EditText) screen.findViewById(R.id.user)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.edit_pwd)).setText(PASSWORD);
        click(screen, R.id.btn_login);
        open(expect(screen, MainActivity.class.getName()));
        assertEquals(account.id(), AppPrefs.getInstance().getAccountId());
        assertEquals(account, server.store().userOf(AppPrefs.getInstance().getAccessTokenPwd()));
    }

    /** Taps a view after more than a second, so the app's double-tap guard lets it through. */
    private static void click(Activity screen, int id) throws InterruptedException {
        idle(1100);
        screen.findViewById(id).performClick();
    }

    /** The next started activity, which must be of the named class. */
    private static Intent expect(Activity from, String className) throws InterruptedException {
        Intent next = nextStarted(from, 10000);
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), next);
        if (!next.getComponent().getClassName().endsWith(className)) {
            throw new AssertionError("expected " + className + ", started " + next.getComponent().getClassName());
        }
        return next;
    }

    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens MainActivity opens on its own (profile form, dialogs) are not followed here
        }
    }

    /** The code the SMSSDK stand-in logged for PHONE ("verification code for +86 PHONE: 1234"). */
    private static String smsCode() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
            for (int j = logs.size() - 1; j >= 0; j--) {
                String msg = logs.get(j).msg;
                if (msg.contains(PHONE)) {
                    return msg.substring(msg.lastIndexOf(' ') + 1);
                }
            }
            idle(50);
        }
        throw new AssertionError("no SMS code logged");
    }
}
