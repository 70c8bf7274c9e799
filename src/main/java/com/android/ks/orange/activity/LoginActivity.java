/*
 * Phone-and-password login screen. Two text watchers keep the phoneValid and pwdValid flags and
 * enable the login button only when both are true. A login click checks the network and the input
 * format, shows progressDialog, and posts a password-grant form to the token endpoint with the
 * password passed through AppUtils.md5. On a 2xx reply the tokens are saved to AppPrefs and the
 * access token goes through messageHandler to loadUserInfo. That method fetches the profile on a
 * worker thread, stores it through SportsDao and AppPrefs, then opens MainActivity and finishes
 * the whole activity stack.
 */
package com.android.ks.orange.activity;

import okhttp3.Request;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ErrorHandler;
import com.android.ks.orange.net.GameCodes;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ClearEditText;
import com.android.ks.orange.views.ActionBarHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via phonenumber/password.
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Phone input; its text watcher clears and enables or disables the password field on every
     * change, so the password must be typed after the number.
     */
    private ClearEditText phoneEdit;

    private EditText pwdEdit;

    /**
     * Created in attemptLogin just before the request; dismissed by messageHandler on success or
     * by the failure branches, which null-check it because a branch can run before or without it
     * being shown.
     */
    ProgressDialog progressDialog;

    private Button loginButton;

    private TextView mobileLine, pwdLine;

    private ImageView mobileIcon, pwdIcon;

    private TextView line3;

    /**
     * Written only by the two text watchers; the login button is enabled when one watcher sets its
     * own flag while the other flag is already true.
     */
    private boolean phoneValid, pwdValid;

    /**
     * Toggle that switches the password between masked and plain text; it is shown when the
     * password field gains focus or holds text.
     */
    ToggleButton showPwdToggle;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so the token posted from onResult is handled there.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is acted on; its obj is the access token string sent from onResult.
            switch (msg.what) {
                case 0:
                    // The dialog is closed before the profile request starts, so loadUserInfo runs
                    // with no dialog on screen.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    loadUserInfo(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back leads to LoginMainActivity instead of just popping this screen, and finish keeps
        // this screen off the back stack.
        AppUtils.hideSoftKeyboard(getApplicationContext());
        startActivity(new Intent(LoginActivity.this, LoginMainActivity.class));
        LoginActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // init ui
        initViews();
    }

    @Override
    protected void onResume() {
        // The keyboard is opened on every resume and closed (hideSoftKeyboard) before each exit
        // from this screen.
        AppUtils.showSoftKeyboard(getApplicationContext());
        super.onResume();
    }

    @Override
    public void OnColorChanged(int color) {

    }

    @SuppressLint("NewApi")
    private void initViews() {
        // The action bar's back listener repeats onBackPressed: it hides the keyboard, opens
        // LoginMainActivity and finishes this screen.
        new ActionBarHelper(LoginActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.hideSoftKeyboard(getApplicationContext());
                startActivity(new Intent(LoginActivity.this, LoginMainActivity.class));
                LoginActivity.this.finish();
            }
        }, null).setTitle(R.string.mobile_login, this);

        mobileIcon = findViewById(R.id.mobile);
        pwdIcon = findViewById(R.id.pwd);

        phoneEdit = findViewById(R.id.user);
        pwdEdit = findViewById(R.id.edit_pwd);

        mobileLine = findViewById(R.id.line1);
        pwdLine = findViewById(R.id.line2);

        findViewById(R.id.forgot_pwd).setOnClickListener(this);
        showPwdToggle = findViewById(R.id.get_code_btn);
        loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(this);
        // Starting state: the password stays disabled until a phone character is typed, and login
        // stays disabled until both flags are true.
        pwdEdit.setEnabled(false);
        loginButton.setEnabled(false);
        loginButton.setTextColor(getResources().getColor(R.color.white_text));

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone, including deleting it, empties the password; an empty
                // phone also disables the password field.
                if (s.length() > 0) { // 输入手机号码
                    pwdEdit.setText("");
                    pwdEdit.setEnabled(true);
                } else {
                    pwdEdit.setEnabled(false);
                    pwdEdit.setText("");
                }
                // Only the trimmed length is checked here, at least 11 characters; the real number
                // format is checked later by AppUtils.isMobileNumber in attemptLogin. Example: ten
                // digits keep login disabled, and the eleventh sets phoneValid and enables login
                // only if pwdValid is already true.
                if (phoneEdit.getText().toString().trim().length() >= 11) {
                    if (pwdValid) {
                        loginButton.setEnabled(true);
                    }
                    phoneValid = true;
                } else {
                    phoneValid = false;
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(getResources().getColor(R.color.white_text));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text through
                // HideReturnsTransformationMethod; unchecked masks it again with
                // PasswordTransformationMethod.
                if (isChecked) {
                    showPwdToggle.setChecked(true);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());// 跳转到句尾
                } else {
                    showPwdToggle.setChecked(false);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus only changes styling: the selected icon and the main_level1 underline
                // while focused, the normal icon and normal_text underline otherwise.
                if (hasFocus)
                {
                    mobileIcon.setImageResource(R.drawable.edit_icon_cellphone_sel);
                    mobileLine.setBackgroundColor(getResources().getColor(R.color.main_level1));
                } else
                {
                    mobileIcon.setImageResource(R.drawable.edit_icon_cellphone_nor);
                    mobileLine.setBackgroundColor(getResources().getColor(R.color.normal_text));
                }
            }

        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    pwdIcon.setImageResource(R.drawable.edit_icon_code_sel);
                    pwdLine.setBackgroundColor(getResources().getColor(R.color.main_level1));
                    // Focusing the password shows the toggle even when the field is empty; only
                    // the password watcher hides it again.
                    showPwdToggle.setVisibility(View.VISIBLE);
                } else
                {
                    pwdIcon.setImageResource(R.drawable.edit_icon_code_nor);
                    pwdLine.setBackgroundColor(getResources().getColor(R.color.normal_text));
                }
            }

        });

        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toggle is visible only while the password holds at least one character.
                if (pwdEdit.getText().toString().length() > 0) {
                    showPwdToggle.setVisibility(View.VISIBLE);
                } else {
                    showPwdToggle.setVisibility(View.INVISIBLE);
                }

                // The lower bound of 6 matches attemptLogin, but the upper bound of 20 is checked
                // only there. Example: a 25-character password enables the button, and the click
                // then shows error_pwd.
                if (s.length() >= 6) {
                    pwdValid = true;
                    if (phoneValid) {
                        loginButton.setEnabled(true);
                    }
                } else {
                    pwdValid = false;
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(getResources().getColor(R.color.white_text));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // Clicks that ClickGuard.isRapidClick reports as too close together are dropped, so
            // one tap sends at most one request.
            if (ClickGuard.isRapidClick())
                return;
            // Checked before attemptLogin, so no dialog is shown and no request is built while
            // offline.
            if (!(AppUtils.isNetworkAvailable(LoginActivity.this))) {
                AppUtils.showSingleToast(getString(R.string.Network_error));
                return;
            } else {
                attemptLogin();
            }
        } else if (v.getId() == R.id.forgot_pwd) {
            // Forgot-password reuses RegisterActivity1 and passes type 1 to select that flow; this
            // screen is finished after the keyboard is hidden.
            Intent fIntent = new Intent(LoginActivity.this, RegisterActivity1.class);
            fIntent.putExtra("type", 1);
            startActivity(fIntent);
            AppUtils.hideSoftKeyboard(getApplicationContext());
            LoginActivity.this.finish();
        }
    }

    /**
     * Validates the login form and starts the login request. If the phone number or the
     * password is invalid, an error is shown and no login attempt is made.
     */
    private void attemptLogin() {
        // Store values at the time of the login attempt.
        String phone = phoneEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();

        // phone and pwd come from getText().toString(), so the input reaches these checks as
        // strings and an empty field fails the format or length check.
        if (phone != null && AppUtils.isMobileNumber(phone) && pwd != null
        		&& ((pwd.length() >= 6) & (pwd.length() <= 20))) {
            // The dialog is assigned to the shared field before the request starts, so every
            // callback of requestLogin can dismiss it.
            progressDialog = AppUtils.showLoadingDialog(LoginActivity.this, true, getString(R.string.logining), null);
            requestLogin(phone, pwd);

        } else {
            // The phone error takes priority; the password error is shown only when the phone
            // passes the format check.
            if (phone == null || !AppUtils.isMobileNumber(phone)) {
                AppUtils.showSingleToast(getString(R.string.error_nobile));
            } else {
                if (pwd == null || pwd.length() > 20 || pwd.length() < 6) {
                    AppUtils.showSingleToast(getString(R.string.error_pwd));
                }
            }
        }
    }

    private void requestLogin(final String userName, final String pwd) {
        // Form fields for an OAuth2 password grant: client id and secret from ApiUrls, grant_type
        // password, the phone as username, and AppUtils.md5 of the typed password instead of the
        // plain text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", ApiUrls.CLIENT_ID);
        params.put("client_secret", ApiUrls.CLIENT_SECRET);
        params.put("grant_type", "password");
        params.put("username", userName);
        params.put("password", AppUtils.md5(pwd));

        try {
            // The three failure callbacks behave alike: each shows Network_error and dismisses the
            // dialog if it is showing; onError also logs the message.
            HttpClientManager.postFormAsync(ApiUrls.TOKEN_URL, new HttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(okhttp3.Call request, Exception e) {
                    DebugLog.logErrorWithTag("Acmesoft", "onError = " + e.getMessage());
                    AppUtils.showSingleToast(LoginActivity.this.getString(R.string.Network_error));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Request request, Exception exception) {

                    AppUtils.showSingleToast(LoginActivity.this.getString(R.string.Network_error));
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailureWithCode(Request request, Exception exception, int statusCode) {

                    AppUtils.showSingleToast(LoginActivity.this.getString(R.string.Network_error));

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public int onResult(String response, int statusCode) {
                    DebugLog.logError("devuser" + statusCode);
                    if (statusCode >= 200 && statusCode < 300) {// ok
                        try {
                            JSONObject json = new JSONObject(response);
                            String access_token = json.optString("access_token");
                            AppPrefs.getInstance().setAccessTokenPwd(access_token);
                            AppPrefs.getInstance().setRefreshToken(json.optString("refresh_token"));
                            // The dialog is not dismissed on this path; messageHandler does it on
                            // the main thread right before loadUserInfo.
                            messageHandler.obtainMessage(0, access_token).sendToTarget();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AppUtils.showToastRes(R.string.web_login_fail);
                        }
                    } else if (statusCode == 400) {
                        // 消除进度条
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A 400 body carries a numeric status field, read with optInt, so a
                        // missing field gives 0. The two account-or-password codes and the frozen
                        // code go to ErrorHandler.showTokenErrorToast; any other code shows
                        // web_login_fail with the number appended, e.g. status 1234 gives the
                        // message followed by 1234.
                        JSONObject json;
                        try {
                            json = new JSONObject(response);
                            int status = json.optInt("status");
                            if (status == GameCodes.accountOrPwdError
                                    || status == GameCodes.accountOrPwdErrorAlt
                                    || status == GameCodes.accountFrozen) {
                                ErrorHandler.showTokenErrorToast(statusCode, response);
                            } else
                                AppUtils.showSingleToast(LoginActivity.this.getString(R.string.web_login_fail)
                                        + status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AppUtils.showToastRes(R.string.web_login_fail);
                    }
                    return statusCode;
                }
            }, params);
        } catch (Exception e) {
            // An exception thrown while starting the request only closes the dialog; no toast is
            // shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void loadUserInfo(final String accessToken) {

        // getBodyStatic returns the body directly, so it is called on this worker thread; Android
        // does not allow network reads on the main thread.
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The token from the token endpoint is sent as the access_token query
                    // parameter of USER_INFO_URL.
                    String params = "?access_token=" + accessToken;
                    String body = HttpClientManager.getBodyStatic(ApiUrls.USER_INFO_URL + params);
                    DebugLog.logError(body);
                    // An empty body ends the thread without a toast or navigation; the dialog is
                    // already gone, so the user stays on this screen.
                    if (TextUtils.isEmpty(body)) {
                        return;
                    }

                    JSONObject userInfo = new JSONObject(body);
                    if (userInfo != null) {
                        // saveUser receives the fields in a fixed order. sex and height use
                        // getString, so a missing key throws and leads to the fail toast, while a
                        // JSON null reads as the string "null" and becomes "-1" or "0.0". A height
                        // with a decimal point is cut before it, e.g. "175.5" gives "175" and
                        // "180" stays "180". Mileage always starts at 0.0f.
                        SportsDao dao = new SportsDao();

                        // The account id is stored in two places, the SportsDao table and
                        // AppPrefs, before the user row is written.
                        String accountObjectId = userInfo.optString("accountId");

                        dao.saveAccountId(accountObjectId);

                        AppPrefs.getInstance().setAccountId(accountObjectId);

                        // Save user info
                        dao.saveUser(accountObjectId, // accountObjectId
                                userInfo.optString("numeroSign"), // 用户编号签
                                userInfo.optString("nickName"), // 用户昵称
                                userInfo.optString("imageUrl"), // 用户头像
                                userInfo.optString("phone"), // 手机号
                                userInfo.optString("email"), // 邮箱
                                userInfo.optString("idCard"), // 身份证号
                                userInfo.getString("sex").equals("null") ? "-1"
                                        : userInfo.getString("sex"), // 性别
                                userInfo.getString("height").equals("null") ? "0.0"
                                        : userInfo.optString("height").indexOf(".") < 0 ? userInfo.optString("height")
                                        : String.valueOf(userInfo.optString("height").substring(0,
                                                userInfo.optString("height").indexOf("."))), // 身高
                                userInfo.optString("qq"), // qq号
                                userInfo.optString("weixin"), // 微信号
                                userInfo.optString("weibo"), // 微博号
                                userInfo.optString("province"), // 省
                                userInfo.optString("city"), // 市
                                userInfo.optString("addressDetail"), // 详细地址
                                userInfo.optString("birthday"), // 出生日期
                                0.0f // mileage
                        );

                    }
                    // Navigation has to run on the UI thread. The cache marks isFirstInApp as
                    // "true" and loginSource as "0", MainActivity is started, and then
                    // ActivityStack.finishAll closes the stacked screens, this one included.
                    LoginActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentTimeMillis());
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            CacheManager.getInstance().storeQuietly("loginSource", "0", DateUtils.getCurrentTimeMillis());
                            AppUtils.hideSoftKeyboard(getApplicationContext());
                            ActivityStack.getInstance().finishAll();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, whether network, JSON parsing, a missing sex or height
                    // key, or the DAO, shows web_login_fail on the UI thread and leaves the user
                    // on this screen.
                    LoginActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AppUtils.showToastRes(R.string.web_login_fail);
                        }
                    });
                }
            }
        });
        // The thread is started and not joined, so the UI stays responsive while the profile
        // loads.
        thread.start();
    }

}
