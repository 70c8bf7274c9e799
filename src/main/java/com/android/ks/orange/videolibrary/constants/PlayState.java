package com.android.ks.orange.videolibrary.constants;

/**
 * Contains constants describing specific states of the player.
 */
public interface PlayState {

	/** Indicates that the player is playing. */
	int STATE_PLAYING = 1;

	/** Indicates that the player is paused. */
	int STATE_PAUSED = 2;

	/** Indicates that the player is buffering. */
	int STATE_BUFFERING = 3;

}
