package com.android.ks.orange.sport;

import static com.android.ks.orange.sport.SportRig.LOCAL;
import static com.android.ks.orange.sport.SportRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleHistoryActivity;
import com.android.ks.orange.activity.SportRecordActivity;
import com.android.ks.orange.activity.TreadmillHistoryActivity;
import com.android.ks.orange.bean.TreadmillChildBean;
import com.android.ks.orange.bean.TreadmillGroupBean;
import com.android.ks.orange.fragment.BicycleHistoryFragment;
import com.android.ks.orange.fragment.TreadmillHistoryFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * S10: bike and treadmill history screens and the sport record tabs, computed by the stand-in from
 * the sessions it holds. Nothing in the app starts these screens; they are opened from the
 * explicit intents their manifest entries answer.
 */
public class SportHistoryJobsTest extends JobCase {

    private SportRig rig;

    /**
     * Rides in three months, one of them the earphone sensor's, grouped by month with totals of all
     * of them; offline from the cache.
     */
    @Test
    public void bikeHistoryByMonthWithTotalsThenOffline() throws Exception {
        rig = new SportRig().signIn("13800000011", "Rider");
        String me = rig.accountId;
        long now = System.currentTimeMillis();
        rig.ride(me, LOCAL.format(now - 120000), 3, 90, 10);
        rig.ride(me, "2024-05-20 18:00", 10, 300, 40);
        rig.ride(me, "2024-05-20 09:00", 5, 150, 20);
        rig.ride(me, "11", "2024-05-03 07:00", 8, 240, 30);
        rig.ride(me, "2024-04-28 08:00", 12, 360, 45);
        rig.ride(me, "2024-04-10 08:00", 6, 180, 25);
        rig.run(me, now - 3600000, 4000, 3, 200, 30); // a treadmill run stays out of the bike list

        Activity history = rig.open(BicycleHistoryActivity.class);
        ExpandableListView list = history.findViewById(R.id.expandableListView);
        rig.await("totals", () -> "6".equals(text(history, R.id.tv_total_twince)));
        assertEquals("[本月 -" + year(now) + " 1, 五月 -2024 3, 四月 -2024 2]", groups(list.getExpandableListAdapter()));
        TreadmillChildBean may20 = (TreadmillChildBean) list.getExpandableListAdapter().getChild(1, 0);
        assertEquals("18:00 10.00 300 00:40:00", may20.getTime() + " " + may20.getSumMileage() + " "
                + may20.getSumCalorie() + " " + may20.getSumDuration());
        assertEquals("6 44.00 1320", header(history.getWindow().getDecorView()));
        assertEquals(listed(list.getExpandableListAdapter()), header(history.getWindow().getDecorView()));
        assertEquals("02:50:00", text(history, R.id.tv_total_times));
        // The range asked ends now, in the device's own zone as in any other.
        String asked = rig.asked("findByUserIdAndType").get(0);
        long end = Long.parseLong(asked.replaceAll(".*endTime=(\\d+).*", "$1"));
        assertTrue(asked, Math.abs(end - now / 1000) < 60);

        // Later, without a network: the stored rows and the cached totals, nothing asked.
        rig.close();
        rig.network(false);
        int before = rig.server.requests().size();
        Activity offline = rig.open(BicycleHistoryActivity.class);
        rig.idle(500);
        assertEquals(groups(list.getExpandableListAdapter()),
                groups(((ExpandableListView) offline.findViewById(R.id.expandableListView)).getExpandableListAdapter()));
        assertEquals("6", text(offline, R.id.tv_total_twince));
        assertEquals("44.00", text(offline, R.id.tv_total_distance));
        assertEquals(before, rig.server.requests().size());
    }

    /**
     * Treadmill history screen, then the record tabs: each tab lists its own sessions and totals,
     * also offline, and a tab left and come back to still shows its months.
     */
    @Test
    public void treadmillHistoryAndRecordTabs() throws Exception {
        rig = new SportRig().signIn("13800000012", "Runner");
        String me = rig.accountId;
        rig.run(me, LOCAL.parse("2024-06-11 19:00").getTime(), 5000, 4, 250, 35);
        rig.run(me, LOCAL.parse("2024-06-11 07:00").getTime(), 3000, 2.5, 150, 20);
        rig.run(me, LOCAL.parse("2024-06-02 07:00").getTime(), 2000, 1.5, 100, 15);
        rig.ride(me, "2024-06-05 18:00", 10, 300, 40);
        rig.ride(me, "11", "2024-05-05 18:00", 7, 210, 30);

        Activity runs = rig.open(TreadmillHistoryActivity.class);
        ExpandableListView runList = runs.findViewById(R.id.expandableListView);
        rig.await("runs", () -> runList.getExpandableListAdapter() != null);
        assertEquals("[六月 -2024 3]", groups(runList.getExpandableListAdapter()));
        View second = runList.getExpandableListAdapter().getChildView(0, 1, false, null, runList);
        assertEquals("3000", ((TextView) second.findViewById(R.id.step)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.linear_date).getVisibility()); // same day as the first

        Intent tabs = new Intent(RuntimeEnvironment.getApplication(), SportRecordActivity.class).putExtra("currentItem", 1);
        FragmentActivity record = (FragmentActivity) rig.open(tabs);
        rig.await("both tabs' totals", () -> "3".equals(total(record, TreadmillHistoryFragment.class))
                && "2".equals(total(record, BicycleHistoryFragment.class)));
        assertEquals("[六月 -2024 3]", groups(tabList(record, TreadmillHistoryFragment.class)));
        assertEquals("[六月 -2024 1, 五月 -2024 1]", groups(tabList(record, BicycleHistoryFragment.class)));
        assertEquals(listed(tabList(record, BicycleHistoryFragment.class)),
                header(fragment(record, BicycleHistoryFragment.class).getView()));

        // To the "all" tab (the bike tab's page is let go), back to the bike tab.
        RadioGroup strip = record.findViewById(R.id.rg_nav_content);
        strip.getChildAt(0).performClick();
        rig.idle(300);
        strip.getChildAt(2).performClick();
        rig.idle(300);
        assertEquals(2, ((ViewPager) record.findViewById(R.id.mViewPager)).getCurrentItem());
        assertEquals("[六月 -2024 1, 五月 -2024 1]", groups(tabList(record, BicycleHistoryFragment.class)));

        rig.close();
        rig.network(false);
        FragmentActivity offline = (FragmentActivity) rig.open(tabs);
        rig.idle(500);
        assertEquals("3", total(offline, TreadmillHistoryFragment.class));
        assertEquals("500", shown(fragment(offline, TreadmillHistoryFragment.class), R.id.tv_total_consume));
        assertEquals("8.00", shown(fragment(offline, TreadmillHistoryFragment.class), R.id.tv_total_distance));
        assertEquals("2", total(offline, BicycleHistoryFragment.class));
    }

    /** A user with no sessions: the history screen says there are none. */
    @Test
    public void noSessionsShowsTheEmptyLabel() throws Exception {
        rig = new SportRig().signIn("13800000013", "New");
        Activity runs = rig.open(TreadmillHistoryActivity.class);
        // The label shows from the start; the answer to the screen's request decides.
        rig.await("the sessions asked", () -> !rig.asked("findByUserIdAndType").isEmpty());
        rig.awaitThreadsDone(TreadmillHistoryActivity.class);
        rig.await("empty label", () -> runs.findViewById(R.id.no_treadmill_history).getVisibility() == View.VISIBLE);
        assertEquals(1, rig.asked("findByUserIdAndType").size());
    }

    /** "rides km kcal" of the header above a bike list. */
    private static String header(View v) {
        return ((TextView) v.findViewById(R.id.tv_total_twince)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_total_distance)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_total_consume)).getText();
    }

    /** "rides km kcal" summed over every ride the list shows. */
    private static String listed(ExpandableListAdapter adapter) {
        int rides = 0;
        double km = 0, kcal = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                TreadmillChildBean ride = (TreadmillChildBean) adapter.getChild(g, c);
                rides++;
                km += Double.parseDouble(ride.getSumMileage());
                kcal += Double.parseDouble(ride.getSumCalorie());
            }
        }
        return rides + " " + String.format(Locale.US, "%.2f", km) + " " + Math.round(kcal);
    }

    private static String year(long t) {
        return new java.text.SimpleDateFormat("yyyy").format(t);
    }

    /** "month year children" of each section. */
    private static String groups(ExpandableListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            TreadmillGroupBean group = (TreadmillGroupBean) adapter.getGroup(g);
            out.add(group.getMonth() + " " + group.getYear() + " " + adapter.getChildrenCount(g));
        }
        return out.toString();
    }

    private static Fragment fragment(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static ExpandableListAdapter tabList(FragmentActivity a, Class<? extends Fragment> type) {
        Fragment f = fragment(a, type);
        return f == null ? null : ((ExpandableListView) f.getView().findViewById(R.id.expandableListView))
                .getExpandableListAdapter();
    }

    private static String total(FragmentActivity a, Class<? extends Fragment> type) {
        Fragment f = fragment(a, type);
        return f == null ? null : shown(f, R.id.tv_total_twince);
    }

    private static String shown(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
