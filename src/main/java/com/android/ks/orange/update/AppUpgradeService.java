/*
 * Downloads an update APK in the background and hands it to the system installer. onStartCommand
 * reads the downloadUrl extra, builds a progress notification and starts a DownloadThread, which
 * saves the file as orange.apk under the external download directory through Downloader. Progress
 * and finish callbacks run on that thread: they update the notification and broadcast
 * ACTION_UPGRADE with a progress extra, then post the outcome to handler, whose toast and install
 * run on the main thread. The thread stops the service once it is done, whatever the result.
 */
package com.android.ks.orange.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.activity.CheckUpdateActivity;
import com.android.ks.orange.util.AppUtils;

import java.io.File;

public class AppUpgradeService extends Service {

	public static final int MSG_SUCCESS = 0;
	public static final int MSG_IDLE = 1;
	public static final int NOTIFICATION_ID = 100;
	/**
	 * Broadcast action whose int "progress" extra holds an even percent while downloading and 100
	 * when finished.
	 */
	public static final String ACTION_UPGRADE = "com.android.ks.orange.upgrade";
	
	private static final int MSG_FAILED = -1;
	private static final int MSG_NONE = 0;
	
	/**
	 * Set by onStartCommand and read later by DownloadThread, so a second start command replaces
	 * the URL.
	 */
	private String downloadUrl = null;
	private NotificationManager notificationManager = null;
	private File downloadDir = null;
	/**
	 * Assigned by DownloadThread before the download starts; onFinished and the success message
	 * both read it.
	 */
	private File apkFile = null;
	
	NotificationCompat.Builder notificationBuilder;
	
	/**
	 * Created when the service is constructed on the main thread, so toasts and installApk run
	 * there even though messages are sent from the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILED:
				Toast.makeText(getApplicationContext(), R.string.download_faield, Toast.LENGTH_LONG).show();
				notificationManager.cancel(NOTIFICATION_ID);
				break;
			case MSG_SUCCESS:
				Toast.makeText(getApplicationContext(), R.string.upgrade_success, Toast.LENGTH_LONG).show();
				installApk(apkFile);
				break;
			}
		}
	};
	
	/**
	 * Called on the download thread by Downloader; notificationBuilder and notificationManager
	 * must already be set by onStartCommand.
	 */
	private Downloader.DownloadListener progressListener = new Downloader.DownloadListener() {
		@Override
		public void onProgress(int progress) {
			// Only report every other percent to reduce broadcast frequency
			if(progress % 2 == 0) {
				Intent intent = new Intent(ACTION_UPGRADE);
				intent.putExtra("progress", progress);
				sendBroadcast(intent);
				notificationBuilder.setProgress(100, progress, false);
				notificationBuilder.setContentText(progress + "%");
				notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
			}
		}

		@Override
		public void onFinished() {
			Intent intent = new Intent(ACTION_UPGRADE);
			intent.putExtra("progress", 100);
			sendBroadcast(intent);
			notificationBuilder.setProgress(100, 100, false);
			notificationBuilder.setContentText(getString(R.string.upgrade_success));
			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
			// Only a regular file that parses as an APK of this app's package is installed;
			// anything else is reported as a failure.
			if(apkFile.exists() && apkFile.isFile() && isApkValid(apkFile.getPath())) {
            		Message message = handler.obtainMessage();
    				message.what = MSG_SUCCESS;
    				handler.sendMessage(message);
            } else {
            	handler.sendEmptyMessage(MSG_FAILED);
            }
			// Removes the notification right after the 100% update, so nothing stays in the status
			// bar once the download ends.
			notificationManager.cancel(NOTIFICATION_ID);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so this start id is stopped and the system is asked not to
		// recreate the service.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		downloadUrl = intent.getStringExtra("downloadUrl");
		// Without mounted external storage no notification is shown and no download starts, though
		// the default start result is still returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/download");
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationBuilder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(getString(R.string.upgrade_downloading))
			.setContentText("0%")
			.setWhen(System.currentTimeMillis());
			Intent resultIntent = new Intent(this, CheckUpdateActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(CheckUpdateActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.setContentIntent(resultPendingIntent);
			// Clears any earlier notification with the same id before showing the 0% one.
			notificationManager.cancel(NOTIFICATION_ID);
			notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
			new DownloadThread().start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
     * 验证(Apk)文件是否有效
     */
    public boolean isApkValid(String filePath) {  
        // A null parse result and any exception while parsing the archive both count as invalid.
        boolean result = true;
        try{
        	PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        	// Only this app's own package counts; the system installer then takes an update only
        	// with this app's signature.
        	if(info == null || !getPackageName().equals(info.packageName)) {
        		result = false;
        	}
        }catch(Exception e) {
        	e.printStackTrace();
        	result = false;
        }
        return result;
    }
    
    /**
     * Calls AppUtils.prepareInstall first, then opens the file with the package-archive MIME type
     * so the system installer handles it.
     */
    public void installApk(File file){
    	AppUtils.prepareInstall(KSApplication.getContext(), new String[0]);
		Uri uri = Uri.fromFile(file);  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        // Starting an activity from a service requires a new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setDataAndType(uri, "application/vnd.android.package-archive");  
        startActivity(intent);
	}
	
	/**
	 * Runs the blocking download off the main thread; resume is off, so any earlier orange.apk is
	 * deleted first.
	 */
	class DownloadThread extends Thread {
		@Override
		public void run() {
			final String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				if(downloadDir == null) {
					downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + "/download");
				}
				// If the directory can neither be found nor created, nothing is downloaded and no
				// failure message is posted.
				if (downloadDir.exists() || downloadDir.mkdirs()) {
					apkFile = new File(downloadDir.getPath() +  "/orange.apk");
					try {
						Downloader.download(downloadUrl, apkFile, false, progressListener);
					} catch (Exception e) {
						Message message = handler.obtainMessage();
						message.what = MSG_FAILED;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
			}
			// Called on every path, so the service ends after each download attempt.
			stopSelf();
		}
	}
}
