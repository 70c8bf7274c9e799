package com.android.ks.orange.game;

import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.stub.StubServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another rider in the same game world: an account registered on the stand-in, on the game socket
 * as the app connects, sending requests the way the app words them.
 */
final class GameRival {

    private static final OkHttpClient HTTP = new OkHttpClient();
    final String accountId;
    private final String token;
    final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
    private WebSocket socket;

    GameRival(String phone, String nickName, String imageUrl) throws Exception {
        String client = call(ApiUrls.TOKEN_URL, grant().add("grant_type", "client_credentials").build())
                .getString("access_token");
        accountId = call(ApiUrls.REGISTER_URL + client, json(new JSONObject().put("username", phone)
                .put("password", "rival12"))).getString("id");
        token = call(ApiUrls.TOKEN_URL, grant().add("grant_type", "password").add("username", phone)
                .add("password", "rival12").build()).getString("access_token");
        HTTP.newCall(new Request.Builder().url(ApiUrls.UPDATE_USER_URL + accountId + "?access_token=" + token)
                .patch(json(new JSONObject().put("nickName", nickName).put("imageUrl", imageUrl)))
                .build()).execute().close();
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

    void close() {
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    private static FormBody.Builder grant() {
        return new FormBody.Builder().add("client_id", ApiUrls.CLIENT_ID).add("client_secret", ApiUrls.CLIENT_SECRET);
    }

    private static RequestBody json(JSONObject o) {
        return RequestBody.create(MediaType.parse("application/json"), o.toString());
    }

    private static JSONObject call(String url, RequestBody body) throws Exception {
        try (Response r = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }
}
