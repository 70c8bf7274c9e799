/*
 * Claims music-stream audio focus when the service is started and gives it back when the service
 * is destroyed. onCreate fetches the AudioManager and creates the listener, onStart requests full
 * focus with that listener and logs whether the request was granted, and onDestroy abandons focus
 * with the same listener instance. Passing the same instance is how the platform matches the
 * abandon to the earlier request. Focus changes are only logged.
 */
package com.android.ks.orange.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;


public class CheckMusicService extends Service {
	private static final String TAG = "CheckMusicService";
	private AudioManager audioManager;
	private AudioFocusListener focusListener;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		audioManager = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);
		focusListener = new AudioFocusListener();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		if (audioManager.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.i(TAG, "requestAudioFocus successfully.");
		} else {
			Log.e(TAG, "requestAudioFocus failed.");
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		audioManager.abandonAudioFocus(focusListener);
	}

	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i(TAG, "focusChange=" + focusChange);
		}
	}
}
