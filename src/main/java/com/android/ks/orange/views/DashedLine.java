/*
 * Draws a horizontal dashed line along the view's top edge across its measured width, in a colour
 * read from attributes. It also offers static dp/px conversion helpers.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;
import com.android.ks.orange.util.DebugLog;

public class DashedLine extends View {

    private Paint paint = null;
    private Path path = null;
    private PathEffect pathEffect = null;

    public DashedLine(Context context) {
        this(context, null);
    }

    public DashedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dashedline);
        // ARGB default colour: white with alpha 0x10, so it is mostly transparent.
        int lineColor = a.getColor(0, 0x10FFFFFF);
        a.recycle();

        paint = new Paint();
        path = new Path();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        // The stroke is centred on the path at y = 0, so half of its 2dp thickness falls above the
        // view's top edge.
        paint.setStrokeWidth(dpToPx(getContext(), 2));
        // Intervals alternate on and off: 2dp dash, 2dp gap, repeated. The 1dp phase shifts where
        // the pattern starts. At density 2 this means 4 px dashes, 4 px gaps and a 2 px offset.
        float[] f = {
                dpToPx(getContext(), 2),
                dpToPx(getContext(), 2),
                dpToPx(getContext(), 2),
                dpToPx(getContext(), 2)
        };
        pathEffect = new DashPathEffect(f, dpToPx(getContext(), 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path.moveTo(0, 0);
        DebugLog.logError(getMeasuredWidth()+">>>>>>>>>>>>>>>");
        path.lineTo(getMeasuredWidth(), 0);
        paint.setPathEffect(pathEffect);

        canvas.drawPath(path, paint);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为px(像素)
     */

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5f);
    }
}
