/*
 * Draws a horizontal rounded progress bar: a rounded track, then a filled bar whose length is
 * currentCount over maxCount of the track width. setCurrentCount clamps to the maxCount held at
 * that moment and then requests a redraw, so setMaxCount should be called first. setProgress feeds
 * setCurrentCount from a one-second ValueAnimator. onMeasure stores the width and height that
 * onDraw reads, so drawing depends on a measure pass having run. Only the two-argument constructor
 * reads the gradient colors from styled attributes; the other constructors keep the built-in
 * color.
 */
package com.android.ks.orange.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

@SuppressLint("DrawAllocation")
public class HorizontalGameProgressView extends View {
    /**
     * Kept at or below maxCount by setCurrentCount; the bar fraction is this value divided by
     * maxCount.
     */
    private float currentCount;
    private float maxCount;

    private int width;
    private int height;

    private Paint paint;

    // start and end colors of the progress gradient
    private final int[] colors = {0xff9baf5a, 0xff9baf5a};

    public HorizontalGameProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HorizontalGameProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Styleable index 0 sets the gradient start color and index 1 the end color; an absent
        // attribute keeps the default.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HorizontalGameProgressView);
        colors[0] = array.getColor(0, 0xff9baf5a);
        colors[1] = array.getColor(1, 0xff9baf5a);
        array.recycle();

    }

    public HorizontalGameProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Half the height as the corner radius gives fully rounded ends; a 30 px high view gets a
        // radius of 15.
        int corner = height / 2;
        paint.setColor(getResources().getColor(R.color.split_line));
        canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, paint);
        paint.setColor(getResources().getColor(R.color.split_line));
        canvas.drawRoundRect(new RectF(2, 2, width - 2, height - 2), corner, corner, paint);

        // With currentCount 30 and maxCount 100 the fraction is 0.3, which takes the gradient
        // branch; with width 303 the bar spans x from 3 to 90.
        float point = currentCount / maxCount;
        RectF rf = null;
        if (point <= 0.125f) {
            // a short bar is drawn thinner and without a gradient
            rf = new RectF(3, 10, point * (width - 3), height - 10);
            // A zero fraction gets a fully transparent color, so an empty bar leaves only the
            // track visible.
            if (point != 0) {
                paint.setColor(colors[0]);
            } else {
                paint.setColor(0x00000000);
            }
        } else {
            rf = new RectF(3, 3, point * (width - 3), height - 3);
            int contentColor[] = new int[2];
            // The gradient runs from the bar's top-left to its bottom-right corner, so its length
            // follows the bar's length.
            System.arraycopy(colors, 0, contentColor, 0, 2);
            LinearGradient lg = new LinearGradient(3, 3, point * (width - 3), height - 3, contentColor, null, Shader.TileMode.MIRROR);
            paint.setShader(lg);
        }
        canvas.drawRoundRect(rf, corner, corner, paint);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel away from zero: density 1.5 and 15 dp give 22.5 + 0.5 = 23
        // px; -3 dp at density 2 gives -6.5, truncated to -6.
        return (int) (getContext().getResources().getDisplayMetrics().density * value + (value >= 0 ? 0.5f : -0.5f));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float currentCount) {
        // A value above maxCount is cut to maxCount; a value below zero passes through unchanged.
        this.currentCount = currentCount > this.maxCount ? this.maxCount : currentCount;
        invalidate();
    }

    /**
     * Animates the bar from {@code from} to {@code to} over one second. Only the first frame is
     * set inside this call; the rest come on later animation ticks, so a setMaxCount made right
     * after this call applies to them.
     */
    public void setProgress(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentCount((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Exact and at-most specs both take the full offered width; an unspecified width measures
        // as 0.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 0;
        }
        // Only an exact height spec is used as given; at-most and unspecified heights get 15 dp.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = dp(15);
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
