/*
 * Draws a target-like point: a filled inner circle with a border, then a translucent filled outer
 * circle with its own border on top, all centred at (outSize, outSize). onMeasure always reports a
 * square of twice outSize, so the radii are raw pixels and the outer circle fills the view. The
 * layout constructor takes colors and both radii from styled attributes, the code constructor from
 * color resources and 50/20, and the setters change them later and redraw.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

/**
 * 自定义圆形点：
 * 以外圆为边界画一个内圆，内圆跟外圆有不同的屬性
 */
public class PointShape extends View {

    private Paint mPaint;
    private int outCircleColor;
    private int outBorderColor;
    private int inCircleColor;
    private int inBorderColor;
    private int inSize;
    private int outSize;
    private float alphaValue;

    //创建自定义View，在代码编码中调用的方法
    public PointShape(Context context) {
        super(context);
        //3.如果不传属性，需要对所有的属性实现初始化
        outBorderColor = getResources().getColor(R.color.out_border_color);
        inBorderColor = getResources().getColor(R.color.in_border_color);
        inCircleColor = getResources().getColor(R.color.in_circle_color);
        outCircleColor = getResources().getColor(R.color.out_circle_color);
        // Code-created shapes get outer radius 50 and inner radius 20.
        outSize = 50;
        inSize = 20;
        mPaint = new Paint();
    }

    /**
     * 在布局里面设置样式的时候，使用的方法
     * <p/>
     * 第一个参数：context；获取color的上下文对象
     * 第二个参数：布局中设置的自定义属性的集合
     */
    public PointShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        //1.获取所有的自定义属性值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.POINT_CIRCLE);

        //2.获取指定的属性
        //index是指 attr.xml文件中，自定义属性的下标
        //第一个参数：属性的索引；
        //第二个参数：就是，如果没有return的值那么指定一个默认值
        outBorderColor = array.getColor(0, getResources().getColor(R.color.out_border_color));
        inBorderColor = array.getColor(1, getResources().getColor(R.color.in_border_color));
        inCircleColor = array.getColor(2, getResources().getColor(R.color.in_circle_color));
        outCircleColor = array.getColor(3, getResources().getColor(R.color.out_circle_color));
        // Indices 4 and 5 give the outer and inner radius in pixels, defaulting to 50 and 20.
        outSize = array.getColor(4, 50);
        inSize = array.getColor(5, 20);

        array.recycle();

        //4.对画笔值实例化
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //1.画内圆
        mPaint.setColor(inCircleColor);
        //指定画笔的风格：是描边还是填充内容
        mPaint.setStyle(Paint.Style.FILL);
        // (outSize, outSize) is the middle of the square set in onMeasure; with outSize 50 that is
        // (50, 50) in a 100 px view.
        canvas.drawCircle(outSize, outSize, inSize, mPaint);

        //2.画内圆的边框
        mPaint.setColor(inBorderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(outSize, outSize, inSize, mPaint);

        //3.画外圆
        mPaint.setColor(outCircleColor);
        mPaint.setStyle(Paint.Style.FILL);
        //画笔透明度的设置
        mPaint.setAlpha(112);
        // The outer fill is drawn after the inner circle at alpha 112 of 255, so the inner circle
        // shows through it.
        canvas.drawCircle(outSize, outSize, outSize, mPaint);

        //4.画外圆边框
        mPaint.setColor(outBorderColor);
        // The setColor call before this also replaced the alpha with the border color's own, so
        // the border is not dimmed, and the next onDraw resets the alpha the same way.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(outSize, outSize, outSize, mPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs are ignored; the size depends only on outSize.
        setMeasuredDimension(outSize * 2, outSize * 2);
    }


    public void setOutCircleColor(int color) {
        this.outCircleColor = color;
        invalidate();
    }

    public void setOutCBorderColor(int color) {
        this.outBorderColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        this.inCircleColor = color;
        invalidate();
    }

    public void setInBorderColor(int color) {
        this.inBorderColor = color;
        invalidate();
    }

    public void setInSize(int size) {
        this.inSize = size;
        invalidate();
    }

    public void setOutSize(int size) {
        this.outSize = size;
        // The outer radius sets the measured size, so a new layout pass is needed; setInSize only
        // redraws because it leaves the size unchanged.
        requestLayout();
        invalidate();
    }

    @Override
    public void setAlpha(float value) {
        this.alphaValue = value;
        invalidate();
    }
}
