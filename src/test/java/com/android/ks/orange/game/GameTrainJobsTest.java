/*
 * Exercises the guardian-beast training screen. Each test enters the map through GameFlow, opens
 * the home base card from its marker, starts GameTrainActivity, and checks both the screen and the
 * JSON requests that the stub game server recorded. Training is online only when the wheel sensor
 * is plugged in before the card is tapped; the intent's isTrainOnline extra and the iv_online icon
 * show which mode was chosen. The first test runs rounds with the wheel spinning, then unplugged,
 * and totals every recorded round to check the rider's energy and the beast's power on the map.
 * The second test ends training through the back key and the stronghold countdown.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.GameTrainActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.websocket.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** G6: training the guardian beast of one's own stronghold, with the wheel sensor or without. */
public class GameTrainJobsTest extends JobCase {

    private GameFlow f;

    /**
     * Re-reads the map's markers on each call, so calls made after an update see the new values;
     * it throws if the rider owns no stronghold.
     */
    private static NearStrongholds home(GameFlow f, SportGameActivity game) {
        return GameMapJobsTest.onMap(game, NearStrongholds.class).stream()
                .filter(h -> f.accountId.equals(h.getOwnerId())).findFirst().get();
    }

    /** Taps one's home base on the map, opens its card and starts training, as the rider does. */
    private GameTrainActivity startTraining(SportGameActivity game, boolean online) throws Exception {
        GameFlow.tap(game, game.allMarkerList.get(home(f, game).get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        Activity card = f.open(GameStrongHolderActivity.class, f.started(GameStrongHolderActivity.class)).get();
        // btn_exerise is what starts GameTrainActivity; the intent is taken from f.started below.
        card.findViewById(R.id.btn_exerise).performClick();
        f.destroy(card); // the card went back to the map with CLEAR_TOP
        Intent training = f.started(GameTrainActivity.class);
        // The getBooleanExtra default is the opposite of online, so a missing extra fails the
        // check instead of passing it.
        assertEquals(online, training.getBooleanExtra("isTrainOnline", !online));
        GameTrainActivity train = f.open(GameTrainActivity.class, training).get();
        assertEquals(online ? View.VISIBLE : View.GONE, train.findViewById(R.id.iv_online).getVisibility());
        return train;
    }

    /** The training requests the server received, in order. */
    private List<JSONObject> training(String trainType) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String r : f.server.game().received()) {
            JSONObject o = new JSONObject(r);
            if ("stronghold_guardian_beast_training".equals(o.getString("behavior"))
                    && trainType.equals(o.getString("trainType"))) {
                out.add(o);
            }
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Returns an empty string when no toast has been shown, so it can be compared before any
        // toast appears.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void g6_trainWithTheWheelThenOfflineAndEndIt() throws Exception {
        f = new GameFlow().signIn("13900000006");
        // Permission is granted and the wheel plugged in on the map before training starts; the
        // offline test below does neither.
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SportGameActivity game = f.enterGame();
        f.wheel.plugIn(f.app);
        f.idle(200);
        double energy = game.myInfo.getEnergy();
        // Baselines for the rider's energy and the beast's power, taken before the first round.
        double power = home(f, game).getGuardianBeast().getBloodTop();
        GameTrainActivity train = startTraining(game, true);
        assertTrue(training("beginTrain").get(0).getBoolean("isTrainOnline"));

        // Pedalled for the first skill's 3 s, a round succeeds: the beast gains all the energy spent.
        f.wheel.spin(1.0);
        f.await("a round online", () -> training("training").size() == 1);
        JSONObject round = training("training").get(0);
        assertEquals(home(f, game).get_id(), round.getString("strongholdId"));
        assertTrue(round.getBoolean("isTrainOnline"));
        double spent = round.getDouble("consumeAmount");
        assertTrue(spent > 0);
        // In an online round, gatherAmount must equal consumeAmount exactly.
        assertEquals(spent, round.getDouble("gatherAmount"), 0);
        // The labels show truncated whole numbers; e.g. energy 500 with 12.3 spent shows 487 (from
        // 487.7), and power 80 shows 92.
        f.await("the round's numbers", () -> text(train, R.id.tv_my_power).equals("" + (int) (energy - spent))
                && text(train, R.id.tv_beast_power).equals("" + (int) (power + spent)));

        // Stopped, then unplugged, it goes on offline: rounds that always fail, so the beast gains half.
        f.wheel.spin(0);
        f.await("standing still", () -> text(train, R.id.tv_speed).equals("0.0"));
        int online = training("training").size(); // a round may have ended while slowing down
        AudioManager audio = f.app.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode()); // set when plugged in on the map
        f.wheel.unplug(f.app);
        f.idle(100);
        // The unplug must toast cut_offline_train, restore MODE_NORMAL and hide the online icon.
        assertEquals(train.getString(R.string.cut_offline_train), toast());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(View.GONE, train.findViewById(R.id.iv_online).getVisibility());
        // The first round after the unplug is read at index online, the count taken before
        // unplugging, and it must be offline.
        f.await("a round offline", () -> training("training").size() == online + 1);
        JSONObject offline = training("training").get(online);
        assertFalse(offline.getBoolean("isTrainOnline"));
        // Offline rounds gain half of what they spend; e.g. consumeAmount 8 gives gatherAmount 4.
        assertEquals(offline.getDouble("consumeAmount") / 2, offline.getDouble("gatherAmount"), 1e-9);

        // The escape button asks first; confirmed, the end is sent and the server's answer closes the screen.
        train.findViewById(R.id.btn_escape).performClick();
        Dialog ask = GameFlow.dialog();
        assertEquals(train.getString(R.string.finish_train), GameFlow.message(ask));
        ask.findViewById(R.id.btn_ok).performClick();
        // The screen finishes only after the server answers endTrain, so this waits instead of
        // asserting.
        f.await("the server ended the training", () -> train.isFinishing());
        assertEquals(1, training("endTrain").size());
        f.destroy(train);
        // Every recorded round, online and offline, is summed, so the totals hold however many
        // rounds ran; e.g. rounds spending 12 and 8 and gaining 12 and 4 leave energy-20 and
        // power+16.
        double gained = 0, paid = 0;
        for (JSONObject o : training("training")) {
            gained += o.getDouble("gatherAmount");
            paid += o.getDouble("consumeAmount");
        }
        // Copied into effectively final locals so the await lambda below can use them.
        double paidAll = paid, gainedAll = gained;
        // Waits until the home base has left training status, so the map's numbers include the
        // ended training.
        f.await("the map up to date", () -> !home(f, game).isTrainStatus());
        assertEquals(energy - paidAll, game.myInfo.getEnergy(), 1e-6);
        assertEquals(power + gainedAll, home(f, game).getGuardianBeast().getBloodTop(), 0.01);
    }

    @Test
    public void g6_offlineBackAsksAndTheCountdownEndsTheTraining() throws Exception {
        f = new GameFlow().signIn("13900000016");
        SportGameActivity game = f.enterGame(); // no earphone: offline training
        GameTrainActivity train = startTraining(game, false);
        f.await("a round offline", () -> training("training").size() == 1);
        assertFalse(training("training").get(0).getBoolean("isTrainOnline"));

        // Back only asks; cancelled, the training goes on and nothing is sent.
        train.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        train.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = GameFlow.dialog();
        assertEquals(train.getString(R.string.finish_train), GameFlow.message(ask));
        assertFalse(train.isFinishing());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        // Cancelling must send no endTrain.
        assertTrue(training("endTrain").isEmpty());

        // The stronghold's training time runs out: the screen says so, and OK sends the end.
        int seconds = PushService.gameConfig.getStronghold().getTrainCountDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Dialog over = GameFlow.dialog();
        assertEquals(train.getString(R.string.train_timer_finish), GameFlow.message(over));
        assertEquals("0", text(train, R.id.tv_head_time));
        over.findViewById(R.id.btn_ok).performClick();
        // Here OK finishes the screen at once, unlike the escape button; the endTrain request is
        // then awaited.
        assertTrue(train.isFinishing());
        f.await("the end sent", () -> training("endTrain").size() == 1);
    }
}
