/*
 * Empty player callbacks; subclasses override only the events they need.
 */
package com.android.ks.orange.videolibrary.player;

public abstract class PlayerListenerAdapter {
	
	public void onPrepared() {}
	
	public void onPause() {}
	
	public void onCompletion() {}
	
	public void onResume() {}
}
