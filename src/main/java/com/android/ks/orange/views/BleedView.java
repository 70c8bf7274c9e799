/*
 * Draws a bar made of a head triangle, a row of slanted parallelogram segments and an optional
 * tail, all across totalWidth. The view reports a measured width of visibleWidth, so the layout
 * gives it only that many pixels while onDraw still draws the full pattern. The first onMeasure
 * records the full width. Later measures report visibleWidth, which is set directly by
 * setCurrentBleed or animated over 500 ms by the two animate methods, each calling requestLayout.
 */
package com.android.ks.orange.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.ks.orange.R;

public class BleedView extends View {

    public static final int DEFAULT_WIDTH = 288;
    public static final int DEFAULT_HEIGHT = 265;

    private float totalWidth;
    private float height;
    /**
     * Fill fraction, where 1 means full. getCurrentBleed reports it as a percentage, and the tail
     * is drawn only at 1 or above.
     */
    private float currentBleed;
    private int startOffset = 10;
    private int segmentWidth = 18;
    private int gap = 3;
    private int segmentCount = 30;

    /**
     * Counts onMeasure calls; the first call is the only one that captures totalWidth.
     */
    private int measureCount = 0;

    private int visibleWidth = 0;

    private int color;
    private boolean autoSize;
    private boolean showWhenReady;
    private boolean drawTail;
    private Paint paint;

    public BleedView(Context context) {
        this(context, null);
    }

    public BleedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indexes: 0 colour, 1 autoSize, 2 segmentCount, 3 showWhenReady, 4 drawTail.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BLEED_VIEW);
        color = typedArray.getColor(0, getResources().getColor(R.color.point_list_head_color));
        autoSize = typedArray.getBoolean(1, false);
        showWhenReady = typedArray.getBoolean(3, false);
        drawTail = typedArray.getBoolean(4, true);
        segmentCount = typedArray.getInt(2, 30);
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (autoSize) {
            // 根据总宽度和段数计算每段的宽度
            segmentWidth = (int) ((totalWidth - startOffset) / segmentCount - gap);
        }
        super.onDraw(canvas);

        Path headPath = new Path();
        headPath.moveTo(0, 0);
        headPath.lineTo(startOffset, 0);
        headPath.lineTo(0, height);
        canvas.drawPath(headPath, paint);


        for (int i = 0; i < segmentCount; i++) {
            Path linePath = new Path();
            // Each segment's bottom edge is shifted left by half a segment, which gives the slant.
            // With width 18, segment 0 runs 13–31 at the top and 4–22 at the bottom.
            int startX = startOffset + gap * (i + 1) + segmentWidth * i;
            int endX = startX + segmentWidth;
            int endBX = startX + segmentWidth / 2;
            int startBX = startX - segmentWidth / 2;
            linePath.moveTo(startX, 0);
            linePath.lineTo(endX, 0);
            linePath.lineTo(endBX, height);
            linePath.lineTo(startBX, height);
            linePath.close();
            canvas.drawPath(linePath, paint);
            // The tail fills from just past the last segment out to totalWidth.
            if (drawTail && currentBleed >= 1f && i == segmentCount-1) {
                Path path1 = new Path();
                path1.moveTo(endX + gap, 0);
                path1.lineTo(totalWidth, 0);
                path1.lineTo(totalWidth, height);
                path1.lineTo(endBX + gap, height);
                canvas.drawPath(path1, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureCount == 0) {
            totalWidth = getMeasuredWidth();
        } else if (measureCount > 10 && showWhenReady) {
            if (getVisibility() == INVISIBLE)
                setVisibility(VISIBLE);
        }
        height = getMeasuredHeight();

        // After the first pass the reported width is visibleWidth, so the view is laid out only as
        // wide as the current fill.
        if (measureCount != 0)
            setMeasuredDimension(visibleWidth, (int) height);
        else
            setMeasuredDimension((int) totalWidth, (int) height);

        measureCount++;
    }

    /**
     * 直接设置进度并更新视图进度，该进度原始值由外部传递
     *
     * @param currentBleed
     */
    public void setCurrentBleed(float currentBleed) {
        // Stores the value before the cap, so currentBleed itself can exceed 1. Only the local
        // value used for the width is capped.
        this.currentBleed = currentBleed;
        if (currentBleed > 1) {
            currentBleed = 1f;
        }
        if (currentBleed > 0) {
            // Example: totalWidth 600 and bleed 0.5 give visibleWidth 300.
            visibleWidth = (int) (totalWidth * currentBleed);

            if (visibleWidth > totalWidth)
                visibleWidth = (int) totalWidth;

        } else {
            visibleWidth = 0;
        }

        requestLayout();
    }

    /**
     * 根据外部传递参数，显示流量为bleed的流量泡
     *
     * @param bleed
     * @param maxSize
     */
    public void animateWidth(float bleed, int maxSize) {
        this.currentBleed = bleed;
        // Always animates from 0. For example, bleed 0.4 with maxSize 500 animates the width from
        // 0 to 200.
        int animWidth = (int) (maxSize * bleed);
        if (animWidth > maxSize) {
            animWidth = maxSize;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, animWidth);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float aFloat = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                visibleWidth = (int) aFloat;
                requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * 根据外部传递参数，做流量泡从bleedStart增加或减少到bleedEnd的动画
     *
     * @param bleed
     * @param bleedStart
     * @param bleedEnd
     */
    public void animateWidthRange(float bleed, int bleedStart, int bleedEnd) {
        // A bleed of 0 or less animates to width 0 and leaves currentBleed unchanged.
        if (bleed > 0) {
            this.currentBleed = bleed;
            int animWidth = (int) (bleedEnd * bleed);
            // Caps the target at bleedEnd × bleed only when that product is not larger, so bleed
            // 0.5 with bleedEnd 400 animates to 200, while a bleed above 1 keeps bleedEnd.
            if (animWidth <= bleedEnd) {
                bleedEnd = animWidth;
            }
        } else {
            bleedEnd = 0;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(bleedStart, bleedEnd);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float aFloat = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                visibleWidth = (int) aFloat;
                requestLayout();
            }
        });
        valueAnimator.start();
    }

    /**
     * Converts the fraction to a whole percentage by truncation, so 0.756 gives 75.
     */
    public int getCurrentBleed() {
        return (int) (currentBleed * 100);
    }
}
