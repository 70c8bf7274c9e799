/*
 * Callback for player start, stop, and changes of video width and height.
 */
package com.android.ks.orange.videolibrary.player;

public interface PlayerListener {
	
	void onStart();
	void onStop();
	void onSizeChanged(int width, int height);
}
