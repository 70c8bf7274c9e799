/*
 * Tests how the game screen handles a lost, refused or silent game connection. The game socket is
 * routed through a local TCP relay, Network, whose state each test switches between passing bytes,
 * dropping connections and never answering. signInBehindANetwork signs in through GameFlow first,
 * then points ServerConfig.PROPERTY at the relay, which forwards to the stub server's port, so it
 * must run before the game screen opens. After each test, close shuts the flow first and then the
 * relay.
 */
package com.android.ks.orange.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.ks.orange.JobCase;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.MainActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.GameBean.NearStrongholds;
import com.android.ks.orange.net.ServerConfig;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.websocket.PushService;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.After;
import org.junit.Test;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** G4: the game connection's error, off-line and timeout dialogs, reconnecting, and leaving. */
public class GameConnectionJobsTest extends JobCase {

    /**
     * Set per test; network stays null in tests that connect directly, and either may be null if a
     * test fails early, hence the null checks in close.
     */
    private GameFlow f;
    private Network network;

    @After
    public void close() throws IOException {
        if (f != null) {
            f.close();
        }
        if (network != null) {
            network.close();
        }
        StubServer.get();
    }

    /** Signs in and routes the game socket through a network the test can break. */
    private void signInBehindANetwork(String phone) throws Exception {
        f = new GameFlow().signIn(phone);
        // The relay forwards to the stub server's own port, read from its url. The property is set
        // only after sign-in, so sign-in itself went straight to the server.
        network = new Network(URI.create(f.server.url()).getPort());
        System.setProperty(ServerConfig.PROPERTY, network.url());
    }

    @Test
    public void g4_aDroppedConnectionIsReportedAndReconnectingBringsTheGameBack() throws Exception {
        signInBehindANetwork("13900000004");
        SportGameActivity game = f.enterGame();
        PushService service = game.mService;

        // DOWN closes every socket the relay holds, so the live game connection drops, and new
        // connections are refused until UP.
        network.set(Network.DOWN);
        f.await("the error dialog", () -> GameFlow.dialogShowing());
        Dialog error = GameFlow.dialog();
        assertEquals(game.getString(R.string.service_is_error), GameFlow.message(error));

        network.set(Network.UP);
        // OK finishes this screen and starts a fresh SportGameActivity, whose started intent is
        // built and run on the next line.
        error.findViewById(R.id.btn_ok).performClick(); // again connect
        assertTrue(game.isFinishing());
        SportGameActivity again = f.open(SportGameActivity.class, f.started(SportGameActivity.class)).get();
        // The old screen is destroyed only after the new one is running, so the shared service
        // keeps a bound screen throughout.
        f.destroy(game); // the system ends the old screen once the new one runs
        f.awaitLoaded(again);
        // GameFlow hands the same PushService binder to every bind of its intent, so the new
        // screen must get the very same service.
        assertSame(service, again.mService);
        assertTrue(SportGameActivity.isAlive);

        // The new screen keeps getting the server's answers: a drag far away brings new places.
        LatLng home = again.myLocation;
        GameFlow.drag(again, -35000, 0);
        f.idle(200);
        GameFlow.drag(again, -20, 0);
        // Only a place more than 3000 m from the starting location counts, so places already near
        // home cannot satisfy the wait.
        f.await("places of the new area", () -> GameMapJobsTest.onMap(again, NearStrongholds.class).stream()
                .anyMatch(h -> DistanceUtil.getDistance(home, GameMapJobsTest.latLng(h.getLoc().getCoordinates())) > 3000));
    }

    @Test
    public void g4_anInvalidSignInShowsOffLineAndExitGoesToMain() throws Exception {
        f = new GameFlow().signIn("13900000014");
        // With the stub's access tokens expired, the signed-in session is no longer accepted, and
        // the screen shows the off-line dialog instead of loading.
        f.server.store().expireAccessTokens();
        SportGameActivity game = f.open(SportGameActivity.class, new Intent(f.app, SportGameActivity.class)).get();
        f.await("the off-line dialog", () -> GameFlow.dialogShowing());
        Dialog offline = GameFlow.dialog();
        assertEquals(game.getString(R.string.connected_off_line), GameFlow.message(offline));
        offline.findViewById(R.id.btn_cancel).performClick(); // exit game
        assertTrue(game.isFinishing());
        f.started(MainActivity.class);
    }

    @Test
    public void g4_aServerThatNeverAnswersTimesOutAfterAMinute() throws Exception {
        signInBehindANetwork("13900000024");
        // HANG is set before the screen opens, so the game's connection is accepted but never
        // joined to the server.
        network.set(Network.HANG);
        SportGameActivity game = f.open(SportGameActivity.class, new Intent(f.app, SportGameActivity.class)).get();
        // Main-looper time advances one second per step, for at most 61 steps, and stops as soon
        // as a dialog shows; a one-minute timeout fits inside that bound.
        for (int i = 0; i < 61 && !GameFlow.dialogShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Dialog timeout = GameFlow.dialog();
        assertEquals(game.getString(R.string.webscoket_is_overtime), GameFlow.message(timeout));
        // The loading overlay stays up, because the game never got an answer to load.
        assertEquals(View.VISIBLE, game.findViewById(R.id.id_game_loading).getVisibility());
        timeout.findViewById(R.id.btn_cancel).performClick(); // exit game
        assertTrue(game.isFinishing());
        f.started(MainActivity.class);
    }

    /**
     * A TCP relay standing for the network between the phone and the game server. Up, it passes
     * bytes both ways; down, it drops its connections and refuses new ones; hanging, it takes
     * connections and never answers.
     */
    static final class Network implements Closeable {
        static final int UP = 0, DOWN = 1, HANG = 2;
        private final ServerSocket listener;
        private final int target;
        /**
         * The accept thread adds sockets while the test thread iterates and clears the list in
         * set, so a copy-on-write list is used.
         */
        private final List<Socket> open = new CopyOnWriteArrayList<>();
        /**
         * Written by the test thread and read by the accept thread, hence volatile.
         */
        private volatile int state = UP;

        Network(int target) throws IOException {
            this.target = target;
            // Port 0 lets the system pick a free port; binding to the loopback address keeps the
            // relay local.
            listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this::accept, "network");
            t.setDaemon(true);
            t.start();
        }

        String url() {
            return "http://127.0.0.1:" + listener.getLocalPort();
        }

        void set(int state) {
            this.state = state;
            // Only DOWN and HANG close connections; switching back to UP leaves any live sockets
            // open.
            if (state != UP) {
                for (Socket s : open) {
                    quietly(s);
                }
                open.clear();
            }
        }

        private void accept() {
            while (!listener.isClosed()) {
                try {
                    Socket phone = listener.accept();
                    if (state == DOWN) {
                        phone.close();
                        continue;
                    }
                    // Under HANG the phone's socket is kept open and tracked, but no server socket
                    // is made, so nothing is ever answered.
                    open.add(phone);
                    if (state == UP) {
                        Socket server = new Socket("127.0.0.1", target);
                        open.add(server);
                        // One pump per direction; each runs on its own daemon thread.
                        pump(phone, server);
                        pump(server, phone);
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }

        private static void pump(Socket from, Socket to) {
            Thread t = new Thread(() -> {
                byte[] buffer = new byte[8192];
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the other side went
                }
                // Closing both sockets when either direction ends makes the opposite pump's
                // blocked read fail, so that thread ends too.
                quietly(from);
                quietly(to);
            }, "network pump");
            t.setDaemon(true);
            t.start();
        }

        private static void quietly(Socket s) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the listener first makes the blocked accept throw and its loop exit;
            // set(DOWN) then closes every tracked socket.
            listener.close();
            set(DOWN);
        }
    }
}
