/*
 * Exercises entering the game map and browsing it, through a game flow helper that signs in, opens
 * activities and waits on the test server. The g1 tests enter from the main screen's sport tile
 * and check the socket request, the own info and the markers drawn. They also check that Back
 * during loading asks before leaving. The g2 test taps stronghold, rider, chest and own markers in
 * turn and checks the shared panel and what its avatar opens. It then drags the map until places
 * of a new area are drawn. onMap and latLng are static so the other game tests can reuse them.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameGuideActivity;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.GameUserInfoActivity;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean;
import com.android.ks.orange.bean.GameBean.GameUserInfo;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.dialog.ExploreChestDialog2;
import com.android.ks.orange.storage.AppPrefs;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** G1 and G2: entering the game map, and browsing it. */
public class GameMapJobsTest extends JobCase {

    private GameFlow f;

    /** The beans of the markers on the map of one kind, in no order. */
    static <T extends GameBean> List<T> onMap(SportGameActivity game, Class<T> type) {
        // Reads the bean stored under mapInfo in each marker's extra-info bundle. Markers with no
        // extras, or with a bean of another type, are skipped.
        List<T> out = new ArrayList<>();
        for (Marker m : game.allMarkerList.values()) {
            Object bean = m.getExtraInfo() == null ? null : m.getExtraInfo().getSerializable("mapInfo");
            if (type.isInstance(bean)) {
                out.add(type.cast(bean));
            }
        }
        return out;
    }

    static String text(SportGameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void g1_enterTheGameFromTheSportTile() throws Exception {
        f = new GameFlow().signIn("13900000001");
        MainActivity main = f.open(MainActivity.class, new Intent(f.app, MainActivity.class)).get();
        f.idle(500);
        // Both permissions are granted before the tile is tapped, so the tap runs with them
        // already held.
        shadowOf(f.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.sport_game).performClick();
        SportGameActivity game = f.open(SportGameActivity.class, f.started(SportGameActivity.class)).get();
        f.awaitLoaded(game);

        // The socket was opened with the signed-in account and its token.
        assertEquals(1, f.server.requests().stream().filter(r -> r.path.equals("/gamerace/v2/" + f.accountId + "/"
                + AppPrefs.getInstance().getAccessTokenPwd() + "/true")).count());
        // Own info from the server: name, grade, energy of a new rider.
        assertEquals("Rider0001", text(game, R.id.tv_nickName));
        assertEquals("1", text(game, R.id.tv_gradle));
        assertEquals("500/1000", text(game, R.id.tv_my_power));
        // The rider, the near strongholds (the home base among them), chests and riders are drawn.
        assertNotNull(game.allMarkerList.get(f.accountId));
        assertTrue(onMap(game, NearStrongholds.class).stream().anyMatch(h -> f.accountId.equals(h.getOwnerId())));
        assertEquals(3, onMap(game, NearChests.class).size());
        // One's own rider is a GameUserInfo marker too, so subtracting one leaves the three other
        // riders.
        assertEquals(3, onMap(game, GameUserInfo.class).size() - 1);
        // A first game shows the guide; the server's answer is kept.
        f.started(GameGuideActivity.class);
        assertEquals("true", AppPrefs.getInstance().getGameGuideDisplay());
    }

    @Test
    public void g1_backWhileLoadingOnlyAsks() throws Exception {
        f = new GameFlow().signIn("13900000011");
        SportGameActivity game = f.open(SportGameActivity.class, new Intent(f.app, SportGameActivity.class)).get();
        assertEquals(View.VISIBLE, game.findViewById(R.id.id_game_loading).getVisibility());
        // Back is sent through onKeyDown while the loading overlay still shows. Cancelling the
        // question must leave the game open.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = GameFlow.dialog();
        assertEquals(game.getString(R.string.whether_back_game), GameFlow.message(ask));
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(game.isFinishing());
        // Once the map has loaded, Back asks in the same way, and OK finishes the activity.
        f.awaitLoaded(game);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameFlow.dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void g2_inspectPlacesAndRidersAndAskAgainAfterADrag() throws Exception {
        f = new GameFlow().signIn("13900000002");
        SportGameActivity game = f.enterGame();
        View panel = game.findViewById(R.id.view_game_user_other);

        // get(0) needs at least one stronghold on the map. The panel's nickname only has to start
        // with the stronghold's name, so text after it is allowed.
        NearStrongholds holder = onMap(game, NearStrongholds.class).get(0);
        GameFlow.tap(game, game.allMarkerList.get(holder.get_id()));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(text(game, R.id.tv_userother_nickName).startsWith(holder.getName()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        // A stronghold's panel avatar starts the stronghold screen with operate 0. It also keeps
        // the tapped marker itself, the same object, as holderDetailMarker.
        assertEquals(0, f.started(GameStrongHolderActivity.class).getIntExtra("operate", -1));
        assertSame(game.allMarkerList.get(holder.get_id()), game.holderDetailMarker);

        GameUserInfo rider = onMap(game, GameUserInfo.class).stream().filter(u -> !u.get_id().equals(f.accountId))
                .findFirst().get();
        GameFlow.tap(game, game.allMarkerList.get(rider.get_id()));
        assertEquals(rider.getName(), text(game, R.id.tv_userother_nickName));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        Intent info = f.started(GameUserInfoActivity.class);
        assertEquals(rider.get_id(), ((GameUserInfo) info.getSerializableExtra("userInfo")).get_id());

        NearChests chest = onMap(game, NearChests.class).get(0);
        GameFlow.tap(game, game.allMarkerList.get(chest.get_id()));
        assertEquals(chest.getName(), text(game, R.id.tv_userother_nickName));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExploreChestDialog2);
        // Dismissed so the chest dialog no longer shows over the own-info steps below.
        ShadowDialog.getLatestDialog().dismiss();

        // One's own marker only brings the map back to it; one's own avatar opens one's own info.
        panel.setVisibility(View.INVISIBLE);
        GameFlow.tap(game, game.allMarkerList.get(f.accountId));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        game.findViewById(R.id.iv_avatar).performClick();
        assertEquals("Rider0002", ((TextView) GameFlow.dialog().findViewById(R.id.tv_potion_nickname)).getText()
                .toString());
        GameFlow.dialog().dismiss();
        f.idle(200);

        // Dragged 4 km east, the map asks the server about the new area on the next touch.
        LatLng home = game.myLocation;
        // The large drag moves the view. The small second drag is the touch after it. The await
        // then waits for a stronghold more than 3000 m from the earlier own location to be drawn.
        GameFlow.drag(game, -35000, 0);
        f.idle(200);
        GameFlow.drag(game, -20, 0);
        f.await("places of the new area drawn", () -> onMap(game, NearStrongholds.class).stream()
                .anyMatch(h -> DistanceUtil.getDistance(home, latLng(h.getLoc().getCoordinates())) > 3000));
        assertTrue(f.server.game().received().stream().anyMatch(r -> r.contains("gather_near_chests")));
    }

    static LatLng latLng(List<Double> lngLat) {
        // Coordinates come as [longitude, latitude]: [116.397428, 39.90923] becomes
        // LatLng(39.90923, 116.397428).
        return new LatLng(lngLat.get(1), lngLat.get(0));
    }
}
