package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameBattleActivity;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearChests;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.bean.GameBean.SkillBean;
import com.android.ks.orange.dialog.LostConnectionDialog;
import com.android.ks.orange.dialog.VictoryDialog;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** G5: a fight with the guardian beast of a chest or a stronghold, won, lost, fled or out of time. */
public class GameBattleJobsTest extends JobCase {

    /** Wheel turns a second for about 29 km/h: the band (20-40 km/h) of the fourth alliance skill. */
    private static final double FOURTH_SKILL = 2.6;
    private GameFlow f;

    private SportGameActivity enter() throws Exception {
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SportGameActivity game = f.enterGame();
        f.wheel.plugIn(f.app);
        f.idle(200);
        return game;
    }

    private static boolean inReach(SportGameActivity game, List<Double> lngLat) {
        return DistanceUtil.getDistance(game.myLocation, GameMapJobsTest.latLng(lngLat)) < 100;
    }

    /** Taps the chest within reach on the map and opens it, as the rider does. */
    private GameBattleActivity fightChest(SportGameActivity game, NearChests chest) throws Exception {
        GameFlow.tap(game, game.allMarkerList.get(chest.get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        GameFlow.dialog().findViewById(R.id.btn_open).performClick();
        Intent fight = f.started(GameBattleActivity.class);
        assertEquals("user_fight_with_chest", fight.getStringExtra("fight"));
        return f.open(GameBattleActivity.class, fight).get();
    }

    /** Taps the stronghold on the map, opens its card and attacks, as the rider does. */
    private GameBattleActivity fightStronghold(SportGameActivity game, NearStrongholds holder) throws Exception {
        GameFlow.tap(game, game.allMarkerList.get(holder.get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        Activity card = f.open(GameStrongHolderActivity.class, f.started(GameStrongHolderActivity.class)).get();
        card.findViewById(R.id.btn_attack).performClick();
        f.destroy(card); // the card went back to the map with CLEAR_TOP
        Intent fight = f.started(GameBattleActivity.class);
        assertEquals("user_fight_with_stronghold", fight.getStringExtra("fight"));
        return f.open(GameBattleActivity.class, fight).get();
    }

    /** The fight requests the server received (attackType 1 the rider's skills, 2 the beast's), in order. */
    private List<JSONObject> fights(int attackType) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String r : f.server.game().received()) {
            JSONObject o = new JSONObject(r);
            if (o.getString("behavior").startsWith("user_fight_with") && (attackType < 0
                    || "firingSkills".equals(o.optString("fightType")) && o.getInt("attackType") == attackType)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The beast fires every 10 s, when a skill it draws has energy to pay for it. */
    private JSONObject awaitBeast() throws Exception {
        // Up to six of its turns (each await runs 15 s of app time); a turn it cannot pay for is skipped.
        for (int i = 0; i < 6 && fights(2).isEmpty(); i++) {
            try {
                f.await("ten seconds more", () -> !fights(2).isEmpty());
            } catch (AssertionError notYet) {
                // another turn
            }
        }
        assertFalse("the beast attacked", fights(2).isEmpty());
        return fights(2).get(0);
    }

    /** Sets a field of this rider's record in the stand-in (made now if the game was not entered yet). */
    private void onServer(String field, Object value) {
        synchronized (f.server.game()) {
            Object rider = ReflectionHelpers.callInstanceMethod(f.server.game(), "player",
                    ClassParameter.from(String.class, f.accountId));
            ReflectionHelpers.setField(rider, field, value);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tv_message)).getText().toString();
    }

    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void g5_pedalTheSkillsToOpenAChestAndWinItsEnergy() throws Exception {
        f = new GameFlow().signIn("13900000005");
        SportGameActivity game = enter();
        NearChests chest = GameMapJobsTest.onMap(game, NearChests.class).stream()
                .filter(c -> inReach(game, c.getLoc().getCoordinates())).findFirst().get();
        int top = (int) chest.getGuardianBeast().getBloodTop();
        GameBattleActivity battle = fightChest(game, chest);
        assertEquals(chest.getName(), text(battle, R.id.tv_other_name));

        // Held 5 s in its speed band, the fourth skill fires; the server's hit is drawn on the beast's bar.
        f.wheel.spin(FOURTH_SKILL);
        f.await("the first skill fired", () -> fights(1).size() == 1);
        JSONObject hit = fights(1).get(0);
        assertEquals(chest.get_id(), hit.getString("chestId"));
        assertEquals("4", hit.getString("skillId"));
        assertEquals(60, hit.getDouble("consumeAmount"), 0);
        assertTrue(hit.getDouble("attackAmount") >= 150 && hit.getDouble("attackAmount") <= 250);
        String left = (top - hit.getInt("attackAmount")) + "/" + top;
        f.await("the beast's bar drawn", () -> text(battle, R.id.tv_other_bleed).equals(left));
        // The skill cools down for its 12 s, counted on its icon.
        assertEquals(View.VISIBLE, battle.findViewById(R.id.tv_skill4_count).getVisibility());
        int cooling = Integer.parseInt(text(battle, R.id.tv_skill4_count));
        assertTrue(cooling > 0 && cooling < 12);

        // After its 12 s cooldown the skill fires again and the beast falls.
        f.await("the second skill fired", () -> fights(1).size() == 2);
        f.await("the victory", () -> ShadowDialog.getLatestDialog() instanceof VictoryDialog);
        f.wheel.spin(0);
        Dialog won = ShadowDialog.getLatestDialog();
        f.idle(1600);
        // The chest's energy, less what the beast spent on its skills before the last hit, is won.
        List<JSONObject> all = fights(-1);
        double spent = 0;
        for (JSONObject o : all.subList(0, all.indexOf(all.stream().filter(o -> o.optInt("attackType") == 1)
                .reduce((a, b) -> b).get()))) {
            spent += o.optInt("attackType") == 2 ? o.getDouble("consumeAmount") : 0;
        }
        int reward = (int) (chest.getEnergy() - spent);
        TextView energy = won.findViewById(R.id.tv_get_energey);
        assertEquals("X" + reward, energy.getText().toString());
        energy.performClick();
        assertEquals(game.getString(R.string.gather1) + reward + game.getString(R.string.power),
                GameFlow.message(GameFlow.dialog()));
        GameFlow.dialog().findViewById(R.id.btn_ok).performClick();
        won.findViewById(R.id.iv_victory_back).performClick();
        assertTrue(battle.isFinishing());
        f.destroy(battle);
        assertTrue(AppPrefs.getInstance().isEscapeState());
        // The opened chest is gone from the map.
        assertNull(game.allMarkerList.get(chest.get_id()));
    }

    @Test
    public void g5_aWinThatComesAfterTheFightScreenClosedOnlyClearsTheMap() throws Exception {
        f = new GameFlow().signIn("13900000045");
        SportGameActivity game = enter();
        NearChests chest = GameMapJobsTest.onMap(game, NearChests.class).stream()
                .filter(c -> inReach(game, c.getLoc().getCoordinates())).findFirst().get();
        GameBattleActivity battle = fightChest(game, chest);
        synchronized (f.server.game()) { // the server answers the last hit only after the screen closed
            for (Object c : (List<?>) ReflectionHelpers.getField(f.server.game(), "chests")) {
                if (chest.get_id().equals(ReflectionHelpers.getField(c, "_id"))) {
                    ReflectionHelpers.setField(ReflectionHelpers.getField(c, "guardianBeast"), "blood", 1);
                }
            }
            f.wheel.spin(FOURTH_SKILL);
            f.await("the skill fired", () -> !text(battle, R.id.tv_skill4_count).isEmpty()); // its cooldown counts
            f.wheel.spin(0);
            battle.finish();
            f.destroy(battle);
        }
        f.await("the win reached the server", () -> fights(1).size() == 1);
        f.await("the opened chest gone from the map", () -> game.allMarkerList.get(chest.get_id()) == null);
    }

    @Test
    public void g5_backAsksToFleeAndTheBeastsOwnSkillEndsAWornOutRider() throws Exception {
        f = new GameFlow().signIn("13900000015");
        onServer("blood", 1f); // a rider with one drop of blood left
        SportGameActivity game = enter();
        NearStrongholds holder = GameMapJobsTest.onMap(game, NearStrongholds.class).stream()
                .filter(h -> !f.accountId.equals(h.getOwnerId()) && inReach(game, h.getLoc().getCoordinates()))
                .findFirst().get();
        GameBattleActivity battle = fightStronghold(game, holder);

        // Back asks the server to let the rider flee; the stand-in's (seeded) luck refuses, and
        // the escape is locked for 6 s.
        pressBack(battle);
        f.await("the server's answer", () -> toast().equals(battle.getString(R.string.leave_fail_please_continue_battle)));
        assertFalse(battle.findViewById(R.id.btn_escape).isEnabled());
        pressBack(battle);
        f.idle(500);
        assertEquals(1, fights(-1).stream().filter(o -> "escape".equals(o.optString("fightType"))).count());
        assertFalse(battle.isFinishing());

        // Standing still, only the beast attacks: the request names its own skill and holds to it.
        JSONObject bite = awaitBeast();
        assertEquals(holder.get_id(), bite.getString("strongholdId"));
        SkillBean skill = holder.getGuardianBeast().getSkills().get(bite.getInt("skillId") - 1);
        assertEquals(skill.getNeedEnergy(), bite.getDouble("consumeAmount"), 0);
        assertTrue(bite.getDouble("attackAmount") >= skill.getAttackBonus().get(0)
                && bite.getDouble("attackAmount") <= skill.getAttackBonus().get(1));

        // The hit takes the last drop: the server ends the fight, and the defeat counts down 10 s.
        f.await("the defeat", () -> ShadowDialog.getLatestDialog() instanceof LostConnectionDialog);
        Dialog lost = ShadowDialog.getLatestDialog();
        TextView live = lost.findViewById(R.id.btn_live);
        assertTrue(live.getText().toString().matches("[0-9]"));
        live.performClick();
        assertFalse(battle.isFinishing());
        f.idle(10500);
        live.performClick();
        assertTrue(battle.isFinishing());
        f.destroy(battle);
        assertTrue(AppPrefs.getInstance().isEscapeState());
        assertFalse(game.transHolder.isFightStatus());
    }

    @Test
    public void g5_tooLittleEnergyFiresNothingAndBackFleesAChest() throws Exception {
        f = new GameFlow().signIn("13900000025");
        onServer("energy", 30.0);
        SportGameActivity game = enter();
        NearChests chest = GameMapJobsTest.onMap(game, NearChests.class).stream()
                .filter(c -> inReach(game, c.getLoc().getCoordinates())).findFirst().get();
        GameBattleActivity battle = fightChest(game, chest);

        f.wheel.spin(FOURTH_SKILL);
        f.await("the energy checked", () -> toast().equals(battle.getString(R.string.energey_no_enough_no_attachh)));
        assertTrue(fights(1).stream().noneMatch(o -> "4".equals(o.optString("skillId"))));
        f.wheel.spin(0);

        pressBack(battle);
        f.await("the flight", () -> battle.isFinishing());
        assertEquals("You escaped from " + chest.getName(), toast());
        f.destroy(battle);
        assertTrue(AppPrefs.getInstance().isEscapeState());
        assertFalse(game.nowChest.isFightStatus());
    }

    @Test
    public void g5_aFightOutOfTimeEndsWithoutReportingAnEnd() throws Exception {
        f = new GameFlow().signIn("13900000035");
        SportGameActivity game = enter();
        NearStrongholds holder = GameMapJobsTest.onMap(game, NearStrongholds.class).stream()
                .filter(h -> !f.accountId.equals(h.getOwnerId()) && inReach(game, h.getLoc().getCoordinates()))
                .findFirst().get();
        GameBattleActivity battle = fightStronghold(game, holder);
        int seconds = PushService.gameConfig.getStronghold().getFightCountDown();
        int shown = Integer.parseInt(text(battle, R.id.tv_head_time));
        assertTrue(shown < seconds && shown > seconds - 4);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Dialog over = GameFlow.dialog();
        assertEquals(battle.getString(R.string.battle_timer_finish), GameFlow.message(over));
        assertEquals(View.GONE, over.findViewById(R.id.iv_cancel).getVisibility());
        over.findViewById(R.id.btn_ok).performClick();
        assertTrue(battle.isFinishing());
        f.destroy(battle);
        // The next connection tells the server that this fight never ended.
        assertFalse(AppPrefs.getInstance().isEscapeState());
    }
}
