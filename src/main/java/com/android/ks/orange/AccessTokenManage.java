package com.android.ks.orange;

import com.android.ks.orange.db.PreferencesUtil;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password-grant tokens for the old netUtil layer, which keeps its tokens in PreferencesUtil. The
 * request is asynchronous; the new tokens are stored when the answer arrives.
 */
public class AccessTokenManage {

    private AccessTokenManage() {
    }

    /**
     * Asks ApiUrls.TOKEN_URL for a new user token with grant_type=password. On a 2xx answer the
     * access_token and refresh_token are stored in PreferencesUtil; otherwise nothing changes.
     */
    public static void getPwdToken(String mobile, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ApiUrls.CLIENT_ID);
        params.put("client_secret", ApiUrls.CLIENT_SECRET);
        params.put("grant_type", "password");
        params.put("username", mobile == null ? "" : mobile);
        params.put("password", pwd == null ? "" : pwd);

        HttpClientManager.postFormAsync(ApiUrls.TOKEN_URL, new HttpClientManager.ResultCallback<String>() {
            @Override
            public int onResult(String response, int statusCode) {
                if (statusCode >= 200 && statusCode < 300) {
                    try {
                        JSONObject json = new JSONObject(response);
                        PreferencesUtil.getInstance().setAccessPwd(json.optString("access_token"));
                        PreferencesUtil.getInstance().setAccessRefresh(json.optString("refresh_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.logError("getPwdToken " + statusCode + " " + response);
                }
                return statusCode;
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onFailureWithCode(Request request, Exception e, int statusCode) {
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        }, params);
    }
}
