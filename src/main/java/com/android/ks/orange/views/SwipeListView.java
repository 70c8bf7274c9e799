package com.android.ks.orange.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows slide left to reveal a right-hand part getRightViewWidth() px wide (the
 * adapter lays each row out that much wider than the list). At most one row is open; touching
 * another row, or scrolling the list, closes it.
 */
public class SwipeListView extends ListView {
    private final int rightViewWidth;
    private final int touchSlop;

    private float downX;
    private float downY;
    /** Row under the finger for the current gesture. */
    private View touchedRow;
    /** Row slid open, or null. */
    private View openRow;
    /** Whether the current gesture was already judged horizontal or vertical. */
    private boolean decided;
    private boolean swiping;
    /** The gesture only closed another row, so it is used up here. */
    private boolean consumed;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Width in px of the part a left swipe reveals.
     */
    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /**
     * Slides the open row shut at once.
     */
    public void closeOpenView() {
        if (openRow != null) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
        }
        if (consumed || trackGesture(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN always passes onInterceptTouchEvent first, which starts the gesture.
        int action = ev.getActionMasked();
        if (consumed) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                consumed = false;
            }
            return true;
        }
        boolean wasSwiping = swiping;
        if (trackGesture(ev)) {
            if (!wasSwiping) {
                // The list stops treating the gesture as a tap or a scroll.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (touchedRow != null) {
                float base = touchedRow == openRow ? rightViewWidth : 0;
                int x = (int) Math.max(0, Math.min(rightViewWidth, base + downX - ev.getX()));
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    settle(touchedRow, x > rightViewWidth / 2);
                    endGesture();
                } else {
                    touchedRow.scrollTo(x, 0);
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endGesture();
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        decided = false;
        swiping = false;
        consumed = false;
        int position = pointToPosition((int) downX, (int) downY);
        touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        if (openRow != null && openRow != touchedRow) {
            // A touch anywhere but the open row only closes it.
            settle(openRow, false);
            consumed = true;
        }
    }

    /**
     * Judges the gesture once the finger has moved past the touch slop. Returns true while it is
     * a horizontal swipe.
     */
    private boolean trackGesture(MotionEvent ev) {
        if (!decided && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop || dy > touchSlop) {
                decided = true;
                swiping = dx > dy && touchedRow != null;
                if (!swiping && openRow != null) {
                    settle(openRow, false);
                }
            }
        }
        return swiping;
    }

    private void endGesture() {
        decided = false;
        swiping = false;
        touchedRow = null;
    }

    private void settle(View row, boolean open) {
        ObjectAnimator.ofInt(row, "scrollX", open ? rightViewWidth : 0).setDuration(150).start();
        openRow = open ? row : null;
    }
}
