/*
 * Draws a filled circle of radius 50 that moves from the top-left to the bottom-right corner over
 * five seconds. The first onDraw creates the starting point, draws it and starts a ValueAnimator
 * that interpolates Point2 values through PointEvaluator; each tick stores the new point and
 * invalidates, and later onDraw calls only draw the stored point. setColor replaces the paint
 * color, which starts as blue, and redraws.
 */
package com.android.ks.orange.views;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyAnimView extends View {
    public MyAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
    }

    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and by
        // then the stored string has already been replaced.
        paint.setColor(Color.parseColor(color));
        invalidate();// so that the view can refresh itself anytime
    }

    public class Point2 { // 1.create a point object
        private float x;
        private float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    public final float radius = 50.0f;

    private Paint paint;

    private Point2 point;

    @Override
    protected void onDraw(Canvas canvas) {
        // A null point marks the first draw, so the animation starts only once per view; its end
        // point uses the view size known at that moment.
        if (point == null) {
            point = new Point2(radius, radius);
            drawPoint(canvas);
            startAnimation();
        } else {
            drawPoint(canvas);
        }
    }

    private void drawPoint(Canvas canvas) {
        canvas.drawCircle(point.getX(), point.getY(), radius, paint);
    }

    private void startAnimation() {   //how to start an animation
        Point2 startP = new Point2(radius, radius);
        // Insetting by the radius keeps the whole circle inside the view at both ends of the path.
        Point2 endp = new Point2(getWidth() - radius, getHeight() - radius);
        ValueAnimator value = ValueAnimator.ofObject(new PointEvaluator(), startP, endp);
        //Obtain the value and refresh the View
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //1.get the computed value
                point = (Point2) animation.getAnimatedValue();
                //2.redraw the View
                invalidate();
            }
        });
        //set durations of the animation
        value.setDuration(5000);

        value.start();
    }

    /**
     * 在两个点之间线性插值的估值器
     */
    public class PointEvaluator implements TypeEvaluator<Object> {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            //Get the starting value of the object
            Point2 start_point = (Point2) startValue;
            //Get the ending value of the object
            Point2 end_point = (Point2) endValue;
            //calculate the x value
            float x = start_point.getX() + fraction * (end_point.getX() - start_point.getX());
            // Linear interpolation on each axis: from (50, 50) to (250, 150) at fraction 0.5 gives
            // (150, 100).
            float y = start_point.getY() + fraction * (end_point.getY() - start_point.getY());

            // Each call returns a new Point2 and leaves the start and end points unchanged.
            Point2 point = new Point2(x, y);
            return point;
        }
    }
}
