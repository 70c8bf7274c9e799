/*
 * Shows and edits the signed-in user's profile: nickname, avatar, sex, height, weight, birthday
 * and area. loadData fills the labels from a positional Object array read from SportsDao.
 * Pull-to-refresh runs fetchUserInfo and then fetchWeight on worker threads; they rewrite the
 * stored user and post codes to handler, so the main thread can stop the spinner and reload the
 * labels. Edits from pickers and child activities set the label first, then updateField or
 * updateFields send a PATCH and copy the value into the store only on a "200" reply. A new avatar
 * goes from showPhoto through camera or gallery, cropping, handleCropResult, getCertificate and
 * uploadAvatar to Qiniu, whose returned key becomes the new image URL.
 */
package com.android.ks.orange.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.ks.orange.BaseAppcompatActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.PermissionHelper;
import com.android.ks.orange.util.PhotoHelper;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.BirthdayPickerDialog;
import com.android.ks.orange.views.BorderImageView;
import com.android.ks.orange.views.HeightPickerDialog;
import com.android.ks.orange.views.WeightPickerDialog;
import com.android.ks.orange.net.ServerConfig;
import com.android.ks.orange.KSApplication;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class UserInfoActivity extends BaseAppcompatActivity implements View.OnClickListener{
	
	/**
	 * The request codes are distinct, so onActivityResult can route each returning activity by its
	 * code alone.
	 */
	private static final int REQUEST_GALLERY = 10001;
	private static final int REQUEST_CROP = 10002;
	private static final int REQUEST_CAMERA = 10003;
	private static final int REQUEST_NICKNAME = 10004;
	private static final int REQUEST_AREA = 10005;
	private static final int IMAGE_SIZE = 1080;
	/**
	 * Positional user record from SportsDao. The indices read here are 3 nickname, 4 avatar URL, 8
	 * sex code, 9 height, 13 province, 14 city, 16 birthday and 17 weight.
	 */
	private Object[] userInfo;
	
	private BorderImageView headImage;
	private TextView nicknameText, weightText, heightText, birthdayText;
	private TextView sexText, areaText;
	/**
	 * Position in sexNames that the sex dialog preselects. loadData sets 1 for stored code "0" and
	 * 0 for any other code.
	 */
	private int sexIndex;
	private RelativeLayout headImgRow, nicknameRow, sexRow, areaRow;
	private RelativeLayout weightRow, heightRow, birthRow;
	private SwipeRefreshLayout refreshLayout;
	
	private Context context;
	private String[] sexNames;//用来保存性别选项
	private SportsDao userStore;
	/**
	 * Crop output file returned by startCrop; handleCropResult decodes it later, so it must be set
	 * before the crop result arrives.
	 */
	private File photoFile;
	private Uri photoUri;
	private PhotoHelper photoHelper;
	/**
	 * Gallery file path, set only on API levels above LOLLIPOP_MR1. handleCropResult also uses it
	 * as a fallback when the crop output is tiny.
	 */
	private String picturePath;
	private File avatarFile;
	/**
	 * Qiniu upload token. It starts empty and is overwritten only when getCertificate gets a
	 * non-empty reply, so a failed fetch leaves the previous token in place.
	 */
	private String uploadCertificate = ""; // 图片空间认证
	/**
	 * Checked in the upload callback, so a finished upload updates the avatar only after onResume
	 * and before onDestroy.
	 */
	private boolean resumed = false; 
	/**
	 * Last source picked in showPhoto: 1 for gallery, 0 for camera. onRequestPermissionsResult
	 * reads it to reopen the right source.
	 */
	private int photoSource;
	private ActionBarHelper titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo);
		// Views are found before listeners are attached, and initData creates userStore before
		// loadData reads from it; reordering these calls would hit null fields.
		initViews();
		initListeners();
		initData();
		loadData();
	}

	private void initViews() {
		headImage = findViewById(R.id.img_user_head);
		weightText = findViewById(R.id.tv_weight);
		heightText = findViewById(R.id.tv_height);
		birthdayText = findViewById(R.id.tv_birthday);
		sexText = findViewById(R.id.tv_sex);
		nicknameText = findViewById(R.id.tv_nickname);
		areaText = findViewById(R.id.tv_area);
		
		headImgRow = findViewById(R.id.rl_head_img);
		nicknameRow = findViewById(R.id.rl_nickname);
		sexRow = findViewById(R.id.rl_sex);
		weightRow = findViewById(R.id.rl_weight);
		heightRow = findViewById(R.id.rl_height);
		birthRow = findViewById(R.id.rl_born);
		areaRow = findViewById(R.id.rl_area);
		
		refreshLayout = findViewById(R.id.srl_userinfo);
		refreshLayout.setColorSchemeResources(R.color.main_level1, 
				R.color.main_level1, R.color.main_level1, R.color.main_level1);
	}

	private void initListeners() {
		// The back action just finishes the activity; the second listener argument is null.
		titleBar = new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, 
        null);
        titleBar.setTitle(R.string.user_info, this);
		
		headImgRow.setOnClickListener(this);
		nicknameRow.setOnClickListener(this);
		sexRow.setOnClickListener(this);
		weightRow.setOnClickListener(this);
		heightRow.setOnClickListener(this);
		birthRow.setOnClickListener(this);
		areaRow.setOnClickListener(this);
		// Offline, the spinner is stopped at once. Online, it keeps spinning until fetchUserInfo
		// or fetchWeight posts 4, 5 or 6 to handler.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(AppUtils.isNetworkAvailable(UserInfoActivity.this)){
					fetchUserInfo();
				} else{
					AppUtils.showSingleToast(getString(R.string.Network_error));
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}
	
	private void initData() {
		context = AppUtils.getThemedContext(this);
		sexNames = getResources().getStringArray(R.array.sex_array);
		photoHelper = new PhotoHelper(this);
		userStore = new SportsDao();
		// Target file for avatar images; it is created again after each successful upload.
		avatarFile = photoHelper.createFile("/ks/avatar", "myAvatar.jpg");
	}
	
	public void loadData() {
		userInfo = userStore.getUserData();
		Log.i("eegee", "user data loaded: " + (userInfo != null));
		// Stored values may be missing, the literal string "null" or empty; each block below
		// treats these as "not entered".
		if (userInfo != null  && userInfo.length > 3) {
				// 用户昵称
				
				if ("null".equals(userInfo[3].toString())||userInfo[3].toString().length()<=0) {//当用户昵称为空的时候默认显示新用户
					nicknameText.setText(getResources().getString(R.string.new_user));
				} else {
					// Catches a nickname made only of whitespace, which passes the length check
					// above.
					if (TextUtils.isEmpty(userInfo[3].toString().trim())) {
						nicknameText.setText(getResources().getString(R.string.new_user));
					} else {
						nicknameText.setText(userInfo[3].toString());
					}
				}
				
				// 性别
				if(!("null".equals(userInfo[8].toString()) || userInfo[8].toString().length()<=0)){
					if(userInfo[8].toString().equals("0")){
						sexIndex = 1;
						sexText.setText(getResources().getString(R.string.female));
					} else {
						sexIndex = 0;
						sexText.setText(getResources().getString(R.string.male));
					}
				}
				
				// 生日
				if (!("null".equals(userInfo[16].toString()) || userInfo[16].toString().length()<=0)) {
					birthdayText.setText(userInfo[16].toString());
				} else {
					birthdayText.setText(getString(R.string.not_input));
				}
				
				// 身高
				if (!"null".equals(userInfo[9].toString()) && !userInfo[9].toString().equals("0.0") && userInfo[9].toString().length()>0 ) {
					heightText.setText(userInfo[9].toString() + getResources().getString(R.string.cm_unit));
				} else {
					heightText.setText(getResources().getString(R.string.not_input));
				}
				
				// 体重
				if (!"null".equals(userInfo[17].toString()) && !userInfo[17].toString().equals("0.0") && userInfo[17].toString().length()>0) {
					weightText.setText(userInfo[17].toString() + getResources().getString(R.string.kg_unit));
					// A weight fetched by a refresh turns the row back on.
					weightText.setVisibility(View.VISIBLE);
					weightRow.setEnabled(true);
				} else {
					// With no weight, the row stays enabled, so the weight picker can be opened.
					weightText.setText(getResources().getString(R.string.not_input));
					weightText.setVisibility(View.VISIBLE);
					weightRow.setEnabled(true);
				}
				
				// 所在地
				if (!"null".equals(userInfo[13].toString()) && userInfo[13].toString().length() > 0 && !"null".equals(userInfo[14].toString()) && userInfo[14].toString().length()>0) {
					areaText.setText(userInfo[13].toString() + " " + userInfo[14].toString());
				} else {
					areaText.setText(getResources().getString(R.string.not_input));
				}
				
				// 用户头像
				if (userInfo[4] != null && userInfo[4].toString().length() > 0) {
					ImageLoader2.loadAvatar(this, userInfo[4].toString(),headImage);
				}
			}
		}
		
		/**
		 * Runs off the main thread because the HTTP call blocks. Each outcome ends in a handler
		 * message, either directly or through fetchWeight, so the refresh spinner always stops.
		 */
		private void fetchUserInfo() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = ApiUrls.USER_INFO_URL + "?access_token="+ AppPrefs.getInstance().getAccessTokenPwd();
						String resultString = HttpClientManager.getBodyStatic(url);
						DebugLog.logError(resultString);
						if (!TextUtils.isEmpty(resultString)) {
							JSONObject profile = new JSONObject(resultString);
							// JSONObject's constructor either returns an object or throws, so a
							// malformed body goes to the catch and posts 5.
							if (profile != null) {
								String accountId = profile.optString("accountId");
								// The account id is saved to prefs before the store write;
								// updateField and updateFields build their PATCH URL from it.
								AppPrefs.getInstance().setAccountId(accountId);
								// Deleting by account id first means saveUser replaces the stored
								// user instead of adding a second row.
								userStore.deleteUser(accountId);
								// getString throws JSONException when "sex" or "height" is absent,
								// which aborts the save and posts 5. A null sex is stored as "-1".
								// A height is cut at the decimal point, so "175.5" becomes "175",
								// and null becomes "0.0". The last argument is a float zero;
								// fetchWeight then writes the "weight" field separately.
								userStore.saveUser(
										accountId,
										profile.optString("numeroSign"),
										profile.optString("nickName"),
										profile.optString("imageUrl"),
										profile.optString("phone"),
										profile.optString("email"),
										profile.optString("idCard"),
										profile.getString("sex").equals("null") ? "-1" : profile.getString("sex"),
										profile.getString("height").equals("null") ? "0.0" : (profile.optString("height").contains(".") ? profile.optString("height").substring(0, profile.optString("height").indexOf(".")) : profile.optString("height")) + "", 
										profile.optString("qq"),
										profile.optString("weixin"),
										profile.optString("weibo"),
										profile.optString("province"),
										profile.optString("city"),
										profile.optString("addressDetail"),
										profile.optString("birthday"),
										0.0F);
							}
							// Called only after saveUser, so the weight update lands on the user
							// record that was just written.
							fetchWeight();
						} else {
							handler.sendEmptyMessage(5);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(5);
						e.printStackTrace();
						
					}

				}
			}).start();
		}
		
		private void fetchWeight() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The token is appended directly to the base URL, with no "?access_token="
						// part added here.
						String url = ApiUrls.USER_WEIGHT_URL + AppPrefs.getInstance().getAccessTokenPwd();
						String resultString = HttpClientManager.getBodyStatic(url);
						DebugLog.logError(resultString);
						if (!TextUtils.isEmpty(resultString)) {
							JSONObject weightJson = new JSONObject(resultString);
							// optString returns an empty string when "data" is absent, and that
							// empty value is still written to the store.
							String weight = weightJson.optString("data");
                            userStore.updateUserField("weight",weight);
                            handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(6);
						e.printStackTrace();
						
					}

				}
			}).start();
		}

	private Handler handler = new Handler(){
        // Created on the main thread. Worker threads post here because views may only be touched
        // on that thread. 3 sets push tags, 4 ends a refresh and reloads (6 too: the profile was
        // saved but its weight could not be fetched), 5 reports a failed request.
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(UserInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                photoHelper = new PhotoHelper(UserInfoActivity.this);
                avatarFile = photoHelper.createFile("/ks/avatar", "myAvatar.jpg");
                break;

            case 3:
                // 设置用户标签
                Set<String> sets = new HashSet<String>();
                sets.add(sexText.getText().toString());
                // userInfo is reloaded from the store, so index 14 is the city just saved.
                userInfo = userStore.getUserData();
                sets.add(userInfo[14].toString());

                JPushInterface.setTags(UserInfoActivity.this, sets, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                    }
                });
                break;
            case 4:
            case 6:
                refreshLayout.setRefreshing(false);
                loadData();
                break;
            case 5:
                refreshLayout.setRefreshing(false);
                AppUtils.showSingleToast(getString(R.string.Network_error));
                break;
            default:
                break;
        }
        }
    };
	
	/**
	 * 更新个人资料的单个字段
	 * @param field <code>String</code> 字段key
	 * @param value <code>String</code> 字段value
	 */
	private void updateField(final String field, final String value){
		// Sends one field as a JSON PATCH for the current account. The label was already changed
		// by the caller and is not put back if the request fails; a failure only posts 5.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put(field, value);
					String resultCode = HttpClientManager.patchJsonIfOk(
							ApiUrls.UPDATE_USER_URL + AppPrefs.getInstance().getAccountId() + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd(), 
							json);
					if(resultCode != null && resultCode.equals("200")){
						// The local store changes only after the server confirms, so on failure
						// the store keeps the old value until the next refresh.
						userStore.updateUserField(field, value);
					} else { 
						handler.sendEmptyMessage(5);
					}
				}catch (Exception e) {
				    handler.sendEmptyMessage(5);
				    e.printStackTrace();
				}
			}
		}).start();
	}
	
	// 用来保存省市地区另外一个字段key
	private void updateFields(final String key1, final String value1, final String key2, final String value2){
		// Same PATCH as updateField, but for one or two fields; pass a null key2 to send only the
		// first. Both values are saved locally only after a "200" reply.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put(key1, value1);
					if(key2 != null){
						json.put(key2, value2);
					}
					String resultCode = HttpClientManager.patchJsonIfOk(
							ApiUrls.UPDATE_USER_URL + AppPrefs.getInstance().getAccountId() + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd(), 
							json);
					DebugLog.logError(resultCode);
					if(resultCode != null && resultCode.equals("200")){
						userStore.updateUserField(key1, value1);
						if(key2 != null){
							userStore.updateUserField(key2, value2);
						}
						// Push tags are built from the sex label and the city, so only these
						// updates need new tags. For an area change the city is saved before
						// message 3 is posted, so handler reads the new city.
						if(key1.equals("sex") || key1.equals("province")){
							// 重新设置标签
							handler.sendEmptyMessage(3);
						}
					} else { 
						handler.sendEmptyMessage(5);
					}
				}catch (Exception e) {
				    handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}
	
	
	/**
	 * 上传用户头像，更新用户信息
	 */
	private void uploadAvatar(Bitmap bm) {
	    // The object key joins the cached numeroSign with the current time in milliseconds, so
	    // each upload gets a new key and does not overwrite an earlier one.
	    UploadManager manager = new UploadManager(KSApplication.uploadConfig);
	    String objectKey = "icon_" + CacheManager.getInstance().getString("numeroSign") + "_"
	            + DateUtils.getCurrentTimeMillis();
        // IMAGE_SIZE is passed as both bounds before the image is encoded as PNG bytes for the
        // upload.
        Bitmap bitmapAfterCompress = PhotoHelper.scaleBitmap(bm, IMAGE_SIZE,IMAGE_SIZE);
        byte[] bytes = AppUtils.bitmapToPngBytes(bitmapAfterCompress);
        manager.put(bytes, objectKey, uploadCertificate, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
				// A null response means the upload failed; the avatar and the stored URL stay
				// unchanged.
				if (response == null) {
					AppUtils.showSingleToast(AppUtils.getStringById(R.string.no_loading_this_picture));
					return;
				}
                if (resumed) {
                    // The public URL is the resource host plus the key Qiniu returns. It is
                    // written to the server through updateField and straight into the local store,
                    // so the image shows before the PATCH finishes.
                    String imageUrl = ServerConfig.host("http://resource.app.example/") + response.optString("key");
                    updateField("imageUrl", imageUrl);
                    userStore.updateUserField("imageUrl", imageUrl);
                    ImageLoader2.loadAvatar(UserInfoActivity.this, imageUrl, headImage);
                    photoHelper = new PhotoHelper(UserInfoActivity.this);
                    // A fresh helper and target file get things ready for the next avatar pick.
                    avatarFile = photoHelper.createFile("/ks/avatar", "myAvatar.jpg");
                }
            }
        }, null);
	}
	
	/******以下是图片相关********/
	
	public void showPhoto() {
		CharSequence[] itemsPhoto = getResources().getTextArray(R.array.pic_from);
		new AlertDialog.Builder(this).setCancelable(true).setItems(itemsPhoto, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 1 is the gallery and any other item is the camera. photoSource is recorded
				// before any permission request so the result callback knows which source to
				// reopen.
				if (item == 1) {
					photoSource = 1;
					// Below runtime-permission support the source opens at once. Otherwise the
					// picker opens only when the permissions are already held; if not, it waits
					// for onRequestPermissionsResult.
					if (PermissionHelper.isRuntimePermissionSupported()) {
						if (PermissionHelper.getInstance(getApplicationContext())
								.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							photoHelper.openGallery(REQUEST_GALLERY);
						} else {
							PermissionHelper.getInstance(getApplicationContext())
							.requestPermissions(UserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						}
					} else {
						photoHelper.openGallery(REQUEST_GALLERY);
					}
				} else {
					photoSource = 0;
					if (PermissionHelper.isRuntimePermissionSupported()) {
						boolean hasStoragePermission = PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
						boolean hasCameraPermission = PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.CAMERA);
						// Exactly one of these four cases matches, so only the missing permissions
						// are requested, and the camera opens only when both storage and camera
						// are already granted.
						if (!hasStoragePermission && !hasCameraPermission) {
							PermissionHelper.getInstance(getApplicationContext())
							.requestPermissions(UserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
						}
						if (!hasCameraPermission && hasStoragePermission) {
							PermissionHelper.getInstance(getApplicationContext())
							.requestPermissions(UserInfoActivity.this, Manifest.permission.CAMERA);
						}
						if (hasCameraPermission && !hasStoragePermission) {
							PermissionHelper.getInstance(getApplicationContext())
							.requestPermissions(UserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						}
						if (hasStoragePermission && hasCameraPermission) {
							photoHelper.openCamera(REQUEST_CAMERA);
						}
					} else {
						photoHelper.openCamera(REQUEST_CAMERA);
					}
				}
			}
		}).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checks the permissions actually held rather than grantResults. A denial therefore just
		// leaves the picker closed.
		if (photoSource == 0) {
			if (PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					&& PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.CAMERA)) {
				photoHelper.openCamera(REQUEST_CAMERA);
			}
		}
		if (photoSource == 1) {
			if (PermissionHelper.getInstance(getApplicationContext()).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				photoHelper.openGallery(REQUEST_GALLERY);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GALLERY:
			if (data != null && resultCode == RESULT_OK) {
				// Above LOLLIPOP_MR1 the gallery URI is resolved to a file path; otherwise the URI
				// is kept. setSourceImage receives both, and the one not set here keeps any
				// earlier value.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					picturePath = AppUtils.getPathFromUri(this, data.getData());
				} else {
					photoUri = data.getData();
				}
				photoHelper.setSourceImage(picturePath, photoUri);
				// startCrop returns the crop output file, which handleCropResult decodes once the
				// REQUEST_CROP result arrives.
				photoFile = photoHelper.startCrop(true, REQUEST_CROP);
			}
			break;
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				photoFile = photoHelper.startCrop(false, REQUEST_CROP);
			}
			break;
		case REQUEST_CROP:
			handleCropResult(resultCode, data);
			break;
		case REQUEST_NICKNAME:
			// Only the label changes here; the nickname screen receives the old value and returns
			// the new one under the same "nick" extra.
			if(data != null){
				nicknameText.setText(data.getStringExtra("nick"));
			}
			break;
		case REQUEST_AREA:
			if(resultCode == RESULT_OK) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				// Both names must be non-empty, and the network must be available, before the
				// label changes and the PATCH is sent.
				if(!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)){
					if(HttpClientManager.isNetworkAvailable(getApplicationContext())){
						areaText.setText(province + " " + city);
						updateFields("province", province, "city", city);
					} else {
						AppUtils.showSingleToast(AppUtils.getStringById(R.string.Network_error));
					}
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Runs on a new thread because decoding, the token fetch and starting the upload all block.
	 */
	private void handleCropResult(int resultCode, final Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			new Thread() {
				public void run() {
					super.run();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeFile(photoFile.getPath());
						if (bitmap != null) {
							// The decoded crop is re-encoded as JPEG at quality 100 only to
							// measure its size.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						}
						byte[] jpegBytes = baos.toByteArray();
						// At 10 KiB (10,240 bytes) or less, the crop is treated as too small and
						// the original gallery image at picturePath is used instead. For example,
						// an 8,000-byte encoding falls back, but only if a gallery path exists.
						if (jpegBytes.length <= 10 * 1024) {
							if (picturePath != null)
								bitmap = BitmapFactory.decodeFile(picturePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Fills uploadCertificate on this thread, so the upload below has its token.
					getCertificate();
					// When neither file decodes, the token is still fetched but nothing is
					// uploaded.
					if (bitmap != null) {
						uploadAvatar(PhotoHelper.adjustBitmap(bitmap));
					}
				};
			}.start();
		}
	}
	
	/********图片相关 end*****************/
	
	@Override
	public void OnColorChanged(int color) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_head_img:
				showPhoto();
				break;
			case R.id.rl_nickname:
				Intent nickIntent = new Intent(UserInfoActivity.this, UpdateNickActivity.class);
				nickIntent.putExtra("nick", nicknameText.getText().toString());
				startActivityForResult(nickIntent, REQUEST_NICKNAME);
				break;
			case R.id.rl_sex:
				showSexPicker();
				break;
			case R.id.rl_height:
				String currentHeight = heightText.getText().toString();
				// Defaults to "170" when height is unset; otherwise it drops the last two
				// characters of the label, which loadData and the picker fill with the number
				// followed by the unit.
				showHeightPicker(currentHeight.equals(getResources().getString(R.string.not_input))?"170":currentHeight.substring(0, currentHeight.length() - 2));
				break;
			case R.id.rl_weight:
				String currentWeight = weightText.getText().toString();
				// Defaults to "60.0" when weight is unset, and otherwise strips two trailing
				// characters from the label, like the height case above.
				showWeightPicker(currentWeight.equals(getResources().getString(R.string.not_input))||currentWeight.equals("0.0")?"60.0":currentWeight.substring(0, currentWeight.length() - 2));
				break;
			case R.id.rl_born:
				String birthdayStr = birthdayText.getText().toString();
				// When the birthday is unset, the picker opens on a fixed default date instead.
				showBirthdayPicker(birthdayStr.equals(getResources().getString(R.string.not_input))?"1990-08-12":birthdayStr);
				break;
			case R.id.rl_area:
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ProvinceActivity.class);
				startActivityForResult(intent,REQUEST_AREA);
				break;
		}
	}

	private void showBirthdayPicker(String currentBirthday) {
		new BirthdayPickerDialog(this, currentBirthday, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}			
		})
		.show(new BirthdayPickerDialog.OnBirthdaySelectedListener() {
			@Override
			public void onBirthdaySelected(String birthday) {
				// Offline, the label stays as it was and nothing is sent.
				if (HttpClientManager.isNetworkAvailable(UserInfoActivity.this.getApplicationContext())) {
					birthdayText.setText(birthday);
					// A null second key makes updateFields send only the birthday.
					updateFields("birthday", birthday, null, null);
				} else {
					AppUtils.showSingleToast(AppUtils.getStringById(R.string.Network_error));
				}
			}
			
			@Override
			public void onCancel() {}
		});
	}

	private void showHeightPicker(String value) {
		new HeightPickerDialog(this, value, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}			
		})
		.show(new HeightPickerDialog.OnHeightSelectedListener() {
			@Override
			public void onHeightSelected(String newValue) {
				if (HttpClientManager.isNetworkAvailable(UserInfoActivity.this.getApplicationContext())) {
					// The picker returns the bare number and the unit is added only to the label,
					// so the server receives the number without a unit.
					heightText.setText(newValue + getResources().getString(R.string.cm_unit));
					updateField("height", newValue);
				} else {
					AppUtils.showSingleToast(AppUtils.getStringById(R.string.Network_error));
				}
			}

			@Override
			public void onCancel() {}
		});
	}
	
	private void showWeightPicker(String currentWeight) {
		new WeightPickerDialog(this, currentWeight, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show(new WeightPickerDialog.OnWeightSelectedListener() {
			@Override
			public void onWeightSelected(String newValue) {
				if (AppUtils.isNetworkAvailable(UserInfoActivity.this)) {
					// The request starts before the label changes, but both happen on this same
					// tap and the label does not wait for the reply.
					updateField("weight", newValue);
					weightText.setText(newValue + getResources().getString(R.string.kg_unit));
				} else{
					AppUtils.showSingleToast(getString(R.string.Network_error));
				}
			}
			
			@Override
			public void onCancel() {}
		});
	}
	
	private void showSexPicker() {
		AlertDialog.Builder sexBuilder = new AlertDialog.Builder(this);
		// sexIndex sets the preselected row; row 1 is handled as female.
		sexBuilder.setCancelable(true).setSingleChoiceItems(sexNames, sexIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 修改性别
				if(HttpClientManager.isNetworkAvailable(UserInfoActivity.this)){
					// sexIndex briefly holds the server code (0 female, 1 male), which is the
					// reverse of the list position. Example: picking row 1 sets 0, sends "0", and
					// then the flip below restores 1, so the next dialog preselects female.
					if(which == 1){
						sexIndex = 0;
						sexText.setText(getResources().getString(R.string.female));
					} else {
						sexIndex = 1;
						sexText.setText(getResources().getString(R.string.male));
					}
					updateFields("sex", sexIndex+"", null, null);
					sexIndex = (sexIndex==1)?0:1;
				} else {
					AppUtils.showSingleToast(AppUtils.getStringById(R.string.Network_error));
				}
				// Closes the dialog whether or not the change was sent.
				dialog.dismiss();
			}
		});
		sexBuilder.create().show();
	}
	
	/**
	 * Blocks on the network, so it is called from the crop thread.
	 */
	public void getCertificate(){
		try {
			// Uses getAccessToken, not the getAccessTokenPwd used by the other requests here.
			String url = ApiUrls.UPLOAD_CERTIFICATE_URL + AppPrefs.getInstance().getAccessToken() +"&bucket=example-account";
			String resultString = HttpClientManager.getBodyStatic(url);
			if (!TextUtils.isEmpty(resultString)) {
				JSONObject certJson = new JSONObject(resultString);
				uploadCertificate = certJson.optString("uploadCertificate");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Setting the flag here lets an upload that finishes while the activity is in the
		// foreground update the avatar.
		resumed = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only on destroy, not on pause, so an upload that finishes while the activity is
		// paused still updates the avatar.
		resumed = false;
		if (photoHelper != null) {
			photoHelper.release();
		}
	}
}
