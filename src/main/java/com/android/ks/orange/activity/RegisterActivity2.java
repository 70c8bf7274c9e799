/*
 * Verifies a mobile number by SMS code and then routes on by mode. It reads "mobile" and "type"
 * from extras, starts the SMS SDK and registers an event handler that forwards each SDK callback
 * to verifyHandler on the main thread. A one-second Timer decrements the static countdownSeconds
 * and posts to countdownHandler, which refreshes the countdown or restores the resend button.
 * Typing four characters submits the code, and a successful check sets codeVerified, which the
 * next button requires. The next step depends on type: 3 returns to RegisterActivity1 to enter a
 * new number, 4 binds the number on the server, and other values open RegisterActivity3.
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ErrorMessages;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册页面（输入验证码）
 */
public class RegisterActivity2 extends BaseActivity implements OnClickListener {
    ActionBarHelper titleBar;
    Bundle extras;
    private Button nextButton;
    private Button getCodeButton;
    private TextView countText;
    private EditText codeEdit;
    private TextView hintText;
    private TextView divider;
    ImageView codeIcon;
    private String mobile;
    private int type;
    private Timer timer;
    /**
     * Set only by a successful SUBMIT_VERIFICATION_CODE callback; the next button refuses to
     * continue until it is true.
     */
    boolean codeVerified = false;
    /**
     * Limits the send toasts to one per request: the first send success or error toasts and sets
     * this, and later ones stay silent until a manual resend clears it.
     */
    private boolean codeSent = false;

    /**
     * Static so the countdown handler updates the views of the current page; onCreate sets it and
     * onDestroy clears it only if it still points to this instance.
     */
    private static RegisterActivity2 instance;
    private static String appKey = "YOUR_SMSSDK_APP_KEY";
    private static String appSecret = "YOUR_SMSSDK_APP_SECRET";
    /**
     * Written in onDestroy and read in onCreate to tell whether a reopened page is for the same
     * number as the countdown still pending.
     */
    private static String lastMobile;
    /**
     * Static, so it outlives the activity. 60 means no countdown is pending, and any other value
     * means a code was recently sent. Flows that finish successfully reset it to 60.
     */
    private static long countdownSeconds = 60L;

    /**
     * 0x123 marks the end of the countdown: it restores the resend button, hides the counter,
     * resets the count to 60 and stops this page's timer. 0x124 shows the remaining seconds and
     * hides the button.
     */
    private Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0x123) {
                instance.getCodeButton.setText(getString(R.string.not_receive_code));
                instance.countText.setVisibility(View.GONE);
                instance.getCodeButton.setVisibility(View.VISIBLE);
                countdownSeconds = 60L;
                timer.cancel();
            } else if (msg.what == 0x124) {
                instance.countText.setText(countdownSeconds + "s");
                instance.countText.setVisibility(View.VISIBLE);
                instance.getCodeButton.setVisibility(View.GONE);
            }
        }
    };
    private EventHandler eventHandler;

    /**
     * Receives the bindMobile outcome from its worker thread: 6 means success, 7 covers both a
     * server refusal and an exception.
     */
    Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // CLEAR_TOP with SINGLE_TOP returns to an existing BindAccountActivity, if one is in
            // the task, instead of stacking a new one. The count is reset so the next visit sends
            // a fresh code.
            if (msg.what == 6) {
                Intent intent = new Intent(RegisterActivity2.this, BindAccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                countdownSeconds = 60L;
                AppUtils.hideSoftKeyboard(getApplicationContext());
                AppUtils.showSingleToast(getResources().getString(R.string.change_mobile_success));
            }else if(msg.what == 7){
                AppUtils.showSingleToast(getResources().getString(R.string.Network_error_bind));
            }
        }
    };

    /**
     * Unpacks the SDK callback posted by eventHandler: arg1 is the event, arg2 the result code,
     * obj the data or error.
     */
    Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // A successful submit stops the countdown and leaves the button visible but disabled
            // with the success text, so no further resend is possible.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功,验证通过
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.code_check_success),
                            Toast.LENGTH_SHORT).show();
                    countdownSeconds = 60L;
                    getCodeButton.setText(getString(R.string.code_check_success));
                    getCodeButton.setVisibility(View.VISIBLE);
                    getCodeButton.setEnabled(false);
                    countText.setVisibility(View.GONE);
                    if (timer != null)
                        timer.cancel();
                    codeVerified = true;
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 验证码发送成功
                    // Show the success toast only for the first confirmation of this send.
                    if (!codeSent) {
                        AppUtils.showSingleToast(getResources().getString(
                                R.string.code_send_success));
                    }
                    codeSent = true;
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                // Errors are toasted only while codeSent is false. Any error arriving after it is
                // set, including one after a send already succeeded, shows nothing.
                if (!codeSent) {
                    try {
                        ((Throwable) data).printStackTrace();
                        Throwable throwable = (Throwable) data;
                        // The error's message is parsed as JSON. A positive "status" is mapped
                        // through ErrorMessages, and an empty mapping, a status of 0 or below, or
                        // any parse failure all fall back to code_send_fail.
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");// 错误描述
                        int status = object.optInt("status");// 错误代码
                        DebugLog.logError("status11:::" + status + "des:" + des.toString());
                        if (status > 0) {
                            String errorMsg = ErrorMessages.smsErrorMessage(status);
                            if (!"".equals(errorMsg)) {
                                AppUtils.showSingleToast(errorMsg);
                            } else {
                                AppUtils.showSingleToast(getResources().getString(
                                        R.string.code_send_fail));
                            }
                        } else {
                            AppUtils.showSingleToast(getResources().getString(
                                    R.string.code_send_fail));
                        }
                    } catch (Exception e) {
                        AppUtils.showSingleToast(getResources().getString(R.string.code_send_fail));
                    }
                }
                // Set after an error too, so a repeated error for the same request is not toasted
                // twice.
                codeSent = true;

            } else {
                ((Throwable) data).printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register2);

        // Must be set before startCountdown runs, because the timer's first tick fires immediately
        // and countdownHandler reaches the views through instance.
        instance = this;
        titleBar = new ActionBarHelper(this, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume inserted this page at index 1 of the shared stack, or at index 0 when
                // the list was empty. Removing index 1 undoes that, and the catch covers a list
                // too short for it.
                try {
                    ActivityStack.getInstance().getStack().remove(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, null);

        // Extras are required here; the page expects both "mobile" and "type".
        extras = getIntent().getExtras();
        mobile = extras.getString("mobile");
        type = extras.getInt("type");
        titleBar.setTitle(R.string.fill_in_code, this);
        setupViews();

    }

    private void setupViews() {
        codeIcon = findViewById(R.id.code);
        divider = findViewById(R.id.line1);
        countText = findViewById(R.id.count);
        nextButton = findViewById(R.id.security_next_btn);
        getCodeButton = findViewById(R.id.get_code_btn);
        getCodeButton.setOnClickListener(this);
        hintText = findViewById(R.id.security_hint_text);
        codeEdit = findViewById(R.id.code_hint_edit);
        hintText.setText(getString(R.string.security_hint_text) + mobile);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        nextButton.setTextColor(getResources().getColor(R.color.white_text));

        SMSSDK.initSDK(this, appKey, appSecret);
        /** 把短信SDK的回调转发到主线程处理 */
        eventHandler = new EventHandler() {
            // Called by the SDK, possibly off the main thread, so it only copies event, result and
            // data into a Message for verifyHandler.
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                verifyHandler.sendMessage(msg);
            }
        };
        /** SDK提供的注册监听接口 */
        SMSSDK.registerEventHandler(eventHandler);

        // A count of 60 means nothing is pending, so a code is requested. A reduced count means a
        // recent send; the request is repeated only if the number differs from lastMobile.
        // Example: leaving at 42 s and reopening for the same number sends nothing and resumes
        // from 42.
        if (countdownSeconds == 60L) {// 第一次进入页面
            SMSSDK.getVerificationCode("86", mobile);
        } else {
            if (!lastMobile.equals(mobile)) {// 修改手机号码
                countdownSeconds = 60L;
                SMSSDK.getVerificationCode("86", mobile);
            }
        }

        // Starts on every open; for the same number it continues from the preserved static count.
        startCountdown();
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching exactly four characters submits the code at once. The result arrives
                // later through verifyHandler, so enabling the button does not mean the code is
                // verified yet.
                if (s.length() == 4) {
                    nextButton.setEnabled(true);
                    SMSSDK.submitVerificationCode("86", mobile, codeEdit.getText().toString());
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.white_text));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    codeIcon.setImageResource(R.drawable.edit_icon_message_sel);
                    divider.setBackgroundColor(getResources().getColor(
                            R.color.main_level1));
                }else{
                    codeIcon.setImageResource(R.drawable.edit_icon_message_nor);
                    divider.setBackgroundColor(getResources().getColor(
                            R.color.normal_text));
                }
                
            }
        });
    }

    /**
     * Each call creates a new Timer. Ticks run on the timer thread and only post messages to
     * countdownHandler.
     */
    private void startCountdown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The delay of 0 makes the first tick immediate, so starting from 60 the counter
                // shows 59s at once. Counts below zero post nothing.
                countdownSeconds--;
                if (countdownSeconds == 0L) {
                    countdownHandler.sendEmptyMessage(0x123);
                } else if (countdownSeconds > 0L) {
                    countdownHandler.sendEmptyMessage(0x124);
                }
            }
        }, 0, 1000);
    }

    @Override
    protected void onResume() {
        AppUtils.showSoftKeyboard(getApplicationContext());
        // Math.min keeps the index valid: index 1 after RegisterActivity1, or index 0 if the list
        // is empty.
        ActivityStack.getInstance().getStack().add(Math.min(1, ActivityStack.getInstance().getStack().size()), this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        if (eventHandler != null)
            SMSSDK.unregisterEventHandler(eventHandler);
        // Stops the timer and drops queued countdown messages so no tick reaches this page's views
        // after destruction. countdownSeconds is left as it is so a reopened page can resume it.
        countdownHandler.removeCallbacksAndMessages(null);
        if (instance == this)
            instance = null;
        // Remembers the number so onCreate can tell a reopened page for the same number from one
        // for a changed number.
        lastMobile = mobile;
    }

    @Override
    public void OnColorChanged(int color) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                // Restarts the countdown and requests a new code. Clearing codeSent lets the
                // result of this new request show its toast.
                startCountdown();
                SMSSDK.getVerificationCode("86", mobile);
                getCodeButton.setVisibility(View.GONE);
                codeSent = false;
                break;

            case R.id.security_next_btn:
                if (!ClickGuard.isRapidClick()) {
                    // Uses the flag set by verifyHandler rather than the typed text, so four
                    // characters alone are not enough to continue.
                    if (codeVerified) {
                        if (type == 3) {// 手机绑定
                            // After the current number is verified (type 3), RegisterActivity1 is
                            // reopened in type 4 with boundType so a new number can be entered.
                            // That number returns here as type 4 and is then bound.
                            Intent intent = new Intent(this, RegisterActivity1.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("boundType", true);
                            startActivity(intent);
                            AppUtils.hideSoftKeyboard(getApplicationContext());
                            countdownSeconds = 60L;
                            finish();
                        } else if(type == 4){//修改绑定手机
                            // Binding runs on a background thread; the user sees feedback only
                            // when bindHandler receives 6 or 7.
                            bindMobile("phone", mobile);
                        }else {
                            // Every type other than 3 and 4 continues to RegisterActivity3 with
                            // the same mode and number. The count is reset so a later visit
                            // requests a fresh code.
                            Intent intent = new Intent(this, RegisterActivity3.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", type);
                            bundle.putString("mobile", mobile);
                            intent.putExtras(bundle);
                            AppUtils.hideSoftKeyboard(getApplicationContext());
                            startActivity(intent);
                            finish();
                            countdownSeconds = 60L;
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.code_check_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定手机
     * 
     * @param key
     * @param mobile
     */
    private void bindMobile(final String key, final String mobile) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The body is a one-field JSON object whose key is the field name passed in,
                    // "phone" in the only call here.
                    final JSONObject params = new JSONObject();
                    params.put(key, mobile);

                    // The token is sent as an access_token query parameter, and the call's return
                    // value is compared against the text "200".
                    final String result = HttpClientManager.patchJsonIfOk(ApiUrls.BIND_PHONE_URL + "?"
                            + "access_token=" + AppPrefs.getInstance().getAccessTokenPwd(), params);
                    DebugLog.logError(result);

                    if (result != null && result.equals("200")) {
                        // Only after the server accepts the change is the same field updated in
                        // the local user record through SportsDao, before success is signalled.
                        new SportsDao().updateUserField(key, mobile);
                        bindHandler.obtainMessage(6).sendToTarget();
                    } else {
                        bindHandler.obtainMessage(7).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bindHandler.obtainMessage(7).sendToTarget();
                }
            }
        }).start();
    }
}
