/*
 * Exercises the leaderboard, the nearby lists of strongholds and riders, a rider's profile with
 * its full-screen avatar, and following that rider. Each test runs against a second connected
 * rider. enterWithRival creates the flow, connects the rival and reports its position before the
 * own sign-in, so the rival is already placed when the game is entered. rivalsProfile then reaches
 * the rival through the riders tab. The list helpers build row views through the adapter and click
 * them as a user would. Rows are found by account id, because their order comes from energy or
 * distance.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameHonorActivity;
import com.android.ks.orange.activity.GameRecentlyActivity;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.GameUserInfoActivity;
import com.android.ks.orange.activity.GameUserInfoAvatarActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** G9: the leaderboard, the strongholds and riders nearby, a rider's profile and avatar. */
public class GamePlayersJobsTest extends JobCase {

    private GameFlow f;
    private GameRival rival;

    /** The game entered, with another rider on line 150 m east of the start. */
    private SportGameActivity enterWithRival(String phone) throws Exception {
        f = new GameFlow();
        // The rival connects and reports an endMove before the own account signs in.
        rival = new GameRival("13900000990", "Vega", f.server.url() + "/images/vega.png")
                .connect();
        LatLng start = new LatLng(39.90923, 116.397428);
        rival.send(new JSONObject().put("behavior", "user_move_to").put("moveType", "endMove")
                .put("gpsLat", start.latitude).put("gpsLng", start.longitude + 150 / (111320 * Math.cos(Math.toRadians(
                        start.latitude)))).toString(), "meChangedUserInfo");
        f.signIn(phone);
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return f.enterGame();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // The row view is built from the adapter so the click carries a real row. The position
        // also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int indexOf(ListView list, String id) {
        // Casts every item to GameUserInfo, so this only suits rider lists. It returns -1 when no
        // row has the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((GameUserInfo) list.getAdapter().getItem(i)).get_id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void g9_leaderboardRanksRidersByEnergy() throws Exception {
        SportGameActivity game = enterWithRival("13900000091");
        game.findViewById(R.id.iv_honor).performClick();
        GameHonorActivity honor = f.open(GameHonorActivity.class, f.started(GameHonorActivity.class)).get();
        ListView list = honor.findViewById(R.id.lv_honor);
        // The ranking arrives after the screen opens, so the test waits for the count first.
        f.await("the ranking shown", () -> list.getAdapter().getCount() > 0);
        // Every rider of the world (three placed ones, the rival and oneself), most energy first.
        assertEquals(5, list.getAdapter().getCount());
        // Each adjacent pair must be non-increasing in energy. i runs from 1 to 4 across the five
        // rows.
        for (int i = 1; i < 5; i++) {
            assertTrue(((GameUserInfo) list.getAdapter().getItem(i - 1)).getEnergy()
                    >= ((GameUserInfo) list.getAdapter().getItem(i)).getEnergy());
        }
        int mine = indexOf(list, f.accountId);
        // The rank shown is one-based: row index 2 shows as "3".
        assertEquals(String.valueOf(mine + 1), text(honor.getWindow().getDecorView(), R.id.tv_my_rank));
        assertEquals("500", text(honor.getWindow().getDecorView(), R.id.tv_my_energey));
        View row = list.getAdapter().getView(mine, null, list);
        assertEquals("Rider0091", text(row, R.id.tv_honor_name));

        // One's own row opens nothing; another rider's opens their profile.
        tapRow(list, mine);
        int theirs = indexOf(list, rival.accountId);
        tapRow(list, theirs);
        Intent profile = f.started(GameUserInfoActivity.class);
        assertEquals(rival.accountId, ((GameUserInfo) profile.getSerializableExtra("userInfo")).get_id());
    }

    @Test
    public void g9_nearbyStrongholdsAndRidersNearestFirst() throws Exception {
        SportGameActivity game = enterWithRival("13900000092");
        game.findViewById(R.id.iv_point).performClick();
        GameRecentlyActivity near = f.open(GameRecentlyActivity.class, f.started(GameRecentlyActivity.class)).get();
        ListView list = near.findViewById(R.id.lv_point);
        f.await("strongholds listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The home base (40 m), then the stronghold at 60 m, then those farther off.
        NearStrongholds first = (NearStrongholds) list.getAdapter().getItem(0);
        assertEquals("Home base", first.getName());
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue(((NearStrongholds) list.getAdapter().getItem(i - 1)).getDistance()
                    <= ((NearStrongholds) list.getAdapter().getItem(i)).getDistance());
        }
        // The distance is truncated, not rounded: 40.9 m shows as "40m".
        assertEquals((int) first.getDistance() + "m", text(list.getAdapter().getView(0, null, list), R.id.tv_distance));
        tapRow(list, 1);
        // From this list the stronghold screen opens with operate 1, unlike the 0 from the map
        // panel. The game keeps the chosen stronghold as transHolder.
        assertEquals(1, f.started(GameStrongHolderActivity.class).getIntExtra("operate", -1));
        assertEquals(((NearStrongholds) list.getAdapter().getItem(1)).get_id(), game.transHolder.get_id());

        // The riders' tab: the rival is nearest (150 m); oneself is not listed.
        ((RadioGroup) near.findViewById(R.id.rg_operate)).getChildAt(1).performClick();
        assertEquals(rival.accountId, ((GameUserInfo) list.getAdapter().getItem(0)).get_id());
        assertEquals(-1, indexOf(list, f.accountId));
        assertEquals("Vega", text(list.getAdapter().getView(0, null, list), R.id.tv_userName));
        tapRow(list, 0);
        assertEquals(rival.accountId, ((GameUserInfo) f.started(GameUserInfoActivity.class)
                .getSerializableExtra("userInfo")).get_id());
    }

    @Test
    public void g9_theRidersTabChosenBeforeTheListsArriveShowsRiders() throws Exception {
        SportGameActivity game = enterWithRival("13900000094");
        game.findViewById(R.id.iv_point).performClick();
        Intent nearby = f.started(GameRecentlyActivity.class);
        GameRecentlyActivity near;
        // Holding the server's game object as a monitor while the screen opens and the tab is
        // chosen delays its answers, so the riders tab is picked while both lists are still
        // pending.
        synchronized (f.server.game()) { // the server answers only after the tap
            near = f.open(GameRecentlyActivity.class, nearby).get();
            ((RadioGroup) near.findViewById(R.id.rg_operate)).getChildAt(1).performClick();
        }
        ListView list = near.findViewById(R.id.lv_point);
        f.await("riders listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // After the later strongholds answer arrives, the first row must still be the rival, so
        // that answer must not replace the riders shown.
        f.idle(1000); // the strongholds' answer comes too
        assertEquals(rival.accountId, ((GameUserInfo) list.getAdapter().getItem(0)).get_id());
    }

    /** The rival's profile, opened from the riders nearby. */
    private GameUserInfoActivity rivalsProfile(SportGameActivity game) throws Exception {
        game.findViewById(R.id.iv_point).performClick();
        GameRecentlyActivity near = f.open(GameRecentlyActivity.class, f.started(GameRecentlyActivity.class)).get();
        ListView list = near.findViewById(R.id.lv_point);
        // The tab switch waits until the strongholds list is in. The rival, the nearest rider, is
        // then row 0.
        f.await("strongholds listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ((RadioGroup) near.findViewById(R.id.rg_operate)).getChildAt(1).performClick();
        tapRow(list, 0);
        return f.open(GameUserInfoActivity.class, f.started(GameUserInfoActivity.class)).get();
    }

    @Test
    public void g9_viewARidersAvatarAndFollowThem() throws Exception {
        SportGameActivity game = enterWithRival("13900000093");
        GameUserInfoActivity profile = rivalsProfile(game);
        View root = profile.getWindow().getDecorView();
        assertEquals("Vega", text(root, R.id.tv_nickName));
        GameUserInfo info = (GameUserInfo) profile.getIntent().getSerializableExtra("userInfo");
        LatLng there = GameMapJobsTest.latLng(info.getLoc().getCoordinates());
        // The profile distance is the truncated number of metres from the game's own location to
        // the rival's coordinates.
        assertEquals((int) DistanceUtil.getDistance(game.myLocation, there) + "m", text(root, R.id.tv_distance));

        // The avatar opens full screen; a tap closes it.
        profile.findViewById(R.id.iv_user_avatar).performClick();
        Intent avatar = f.started(GameUserInfoAvatarActivity.class);
        assertEquals(f.server.url() + "/images/vega.png", avatar.getStringExtra("imageUrl"));
        GameUserInfoAvatarActivity viewer = f.open(GameUserInfoAvatarActivity.class, avatar).get();
        ImageView photo = viewer.findViewById(R.id.iv_avatar);
        f.await("avatar shown", () -> photo.getDrawable() != null); // the photo takes taps once it shows
        // A down and an up at the same point, 50 ms apart, form a single tap. The 500 ms idle lets
        // it be recognised before the finish is checked.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        f.idle(500);
        assertTrue(viewer.isFinishing());

        // Following needs an earphone (the wheel sensor); then it brings the map back with the
        // rider as the destination, and the ride is asked for.
        assertTrue(profile.findViewById(R.id.btn_follow).isEnabled());
        profile.findViewById(R.id.btn_follow).performClick();
        assertEquals(game.getString(R.string.please_insert_earphone), GameStrongholdJobsTest.toast());
        // The idle lets the plug-in reach the game before the second tap.
        f.wheel.plugIn(f.app);
        f.idle(200);
        profile.findViewById(R.id.btn_follow).performClick();
        Intent back = f.started(SportGameActivity.class);
        // Following starts the game activity with CLEAR_TOP. The test itself hands that intent to
        // the existing instance's protected onNewIntent, by reflection.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ReflectionHelpers.callInstanceMethod(game, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, back));
        f.await("riding to the rival", () -> game.isNavigation);
        // The destination's longitude must equal the rival's within 1e-9 degrees.
        assertEquals(there.longitude, game.endNavigation.longitude, 1e-9);
        assertTrue(f.server.game().received().stream().anyMatch(r -> r.contains("beginMove")));
    }
}
