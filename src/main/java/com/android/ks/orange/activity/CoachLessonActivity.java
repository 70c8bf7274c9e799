/*
 * Plays one coach lesson video full screen in a VideoPlayer, taking the lesson from the
 * "contentBean" intent extra. The player follows the activity lifecycle: it resumes in onResume,
 * pauses in onPause, and is released on back and in onDestroy. Its controller callbacks report
 * failures with a toast and handle the player's back arrow.
 */
package com.android.ks.orange.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.ks.orange.R;
import com.android.ks.orange.bean.VideBean;
import com.android.ks.orange.videolibrary.listener.PlayerController;
import com.android.ks.orange.videolibrary.util.OrientationUtils;
import com.android.ks.orange.videolibrary.widget.VideoPlayer;

public class CoachLessonActivity extends Activity {

    private VideoPlayer videoPlayer;
    private VideBean.CurDataBean lesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen window settings must be applied before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_coach_lesson);
        // loadLesson must run before initPlayer, which reads the lesson's subtitle and URL.
        loadLesson();
        initPlayer();
        bindController();
    }


    private void bindController() {
        videoPlayer.setPlayerController(controlListener);
    }

    private PlayerController controlListener = new PlayerController() {
        @Override
        public void onError() {
            showToast(null);
        }


        @Override
        public void onBackClicked() {
            // The player's back arrow: in landscape it returns to portrait; in portrait it closes
            // the screen.
            int orientation = OrientationUtils.getOrientation(CoachLessonActivity.this);
            if (orientation == OrientationUtils.ORIENTATION_LANDSCAPE) {
                OrientationUtils.setOrientation(CoachLessonActivity.this, OrientationUtils.ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        }

        @Override
        public void onLoadFailed() {
            showToast("");
        }


    };

    private void loadLesson() {
        // The caller must put a serialized CurDataBean under "contentBean", because initPlayer
        // uses it without a check.
        lesson = (VideBean.CurDataBean) getIntent().getSerializableExtra("contentBean");
    }

    private void initPlayer() {
        videoPlayer = findViewById(R.id.vp);
        videoPlayer.setTitle(lesson.getSubTitle());
        // The lesson's subtitle is the player title, and its URL is the video source.
        videoPlayer.setVideoUrl(this, lesson.getUrl());
        videoPlayer.setIconPlay(R.drawable.play);
        videoPlayer.setIconPause(R.drawable.pause);
        videoPlayer.setIconExpand(R.drawable.expand);
        videoPlayer.setIconShrink(R.drawable.shrink);
        videoPlayer.setIconLoading(R.drawable.loading_red);
        videoPlayer.setProgressThumbDrawable(R.drawable.progress_thumb);
        videoPlayer.setProgressLayerDrawables(R.drawable.biz_video_progressbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Null or empty text falls back to the network_error_please_check string, so onError and
     * onLoadFailed both show it.
     */
    private void showToast(String text) {
        Toast.makeText(this, TextUtils.isEmpty(text) ? getResources().getString(R.string.network_error_please_check) : text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes when the screen returns to the foreground and pauses when it leaves, so
        // the video does not run in the background.
        videoPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public void onBackPressed() {
        // Releases the player before finishing so playback stops at once, not only when onDestroy
        // runs.
        videoPlayer.release();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }
}
