/*
 * Draws a ProgressBar as a thin white circle with a thicker arc that grows clockwise from the top
 * in proportion to getProgress() out of 100. The size field works as a diameter: the circle radius
 * is half of it, and the measured width is that size plus stroke width and horizontal padding.
 */
package com.android.ks.orange.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;

/**
 * <p/>
 * Function: 倒计时
 */
@SuppressLint("DrawAllocation")
public class CustomTimingCircle extends ProgressBar {

    /**
     * 30dp at the screen density. For example, density 3 gives 90 px, so the circle has radius 45.
     */
    private int radius = (int) (30 * AppUtils.getScreenDensity(KSApplication.getContext()));// 外接圆半径
    private int strokeWidth = 1;// 宽度
    private Paint paint = new Paint();// 创建画笔

    public CustomTimingCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    public CustomTimingCircle(Context context) {
        this(context, null);
    }

    public CustomTimingCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.white_text));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);// 设置空心
        paint.setStrokeWidth(strokeWidth);
        // Circle is centred in the view, so it lines up with the arc's bounding box only when left
        // and top padding equal right and bottom padding.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius / 2, paint);

        paint.setColor(getResources().getColor(R.color.main_level1));
        paint.setStrokeWidth(strokeWidth + 2);
        paint.setAntiAlias(true);
        // 表示当前所占360度 的百分比
        float precent = (float) getProgress() / (float) 100;
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + strokeWidth + radius, getPaddingTop() + strokeWidth
                + radius);// 确定外切矩形范围
        // Start angle −90 is the 12 o'clock position, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360 * precent, false, paint);
    }

    /**
     * Ignores the measure specs and sets a square size, using the horizontal padding for both
     * dimensions.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = radius + strokeWidth + getPaddingLeft() + getPaddingRight(); // 计算控件宽度
        setMeasuredDimension(width, width);//宽高相等
    }

}
