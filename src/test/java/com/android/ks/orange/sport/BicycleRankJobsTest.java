/*
 * Tests the bike mileage ranking screen opened from tab 1 of the main screen, using SportRig to
 * register riders, record rides, switch the network and list the requests the server received. The
 * first test checks paging and the user's own rank; the second covers the error panel and retry
 * while offline. Helpers read the list: rows ignores the wrapper's header and footer, row scrolls
 * a position into view and reads its name and mileage, loadMore scrolls to the end and lets go,
 * and pages pulls the page numbers out of the ranking requests.
 */
package com.android.ks.orange.sport;

import static com.android.ks.orange.sport.SportRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** S11: the bike mileage ranking from the Found tab, by the mileage the stand-in holds. */
public class BicycleRankJobsTest extends JobCase {

    /**
     * Built fresh at the start of each test.
     */
    private SportRig rig;

    /** 25 riders: page 1 holds 20, my own rank on top, load more brings the last 5 and no more. */
    @Test
    public void rankingPagesAndOwnRank() throws Exception {
        rig = new SportRig().signIn("13800000021", "Me");
        for (int i = 1; i <= 24; i++) {
            String other = rig.register("1390000" + String.format("%04d", i), "Rider " + i);
            // Rider i rides 100 - 2i km: rider 1 has 98 and rider 24 has 52. Riders 1 to 21 have
            // more than 57 km (rider 21 has 58, rider 22 has 56), so my 57 km ranks 22nd among 25.
            rig.ride(other, "2024-06-01 08:00", 100 - i * 2, 100, 30); // 98, 96 ... 52 km
        }
        rig.ride(rig.accountId, "2024-06-02 08:00", 56.5, 900, 120);
        rig.ride(rig.accountId, "2024-06-03 08:00", 0.5, 10, 2); // 57 km: 22nd

        Activity rank = rig.tapOpen(rig.main(1), R.id.rl_bicycle_ranking);
        RecyclerView rv = rank.findViewById(R.id.rank_list);
        // Waits for both the 20-row first page and the separately loaded own-rank header.
        rig.await("page 1 and own rank", () -> rows(rv) == 20 && "22".equals(text(rank, R.id.rank_num)));
        assertEquals("Me", text(rank, R.id.rank_nickname));
        assertEquals("57.00", text(rank, R.id.rank_score));
        assertEquals("Rider 1 98.00", row(rv, 1));
        assertEquals("Rider 19 62.00", row(rv, 19));

        loadMore(rv);
        rig.await("page 2", () -> rows(rv) == 25);
        assertEquals("Me 57.00", row(rv, 22));
        assertEquals("Rider 24 52.00", row(rv, 25));
        assertTrue((Boolean) ReflectionHelpers.getField(rv, "isNoMore"));
        // Exactly two ranking requests, pages 1 and 2; reaching the last 5 rows must not ask for a
        // third page.
        assertEquals("[1, 2]", pages().toString());
    }

    /** Offline: the error panel; retry while offline says so; back online the list loads. */
    @Test
    public void offlineShowsErrorPanelThenRetry() throws Exception {
        rig = new SportRig().signIn("13800000022", "Me");
        rig.ride(rig.accountId, "2024-06-02 08:00", 12, 300, 40);
        MainActivity main = rig.main(1);
        // The network goes off before the screen opens, so its first load fails; the retry while
        // offline must show a toast and ask for nothing.
        rig.network(false);
        Activity rank = rig.tapOpen(main, R.id.rl_bicycle_ranking);
        RecyclerView rv = rank.findViewById(R.id.rank_list);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.line_error).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        rank.findViewById(R.id.tv_refersh).performClick();
        rig.idle(100);
        assertEquals(rank.getString(R.string.Network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(pages().isEmpty());

        rig.network(true);
        rank.findViewById(R.id.tv_refersh).performClick();
        rig.await("list", () -> rows(rv) == 1 && rv.getVisibility() == View.VISIBLE);
        assertEquals("1", text(rank, R.id.rank_num));
        assertEquals(View.GONE, rank.findViewById(R.id.line_error).getVisibility());
    }

    /**
     * Returns 0 before an adapter is set; otherwise subtracts the header and footer rows.
     */
    private static int rows(RecyclerView rv) {
        // XRecyclerView wraps the list between its header and footer rows.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount() - 2;
    }

    /** "name mileage" of the row at 1-based position. */
    private String row(RecyclerView rv, int position) throws Exception {
        // A view holder exists only for rows that have been laid out, so the row is scrolled into
        // view first; positions are 1-based because the header takes position 0.
        rv.scrollToPosition(position);
        rig.idle(100);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.tv_health_name)).getText() + " "
                + ((TextView) item.findViewById(R.id.tv_health_counts)).getText();
    }

    /** The user scrolls to the end of the list and lets go. */
    private void loadMore(RecyclerView rv) throws Exception {
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // Scrolls at most 10 times, stopping once the last item is visible; the final idle
        // scroll-state call is what triggers the list's load-more check.
        for (int i = 0; i < 10 && lm.findLastVisibleItemPosition() < lm.getItemCount() - 1; i++) {
            rv.scrollToPosition(lm.getItemCount() - 1);
            rig.idle(100);
        }
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private List<Integer> pages() {
        List<Integer> pages = new ArrayList<>();
        for (String path : rig.asked("/bicycle_ranking?")) {
            // Keeps only the digits after page=; a path without page= comes back unchanged, and
            // Integer.valueOf then throws.
            pages.add(Integer.valueOf(path.replaceAll(".*[?&]page=(\\d+).*", "$1")));
        }
        return pages;
    }
}
