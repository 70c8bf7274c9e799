/*
 * Exercises navigation rides in which the wheel sensor helper, plugged into the earphone jack,
 * spins to move the rider toward a tapped point or a chest. plannedRide signs in, plugs in the
 * wheel, taps a point a given distance east and starts navigation. Each test then spins the wheel
 * and idles in 100 ms steps until navigation ends or a step cap is reached, then stops the wheel.
 * The checks read the user_move_to messages the server received through moves, the latest toast,
 * and the game's own fields.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.dialog.ExploreChestDialog2;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** G3: a navigation ride driven by the wheel sensor in the earphone jack, with its treasure game. */
public class GameRideJobsTest extends JobCase {

    private GameFlow f;

    /** The ride requests (user_move_to) the server received, as JSON. */
    private List<JSONObject> moves() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String r : f.server.game().received()) {
            // Every received message is parsed as a JSON object, and getString throws
            // JSONException when behavior is missing. So every message must be a JSON object with
            // that key.
            JSONObject o = new JSONObject(r);
            if ("user_move_to".equals(o.getString("behavior"))) {
                out.add(o);
            }
        }
        return out;
    }

    private static String toast() {
        // The toast has a custom view with a tv_message text. If no toast was shown,
        // getLatestToast returns null and this fails.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** A point metres east of a place. */
    private static LatLng east(LatLng from, double metres) {
        // Metres become degrees of longitude at this latitude: 640 m at 39.90923 adds about
        // 0.007495 degrees. A negative distance goes west.
        return new LatLng(from.latitude, from.longitude + metres / (111320 * Math.cos(Math.toRadians(from.latitude))));
    }

    private SportGameActivity plannedRide(String phone, double metres) throws Exception {
        f = new GameFlow().signIn(phone);
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SportGameActivity game = f.enterGame();
        f.wheel.plugIn(f.app);
        f.idle(200);
        // The wheel is plugged in before this tap; without it the tap only gives the no-earphone
        // toast, as the last test shows.
        GameFlow.tap(game, east(game.myLocation, metres));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_navigation).getVisibility());
        game.findViewById(R.id.iv_navigation).performClick();
        f.await("the route drawn", () -> game.isNavigation);
        return game;
    }

    @Test
    public void g3_rideToAPointAndWinTheTreasureGameOnTheWay() throws Exception {
        SportGameActivity game = plannedRide("13900000003", 640);
        LatLng target = game.endNavigation;
        double energyBefore = game.myInfo.getEnergy();
        f.wheel.spin(2); // the game counts about 2 turns a second, some 22 km/h
        boolean gameShown = false;
        // The ride is capped at 1400 steps of 100 ms, which is 140 s; 640 m at about 22 km/h takes
        // about 105 s. The treasure game view is checked at every step because it need not stay
        // visible for the whole ride.
        for (int i = 0; i < 1400 && game.isNavigation; i++) {
            f.idle(100);
            gameShown |= game.findViewById(R.id.line_small_root).getVisibility() == View.VISIBLE;
        }
        f.wheel.spin(0);
        assertFalse("arrived", game.isNavigation);
        assertTrue("the treasure game was shown", gameShown);
        assertEquals(game.getString(R.string.arrival_your_place), toast());
        // The idle lets the last move messages reach the server before they are read.
        f.idle(2500);

        List<JSONObject> moves = moves();
        assertEquals("beginMove", moves.get(0).getString("moveType"));
        // A move every 100 m, each with the metres since the last; the server pays 2 energy a 100 m.
        double paid = 0;
        int moving = 0;
        for (JSONObject m : moves) {
            if ("moving".equals(m.optString("moveType"))) {
                moving++;
                // Each moving message must report 100 m within 5 m. At 2 energy per 100 m, even 95
                // m gives round(1.9) = 2, so every leg pays 2.
                assertEquals(100, m.getDouble("distance"), 5);
                paid += Math.round(m.getDouble("distance") / 100 * 2);
            }
        }
        // 640 m holds six full 100 m legs, so there are six moving messages. At 2 each the ride
        // pays 12, and the won game adds 20.
        assertEquals(6, moving);
        assertTrue(moves.stream().anyMatch(m -> "gameFinishSuccess".equals(m.optString("moveType"))
                && !m.optString("gameIndex").isEmpty()));
        JSONObject end = moves.get(moves.size() - 1);
        assertEquals("endMove", end.getString("moveType"));
        // The endMove carries the destination's longitude within 1e-9 degrees.
        assertEquals(target.longitude, end.getDouble("gpsLng"), 1e-9);
        // The server has the rider at the destination, paid for the ride and the won game (20).
        LatLng now = GameMapJobsTest.latLng(game.myInfo.getLoc().getCoordinates());
        assertTrue(DistanceUtil.getDistance(target, now) < 1);
        assertEquals(energyBefore + paid + 20, game.myInfo.getEnergy(), 0.001);
        // The wheel data of the ride goes up as a sport record.
        f.await("the ride uploaded", () -> f.server.requests().stream().anyMatch(r -> r.path.contains("sensor_speed")));
    }

    @Test
    public void g3_aRideToAChestEndsAtTheChest() throws Exception {
        f = new GameFlow().signIn("13900000033");
        SportGameActivity game = f.enterGame();
        f.wheel.plugIn(f.app);
        f.idle(200);
        // The nearest chest is picked so the ride fits inside the 300-step, 30 s loop below.
        NearChests chest = GameMapJobsTest.onMap(game, NearChests.class).stream().min(Comparator.comparingDouble(
                c -> DistanceUtil.getDistance(game.myLocation, GameMapJobsTest.latLng(c.getLoc().getCoordinates())))).get();
        GameFlow.tap(game, game.allMarkerList.get(chest.get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        Dialog asked = GameFlow.dialog();
        asked.findViewById(R.id.btn_navigation).performClick();
        f.await("the route drawn", () -> game.isNavigation);
        f.wheel.spin(2);
        for (int i = 0; i < 300 && game.isNavigation; i++) {
            f.idle(100);
        }
        f.wheel.spin(0);
        Dialog arrived = GameFlow.dialog();
        // On arrival a new chest dialog, not the one the ride was started from, shows with its
        // open button enabled.
        assertTrue(arrived instanceof ExploreChestDialog2 && arrived != asked);
        assertTrue(arrived.findViewById(R.id.btn_open).isEnabled());
        assertEquals(chest.getName(), ((TextView) arrived.findViewById(R.id.tv_explore_name)).getText().toString());
        f.idle(500);
        // The last message must be an endMove at the chest's longitude, which is
        // coordinates.get(0).
        JSONObject end = moves().get(moves().size() - 1);
        assertEquals("endMove", end.getString("moveType"));
        assertEquals(chest.getLoc().getCoordinates().get(0), end.getDouble("gpsLng"), 1e-9);
    }

    @Test
    public void g3_noEarphoneNoRideAndACancelledRideStopsOnTheWay() throws Exception {
        f = new GameFlow().signIn("13900000013");
        SportGameActivity game = f.enterGame();
        GameFlow.tap(game, east(game.myLocation, 200));
        assertEquals(game.getString(R.string.no_earphone_no_navigation), toast());
        assertTrue(game.endNavigation == null);
        // The first flow is closed before plannedRide creates a second one with another number.
        f.close();

        game = plannedRide("13900000023", 600);
        LatLng target = game.endNavigation;
        f.wheel.spin(2);
        // The wheel spins until the first moving message, about 100 m in, or for at most 120
        // steps, about 12 s.
        for (int i = 0; i < 120 && game.isNavigation && !moves().stream().anyMatch(
                m -> "moving".equals(m.optString("moveType"))); i++) {
            f.idle(100);
        }
        // Tapping the navigation button during a ride cancels it.
        game.findViewById(R.id.iv_navigation).performClick(); // cancel
        f.wheel.spin(0);
        assertFalse(game.isNavigation);
        f.idle(500);
        List<JSONObject> moves = moves();
        JSONObject end = moves.get(moves.size() - 1);
        assertEquals("endMove", end.getString("moveType"));
        LatLng stop = new LatLng(end.getDouble("gpsLat"), end.getDouble("gpsLng"));
        // east(target, -600) goes 600 m back west at the same latitude, to about the starting
        // point. The stop must lie between 50 and 500 m from it.
        double ridden = DistanceUtil.getDistance(stop, east(target, -600));
        assertTrue("stopped on the way: " + ridden, ridden > 50 && ridden < 500);
        // After the ride, the places on the map open their panels again.
        NearStrongholds holder = GameMapJobsTest.onMap(game, NearStrongholds.class).get(0);
        // The panel opening again shows that marker taps work once navigation has ended.
        GameFlow.tap(game, game.allMarkerList.get(holder.get_id()));
        assertEquals(View.VISIBLE, game.findViewById(R.id.view_game_user_other).getVisibility());
    }
}
