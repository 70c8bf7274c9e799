/*
 * Shows the details of one bound bicycle device and lets the user rename or delete it. onCreate
 * binds the views, fills the alias, device name and MAC from the HashMap passed as the "data"
 * extra, then starts a background request for the device's usage traces. Network work runs on
 * plain threads and reports back through messageHandler: message 0 carries the traces array that
 * fills up to three time rows, and message 1 signals a successful delete, after which the local
 * record is removed and BicycleActivity is opened with the unbound device id. The rename dialog
 * hands back its result through its dismiss listener.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.dialog.DeviceNameDialog;
import com.android.ks.orange.dialog.MessageDialog;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BicycleBLEDetailActivity extends BaseActivity {
    private TextView aliasView;
    private TextView deviceNameView;
    private TextView macView;
    private TextView firstTimeView;//使用此设备的时间
    private TextView secondTimeView;
    private TextView thirdTimeView;
    private TextView secondLabel;//时间label
    private TextView thirdLabel;//时间label
    private Button deleteButton;

    private DeviceNameDialog nameEditDialog;
    private MessageDialog confirmDialog;
    /**
     * Used in the traces URL, handed to the rename dialog, and sent back to BicycleActivity as
     * "unbindDeviceId" after a delete.
     */
    String deviceId;//真实设备id
    /**
     * Keys both the delete request URL and the local SportsDao row that is removed once the server
     * confirms the delete.
     */
    String transientId;//程序中唯一标识id
    private ProgressDialog progressDialog;
    private LinearLayout deviceRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bicycleble_detail);
        // Views must be bound before loadIntentData writes to them, and deviceId must be set
        // before loadTraces builds its URL, so these three calls keep this order.
        initViews();
        loadIntentData();
        loadTraces();
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            // Map values are Objects turned into text with + "", so a missing "mac" or
            // "transient_id" key becomes the text "null".
            HashMap map = (HashMap) getIntent().getSerializableExtra("data");
            // A stored literal "null" string is treated like a missing value, and either case
            // falls back to a fixed default name.
            if (map.get("nickName") != null && !map.get("nickName").equals("null")) {
                aliasView.setText(map.get("nickName") + "");
            } else {
                aliasView.setText("KitSmart");
            }
            if (map.get("name") != null && !map.get("name").equals("null")) {
                deviceNameView.setText(map.get("name") + "");
            } else {
                deviceNameView.setText("KitSmart");
            }
            macView.setText(map.get("mac") + "");
            // Unlike the other keys, deviceId is read with toString(), so the "data" map must
            // contain it.
            deviceId = map.get("deviceId").toString();
            transientId = map.get("transient_id") + "";
        }
    }


    private void initViews() {
        // The action bar's back control only finishes this screen.
        new ActionBarHelper(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, null).setTitle(R.string.spinning_device_detail,
                this);
        aliasView = findViewById(R.id.alias);
        deviceNameView = findViewById(R.id.device_name);
        macView = findViewById(R.id.device_mac);
        firstTimeView = findViewById(R.id.time1);
        secondTimeView = findViewById(R.id.time2);
        thirdTimeView = findViewById(R.id.time3);
        deleteButton = findViewById(R.id.btn_delete);
        secondLabel = findViewById(R.id.tv2);
        thirdLabel = findViewById(R.id.tv3);
        deviceRootLayout = findViewById(R.id.ll_line_device_root);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        // Tapping the alias text itself opens the rename dialog.
        aliasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameEditDialog();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A new dialog is built on every tap; its dismiss listener copies the dialog's name field into
     * the alias view, so a dismiss with no name set leaves the alias unchanged.
     */
    private void showNameEditDialog() {
        nameEditDialog = new DeviceNameDialog(this, R.style.customWidthDialog);
        nameEditDialog.setCanceledOnTouchOutside(true);
        nameEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (nameEditDialog.name != null) {
                    aliasView.setText(nameEditDialog.name);
                }
            }
        });
        if (nameEditDialog != null && !nameEditDialog.isShowing()) {
            // The dialog is given the real device id before it is shown.
            nameEditDialog.deviceId = deviceId;
            nameEditDialog.show();
        }
    }


    private void loadTraces() {
        // The request runs off the UI thread; its result reaches the views only through
        // messageHandler.
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Builds the traces URL from the account id and the real device id, with the
                    // token from getAccessTokenPwd as the access_token parameter.
                    String res = HttpClientManager.getBodyStatic(ApiUrls.BICYCLE_TRACES_URL + AppPrefs.getInstance().getAccountId()
                            + "/" + deviceId + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd());
                    DebugLog.logError(res);
                    if (res != null) {
                        try {
                            JSONObject obj = new JSONObject(res);
                            if (obj != null) {
                                // getJSONArray throws if "tracesList" is missing or not an array;
                                // that JSONException is caught below and no message is sent, so
                                // the time rows stay as laid out.
                                JSONArray array = obj.getJSONArray("tracesList");
                                if (array != null) {
                                    messageHandler.obtainMessage(0, array).sendToTarget();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        t.start();
    }


    /**
     * Created as a field with the default constructor while the activity is built on the UI
     * thread, so handleMessage runs there and may touch views for messages sent from the worker
     * threads.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONArray array = (JSONArray) msg.obj;
                    deviceRootLayout.setVisibility(View.VISIBLE);
                    // Only indexes 0 to 2 fill a row; later entries are read and logged but not
                    // shown. Example: a four-entry list fills all three rows and drops the fourth.
                    for (int i = 0; i < array.length(); i++) {

                        try {
                            JSONObject json = array.getJSONObject(i);
                            DebugLog.logError("999999" + DateUtils.formatRelativeDay(json.optLong("time")));
                            // The first row only has its time revealed; rows two and three also
                            // reveal their labels.
                            if (i == 0) {
                                firstTimeView.setVisibility(View.VISIBLE);
                                // optLong yields 0 when "time" is missing, and that 0 is formatted
                                // like any other timestamp.
                                firstTimeView.setText(DateUtils.formatRelativeDay(json.optLong("time")));
                            } else if (i == 1) {
                                secondTimeView.setVisibility(View.VISIBLE);
                                secondLabel.setVisibility(View.VISIBLE);
                                secondTimeView.setText(DateUtils.formatRelativeDay(json.optLong("time")));
                            } else if (i == 2) {
                                thirdTimeView.setVisibility(View.VISIBLE);
                                thirdLabel.setVisibility(View.VISIBLE);
                                thirdTimeView.setText(DateUtils.formatRelativeDay(json.optLong("time")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1://删除成功
                    // Message 1 is sent only after the server answers 200 or 204 to the delete
                    // request.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The local record is removed by transientId only after the server side has
                    // succeeded.
                    new SportsDao().deleteDevice(transientId);
                    Intent intent = new Intent(BicycleBLEDetailActivity.this, BicycleActivity.class);
                    // BicycleActivity receives the real device id under "unbindDeviceId", and this
                    // screen then finishes so it is no longer on the back stack.
                    intent.putExtra("unbindDeviceId", deviceId);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };


    /**
     * Left empty, so colour changes have no effect on this screen.
     */
    @Override
    public void OnColorChanged(int rid) {

    }


    /**
     * 删除设备对话框
     */
    private void showDeleteDialog() {
        confirmDialog = new MessageDialog(this);
        confirmDialog.setTitleText(getString(R.string.ingore_device));
        confirmDialog.setMessage(getString(R.string.del_device));
        confirmDialog.setBackCancelable(true);
        confirmDialog.setConfirmListener(new MessageDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // The confirm dialog is closed first so only the loading dialog is on screen while
                // the request runs.
                confirmDialog.dismiss();
                progressDialog = AppUtils.showLoadingDialog(BicycleBLEDetailActivity.this, true, getString(R.string.waiting), null);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // getStatusCode returns the status as a string, so the check below
                            // compares text.
                            String code = HttpClientManager.getStatusCode(ApiUrls.DELETE_DEVICE_URL + transientId + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd());
                            DebugLog.logError(code);
                            // Only these two codes count as success; any other code sends no
                            // message.
                            if (code.equals("204") || code.equals("200")) {
                                messageHandler.obtainMessage(1).sendToTarget();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();

            }
        });
        confirmDialog.show();
    }
}
