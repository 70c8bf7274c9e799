package com.android.ks.orange.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * TextView that counts its number up (or down) from one value to another when start() is called.
 */
public class RiseNumberTextView extends TextView {
    private static final long DURATION = 1000;

    private int fromNumber;
    private int toNumber;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("0"); // callers parse the shown number (SportFragment)
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The next start() counts from {@code from} to {@code to}.
     */
    public void setRange(int from, int to) {
        fromNumber = from;
        toNumber = to;
    }

    /**
     * The next start() counts from the number now shown to {@code target}.
     */
    public void setTargetNumber(int target) {
        int shown = animator != null && animator.isRunning() ? (Integer) animator.getAnimatedValue() : toNumber;
        setRange(shown, target);
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(fromNumber, toNumber);
        animator.setDuration(fromNumber == toNumber ? 0 : DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
