/*
 * Collects a feedback message and a contact, checks them, and posts them as JSON to the feedback
 * endpoint. The OK button handler validates the contact, builds the JSON into feedbackJson, and
 * then does one of two things. With a network it calls sendFeedBack, which posts from a worker
 * thread; without one it posts message 291 straight to the handler. The handler runs on the main
 * thread, dismisses the loading dialog and caches feedbackJson under the "feedback" key in both
 * branches, but only 291 shows the success toast and closes the screen. A weighted length counter
 * drives the remaining-count text and enables the button.
 */
package com.android.ks.orange.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ByteLengthWatcher;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.views.ActionBarHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    private EditText contactEdit;  // 联系方式
    private EditText contentEdit; // 反馈内容
    private TextView typeText; // 类型
    private LinearLayout typeLayout; // 类型布局
    private ProgressDialog progressDialog;
    /**
     * Index of the chosen type in typeNames. It starts at 0, is updated by the type dialog and is
     * sent as "type".
     */
    private int selectedType;
    private int type = 0;
    private CharSequence[] typeNames;
    private TextView okButton;
    private TextView remainText;
    ActionBarHelper titleBar;
    /**
     * Limit for the weighted length, in which a wide char counts 2 and a single-byte char counts
     * 1.
     */
    private static final int MAX_LENGTH = 300;
    /**
     * JSON of the last submitted form, kept so the handler can cache it. sendFeedBack empties it
     * before posting a server success.
     */
    private String feedbackJson;

    /**
     * Created while the activity is built on the main thread, so messages posted from the worker
     * thread in sendFeedBack are handled on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Still null if sendFeedBack has never run, as on the offline path.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 291 is the success code; every other value, such as 293 from sendFeedBack, falls to
            // the else branch.
            if (msg.what == 291) { // 提交成功
                CacheManager.getInstance().storeQuietly("feedback", feedbackJson, DateUtils.getCurrentTimeMillis());
                AppUtils.showSingleToast(getResources().getString(R.string.feed_success));
                finish();
            } else {
                AppUtils.showSingleToast(getResources().getString(R.string.Network_error));
                // 网络异常保存下来
                CacheManager.getInstance().storeQuietly("feedback", feedbackJson, DateUtils.getCurrentTimeMillis());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        titleBar = new ActionBarHelper(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        titleBar.setTitle(R.string.comeback, this);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        typeNames = getResources().getTextArray(R.array.feed_back_type);
        contactEdit = findViewById(R.id.edt_contact);
        contentEdit = findViewById(R.id.edt_content);
        typeText = findViewById(R.id.tv_type);
        typeLayout = findViewById(R.id.line_type);
        okButton = findViewById(R.id.tv_ok);
        remainText = findViewById(R.id.tv_remain);
        AppUtils.setSentenceFilter(contentEdit);
        contentEdit.addTextChangedListener(new ByteLengthWatcher(contentEdit, MAX_LENGTH) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // For example, "ab" plus one Chinese character is 2 narrow and 1 wide, giving (1 +
                // 2/2) * 2 = 4.
                int length = countWeightedLength(contentEdit.getText().toString().toCharArray());
                // The counter never shows more than 300/300, even when the weighted length goes
                // above it.
                if (length >= MAX_LENGTH) {
                    remainText.setText(MAX_LENGTH + "/" + MAX_LENGTH); // 规定反馈内容最多输入字节数
                } else {
                    remainText.setText(length + "/" + MAX_LENGTH);
                }
                // One single-byte character gives 1 and keeps the button disabled. One wide
                // character, or two narrow ones, gives 2 and enables it.
                if (length > 1) { //提交按钮是否可操作
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

        contentEdit.setLongClickable(false); //不可复制和粘贴
        contactEdit.setLongClickable(false);
        // The callback refuses to create an action mode, so the copy/paste toolbar does not appear
        // even if a selection starts.
        contentEdit.setCustomSelectionActionModeCallback(actionModeCallback); //系统复制和粘贴功能
        contactEdit.setCustomSelectionActionModeCallback(actionModeCallback);

        typeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String contact = contactEdit.getText().toString();
                // Any contact with an @ must pass the email check; everything else, an empty
                // string included, is judged by isQqNumber alone.
                if (contact.contains("@")) {
                    if (!AppUtils.isEmail(contact)) {
                        AppUtils.showSingleToast(getResources().getString(R.string.feed_back_check_email));
                        return;
                    }
                } else {
                    if (!AppUtils.isQqNumber(contact)) {
                        AppUtils.showSingleToast(getResources().getString(R.string.feedback_check_digital));
                        return;
                    }
                }
                String content = contentEdit.getText().toString();
                // Content is checked only after the contact passes, so a bad contact is reported
                // first.
                if (StringUtils.isNotEmpty(content)) {
                    JSONObject json;
                    try {
                        json = new JSONObject();
                        json.put("accountId", AppPrefs.getInstance().getAccountId());
                        json.put("contactInfo", contact);
                        json.put("content", content);
                        json.put("type", selectedType);
                        // Stored before the network branch so that both the send and the offline
                        // path leave the handler something to cache.
                        feedbackJson = json.toString();
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) { //网络可用
                            sendFeedBack(json);
                        } else {
                            // No request is made here. The handler gets 291 and takes its success
                            // branch, caching the JSON and closing the screen.
                            handler.sendEmptyMessage(291);
                        }
                    } catch (JSONException e) {
                        // A failed put is only logged; no message is shown and the screen stays
                        // open.
                        e.printStackTrace();
                    }

                } else {
                    AppUtils.showSingleToast(getResources().getString(R.string.feed_content_not_null));
                }
            }
        });
    }

    /**
     * 非单字节字符计2，单字节字符计1
     */
    private int countWeightedLength(char[] text) {
        // A char survives the byte round trip only for 0..127, or 0xFF80..0xFFFF, which sign
        // extension restores. Every other char counts as wide. The result equals 2*wideCount + narrowCount.
        int wideCount = 0, narrowCount = 0;
        for (int i = 0; i < text.length; i++) {
            if ((char) (byte) text[i] != text[i]) {
                wideCount++;
            } else {
                narrowCount++;
            }
        }
        // Halving narrow chars and then doubling keeps odd counts exact: 3 narrow chars give 1.5 *
        // 2 = 3.
        return (int) ((wideCount + narrowCount / 2.0F) * 2.0F);
    }

    /**
     * Truncates where wideCount + narrowCount/2 reaches MAX_LENGTH, which is 300 wide chars or 600
     * single-byte ones. Each char raises that sum by at most one, so the equality check cannot be
     * stepped over.
     */
    public String getBeyondString(char[] text) {
        StringBuffer data = new StringBuffer();
        int wideCount = 0, narrowCount = 0;
        for (int i = 0; i < text.length; i++) {
            if ((char) (byte) text[i] != text[i]) {
                wideCount++;
            } else {
                narrowCount++;
            }
            data.append(text[i]);
            // narrowCount / 2 is integer division, so 599 narrow chars give 299 and the loop stops
            // only after the 600th.
            if (wideCount + narrowCount / 2 == MAX_LENGTH) {
                break;
            }
        }
        return data.toString();
    }

    /**
     * 显示类型对话框
     */
    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The list is built from exactly the first three typeNames, so the array resource needs at
        // least three entries. selectedType marks the current choice.
        builder.setCancelable(true).setSingleChoiceItems(new String[]{typeNames[0].toString(), typeNames[1].toString(), typeNames[2].toString()}, selectedType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                typeText.setText(typeNames[which].toString());
                dialog.dismiss();
                // The label and selectedType change together, so the next dialog opens on the same
                // item.
                selectedType = which;

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 发送反馈意见
     *
     * @param content 反馈内容
     */
    public void sendFeedBack(final JSONObject content) {
        // Kept in progressDialog until the handler dismisses it on the main thread.
        progressDialog = AppUtils.showLoadingDialog(this, false, getResources().getString(R.string.feedback_submit), null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs off the main thread. The access token is appended directly onto the
                    // feedback URL.
                    String result = HttpClientManager.postJsonBodyStatic(ApiUrls.FEEDBACK_URL + AppPrefs.getInstance().getAccessTokenPwd(), content);
                    DebugLog.logError(result);
                    // Any non-empty response counts as success; its content is not parsed.
                    if (!TextUtils.isEmpty(result)) {
                        // Cleared before posting 291, so after a server success the handler's
                        // cache write stores an empty string.
                        feedbackJson = "";
                        handler.sendEmptyMessage(291);
                    } else {
                        // A null or empty response and an IOException both post 293, which the
                        // handler treats as a network error, caching the unsent JSON.
                        handler.sendEmptyMessage(293);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(293);
                }
            }
        }).start();

    }

    /**
     * Shared by both input fields; every method returns false or does nothing.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false aborts the action mode, which is what blocks the copy/paste menu.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    };

    /**
     * Colour changes do nothing on this screen.
     */
    @Override
    public void OnColorChanged(int color) {

    }


}
