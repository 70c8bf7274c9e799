/*
 * Lets the user rename a device that already has an id. The name field is limited by
 * AppUtils.setAlphanumericFilter and by a ByteLengthWatcher capped at maxLength, and submit is
 * enabled only while the text has at least two characters. Pressing submit starts submitAlias,
 * which sends a PATCH on a worker thread and posts the outcome to handler. On success handler
 * stores the name through SportsDao and dismisses; on failure it shows a toast and relabels the
 * button. Callers must set deviceId before the user can submit.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.BicycleBLEDetailActivity;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ByteLengthWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class DeviceNameDialog extends Dialog {

	/**
	 * The activity whose resources supply the strings and colours.
	 */
	private BicycleBLEDetailActivity activity;

	private TextView cancelButton, okButton;
	private TextView titleView;
	private EditText nameInput;
	private View divider;

	/**
	 * Sent as-is in the PATCH body and used as the key for the local nickname update; a null value
	 * is sent as given.
	 */
	public String deviceId;
	/**
	 * Filled with the submitted text only after the server accepts it, so it holds the confirmed
	 * name.
	 */
	public String name;
	
	/**
	 * Character budget passed to ByteLengthWatcher and used as the stop width in truncateToWidth.
	 */
	private int maxLength = 20;

	public DeviceNameDialog(BicycleBLEDetailActivity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.update_bicycle_name);
		this.activity = activity;
		Window window = getWindow();
		// The dialog is 75% of the screen width and as tall as its content.
		window.setLayout((int) (AppUtils.getScreenWidth(activity) * 0.75f), LayoutParams.WRAP_CONTENT);

		nameInput = findViewById(R.id.edt_device_name);
		cancelButton = findViewById(R.id.tv_cancel);
		okButton = findViewById(R.id.tv_ok);
		titleView = findViewById(R.id.title);
		divider = findViewById(R.id.view_line);

		titleView.setText(activity.getString(R.string.update_device_name));
		okButton.setText(activity.getString(R.string.submit));
		cancelButton.setText(activity.getString(R.string.cancel));
		okButton.setEnabled(false);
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
		AppUtils.setAlphanumericFilter(nameInput);
		// super.onTextChanged runs first so the watcher can apply its length limit before the
		// button state is decided.
		nameInput.addTextChangedListener(new ByteLengthWatcher(nameInput,maxLength) {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				// Needs at least two characters: "a" keeps submit disabled, while "ab" enables it.
				if (s.length() > 1) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceNameDialog.this.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAlias();
			}

		});

	}

	/**
	 * Counts chars from 'Α' through '￥' as width 2 and chars from 0 through 'ÿ' as width 1; all
	 * other chars add 0. For "ab中" the width is 1 + 1 + 2 = 4.
	 */
	private int displayWidth(String content) {
		char[] contentChars = content.toCharArray();
		int width = 0;
		for (int i = 0; i < contentChars.length; i++) {
			if (contentChars[i] >= 'Α' && contentChars[i] <= '￥') {//判断汉字
				width += 2;
			} else if (contentChars[i] >= 0 && contentChars[i] <= 'ÿ') {//判断字母和字符
				width += 1;
			}
		}
		return width;

	}

	private void submitAlias() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					JSONObject jsonObject = new JSONObject();
					// Concatenating with "" sends the account id as a JSON string rather than a
					// number.
					jsonObject.put("accountId", ""
							+ AppPrefs.getInstance().getAccountId());
					jsonObject.put("deviceId", deviceId);
					jsonObject.put("deviceAlias", nameInput.getText().toString());
					String response = HttpClientManager.patchJsonIfOk(
							ApiUrls.DEVICE_ALIAS, jsonObject);

					// Only "200" or "204" counts as success. Any other response, or a failed
					// request, is reported through message 1 and the dialog stays open.
					if (response.equals("200") || response.equals("204")) {
						handler.obtainMessage(0, nameInput.getText().toString()).sendToTarget();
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

	/**
	 * Created on the thread that builds the dialog, so handleMessage runs there and may touch the
	 * views; the worker thread posts messages here instead.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Reads the field again rather than msg.obj; the two match unless the text changed
				// while the request was running.
				name = nameInput.getText().toString();
				SportsDao dao = new SportsDao();
				dao.updateDeviceNickName(name, deviceId);
				dismiss();
			} else if (msg.what == 1) {
				AppUtils.showToastRes(R.string.submit_fail);
				okButton.setText(R.string.resubmit);
			}
		};
	};


	/**
	 * Removes every char that is not an ASCII letter, an ASCII digit or in the range 一-龥, then
	 * trims; "a b-1" becomes "ab1". The pattern is fixed, so the declared exception is not
	 * expected in practice.
	 */
	public static String sanitizeName(String userName)throws PatternSyntaxException {
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9一-龥]");
		Matcher matc = pattern.matcher(userName);
		return matc.replaceAll("").trim();
	}
	
	/**
	 * Uses the same pattern and steps as sanitizeName.
	 */
	public static String sanitizeDeviceName (String userName) throws PatternSyntaxException {  
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9一-龥]");  
        Matcher matc = pattern.matcher(userName);  
        return matc.replaceAll("").trim();  
    }
	
	/**
	 * Appends chars until the half-width ASCII count plus the wide count equals maxLength and that
	 * sum is even. With maxLength 20 and 45 ASCII chars it stops after 40, because 40/2 + 0 = 20.
	 */
	private String truncateToWidth(char[] array){
		StringBuffer sb=new StringBuffer();
		int cn = 0;
        int en= 0;
        for (int i = 0; i < array.length; i++) {
            // Casting to byte and back changes any char above 127, so only ASCII chars count as
            // en.
            if(((char)((byte)array[i])) != array[i]){
                cn++;
            } else {
                en++;
        	}
			sb.append(array[i]);
            if(en/2 + cn == maxLength && (en/2+cn)%2 ==0) {
				break;
			}
        }
		return sb.toString();
	}
	
	/**
	 * Returns wide chars plus half the ASCII chars, rounded down. "abc中" gives 1 + 3/2 = 2.
	 */
	private int measureWidth(char[] array){
		int cn = 0;
        int en= 0;
        for (int i = 0; i < array.length; i++) {
            if(((char)((byte)array[i])) != array[i]){
                cn++;
            }else{
                en++;
        	}
        }
        return cn+en/2;
	}
}
