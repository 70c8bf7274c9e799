package com.android.ks.orange.game;

import com.android.ks.orange.Harness;
import com.android.ks.orange.stub.StubServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another rider in the same game world: an account registered on the stand-in, on the game socket
 * as the app connects, sending requests the way the app words them.
 */
final class GameRival implements AutoCloseable {

    private static final OkHttpClient HTTP = new OkHttpClient();
    final String accountId;
    private final String token;
    final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    private WebSocket socket;

    GameRival(String phone, String nickName, String imageUrl) throws Exception {
        Harness.User u = Harness.user(Harness.clientToken(), phone, "rival12",
                new JSONObject().put("nickName", nickName).put("imageUrl", imageUrl));
        accountId = u.id;
        token = u.token;
        Harness.closeAtEnd(this);
    }

    /** Goes on line (at the start point every new rider has). */
    GameRival connect() throws InterruptedException {
        String url = StubServer.get().url().replace("http:", "ws:") + "/gamerace/v2/" + accountId + "/" + token + "/true";
        socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
            }
        });
        await("meNearChests");
        return this;
    }

    /** Sends one request and waits for the answer whose text holds reply. */
    void send(String request, String reply) throws Exception {
        frames.clear();
        socket.send(request);
        await(reply);
    }

    private void await(String reply) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (frames) {
                for (String frame : frames) {
                    if (frame.contains(reply)) {
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the rival got no " + reply + " in " + frames);
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close(1000, null);
        }
    }
}
