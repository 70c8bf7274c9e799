/*
 * Drives the game guide in two ways: it opens by itself on a first game, and it opens from the
 * help page's guide button. Each test opens the started activity, then pages or skips through the
 * guide, and checks that finishing it stores "false" as the guide-display preference. The help
 * test also checks the help page's loading dialog, its URL on the test server and its back button.
 * userBoots and page only read the server's received messages and the pager's laid-out children.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameGuideActivity;
import com.android.ks.orange.activity.GameHelpActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.tbs.X5WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** G10: the game guide (on the first game, and from the help page) and the help page. */
public class GameGuideJobsTest extends JobCase {

    private GameFlow f;

    /**
     * Counts received messages whose text contains the quoted token user_boot. A message counts
     * once, however often the token appears in it.
     */
    private int userBoots() {
        return (int) f.server.game().received().stream().filter(r -> r.contains("\"user_boot\"")).count();
    }

    @Test
    public void g10_theFirstGameShowsTheGuide() throws Exception {
        f = new GameFlow().signIn("13900000101");
        f.enterGame();
        GameGuideActivity guide = f.open(GameGuideActivity.class, f.started(GameGuideActivity.class)).get();
        ViewPager pages = guide.findViewById(R.id.vp_guide_images);
        // Ten guide pages, indexed 0 to 9, so the jump to 9 below lands on the last one.
        assertEquals(10, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, page(pages, R.id.tv_jump).findViewById(R.id.tv_jump).getVisibility());
        pages.setCurrentItem(9, false);
        // The idle gives the pager time to lay out the last page after the jump without smooth
        // scrolling, so page can find it among its children.
        f.idle(100);
        View last = page(pages, R.id.btn_start_game);
        assertEquals(View.GONE, last.findViewById(R.id.tv_jump).getVisibility());
        last.findViewById(R.id.btn_start_game).performClick();
        assertTrue(guide.isFinishing());
        assertEquals("false", AppPrefs.getInstance().getGameGuideDisplay());
        // The app asked the server once whether to guide (its answer was "true").
        assertEquals(1, userBoots());
    }

    @Test
    public void g10_theHelpPageAndTheGuideFromIt() throws Exception {
        f = new GameFlow().signIn("13900000102");
        SportGameActivity game = f.enterGame();
        game.findViewById(R.id.iv_help).performClick();
        GameHelpActivity help = f.open(GameHelpActivity.class, f.started(GameHelpActivity.class)).get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebView page = (WebView) ((X5WebView) help.findViewById(R.id.wv_game_help)).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(f.server.url() + "/gamerace_help/", url);
        // The shadow WebView records the load without rendering it, so the test runs the
        // page-finished callback itself. That callback is what hides the loading dialog checked
        // next.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, help.findViewById(R.id.wv_game_help).getVisibility());

        // The guide again, whatever was stored; Back does not leave it, "skip" does.
        help.findViewById(R.id.iv_game_guide).performClick();
        GameGuideActivity guide = f.open(GameGuideActivity.class, f.started(GameGuideActivity.class)).get();
        // Opened from the help page, Back leaves the guide running. Only the skip view on the
        // current page ends it.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        ViewPager pages = guide.findViewById(R.id.vp_guide_images);
        page(pages, R.id.tv_jump).findViewById(R.id.tv_jump).performClick();
        assertTrue(guide.isFinishing());
        assertEquals("false", AppPrefs.getInstance().getGameGuideDisplay());

        help.findViewById(R.id.iv_load_back).performClick();
        assertTrue(help.isFinishing());
    }

    /** A page the pager has laid out whose view with this id shows. */
    private static View page(ViewPager pages, int id) {
        // Only pages the pager currently holds as children are searched, so the wanted page must
        // be at or near the current item. A child without this id gives null and fails with a
        // NullPointerException, not the AssertionError below.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE) {
                return pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + id);
    }
}
