/*
 * Shows which sign-in methods (phone, QQ, WeChat) are tied to the current account and lets the
 * user bind or unbind them. onCreate wires the views, then initBindState reads the cached login
 * source and refreshBindViews reads the stored user row to set each button's state and the mobile
 * row's click target. A QQ or WeChat bind starts share-SDK authorization, fetches the platform
 * profile's openid, checks it with the server, then binds it; unbinding asks for confirmation and
 * deletes the openid on the server. Background threads report back through handler, whose message
 * codes chain these steps and read the shared bindType to know which platform a message concerns.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.dialog.AlertDialogHelper;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号绑定
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener{

	ActionBarHelper titleBar;
	TextView phoneText,weixinText,qqText;
	Button bindMobileButton,bindWeixinButton,bindQqButton;
	String mobile,qqOpenId,weixinOpenId;
	/**
	 * Login source parsed from the cache: 0 phone, 1 QQ, 2 WeChat (per the branch comments in
	 * initBindState), or -1 when nothing is cached.
	 */
	int loginSource;
	SportsDao sportsDao;
	/**
	 * Platform of the action in progress, set by onClick before any async work: 0 mobile, 1 QQ, 2
	 * WeChat. Handler cases 0, 2 and 3 branch on it when a reply arrives, so a later click before
	 * that reply changes which platform the reply is applied to.
	 */
	int bindType;
	Object[] userInfoArray;
	private ProgressDialog progressDialog;
	private UMShareAPI shareApi = null;
	/**
	 * Current bind state per platform. onClick uses these flags to choose between binding and the
	 * unbind dialog, and handler message 2 flips them after a successful profile update.
	 */
	boolean mobileBound =false,qqBound = false,weixinBound = false;
    private ImageView bindMobileIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account_bind);
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		titleBar.setTitle(R.string.account_bind, this);

		initViews();

		// initViews must run first because initBindState writes to the buttons it looks up.
		initBindState();

		shareApi = UMShareAPI.get(this);
	}

	/**
	 * 根据loginSource，初始化绑定状态
	 */
	private void initBindState() {
		String cacheLoginSource = CacheManager.getInstance().getCached("loginSource");
		// The cached value is a string parsed by Integer.valueOf. A missing entry leaves
		// loginSource at -1, so none of the branches below touch the buttons and they keep their
		// layout state.
		if (cacheLoginSource != null) {
			loginSource = Integer.valueOf(cacheLoginSource);
		}else{
			loginSource = -1;
		}

		// The account's own login platform cannot be bound or unbound here: its button is disabled
		// and labelled cancel-bind. For a phone login the mobile button is also hidden.
		if (loginSource == 0) {  //  手机登陆 不让绑定手机
			bindMobileButton.setText(getResources().getString(R.string.cancle_bind));
			bindMobileButton.setTextColor(getResources().getColor(R.color.normal_text));
			bindMobileButton.setVisibility(View.GONE);
			bindMobileButton.setEnabled(false);
		} else if (loginSource == 1) {	// QQ登陆
			bindMobileButton.setText(getResources().getString(R.string.bind));
			bindMobileButton.setTextColor(getResources().getColor(R.color.main_level1));
			bindMobileButton.setEnabled(true);
			bindMobileButton.setVisibility(View.VISIBLE);
			bindMobileIcon.setVisibility(View.GONE);
			bindQqButton.setEnabled(false);
			bindQqButton.setText(getResources().getString(R.string.cancle_bind));
			bindQqButton.setTextColor(getResources().getColor(R.color.normal_text));
			
		} else if (loginSource == 2) {	// 微信登陆
			bindMobileButton.setText(getResources().getString(R.string.bind));
			bindMobileButton.setTextColor(getResources().getColor(R.color.main_level1));
			bindMobileButton.setEnabled(true);
			bindMobileButton.setVisibility(View.VISIBLE);
			bindMobileIcon.setVisibility(View.GONE);
			bindWeixinButton.setEnabled(false);
			bindWeixinButton.setText(getResources().getString(R.string.cancle_bind));
			bindWeixinButton.setTextColor(getResources().getColor(R.color.normal_text));
		}
		
		// Runs after the branches above, so stored data can change the buttons only for platforms
		// other than the login one.
		refreshBindViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);	
		// Takes the phone number delivered by a new intent to this already-running screen, shows
		// it, and points the mobile row at MobileManagerActivity with that number.
		if (getIntent() != null ) {
			mobile = intent.getStringExtra("mobile");
			phoneText.setText(mobile);
			findViewById(R.id.rl_mobile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BindAccountActivity.this,MobileManagerActivity.class);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * 刷新绑定信息
	 */
	private void refreshBindViews() {
		// Creates the DAO that onResume reuses later, so this must run from onCreate before
		// onResume.
		sportsDao = new SportsDao();  // 获取用户绑定信息
		userInfoArray = sportsDao.getUserData(); // 下标5为手机号，10为QQ openid，11为微信openid

		if (userInfoArray != null && userInfoArray.length > 2) {
			
			// A column counts as bound only when its text is neither empty nor the literal word
			// "null". The check is skipped for the login platform so the state set in
			// initBindState stays. Example: with loginSource 1, a stored QQ openid is ignored here
			// and the QQ button stays disabled.
			if (!userInfoArray[10].toString().equals("null") && userInfoArray[10].toString().length() > 0 && loginSource != 1) {
				bindQqButton.setEnabled(true);
				bindQqButton.setText(getResources().getString(R.string.cancle_bind));
				bindQqButton.setTextColor(getResources().getColor(R.color.normal_text));
				qqBound = true;
				qqOpenId = userInfoArray[10].toString();
			}
			// A bound phone is shown, and the mobile row is set to open MobileManagerActivity.
			if (!userInfoArray[5].toString().equals("null") && userInfoArray[5].toString().length() > 0 && loginSource != 0) {
				mobileBound = true;
				mobile = userInfoArray[5].toString();
				phoneText.setText(mobile);
                setMobileClickListener();
			}
			if (!userInfoArray[11].toString().equals("null") && userInfoArray[11].toString().length() > 0 && loginSource != 2) {
				bindWeixinButton.setEnabled(true);
				bindWeixinButton.setText(getResources().getString(R.string.cancle_bind));
				bindWeixinButton.setTextColor(getResources().getColor(R.color.normal_text));
				weixinBound = true;
				weixinOpenId = userInfoArray[11].toString();
			}
		}
		
		// For a phone login the number comes from the cached "phone" value rather than the user
		// row, because the row check above skips loginSource 0.
		if (loginSource == 0 || mobileBound) {
			if (loginSource == 0) {
				mobile = CacheManager.getInstance().getString("phone");
			}
			phoneText.setText(mobile);
			findViewById(R.id.rl_mobile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BindAccountActivity.this,MobileManagerActivity.class);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				}
			});
		}
	}

	private void initViews() {
		phoneText = findViewById(R.id.tvphone);
		weixinText = findViewById(R.id.tvweixin);
		qqText = findViewById(R.id.tvqq);
		bindMobileButton = findViewById(R.id.tvbindmobile);
		bindWeixinButton = findViewById(R.id.tvbindweixin);
		bindQqButton = findViewById(R.id.tvbindqq);

		bindMobileButton.setOnClickListener(this);
		bindWeixinButton.setOnClickListener(this);
		bindQqButton.setOnClickListener(this);
        bindMobileIcon = findViewById(R.id.iv_bindmobile);
	}
	
	@Override
	public void OnColorChanged(int newColorRes) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 绑定手机和更换手机号入口
		case R.id.tvbindmobile:
			// bindType is set even though the mobile flow continues on other screens. onResume
			// picks up a newly bound phone from the DAO when the user returns.
			bindType = 0;
			if (!mobileBound) {	 // 未绑定手机，跳转到注册页面
				Intent intent = new Intent(BindAccountActivity.this,RegisterActivity1.class);
				intent.putExtra("type", 2);
				intent.putExtra("boundType", true);
				startActivity(intent);
			} else {  // 跳转到换绑界面
				Intent intent = new Intent(BindAccountActivity.this,MobileManagerActivity.class);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
			}
			break;
		case R.id.tvbindweixin:
			// When offline, both third-party buttons stop here with a toast before bindType is
			// changed.
			if (!AppUtils.isNetworkAvailable(this)) {
				AppUtils.showSingleToast(getString(R.string.Network_error));
				break;
			}
				bindType = 2;
				// If bound, ask to unbind the stored openid. Otherwise start authorization, which
				// ends in checkThirdLogin and handler message 3.
				if (weixinBound) {
					showUnbindDialog(weixinOpenId, true);
				} else {
					login(SHARE_MEDIA.WEIXIN);
				}

			break;
		case R.id.tvbindqq:
			if (!AppUtils.isNetworkAvailable(this)) {
				AppUtils.showSingleToast(getString(R.string.Network_error));
				break;
			}
				bindType = 1;
				if (qqBound) {
					showUnbindDialog(qqOpenId, false);
				} else {
					login(SHARE_MEDIA.QQ);
				}

			break;
		}

	}

	/**
	 * 统一授权入口
	 */
	public void login(SHARE_MEDIA platform) {
		// Starts OAuth for the given platform; the SDK reports progress and the result to
		// loginListener.
		shareApi.doOauthVerify(this, platform, loginListener);
	}

	/**
	 * 授权监听器
	 */
	UMAuthListener loginListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
			// 显示加载对话框
			progressDialog = AppUtils.showLoadingDialog(BindAccountActivity.this,true, getString(R.string.logining), null);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
			// 隐藏对话框
			dismissProgress();
			// The authorization map is not used further; the openid is taken from the platform
			// profile that platformInfoListener receives.
			shareApi.getPlatformInfo(BindAccountActivity.this,platform, platformInfoListener);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
			// 隐藏对话框
			dismissProgress();
			Toast.makeText(BindAccountActivity.this, getString(R.string.failed_authorization), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			// 隐藏对话框
			dismissProgress();
			Toast.makeText(BindAccountActivity.this, getString(R.string.cancel_authorization), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 获取用户授权成功后的个人信息
	 */
	private UMAuthListener platformInfoListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {

			// A null profile map ends the flow without any message.
			if (map != null) {
				// The platform is matched by enum name. Only the "openid" value from either
				// profile goes on to checkThirdLogin, and any other platform is ignored.
				if (platform.name().equals("QQ")) {
					String name = map.get("screen_name");  // 用户名
					String gender = map.get("gender");
					if(gender.equals(getString(R.string.male)) || gender.equals(getString(R.string.female))){}

					String headImgUrl = map.get("profile_image_url");
					String city = map.get("city");
					String province = map.get("province");
					// 检查开放ID是否可以绑定
					String openid = map.get("openid");
					checkThirdLogin(openid);

				} else if (platform.name().equals("WEIXIN")) {
					String nickname  = map.get("nickname");
					String sex = String.valueOf(map.get("sex"));
					if(sex.equals("1") || sex.equals("2")){}

					String headImgUrl = map.get("headimgurl");
					String token = map.get("access_token");
					String isverified  = map.get("verified");
					String openid = map.get("openid");
					String unionid = map.get("unionid");
					String city = map.get("city");
					String province = map.get("province");
					// 检查开放ID是否可以绑定
					 checkThirdLogin(openid);
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
			// 提示
			Toast.makeText(BindAccountActivity.this.getApplicationContext(), getString(R.string.authority_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			// 提示
			Toast.makeText(BindAccountActivity.this.getApplicationContext(), getString(R.string.authority_fail), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 检查第三方平台中用户信息是否已经在orange网站注册
	 */
	private void checkThirdLogin(final String openid) {
		// The network call runs on a plain thread; its outcome reaches the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					Map<String,String> paraMap = new HashMap<String, String>();
					paraMap.put("openid", openid);					
					// The access token is appended directly to the check URL, and the openid is
					// sent as a parameter.
					String result = HttpClientManager.getBodyWithParams(ApiUrls.CHECK_REGISTRABLE_URL + AppPrefs.getInstance().getAccessToken(),
					paraMap);
					DebugLog.logError("checkThirdLogin" + result);
					if (!TextUtils.isEmpty(result)) {
						JSONObject json = new JSONObject(result);
						// registrable true sends message 3 with the openid so it can be bound.
						// Otherwise message 1 says the account is already registered. An empty
						// reply or an exception sends message 5.
						if (json.getBoolean("registrable")) {
							handler.obtainMessage(3, openid).sendToTarget();
						} else {
							handler.obtainMessage(1).sendToTarget();
						}
					} else {
						handler.obtainMessage(5).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(5).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 提示是否要解除绑定账号
	 */
	private void showUnbindDialog(final String openid, final boolean isWeixin) {
		AlertDialogHelper dialog = new AlertDialogHelper(this, "",
		getString(R.string.is_unbind_account), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm runs unbindOauth with the openid and platform flag captured here.
				unbindOauth(openid, isWeixin);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 反射赋值给系统属性，使dialog不消失
				try {
					// Sets the private mShowing field of the dialog's superclass to true by
					// reflection; any failure is only printed.
					Field field = dialog.getClass().getSuperclass() .getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 显示dialog
		dialog.show();
		
	}

	/**
	 * 解除认证绑定，先通知服务器，然后在调用第三方SDK解除授权
	 */
	private void unbindOauth(final String openid, final boolean isWeixin) {
		
		 // Deletes the openid on the server. Only a status string of exactly "204" counts as
		 // success and sends message 0 with the openid. Any other status sends 4, and an exception
		 // sends nothing.
		 new Thread(new Runnable() {
			@Override
			public void run() {
				try {	
					String result = "";
					result = HttpClientManager.getStatusCode(ApiUrls.OPENID_URL + "/"+ openid + "?access_token="+ AppPrefs.getInstance().getAccessToken());
					DebugLog.logError("deleteBindOpendid"+ result);
					if (result != null && result.equals("204")) {
						handler.obtainMessage(0, openid).sendToTarget();
					} else {
						handler.obtainMessage(4).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		 
		 // The SDK deauthorization starts right after the thread is launched, without waiting for
		 // the server's reply.
		 if (isWeixin) {
			 shareApi.deleteOauth(this,SHARE_MEDIA.WEIXIN,deleteOauthListener);
		 } else {
			 shareApi.deleteOauth(this,SHARE_MEDIA.QQ,deleteOauthListener);
		 }

	}
	
	/**
	 * 解除授权监听器
	 */
	private UMAuthListener deleteOauthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
			
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
			AppUtils.showSingleToast("get onError");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			
		}
	};

	/**
	 * 绑定第三方openid
	 */
	private void bindOpenId(final String openid) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					JSONObject object = new JSONObject();
					object.put("openid", openid);
					object.put("accountId", AppPrefs.getInstance().getAccountId());
					String result = "";					
					result = HttpClientManager.postJsonValue(ApiUrls.OPENID_URL + "?access_token="+ AppPrefs.getInstance().getAccessTokenPwd(),object);
					DebugLog.logError("bindopenid" + result);
					// Message 0 is sent only for a 2xx reply; an error reply has shown its toast.
					if (result != null) {
						handler.obtainMessage(0, openid).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 处理绑定结果消息
	 */
	@SuppressLint("NewApi")
	Handler handler = new Handler() {
		// The handler is created during construction on the main thread with no looper argument,
		// so it binds to that thread's looper and handleMessage can update views. Codes chain as
		// follows: 3 (openid registrable) leads to bindOpenId or the unbind dialog, 0 (server bind
		// or delete done) leads to updateAccountInfo, and 2 (profile updated) sets the button
		// state.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:  
				// 更新QQ/微信绑定状态
				if (bindType == 1) {
					if (qqBound) {
						updateAccountInfo("qq", "");
					} else {
						updateAccountInfo("qq", msg.obj.toString());
					}
					
				} else if (bindType == 2) {
					if (weixinBound) {
						updateAccountInfo("weixin", "");
					} else {
						updateAccountInfo("weixin", msg.obj.toString());
					}
				}
				
				break;
			case 1:
				AppUtils.showSingleToast(getResources().getString(R.string.account_registered)); 

				break;
			case 2:
				// Sent by updateAccountInfo after a 200 reply. It toggles the bound flag of the
				// platform in bindType, so the state before the update decides the new one.
				// Example: qqBound true becomes false, the button reads bind, and qqOpenId is
				// cleared.
				if (bindType == 1) {
					if (qqBound) {
						qqBound = false;
						bindQqButton.setText(getResources().getString(R.string.bind));
						bindQqButton.setTextColor(getResources().getColor(R.color.main_level1));
						qqOpenId = null;
					} else {
						qqBound = true;
						bindQqButton.setText(getResources().getString(R.string.cancle_bind));
						bindQqButton.setTextColor(getResources().getColor(R.color.normal_text));
						qqOpenId = msg.obj.toString();
					}
				} else if (bindType == 2) {
					if (weixinBound) {
						bindWeixinButton.setText(getResources().getString(R.string.bind));
						bindWeixinButton.setTextColor(getResources().getColor(R.color.main_level1));
						weixinOpenId = null;
						weixinBound = false;
					} else {
						bindWeixinButton.setText(getResources().getString(R.string.cancle_bind));
						bindWeixinButton.setTextColor(getResources().getColor(R.color.normal_text));
						weixinOpenId = msg.obj.toString();
						weixinBound = true;
					}
					
				} else if (bindType == 0) {
					if (mobileBound) {
						bindMobileButton.setText(getResources().getString(R.string.bind));
						bindMobileButton.setVisibility(View.VISIBLE);
						bindMobileButton.setTextColor(getResources().getColor(R.color.main_level1));
						mobile = null;
						mobileBound = false;
					} else {
						
						bindMobileButton.setVisibility(View.VISIBLE);
						bindMobileButton.setTextColor(getResources().getColor(R.color.normal_text));
						mobile = msg.obj.toString();
						phoneText.setText(mobile);
						mobileBound = true;
					}
				}
				
				break;
			case 3:
				// Reached from checkThirdLogin when the openid is registrable. A bound platform
				// gets the unbind dialog; an unbound one is bound.
				if (bindType == 1) {
					if (qqBound) {
						showUnbindDialog(msg.obj.toString(), false);
					} else {
						bindOpenId(msg.obj.toString());
					}
					
				} else if (bindType == 2) {
					if (weixinBound) {
						showUnbindDialog(msg.obj.toString(), true);
					} else {
						// 绑定微信
						bindOpenId(msg.obj.toString());
					}
				}
				break;
			case 4:
				KSApplication.ShowToast(getResources().getString(R.string.not_unbind));
				
				break;
			// 5: the registrability check failed or returned nothing.
			case 5:
				AppUtils.showSingleToast(getString(R.string.Network_error));

				break;
			}
		}
	};

	/**
	 * 更新用户资料状态
	 */
	private void updateAccountInfo(final String field, final String openid) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					JSONObject object = new JSONObject();
					object.put(field, openid);
					// PATCHes one profile field. Only a result equal to "200" updates the local
					// DAO row and then, through message 2, the on-screen state, keeping both in
					// step with the server.
					String result = HttpClientManager.patchJsonIfOk(ApiUrls.UPDATE_USER_URL+ AppPrefs.getInstance().getAccountId() + "?access_token="
					+ AppPrefs.getInstance().getAccessTokenPwd(), object);
					Log.i("resmff", result);
					if (result != null && result.equals("200")) {
						sportsDao.updateUserField(field, openid);
						handler.obtainMessage(2, openid).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on so the share SDK can finish the authorization started in
		// login.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 隐藏对话框
	 */
	private void dismissProgress() {
		// progressDialog stays null until loginListener.onStart has run.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any loading dialog still open when the screen returns to the foreground.
		dismissProgress();

		// An unbound phone is re-read from the DAO created in onCreate, so a number bound on
		// another screen shows up here. When one is found, the bind button gives way to the bound
		// icon and the row opens MobileManagerActivity.
		if (!mobileBound) {
			userInfoArray = sportsDao.getUserData();
			if (userInfoArray != null && userInfoArray.length > 2) {
				DebugLog.logError(userInfoArray[5].toString());

				if (!userInfoArray[5].toString().equals("null")
						&& userInfoArray[5].toString().length() > 0
						&& loginSource != 0) {

					bindMobileButton.setVisibility(View.GONE);
                    bindMobileIcon.setVisibility(View.VISIBLE);
					mobileBound = true;
					mobile = userInfoArray[5].toString();
					phoneText.setText(mobile);
                    setMobileClickListener();
				}
			}

		} else {
            // Already bound: keep the bind button hidden and the bound icon shown.
            bindMobileButton.setVisibility(View.GONE);
            bindMobileIcon.setVisibility(View.VISIBLE);
        }

	}

    /**
     * The listener reads mobile only when tapped, so later changes to mobile are picked up without
     * resetting it.
     */
    private void setMobileClickListener() {
        findViewById(R.id.rl_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindAccountActivity.this,MobileManagerActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
            }
        });
    }
}
