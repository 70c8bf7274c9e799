/*
 * Names a newly scanned device and registers it, in two requests. The tv_cancel view
 * (cancelButton) is the submit control; it stays disabled while the field is empty. The tv_ok view
 * (okButton) abandons the flow: it clears the connection flags, sends a command to the device and
 * disconnects. Submit POSTs the device, stores it in SportsDao and then PATCHes its alias; handler
 * chains the two steps on the UI thread. Success finishes the scan activity and opens
 * BicycleActivity. Callers must set mac and name before submit, since both are posted as given.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleActivity;
import com.android.ks.orange.activity.NewDeviceScanActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;

import org.json.JSONObject;

/**
 * 重命名
 *
 *
 */
public class RenameDeviceDialog extends Dialog {

    private TextView cancelButton, okButton;
    private EditText nameInput;
    private NewDeviceScanActivity activity;
    private View divider;
    /**
     * Filled from the bind response and later read by handler for the alias step and for
     * BicycleActivity.
     */
    private String deviceId;
    public String mac;

    public String name;

    /**
     * While true, text edits cannot re-enable submit; the failure and success paths of handler set
     * it back to false.
     */
    private boolean submitting = false;

    public RenameDeviceDialog(NewDeviceScanActivity activity, int theme) {
        super(activity, theme);

        setContentView(R.layout.update_bicycle_name);
        // The dialog is 60% of the screen width.
        getWindow().setLayout((int) (AppUtils.getScreenWidth(activity) * 0.6f),
                LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        nameInput = findViewById(R.id.edt_device_name);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        divider = findViewById(R.id.view_line);

        cancelButton.setEnabled(false);
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider.setBackgroundColor(activity.getResources().getColor(R.color.main_level1));
                } else {
                    divider.setBackgroundColor(activity.getResources().getColor(R.color.split_line));
                }

            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without this check, typing during a request would re-enable submit and allow a
                // second concurrent submission.
                if (!submitting) {
                    if (s.toString().length() == 0) {
                        cancelButton.setEnabled(false);
                    } else {
                        cancelButton.setEnabled(true);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog first, then resets the connect state on the scan activity and
                // tells BicycleActivity's BLE link to disconnect.
                dismiss();
                activity.connectState = false;
                NewDeviceScanActivity.isBind = false;
                BicycleActivity.getInstance().sendCommand("A5 55 01 5A");
                BicycleActivity.mBluetoothLeService.disconnect();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled before submitting so repeated taps cannot start more request threads.
                RenameDeviceDialog.this.cancelButton.setEnabled(false);
                submitName();
            }
        });
    }

    /**
     * A two-step flow. It first posts the device and stores it locally, then posts the alias.
     * Handler codes: 1 is failure, 3 means step one is done, 4 means the alias is done.
     */
    private void submitName() {
        submitting = true;
        activity.showLoadDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // uuid and type are fixed; type "4" matches the type passed to insertDevice
                    // below.
                    jsonObject.put("uuid", "11111");
                    jsonObject.put("type", "4");
                    jsonObject.put("name", name);
                    jsonObject.put("mac", mac);
                    String response = HttpClientManager
                            .postJsonBodyStatic(
                                    ApiUrls.BIND_DEVICE_URL
                                            + AppPrefs.getInstance().getAccessTokenPwd(),
                                    jsonObject);

                    DebugLog.logError("devlog updateDeviceNameDialog  "
                            + response);
                    // A null or empty response goes straight to failure code 1.
                    if (response != null && response.length() > 0) {
                        // Reads transient_id and deviceId from the userDevice object; optString
                        // gives "" when a key is missing, while a missing userDevice throws and
                        // ends in code 1.
                        String deviceNumber = new JSONObject(response)
                                .getJSONObject("userDevice").optString(
                                        "transient_id");
                        deviceId = new JSONObject(response)
                                .getJSONObject("userDevice").optString(
                                        "deviceId");
                        SportsDao dao = new SportsDao();
                        // The typed name is stored in both name columns.
                        dao.insertDevice(deviceNumber, deviceId, "4",
                                nameInput.getText().toString(), nameInput
                                        .getText().toString(), mac, null, null);
                        // msg.obj carries deviceNumber, but handler reads the deviceId field
                        // instead.
                        handler.obtainMessage(3, deviceNumber).sendToTarget();

                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                } catch (Exception e1) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * A no-arg Handler is bound to the constructing thread, so the worker threads post here before
     * any views or activities are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                bindDeviceAlias(deviceId);
            } else if (msg.what == 1) {
                activity.hideLoadDialog();
                submitting = false;
                cancelButton.setEnabled(true);
                NewDeviceScanActivity.isBind = false;
                activity.connectState = false;
                AppUtils.showToastRes(R.string.submit_fail);
                cancelButton.setText(R.string.resubmit);
            } else if (msg.what == 4) {
                activity.hideLoadDialog();
                submitting = false;
                // Passes the new id to BicycleActivity before this activity finishes and the next
                // one starts.
                BicycleActivity.getInstance().currentConnectbleDeviceId = deviceId;
                activity.finish();
                dismiss();
                activity.startActivity(new Intent(activity,
                        BicycleActivity.class));
            }
        }
    };

    private void bindDeviceAlias(final String deviceIds) {

        // An empty alias response goes through failure path 1. An exception does the same.
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The account id is put as returned, unlike DeviceNameDialog, which sends it
                    // as a string.
                    jsonObject.put("accountId", AppPrefs.getInstance().getAccountId());
                    jsonObject.put("deviceId", deviceIds);
                    jsonObject.put("deviceAlias", nameInput.getText().toString());
                    String response = HttpClientManager.patchJsonIfOk(
                            ApiUrls.DEVICE_ALIAS, jsonObject);
                    DebugLog.logError("devlog  response" + response);
                    // Any non-empty response counts as success here, whereas DeviceNameDialog
                    // accepts only "200" or "204".
                    if (!TextUtils.isEmpty(response)) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

}
