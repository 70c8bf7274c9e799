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
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.ExploreActivity;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.dialog.ExploreChestDialog;
import com.android.ks.orange.dialog.ExploreChestDialog2;
import com.android.ks.orange.dialog.GameModelDialog;
import com.android.ks.orange.stub.StubServer;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** G8: the radar's timed scan and what it finds; the chest cards from the radar and from the map. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.ks.orange.stub")
public class GameExploreJobsTest {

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

    /** Lets the scan's countdown run out. */
    private void countDownEnds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void g8_scanTheRadarAndRideToAFoundChest() throws Exception {
        SportGameActivity game = enter("13900000081");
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
            }
            final int n = scan;
            f.await("scan " + n + " asked", () -> sent("chest_explore").size() == n);
            assertFalse(explore.isEnabled());
            f.idle(1000);
            System.out.println("scan " + scan + " finds " + finds(radar) + " " + explore.getText());
            if (finds(radar) == 0) {
                countDownEnds();
            }
        }
        System.out.println("frames " + f.server.game().received());
    }
}
