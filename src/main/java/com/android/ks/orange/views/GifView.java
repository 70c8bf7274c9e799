package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF from res/raw through android.graphics.Movie, looping, scaled down to fit the view
 * and centred. setPaused(true) freezes the current frame; setMovieTime picks the frame shown
 * while paused.
 */
public class GifView extends View {
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    /** Uptime at which the current loop started, or 0 before the first frame. */
    private long movieStart;
    /** Position in the movie, in ms, of the frame drawn. */
    private int currentTime;
    private boolean paused;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie does not draw on a hardware canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Loads the GIF and plays it from its first frame.
     */
    public void setMovieResource(int rawResId) {
        InputStream in = getResources().openRawResource(rawResId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        movieStart = 0;
        currentTime = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the position in ms of the frame shown. While playing, the next frame recomputes it from
     * the clock, so this matters while paused.
     */
    public void setMovieTime(int time) {
        currentTime = time;
        invalidate();
    }

    /**
     * Pausing keeps the frame now shown; resuming carries on from it.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            movieStart = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int movieWidth = movie.width();
        int movieHeight = movie.height();
        float scale = Math.min(fitScale(widthMeasureSpec, movieWidth), fitScale(heightMeasureSpec, movieHeight));
        setMeasuredDimension(resolveSize((int) (movieWidth * scale), widthMeasureSpec),
                resolveSize((int) (movieHeight * scale), heightMeasureSpec));
    }

    /** Scale (at most 1) at which size fits the spec; 1 when the spec sets no bound. */
    private static float fitScale(int measureSpec, int size) {
        int bound = MeasureSpec.getSize(measureSpec);
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED || size <= bound || size == 0) {
            return 1f;
        }
        return (float) bound / size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            currentTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(currentTime % duration);

        int movieWidth = Math.max(movie.width(), 1);
        int movieHeight = Math.max(movie.height(), 1);
        float scale = Math.min(1f, Math.min((float) getWidth() / movieWidth, (float) getHeight() / movieHeight));
        canvas.save();
        canvas.translate((getWidth() - movieWidth * scale) / 2, (getHeight() - movieHeight * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        if (!paused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
