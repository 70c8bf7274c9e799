/*
 * Lets the user change the login password. Two password fields each have a show/hide toggle, and
 * the submit button is enabled only while both fields hold at least six characters. On click the
 * input is checked and a background thread is started. That thread sends MD5 digests of both
 * passwords in a PATCH to the update-password URL, which is built from the stored account id and
 * access token. It then posts 291 on a "200" status or 292 otherwise to the main-thread handler,
 * which closes the screen or shows a failure toast.
 */
package com.android.ks.orange.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.views.ActionBarHelper;

import org.json.JSONObject;

/**
 * 修改登陆密码
 */
public class UpdatePasswordActivity extends BaseActivity {
	 
	private ToggleButton  oldPwdToggle,newPwdToggle;
 
	private ActionBarHelper titleBar;
 
	private EditText oldPwdEdit,newPwdEdit;
	
	private TextView submitView,mobileView;
	
	/**
	 * Taken from the launching intent's "mobile" extra and shown as-is in mobileView; it stays
	 * null when the extra is absent.
	 */
	String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initViews();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard reappears after returning from another screen.
        AppUtils.showSoftKeyboard(getApplicationContext());
    }
 
	private void initViews() {
		if(getIntent() != null){
			mobile = getIntent().getStringExtra("mobile");
		}
		titleBar = new ActionBarHelper(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    finish();
					}
				},null);
		titleBar.setTitle(R.string.update_password, this);
		mobileView = findViewById(R.id.tv_mobile);
		oldPwdToggle = findViewById(R.id.get_code_btn);
		newPwdToggle = findViewById(R.id.get_code_btn_1);
		oldPwdEdit = findViewById(R.id.edit_old_pwd);
		newPwdEdit = findViewById(R.id.edit_new_pwd);
		submitView = findViewById(R.id.tv_submit);
		mobileView.setText(mobile);
		
		oldPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the text in plain form and unchecked masks it again. Swapping the
				// transformation method moves the cursor, which is why setSelection follows in
				// both branches.
				if(isChecked){
					oldPwdToggle.setChecked(true);
					oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					oldPwdEdit.setSelection(oldPwdEdit.getText().toString().length());//将光标指定到可见文字的末尾
				}else{
					oldPwdToggle.setChecked(false);
					oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					oldPwdEdit.setSelection(oldPwdEdit.getText().toString().length());//将光标指定到可见文字的末尾
				}
			}
		});
		
		newPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					newPwdToggle.setChecked(true);
					newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
				}else{
					newPwdToggle.setChecked(false);
					newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
				}
			}
		});
		
		oldPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both watchers apply one rule, each testing its own new text plus the other
				// field's current text. For example, an old password of 6 characters and a new one
				// of 5 leaves submit disabled. The 20-character upper limit is checked only on
				// click.
				if(s.toString().length() >= 6 && 
						newPwdEdit.getText().toString().length() >= 6){
					submitView.setEnabled(true);
				}else{
					submitView.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		newPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length() >= 6 && 
						oldPwdEdit.getText().toString().length() >= 6){
					submitView.setEnabled(true);
				}else{
					submitView.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPwd = oldPwdEdit.getText().toString();
				String newPwd = newPwdEdit.getText().toString();
				// Only the new password's length is range-checked here; a 21-character new
				// password shows the R.string.password toast. An old and new password that are
				// equal are rejected before the network is checked.
				if(newPwd.length() >=6 && newPwd.length() <=20){
					if(!oldPwd.equals(newPwd)){ 
						if (AppUtils.isNetworkAvailable(UpdatePasswordActivity.this)) {
							Thread thread = createUpdateThread(newPwd,oldPwd);
							thread.start();
						}else {
							AppUtils.showSingleToast(getString(R.string.Network_error));
						}
					}else{
						AppUtils.showSingleToast(getResources().getString(R.string.password_reset));
					}
				}else{
					AppUtils.showSingleToast(getResources().getString(R.string.password));
				}
			}
		});
	}
	
	/**
	 * Returns the thread unstarted, so the caller must call start(); each click that passes
	 * validation creates a new thread.
	 */
	private Thread createUpdateThread(final String newPwd,final String oldPwd){
		return new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					// The request body holds only the AppUtils.md5 digests of the two passwords,
					// not the typed text.
					body.put("newPassword", AppUtils.md5(newPwd));
					body.put("oldPassword", AppUtils.md5(oldPwd));
					String path = ApiUrls.UPDATE_PASSWORD+AppPrefs.getInstance().getAccountId()+"?access_token="+
					                          AppPrefs.getInstance().getAccessTokenPwd();
					String statusCode = HttpClientManager.patchJsonIfOk(path, body);
					// Only the exact string "200" counts as success. An exception anywhere in the
					// try block is only printed, so no message is posted and the user sees no
					// toast.
					if(StringUtils.isNotEmpty(statusCode) && statusCode.equals("200")){
						handler.sendEmptyMessage(291);
					}else{
						handler.sendEmptyMessage(292);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
		});
	}
 
 
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and may
	 * touch views and call finish().
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// 291 closes the screen and then shows the success toast; any other code, here 292,
			// shows the failure toast.
			if(msg.what == 291){
				finish();
				AppUtils.showSingleToast(getResources().getString(R.string.password_update_success));
			}else{
				AppUtils.showSingleToast(getResources().getString(R.string.password_update_fail));
			}
		}
	};
	
	@Override
	public void OnColorChanged(int color) {
		
	}

	
}
