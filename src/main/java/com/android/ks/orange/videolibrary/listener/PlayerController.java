package com.android.ks.orange.videolibrary.listener;

/**
 * Callbacks from {@link com.android.ks.orange.videolibrary.widget.VideoPlayer} to its host. Each
 * does nothing unless overridden.
 */
public abstract class PlayerController {

	/** The player failed while preparing or playing the video. */
	public void onError() {}

	/** The back arrow in the player's title bar was tapped. */
	public void onBackClicked() {}

	/** The video address could not be opened at all (empty, malformed or unreadable). */
	public void onLoadFailed() {}
}
