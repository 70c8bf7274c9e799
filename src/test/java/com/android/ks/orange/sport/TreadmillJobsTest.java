package com.android.ks.orange.sport;

import static com.android.ks.orange.sport.SportRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.ScanActivity;
import com.android.ks.orange.activity.TreadmillActivity;
import com.android.ks.orange.util.DateUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * S12: the treadmill screen from the Sport tab. Runs reach the stand-in as a treadmill posts
 * them; the latest run, the week and the comparison with other users come from what it holds.
 */
public class TreadmillJobsTest extends JobCase {

    private SportRig rig;

    /** Latest run, users before me, the week page, the records page; offline from the cache. */
    @Test
    public void latestRunWeekCompareAndRecords() throws Exception {
        rig = new SportRig().signIn("13800000031", "Me");
        long now = System.currentTimeMillis();
        rig.run(rig.register("13900000031", "Fast"), now - 60000, 8000, 6, 400, 40);
        rig.run(rig.register("13900000032", "Slow"), now - 60000, 2000, 1.5, 100, 15);
        rig.run(rig.accountId, now - 8L * 24 * 3600000, 9000, 7, 450, 50); // an earlier week
        rig.run(rig.accountId, now - 120000, 1000, 1, 60, 10);
        rig.run(rig.accountId, now - 60000, 5000, 4, 250, 30);

        Activity treadmill = rig.tapOpen(rig.main(0), R.id.sport_treadmill);
        rig.await("latest run", () -> "5000".equals(text(treadmill, R.id.stepdata)));
        assertEquals("4.00 250 8.0", text(treadmill, R.id.kmdata) + " " + text(treadmill, R.id.caldata) + " "
                + text(treadmill, R.id.speeddata));
        assertEquals(DateUtils.formatDateTime(now - 60000), text(treadmill, R.id.time));
        assertEquals("You ran more than 50% of treadmill users", text(treadmill, R.id.all_score));

        // "They ran more": the one user before me, under my own steps. The list takes the height
        // that the screen's images leave, and Glide scales the level icon, once it has loaded, to the
        // screen's width: a phone a little taller than the default keeps a row in view either way.
        RuntimeEnvironment.setQualifiers("+h800dp");
        Activity compare = rig.tapOpen(treadmill, R.id.win);
        RecyclerView users = compare.findViewById(R.id.id_recyclerview);
        rig.idle(200);
        rig.await("the list laid out", () -> !users.isLayoutRequested() && !users.hasPendingAdapterUpdates());
        assertEquals(1, users.getAdapter().getItemCount());
        View row = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fast 8000", ((TextView) row.findViewById(R.id.tv_compare_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_compare_step)).getText());
        assertEquals("Me 5000", text(compare, R.id.nickname) + " " + text(compare, R.id.step));

        // Past the end of the single run: the week page (this week's two runs).
        rig.await("week asked", () -> !rig.asked("/treadmill/week").isEmpty());
        rig.idle(300);
        View once = treadmill.findViewById(R.id.sv1);
        once.scrollTo(0, 100000);
        once.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        rig.idle(100);
        assertEquals(View.VISIBLE, treadmill.findViewById(R.id.sv2).getVisibility());
        assertEquals("6000 5.00 310 7.5", text(treadmill, R.id.stepdata1) + " " + text(treadmill, R.id.kmdata1) + " "
                + text(treadmill, R.id.caldata1) + " " + text(treadmill, R.id.speeddata1));

        // The history icon: the records page of treadmill runs (type "5").
        Activity records = rig.tapOpen(treadmill, R.id.actionbar_right);
        assertEquals("5", records.getIntent().getStringExtra("type"));
        com.tencent.smtt.sdk.WebView x5 = records.findViewById(R.id.web);
        String url = shadowOf((WebView) x5.getView()).getLastLoadedUrl();
        assertTrue(url, url.contains("/sport_record/") && url.endsWith("&type=1"));
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = page.body().string();
            assertTrue(html, html.contains("<td>4.00</td><td>250</td>") && html.contains("<td>7.00</td><td>450</td>"));
        }

        // Again without a network: the cached run, nothing asked.
        rig.close();
        rig.network(false);
        int asked = rig.server.requests().size();
        Activity offline = rig.open(TreadmillActivity.class);
        rig.idle(300);
        assertEquals("5000", text(offline, R.id.stepdata));
        assertEquals(asked, rig.server.requests().size());
    }

    /**
     * Only an earlier week's run: the week answers "no run this week" and the last run stays
     * shown; past its end comes the tip panel. Nobody else ran: I am first.
     */
    @Test
    public void noRunThisWeekKeepsLastRunAndShowsTip() throws Exception {
        rig = new SportRig().signIn("13800000033", "Me");
        rig.run(rig.accountId, System.currentTimeMillis() - 8L * 24 * 3600000, 9000, 7, 450, 50);
        Activity treadmill = rig.open(TreadmillActivity.class);
        rig.await("last run and week", () -> "9000".equals(text(treadmill, R.id.stepdata))
                && !rig.asked("/treadmill/week").isEmpty());
        rig.idle(300);
        View once = treadmill.findViewById(R.id.sv1);
        assertEquals(View.VISIBLE, once.getVisibility());
        once.scrollTo(0, 100000);
        once.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        rig.idle(100);
        assertEquals(View.VISIBLE, treadmill.findViewById(R.id.linear_nodevice).getVisibility());
        assertEquals(treadmill.getString(R.string.nodevide_tip1), text(treadmill, R.id.nodevide_tip));

        Activity compare = rig.tapOpen(treadmill, R.id.win);
        assertEquals(View.VISIBLE, compare.findViewById(R.id.llt_no_data).getVisibility());
        assertEquals(compare.getString(R.string.me_first), text(compare, R.id.tip));
    }

    /**
     * No treadmill yet: the no-device panel; "swap" opens the scan screen for result 101. Its
     * camera (Robolectric's camera shadow) hands it preview frames: one without a code keeps it
     * scanning, one with a QR code ends it with the code's text, and a web address is also opened.
     */
    @Test
    public void noTreadmillOpensScan() throws Exception {
        rig = new SportRig().signIn("13800000032", "Me");
        MainActivity main = rig.main(0);
        main.findViewById(R.id.sport_treadmill).performClick();
        TreadmillActivity treadmill = (TreadmillActivity) rig.open(rig.started(3000));
        // The panel shows from the start; the answers to the screen's two requests decide.
        rig.await("the last run and the week asked", () -> !rig.asked("/treadmill/lastonce").isEmpty()
                && !rig.asked("/treadmill/week").isEmpty());
        rig.awaitThreadsDone(TreadmillActivity.class);
        rig.await("no-device panel", () -> treadmill.findViewById(R.id.linear_nodevice).getVisibility() == View.VISIBLE);
        assertEquals(treadmill.getString(R.string.nodevide_tip), text(treadmill, R.id.nodevide_tip));
        assertEquals(View.GONE, treadmill.findViewById(R.id.sv1).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String web = rig.server.url() + "/treadmill/KS-T1001";
        for (String code : new String[] {"KS-T1001", web}) {
            treadmill.findViewById(R.id.swap).performClick();
            assertEquals(101, shadowOf(treadmill).getNextStartedActivityForResult().requestCode);
            Activity scanner = rig.open(rig.started(0));
            assertTrue(scanner instanceof ScanActivity);
            Camera camera = previewing(scanner);
            shadowOf(camera).invokePreviewCallback(frame(camera, null));
            assertFalse(scanner.isFinishing()); // no code in view: still scanning
            shadowOf(camera).invokePreviewCallback(frame(camera, code));
            assertTrue(scanner.isFinishing() && shadowOf(camera).isReleased());
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            Intent result = shadowOf(scanner).getResultIntent();
            assertEquals(code, result.getStringExtra(ScanActivity.EXTRA_RESULT));
            assertEquals(1, result.getIntExtra("type", 0));
            Intent opened = shadowOf(scanner).getNextStartedActivity();
            assertEquals(web.equals(code) ? Intent.ACTION_VIEW + " " + web : null,
                    opened == null ? null : opened.getAction() + " " + opened.getDataString());
        }

        // Cancel returns nothing, and the camera is let go as the screen leaves.
        treadmill.findViewById(R.id.swap).performClick();
        Activity scanner = rig.open(rig.started(0));
        Camera camera = previewing(scanner);
        scanner.findViewById(R.id.scan_cancel).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        rig.close();
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The system makes the preview's surface; the camera the scan screen opened on it. */
    private static Camera previewing(Activity scanner) {
        SurfaceView preview = scanner.findViewById(R.id.scan_preview);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** A preview frame in the camera's size and format (NV21): a QR code of text on white, or all white. */
    private static byte[] frame(Camera camera, String text) throws WriterException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (text != null) {
            int side = size.height * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        nv21[(y + size.height / 8) * size.width + x + size.width / 4] = 0;
                    }
                }
            }
        }
        return nv21;
    }
}
