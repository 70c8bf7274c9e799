/*
 * Shows progress as a line tracing the view's border clockwise from the top-left corner, one side
 * for each quarter of currentProgress/progress. setStart runs a Timer task that adds 1 to
 * currentProgress on the timer thread. Each run sends a message to a Handler that invalidates the
 * view on its looper. When the value reaches progress, the task resets it to 1, stops the timer
 * and calls the finish listener from the timer thread.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正方形View --进度条
 */
public class SquareView extends View {
    /*
     * 画图 的顺时针方向
     * 上边 从左往右，右边 从上往下，下边 从右往左，左边 从下往上
     * */
    private Paint paint;
    /**
     * 当前值
     */
    private float currentProgress = 1;
    /**
     * 结束值
     */
    private float progress = 100f;
    private int width;
    private int height;
    /**
     * 计时器
     */
    private Timer timer;
    private TimerTask timerTask;
    private OnFinishListener finishListener;

    public SquareView(Context context) {
        super(context);
        initPaint();
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paint is created by every constructor.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.filght_square_line));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example with progress 100 and currentProgress 60: the ratio 0.6 falls in the third band.
        // Top and right are drawn in full, and the bottom runs leftward from the right corner by
        // width × 4 × 0.1 = 0.4 × width.
        if (currentProgress/progress <= 0.25f) {
            canvas.drawLine(0, 0, width * 4 * currentProgress/progress, 0, paint);
        } else if (currentProgress/progress > 0.25f && currentProgress/progress <= 0.5f) {
            canvas.drawLine(0, 0, width, 0, paint);
            // The right side grows downward; at ratio 0.375 it reaches height × 4 × 0.125, half
            // the height.
            canvas.drawLine(width, 0, width, height * 4 * (currentProgress/progress - 0.25f), paint);
        } else if (currentProgress/progress > 0.5f && currentProgress/progress <= 0.75f) {
            canvas.drawLine(0, 0, width, 0, paint);
            canvas.drawLine(width, 0, width, height, paint);
            canvas.drawLine(width, height, width - width * 4 * (currentProgress/progress - 0.5f), height, paint);
        } else if (currentProgress/progress > 0.75f && currentProgress/progress <= 1.0f) {
            canvas.drawLine(0, 0, width, 0, paint);
            canvas.drawLine(width, 0, width, height, paint);
            canvas.drawLine(width, height, 0, height, paint);
            // The left side climbs from the bottom-left corner back toward the start point.
            canvas.drawLine(0, height, 0, height - height * 4 * (currentProgress/progress - 0.75f), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Nothing is redrawn here. setStart uses (int) progress, read when it runs, to set the step
     * period.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }


    /**
     * For ms 5000 and progress 100 the period is 50 ms, so counting from 1 finishes after about
     * 100 runs, roughly 5 s. (int) progress below 1 divides by zero. ms smaller than it gives a
     * period of 0, which Timer.schedule rejects.
     */
    public synchronized void setStart(final long ms) {
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The check comes before the increment, so the finish happens on the run after the
                // value reaches progress. The reset to 1 happens before the listener is called.
                if (currentProgress >= progress) {
                    currentProgress = 1;
                    stopTimer();
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                } else {
                    currentProgress ++;
                }
                // A message is sent on every run, including the finishing one, which redraws at
                // ratio 1/progress.
                handler.sendEmptyMessage(0x123);
            }
        };
        timer.schedule(timerTask, 0, ms/(int)progress);
    }

    /**
     * Timer and task are set to null so the next setStart creates a new Timer, since a cancelled
     * Timer cannot take new tasks.
     */
    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The Handler is created with the view and tied to that thread's looper. It ignores the
     * message's what value, so any message triggers a redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public interface OnFinishListener {
        void onFinish();
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
