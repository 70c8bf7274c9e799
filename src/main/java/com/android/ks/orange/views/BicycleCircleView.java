/*
 * Draws a dial of 30 tick marks around a circle, colouring the ticks up to the current progress.
 * setProgress caps the value at 30 and calls invalidate, and onDraw rebuilds the geometry from the
 * screen width (not the view's own size) on every pass. The first loop pass writes the "0" and
 * "30" labels and turns the canvas an extra 46 degrees. Every later pass draws one radial tick,
 * and every pass turns the canvas a further 9 degrees, so the ticks sweep 46 + 30 × 9 = 316
 * degrees around the centre.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BicycleCircleView extends View {

    private Context context;

    // 屏幕的宽度
    private int viewWidth;

    private int radius;
    private float density;

    // 总进度30
    private float maxProgress = 30;

    /**
     * Tick count to light up, kept between 0 and 30 when set through setProgress.
     */
    int progress = 0;

    // 未激活颜色
    private int inactiveColor = Color.parseColor("#e5e5e5");
    // 激活颜色（正常）
    private int activeColor = Color.parseColor("#feb660");
    // 激活颜色（警告）
    private int warningColor = Color.parseColor("#fa8976");

    /**
     * Used for both the x and the y shift, so the dial centre sits at (screenWidth/2,
     * screenWidth/2) in view coordinates.
     */
    int center;

    public BicycleCircleView(Context context) {
        super(context);
        this.context = context;
    }

    public BicycleCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        density = dm.density;
        viewWidth = dm.widthPixels;
        // With a 1080 px wide screen the radius is 360 and the centre is 540.
        radius = viewWidth / 3;
        center = viewWidth / 2;
        drawScale(canvas);
    }

    private void drawScale(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#1d65dc"));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTypeface(Typeface.DEFAULT);
        // Moves the origin to the dial centre so every tick can be drawn at the same spot and
        // placed only by rotation.
        canvas.translate(center, center);// 移动画布
        canvas.save();
        Paint newPaint = new Paint(mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        // Odd ticks use this 5dp paint and even ticks use mPaint at 3dp, so every other tick is
        // heavier.
        newPaint.setStrokeWidth(5 * density);
        for (int i = 0; i < maxProgress; i++) {
            if (i == 0) {
                // 写数字
                mPaint.setTextSize(16 * density);
                // The "0" label lights up once any progress exists, while the "30" label below
                // turns the warning colour only at full progress.
                if (progress >= 1) {
                    mPaint.setColor(activeColor);
                } else {
                    mPaint.setColor(inactiveColor);
                }
                canvas.drawText(
                        "0",
                        (float) (-radius * Math.sin(45) + 4 * density),
                        (float) (radius * Math.sin(45) - 8 * density),
                        mPaint);
                if (progress >= maxProgress) {
                    mPaint.setColor(warningColor);
                } else {
                    mPaint.setColor(inactiveColor);
                }
                canvas.drawText(
                        "30",
                        (float) (radius * Math.sin(45) - 15 * density),
                        (float) (radius * Math.sin(45) - 2 * density),
                        mPaint);
                // 旋转坐标系
                canvas.rotate(46, 0, 0);
            } else {

                // For progress 20, ticks 1–14 are active, ticks 15–20 use the warning colour, and
                // ticks 21–29 stay inactive.
                if (i <= progress) {
                    if (i < maxProgress/2) {
                        newPaint.setColor(activeColor);
                        mPaint.setColor(activeColor);
                    } else {
                        newPaint.setColor(warningColor);
                        mPaint.setColor(warningColor);
                    }

                } else {
                    newPaint.setColor(inactiveColor);
                    mPaint.setColor(inactiveColor);
                }
                if (i % 2 == 1) {
                    // 画刻度 (每两刻度)
                    canvas.drawLine(0, radius, 0, radius + 15 * density, newPaint);
                } else {
                    mPaint.setStrokeWidth(3 * density);
                    canvas.drawLine(0, radius, 0, radius + 15 * density, mPaint);
                }
            }
            // 旋转坐标系
            canvas.rotate(9, 0, 0);


        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Values of 30 or more store 30. Smaller values, including negatives, are stored unchanged,
     * and a negative value lights no tick.
     */
    public void setProgress(int progress) {
        if ((progress - maxProgress) >= 0) {
            this.progress = 30;
        } else {
            this.progress = progress;
        }

        invalidate();
    }

}
