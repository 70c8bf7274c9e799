/*
 * Tests the seesaw screen, which turns audio pulses into a rate and passes it to its WebView as
 * javascript:UseJs(rate) loads. Pulses come from GameFlow's wheel or from a replaced
 * ShadowAudioRecord source. The tests then read the last URL the WebView loaded and the threshold
 * saved in AppPrefs. A loud first session stores a threshold that the next session reads back, so
 * the order of steps in the second test matters.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.SeesawGameActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.web.JsBridge;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** G11: the seesaw web game, driven by the pulses the microphone hears. */
public class SeesawJobsTest extends JobCase {

    private GameFlow f;

    /**
     * Gives the most recent load, javascript: calls included, which is how the rate pushed to the
     * page is observed.
     */
    private static String lastCall(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void g11_pulsesTipTheSeesawAndThePageEndsTheGame() throws Exception {
        f = new GameFlow().signIn("13900000111");
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = f.open(MainActivity.class, new Intent(f.app, MainActivity.class)).get();
        View tile = main.findViewById(R.id.seesaw_game);
        // The click is made only once the tile has become visible.
        f.await("the seesaw tile", () -> tile.getVisibility() == View.VISIBLE);
        f.wheel.plugIn(f.app);
        tile.performClick();
        SeesawGameActivity seesaw = f.open(SeesawGameActivity.class, f.started(SeesawGameActivity.class)).get();
        WebView page = seesaw.findViewById(R.id.wv_test);
        // The page URL is the game's base URL followed by the account id.
        assertEquals(ApiUrls.SEESAW_GAME_URL + f.accountId, lastCall(page));

        // Two pulses a second: 11309.7 / 500 ms, averaged over the last five, about 22.6.
        f.wheel.spin(2);
        f.await("the rate sent to the page", () -> lastCall(page).startsWith("javascript:UseJs("));
        // Runs 3.5 s more so the last call reflects a steady run of pulses instead of the first
        // few.
        f.idle(3500);
        String call = lastCall(page);
        // Strips the javascript:UseJs( prefix and the closing parenthesis to parse the number; the
        // 2.5 tolerance allows for timing.
        double rate = Double.parseDouble(call.substring("javascript:UseJs(".length(), call.length() - 1));
        assertEquals(22.6, rate, 2.5);
        // Pulses no louder than these set no threshold.
        assertEquals("", AppPrefs.getInstance().getThresholdValue());

        // The page's exit button calls the bridge (on the web view's own thread).
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("html_show_fingure");
        // exitGame runs on its own thread, joined before the main looper is idled, so the screen's
        // response has run when finishing and the exit_realy_game toast are checked.
        Thread js = new Thread(bridge::exitGame);
        js.start();
        js.join();
        f.idle(100);
        assertTrue(seesaw.isFinishing());
        assertEquals(seesaw.getString(R.string.exit_realy_game), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g11_theFirstLoudPulsesSetTheThreshold() throws Exception {
        f = new GameFlow().signIn("13900000112");
        shadowOf(f.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // No threshold is stored before the first session.
        assertEquals("", AppPrefs.getInstance().getThresholdValue());
        // A loud blower: a 32000 spike four times a second.
        final long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // A sample is a 32000 spike when its index modulo 11025 is below 88, and silence
                // otherwise; at 44100 samples a second that gives four spikes a second, each 88
                // samples long.
                for (int i = 0; i < size; i++, sample[0]++) {
                    data[offset + i] = sample[0] % 11025 < 88 ? (short) 32000 : 0;
                }
                try {
                    // Sleeps for the samples' real duration so reads arrive at a 44100 Hz pace;
                    // e.g. 4410 samples take 100 ms.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ActivityController<SeesawGameActivity> first = f.open(SeesawGameActivity.class,
                new Intent(f.app, SeesawGameActivity.class));
        // The 32000 spikes must lead to a stored threshold of 30000, saved as a string in AppPrefs
        // and also held in the activity's int field.
        f.await("the threshold kept", () -> "30000".equals(AppPrefs.getInstance().getThresholdValue()));
        assertEquals(30000, first.get().threshold);
        // The first session is torn down before the second opens, so only one screen reads audio.
        first.pause().stop().destroy();

        // The next game reads it: the wheel sensor's 20000 spikes no longer count as pulses.
        f.wheel.plugIn(f.app);
        // The wheel spins before the next screen opens; with threshold 30000 its spikes are
        // ignored, so the last load must still be the page URL, not a UseJs call.
        f.wheel.spin(2);
        SeesawGameActivity next = f.open(SeesawGameActivity.class, new Intent(f.app, SeesawGameActivity.class)).get();
        WebView page = next.findViewById(R.id.wv_test);
        f.idle(2000);
        assertEquals(30000, next.threshold);
        assertTrue(lastCall(page).startsWith(ApiUrls.SEESAW_GAME_URL));
    }

    @Test
    public void g11_unpluggingAsksForTheEarphone() throws Exception {
        f = new GameFlow().signIn("13900000113");
        f.wheel.plugIn(f.app);
        SeesawGameActivity seesaw = f.open(SeesawGameActivity.class, new Intent(f.app, SeesawGameActivity.class)).get();
        f.wheel.unplug(f.app);
        f.idle(100);
        // Unplugging during the game must toast please_insert_phone.
        assertEquals(seesaw.getString(R.string.please_insert_phone), ShadowToast.getTextOfLatestToast());
    }
}
