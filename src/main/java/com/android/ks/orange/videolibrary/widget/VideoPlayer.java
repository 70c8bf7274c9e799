/*
 * The host loads a video with setVideoUrl. That call frees any earlier MediaPlayer, creates a new
 * one and prepares it asynchronously; onPrepared then starts playback only when hostActive is set
 * and userPaused is not. While playState is STATE_PLAYING, progressUpdater re-posts itself to move
 * the seek bar, and controlsHider is scheduled to hide the bars. The surface callbacks attach or
 * detach the display whenever a player exists, so the surface and the player can be created in
 * either order. Errors, failed loads and release all come back to release(), which clears
 * prepared, playState and both pending runnables.
 */
package com.android.ks.orange.videolibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ks.orange.videolibrary.constants.PlayState;
import com.android.ks.orange.videolibrary.listener.PlayerController;
import com.android.ks.orange.videolibrary.util.Logger;
import com.android.ks.orange.videolibrary.util.OrientationUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * Video player view: an android.media.MediaPlayer drawing on a SurfaceView, with a title bar
 * (back arrow, title) and a control bar (play/pause, elapsed time, seek bar, duration,
 * fullscreen). A tap on the video shows or hides the bars; while playing they hide after 3 s.
 * Fullscreen turns the host activity to landscape, where the player fills the height it is
 * given; in portrait it is 16:9.
 * <p>
 * The host calls {@link #resume()} and {@link #pause()} from its own onResume/onPause and
 * {@link #release()} when it goes away. Playback starts by itself once the video is prepared
 * and the host is resumed.
 */
public class VideoPlayer extends FrameLayout {

	private static final String TAG = "VideoPlayer";
	private static final int CONTROLS_TIMEOUT_MS = 3000;
	/**
	 * The seek bar and elapsed time are refreshed twice a second while playing.
	 */
	private static final int PROGRESS_INTERVAL_MS = 500;

	private SurfaceView surfaceView;
	private ImageView loadingView;
	private LinearLayout titleBar;
	private TextView titleView;
	private LinearLayout controlBar;
	private ImageView playButton;
	private TextView currentTimeView;
	private SeekBar seekBar;
	private TextView totalTimeView;
	private ImageView expandButton;

	/**
	 * Drawable resource ids; 0 means none was set, and the update methods then leave the button's
	 * current image in place.
	 */
	private int iconPlay;
	private int iconPause;
	private int iconExpand;
	private int iconShrink;

	private MediaPlayer mediaPlayer;
	/**
	 * The live surface, or null before surfaceCreated and after surfaceDestroyed. setVideoUrl uses
	 * it to attach a new player to a surface that already exists.
	 */
	private SurfaceHolder surfaceHolder;
	private PlayerController controller;
	private String videoUrl;
	/** One of the PlayState values, or 0 before anything has been loaded. */
	private int playState;
	/**
	 * True from onPrepared until release. Every call that needs a prepared player (seekTo, start,
	 * getCurrentPosition) checks it first.
	 */
	private boolean prepared;
	/** Set by the host's resume(), cleared by pause(). */
	private boolean hostActive;
	/** Set when the user paused (or the video ended), so resume() does not restart it. */
	private boolean userPaused;
	/**
	 * True while the user drags the seek bar, so progressUpdater does not move the thumb out from
	 * under the finger.
	 */
	private boolean seeking;
	/**
	 * 0 until onVideoSizeChanged reports a size; onMeasure only resizes the surface once both are
	 * positive.
	 */
	private int videoWidth;
	private int videoHeight;

	/**
	 * The loop ends by itself once playState leaves STATE_PLAYING. startPlayback removes any
	 * pending copy before posting, so only one loop runs.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared && !seeking) {
				int position = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(position);
				currentTimeView.setText(formatTime(position));
			}
			if (playState == PlayState.STATE_PLAYING) {
				postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	private final Runnable controlsHider = new Runnable() {
		@Override
		public void run() {
			setControlsVisible(false);
		}
	};

	public VideoPlayer(Context context) {
		this(context, null);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Children are added bottom to top: the surface, the loading spinner, then the two bars, which
	 * draw over the video.
	 */
	private void initViews(Context context) {
		setBackgroundColor(Color.BLACK);
		int padding = dp(8);

		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The player is detached from the destroyed surface; surfaceCreated attaches the
				// next one.
				surfaceHolder = null;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(null);
				}
			}
		});
		addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		loadingView = new ImageView(context);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0x80000000);
		titleBar.setPadding(padding, padding, padding, padding);
		TextView backView = new TextView(context);
		backView.setText("\u2039");
		backView.setTextColor(Color.WHITE);
		backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		backView.setPadding(padding, 0, padding * 2, 0);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controller != null) {
					controller.onBackClicked();
				}
			}
		});
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleBar.addView(backView);
		// Weight 1 with zero width gives the title all space left after the back arrow, ellipsized
		// at the end.
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		controlBar = new LinearLayout(context);
		controlBar.setOrientation(LinearLayout.HORIZONTAL);
		controlBar.setGravity(Gravity.CENTER_VERTICAL);
		controlBar.setBackgroundColor(0x80000000);
		controlBar.setPadding(padding, padding, padding, padding);
		playButton = new ImageView(context);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		currentTimeView = new TextView(context);
		currentTimeView.setTextColor(Color.WHITE);
		currentTimeView.setPadding(padding, 0, 0, 0);
		currentTimeView.setText(formatTime(0));
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only drags update the label here; progressUpdater sets the label itself for
				// programmatic changes.
				if (fromUser) {
					currentTimeView.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// The pending hide is cancelled so the bars stay visible during the drag.
				seeking = true;
				removeCallbacks(controlsHider);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				seeking = false;
				if (mediaPlayer != null && prepared) {
					// A single seek is made when the thumb is released, not one per progress
					// change.
					mediaPlayer.seekTo(bar.getProgress());
				}
				scheduleControlsHide();
			}
		});
		totalTimeView = new TextView(context);
		totalTimeView.setTextColor(Color.WHITE);
		totalTimeView.setPadding(0, 0, padding, 0);
		totalTimeView.setText(formatTime(0));
		expandButton = new ImageView(context);
		expandButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing orientation needs an Activity; with any other context the button does
				// nothing.
				if (getContext() instanceof Activity) {
					OrientationUtils.toggleOrientation((Activity) getContext());
				}
			}
		});
		controlBar.addView(playButton);
		controlBar.addView(currentTimeView);
		controlBar.addView(seekBar, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		controlBar.addView(totalTimeView);
		controlBar.addView(expandButton);
		addView(controlBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both bars always change visibility together, so the control bar's state stands
				// for both.
				setControlsVisible(controlBar.getVisibility() != View.VISIBLE);
			}
		});
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setPlayerController(PlayerController controller) {
		this.controller = controller;
	}

	/**
	 * Opens the video at url (http(s), file or android.resource) and prepares it in the
	 * background. A video that cannot be opened is reported through onLoadFailed; the report is
	 * posted, so a controller set right after this call still receives it.
	 */
	public void setVideoUrl(Context context, String url) {
		// Freeing the previous player first also removes its pending runnables and resets prepared
		// and playState.
		release();
		videoUrl = url;
		userPaused = false;
		videoWidth = 0;
		videoHeight = 0;
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		currentTimeView.setText(formatTime(0));
		if (TextUtils.isEmpty(url)) {
			postLoadFailed();
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnVideoSizeChangedListener(sizeListener);
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		mediaPlayer.setOnInfoListener(infoListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		try {
			// When no surface exists yet, surfaceCreated attaches the display later.
			mediaPlayer.setDataSource(context, Uri.parse(url));
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			// Returns at once; preparedListener finishes the setup on success, errorListener on
			// failure.
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			Logger.error(TAG, "cannot open " + url + ": " + e);
			// mediaPlayer becomes null again, which lets the play button retry through togglePlay.
			release();
			postLoadFailed();
			return;
		}
		// Stays STATE_BUFFERING until onPrepared sets paused or playing.
		playState = PlayState.STATE_BUFFERING;
		setLoading(true);
		updatePlayButton();
	}

	public void setIconPlay(int resId) {
		iconPlay = resId;
		updatePlayButton();
	}

	public void setIconPause(int resId) {
		iconPause = resId;
		updatePlayButton();
	}

	public void setIconExpand(int resId) {
		iconExpand = resId;
		updateExpandButton();
	}

	public void setIconShrink(int resId) {
		iconShrink = resId;
		updateExpandButton();
	}

	public void setIconLoading(int resId) {
		loadingView.setImageResource(resId);
	}

	public void setProgressThumbDrawable(int resId) {
		seekBar.setThumb(ContextCompat.getDrawable(getContext(), resId));
	}

	/** Sets the seek bar's progress drawable (a layer list of background, buffered and played). */
	public void setProgressLayerDrawables(int resId) {
		seekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), resId));
	}

	/** The host is in front again: playback continues unless the user had paused it. */
	public void resume() {
		hostActive = true;
		// A video the user paused or one that finished stays stopped; isPlaying guards against
		// calling start twice.
		if (mediaPlayer != null && prepared && !userPaused && !mediaPlayer.isPlaying()) {
			startPlayback();
		}
	}

	/** The host goes to the background: playback pauses and resumes with {@link #resume()}. */
	public void pause() {
		hostActive = false;
		// userPaused is left unchanged, so the next resume() restarts playback that was paused
		// only by the host.
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playState = PlayState.STATE_PAUSED;
			updatePlayButton();
		}
	}

	/** Frees the media player. Safe to call more than once. */
	public void release() {
		removeCallbacks(progressUpdater);
		removeCallbacks(controlsHider);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
		// With playState 0, updatePlayButton shows the play icon and scheduleControlsHide posts
		// nothing.
		playState = 0;
		setLoading(false);
		updatePlayButton();
	}

	private void togglePlay() {
		if (mediaPlayer != null && prepared) {
			if (mediaPlayer.isPlaying()) {
				// Recorded so a later resume() or onPrepared does not restart playback against the
				// user's choice.
				userPaused = true;
				mediaPlayer.pause();
				playState = PlayState.STATE_PAUSED;
				removeCallbacks(controlsHider);
				updatePlayButton();
			} else {
				userPaused = false;
				startPlayback();
			}
		} else if (mediaPlayer == null && !TextUtils.isEmpty(videoUrl)) {
			// After a failure the play button loads the video again.
			setVideoUrl(getContext(), videoUrl);
		}
	}

	private void startPlayback() {
		mediaPlayer.start();
		playState = PlayState.STATE_PLAYING;
		updatePlayButton();
		// Removing first keeps a single progress loop running after repeated starts.
		removeCallbacks(progressUpdater);
		post(progressUpdater);
		scheduleControlsHide();
	}

	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			prepared = true;
			setLoading(false);
			int duration = mp.getDuration();
			// A negative duration is clamped to 0 so the seek bar maximum stays valid.
			seekBar.setMax(Math.max(duration, 0));
			totalTimeView.setText(formatTime(duration));
			// PAUSED is set first, so without auto-start the button shows the play icon.
			playState = PlayState.STATE_PAUSED;
			if (hostActive && !userPaused) {
				startPlayback();
			} else {
				updatePlayButton();
			}
		}
	};

	private final MediaPlayer.OnVideoSizeChangedListener sizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = width;
			videoHeight = height;
			requestLayout();
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// For example, a 120000 ms maximum at 25 percent gives 30000. The long product avoids
			// int overflow for durations above about 21 million ms.
			seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
		}
	};

	private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Only buffering start and end are consumed; other info codes return false.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				setLoading(true);
				return true;
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				setLoading(false);
				return true;
			}
			return false;
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The play button starts the video over; resume() leaves it stopped.
			userPaused = true;
			playState = PlayState.STATE_PAUSED;
			removeCallbacks(progressUpdater);
			// The bar is set to its end because the last progress tick may have stopped short of
			// it.
			seekBar.setProgress(seekBar.getMax());
			currentTimeView.setText(formatTime(seekBar.getMax()));
			updatePlayButton();
			// The state is no longer playing, so scheduleControlsHide posts nothing and the bars
			// stay visible.
			setControlsVisible(true);
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Logger.error(TAG, "playback error " + what + "/" + extra + " for " + videoUrl);
			// Release leaves mediaPlayer null, so a tap on play loads the URL again.
			release();
			setControlsVisible(true);
			if (controller != null) {
				controller.onError();
			}
			// Handled here, so MediaPlayer does not also call onCompletion.
			return true;
		}
	};

	/**
	 * Posting delays the callback until after the current call returns, which gives the host time
	 * to set a controller.
	 */
	private void postLoadFailed() {
		post(new Runnable() {
			@Override
			public void run() {
				if (controller != null) {
					controller.onLoadFailed();
				}
			}
		});
	}

	private void setLoading(boolean loading) {
		if (loading) {
			// The spinner is only started when it was hidden, so repeated buffering events do not
			// restart the animation.
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
				RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				spin.setDuration(1000);
				spin.setRepeatCount(Animation.INFINITE);
				spin.setInterpolator(new LinearInterpolator());
				loadingView.startAnimation(spin);
			}
		} else {
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
	}

	private void setControlsVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		titleBar.setVisibility(visibility);
		controlBar.setVisibility(visibility);
		removeCallbacks(controlsHider);
		if (visible) {
			scheduleControlsHide();
		}
	}

	private void scheduleControlsHide() {
		removeCallbacks(controlsHider);
		// The bars only auto-hide while playing; when paused or stopped they stay until tapped.
		if (playState == PlayState.STATE_PLAYING) {
			postDelayed(controlsHider, CONTROLS_TIMEOUT_MS);
		}
	}

	private void updatePlayButton() {
		int icon = playState == PlayState.STATE_PLAYING ? iconPause : iconPlay;
		if (icon != 0) {
			playButton.setImageResource(icon);
		}
	}

	private void updateExpandButton() {
		boolean landscape = OrientationUtils.getOrientation(getContext()) == OrientationUtils.ORIENTATION_LANDSCAPE;
		int icon = landscape ? iconShrink : iconExpand;
		if (icon != 0) {
			expandButton.setImageResource(icon);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateExpandButton();
		// Remeasures because onMeasure picks the height from the current orientation.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		boolean landscape = OrientationUtils.getOrientation(getContext()) == OrientationUtils.ORIENTATION_LANDSCAPE;
		int height;
		// In portrait the height comes from the 16:9 rule. Example: width 1080 with UNSPECIFIED
		// height gives 607; with AT_MOST 500 it gives 500. In landscape, AT_MOST takes the whole
		// offered height.
		if (heightMode == MeasureSpec.EXACTLY || (landscape && heightMode == MeasureSpec.AT_MOST)) {
			height = heightSize;
		} else {
			height = width * 9 / 16;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// The surface keeps the video's aspect ratio inside the player, centred by its gravity.
		if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
			int surfaceWidth = width;
			// Fits the video inside the player. Example: a 1080x607 player and a 640x480 video
			// give height 810, which is too tall, so the surface becomes 809x607.
			int surfaceHeight = (int) ((long) width * videoHeight / videoWidth);
			if (surfaceHeight > height) {
				surfaceHeight = height;
				surfaceWidth = (int) ((long) height * videoWidth / videoHeight);
			}
			surfaceView.measure(MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY));
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 8 dp at density 2.0 gives 16.5, truncated to 16.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Milliseconds as m:ss, or h:mm:ss from one hour. */
	private static String formatTime(int millis) {
		// Example: 3725000 ms gives 3725 s, which formats as 1:02:05; 65000 ms gives 01:05.
		int totalSeconds = Math.max(millis, 0) / 1000;
		int hours = totalSeconds / 3600;
		int minutes = totalSeconds / 60 % 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
