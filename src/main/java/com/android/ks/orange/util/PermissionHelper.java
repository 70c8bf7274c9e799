/*
 * Requests runtime permissions for activities through one shared instance, which uses the
 * application context stored by the most recent getInstance call. Each request method first drops
 * permissions that are already granted or revoked by policy, then calls ActivityCompat with a
 * fixed request code; below API 23 nothing is requested. The activity must forward its
 * onRequestPermissionsResult here, which records the latest answers in a map that hasPermission
 * checks alongside a live check. RationaleDialog lets a caller show its own explanation and
 * request the permission again from the dialog's positive button.
 */
package com.android.ks.orange.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**<pre>
 *  利用HashMap存储权限情况。如果系统版本低于23，则直接返回true
</pre>
 */
public class PermissionHelper {
    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;

    /** [权限名:权限结果] */
    private HashMap<String, Integer> grantResults;

    private PermissionHelper() {
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class loading
     * guarantees it is created once.
     */
    private static class InstanceHolder {
        public static final PermissionHelper INSTANCE = new PermissionHelper();
    }
    
    private static Context appContext;

    public static PermissionHelper getInstance(Context context) {
    	// Each call overwrites the static context with the application context, so an activity
    	// passed in is not held by this field.
    	appContext = context.getApplicationContext();
        return InstanceHolder.INSTANCE;
    }

    /***
     * 为activity申请一组权限。并【不进行权限申请原因的提示或解释】。
     * 如果第一次被系统拒绝，第二次再询问时，会弹出不再提示的对话框
     * @param activity
     * @param permissions
     */
    public void requestPermissions(@NonNull Activity activity, String... permissions) {
    	List<String> list = new ArrayList<>();
    	for (String permission:permissions){
    		// Keeps only permissions that are neither granted nor revoked by policy; if none
    		// remain, no system dialog is shown.
    		if (!isPermissionGranted(permission) && !isPermissionRevoked(permission)){
    			list.add(permission);
    		}
    	}
    	if (list.size() == 0){
    		return;
    	}else {
    		requestPermissionsInternal(activity, list.toArray(new String[list.size()]));
    	}
    }

    /***
     * 为activity申请单个权限。并【不进行权限申请原因的提示或解释】。
     * 如果第一次被系统拒绝，第二次再询问时，会弹出不再提示的对话框
     * @param activity
     * @param permission
     */
    public void requestPermission(@NonNull Activity activity, String permission) {
    	if (isPermissionGranted(permission) || isPermissionRevoked(permission)){
    		return ;
    	}else {
    		requestPermissionsInternal(activity, permission);
    	}
    }

    /**
     * 带RationaleDialog自定义逻辑的权限申请
     * @param activity
     * @param permission
     * @param rationale
     */
    public void requestPermissionWithRationale(@NonNull Activity activity, String permission, RationaleDialog rationale){
    	// When a rationale is due, shouldShowRationale has already shown the dialog, and the
    	// request is left to its positive button, so this method returns without requesting.
    	if (isPermissionGranted(permission) || isPermissionRevoked(permission)
    			|| shouldShowRationale(activity, permission, rationale)){
    		return ;
    	}else{

    		requestPermissionsInternal(activity, permission);
    	}
    	
    }
    /***
     * 判断权限是否已经被授权。系统版本低于23时直接返回false
     * @param permission
     * @return
     */
    private boolean isPermissionGranted(@NonNull String permission) {
        // Below API 23 this returns false without calling checkSelfPermission.
        return isRuntimePermissionSupported() && ContextCompat.checkSelfPermission(appContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
    
    /***
     * 判断权限是否被系统策略拒绝。
     * 低版本（小于API23）是没有显式的“授权”的，低版本系统只要在manifest里面声明了即等于执行了该权限的“授权”，
     * 如果系统版本级别小于23，则返回false
     * @param permission
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPermissionRevoked(@NonNull String permission){
    	// isPermissionRevokedByPolicy exists only from API 23 on, so the version check must stay
    	// first in the && to short-circuit on older systems.
    	return isRuntimePermissionSupported() && appContext.getPackageManager().isPermissionRevokedByPolicy(permission, appContext.getPackageName());
    }

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void requestPermissionsInternal(@NonNull Activity activity, String... permissions) {
        if (isRuntimePermissionSupported()) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * 需要向用户解释权限用途时，弹出自定义提示窗口并返回true
     *
     * @return
     */
    public boolean shouldShowRationale(@NonNull Activity activity, String permission, RationaleDialog rationale) {
        // ActivityCompat returns true once the user has denied the permission without choosing not
        // to be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        	rationale.show(permission);
        	return true;
        } else
        	return false;
    }

    /**
     * stores the result of a permission request
     * @param requestCode
     * @param permissions
     * @param grantResult
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode != REQUEST_CODE || grantResult == null || grantResult.length <= 0){
        	return;
        }else {
        	// The map is created lazily and cleared on every accepted result, so it holds only the
        	// permissions from the most recent answer.
        	if (grantResults == null){
        		grantResults = new HashMap<>();
        	}else {
        		grantResults.clear();
        	}
        	// Names and results are paired by index, which requires grantResult to have at least
        	// as many entries as permissions.
        	for (int i = 0; i < permissions.length;i++){
        		grantResults.put(permissions[i],grantResult[i]);
        	}
        }
    }

    
    /***
     * 判定某个权限当前是否已被授权
     * @return
     */
    public boolean hasPermission(String permission) {
        // Returns true below API 23. Otherwise it returns true when the recorded result is
        // PERMISSION_GRANTED or a live check says granted, so a recorded denial does not hide a
        // later grant.
        return !isRuntimePermissionSupported()||(grantResults != null
        		&& grantResults.get(permission) !=null 
        		&& grantResults.get(permission) == PackageManager.PERMISSION_GRANTED)
        		|| isPermissionGranted(permission); 
    }

    
    /***
     * 禁用系统申请权限弹出窗口后，自定义提示窗口。
     *
     */
    public class RationaleDialog{
    	private Activity activity;
    	private String title;
    	private String message;
    	private int iconId;
    	private String positiveText;
    	private String negativeText;
    	
    	/**
    	 * As a non-static inner class it must be created from a PermissionHelper instance; each
    	 * setter returns this, so calls can be chained.
    	 */
    	public RationaleDialog(Activity activity){
    		this.activity = activity;
    	}
    	
		public String getTitle() {
			return title;
		}
		public RationaleDialog setTitle(String title) {
			this.title = title;
			return this;
		}
		public String getMessage() {
			return message;
		}
		public RationaleDialog setMessage(String message) {
			this.message = message;
			return this;
		}
		public int getIconId() {
			return iconId;
		}
		public RationaleDialog setIconId(int iconId) {
			this.iconId = iconId;
			return this;
		}
		public String getPositiveText() {
			return positiveText;
		}
		public RationaleDialog setPositiveText(String positiveText) {
			this.positiveText = positiveText;
			return this;
		}
		public String getNegativeText() {
			return negativeText;
		}
		public RationaleDialog setNegativeText(String negativeText) {
			this.negativeText = negativeText;
			return this;
		}
		
    	/**
    	 * Fields left unset reach the builder as null or 0. Only the positive button requests
    	 * again, through requestPermissionsInternal, so nothing happens below API 23; the negative
    	 * button just dismisses.
    	 */
    	public void show(final String permission){
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setIcon(iconId)
                    .setTitle(title)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissionsInternal(activity, permission);
                        }
                    })
                    .setNegativeButton(negativeText, null)
                    .create().show();
    	}
    }
    
}
