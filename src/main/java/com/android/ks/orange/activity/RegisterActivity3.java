/*
 * Sets the password for a phone number passed in by an earlier screen and then registers the
 * account, resets its password or binds the phone, chosen by the integer "type" extra: 1 resets, 2
 * binds, and any other value (including 4, which only relabels the button) registers. Network
 * calls run on background threads or an async callback and report back by posting message codes to
 * the handler, which chains the next step. Registration goes 1 → loginWithPassword → 3 →
 * fetchUserInfo → MainActivity, binding goes 7 → resetPassword → 11 → BindAccountActivity, and
 * reset goes 9 → LoginActivity. The mobile and password fields are filled before each thread
 * starts and are read again by the later steps.
 */
package com.android.ks.orange.activity;

import okhttp3.Request;

import android.app.Activity;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.ErrorHandler;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面（忘记密码页面）
 */
public class RegisterActivity3 extends BaseActivity implements View.OnClickListener {
	private EditText passwordEdit;//设置密码
	private Button finishButton;//注册完毕

	String password;
	Bundle extras;//上一页面传来的手机号码和类型
	private String mobile;

	ActionBarHelper titleBar;
	ProgressDialog progressDialog;
	String account;
	//显示/隐藏密码的切换按钮
	ToggleButton showPwdToggle;
	ImageView pwdIcon;
	TextView lineView;
	int userType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register3);
		initViews();
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Any exception thrown while removing the entry at index 2 of the activity
					// stack is printed and ignored, so finish() still runs.
					ActivityStack.getInstance().getStack().remove(2);	
				}catch(Exception e){
					e.printStackTrace();
				}

				finish();

			}
		}, null);
		titleBar.setTitle(R.string.set_code,this);
		// With no extras, mobile stays null and userType stays 0, so the finish button takes the
		// registration path.
		extras = getIntent().getExtras();
		if (extras != null) {
			mobile = extras.getString("mobile");
			account=mobile;
			userType=extras.getInt("type");
			//如果是重置密码
			if(userType==1){
				finishButton.setText(getString(R.string.reset_ok));
			}else if(userType==2){
				finishButton.setText(getString(R.string.bind_ok));
			}else if(userType==4){
				finishButton.setText(R.string.complete_bind);
			}
		}
	}
	//弹出软键盘
	@Override
	protected void onResume() {
		AppUtils.showSoftKeyboard(getApplicationContext());
			super.onResume();
	}
	private void initViews() {
		passwordEdit = findViewById(R.id.password_edit);
		finishButton = findViewById(R.id.register_finish_btn);
		pwdIcon=findViewById(R.id.pwd);
		lineView=findViewById(R.id.line1);
		
		passwordEdit.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		showPwdToggle=findViewById(R.id.get_code_btn);

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Six characters enable the button; the upper limit of 20 is only checked in
				// btnResetPwd and btnRegister when it is pressed.
				if(s.length() >= 6){
					finishButton.setEnabled(true);
				}else{
					finishButton.setEnabled(false);
					finishButton.setTextColor(getResources().getColor(R.color.white_text));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		showPwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				if(isChecked){
                         showPwdToggle.setChecked(true);
					// Switching the transformation method repositions the cursor, so both branches
					// move it back to the end of the text.
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordEdit.setSelection(passwordEdit.getText().toString().length());
				}else{
                         showPwdToggle.setChecked(false);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordEdit.setSelection(passwordEdit.getText().toString().length());
				}
			}
		});

		//当光标焦点不在时显示暗色竖线
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pwdIcon.setImageResource(R.drawable.edit_icon_cellphone_sel);
					lineView.setBackgroundColor(getResources().getColor(R.color.main_level1));
					// The toggle is shown on the first focus and is not hidden again when focus
					// leaves.
					showPwdToggle.setVisibility(View.VISIBLE);
				} else {
					pwdIcon.setImageResource(R.drawable.edit_icon_cellphone_nor);
					lineView.setBackgroundColor(getResources().getColor(R.color.normal_text));
				}
			}
		});
		finishButton.setEnabled(false);
		finishButton.setTextColor(getResources()
				.getColor(R.color.white_text));
	}
	/**
	 * Runs on the thread that created the activity, so worker threads post codes here instead of
	 * touching views: 0, 4, 8 and 10 are failures with a toast, 1, 3 and 7 start the next network
	 * step, and 5, 6, 9 and 11 leave the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissProgress();
				Toast.makeText(RegisterActivity3.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Uses the mobile and password fields that btnRegister stored before its thread
				// posted code 1.
				loginWithPassword(mobile, password);
				break;
			case 2:
				dismissProgress();
				// Expects msg.obj to be set; a message with code 2 and no object would throw here.
				Toast.makeText(RegisterActivity3.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Reads the token that loginWithPassword saved just before posting code 3, not
				// msg.obj.
				fetchUserInfo(AppPrefs.getInstance().getAccessTokenPwd());
				break;
			case 4:
				dismissProgress();
				Toast.makeText(RegisterActivity3.this, getString(R.string.reset_pwd_fail), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				dismissProgress();
				AppUtils.hideSoftKeyboard(getApplicationContext());
				Intent intent = new Intent(RegisterActivity3.this,LoginActivity.class);
				startActivity(intent);
				//清除所有进行过的Activity
				for (Activity act : ActivityStack.getInstance().getStack()) {
					act.finish();
				}
				ActivityStack.getInstance().clearStack();
				finish();
				Toast.makeText(RegisterActivity3.this, getString(R.string.resetpwd_success), Toast.LENGTH_SHORT).show();
				break;
			case 6:
				AppUtils.hideSoftKeyboard(getApplicationContext());
				//清除所有进行过的Activity
				for (Activity act : ActivityStack.getInstance().getStack()) {
					act.finish();
				}
				ActivityStack.getInstance().clearStack();

				finish();
				break;
			case 7://重置密码API
				// Reached only after verifyPhone succeeded, using the password saved in onClick.
				resetPassword(password);
				break;
			case 8:
				dismissProgress();
				AppUtils.showSingleToast(getResources().getString(R.string.bind_fail));
				break;
			case 9:
				dismissProgress();
				Intent loginIntent = new Intent(RegisterActivity3.this,LoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and drops
				// the activities above it.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				AppUtils.hideSoftKeyboard(getApplicationContext());
				startActivity(loginIntent);
				finish();
				AppUtils.showSingleToast(getResources().getString(R.string.resetpwd_success));
				break;
			case 10:
				dismissProgress();
				AppUtils.showSingleToast(getResources().getString(R.string.register_fail));
				break;
			case 11:
				dismissProgress();
				AppUtils.showSingleToast(getResources().getString(R.string.bind_success));
				AppUtils.hideSoftKeyboard(getApplicationContext());
				Intent bindIntent = new Intent(RegisterActivity3.this,BindAccountActivity.class);
				bindIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bindIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				bindIntent.putExtra("mobile",mobile);
				startActivity(bindIntent);
				break;
			}
		}
	};
	/**
	 * Sends a PATCH with a single key/value pair for the current account; only a response string
	 * exactly equal to "200" counts as success, which updates the same field in the local database
	 * and posts 7. Anything else, including an exception, posts 8.
	 */
	private void verifyPhone(final String key,final String value) {
		progressDialog =AppUtils.showLoadingDialog(this, false, getString(R.string.waiting), null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put(key,value);
					String response = HttpClientManager.patchJsonIfOk(ApiUrls.UPDATE_USER_URL +  AppPrefs.getInstance().getAccountId() + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd(), json);
					DebugLog.logError( response);
					if (response!=null&&response.equals("200")) {
						new SportsDao().updateUserField(key, value);
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}
	/**
	 * Sends the MD5 of the new password with the plain access token (not the password-grant
	 * token). Any non-null response counts as success, its "id" is stored as the account id and 11
	 * is posted; a null or non-JSON response posts 8.
	 */
	private void resetPassword(final String newPswd){
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("newPassword", AppUtils.md5(newPswd));
					String response = HttpClientManager.putJson(ApiUrls.RESET_PASSWORD_URL + mobile + "?access_token=" + AppPrefs.getInstance().getAccessToken(), json);
					if (response!=null) {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {
							AppPrefs.getInstance().setAccountId(jsonObject.optString("id"));
						}
						handler.sendEmptyMessage(11);
					}else{
						handler.sendEmptyMessage(8);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_finish_btn://完成按钮，点击之后
			// The network check comes first, so no type branch runs while offline.
			if (!AppUtils.isNetworkAvailable(RegisterActivity3.this)) {
				AppUtils.showSingleToast(getString(R.string.Network_error));
			} else {
				if(userType==1){//修改密码
					btnResetPwd();
				}else if(userType==2){//绑定手机号
					// Stored here because resetPassword reads it later, after verifyPhone
					// succeeds.
					password = passwordEdit.getText().toString();
					verifyPhone("phone", mobile);
				}else{//注册之后完成设置密码
					btnRegister();
				}
			}
			break;

		}
	}

	/**
	 * 重置密码
	 */
	public void btnResetPwd() {
		// Length must be 6 to 20 characters inclusive; for example a 5-character entry shows the
		// length toast and starts no request.
		progressDialog =AppUtils.showLoadingDialog(this, true, getString(R.string.waiting), null);
		account=mobile;
		password=passwordEdit.getText().toString();

		if(password!=null&&password.length()>=6&&password.length()<=20){
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						JSONObject json = new JSONObject();
						json.put("newPassword",AppUtils.md5(password));
						// A non-null response posts 9 (back to login); a null response or a parse
						// exception posts 4.
						String response = HttpClientManager.putJson(ApiUrls.RESET_PASSWORD_URL + mobile + "?access_token=" + AppPrefs.getInstance().getAccessToken(), json);
						DebugLog.logError( response);
						if (response!=null) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject != null) {
								AppPrefs.getInstance().setAccountId(jsonObject.optString("id"));
							}
							handler.obtainMessage(9).sendToTarget();
						}else{
							handler.obtainMessage(4).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(4).sendToTarget();
					}
				}
			}).start();
		}else{
			// The text from an EditText is never null here, so this branch always shows the length
			// toast.
			if(password.length()<6||password.length()>20){
				Toast.makeText(this, getString(R.string.error_pwd_lenth), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 注册完毕，最后的设置密码
	 */
	public void btnRegister() {
		account = mobile;
		password = passwordEdit.getText().toString();
		if (password != null && password.length() >= 6
				&& password.length() <= 20) {
			progressDialog = AppUtils.showLoadingDialog(this, false,
					getString(R.string.registering), null);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						
						JSONObject json = new JSONObject();
						json.put("username", mobile);
						json.put("password", AppUtils.md5(password));

						// The access token is appended directly to REGISTER_URL with no parameter
						// name. A null response posts 10 and any exception posts 0; success posts
						// 1 to log in with the same credentials.
						String response = HttpClientManager.postJsonBodyStatic(
								ApiUrls.REGISTER_URL + AppPrefs.getInstance().getAccessToken(), json);
						DebugLog.logError(response);
						if (response != null) {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject != null) {
								AppPrefs.getInstance().setAccountId(jsonObject.optString("id"));
							}
							handler.obtainMessage(1).sendToTarget();
						} else {
							handler.obtainMessage(10).sendToTarget();
						}
					} catch (Exception e) {
						handler.obtainMessage(0).sendToTarget();
					}

				}
			}).start();

		} else {
			if (password.length() < 6 || password.length() > 20) {
				Toast.makeText(this, getString(R.string.error_pwd_lenth),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param phone
	 * @param password
	 */
	private void loginWithPassword(String phone, String password) {

		// Password grant form: client credentials plus the phone number and the MD5 of the
		// password, matching what registration sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", ApiUrls.CLIENT_ID);
		params.put("client_secret", ApiUrls.CLIENT_SECRET);
		params.put("grant_type", "password");
		params.put("username", phone);
		params.put("password",AppUtils.md5(password));// 需要MD5加密

		try {
			HttpClientManager.postFormAsyncStaticWithMap(ApiUrls.TOKEN_URL, new HttpClientManager.ResultCallback<String>() {

				@Override
				public void onError(okhttp3.Call call, Exception e) {
					handler.obtainMessage(0).sendToTarget();
				}

				@Override
				public int onResult(String response, int code) {
					// 响应中含有令牌，只记录状态码
					DebugLog.logError("token response code " + code);
					try {

						// Only 2xx codes are parsed; both tokens are saved before posting 3 so
						// fetchUserInfo can read them from AppPrefs.
						if (code >= 200 && code < 300) {
							JSONObject jsonObject = new JSONObject(response);
							String accessToken = jsonObject.optString("access_token");
							AppPrefs.getInstance().setAccessTokenPwd(accessToken);
							String refreshToken = jsonObject.optString("refresh_token");
							AppPrefs.getInstance().setRefreshToken(refreshToken);
							handler.obtainMessage(3, accessToken).sendToTarget();
						}else {
							ErrorHandler.showTokenErrorToast(code,response);
							dismissProgress();
						}

					} catch (JSONException e2) {
						// A malformed 2xx body is only printed; no message is posted and the
						// progress dialog stays up.
						e2.printStackTrace();
					}
					return code;
				}

				@Override
				public void onFailure(Request call, Exception e) {
					handler.obtainMessage(0).sendToTarget();
				}

				@Override
				public void onFailureWithCode(Request call, Exception e, int errorCode) {
					KSApplication.ShowToast(getString(R.string.request_fail));
				}
			},params);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取用户资料并保存 耗时网络操作，另开线程操作
	 */
	private void fetchUserInfo(final String accessToken){
		// Fetches the profile with the given token, then calls deleteUser before saveUser for the
		// same accountId and stores it as the current account id. getString throws if "sex" or
		// "height" is absent, which the catch turns into message 0.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String response = HttpClientManager
							.getBodyStatic(ApiUrls.USER_INFO_URL
									+ "?access_token="
									+ accessToken);
					DebugLog.logError(response);

					if (!TextUtils.isEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {
							SportsDao dao = new SportsDao();
							String accountId = jsonObject
									.optString("accountId");
							dao.deleteUser(accountId);
							AppPrefs.getInstance().setAccountId(accountId);
							// 添加到用户表
							dao.saveUser(
									accountId,
									jsonObject.optString("numeroSign"),
									jsonObject.optString("nickName"),
									jsonObject.optString("imageUrl"),
									jsonObject.optString("phone"),
									jsonObject.optString("email"),
									jsonObject.optString("idCard"),
									jsonObject.getString("sex").equals("null")?"-1":jsonObject.getString("sex"),
											jsonObject.getString("height").equals("null")?"0.0":jsonObject.optString("height").split("\\.")[0]+"",
													jsonObject.optString("qq"),
													jsonObject.optString("weixin"),
													jsonObject.optString("weibo"),
													jsonObject.optString("province"),
													jsonObject.optString("city"),
													jsonObject.optString("addressDetail"),
													jsonObject.optString("birthday"),0.0f);
						}

						// All view work and navigation run on the main thread after the database
						// write; loginSource "0" marks a username/password login.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//绑定别名,用于指定信息推送到指定用户
								JPushInterface.setAlias(RegisterActivity3.this, AppPrefs.getInstance().getAccountId(), null);
								DebugLog.logError("getUserId" + AppPrefs.getInstance().getAccountId());
								//登录成功，转入主界面
								dismissProgress();
								//保存登录方式，0：用户名密码
								//得到缓存对象
								CacheManager cm = CacheManager.getInstance();
								cm.storeQuietly("loginSource", "0",DateUtils.getCurrentTimeMillis());

								AppUtils.hideSoftKeyboard(getApplicationContext());
								Intent intent = new Intent(RegisterActivity3.this,MainActivity.class);
								startActivity(intent);
								//清除所有进行过的Activity
								MobclickAgent.onProfileSignIn(mobile);
								for (Activity act : ActivityStack.getInstance().getStack()) {
									act.finish();
								}
								ActivityStack.getInstance().clearStack();
								finish();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(0).sendToTarget();
				}

			}

		}).start();
	}

	private void dismissProgress(){
		// Guards the calls from failure codes that can arrive when no dialog was created or it is
		// already closed.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void OnColorChanged(int color) {

	}

}
