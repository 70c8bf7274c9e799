/*
 * Runs third-party sign-in with QQ or WeChat, and sends the register and phone-login choices to
 * their own screens. A tapped platform first goes through the share SDK's authorization and then
 * its profile callback. That callback copies the profile into fields and, on a worker thread, asks
 * the server whether the openId is still registrable. Each worker thread and the OkHttp callback
 * report back by posting a numbered message to handler, which starts the next step on the main
 * thread: register if needed, get a password-grant token, fetch and store the account, upload the
 * platform profile for new accounts, then open MainActivity. The profile fields must be set before
 * that chain starts, because uploadUserProfile and the final step read them.
 */
package com.android.ks.orange.activity;

import okhttp3.Request;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ErrorHandler;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆的——手机登陆、QQ登录、微信登录、注册界面
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    TextView qqButton;
    TextView weixinButton;
    TextView phoneButton;
    Button registerButton;
    ProgressDialog progressDialog;
    SportsDao userDao;
    /**
     * nickName through province are filled by shareAuthListener from the platform profile and
     * later read by uploadUserProfile; after mapping, gender holds "1", "0" or "-1".
     */
    String nickName;
    String gender;
    String avatarUrl;
    String accessToken;
    String verified;
    String openId;
    String unionId;
    String city;
    String province;
    /**
     * Either "QQ" or "WEIXIN", set by shareAuthListener; uploadUserProfile uses it to decide
     * whether openId goes into the qq or the weixin field.
     */
    String loginType;
    String id;
    String text;

    private UMShareAPI shareApi = null;
    /**
     * 0 for phone, 1 for QQ, 2 for WeChat; set in onClick and written to the cache and analytics
     * in handler case 4.
     */
    int loginSource = 0;

    /**
     * Set true by checkRegistrable when the server reports the openId as registrable, meaning a
     * new account. fetchUserInfo then posts 5 instead of 4, so the platform profile is uploaded
     * before MainActivity opens.
     */
    boolean isRegistrable = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loginmain);
        initViews();

        // authorize and onActivityResult both go through this one instance.
        shareApi = UMShareAPI.get(getApplicationContext());
        super.setTitle(AppUtils.getStringById(R.string.loginmain));
    }

    /**
     * 初始化UI界面
     */
    private void initViews() {
        qqButton = findViewById(R.id.qq);
        qqButton.setOnClickListener(this);
        weixinButton = findViewById(R.id.weixin);
        weixinButton.setOnClickListener(this);
        phoneButton = findViewById(R.id.phone);
        phoneButton.setOnClickListener(this);
        registerButton = findViewById(R.id.register);
        registerButton.setOnClickListener(this);
    }

    /**
     * Receives the profile requested in authorize's onComplete. For QQ and WEIXIN it copies the
     * profile into fields and calls checkRegistrable with the openId; a null map or any other
     * platform starts nothing further.
     */
    private UMAuthListener shareAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("LoginMainActivity", "onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            DebugLog.logError("platform" + platform.name().toString());
            dismissProgressDialog();
            if (data != null) {
                if (platform.name().equals("QQ")) {
                    loginType = "QQ";
                    nickName = data.get("screen_name");
                    gender = data.get("gender");
                    // QQ reports gender as text, so it is compared with the localized male and
                    // female strings: a value equal to R.string.male becomes "1", one equal to
                    // R.string.female becomes "0", and anything else becomes "-1".
                    if (gender.equals(getString(R.string.male))) {
                        gender = "1";
                    } else if (gender.equals(getString(R.string.female))) {
                        gender = "0";
                    } else {
                        gender = "-1";
                    }
                    avatarUrl = data.get("profile_image_url");
                    city = data.get("city");
                    province = data.get("province");
                    openId = data.get("openid");
                    checkRegistrable(openId);
                } else if (platform.name().equals("WEIXIN")) {
                    loginType = "WEIXIN";
                    nickName = data.get("name");
                    // WeChat reports sex as a number, read here as text: "1" stays "1", "2"
                    // becomes "0", and any other value becomes "-1". A missing key becomes the
                    // text "null" through String.valueOf, which also maps to "-1".
                    gender = String.valueOf(data.get("sex"));
                    if (gender.equals("1")) {
                        gender = "1";
                    } else if (gender.equals("2")) {
                        gender = "0";
                    } else {
                        gender = "-1";
                    }
                    avatarUrl = data.get("profile_image_url");
                    accessToken = data.get("access_token");
                    verified = data.get("verified");
                    openId = data.get("openid");
                    unionId = data.get("unionid");
                    city = data.get("city");
                    province = data.get("province");
                    checkRegistrable(openId);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            AppUtils.showSingleToast("get fail");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            AppUtils.showSingleToast("get cancel");
        }
    };

    /**
     * Starts the OAuth step for the chosen platform. The loading dialog opens in onStart. On
     * success the profile is requested with shareAuthListener; on error or cancel a toast is shown
     * and the dialog is closed.
     */
    private void authorize(SHARE_MEDIA type) {
        shareApi.doOauthVerify(this, type, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                progressDialog = AppUtils.showLoadingDialog(LoginMainActivity.this, true, getString(R.string.logining), null);
                DebugLog.logError("progressdialog  onStart");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action,
                                   Map<String, String> data) {
                // The dialog is closed right after the profile request is issued.
                // shareAuthListener's onComplete calls dismissProgressDialog again, which does
                // nothing once the dialog is gone.
                shareApi.getPlatformInfo(LoginMainActivity.this, platform, shareAuthListener);
                dismissProgressDialog();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                AppUtils.showSingleToast(getString(R.string.failed_authorization));
                dismissProgressDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                AppUtils.showSingleToast(getString(R.string.cancel_authorization));
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to shareApi so the SDK can deliver the platform authorization
        // outcome to the listeners set up in authorize.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询服务器，当前第三方账号是否已经注册，查询成功后才开始登录
     *
     * @param openId
     */
    private void checkRegistrable(final String openId) {
        // The blocking HTTP call runs on a worker thread. It posts 0 with the openId when
        // registrable is true (new account, register first) and 1 when it is false (existing
        // account, log in directly). It posts 3 on an empty body or any exception, including a
        // body without a registrable key, since getBoolean throws then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("openid", openId);
                    // The app access token from AppPrefs is appended directly to the endpoint
                    // string, with the openId sent as a parameter.
                    String url = ApiUrls.CHECK_REGISTRABLE_URL + AppPrefs.getInstance().getAccessToken();
                    String result = HttpClientManager.getBodyWithParams(url, params);
                    DebugLog.logError(result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("registrable")) {
                            isRegistrable = true;
                            handler.obtainMessage(0, openId).sendToTarget();
                        } else {
                            handler.obtainMessage(1, openId).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * 使用第三方账号的openid作为用户名登陆
     */
    private void loginWithPassword(String openId) {
        // Requests a password-grant token using the openId as username and its md5 as password,
        // the same pair registerAccount creates.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", ApiUrls.CLIENT_ID);
        params.put("client_secret", ApiUrls.CLIENT_SECRET);
        params.put("grant_type", "password");
        params.put("username", openId);
        params.put("password", AppUtils.md5(openId));
        try {
            // postFormAsyncStaticWithMap returns at once and the callbacks below run later. The
            // outer catch covers only errors thrown while starting the request.
            HttpClientManager.postFormAsyncStaticWithMap(ApiUrls.TOKEN_URL, new HttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(okhttp3.Call request, Exception e) {
                    AppUtils.showSingleToast(getString(R.string.Network_request_error));
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    AppUtils.showSingleToast(getString(R.string.Network_request_error));
                }

                @Override
                public void onFailureWithCode(Request httpRequest, Exception e, int statusCode) {
                    AppUtils.showSingleToast(getString(R.string.Network_request_error));
                }

                @Override
                public int onResult(String result, int statusCode) {
                    DebugLog.logError("code=" + statusCode);
                    // Only a 2xx status counts as success. For example, a 401 goes with its body
                    // to ErrorHandler.showTokenErrorToast and the chain stops there.
                    if (statusCode >= 200 && statusCode < 300) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            String accessToken = jsonObject.optString("access_token");//Access_token
                            // The token is saved before message 2 is posted because fetchUserInfo
                            // reads it from AppPrefs rather than from the message.
                            AppPrefs.getInstance().setAccessTokenPwd(accessToken);
                            AppPrefs.getInstance().setRefreshToken(jsonObject.optString("refresh_token"));//Refresh_token

                            /**
                             * 登录成功后才获取用户信息，然后才更新用户信息
                             */
                            handler.obtainMessage(2, accessToken).sendToTarget();

                        } catch (JSONException e) {
                            // A body that cannot be parsed ends the chain here, with no message
                            // posted to handler.
                            e.printStackTrace();
                        }
                    } else {
                        ErrorHandler.showTokenErrorToast(statusCode, result);
                    }
                    return statusCode;
                }
            }, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 使用第三方账号的openid作为用户名注册账号，完成后登陆
     *
     * @param openId
     */
    private void registerAccount(final String openId) {
        // Creates the account on the server with the openId as username and its md5 as password,
        // then posts 1 to log in with that same pair. Message 1 is posted whatever the response
        // body holds; only an exception posts 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", openId);
                    json.put("password", AppUtils.md5(openId));
                    // The app access token is appended straight to REGISTER_URL, as in
                    // checkRegistrable.
                    String result = HttpClientManager.postJsonRaw(ApiUrls.REGISTER_URL + AppPrefs.getInstance().getAccessToken(), json);
                    DebugLog.logError(result);
                    handler.obtainMessage(1, openId).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 获取用户信息，并将信息保存到本地数据库
     *
     * @param accessToken
     */
    private void fetchUserInfo(final String accessToken) {
        // Loads the account using the token that loginWithPassword stored in AppPrefs and saves it
        // through saveUserInfo. It then posts 5 for a newly registered account so its platform
        // profile is uploaded, or 4 to go straight to MainActivity. An empty body or any
        // exception, including a JSON error thrown by saveUserInfo, posts 3.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = HttpClientManager.getBodyStatic(ApiUrls.USER_INFO_URL + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd());
                    DebugLog.logError("getUserInfo==" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        saveUserInfo(jsonObject);
                        if (isRegistrable) {
                            handler.obtainMessage(5).sendToTarget();
                        } else {
                            handler.obtainMessage(4).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 将用户信息保存到本地数据库
     *
     * @param json
     * @throws JSONException
     */
    private void saveUserInfo(JSONObject json) throws JSONException {
        if (json != null) {
            // The accountId is kept in AppPrefs because uploadUserProfile builds its URL from it.
            String accountId = json.optString("accountId");
            AppPrefs.getInstance().setAccountId(accountId);
            // userDao is created here and later used by uploadUserProfile, so that method may only
            // run after this one; the handler's order, 2 before 5, keeps to this.
            userDao = new SportsDao();
            // Deleting before saving leaves a single local row per accountId when the same account
            // signs in again.
            userDao.deleteUser(accountId);
            // sex and height use getString, which throws when the key is absent. A JSON null reads
            // as the text "null" and becomes "-1" for sex or "0.0" for height. Otherwise height
            // keeps only the part before the first dot, so "172.5" is stored as "172". The last
            // argument is always 0.0F.
            userDao.saveUser(accountId,
                    json.optString("numeroSign"),
                    json.optString("nickName"),
                    json.optString("imageUrl"),
                    json.optString("phone"),
                    json.optString("email"),
                    json.optString("idCard"),
                    json.getString("sex").equals("null") ? "-1" : json.getString("sex"),
                    json.getString("height").equals("null") ? "0.0" : json.optString("height").split("\\.")[0] + "",
                    json.optString("qq"),
                    json.optString("weixin"),
                    json.optString("weibo"),
                    json.optString("province"),
                    json.optString("city"),
                    json.optString("addressDetail"),
                    json.optString("birthday"),
                    0.0F);
        }
    }

    /**
     * 更新用户信息
     */
    private void uploadUserProfile() {
        // On a worker thread, sends the platform profile fields as a PATCH for the stored
        // accountId, with openId placed under qq or weixin according to loginType.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("nickName", nickName);
                    json.put("sex", gender);
                    json.put("imageUrl", avatarUrl);
                    json.put("province", province);
                    json.put("city", city);
                    if (loginType.equals("QQ")) {
                        json.put("qq", openId);
                    } else if (loginType.equals("WEIXIN")) {
                        json.put("weixin", openId);
                    }
                    DebugLog.logError("json" + json.toString());
                    // The URL joins the accountId saved by saveUserInfo with the password-grant
                    // token. The result is compared as text, so only "200" updates the local row
                    // field by field and posts 4. A null result, any other result or an exception
                    // posts 3, and the user stays on this screen.
                    String result = HttpClientManager.patchJsonIfOk(ApiUrls.UPDATE_USER_URL + AppPrefs.getInstance().getAccountId() + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd(), json);
                    DebugLog.logError("result:" + result);

                    if (result == null) {
                        handler.obtainMessage(3).sendToTarget();
                        return;
                    }
                    if (result.equals("200")) {
                        DebugLog.logError("result:" + result);
                        userDao.updateUserField("nickName", nickName);
                        DebugLog.logError("nickName===" + nickName);
                        userDao.updateUserField("sex", gender);
                        userDao.updateUserField("imageUrl", avatarUrl);
                        userDao.updateUserField("province", province);
                        userDao.updateUserField("city", city);
                        if (loginType.equals("QQ")) {
                            userDao.updateUserField("qq", openId);
                        } else if (loginType.equals("WEIXIN")) {
                            userDao.updateUserField("weixin", openId);
                        }
                        handler.obtainMessage(4).sendToTarget();
                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Closes the loading dialog only if it exists and is still showing, so the callbacks that call
     * this may do so in any order or more than once.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. The steps are 0
     * register then log in, 1 log in, 2 fetch the account, 3 network-error toast, 4 record the
     * login and open MainActivity, 5 upload the platform profile. obj carries the openId for 0 and
     * 1 and the access token for 2.
     */
    @SuppressLint("NewApi")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    registerAccount(msg.obj.toString()); //注册账号
                    break;
                case 1:
                    dismissProgressDialog();
                    loginWithPassword(msg.obj.toString()); //登陆账号获取用户信息
                    break;
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    fetchUserInfo(msg.obj.toString());//获取用户信息
                    break;
                case 3:
                    dismissProgressDialog();
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                    break;
                case 4:
                    // loginSource is cached as text, for example "1" for QQ, with the current ISO
                    // date-time.
                    CacheManager.getInstance().storeQuietly("loginSource", "" + loginSource, DateUtils.getCurrentIsoDateTime());
                    AppPrefs.getInstance().setOpenId(openId);
                    // Analytics sign-in is recorded only for QQ and WeChat; a source of 0 records
                    // nothing.
                    if (loginSource == 1) {
                        MobclickAgent.onProfileSignIn("qq", openId);
                    } else if (loginSource == 2) {
                        MobclickAgent.onProfileSignIn("weixin", openId);
                    }
                    CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentIsoDateTime());
                    Intent main = new Intent(LoginMainActivity.this, MainActivity.class);
                    startActivity(main);
                    // Finishing removes this screen, so going back from MainActivity does not
                    // return to login.
                    finish();
                    break;
                case 5:
                    uploadUserProfile();//上传用户信息
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Register and phone login hand over to their own screens and close this one.
            case R.id.register:
                Intent intent = new Intent(this, RegisterActivity1.class);
                startActivity(intent);
                finish();
                break;
            case R.id.phone:
                loginSource = 0;
                Intent phone = new Intent(this, LoginActivity.class);
                startActivity(phone);
                finish();
                break;
            case R.id.qq:
                // Taps that ClickGuard reports as rapid are ignored. The network is then checked
                // before the platform's authorization starts and loginSource is set.
                if (!ClickGuard.isRapidClick()) {
                    if (AppUtils.isNetworkAvailable(this)) {
                        loginSource = 1;
                        authorize(SHARE_MEDIA.QQ);
                    } else {
                        AppUtils.showSingleToast(getString(R.string.Network_error));
                    }
                }
                break;
            case R.id.weixin:
                if (!ClickGuard.isRapidClick()) {
                    if (AppUtils.isNetworkAvailable(this)) {
                        loginSource = 2;
                        authorize(SHARE_MEDIA.WEIXIN);
                    } else {
                        AppUtils.showSingleToast(getString(R.string.Network_error));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, every activity tracked by ActivityStack is finished as
        // well.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    public void OnColorChanged(int color) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
