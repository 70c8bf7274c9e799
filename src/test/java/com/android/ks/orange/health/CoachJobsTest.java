/*
 * Covers the coach video list, the lesson player, the coach-direct list and its detail page, each
 * reached by tapping a tile on run.main(1) through JobRun. Rows are counted through
 * XRecyclerView's wrapped adapter, and paging is driven by scrolling to the end. The pages the app
 * asked for are read back from the stub server's request log. The store already holds three
 * lessons and two live items, as the row counts show; tests add more through addCoachVideo, so
 * counts such as 12 and 20 come from the seed plus the additions.
 */
package com.android.ks.orange.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.ks.orange.AppStart;
import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.CoachDirectActivity;
import com.android.ks.orange.activity.CoachDirectDetailActivity;
import com.android.ks.orange.activity.CoachLessonActivity;
import com.android.ks.orange.activity.CoachVidoListActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** H1 coach video list and lesson player, H2 coach direct list and detail page. */
public class CoachJobsTest extends JobCase {

    /**
     * A new JobRun per test, each signed in with its own phone number.
     */
    private JobRun run;

    /** H1: 12 lessons, 10 a page; the last page ends the list; a lesson plays full screen. */
    @Test
    public void videoListPagesAndLessonPlays() throws Exception {
        // Nine added to the three seeded lessons make 12: page 1 brings 10 rows and page 2 the
        // last 2.
        run = new JobRun("13800000001");
        for (int i = 1; i <= 9; i++) {
            StubServer.get().store().addCoachVideo(false, "Lesson " + i, "Sub " + i, 60 * i, null);
        }
        Activity list = run.tapOpen(run.main(1), R.id.rl_bicycle_video_lesson);
        RecyclerView rv = list.findViewById(R.id.rv_videos);
        run.await("page 1", () -> rows(rv) == 10);
        loadMore(rv);
        run.await("page 2", () -> rows(rv) == 12);
        // A further scroll after the last page must ask for nothing, so the log holds only pages 1
        // and 2.
        loadMore(rv);
        run.idle(500);
        assertEquals(12, rows(rv));
        assertEquals("[1, 2]", pagesAsked("coach_video").toString());

        String url = StubServer.get().url() + "/coach/video-1/video";
        // Registers a 90000 ms duration with no preparation delay for the lesson's URL, so the
        // shadow player can prepare and start that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        View row = row(rv, 1);
        // Position 1 is the first lesson, since position 0 is XRecyclerView's header row.
        assertEquals("10:00", ((TextView) row.findViewById(R.id.tv_video_time)).getText().toString());
        row.findViewById(R.id.line_head).performClick();
        CoachLessonActivity lesson = (CoachLessonActivity) run.open(run.started(1000));
        run.idle(500);
        // The player is taken from the view's private mediaPlayer field by reflection, then
        // checked through its shadow.
        MediaPlayer player = ReflectionHelpers.getField(lesson.findViewById(R.id.vp), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue((lesson.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(texts(lesson.findViewById(R.id.vp)).contains("Ten easy minutes to start"));
    }

    /** H1 without network: the error panel; retry says so offline and loads page 1 once back. */
    @Test
    public void videoListOfflineThenRetry() throws Exception {
        run = new JobRun("13800000002");
        MainActivity main = run.main(1);
        // Going offline after main opens but before the tile is tapped makes the list's first load
        // fail and show the error panel.
        JobRun.online(false);
        Activity list = run.tapOpen(main, R.id.rl_bicycle_video_lesson);
        RecyclerView rv = list.findViewById(R.id.rv_videos);
        assertEquals(View.VISIBLE, list.findViewById(R.id.line_error).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        list.findViewById(R.id.tv_refersh).performClick();
        run.idle(100);
        assertEquals(list.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
        // An offline retry only toasts and sends no list request.
        assertTrue(pagesAsked("coach_video").isEmpty());

        JobRun.online(true);
        list.findViewById(R.id.tv_refersh).performClick();
        run.await("page 1", () -> rows(rv) == 3 && rv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.line_error).getVisibility());
    }

    /** H2: the coach-direct list opens an item's page in the X5 web view, whose script can toast. */
    @Test
    public void coachDirectOpensDetailPage() throws Exception {
        run = new JobRun("13800000003");
        Activity list = run.tapOpen(run.main(1), R.id.rl_coach_direct);
        RecyclerView rv = list.findViewById(R.id.rv_videos);
        run.await("direct list", () -> rows(rv) == 2);
        View row = row(rv, 2);
        assertEquals("Live: evening endurance", ((TextView) row.findViewById(R.id.tv_vide_name)).getText().toString());
        row.findViewById(R.id.line_head).performClick();
        CoachDirectDetailActivity detail = (CoachDirectDetailActivity) run.open(run.started(1000));
        com.tencent.smtt.sdk.WebView x5 = detail.findViewById(R.id.web);
        // The X5 view's inner view is cast to the platform WebView so its shadow can give the
        // loaded URL and client.
        WebView web = (WebView) x5.getView();
        assertEquals(StubServer.get().url() + "/coach/direct-2/", shadowOf(web).getLastLoadedUrl());
        // The loading dialog stays up until onPageFinished, which the test calls itself through
        // the shadow's WebViewClient.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // What the page's script calls through window.html_show_fingure.
        CoachDirectDetailActivity bridge = (CoachDirectDetailActivity) shadowOf(web).getJavascriptInterface("html_show_fingure");
        bridge.toast("Coach is live");
        run.idle(100);
        assertEquals("Coach is live", ShadowToast.getTextOfLatestToast());
    }

    /** H2 with the session run out (access and refresh token): the list stops loading and says there is nothing to show. */
    @Test
    public void coachDirectWithExpiredSession() throws Exception {
        run = new JobRun("13800000005");
        MainActivity main = run.main(1);
        // Both tokens expire after main opens, so the tile's list load fails.
        JobRun.expireSession();
        Activity list = run.tapOpen(main, R.id.rl_coach_direct);
        // Once the loading dialog closes, the list must show the no_video_data toast and no rows.
        run.await("loading ended", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(list.getString(R.string.no_video_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list.findViewById(R.id.rv_videos)));
    }

    /** H1, H2: a pull to refresh while the next page loads shows page 1 alone, and paging goes on from 2. */
    @Test
    public void refreshWhileLoadingMoreStartsOverFromPageOne() throws Exception {
        run = new JobRun("13800000004");
        // Thirty lessons and thirty live items are added, so each list has more than three pages
        // of 10.
        for (int i = 1; i <= 30; i++) {
            StubServer.get().store().addCoachVideo(false, "Lesson " + i, "Sub " + i, 60 * i, null);
            StubServer.get().store().addCoachVideo(true, "Live " + i, "Sub " + i, 60 * i, null);
        }
        MainActivity main = run.main(1);
        refreshWhileLoadingMore(main, R.id.rl_bicycle_video_lesson, "coach_video", CoachVidoListActivity.class);
        refreshWhileLoadingMore(main, R.id.rl_coach_direct, "coach_direct", CoachDirectActivity.class);
    }

    private void refreshWhileLoadingMore(MainActivity main, int tile, String list, Class<?> screen) throws Exception {
        // Loads pages 1 and 2, then asks for page 3 and refreshes, before the app handles either
        // reply.
        XRecyclerView rv = run.tapOpen(main, tile).findViewById(R.id.rv_videos);
        run.await("page 1", () -> rows(rv) == 10);
        loadMore(rv);
        run.await("page 2", () -> rows(rv) == 20);
        loadMore(rv);
        rv.refresh();
        // Both replies are in before the screen handles either.
        for (int i = 0; i < 250 && (pagesAsked(list).size() < 4 || AppStart.threadsIn(screen)); i++) {
            Thread.sleep(20);
        }
        run.idle(500);
        // After the refresh only page 1's 10 rows must remain, so the late page 3 reply was not
        // appended.
        assertEquals(10, rows(rv));
        loadMore(rv);
        run.await("page 2 after the refresh", () -> rows(rv) == 20);
        // Pages 3 and 1 were asked at once; after them the list goes on with page 2.
        List<Integer> asked = pagesAsked(list);
        // The log holds 1, 2, then 3 and 1 in either order, then 2, showing that paging restarted
        // from page 2 after the refresh.
        assertEquals(5, asked.size());
        assertEquals(Integer.valueOf(2), asked.get(4));
    }

    private static int rows(RecyclerView rv) {
        // The list's own adapter sits between XRecyclerView's header and footer rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount() - 2;
    }

    private View row(RecyclerView rv, int position) throws Exception {
        // Scrolls the position into view and lets layout run; findViewHolderForAdapterPosition
        // returns only bound holders, so it would give null for rows off screen.
        rv.scrollToPosition(position);
        run.idle(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user scrolls to the end of the list and lets go. */
    private void loadMore(RecyclerView rv) throws Exception {
        android.support.v7.widget.LinearLayoutManager lm = (android.support.v7.widget.LinearLayoutManager) rv.getLayoutManager();
        // Scrolls at most 10 times until the last item is laid out, since the item count may grow
        // as rows arrive; the idle scroll state set afterwards is what lets XRecyclerView load
        // more.
        for (int i = 0; i < 10 && lm.findLastVisibleItemPosition() < lm.getItemCount() - 1; i++) {
            rv.scrollToPosition(lm.getItemCount() - 1);
            run.idle(100);
        }
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The page numbers of the list requests the stand-in answered, in order. */
    private static List<Integer> pagesAsked(String list) {
        List<Integer> pages = new ArrayList<>();
        for (StubServer.Request r : StubServer.get().requests()) {
            if (r.path.contains("/hotchpotch/" + list + "?")) {
                // Keeps only the page digits; e.g. a path ending in coach_video?page=2&size=10
                // gives 2, while a matching path without page= would throw NumberFormatException.
                pages.add(Integer.valueOf(r.path.replaceAll(".*[?&]page=(\\d+).*", "$1")));
            }
        }
        return pages;
    }

    /**
     * Collects the text of every TextView under view, depth first in child order; other leaf views
     * add nothing.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
