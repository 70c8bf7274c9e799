package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.ExploreActivity;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.dialog.ExploreChestDialog;
import com.android.ks.orange.dialog.ExploreChestDialog2;
import com.android.ks.orange.dialog.GameModelDialog;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** G8: the radar's timed scan and what it finds; the chest cards from the radar and from the map. */
public class GameExploreJobsTest extends JobCase {

    private GameFlow f;

    private SportGameActivity enter(String phone) throws Exception {
        f = new GameFlow().signIn(phone);
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SportGameActivity game = f.enterGame();
        f.wheel.plugIn(f.app);
        f.idle(200);
        return game;
    }

    private ExploreActivity openRadar(SportGameActivity game) throws Exception {
        game.findViewById(R.id.iv_explore).performClick();
        return f.open(ExploreActivity.class, f.started(ExploreActivity.class)).get();
    }

    /** The finds drawn on the radar (children after its two fixed ones). */
    private static int finds(ExploreActivity radar) {
        return ((ViewGroup) radar.findViewById(R.id.relate_head)).getChildCount() - 2;
    }

    private List<JSONObject> sent(String behavior) throws Exception {
        List<JSONObject> out = new java.util.ArrayList<>();
        for (String r : f.server.game().received()) {
            JSONObject o = new JSONObject(r);
            if (behavior.equals(o.getString("behavior"))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Lets the scan's countdown run out, and no further: its end gives the button back. */
    private static void countDownEnds(Button explore) {
        for (int i = 0; i < 4000 && !explore.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The angle the radar's sweep has turned to. */
    private static int sweep(ExploreActivity radar) {
        return ReflectionHelpers.getField(radar.findViewById(R.id.id_scan_circle), "rotationAngle");
    }

    @Test
    public void g8_scanTheRadarAndRideToAFoundChest() throws Exception {
        SportGameActivity game = enter("13900000081");
        List<String> known = GameMapJobsTest.onMap(game, NearChests.class).stream().map(NearChests::get_id)
                .collect(Collectors.toList());
        ExploreActivity radar = openRadar(game);
        Button explore = radar.findViewById(R.id.btn_explore);
        // Scans until something is found; a scan that finds nothing offers to go on.
        for (int scan = 1; finds(radar) == 0; scan++) {
            assertTrue("found something in 5 scans", scan <= 5);
            if (scan == 1) {
                explore.performClick();
            } else {
                Dialog again = GameFlow.dialog();
                assertEquals(radar.getString(R.string.conitune_exolore), GameFlow.message(again));
                again.findViewById(R.id.btn_ok).performClick();
                // Going on at once, while the stopped sweep's next turn is still queued, one sweep
                // runs: 5 degrees every 130 ms.
                int from = sweep(radar);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
                assertEquals(50, (sweep(radar) - from + 360) % 360);
            }
            final int n = scan;
            f.await("scan " + n + " asked", () -> sent("chest_explore").size() == n);
            assertFalse(explore.isEnabled());
            f.idle(1000);
            if (finds(radar) == 0) {
                countDownEnds(explore);
            }
        }
        // The stand-in's seeded luck finds a chest and a stronghold on the third scan.
        assertEquals(2, finds(radar));
        ViewGroup head = radar.findViewById(R.id.relate_head);
        NearChests found = GameMapJobsTest.onMap(game, NearChests.class).stream()
                .filter(c -> !known.contains(c.get_id())).findFirst().get();
        double metres = DistanceUtil.getDistance(game.myLocation, GameMapJobsTest.latLng(found.getLoc().getCoordinates()));

        int[] me = com.android.ks.orange.util.AppUtils.getViewBounds(radar.findViewById(R.id.iv_avatar));
        int size = radar.getResources().getDisplayMetrics().widthPixels - 50;
        double east = (found.getLoc().getCoordinates().get(0) - game.myLocation.longitude) * 111320
                * Math.cos(Math.toRadians(game.myLocation.latitude));
        double south = (game.myLocation.latitude - found.getLoc().getCoordinates().get(1)) * 111320;
        // The two finds are drawn in the order their messages reach the screen, which races with
        // the socket's thread; the chest's is the one nearer the chest's place, the other the
        // stronghold's (what each opens is checked below).
        View chestFind = head.getChildAt(2), holderFind = head.getChildAt(3);
        if (offset(head.getChildAt(3), me, east / 6000 * size, south / 6000 * size)
                < offset(head.getChildAt(2), me, east / 6000 * size, south / 6000 * size)) {
            chestFind = head.getChildAt(3);
            holderFind = head.getChildAt(2);
        }

        // The stronghold found opens its card.
        holderFind.performClick();
        assertEquals(3, f.started(GameStrongHolderActivity.class).getIntExtra("operate", -1));
        // The chest is drawn at its distance on the radar's scale (6 km across its width less 50 px)
        // and on its side of the rider (south here).
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) chestFind.getLayoutParams();
        assertEquals(metres / 6000 * size, Math.hypot(at.leftMargin - me[0], at.topMargin - me[1]), 2);
        assertEquals(east / 6000 * size, at.leftMargin - me[0], 3);
        assertEquals(south / 6000 * size, at.topMargin - me[1], 3);

        chestFind.performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof ExploreChestDialog);
        assertEquals(found.getName(), ((TextView) card.findViewById(R.id.tv_explore_name)).getText().toString());
        assertFalse("too far to open", card.findViewById(R.id.btn_open).isEnabled());
        card.findViewById(R.id.btn_navigation).performClick();
        assertTrue(radar.isFinishing());
        f.await("riding to the chest", () -> game.isNavigation);
        assertEquals(found.get_id(), game.nowChest.get_id());
        assertEquals("beginMove", sent("user_move_to").get(0).getString("moveType"));
    }

    @Test
    public void g8_backDuringAScanOnlyAsks() throws Exception {
        SportGameActivity game = enter("13900000082");
        ExploreActivity radar = openRadar(game);
        radar.findViewById(R.id.btn_explore).performClick();
        back(radar);
        Dialog ask = GameFlow.dialog();
        assertEquals(radar.getString(R.string.exit_explore), GameFlow.message(ask));
        assertFalse(radar.isFinishing());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(radar.isFinishing());
        back(radar);
        GameFlow.dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(radar.isFinishing());

        // With no scan running, Back just leaves.
        radar = openRadar(game);
        back(radar);
        assertTrue(radar.isFinishing());
    }

    @Test
    public void g8_openingAChestDuringARideAsksToGiveTheRideUp() throws Exception {
        SportGameActivity game = enter("13900000083");
        List<NearChests> chests = GameMapJobsTest.onMap(game, NearChests.class);
        chests.sort((a, b) -> Double.compare(distance(game, a), distance(game, b)));
        NearChests near = chests.get(0), far = chests.get(1);
        // A ride to the farther chest, begun from its card on the map.
        GameFlow.tap(game, game.allMarkerList.get(far.get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        Dialog farCard = ShadowDialog.getLatestDialog();
        assertFalse(farCard.findViewById(R.id.btn_open).isEnabled());
        farCard.findViewById(R.id.btn_navigation).performClick();
        f.await("riding", () -> game.isNavigation);

        // The near chest's card, open on the map while riding.
        game.nowChest = near;
        ExploreChestDialog2 card = new ExploreChestDialog2(0, game, R.style.customWidthDialog, near, distance(game, near));
        card.show();
        card.findViewById(R.id.btn_open).performClick();
        Dialog giveUp = ShadowDialog.getLatestDialog();
        assertTrue(giveUp instanceof GameModelDialog);
        assertEquals(game.getString(R.string.give_up_navigation_attack_chest), GameFlow.message(giveUp));
        giveUp.findViewById(R.id.btn_ok).performClick();
        assertFalse(giveUp.isShowing());
        assertFalse(card.isShowing());
        assertFalse(game.isNavigation);
        f.await("the fight asked for", () -> sent("user_fight_with_chest").stream()
                .anyMatch(o -> near.get_id().equals(o.optString("chestId")) && "beginFight".equals(o.optString("fightType"))));
    }

    /** How far (px) a find is drawn from the place east, south (px) of the rider's avatar at me. */
    private static double offset(View find, int[] me, double east, double south) {
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) find.getLayoutParams();
        return Math.hypot(at.leftMargin - me[0] - east, at.topMargin - me[1] - south);
    }

    /** Presses and lets go of Back, as the key does. */
    private static void back(ExploreActivity radar) {
        radar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        radar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static double distance(SportGameActivity game, NearChests c) {
        return DistanceUtil.getDistance(game.myLocation, GameMapJobsTest.latLng(c.getLoc().getCoordinates()));
    }
}
