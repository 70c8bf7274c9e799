/*
 * Posts a notification for any broadcast it receives. onReceive gets the NotificationManager and a
 * builder with the launcher icon, then showNotification adds the title, text and ticker and
 * attaches a PendingIntent that opens MainActivity. The notification is posted under the fixed id
 * 100, so each new broadcast replaces the previous one.
 */
package com.android.ks.orange.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.android.ks.orange.R;
import com.android.ks.orange.activity.MainActivity;

public class MyReceiver extends BroadcastReceiver {

	NotificationManager notificationManager;

	NotificationCompat.Builder builder;

	int notificationId = 100;
	private Context context;

	public MyReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher);
		showNotification();

	}

	/**
	 * Must run after onReceive has set context, notificationManager and builder.
	 */
	public void showNotification() {

		builder.setAutoCancel(true).setContentTitle("测试标题")
				.setContentText("点击跳转").setTicker("点我");

		Intent resultIntent = new Intent(context, MainActivity.class);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setFlags replaces any earlier value, so the intent carries only NEW_TASK and CLEAR_TOP.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes it
		// on every call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		notificationManager.notify(notificationId, builder.build());

	}
}
