package com.android.ks.orange.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameBattleActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.stub.StubServer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.ks.orange.stub")
public class GameBattleJobsTest {

    private GameFlow f;

    @BeforeClass
    public static void startServer() {
        StubServer.get();
    }

    @After
    public void close() {
        if (f != null) {
            f.close();
        }
    }

    @Test
    public void explore() throws Exception {
        f = new GameFlow().signIn("13900000005");
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SportGameActivity game = f.enterGame();
        f.wheel.plugIn(f.app);
        f.idle(200);
        NearChests chest = GameMapJobsTest.onMap(game, NearChests.class).stream().filter(c -> DistanceUtil
                .getDistance(game.ltgMy, GameMapJobsTest.latLng(c.getLoc().getCoordinates())) < 100).findFirst().get();
        GameFlow.tap(game, game.allMarkerList.get(chest.get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open).performClick();
        GameBattleActivity battle = f.open(GameBattleActivity.class, f.started(GameBattleActivity.class)).get();
        f.wheel.spin(2.6);
        for (int i = 0; i < 400; i++) {
            f.idle(100);
            if (i % 10 == 0) {
                System.out.println("DBG " + i + " speed=" + ((TextView) battle.findViewById(R.id.tv_speed)).getText()
                        + " time=" + ((TextView) battle.findViewById(R.id.tv_head_time)).getText()
                        + " other=" + ((TextView) battle.findViewById(R.id.tv_other_bleed)).getText()
                        + " dlg=" + ShadowDialog.getLatestDialog());
            }
        }
        for (String r : f.server.game().received()) {
            System.out.println("SENT " + r);
        }
    }
}
