/*
 * Draws a horizontal bar filled to currentCount/maxCount of the width, with a small pointed cap at
 * the left end. Up to a third full it uses the first colour, or transparent at zero. Beyond that
 * it uses a linear gradient over the first two colours, or all three past two thirds.
 * setCurrentCount clamps against the max in force when it is called, so set the max first.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

public class SpringProgressView extends View {
    /*
     * 画图 如下：
     *    _______________________
     *  / |                       |
     * |  |                       |
     *  \ |_______________________|
     * */
    private Paint paint;
    private float currentCount; // 当前值
    private float maxCount; // 最大值
    private int viewWidth;
    private int viewHeight;

    //color array
    private final int[] gradientColors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    /**
     * This constructor reads no attributes, so the built-in gradient colours stay.
     */
    public SpringProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalGameProgressView);
        // Each instance has its own gradientColors, so attributes read here colour only this view.
        // Only this constructor reads attributes.
        gradientColors[0] = typedArray.getColor(0, 0xFF9BAF5A);
        gradientColors[1] = typedArray.getColor(1, 0xFF9BAF5A);
        gradientColors[2] = typedArray.getColor(1, 0xFF9BAF5A);

        typedArray.recycle();

        init(context);
    }

    public SpringProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint every frame stops a shader from an earlier frame carrying over into a
        // low-progress frame.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        // The fill runs from x = 4 to barWidth × ratio. For example, width 203 at half progress
        // ends at x = 100.
        float barWidth = viewWidth - 3;
        float ratioProgerss = currentCount / maxCount;
        RectF fillRect = new RectF(4  , 3, barWidth * ratioProgerss, viewHeight-3);
        // Thresholds: ratio 0.2 uses one flat colour, 0.5 a gradient of colours 0 and 1, and 0.8
        // all three.
        if (ratioProgerss <= 0.33333334f) {
            if (ratioProgerss != 0.0f) {
                paint.setColor(gradientColors[0]);
            } else {
                paint.setColor(0x00000000);
            }
        } else {
            int colorSize = ratioProgerss <= 0.66666667f ? 2 : 3;
            int[] colors = new int[colorSize];
            System.arraycopy(gradientColors, 0, colors, 0, colorSize);
            // The gradient spans only the filled part, from x = 3 to its end, so the last colour
            // always sits at the tip of the fill. MIRROR only affects pixels outside that span.
            Shader shader = new LinearGradient(3  , 3, barWidth * ratioProgerss, viewHeight-3, colors, null, Shader.TileMode.MIRROR);
            paint.setShader(shader);
        }

        // 第1个 矩形
        canvas.drawRect(fillRect, paint);

        // 左侧 尖角
        Path tipPath = new Path();// 实例化路径
        // The cap runs from (4, 3) out to x = 0 between 1/5 and 4/5 of the height, then back to
        // (4, height − 3). It uses the same paint as the fill.
        tipPath.moveTo(4, 3);
        tipPath.lineTo(0, viewHeight/5);
        tipPath.lineTo(0, viewHeight*4/5);
        tipPath.lineTo(0, viewHeight*4/5);
        tipPath.lineTo(4, viewHeight-3);// 绘制一条线
        tipPath.close();

        canvas.drawPath(tipPath, paint);// 绘制路径

        // 第2个 矩形
        RectF endRect = new RectF(20  , 3, barWidth * ratioProgerss, viewHeight-3);

        canvas.drawRect(endRect, paint);
    }
    private int dp(int value) {
        // Rounds half away from zero; 15 dp at density 2.625 is 39.375 + 0.5, truncated to 39.
        return (int)(value * this.getContext().getResources().getDisplayMetrics().density + (value >= 0 ? 0.5f : -0.5f));
    }

    public void setMaxCount(float count) {
        this.maxCount = count;
    }

    public void setCurrentCount(float currentCount) {
        // Only the upper end is clamped; negative values pass through.
        this.currentCount = currentCount > maxCount ? maxCount : currentCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // wrap_content and match_parent both take the available width; UNSPECIFIED gives 0.
        if (wMode == MeasureSpec.EXACTLY || wMode == MeasureSpec.AT_MOST) {
            viewWidth = wSize;
        } else {
            viewWidth = 0;
        }

        // The height is only taken from the spec when it is EXACTLY; otherwise it is 15 dp.
        if (hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.UNSPECIFIED) {
            viewHeight = dp(15);
        } else {
            viewHeight = hSize;
        }

        setMeasuredDimension(viewWidth, viewHeight);

    }
}
