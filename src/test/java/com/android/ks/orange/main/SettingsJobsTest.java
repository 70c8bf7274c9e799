/*
 * Drives the settings, feedback, inbox and web record screens end to end under Robolectric against
 * a local test server reached through MainFlow, checking both what the screens show and what the
 * server stored or was asked. Each test first builds a fresh MainFlow, signs in and stores it in
 * the field f, which every helper reads. Navigation goes by clicking a view and then opening the
 * activity whose start that click recorded. The offline helper removes the shadowed active network
 * and later restores the one it saved, so a test can go offline and come back.
 */
package com.android.ks.orange.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.*;
import com.android.ks.orange.bean.PolemoMessage;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.web.JsBridge;
import com.google.gson.JsonObject;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** M8 settings and logout, M9 feedback (kept when offline), M10 the inbox, M11 the web record pages. */
public class SettingsJobsTest extends JobCase {

    /**
     * Assigned at the top of each test; honourTab, follow and page all read it, so calling them
     * before that assignment throws a NullPointerException.
     */
    private MainFlow f;

    /**
     * Switches the tab host to index 2, then idles 100 ms and drains pending work so the tab's
     * views (honor_setting, iv_polemo, linear_glod) exist before callers look them up.
     */
    private MainActivity honourTab() throws Exception {
        MainActivity main = f.open(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        f.idle(100);
        f.drain();
        return main;
    }

    /**
     * Opens the activity from the intent that this click started, so the returned screen is the
     * one the click launched, carrying that click's extras.
     */
    private Activity follow(View from, Class<? extends Activity> type) throws Exception {
        from.performClick();
        return f.open(type, f.started(type));
    }

    /**
     * Saved on the first offline call and put back whenever off is false; JUnit makes a new test
     * instance per test, so each test saves its own.
     */
    private NetworkInfo online;

    /**
     * With no active network info the app treats itself as offline; passing false restores the
     * saved info.
     */
    private void offline(Context c, boolean off) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online == null) {
            online = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(off ? null : online);
    }

    @Test
    public void m8_settingsUpdateCheckPagesAndLogout() throws Exception {
        // The published version is expected to count as newer than the installed app, so the
        // settings screen shows its new-version flag.
        f = new MainFlow().signIn("13800000031", true);
        f.server.store().publishVersion("orange", "1.1.2.12.2", 12, "Faster sync", f.server.url() + "/apk/orange.apk");
        MainActivity main = honourTab();
        SettingActivity s = (SettingActivity) follow(main.findViewById(R.id.honor_setting), SettingActivity.class);
        f.await("new version flagged", () -> s.findViewById(R.id.tv_new_flag).getVisibility() == View.VISIBLE);

        s.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("0kb", ((TextView) s.findViewById(R.id.cache_sum)).getText().toString());
        assertEquals(s.getString(R.string.success_clean), ShadowToast.getTextOfLatestToast());

        // Waits 1100 ms before the row clicks, the same wait m8_upToDateSaysSo makes before its
        // own click.
        f.idle(1100);
        // Parallel arrays: the row at index i must open the page at the same index in pages, so
        // the two lists change together.
        int[] rows = { R.id.rl_account_bind, R.id.rl_notice_setting, R.id.rl_normal_setting, R.id.rl_black_list,
                R.id.rl_comeback, R.id.rl_about_us };
        Class<?>[] pages = { BindAccountActivity.class, NoticeSettingActivity.class, NormalSettingActivity.class,
                BlackListActivity.class, FeedBackActivity.class, AboutUsActivity.class };
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            // Opening each started intent actually creates the page, not just records that it was
            // asked for.
            f.open(f.started(pages[i]));
        }
        Activity about = f.open(AboutUsActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.current_v)).getText().toString().endsWith("V2.11.1"));
        follow(about.findViewById(R.id.software_licensing), LicensingActivity.class);

        s.findViewById(R.id.system_outlogin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.started(LoginMainActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(s.isFinishing());
        // Logout clears the account id and token to empty strings rather than null, removes the
        // stored user row and resets the push library's static alias, which is read through
        // reflection.
        assertEquals("", AppPrefs.getInstance().getAccountId());
        assertEquals("", AppPrefs.getInstance().getAccessTokenPwd());
        assertNull(new SportsDao().getUserData());
        assertEquals("", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
    }

    @Test
    public void m8_upToDateSaysSo() throws Exception {
        // Published with version code 11 rather than the 12 of the test above, the check reports
        // the app as current, and the new-version flag stays invisible.
        f = new MainFlow().signIn("13800000032", true);
        f.server.store().publishVersion("orange", "1.1.2.11.1", 11, "Current", f.server.url() + "/apk/orange.apk");
        SettingActivity s = f.open(SettingActivity.class);
        f.idle(1100);
        s.findViewById(R.id.rl_check_update).performClick();
        f.await("told", () -> s.getString(R.string.move_new_version).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_new_flag).getVisibility());
    }

    /**
     * Leaves the feedback type picker untouched, so only a test that picks a type itself sends
     * one.
     */
    private static void fill(Activity fb, String contact, String content) {
        ((EditText) fb.findViewById(R.id.edt_contact)).setText(contact);
        ((EditText) fb.findViewById(R.id.edt_content)).setText(content);
        fb.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void m9_feedbackIsSentAndKeptWhenOffline() throws Exception {
        f = new MainFlow().signIn("13800000033", true);
        SettingActivity s = f.open(SettingActivity.class);
        Activity fb = follow(s.findViewById(R.id.rl_feed_back), FeedBackActivity.class);
        fb.findViewById(R.id.line_type).performClick();
        // The dialog item at index 2 is sent as type 2, as asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        fill(fb, "runner@example.com", "The map is slow");
        f.await("sent", fb::isFinishing);
        assertEquals(fb.getString(R.string.feed_success), ShadowToast.getTextOfLatestToast());
        List<JsonObject> kept = f.server.store().feedback();
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).get("type").getAsInt());
        assertEquals("runner@example.com", kept.get(0).get("contactInfo").getAsString());
        assertEquals("The map is slow", kept.get(0).get("content").getAsString());

        // Offline: the screen says it is sent, keeps it, and the next start of the main screen sends it.
        Activity fb2 = f.open(FeedBackActivity.class);
        // Offline, the screen still finishes, but the text is held under the "feedback" cache key
        // and the server still holds only one entry; opening the main screen once back online
        // sends it, making two, and clears the key to null.
        offline(fb2, true);
        fill(fb2, "12345678", "Sent later");
        f.idle(100);
        assertTrue(fb2.isFinishing());
        assertTrue(CacheManager.getInstance().getCached("feedback").contains("Sent later"));
        assertEquals(1, f.server.store().feedback().size());
        offline(fb2, false);
        f.open(MainActivity.class);
        f.await("sent later", () -> f.server.store().feedback().size() == 2);
        assertEquals("12345678", f.server.store().feedback().get(1).get("contactInfo").getAsString());
        f.await("no longer kept", () -> CacheManager.getInstance().getCached("feedback") == null);
    }

    @Test
    public void m9_badEmailIsRefused() throws Exception {
        f = new MainFlow().signIn("13800000034", true);
        Activity fb = f.open(FeedBackActivity.class);
        // "runner@" has no domain, so the form shows the email warning, stays open and sends no
        // feedback request.
        fill(fb, "runner@", "Hello there");
        assertEquals(fb.getString(R.string.feed_back_check_email), ShadowToast.getTextOfLatestToast());
        assertFalse(fb.isFinishing());
        assertTrue(f.requests("feedback").isEmpty());
    }

    @Test
    public void m10_inboxReadDetailAndDelete() throws Exception {
        f = new MainFlow().signIn("13800000035", true);
        MainJobsTest.message("Older");
        MainJobsTest.message("Newer");
        // Messages are added oldest first and listed newest first, so row 0 is "Newer".
        MainActivity main = honourTab();
        PolemoMessageActivity inbox = (PolemoMessageActivity) follow(main.findViewById(R.id.iv_polemo),
                PolemoMessageActivity.class);
        ListView list = inbox.findViewById(R.id.lv_polemo);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Newer", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        PolemoMessage newer = (PolemoMessage) list.getAdapter().getItem(0);
        // Clicking "Newer" marks it read, leaving one of the two unread; the main screen, still
        // alive behind the inbox, shows that count in its badge.
        assertEquals(1, new SportsDao().getUnreadMessages(f.accountId).size());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_noReadMessage)).getText().toString());
        PolemoMessageDetailActivity detail = f.open(PolemoMessageDetailActivity.class,
                f.started(PolemoMessageDetailActivity.class));
        android.webkit.WebView web = detail.findViewById(R.id.web);
        assertEquals(f.server.url() + "/message/?messageId=" + newer.getId(), shadowOf(web).getLastLoadedUrl());
        assertEquals("Newer", ((TextView) detail.findViewById(R.id.actionbar_title)).getText().toString());

        // Swiping a row left shows its delete part; tapping it deletes the message.
        list.getAdapter().getView(1, null, list).findViewById(R.id.item_right).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new SportsDao().getMessages(f.accountId).size());
        assertEquals("Newer", new SportsDao().getMessages(f.accountId).get(0).getTitle());
    }

    @Test
    public void m10_inboxWithoutTheMainScreenDropsADeletedMessage() throws Exception {
        // Opens the inbox without the main screen in place; deleting must still work and empty the
        // list.
        f = new MainFlow().signIn("13800000037", true);
        MainJobsTest.message("Only");
        // Restored on its own (the main screen not made again), as after the process was ended.
        PolemoMessageActivity inbox = f.open(PolemoMessageActivity.class);
        ListView list = inbox.findViewById(R.id.lv_polemo);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_right).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    private LoadWebViewActivity page(String type) {
        // The type extra chooses which record page loads; shareUrl is the link the share page
        // receives.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoadWebViewActivity.class).putExtra("type", type)
                .putExtra("shareUrl", f.server.url() + "/share/?User_Id=" + f.accountId);
        return f.open(LoadWebViewActivity.class, i);
    }

    private static String loaded(LoadWebViewActivity page) {
        // The page's web view wraps a platform WebView obtained through getView, and only that
        // inner view's shadow records the last URL it loaded.
        com.tencent.smtt.sdk.WebView x5 = page.findViewById(R.id.web);
        return shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl();
    }

    @Test
    public void m11_recordPagesAndShare() throws Exception {
        f = new MainFlow().signIn("13800000036", true);
        String tok = AppPrefs.getInstance().getAccessTokenPwd();
        String acc = f.accountId;
        String base = f.server.url();
        String[] expected = {
                base + "/share/?User_Id=" + acc + "&isShare=true",
                base + "/sport_record/?access_token=" + tok + "&userId=" + acc + "&type=0",
                base + "/diamond_record/?access_token=" + tok + "&accountId=" + acc,
                base + "/gold_record/?access_token=" + tok + "&accountId=" + acc,
                base + "/sport_record/?access_token=" + tok + "&userId=" + acc + "&type=1",
                base + "/sport_record/?access_token=" + tok + "&userId=" + acc + "&type=4",
                base + "/healthValue_record/?access_token=" + tok + "&accountId=" + acc };
        // Type n is checked against expected[n - 1]: type 2 gives sport_record with type=0, type 5
        // gives type=1, type 6 gives type=4. Each URL is then fetched and must answer 200, so the
        // server has to serve every one of these paths.
        for (int type = 1; type <= 7; type++) {
            String url = loaded(page(String.valueOf(type)));
            assertEquals("type " + type, expected[type - 1], url);
            try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build())
                    .execute()) {
                assertEquals(url, 200, r.code());
            }
        }
        // The gold page's share button hands its link to the app, which shares it through UMeng.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = honourTab();
        LoadWebViewActivity gold = (LoadWebViewActivity) follow(main.findViewById(R.id.linear_glod),
                LoadWebViewActivity.class);
        // Clearing toasts first means a count of zero afterwards shows the share raised no failure
        // or cancel toast.
        ShadowToast.reset();
        new JsBridge(gold).share("gold record", base + "/share/?User_Id=" + acc);
        f.idle(100);
        // The link and title handed to share are read back through reflection from the activity's
        // shareAction and its web field.
        Object web = ReflectionHelpers.getField(ReflectionHelpers.getField(gold, "shareAction"), "web");
        assertEquals(base + "/share/?User_Id=" + acc, ReflectionHelpers.getField(web, "url"));
        assertEquals("gold record", ReflectionHelpers.getField(web, "title"));
        assertEquals(0, ShadowToast.shownToastCount()); // neither failed nor cancelled

        // With the network gone, the page's refresh button only shows the network error toast.
        offline(gold, true);
        gold.findViewById(R.id.tv_refersh).performClick();
        assertEquals(gold.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
    }
}
