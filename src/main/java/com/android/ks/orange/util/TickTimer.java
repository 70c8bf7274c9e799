package com.android.ks.orange.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown timer that calls {@link #onTick(long)} at a fixed interval and
 * {@link #onFinish()} when the time is up; it can be cancelled and started again.
 */
@SuppressWarnings("deprecation")
public abstract class TickTimer {
    /* The number of millis in the future from the call to start() until the countdown is done and onFinish() is called */
    private final long millisInFuture;

    /* The interval in millis that the user receives callbacks */
    private final long countDownInterval;

    /* The system time millis that we wish to stop at. */
    private long stopTimeMillis;
    
    private boolean cancelled = false;

    private static final int MSG_TICK = 1;
    
    /**
     * Timer that can be started and cancelled.
     *
     * @param millisInFuture the number of millis in the future from the call to start() until the countdown is done and onFinish() is called
     * @param countDownInterval the interval in millis that the user receives callbacks
     */
    public TickTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final void cancel() {
        // Removing the queued tick stops future callbacks; the flag stops a tick already running
        // from queuing another.
        handler.removeMessages(MSG_TICK);
        cancelled = true;
    }
    /**
     * Start the timer at the beginning.
     *
     * @return itself
     */
    public final synchronized TickTimer start() {
        if (millisInFuture <= 0) {
            // With no time to count, onFinish runs at once on the calling thread and no tick is
            // sent.
            onFinish();
        } else {
            stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
            // The first tick is sent right away, so onTick fires almost immediately with about
            // millisInFuture left.
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
            cancelled = false;
        }
        return this;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the timer, so
     * construct the timer on a thread with a Looper. Every callback runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (TickTimer.this) {
            	
                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else {
                    // The delay counts from before onTick. With a 1000 ms interval, a 300 ms
                    // onTick waits 700. A 2300 ms onTick gives -1300, which is raised to 700.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    if (!cancelled) {
                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                    }
                }
            }
        }
    };
}
