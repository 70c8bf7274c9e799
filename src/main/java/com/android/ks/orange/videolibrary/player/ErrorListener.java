/*
 * Callback with one no-argument method to report a player error.
 */
package com.android.ks.orange.videolibrary.player;

public interface ErrorListener {
	
	void onError();
}
