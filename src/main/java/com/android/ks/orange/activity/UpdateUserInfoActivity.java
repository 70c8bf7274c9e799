/*
 * Collects sex, birthday, height and weight for the user's profile and sends them to the server.
 * initViews reads the locally stored user row from SportsDao, fills the four labels and records in
 * fieldFilled which values are known. changeBtnState enables the OK button only when all four are
 * known. The picker dialogs update a label, changedValues (or weightValue) and fieldFilled. OK
 * sends the values as a PATCH on a background thread; on "200" it writes them back to SportsDao
 * and signals 291, which dismisses the progress dialog, sets a JPush gender tag, stores the
 * "isFirstInApp" flag and finishes. Back must be pressed twice within three seconds, and then it
 * closes every activity in ActivityStack.
 */
package com.android.ks.orange.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.BirthdayPickerDialog;
import com.android.ks.orange.views.HeightPickerDialog;
import com.android.ks.orange.views.WeightPickerDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity {

    RelativeLayout sexLayout, bornLayout, heightLayout, weightLayout;

    ActionBarHelper titleBar;
    private SportsDao userInfoStore;
    /**
     * Keys are "sex", "birthday", "height" and "weight"; a value is true once that field has a
     * usable value, and the map drives the OK button.
     */
    private HashMap<String, Boolean> fieldFilled = new HashMap<String, Boolean>();
    private TextView heightView, birthdayView, weightView, sexView, okView;
    /**
     * The weight as a bare number without its unit. It comes from the label when the weight picker
     * opens, or from the picker, and goes into the request only at submit time.
     */
    private String weightValue;
    /**
     * Holds only values picked during this visit, keyed by the field names sent to the server; it
     * is serialized as the request body, so stored values that were not re-picked are not resent.
     */
    private HashMap<String, String> changedValues = new HashMap<String, String>();
    /**
     * Row returned by SportsDao.getUserData; positions 8, 16, 9 and 17 are read as sex, birthday,
     * height and weight.
     */
    Object[] userInfoValues;
    /**
     * Position in the sex dialog list: 0 for male, 1 for female. It also preselects the dialog
     * item and picks the JPush tag.
     */
    int gender;
    private ProgressDialog progressDialog;
    private int count = 0;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always just shows the toast.
     */
    private long lastBackPressTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_wha_ifo);
        initViews();
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // 291 means the upload succeeded and 293 means it failed; both paths dismiss the
            // progress dialog, and any other code is ignored.
            if (msg.what == 291) {
                finishUpdate();
            }
            if (msg.what == 293) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtils.showSingleToast(getResources().getString(R.string.update_info_fail));
            }
        }
    };

    private void finishUpdate() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Runs only after a successful upload, so the tag matches the gender the server just
        // accepted.
        setJPushTags();
        // Marks the "isFirstInApp" entry as "true", stamped with the current time, before the
        // screen closes.
        CacheManager.getInstance().storeQuietly("isFirstInApp", "true", DateUtils.getCurrentTimeMillis());
        finish();
    }

    private void setJPushTags() {
        // Gender index 0 maps to the male string and any other value to the female string; the set
        // with that single tag is passed to JPush with no callback.
        String gender = this.gender == 0 ? getString(R.string.male) : getString(R.string.female);
        Set<String> set = new HashSet<String>();
        set.add(gender);
        JPushInterface.setTags(this, set, null);
    }

    private void initViews() {
        userInfoStore = new SportsDao();
        userInfoValues = userInfoStore.getUserData();
        RelativeLayout weightRow = findViewById(R.id.rl_weight);
        RelativeLayout heightRow = findViewById(R.id.rl_height);
        RelativeLayout bornRow = findViewById(R.id.rl_born);
        sexLayout = findViewById(R.id.rl_sex);

        heightView = findViewById(R.id.tv_height);
        birthdayView = findViewById(R.id.tv_birthday);
        weightView = findViewById(R.id.tv_weight);
        sexView = findViewById(R.id.tv_sex);
        okView = findViewById(R.id.tv_ok);

        weightRow.setOnClickListener(clickListener);
        heightRow.setOnClickListener(clickListener);
        bornRow.setOnClickListener(clickListener);
        sexLayout.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);

        titleBar = new ActionBarHelper(this, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        titleBar.setTitle(R.string.fill_info, this);
        titleBar.setRightIcon(R.drawable.icon_help);

        // A stored value counts as filled only if its string is neither "null" nor empty, and for
        // height and weight also not "0.0". Stored sex "0" means female and sets gender 1; "1"
        // means male and sets gender 0; any other value shows not_input and stays unfilled. For
        // example, a stored height of "172.0" is shown as "172.0" followed by the cm unit.
        if (userInfoValues != null && userInfoValues.length > 2) {
            if (!userInfoValues[8].toString().equals("null") && userInfoValues[8].toString().length() > 0) {
                if (userInfoValues[8].toString().equals("0")) {
                    gender = 1;
                    sexView.setText(getResources().getString(R.string.female));
                    fieldFilled.put("sex", true);
                    changeTextColor(sexView);
                } else if (userInfoValues[8].toString().equals("1")) {
                    gender = 0;
                    sexView.setText(getString(R.string.male));
                    fieldFilled.put("sex", true);
                    changeTextColor(sexView);
                } else {
                    sexView.setText(getString(R.string.not_input));
                    fieldFilled.put("sex", false);
                }
            } else {
                fieldFilled.put("sex", false);
            }

            if (!userInfoValues[16].toString().equals("null") && userInfoValues[16].toString().length() > 0) {
                birthdayView.setText(userInfoValues[16].toString());
                changeTextColor(birthdayView);
                fieldFilled.put("birthday", true);
            } else {
                birthdayView.setText(getString(R.string.not_input));
                fieldFilled.put("birthday", false);
            }

            if (!userInfoValues[9].toString().equals("null") && !userInfoValues[9].toString().equals("0.0") && userInfoValues[9].toString().length() > 0) {
                heightView.setText(userInfoValues[9].toString() + getResources().getString(R.string.cm_unit));
                fieldFilled.put("height", true);
                changeTextColor(heightView);
            } else {
                heightView.setText(getResources().getString(R.string.not_input));
                fieldFilled.put("height", false);
            }

            if (!userInfoValues[17].toString().equals("null") && !userInfoValues[17].toString().equals("0.0") && userInfoValues[17].toString().length() > 0) {
                weightView.setText(userInfoValues[17].toString() + getResources().getString(R.string.kg_unit));
                fieldFilled.put("weight", true);
                changeTextColor(weightView);
            } else {
                weightView.setText(getResources().getString(R.string.not_input));
                fieldFilled.put("weight", false);
            }
        } else {
            // With no stored row, all four fields start unfilled, so OK begins disabled.
            fieldFilled.put("sex", false);
            fieldFilled.put("birthday", false);
            fieldFilled.put("height", false);
            fieldFilled.put("weight", false);
        }
        // Applies the loaded state to the OK button before any picker is used.
        changeBtnState();
    }

    /**
     * Net effect: OK is enabled only when every value in fieldFilled is true. Earlier outer passes
     * can only disable. On the last pass each true value enables until a false one disables and
     * breaks, so one false anywhere, in any map order, leaves it disabled. An empty map leaves the
     * button unchanged.
     */
    public void changeBtnState() {
        for (int i = 0; i < fieldFilled.size(); i++) {
            for (Boolean value : fieldFilled.values()) {
                if (!value) {
                    okView.setEnabled(false);
                    break;
                }

                if (value && i == fieldFilled.size() - 1) {
                    okView.setEnabled(true);
                }
            }
        }
    }

    public void changeTextColor(TextView view) {
        if (view != null) {
            view.setTextColor(getResources().getColor(R.color.main_level1));
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_sex: // 选择性别
                    showGenderDialog();
                    break;
                case R.id.rl_height: // 选择身高
                    // The label is the number followed by the unit, so the last two characters are
                    // cut off to give the picker just the number. An unfilled label starts the
                    // picker at "170" instead.
                    String heightText = heightView.getText().toString();
                    String initialHeight;
                    if (heightText.equals(getResources().getString(R.string.not_input)))
                        initialHeight = "170";
                    else
                        initialHeight = heightText.substring(0, heightText.length() - 2);
                    // The dialog's button listener is empty and onCancel does nothing, so
                    // cancelling keeps the previous label and state.
                    new HeightPickerDialog(UpdateUserInfoActivity.this, initialHeight, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show(new HeightPickerDialog.OnHeightSelectedListener() {
                        @Override
                        public void onHeightSelected(String height) {
                            heightView.setText(height + getResources().getString(R.string.cm_unit));
                            changedValues.put("height", height);
                            fieldFilled.put("height", true);
                            changeBtnState();
                            changeTextColor(heightView);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case R.id.rl_weight: // 选择体重
                    // Same two-character unit strip as height; a label of not_input or "0.0" makes
                    // the picker start at "60.0". The picked weight is kept in weightValue rather
                    // than changedValues.
                    weightValue = weightView.getText().toString();
                    if (!weightValue.equals(getResources().getString(R.string.not_input)) && !weightValue.equals("0.0"))
                        weightValue = weightValue.substring(0, weightValue.length() - 2);
                    else
                        weightValue = "60.0";
                    new WeightPickerDialog(UpdateUserInfoActivity.this, weightValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show(new WeightPickerDialog.OnWeightSelectedListener() {
                        @Override
                        public void onWeightSelected(String weight) {
                            weightView.setText(weight + getResources().getString(R.string.kg_unit));
                            weightValue = weight;
                            fieldFilled.put("weight", true);
                            changeBtnState();
                            changeTextColor(weightView);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case R.id.rl_born: //选择出生年月
                    String birthday = birthdayView.getText().toString();
                    // "1990-08-12" is only the picker's starting date; nothing is stored unless
                    // the user picks a date.
                    if (birthday.equals(getResources().getString(R.string.not_input)))
                        birthday = "1990-08-12";
                    new BirthdayPickerDialog(UpdateUserInfoActivity.this, birthday, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show(new BirthdayPickerDialog.OnBirthdaySelectedListener() {
                        @Override
                        public void onBirthdaySelected(String birthday) {
                            birthdayView.setText(birthday);
                            changedValues.put("birthday", birthday);
                            fieldFilled.put("birthday", true);
                            changeBtnState();
                            changeTextColor(birthdayView);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case R.id.tv_ok:  //完成
                    // Offline, only a toast is shown and no progress dialog appears.
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        submitUserInfo();
                    } else {
                        AppUtils.showSingleToast(getString(R.string.Network_anomaly));
                    }
                    break;
            }
        }
    };

    private void submitUserInfo() {
        // After initViews the map always has four entries, so this check passes. Because OK is
        // enabled only when all four are filled, the weight branch is the one normally taken.
        if (fieldFilled.size() > 0) {
            progressDialog = AppUtils.showLoadingDialog(this, false, getResources().getString(R.string.update_userninfo_now),null);
            if (fieldFilled.get("weight")) {
                try {
                    // Adds the current weightValue to the body, so a weight loaded from storage is
                    // sent even if it was not re-picked, unlike the other three fields.
                    changedValues.put("weight", weightValue);
                    // The map goes through Gson into a JSONObject, so the body has one string
                    // value per key, e.g. {"height":"175","weight":"60.0"}.
                    JSONObject jsn = new JSONObject(new Gson().toJson(changedValues));
                    if (jsn != null) {
                        postUserInfo(jsn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject jsn = new JSONObject(new Gson().toJson(changedValues));
                    if (jsn != null) {
                        postUserInfo(jsn);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setSingleChoiceItems(new String[]{getResources().getString(R.string.male), getResources().getString(R.string.female)}, gender, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 1) {
                            sexView.setText(R.string.female);
                            gender = 1;
                        } else {
                            gender = 0;
                            sexView.setText(R.string.male);
                        }
                        // gender is the list position; the server code is "0" for female.
                        changedValues.put("sex", gender == 1 ? "0" : "1");
                        dialog.dismiss();
                        fieldFilled.put("sex", true);
                        changeBtnState();
                        changeTextColor(sexView);
                    }
                });
        builder.create().show();
    }

    private void postUserInfo(final JSONObject jsn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is the update-user endpoint followed by the stored account id and
                    // the access token as a query parameter.
                    String path = ApiUrls.UPDATE_USER_URL +
                            AppPrefs.getInstance().getAccountId() + "?access_token=" +
                            AppPrefs.getInstance().getAccessTokenPwd();

                    String result = HttpClientManager.patchJsonIfOk(path, jsn);

                    // On "200" every key/value that was sent is written back to the local store,
                    // so SportsDao matches the server before 291 is sent. A non-"200" result or
                    // any exception posts 293 instead, which removes the progress dialog.
                    if (result != null && result.equals("200")) {
                        Iterator<String> iterator = jsn.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jsn.getString(key);
                            userInfoStore.updateUserField(key,value);
                            Log.i("ssss","key"+key+"  value"+value);
                        }
                        handler.sendEmptyMessage(291);
                    } else {
                        handler.sendEmptyMessage(293);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(293);
                }
            }
        }).start();
    }

    private void showHelpDialog() {
        // Uses a themed context for the dialog; the health_ok button in the inflated layout is its
        // only close action besides the system ones.
        final AlertDialog dialog = new AlertDialog.Builder(AppUtils.getThemedContext(this)).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_adduserinfo_help, null);
        dialog.setView(view);
        dialog.show();

        view.findViewById(R.id.health_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void OnColorChanged(int color) {
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never simply leaves this screen. A press more than three seconds after the last
        // prompt shows the toast and restarts the timer; a press within three seconds finishes
        // every activity in ActivityStack. For example, presses at 0 ms and 2000 ms exit, while
        // presses at 0 ms and 4000 ms each show the toast. Returning true consumes the key either
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long time = System.currentTimeMillis();
            if (time - lastBackPressTime > 3 * 1000) {//超过三秒
                AppUtils.showSingleToast(getString(R.string.again_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ActivityStack.getInstance().finishAll();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
