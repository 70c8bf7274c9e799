/*
 * Draws an arc that runs counterclockwise from the top of an oval filling the view, with a small
 * filled dot at its start point. animateSweep animates the arc from nothing to a given angle over
 * one second.
 */
package com.android.ks.orange.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.ks.orange.R;

public class HealthArcView extends View {
    private int width;
    private int height;
    /**
     * Negative, so the arc runs counterclockwise. Before any animation, half the oval is drawn.
     */
    private int sweepAngle = -180;
    private Paint paint;

    /**
     * Creates no Paint, so this instance cannot draw; only the two-argument constructor sets up
     * paint.
     */
    public HealthArcView(Context context) {
        super(context);
    }

    public HealthArcView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(context.getResources().getColor(R.color.health_oval_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);

        // The oval's top edge sits at y = 4, so the −90 start point is (width/2, 4), exactly where
        // the dot is drawn.
        canvas.drawArc(new RectF(0F, 4F, width, height), -90, sweepAngle, false, paint);

        paint.setStyle(Paint.Style.FILL);
        // A radius-4 dot centred at y = 4 just touches the top edge of the view.
        canvas.drawCircle(width/2,4, 4, paint);
    }

    /**
     * Always restarts from 0. For example, a totalAngle of 270 ends at −270, an arc from 12
     * o'clock counterclockwise round to 3 o'clock.
     */
    public void animateSweep(int totalAngle) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, totalAngle);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                sweepAngle = - value;
                invalidate();
            }
        });
        valueAnimator.start();
    }
}
