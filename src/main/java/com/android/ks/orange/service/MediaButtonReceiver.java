/*
 * Logs media-button presses without acting on them. For ACTION_MEDIA_BUTTON key-down events it
 * prints the key code, plus a line when the code is play/pause, headset hook, previous, next or
 * stop; any other key code prints only the code itself. Every other event that is a key-up prints
 * a single separate line.
 */
package com.android.ks.orange.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
	private static String TAG = "MediaButtonReceiver";
	private static int pressCount = 0;

	Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		KeyEvent event = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		int keyAction = event.getAction();

		// Reacting to key-down only means a press that arrives as a down and an up pair is logged
		// once, not twice.
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)
				&& keyAction == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			System.out.println("Action ---->  KEYCODE_HEADSETHOOK66666  "+keyCode);
			// The checks are separate ifs, but each key code matches at most one constant, so one
			// line is printed per press.
			if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
				System.out.println("Action ---->  KEYCODE_MEDIA_PLAY_PAUSE222222  耳机单按键的按键或三按键耳机的中间按键。");     
			}
			
			if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
				System.out.println("Action ---->  KEYCODE_HEADSETHOOK3333333 机单按键的按键或三按键耳机的中间按键");
			}
			
			if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
				System.out.println("Action ---->  KEYCODE_HEADSETHOOK44444耳机三个按键是的上键，与上面的按键可能是相同的，具体得看驱动定义。");
			}
			
			if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
				System.out.println("Action ---->  KEYCODE_HEADSETHOOK与上面的按键可能是相同的，具体得看驱动定义。");
			}
			
			if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
				System.out.println("Action ---->  KEYCODE_HEADSETHOOK55555555");
			}

		}else{
			
			if (KeyEvent.ACTION_UP == keyAction) {
			System.out.println("jdoeAction ---->aaa");
		}
		}
	}
	

}
