/*
 * Collects and checks a mobile number, then hands it to the verification-code screen. The get-code
 * button is enabled only while the input has 11 characters and the agreement toggle is checked. On
 * click, the number is validated locally and then checked on a background thread against the
 * registrability endpoint. That thread posts its outcome to the main-thread handler, which either
 * opens RegisterActivity2 with the mode and number or shows a toast. The mode in `type` comes from
 * the intent extras and decides how the server's answer is read, which rows are hidden and where
 * back navigation leads.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册页面（填写手机号码）
 */
public class RegisterActivity1 extends BaseActivity implements OnClickListener {
    ActionBarHelper titleBar;
    Bundle extras;
    private Button getCodeButton;
    private ClearEditText phoneEdit;
    private ToggleButton agreeToggle;
    private TextView licensingText;
    private TextView hintText;

    private ImageView mobileIcon;
    private TextView divider;


    String mobileCopy;
    String mobileInput;
    String pendingMobile;
    String registerToken;
    String areaCode;
    String userName;
    String password;
    String nickName;
    String email;
    String sessionId;
    String smsCode;
    String deviceId;
    String inviteCode;
    String referrer;
    ProgressDialog progressDialog;
    int type = 0; // 0表示注册，不需要判断手机是否注册，1表示检查手机是否注册，2表示绑定手机
    boolean boundType;// true：由绑定流程进入，返回时不打开登录页

    /**
     * Runs on the main thread and receives the outcome posted by the checkMobile worker thread;
     * VALID_MOBILE carries the number in msg.obj, the other codes carry no data the handler reads.
     */
    @SuppressLint("NewApi")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VALID_MOBILE:
                    openNextStep(msg.obj.toString());
                    break;
                case INVALID_MOBILE:
                    dismissProgress();
                    // In bind mode (type 2) an already-registered number is reported as already
                    // bound; every other mode reports it as already registered.
                    if (type == 2)
                        AppUtils.showSingleToast(getString(R.string.binded_current));
                    else
                        AppUtils.showSingleToast(getString(R.string.mobile_registered));
                    break;
                case UNREGISTERED_MOBILE:
                    dismissProgress();
                    AppUtils.showSingleToast(getString(R.string.mobile_not_registered));
                    break;
                case NET_ERROR:
                    dismissProgress();
                    AppUtils.showSingleToast(getString(R.string.Network_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register1);
        initViews();
    }

    private void initViews() {
        ActionBarHelper actionBar = new ActionBarHelper(this, new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title-bar back: type 2 just finishes, type 1 clears the stack and opens
                // LoginActivity, and any other type opens LoginMainActivity unless boundType is
                // set.
                if (type != 2) {
                    if (type == 1) {
                        ActivityStack.getInstance().clearStack();
                        startActivity(new Intent(RegisterActivity1.this, LoginActivity.class));
                    }else {
                        if(!boundType){// 不是从绑定流程进入
                            ActivityStack.getInstance().clearStack();
                            startActivity(new Intent(RegisterActivity1.this, LoginMainActivity.class));
                        }
                    }
                }
                finish();
            }
        }, null);
        actionBar.setTitle(R.string.fill_mobile, this);

        mobileIcon = findViewById(R.id.mobile);
        agreeToggle = findViewById(R.id.agree_pro_iv);
        phoneEdit = findViewById(R.id.register_phone_edit);
        divider = findViewById(R.id.line1);
        getCodeButton = findViewById(R.id.btn_getcode);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.white_text));

        // clearStack runs here, before onResume inserts this activity at index 0 of the same stack
        // list.
        ActivityStack.getInstance().clearStack();
        hintText = findViewById(R.id.register_hint_text);

        actionBar.setTitle(R.string.fill_mobile, this);

        // Without extras, type stays at its field default 0 (registration) and boundType stays
        // false.
        extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type");
            boundType = extras.getBoolean("boundType",false);
            if (type == 1) {// 忘记密码
                findViewById(R.id.register_linear2).setVisibility(View.GONE);
                hintText.setText(getString(R.string.register_hint_text_type1));
            } else if (type == 2) {// 绑定手机
                findViewById(R.id.register_linear2).setVisibility(View.GONE);
            }else if (type == 4) {// 修改绑定手机
                findViewById(R.id.register_linear2).setVisibility(View.GONE);
                actionBar.setTitle(R.string.fill_new_phone, this);
            } else {
                // Any unrecognised type, for example 3, is folded into plain registration so later
                // checks only see 0, 1, 2 or 4.
                type = 0;
            }
        }
        licensingText = findViewById(R.id.register_software_licensing);

        getCodeButton.setOnClickListener(this);
        licensingText.setOnClickListener(this);

        getCodeButton.setEnabled(false);
        agreeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                // A tick is accepted only once 11 characters are typed; otherwise the toggle is
                // forced back off. Unticking re-enters this listener once with false, which lands
                // in this same else branch and makes no further change.
                if (isCheck && phoneEdit.getText().toString().length() == 11) {
                    agreeToggle.setChecked(true);
                    getCodeButton.setEnabled(true);
                } else {
                    agreeToggle.setChecked(false);
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(getResources().getColor(R.color.white_text));
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is the only check here; the number's format is validated later in onClick
                // with isMobileNumber.
                if (s.length() == 11) {
                    if (agreeToggle.isChecked())
                        getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Switches the phone icon and underline colour between selected and normal styles as focus
        // moves.
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mobileIcon.setImageResource(R.drawable.edit_icon_cellphone_sel);
                    divider.setBackgroundColor(getResources().getColor(
                            R.color.main_level1));
                }else{
                    mobileIcon.setImageResource(R.drawable.edit_icon_cellphone_nor);
                    divider.setBackgroundColor(getResources().getColor(
                            R.color.normal_text));
                }
                
            }
        });
    }

    @Override
    protected void onResume() {
        AppUtils.showSoftKeyboard(getApplicationContext());
        // Inserting at index 0 puts this activity at the front of the shared stack list, the
        // position RegisterActivity2's back handling relies on when it removes index 1.
        ActivityStack.getInstance().getStack().add(0, this);
        super.onResume();
    }

    @Override
    public void OnColorChanged(int color) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode:
                // Taps inside the ClickGuard rapid-click window are ignored, so a double tap does
                // not start two checks.
                if (!ClickGuard.isRapidClick()) {
                    String phone = phoneEdit.getText().toString();
                    if (!"".equals(phone)) {
                        if (AppUtils.isMobileNumber(phone)) {
                            // Checks run in order: empty input, then number format, then network
                            // availability; only when all pass is a request started.
                            if (!AppUtils.isNetworkAvailable(this)) {
                                AppUtils.showSingleToast(getString(R.string.Network_error));
                                return;
                            }
                            try {
                                checkMobile(phone);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.showSingleToast(getString(R.string.error_mobile));
                        }
                    } else {
                        AppUtils.showSingleToast(getString(R.string.null_mobile));
                    }
                }
                break;
            case R.id.register_software_licensing:
                startActivity(new Intent(this, LicensingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 判断电话是否注册
     * 
     * @throws Exception
     */
    private void checkMobile(final String mobile) throws Exception {
        // The request runs on a new thread so the network call stays off the UI thread; it reports
        // back only through handler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", mobile);
                    // The access token is appended straight onto the URL, and the number is sent
                    // as the "phone" parameter.
                    String resultData = HttpClientManager
                            .getBodyWithParams(ApiUrls.CHECK_REGISTRABLE_URL + AppPrefs.getInstance().getAccessToken(),
                                    params);
                    DebugLog.logError(resultData);
                    // An empty body counts as a network error. Non-JSON text or a missing
                    // "registrable" key makes the JSON calls throw, which the catch below also
                    // turns into NET_ERROR.
                    if (!TextUtils.isEmpty(resultData)) {
                        JSONObject jsonObject = new JSONObject(resultData);
                        // Forgot-password mode (type 1) reads the answer in reverse: it proceeds
                        // only for a registered number. For example, registrable=true gives
                        // UNREGISTERED_MOBILE in type 1 but VALID_MOBILE in type 0, 2 or 4.
                        boolean enableRegister = jsonObject.getBoolean("registrable");
                        if (enableRegister) {// 手机号码未注册
                            if (type == 1) {// 忘记密码
                                handler.obtainMessage(UNREGISTERED_MOBILE).sendToTarget();
                            }else {
                                handler.obtainMessage(VALID_MOBILE, mobile).sendToTarget();
                            }
                        } else {// 手机号码已注册
                            if (type == 1) {// 忘记密码
                                handler.obtainMessage(VALID_MOBILE, mobile).sendToTarget();
                            } else {
                                handler.obtainMessage(INVALID_MOBILE, mobile).sendToTarget();
                            }
                        }
                    } else {
                        handler.obtainMessage(NET_ERROR).sendToTarget();
                    }

                } catch (Exception e) {
                    // Any failure during the request or parsing ends in the same network-error
                    // toast.
                    e.printStackTrace();
                    handler.obtainMessage(NET_ERROR).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * These are constant variables (private final with a literal initializer), which is what lets
     * them serve as case labels in the handler's switch even though they are declared after it.
     */
    private final int VALID_MOBILE = 0;
    private final int INVALID_MOBILE = 1;
    private final int UNREGISTERED_MOBILE = 2;
    private final int NET_ERROR =3; 

    @Override
    public void onBackPressed() {
        // Unlike the title-bar handler, this does not clear the stack and does not treat type 2
        // separately; type 2 opens LoginMainActivity unless boundType is set.
        if (type == 1) {
            startActivity(new Intent(this, LoginActivity.class));
        }else {
            if(!boundType){// 不是从绑定流程进入
                startActivity(new Intent(this, LoginMainActivity.class));
            }
        }
        finish();
    }

    /**
     * 打开下一步，输入验证码页面
     * 
     * @param mobile
     */
    private void openNextStep(String mobile) {
        // The mode is forwarded so the next screen knows which flow it belongs to. This activity
        // is not finished, so it stays behind the code screen.
        Intent intent = new Intent(this, RegisterActivity2.class);

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("mobile", mobile);
        intent.putExtras(bundle);
        startActivity(intent);
        AppUtils.hideSoftKeyboard(getApplicationContext());
    }

    /**
     * 去除进度条
     */
    private void dismissProgress() {
        // The null check keeps this harmless when no dialog exists, and isShowing avoids
        // dismissing a dialog that is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
