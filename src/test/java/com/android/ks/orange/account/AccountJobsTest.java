/*
 * Runs the app's start and account jobs through its real screens. Each test first puts accounts or
 * config on the stub server with AccountFlow's static helpers. It then drives screens through the
 * flow, which builds each started activity and idles the main looper while the app's threads call
 * the server. Assertions read back the server's Store, AppPrefs, the local SportsDao profile and
 * the intents reported as started. Tests that restart the app call flow.close() before launch(),
 * so the second start sees only what the first one saved.
 */
package com.android.ks.orange.account;

import static com.android.ks.orange.account.AccountFlow.account;
import static com.android.ks.orange.account.AccountFlow.passwordWorks;
import static com.android.ks.orange.account.AccountFlow.smsCode;
import static com.android.ks.orange.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.AdvertisementActivity;
import com.android.ks.orange.activity.BindAccountActivity;
import com.android.ks.orange.activity.LoginActivity;
import com.android.ks.orange.activity.LoginMainActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.MobileManagerActivity;
import com.android.ks.orange.activity.SettingActivity;
import com.android.ks.orange.activity.SplashGuideActivity;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.Store;
import com.android.ks.orange.stub.StubServer;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;
import java.util.Map;

/** Jobs A1–A9: app start and account, run through the app's screens against the stand-in backend. */
public class AccountJobsTest extends JobCase {

    /**
     * The same number is typed into the screens, looked up in the server's store and matched in
     * the SMS log, so all of these must agree.
     */
    private static final String PHONE = "13912345678";
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own
     * AccountFlow. Its constructor calls signedOut() before the test body runs.
     */
    private final AccountFlow flow = new AccountFlow();

    /**
     * Only works for explicit intents. The browser's ACTION_VIEW intent in the advert test has no
     * component, so it is checked by action and data instead.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A1 + A5: first run shows the guide; a phone login saves the profile; the next start opens the main screen. */
    @Test
    public void phoneLoginThenRestartGoesStraightToMain() throws Exception {
        // The complete profile gives the height "172" that the local profile is later expected to
        // hold.
        String id = account(PHONE, "secret1", true);
        flow.launch();
        // With no saved state, the splash's next screen is the first-run guide.
        assertEquals(SplashGuideActivity.class.getName(), component(flow.started(3000)));

        // The test skips the guide and opens the login hub directly. The hub's phone button starts
        // the login screen that follow() then builds.
        flow.open(LoginMainActivity.class, null).findViewById(R.id.phone).performClick();
        Activity login = flow.follow();
        type(login, R.id.user, PHONE);
        type(login, R.id.edit_pwd, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), component(flow.started(5000)));

        assertEquals(id, AppPrefs.getInstance().getAccountId());
        assertTrue(StubServer.get().isUserToken(AppPrefs.getInstance().getAccessTokenPwd(), id));
        // This reads the raw preferences file. Neither the account id nor the user token may
        // appear in it as plain text.
        String kept = flow.app.getSharedPreferences(AppPrefs.prefsFileName, Context.MODE_PRIVATE).getAll().toString();
        assertFalse("kept encrypted", kept.contains(id) || kept.contains(AppPrefs.getInstance().getAccessTokenPwd()));
        // The phone and height come from the server's profile, copied into the local table during
        // login.
        assertEquals(PHONE, new SportsDao().getUserField("phone"));
        assertEquals("172", new SportsDao().getUserField("height"));

        // This is a second start of the app. With an account saved, the splash now names
        // MainActivity instead of the guide.
        flow.close();
        flow.launch();
        assertEquals(MainActivity.class.getName(), component(flow.started(3000)));
    }

    /** A5: a wrong password shows the server's error and keeps the user on the login screen. */
    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        account(PHONE, "secret1", true);
        LoginActivity login = flow.open(LoginActivity.class, null);
        type(login, R.id.user, PHONE);
        type(login, R.id.edit_pwd, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        // The expected text is taken from the app's resources, so the check does not depend on the
        // locale.
        String expected = login.getString(R.string.code_account_or_pwd_error);
        // Login runs off the main thread, so the test polls until the error toast appears rather
        // than checking right away.
        flow.await("error toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the stored account id as the empty string.
        assertEquals("", AppPrefs.getInstance().getAccountId());
        assertFalse(login.isFinishing());
    }

    /** The server keeps this account's height as a whole number ("172", no ".0"), as a server with whole-number heights answers it. */
    private static void wholeNumberHeight(String id) {
        // Reflection reaches the Store account's private profile and overwrites "height" with the
        // JSON number 172 in place of a string. The app must still save it as "172", not "172.0".
        ReflectionHelpers.<JsonObject>getField(StubServer.get().store().accountById(id), "profile").addProperty("height", 172);
    }

    /** A5: a height given as a whole number is saved and the phone login goes on to the main screen. */
    @Test
    public void phoneLoginWithAWholeNumberHeight() throws Exception {
        wholeNumberHeight(account(PHONE, "secret1", true));
        LoginActivity login = flow.open(LoginActivity.class, null);
        type(login, R.id.user, PHONE);
        type(login, R.id.edit_pwd, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), component(flow.started(5000)));
        assertEquals("172", new SportsDao().getUserField("height"));
    }

    /** A4: a returning QQ user whose height is a whole number signs in to the main screen. */
    @Test
    public void returningQqSignInWithAWholeNumberHeight() throws Exception {
        // A one-element array lets the anonymous listener hand the openid back to the test.
        String[] openid = new String[1];
        // Asks the social SDK for QQ info the way the app does. This gives the openid the app's QQ
        // sign-in will present, so an account can be registered under it first, with the openid as
        // both username and password.
        UMShareAPI.get(flow.app).getPlatformInfo(null, SHARE_MEDIA.QQ, new UMAuthListener() {
            public void onStart(SHARE_MEDIA p) { }
            public void onComplete(SHARE_MEDIA p, int action, Map<String, String> data) { openid[0] = data.get("openid"); }
            public void onError(SHARE_MEDIA p, int action, Throwable t) { }
            public void onCancel(SHARE_MEDIA p, int action) { }
        });
        // Gives the listener's callback a chance to run before openid[0] is read.
        flow.idle(10);
        wholeNumberHeight(account(openid[0], openid[0], true));
        // start() waits for the client token, as after a real launch, before the hub's QQ button
        // is pressed.
        flow.start();
        flow.open(LoginMainActivity.class, null).findViewById(R.id.qq).performClick();
        assertEquals(MainActivity.class.getName(), component(flow.started(8000)));
        assertEquals("172", new SportsDao().getUserField("height"));
    }

    /** A2: the first-run guide advances a stage per tap and the fourth tap opens the login hub. */
    @Test
    public void firstRunGuideLeadsToTheLoginHub() throws Exception {
        flow.launch();
        Activity guide = flow.follow();
        assertTrue(guide instanceof SplashGuideActivity);
        // Three taps advance the guide without finishing it. Only the fourth tap starts
        // LoginMainActivity, within 500 ms.
        flow.idle(600);
        for (int tap = 0; tap < 3; tap++) {
            guide.findViewById(R.id.iv_enter).performClick();
            flow.idle(300);
            assertFalse(guide.isFinishing());
        }
        guide.findViewById(R.id.iv_enter).performClick();
        assertEquals(LoginMainActivity.class.getName(), component(flow.started(500)));
    }

    /** A4: the first QQ sign-in registers the account on the server and fills the profile from QQ. */
    @Test
    public void firstQqSignInRegistersAndFillsTheProfile() throws Exception {
        flow.start();
        flow.open(LoginMainActivity.class, null).findViewById(R.id.qq).performClick();
        assertEquals(MainActivity.class.getName(), component(flow.started(8000)));

        // The openid saved by the app is the key the server's store indexes the new account by.
        String openid = AppPrefs.getInstance().getOpenId();
        Store.Account account = StubServer.get().store().account(openid);
        assertEquals(account.id(), AppPrefs.getInstance().getAccountId());
        assertTrue(account.field("nickName").startsWith("橙子骑手"));
        assertEquals(openid, account.field("qq"));
        assertTrue(account.field("imageUrl").startsWith(StubServer.get().url() + "/images/"));
        assertEquals(account.field("nickName"), new SportsDao().getUserField("nickName"));
        assertEquals(openid, new SportsDao().getUserField("qq"));
        // The cached login source is "1" after a QQ sign-in. loggedIn() only requires it to be
        // non-null.
        assertEquals("1", CacheManager.getInstance().getCached("loginSource"));
        // After sign-in the user token is separate from the client token.
        assertNotEquals(AppPrefs.getInstance().getAccessToken(), AppPrefs.getInstance().getAccessTokenPwd());
    }

    /** A7: forgot password (Register1 type 1 → SMS code → new password) back to login, which takes the new one. */
    @Test
    public void forgottenPasswordIsResetThenLoginWorks() throws Exception {
        account(PHONE, "secret1", true);
        flow.start();
        // tap() waits 1100 ms first, so the double-tap guard does not drop the click.
        flow.tap(flow.open(LoginActivity.class, null), R.id.forgot_pwd);
        Activity phone = flow.follow();
        type(phone, R.id.register_phone_edit, PHONE);
        // The code button is enabled once a phone number has been typed.
        assertTrue(phone.findViewById(R.id.btn_getcode).isEnabled());
        flow.tap(phone, R.id.btn_getcode);
        Activity code = flow.follow();
        // smsCode takes the last four characters of the last SMSSDK log line sent to this phone.
        type(code, R.id.code_hint_edit, smsCode(PHONE));
        flow.tap(code, R.id.security_next_btn);
        Activity password = flow.follow();
        type(password, R.id.password_edit, "newpass9");
        flow.tap(password, R.id.register_finish_btn);

        Activity login = flow.follow();
        assertTrue(login instanceof LoginActivity);
        // The token endpoint is called directly, outside the app, to prove the old password was
        // replaced on the server.
        assertFalse(passwordWorks(PHONE, "secret1"));
        type(login, R.id.user, PHONE);
        type(login, R.id.edit_pwd, "newpass9");
        flow.tap(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), component(flow.started(5000)));
    }

    /** Signed in with the phone account: settings → account binding. */
    private Activity bindingScreen() throws Exception {
        // The caller must have created the account with account() first, or the login await times
        // out.
        flow.loggedIn(PHONE, "secret1");
        flow.open(SettingActivity.class, null).findViewById(R.id.rl_account_bind).performClick();
        return flow.follow();
    }

    /** A8: a phone user binds QQ, unbinds it, then changes the bound phone through two SMS checks. */
    @Test
    public void bindAndUnbindQqThenChangePhone() throws Exception {
        String id = account(PHONE, "secret1", true);
        Activity bind = bindingScreen();
        // The button's text switches between the bind and cancel-bind strings. Waiting for that
        // switch is how the test knows the server answered.
        Button qq = bind.findViewById(R.id.tvbindqq);
        qq.performClick();
        String unbind = bind.getString(R.string.cancle_bind);
        flow.await("QQ bound", () -> unbind.contentEquals(qq.getText()));
        Store.Account account = StubServer.get().store().accountById(id);
        String openid = account.field("qq");
        assertTrue(account.openids().contains(openid));
        assertEquals(openid, new SportsDao().getUserField("qq"));

        // Tapping a bound QQ asks for confirmation. The dialog's positive button confirms the
        // unbind.
        qq.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String bindText = bind.getString(R.string.bind);
        flow.await("QQ unbound", () -> bindText.contentEquals(qq.getText()));
        // Unbinding empties the account's qq field and drops the openid from its list.
        assertEquals("", account.field("qq"));
        assertFalse(account.openids().contains(openid));

        // Changing the phone takes two codes: one sent to the old number, then one sent to the new
        // number.
        bind.findViewById(R.id.rl_mobile).performClick();
        Activity manager = flow.follow();
        flow.tap(manager, R.id.tv_change_mobile);
        Activity oldCode = flow.follow();
        type(oldCode, R.id.code_hint_edit, smsCode(PHONE));
        flow.tap(oldCode, R.id.security_next_btn);
        Activity newPhone = flow.follow();
        type(newPhone, R.id.register_phone_edit, "13700001111");
        flow.tap(newPhone, R.id.btn_getcode);
        Activity newCode = flow.follow();
        type(newCode, R.id.code_hint_edit, smsCode("13700001111"));
        flow.tap(newCode, R.id.security_next_btn);
        // The flow returns to BindAccountActivity with the new number as its "mobile" extra. The
        // password carries over to the new number and stops working for the old one.
        Intent back = flow.started(5000);
        assertEquals(BindAccountActivity.class.getName(), component(back));
        assertEquals("13700001111", back.getStringExtra("mobile"));
        assertEquals("13700001111", account.field("phone"));
        assertEquals("13700001111", new SportsDao().getUserField("phone"));
        assertTrue(passwordWorks("13700001111", "secret1"));
        assertFalse(passwordWorks(PHONE, "secret1"));
    }

    /** A8: the same QQ user signs up on another phone while this one binds QQ: the refused bind leaves QQ unbound. */
    @Test
    public void qqTakenElsewhereDuringTheBindStaysUnbound() throws Exception {
        String id = account(PHONE, "secret1", true);
        Activity bind = bindingScreen();
        Button qq = bind.findViewById(R.id.tvbindqq);
        String unbound = qq.getText().toString();
        qq.performClick();
        // The precheck is sent from an app thread, so the test polls in real time. That is up to
        // 500 sleeps of 10 ms, about 5 s, before check is read.
        shadowOf(Looper.getMainLooper()).idle(); // QQ answers; the app asks whether its openid is free
        StubServer.Request check = null;
        for (int i = 0; i < 500 && check == null; i++) {
            Thread.sleep(10);
            check = StubServer.get().requests().stream().filter(r -> r.path.contains("/register/precheck")).findFirst().orElse(null);
        }
        // Pulls the openid out of the query string. For example,
        // "/register/precheck?openid=q7&x=1" becomes "q7".
        String openid = check.path.replaceAll(".*[?&]openid=([^&]*).*", "$1");
        // Registering the openid now means the server already knows it when the app's bind request
        // arrives, so the bind is refused.
        account(openid, "other1", false); // the other phone's first QQ sign-in, before this bind is sent
        String taken = bind.getString(R.string.code_third_accouont_registed);
        String unbind = bind.getString(R.string.cancle_bind);
        // Waits for either outcome, so a bind that wrongly succeeds fails the assertions below
        // instead of timing out.
        flow.await("the bind answered", () -> ShadowToast.showedToast(taken) || unbind.contentEquals(qq.getText()));
        // Lets any late UI update land before the button text is compared.
        flow.idle(500);
        assertEquals(unbound, qq.getText().toString());
        assertNotEquals(openid, StubServer.get().store().accountById(id).field("qq"));
        assertNotEquals(openid, new SportsDao().getUserField("qq"));
        assertTrue(ShadowToast.showedToast(taken));
    }

    /** A9: phone management → change password; the old password stops working, the new one works. */
    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        account(PHONE, "secret1", true);
        flow.loggedIn(PHONE, "secret1");
        // The screen reads the current phone from its "mobile" extra.
        Activity manager = flow.open(MobileManagerActivity.class,
                new Intent().putExtra("mobile", PHONE));
        manager.findViewById(R.id.tv_update_password).performClick();
        Activity change = flow.follow();
        type(change, R.id.edit_old_pwd, "secret1");
        type(change, R.id.edit_new_pwd, "better22");
        change.findViewById(R.id.tv_submit).performClick();
        flow.await("screen closed", change::isFinishing);
        assertEquals(change.getString(R.string.password_update_success), ShadowToast.getTextOfLatestToast());
        assertFalse(passwordWorks(PHONE, "secret1"));
        assertTrue(passwordWorks(PHONE, "better22"));
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A3: the splash advert of the message config: details open the browser, skip and the countdown lead to main. */
    @Test
    public void splashAdvertFromTheMessageConfig() throws Exception {
        account(PHONE, "secret1", true);
        String details = StubServer.get().url() + "/spring-offer";
        long now = System.currentTimeMillis();
        // The ad window runs from one hour before now to one hour after, so it is current at
        // launch. displayDuration 3 sets the countdown that the last steps time.
        StubServer.get().store().setMessageConfig(new JSONObject().put("flashScreenAds", new JSONObject()
                .put("imgUrl", AccountFlow.upload("ad.png", PNG)).put("detailUrl", details).put("showDetail", true)
                .put("displayDuration", 3).put("openDetailType", 1)
                .put("startTime", now - 3600000).put("endTime", now + 3600000)).toString());
        flow.loggedIn(PHONE, "secret1");
        flow.open(MainActivity.class, null);
        // The advert is cached under the account id followed by "_SplashAdvertisData". The
        // relaunch below depends on that entry.
        flow.await("advert cached", () -> CacheManager.getInstance()
                .getCached(AppPrefs.getInstance().getAccountId() + "_SplashAdvertisData") != null);

        flow.close();
        flow.launch();
        Intent advert = flow.started(3000);
        assertEquals(AdvertisementActivity.class.getName(), component(advert));
        Activity ad = flow.open(advert);
        flow.tap(ad, R.id.tv_detail);
        // Details yield an ACTION_VIEW intent carrying the detail URL.
        Intent browser = flow.started(100);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(details, browser.getDataString());
        ad.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), component(flow.started(100)));

        // Reopening the same advert checks the countdown. After 2500 ms nothing has started.
        // Within 1000 ms more, MainActivity starts, which fits a 3-second countdown.
        flow.open(advert);
        flow.idle(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), component(flow.started(1000)));
    }
}
