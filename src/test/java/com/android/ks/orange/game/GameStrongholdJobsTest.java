/*
 * Drives the stronghold card screen under Robolectric. Each test signs a rider in through
 * GameFlow, enters SportGameActivity and reaches GameStrongHolderActivity, either by tapping the
 * rider's own base marker or through the avatar dialog's own-strongholds list. On the card the
 * tests gather, fill and rename, and check input limits and the navigation refusal. Assertions
 * read both the card's views and the energy values SportGameActivity holds in transHolder and
 * myInfo. One test also connects a GameRival on the game socket so that the server refuses a
 * gather. Each test builds its own GameFlow before any helper below reads f.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.GameStrongHolderActivity;
import com.android.ks.orange.activity.MyStrongHolderActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.dialog.StrongholdUpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** G7: a stronghold's card (gather, fill, rename) and one's own strongholds by distance. */
public class GameStrongholdJobsTest extends JobCase {

    /**
     * Set at the start of each test; openHomeBase and submit read it, so calling them earlier
     * throws a NullPointerException.
     */
    private GameFlow f;

    /**
     * Only the attack test connects a rival; its constructor hands it to Harness.closeAtEnd.
     */
    private GameRival rival;

    /**
     * Reads the latest toast's text from the tv_message view inside its custom view; this throws a
     * NullPointerException when no toast has been shown, so callers reset toasts and wait first.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Package-private and static, so other tests in this package may use it; the view at id must
     * be a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The game entered, with one's home base's card opened from its marker. */
    private GameStrongHolderActivity openHomeBase(String phone) throws Exception {
        f.signIn(phone);
        SportGameActivity game = f.enterGame();
        // Picks the first map stronghold whose owner is the signed-in rider; findFirst().get()
        // throws NoSuchElementException if the rider owns none.
        NearStrongholds home = GameMapJobsTest.onMap(game, NearStrongholds.class).stream()
                .filter(h -> f.accountId.equals(h.getOwnerId())).findFirst().get();
        // Tapping the marker fills the avatar panel for that stronghold, and clicking the avatar
        // starts the card; f.started returns that intent and f.open launches it.
        GameFlow.tap(game, game.allMarkerList.get(home.get_id()));
        game.findViewById(R.id.iv_userother_avatar).performClick();
        return f.open(GameStrongHolderActivity.class, f.started(GameStrongHolderActivity.class)).get();
    }

    private void submit(GameStrongHolderActivity card, String amount, String expectedToast) throws Exception {
        // Resetting first stops the wait below from matching a toast left by an earlier step;
        // success and server refusals are both observed only through this toast.
        ShadowToast.reset();
        ((EditText) card.findViewById(R.id.edt_energey)).setText(amount);
        card.findViewById(R.id.btn_real_ok).performClick();
        f.await(expectedToast, () -> ShadowToast.getLatestToast() != null && toast().equals(expectedToast));
    }

    @Test
    public void g7_gatherFillAndRenameOnesHomeBase() throws Exception {
        f = new GameFlow();
        GameStrongHolderActivity card = openHomeBase("13900000071");
        assertEquals("Home base", text(card, R.id.tv_potion_name));
        assertEquals("Rider0071", text(card, R.id.tv_potion_nickname));
        SportGameActivity game = SportGameActivity.getInstance();
        // Baselines taken before any operation, so the checks are relative: gathering 50 gives
        // held-50 and mine+50, then filling 120 gives held-50+120 = held+70.
        double held = game.transHolder.getEnergy(), mine = game.myInfo.getEnergy();

        ((RadioGroup) card.findViewById(R.id.rg_operate)).check(R.id.rb_get);
        submit(card, "50", card.getString(R.string.gather_success));
        assertEquals(held - 50, game.transHolder.getEnergy(), 0.5);
        // Own energy is polled with f.await, while the stronghold's count is asserted right after
        // the toast.
        f.await("own energy grown", () -> game.myInfo.getEnergy() == mine + 50);

        RadioGroup group = card.findViewById(R.id.rg_operate);
        // The fill tab is chosen by clicking the group's third child, while the gather tab above
        // was set with check.
        group.getChildAt(2).performClick(); // the fill tab
        submit(card, "120", card.getString(R.string.fill_success));
        assertEquals(held + 70, game.transHolder.getEnergy(), 0.5);
        // The power label begins with the whole-number energy and a slash; e.g. held 300.4 plus 70
        // is 370.4, cast to 370, so the text must start with "370/".
        assertTrue(text(card, R.id.tv_potion_power).startsWith((int) (held + 70) + "/"));

        card.findViewById(R.id.iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit icon must show a StrongholdUpdateDialog; OK dismisses it at once, while the new
        // name reaches the card only later, hence the await.
        assertTrue(edit instanceof StrongholdUpdateDialog);
        ((EditText) edit.findViewById(R.id.edt_strongHolderName)).setText("Apple Orchard");
        ((EditText) edit.findViewById(R.id.edt_xuanyin)).setText("Ride by for apples");
        edit.findViewById(R.id.btn_ok).performClick();
        assertFalse(edit.isShowing());
        f.await("new name shown", () -> text(card, R.id.tv_potion_name).equals("Apple Orchard"));
        assertEquals("Ride by for apples", text(card, R.id.tv_xuanyan));
    }

    @Test
    public void g7_myStrongholdsNearestFirst() throws Exception {
        f = new GameFlow().signIn("13900000072");
        SportGameActivity game = f.enterGame();
        game.findViewById(R.id.iv_avatar).performClick();
        GameFlow.dialog().findViewById(R.id.btn_my_holder).performClick();
        MyStrongHolderActivity mine = f.open(MyStrongHolderActivity.class, f.started(MyStrongHolderActivity.class)).get();
        ListView list = mine.findViewById(R.id.lv_point);
        // A new rider owns only the home base, so after loading the list must hold exactly one
        // row.
        f.await("own strongholds listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        NearStrongholds home = (NearStrongholds) list.getAdapter().getItem(0);
        assertEquals("Home base", home.getName());
        android.view.View row = list.getAdapter().getView(0, null, list);
        // The row shows the distance truncated to whole metres with an m suffix; e.g. 123.8 is
        // shown as 123m.
        assertEquals((int) home.getDistance() + "m", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent opened = f.started(GameStrongHolderActivity.class);
        // Opening a row passes operate=1 and sets the map's transHolder to that stronghold before
        // the card opens.
        assertEquals(1, opened.getIntExtra("operate", -1));
        assertEquals(home.get_id(), game.transHolder.get_id());
        // "Look" goes back to the map, which turns to the stronghold.
        GameStrongHolderActivity card = f.open(GameStrongHolderActivity.class, opened).get();
        assertEquals("Home base", text(card, R.id.tv_potion_name));
        card.findViewById(R.id.btn_look).performClick();
        // btn_look restarts the map with FLAG_ACTIVITY_CLEAR_TOP, and the map's navigation target
        // must match the stronghold's converted latitude within 1e-9.
        assertTrue((f.started(SportGameActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(GameMapJobsTest.latLng(home.getLoc().getCoordinates()).latitude, game.endNavigation.latitude, 1e-9);
    }

    @Test
    public void g7_energyIsHeldToWhatCanMoveAndTheServerSaysWhy() throws Exception {
        f = new GameFlow();
        GameStrongHolderActivity card = openHomeBase("13900000073");
        SportGameActivity game = SportGameActivity.getInstance();
        EditText amount = card.findViewById(R.id.edt_energey);
        ((RadioGroup) card.findViewById(R.id.rg_operate)).check(R.id.rb_get);
        // Typing more than the stronghold holds is cut to all but one; nothing is no amount.
        amount.setText("99999");
        // The cast binds before the minus, so held 300.7 gives (int) 300.7 - 1 = 299 as the
        // rewritten text.
        assertEquals(String.valueOf((int) game.transHolder.getEnergy() - 1), amount.getText().toString());
        amount.setText("0");
        assertFalse(card.findViewById(R.id.btn_real_ok).isEnabled());
        // A name is needed, of at most 9 units (a letter or digit is half a unit).
        card.findViewById(R.id.iv_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.edt_strongHolderName);
        name.setText("");
        assertFalse(edit.findViewById(R.id.btn_ok).isEnabled());
        name.setText("Twenty characters ok");
        // The 20-character input keeps its first 18 characters, which at half a unit each is the
        // 9-unit limit, so the trailing "ok" is dropped.
        assertEquals("Twenty characters ", name.getText().toString());
        edit.dismiss();

        // No ride there without an earphone.
        card.findViewById(R.id.btn_navigation).performClick();
        // No earphone was plugged in during this test, so the navigation button only toasts.
        assertEquals(card.getString(R.string.no_earphone_no_navigation), toast());

        // Another rider attacks the home base meanwhile: the server refuses to gather, and says why.
        rival = new GameRival("13900000074", "Raider", "").connect();
        rival.send("{\"behavior\":\"user_fight_with_stronghold\",\"fightType\":\"beginFight\",\"strongholdId\":\""
                + game.transHolder.get_id() + "\"}", "meFightBegin");
        double held = game.transHolder.getEnergy();
        submit(card, "10", "The stronghold is under attack");
        // A refused gather must leave the stronghold's energy exactly as it was, checked with zero
        // tolerance.
        assertEquals(held, game.transHolder.getEnergy(), 0);
    }
}
