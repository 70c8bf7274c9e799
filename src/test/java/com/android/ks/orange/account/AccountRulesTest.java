package com.android.ks.orange.account;

import static com.android.ks.orange.account.AccountFlow.account;
import static com.android.ks.orange.account.AccountFlow.smsCode;
import static com.android.ks.orange.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.AdvertisementActivity;
import com.android.ks.orange.activity.BindAccountActivity;
import com.android.ks.orange.activity.LoginActivity;
import com.android.ks.orange.activity.LoginMainActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.RegisterActivity1;
import com.android.ks.orange.activity.RegisterActivity2;
import com.android.ks.orange.activity.UpdatePasswordActivity;
import com.android.ks.orange.stub.StubServer;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The rules and error paths the account jobs rest on. */
public class AccountRulesTest extends JobCase {

    private static final String PHONE = "13912345678";
    private final AccountFlow flow = new AccountFlow();

    private void expectToast(int text) throws Exception {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        flow.await("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent nothingStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A1: a logged-in user whose profile lacks sex, birthday or height starts on the login hub. */
    @Test
    public void incompleteProfileStartsOnTheLoginHub() throws Exception {
        account(PHONE, "secret1", false);
        flow.loggedIn(PHONE, "secret1");
        flow.close();
        flow.launch();
        assertEquals(LoginMainActivity.class.getName(), flow.started(3000).getComponent().getClassName());
    }

    /** A5 (harmless mistake): an 11-digit number that is no mobile number is refused before any request. */
    @Test
    public void loginRefusesANumberThatIsNoMobile() throws Exception {
        LoginActivity login = flow.open(LoginActivity.class, null);
        type(login, R.id.user, "10012345678");
        type(login, R.id.edit_pwd, "secret1");
        flow.tap(login, R.id.btn_login);
        expectToast(R.string.error_nobile);
        assertTrue(StubServer.get().requests().isEmpty());
    }

    /** A6: registering a phone that already has an account stops at the first step. */
    @Test
    public void registeringATakenPhoneIsRefused() throws Exception {
        account(PHONE, "secret1", false);
        flow.start();
        Activity phone = flow.open(RegisterActivity1.class, null);
        type(phone, R.id.register_phone_edit, PHONE);
        flow.tap(phone, R.id.btn_getcode);
        expectToast(R.string.mobile_registered);
        assertNull(nothingStarted());
    }

    /** A6: a wrong SMS code does not lead on to the password step. */
    @Test
    public void wrongSmsCodeDoesNotPass() throws Exception {
        Activity code = flow.open(RegisterActivity2.class, new Intent().putExtra("type", 0).putExtra("mobile", PHONE));
        String wrong = String.format("%04d", (Integer.parseInt(smsCode(PHONE)) + 1) % 10000);
        type(code, R.id.code_hint_edit, wrong);
        flow.tap(code, R.id.security_next_btn);
        expectToast(R.string.code_check_fail);
        assertNull(nothingStarted());
    }

    /** A7: a reset for a phone with no account is refused. */
    @Test
    public void resetForAnUnknownPhoneIsRefused() throws Exception {
        flow.start();
        Activity phone = flow.open(RegisterActivity1.class, new Intent().putExtra("type", 1));
        type(phone, R.id.register_phone_edit, PHONE);
        flow.tap(phone, R.id.btn_getcode);
        expectToast(R.string.mobile_not_registered);
        assertNull(nothingStarted());
    }

    /** A8: a QQ account that already signed in on its own cannot be bound to another account. */
    @Test
    public void qqOfAnotherAccountCannotBeBound() throws Exception {
        final String[] openid = new String[1];
        UMShareAPI.get(RuntimeEnvironment.getApplication()).getPlatformInfo(null, SHARE_MEDIA.QQ, new UMAuthListener() {
            public void onStart(SHARE_MEDIA p) { }
            public void onComplete(SHARE_MEDIA p, int action, Map<String, String> data) { openid[0] = data.get("openid"); }
            public void onError(SHARE_MEDIA p, int action, Throwable t) { }
            public void onCancel(SHARE_MEDIA p, int action) { }
        });
        flow.idle(10);
        account(openid[0], openid[0], false);
        String id = account(PHONE, "secret1", true);
        flow.loggedIn(PHONE, "secret1");
        flow.open(BindAccountActivity.class, null).findViewById(R.id.tvbindqq).performClick();
        expectToast(R.string.account_registered);
        assertNull(StubServer.get().store().accountById(id).field("qq"));
    }

    /** A9 (harmless mistake): a new password equal to the old one is refused without a request. */
    @Test
    public void newPasswordEqualToTheOldIsRefused() throws Exception {
        Activity change = flow.open(UpdatePasswordActivity.class, new Intent().putExtra("mobile", PHONE));
        type(change, R.id.edit_old_pwd, "secret1");
        type(change, R.id.edit_new_pwd, "secret1");
        change.findViewById(R.id.tv_submit).performClick();
        expectToast(R.string.password_reset);
        assertTrue(StubServer.get().requests().isEmpty());
    }

    /** A3: an advert whose image cannot be loaded gives way to the main screen at once. */
    @Test
    public void advertWhoseImageFailsLeavesForMain() throws Exception {
        String ad = "{\"imgUrl\":\"" + StubServer.get().url() + "/gone.png\",\"displayDuration\":5}";
        flow.open(AdvertisementActivity.class, new Intent().putExtra("advtiseData", ad));
        assertEquals(MainActivity.class.getName(), flow.started(1500).getComponent().getClassName());
    }
}
