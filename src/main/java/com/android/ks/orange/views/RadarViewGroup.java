/*
 * Positions the child with id id_scan_circle at the top-left corner and forwards startScan and
 * stopScan to every child with that id. It also implements RadarView.ScanningListener. Each
 * reported item requests a new layout, and completion animates the current CircleView back to
 * scale 1. setCurrentShowItem swaps the current CircleView and scales the previous one back the
 * same way. Other children are measured but never positioned by onLayout.
 */
package com.android.ks.orange.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.ks.orange.R;

public class RadarViewGroup extends ViewGroup implements RadarView.ScanningListener {
    private int width;
    private int height;
    private CircleView currentCircle;

    public RadarViewGroup(Context context) {
        this(context, null);
    }

    public RadarViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each axis follows the same 300 px wrap_content rule as RadarView. The width and height
        // fields then take the smaller of the two, but the measured dimensions are not changed.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // 计算宽和高的 最小值
        width = Math.min(width, height);
        height = Math.min(width, height);

        // Children get the group's own specs unchanged.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 只布局 扫描视图
        View view = findViewById(R.id.id_scan_circle);
        if (view != null) {
            // The child is placed at 0,0 at its measured size. findViewById searches this group
            // and its descendants.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    /**
     * 测量大小
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // 精确 尺寸
                break;
            case MeasureSpec.AT_MOST:
                // 300 为wrap_content 时候的默认大小 此时size最多为parent指定的size，这样可以取两个最小值
                size = Math.min(300, size);
                break;
            default:
                // UNSPEC 未指定尺寸 defaultSize
                size = 300;
        }
        return size;
    }

    @Override
    public void onScanItem(int index, float rotationAngle) {
        // Index and angle are ignored; each item only triggers a new layout pass.
        requestLayout();
    }

    @Override
    public void onScanComplete() {
        animateScaleIn(currentCircle);
    }

    private void animateScaleIn(CircleView circleView) {
        if (circleView != null) {
            // reset runs first. Each animator moves its axis from the current scale to 1.0 over
            // 300 ms, and the two are started separately.
            circleView.reset();
            ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(circleView, "scaleX", 1.0f);
            objectAnimatorX.setDuration(300);
            objectAnimatorX.start();
            ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(circleView, "scaleY", 1.0f);
            objectAnimatorY.setDuration(300);
            objectAnimatorY.start();
        }
    }

    private void onItemChanged(CircleView circleView, int index) {

    }

    public void setCurrentShowItem(int index) {
        // Item index n maps to child n + 1, so child 0 is never chosen here. Past the last child,
        // getChildAt returns null and currentCircle becomes null. The cast throws if that child is
        // not a CircleView.
        CircleView circleView = (CircleView) getChildAt(index + 1);
        // The previous circle is the one scaled back, not the new one. On the first call
        // currentCircle is null and nothing animates.
        animateScaleIn(currentCircle);
        currentCircle = circleView;
        onItemChanged(currentCircle, index);
    }

    public void startScan() {
        for (int i = 0; i < getChildCount(); i ++) {
            View childView = getChildAt(i);
            // Children are matched by id, not by type; the cast throws if the child with this id
            // is not a RadarView.
            if (childView.getId() == R.id.id_scan_circle) {
                RadarView radarView = (RadarView) childView;
                radarView.startScan();
            }
        }
    }

    public void stopScan() {
        for (int i = 0; i < getChildCount(); i ++) {
            View childView = getChildAt(i);
            if (childView.getId() == R.id.id_scan_circle) {
                RadarView radarView = (RadarView) childView;
                radarView.stopScan();
            }
        }
    }
}
