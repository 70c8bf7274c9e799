package com.android.ks.orange.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.Harness;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.WheelSensor;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Runs the game as Android would under Robolectric, against the stand-in backend: fresh process
 * state, a signed-in account, and the services the game binds. Robolectric runs no started
 * service, and hands a bound one over only in two ways: with the system property
 * robolectric.bindRealServices, a bind with BIND_AUTO_CREATE creates the real service and the last
 * unbind ends it (that serves EarphoneSpeedService); a bind without that flag waits, as on Android,
 * for startService to create the service, which Robolectric never does. So PushService (bound with
 * BIND_IMPORTANT, then started) is created here, as the system would on startService, and its
 * binder is handed to the binds of its intent; it lives until close(), so its end when a screen
 * stops it is not played. The property is set for the life of a GameFlow only.
 */
final class GameFlow extends Harness {

    private static final String REAL_SERVICES = "robolectric.bindRealServices";
    final WheelSensor wheel = new WheelSensor();
    private final ServiceController<PushService> push;

    GameFlow() {
        this(Robolectric.buildService(PushService.class).create());
    }

    /**
     * The service is made before the fresh process state is set (the argument runs before super):
     * the game tests were written against that order; with the service made after it, the offline
     * training round of GameTrainJobsTest did not come in the runs tried.
     */
    private GameFlow(ServiceController<PushService> push) {
        super(0, 150, true);
        this.push = push;
        System.setProperty(REAL_SERVICES, "true");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PushService.newIntent(app),
                new ComponentName(app, PushService.class), push.get().onBind(null));
        // Android calls onServiceDisconnected only when a bound service dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Registers phone on the stand-in and leaves the app signed in as the login screens do. */
    GameFlow signIn(String phone) throws Exception {
        JSONObject t = signedIn(user(clientToken(), phone, AppUtils.md5("secret1"), new JSONObject()
                .put("nickName", "Rider" + phone.substring(7)).put("sex", "1")
                .put("birthday", "1990-05-01").put("height", "172").put("weight", "65"))).profile;
        new SportsDao().saveUser(accountId, t.optString("numeroSign"), t.optString("nickName"), "", phone, "", "",
                t.optString("sex"), t.optString("height"), "", "", "", "", "", "", t.optString("birthday"), 65f);
        return this;
    }

    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return build(type, intent);
    }

    /** The game screen, entered as the sport tile enters it, with its loading finished. */
    SportGameActivity enterGame() throws Exception {
        SportGameActivity game = open(SportGameActivity.class, new Intent(app, SportGameActivity.class)).get();
        awaitLoaded(game);
        return game;
    }

    void awaitLoaded(SportGameActivity game) throws Exception {
        await("the game map loaded", () -> game.findViewById(R.id.id_game_loading).getVisibility() == View.GONE);
    }

    /** Takes a screen through pause, stop and destroy, as the system does with a finished one. */
    void destroy(Activity activity) {
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Lets ms of app time pass on the main looper, with as much real time for the app's other
     * threads (socket, microphone, timers).
     */
    @Override
    public void idle(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the map view at a point on the map, as a finger does. */
    static void tap(SportGameActivity game, LatLng at) {
        android.graphics.Point p = game.getPointFromLatlng(at);
        touch(game, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(game, MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** Taps a marker on the map. */
    static void tap(SportGameActivity game, Marker marker) {
        tap(game, marker.getPosition());
    }

    /** Drags the map by dx, dy pixels, as a finger does. */
    static void drag(SportGameActivity game, int dx, int dy) {
        View map = game.findViewById(R.id.map_game);
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        touch(game, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f);
        touch(game, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(game, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(SportGameActivity game, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        game.findViewById(R.id.map_game).dispatchTouchEvent(e);
        e.recycle();
    }

    static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The latest dialog, which must be showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        return d;
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_display)).getText().toString();
    }

    /** Destroys every screen still alive and the services, so their threads and timers stop. */
    @Override
    public void close() {
        wheel.unplug(app);
        super.close();
        push.destroy();
        System.clearProperty(REAL_SERVICES);
    }
}
