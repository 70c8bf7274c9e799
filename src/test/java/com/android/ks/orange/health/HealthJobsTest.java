/*
 * Robolectric tests that drive the app's health screens against a stub server. Each test builds a
 * JobRun, which registers and signs in a fresh account for its phone number, then reaches screens
 * by tapping views or by explicit intents. Web pages are driven by calling the JsBridge the screen
 * registered as "html_show_fingure", because the shadow web view runs no script. Checks read the
 * loaded URLs, labels, toasts and dialogs, and the stub server's request log through the text, web
 * and sent helpers.
 */
package com.android.ks.orange.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.AnasysicHelp;
import com.android.ks.orange.activity.DrawAlotteryActivity;
import com.android.ks.orange.activity.HealthyActivity;
import com.android.ks.orange.activity.HealthyTopHonorActivity;
import com.android.ks.orange.activity.LoadWebViewActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.web.JsBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H3 plank and help pages, H4 health chests, H5 health analysis, H6 health ranking, H7 lucky draw. */
public class HealthJobsTest extends JobCase {

    /**
     * Reassigned at the start of every test, so a test only ever sees the account it registered
     * itself.
     */
    private JobRun run;

    /** H3: the plank tile opens the plank page; its result toasts, shows on the tile; help opens. */
    @Test
    public void plankPageToastsAndItsResultShows() throws Exception {
        // Each test uses its own phone number. The JobRun constructor also stores a complete local
        // profile (birthday and a weight of 65).
        run = new JobRun("13800000011");
        MainActivity main = run.main(0);
        // tap returns the intent the click started without launching it. The same request object
        // is needed later to hand the plank page's result back to main.
        Intent request = run.tap(main, R.id.sport_flat);
        Activity plank = run.open(request);
        WebView web = web(plank, R.id.web);
        // best=0 is expected because this fresh account has no plank record yet.
        assertEquals(ApiUrls.FLAT_PLATE_URL + "?userId=" + run.accountId + "&access_token=" + run.token + "&best=0",
                shadowOf(web).getLastLoadedUrl());
        // What the page's script does when a plank ends: records it, then toasts through the bridge.
        assertEquals(201, JobRun.send("POST", StubServer.get().url() + "/api/service/plank/" + run.accountId,
                new JSONObject().put("seconds", 42)));
        // Calling the bridge object directly plays the part of the page's script.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("html_show_fingure");
        // The message "0" must not raise a toast: after idling, the latest toast is still null.
        bridge.toast("0");
        run.idle(100);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Any other text is toasted as it is.
        bridge.toast("Plank: 42 s");
        run.idle(100);
        assertEquals("Plank: 42 s", ShadowToast.getTextOfLatestToast());

        // The action bar's right button opens the help screen, which loads the plank help page
        // into its own webhelp view.
        AnasysicHelp help = (AnasysicHelp) run.tapOpen(plank, R.id.actionbar_right);
        assertEquals(ApiUrls.FLAT_HELP_URL, shadowOf(web(help, R.id.webhelp)).getLastLoadedUrl());

        // Back finishes the plank page. Its result is then handed to main explicitly, because
        // Robolectric does not route a finishing activity's result by itself.
        plank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(plank.isFinishing());
        // The result is cancelled and carries no data, so the 42 the tile must show can only come
        // from the plank record posted to the server above.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        TextView tile = main.findViewById(R.id.sport_flat_step);
        run.await("plank tile shows 42", () -> tile.getText().toString().equals("42"));
    }

    /** H4: 45 health points open the chests at 20 and 40; a locked or opened chest only says so. */
    @Test
    public void healthChestsOpenWhatTheScoreAllows() throws Exception {
        run = new JobRun("13800000012");
        // Uploads one finished 45-minute session (2700 seconds), which the health tile is expected
        // to show as 45.
        run.sport(45);
        MainActivity main = run.main(0);
        TextView tile = main.findViewById(R.id.sport_health_value);
        run.await("health tile", () -> tile.getText().toString().equals("45"));
        Intent intent = run.tap(main, R.id.sport_health);
        // The tap passes the score on as a float extra, so the health screen has it before any
        // request finishes.
        assertEquals(45f, intent.getFloatExtra("healthValue", 0), 0f);
        HealthyActivity health = (HealthyActivity) run.open(intent);
        assertEquals("45", text(health, R.id.tv_health_value));
        assertEquals("很弱", text(health, R.id.tv_health_level));
        // The chest labels arrive asynchronously; chest 4's label serves as the signal that the
        // chest states have been drawn.
        run.await("chests", () -> text(health, R.id.tv_state4).equals("未开启"));
        assertEquals("可开启", text(health, R.id.tv_state2));
        // Chest 2's threshold of 40 lies at or below 45, so it is openable. Its caption is the
        // number followed by the R.string.gradle suffix.
        assertEquals("40" + health.getString(R.string.gradle), text(health, R.id.tv_chest2));

        // Chest 3's threshold lies above 45, so a tap only toasts the advice to raise the health
        // value and opens no dialog.
        health.findViewById(R.id.line_chest3).performClick();
        assertEquals(health.getString(R.string.improve_healtvalue_can_reward), ShadowToast.getTextOfLatestToast());
        health.findViewById(R.id.line_chest2).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) reward.findViewById(R.id.tv_gold_number)).getText().toString());
        // Confirming the reward sends PATCH /openHealthChest for chest 2. Only after the server
        // answers 200 does the label change and the dialog close.
        reward.findViewById(R.id.tv_receiver).performClick();
        run.await("chest 2 opened", () -> text(health, R.id.tv_state2).equals("已开启"));
        assertFalse(reward.isShowing());
        assertTrue(sent("PATCH /openHealthChest", "\"chestId\":2", 200));
        // An opened chest answers a second tap with the already-rewarded toast instead of a new
        // dialog.
        health.findViewById(R.id.line_chest2).performClick();
        assertEquals(health.getString(R.string.you_have_get_reward), ShadowToast.getTextOfLatestToast());
    }

    /** H4 offline: the chests come from the cache; a chest the server refuses stays unopened. */
    @Test
    public void healthChestsOfflineFromCacheAndRefusedOpen() throws Exception {
        run = new JobRun("13800000013");
        // 25 points reach only chest 1's threshold of 20, so chest 1 is the only openable chest.
        run.sport(25);
        MainActivity main = run.main(0);
        run.await("health tile", () -> text(main, R.id.sport_health_value).equals("25"));
        // This first, online visit fills the chest cache that the offline visit reads.
        HealthyActivity first = (HealthyActivity) run.tapOpen(main, R.id.sport_health);
        run.await("chests", () -> text(first, R.id.tv_state1).equals("可开启"));
        first.finish();
        // Another device of the same user opens chest 1 meanwhile.
        assertEquals(200, JobRun.send("PATCH", StubServer.get().url() + "/openHealthChest",
                new JSONObject().put("accountId", run.accountId).put("chestId", 1)));

        // JobRun.online(false) makes ConnectivityManager report no active network, so the app
        // takes its offline path.
        JobRun.online(false);
        HealthyActivity offline = (HealthyActivity) run.tapOpen(main, R.id.sport_health);
        run.idle(200);
        // The cached state still shows chest 1 as openable, because the cache was filled before
        // the other device opened it.
        assertEquals("可开启", text(offline, R.id.tv_state1));
        assertEquals("未开启", text(offline, R.id.tv_state2));
        // Whatever loading dialog the offline path showed must already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JobRun.online(true);
        // With the network back, the stale openable state lets the user confirm again. The server
        // answers 400 because chest 1 is already open.
        offline.findViewById(R.id.line_chest1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_receiver).performClick();
        run.await("refused", () -> sent("PATCH /openHealthChest", "\"chestId\":1", 400));
        run.idle(200);
        // A refused open leaves the label as it was instead of marking the chest opened.
        assertEquals("可开启", text(offline, R.id.tv_state1));
    }

    /** H4: the chests' history page; a share from it that names no link leaves the page open. */
    @Test
    public void healthHistoryShareWithoutLink() throws Exception {
        run = new JobRun("13800000023");
        HealthyActivity health = (HealthyActivity) run.tapOpen(run.main(0), R.id.sport_health);
        LoadWebViewActivity history = (LoadWebViewActivity) run.tapOpen(health, R.id.actionbar_right);
        WebView web = web(history, R.id.web);
        // The shadow web view loads nothing, so the page-finished callback is invoked by hand with
        // the last URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ((JsBridge) shadowOf(web).getJavascriptInterface("html_show_fingure")).share("Health value", "");
        run.idle(100);
        assertFalse(history.isFinishing());
    }

    /** H5: a complete profile gets the analysis page, whose script can toast; its help page opens. */
    @Test
    public void healthAnalysisShowsThePage() throws Exception {
        run = new JobRun("13800000014");
        Activity analysis = run.tapOpen(run.main(1), R.id.rl_anasysic);
        WebView web = web(analysis, R.id.web);
        // The URL is ANALYSIS_URL with the token appended directly, then the account id as the
        // accountid parameter.
        assertEquals(ApiUrls.ANALYSIS_URL + run.token + "&accountid=" + run.accountId, shadowOf(web).getLastLoadedUrl());
        ((JsBridge) shadowOf(web).getJavascriptInterface("html_show_fingure")).toast("Health value 0");
        assertEquals("Health value 0", ShadowToast.getTextOfLatestToast());
        AnasysicHelp help = (AnasysicHelp) run.tapOpen(analysis, R.id.actionbar_right);
        assertEquals(ApiUrls.HEALTH_HELP_URL, shadowOf(web(help, R.id.webhelp)).getLastLoadedUrl());
    }

    /** H5 with no weight in the profile: the app asks for a complete profile and closes the page. */
    @Test
    public void healthAnalysisNeedsACompleteProfile() throws Exception {
        run = new JobRun("13800000015");
        MainActivity main = run.main(1);
        // The profile row is rewritten with a weight of 0 after the main screen is up, so the
        // analysis screen reads an incomplete profile when it starts.
        run.profile("1990-05-01", 0f);
        Activity analysis = run.tapOpen(main, R.id.rl_anasysic);
        assertEquals(analysis.getString(R.string.info_no_all), ShadowToast.getTextOfLatestToast());
        assertTrue(analysis.isFinishing());
        // The incomplete profile is caught before anything is loaded, so the web view never
        // receives a URL.
        assertEquals(null, shadowOf(web(analysis, R.id.web)).getLastLoadedUrl());
    }

    /** H6: the ranking lists everyone by health value and shows the current user's own rank. */
    @Test
    public void healthRankingShowsOwnRank() throws Exception {
        run = new JobRun("13800000016");
        run.sport(30);
        // register returns {account id, user token, refresh token, client token}. The first two
        // are enough to upload a 50-minute session for that account.
        String[] ahead = JobRun.register("13800000017");
        JobRun.sport(ahead[0], ahead[1], 50);
        // A third account with no sessions makes the list three long, with this user in the
        // middle.
        JobRun.register("13800000018");
        Activity top = run.open(new Intent(RuntimeEnvironment.getApplication(), HealthyTopHonorActivity.class));
        // Ordered by health value (50, 30, 0), this user ranks 2.
        run.await("own rank", () -> text(top, R.id.rank_num).equals("2"));
        assertEquals("30", text(top, R.id.rank_score));
        assertEquals(nick(run.accountId), text(top, R.id.rank_nickname));
        RecyclerView list = top.findViewById(R.id.rank_list);
        run.await("list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Idling lets the RecyclerView lay out its rows, so getChildAt(0) is the top entry, the
        // 50-point account.
        run.idle(100);
        assertEquals(nick(ahead[0]), ((TextView) list.getChildAt(0).findViewById(R.id.tv_health_name)).getText().toString());
        assertEquals("50", ((TextView) list.getChildAt(0).findViewById(R.id.tv_health_counts)).getText().toString());
    }

    /** H6 offline: the error panel; retry says the network is down, and loads the list once it is back. */
    @Test
    public void healthRankingOffline() throws Exception {
        run = new JobRun("13800000019");
        JobRun.online(false);
        Activity top = run.open(new Intent(RuntimeEnvironment.getApplication(), HealthyTopHonorActivity.class));
        // Opening the screen offline shows the error panel straight away.
        assertEquals(View.VISIBLE, top.findViewById(R.id.line_error).getVisibility());
        top.findViewById(R.id.tv_refersh).performClick();
        run.idle(100);
        // A retry while still offline only toasts the network error and does not leave the panel.
        assertEquals(top.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
        JobRun.online(true);
        top.findViewById(R.id.tv_refersh).performClick();
        RecyclerView list = top.findViewById(R.id.rank_list);
        // After a retry with the network back, the list holds one row, and the error panel and
        // loading dialog are gone.
        run.await("list after retry", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, top.findViewById(R.id.line_error).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** H7: the lucky draw asks the server for the lottery page and shows it. */
    @Test
    public void luckyDrawShowsTheLotteryPage() throws Exception {
        run = new JobRun("13800000020");
        DrawAlotteryActivity draw = (DrawAlotteryActivity) run.tapOpen(run.main(1), R.id.rl_draw_lottery);
        WebView web = web(draw, R.id.web);
        // The lottery page's address is given by the stub server and is not built into the app, so
        // the test waits until it has been loaded.
        String page = StubServer.get().url() + "/lottery/?accountId=" + run.accountId;
        run.await("lottery page", () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        // The page-finished callback is fired by hand. The loading dialog must then be closed.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // DrawAlotteryActivity's own toast method shows its text unchanged.
        draw.toast("Good luck");
        assertEquals("Good luck", ShadowToast.getTextOfLatestToast());
    }

    /** H7 offline: the error panel instead of the page; retry says the network is down. */
    @Test
    public void luckyDrawOffline() throws Exception {
        run = new JobRun("13800000021");
        MainActivity main = run.main(1);
        JobRun.online(false);
        Activity draw = run.tapOpen(main, R.id.rl_draw_lottery);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.line_error).getVisibility());
        // Offline, the web view is hidden and the error panel is shown instead.
        assertEquals(View.GONE, draw.findViewById(R.id.web).getVisibility());
        draw.findViewById(R.id.tv_refersh).performClick();
        assertEquals(draw.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
        // An empty part matches any body, so this checks that no lottery request succeeded at all.
        assertFalse(sent("GET /api/service/lottery", "", 200));
    }

    /** H7 with the session run out (access and refresh token): the error panel, not a dialog that never closes. */
    @Test
    public void luckyDrawWithExpiredSession() throws Exception {
        run = new JobRun("13800000022");
        MainActivity main = run.main(1);
        // Every access token becomes unknown to the server and the stored refresh token is
        // replaced, so the token refresh fails as well.
        JobRun.expireSession();
        Activity draw = run.tapOpen(main, R.id.rl_draw_lottery);
        // The failure arrives asynchronously, so the test waits for the web view to be hidden
        // before checking the panel and the dialog.
        run.await("error panel", () -> draw.findViewById(R.id.web).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.line_error).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String nick(String accountId) {
        // Reads the nickname the server's store holds for the account, which the ranking rows are
        // expected to show.
        return StubServer.get().store().accountById(accountId).field("nickName");
    }

    /** True when the stand-in answered code to a request of this method and path whose body has part. */
    private static boolean sent(String methodAndPath, String part, int code) {
        // Scans the server's whole request log. The "METHOD path" prefix also matches longer paths
        // and query strings, and an empty part matches any body. The status must be the exact
        // code.
        for (StubServer.Request r : StubServer.get().requests()) {
            if ((r.method + " " + r.path).startsWith(methodAndPath) && r.body.contains(part) && r.code == code) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity screen, int id) {
        // Assumes the view is a TextView; any other view fails with a ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The platform web view behind the screen's (X5 or plain) web view. */
    private static WebView web(Activity screen, int id) {
        // A com.tencent.smtt.sdk WebView wraps the platform view, and getView() returns the inner
        // view the shadow can inspect. Any other view is cast directly.
        View view = screen.findViewById(id);
        return view instanceof com.tencent.smtt.sdk.WebView ? (WebView) ((com.tencent.smtt.sdk.WebView) view).getView()
                : (WebView) view;
    }
}
