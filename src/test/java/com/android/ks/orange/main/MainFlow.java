package com.android.ks.orange.main;

import android.app.Activity;
import android.content.Intent;

import com.android.ks.orange.Harness;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.stub.Store;
import com.android.ks.orange.stub.StubServer;
import com.android.ks.orange.util.AppUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Drives the main screens as Android would, against the stand-in backend: a fresh process state
 * per test (the app's statics outlive a Robolectric test), a signed-in account, each started
 * activity built in turn, the main looper run while the app's threads talk to the stand-in.
 */
final class MainFlow extends Harness {

    MainFlow() {
        super(15, 80, true);
    }

    /**
     * Registers phone on the stand-in (with sex, birthday and height when complete) and leaves the
     * app signed in as the login screens do: both tokens and the account id kept, the profile row
     * saved from the information endpoint.
     */
    MainFlow signIn(String phone, boolean complete) throws Exception {
        JSONObject p = new JSONObject().put("nickName", "Runner");
        if (complete) {
            p.put("sex", "1").put("birthday", "1990-05-01").put("height", "172");
        }
        JSONObject t = signedIn(user(clientToken(), phone, AppUtils.md5("secret1"), p)).profile;
        new SportsDao().saveUser(accountId, t.optString("numeroSign"), t.optString("nickName"), "", phone, "", "",
                t.isNull("sex") ? "-1" : t.optString("sex"), t.isNull("height") ? "0.0" : t.optString("height"),
                "", "", "", t.optString("province"), t.optString("city"), "", t.optString("birthday"), 0f);
        return this;
    }

    Store.Account account() {
        return server.store().accountById(accountId);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    /** The requests the stand-in answered whose "METHOD path" contains text. */
    List<StubServer.Request> requests(String text) {
        List<StubServer.Request> out = new ArrayList<>();
        for (StubServer.Request r : server.requests()) {
            if ((r.method + " " + r.path).contains(text)) {
                out.add(r);
            }
        }
        return out;
    }
}
