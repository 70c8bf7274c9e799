/*
 * Lets the user change their nickname, saving it first to the server and then to the local store.
 * The save button stays disabled until the text is edited to at least two characters. A tap checks
 * for empty text and for a network connection, shows a progress dialog and runs uploadField on a
 * background thread. uploadField PATCHes a one-field JSON object and posts message 0 or 1 to the
 * handler on the main thread. The handler closes the dialog and either returns the new name and
 * finishes, or shows a network error toast.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ByteLengthWatcher;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.ClearEditText;

import org.json.JSONObject;

public class UpdateNickActivity extends BaseActivity {

    ClearEditText nickEdit;
    String oldNick;
    SportsDao userStore;
    Intent intent;
    private ProgressDialog progressDialog;
    /**
     * The limit passed to ByteLengthWatcher.
     */
    private int maxNickLength = 24;
    Button saveButton;
    ActionBarHelper actionBar;
    /**
     * Message 0 is sent only after the server accepted the change and the local store was updated;
     * message 1 when it did not.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // saveNick sets progressDialog before it calls uploadField, so the dialog
                    // exists when either message arrives.
                    progressDialog.dismiss();
                    intent.putExtra("nick", nickEdit.getText().toString());
                    // Success is returned with RESULT_CANCELED and the new name in the "nick"
                    // extra of the launching intent, so the caller must read the extra rather than
                    // rely on RESULT_OK.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                case 1:
                    progressDialog.dismiss();
                    AppUtils.showSingleToast(AppUtils.getStringById(R.string.Network_error));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_nick);
        actionBar = new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        actionBar.setTitle(R.string.update_nick, this);
        intent = getIntent();
        // Must be non-null, because initViews calls equals on it.
        oldNick = intent.getStringExtra("nick");
        userStore = new SportsDao();
        initViews();
    }

    private void saveNick() {
        if (nickEdit.getText().toString().length() == 0)
            AppUtils.showToastRes(R.string.nickname_notnull);
        else {
            if (HttpClientManager
                    .isNetworkAvailable(getApplicationContext())) {
                progressDialog = AppUtils.showNoBgLoadingDialog(
                        UpdateNickActivity.this,
                        false,
                        getString(R.string.waiting),
                        null);
                // Runs only with non-empty text and a network connection; the handler dismisses
                // the dialog shown just before on either outcome.
                uploadField("nickName", nickEdit.getText().toString());
            } else
                AppUtils.showSingleToast(AppUtils.getStringById(R.string.Network_error));
        }
    }

    private void uploadField(final String key, final String value) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject();
                    // The request body holds just this one field, for example {"nickName": value}
                    // for a nickname change.
                    jsonObject.put(key, value);
                    String result = HttpClientManager
                            .patchJsonIfOk(ApiUrls.UPDATE_USER_URL + AppPrefs.getInstance().getAccountId()
                                    + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd(),
                                    jsonObject);
                    DebugLog.logError(result);
                    // Only the exact status 200 counts as success. Any other result stores nothing.
                    if (result != null && result.equals("200")) {
                        userStore.updateUserField(key, value);
                        handler.obtainMessage(0).sendToTarget();
                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a network or JSON failure, is reported as message
                    // 1, so the dialog is still dismissed.
                    handler.obtainMessage(1).sendToTarget();
                }

            }
        }).start();
    }

    private void initViews() {

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveNick();
            }
        });
        // Disabled at start; the listener below is added after the initial setText, so the preset
        // name does not enable the button.
        saveButton.setEnabled(false);

        nickEdit = findViewById(R.id.nick);
        // The placeholder string shown for an unset name is replaced with empty text.
        if (oldNick.equals(getResources().getString(R.string.not_input))) {
            nickEdit.setText("");
        } else {
            nickEdit.setText(oldNick);
        }

        AppUtils.setAlphanumericFilter(nickEdit);
        nickEdit.addTextChangedListener(new ByteLengthWatcher(
                nickEdit, maxNickLength) {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                super.onTextChanged(s, start, before, count);
                // More than one character enables saving: "ab" enables the button, and "a"
                // disables it.
                if (s.length() > 1)
                    saveButton.setEnabled(true);
                else
                    saveButton.setEnabled(false);
            }
        });

    }

    @Override
	public void OnColorChanged(int color) {

	}
}
