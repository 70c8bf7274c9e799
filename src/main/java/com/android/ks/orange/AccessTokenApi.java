/*
 * Requests access tokens from the token endpoint with asynchronous form POSTs, one using the
 * client_credentials grant and one using the refresh_token grant. Both build a parameter map with
 * the client id and secret and pass it to HttpClientManager.postFormAsync. They handle the outcome
 * in an anonymous ResultCallback that treats only 2xx codes as success. On success they write
 * tokens into the AppPrefs singleton. refreshAccessToken reads the refresh token that an earlier
 * successful refresh stored there, so a refresh needs a prior refresh result to send a meaningful
 * token.
 */
package com.android.ks.orange;

import okhttp3.Request;
import okhttp3.Call;

import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ErrorHandler;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenApi {

    public AccessTokenApi()
    {

    }

    /**
     * 请求客户端的access_token
     */
    public static void requestClientToken() {
        // No user credential goes into this map; the client id and secret alone identify the
        // caller for the client_credentials grant.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ApiUrls.CLIENT_ID);
        params.put("client_secret", ApiUrls.CLIENT_SECRET);
        params.put("grant_type", "client_credentials");

        // The call returns at once and the token is stored later inside onResult, so code running
        // right after requestClientToken still sees the previous token.
        HttpClientManager.postFormAsync(ApiUrls.TOKEN_URL, new HttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailureWithCode(Request request, Exception e, int stateCode) {
                // A failure that carries a status code is only logged here and shows no toast,
                // unlike the same case in refreshAccessToken.
                DebugLog.logDebug("" + stateCode);
            }

            @Override
            public int onResult(String response,int stateCode) {
                DebugLog.logDebug("AAAAA   42"+stateCode);
                // Only 200 to 299 counts as success: 200 goes to the parse branch, while 199, 302
                // or 401 go to the error toast.
                if (stateCode >= 300 || stateCode < 200) // 失败 根据状态码显示错误
                {
                    try
                    {
                        // Any exception from showing the toast is swallowed so the callback still
                        // reaches the return with the status code.
                        ErrorHandler.showTokenErrorToast(stateCode, response);
                    }
                    catch (Exception e)
                    {

                    }
                }
                else // 成功 存储token
                {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // optString yields an empty string when the key is absent, so a 2xx body
                        // without access_token overwrites the stored token with "".
                        AppPrefs.getInstance().setAccessToken(responseObj.optString("access_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return stateCode;
            }
        }, params);
    }

    /**
     *  刷新access_token
     */
    public static void refreshAccessToken() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ApiUrls.CLIENT_ID);
        params.put("client_secret", ApiUrls.CLIENT_SECRET);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", AppPrefs.getInstance().getRefreshToken());

        HttpClientManager.postFormAsync(ApiUrls.TOKEN_URL, new HttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailureWithCode(Request request, Exception e, int stateCode) {
                try
                {
                    // An empty body is passed, so the toast can depend only on the status code and
                    // never on server text.
                    ErrorHandler.showTokenErrorToast(stateCode, "");
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public int onResult(String response,int stateCode) {
                DebugLog.logDebug("AAAAAAAAAAAAAAAA"+stateCode);
                if (stateCode >= 300 || stateCode < 200) // 失败 根据状态码显示错误
                {
                    try
                    {
                        ErrorHandler.showTokenErrorToast(stateCode, "");
                    }
                    catch (Exception e)
                    {

                    }
                }
                else // 成功 存储access_token和refresh_token
                {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // The new access token goes through setAccessTokenPwd, not the
                        // setAccessToken used for client tokens. Both writes sit in one try, so a
                        // JSONException leaves both stored values unchanged.
                        AppPrefs.getInstance().setAccessTokenPwd(responseObj.optString("access_token"));
                        AppPrefs.getInstance().setRefreshToken(responseObj.optString("refresh_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                return stateCode;
            }
        }, params);
    }
}
