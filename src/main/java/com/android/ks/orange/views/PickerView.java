/*
 * Vertical picker: the centre item of a list is drawn largest and opaque, and rows above and below
 * shrink and fade with their distance. Dragging changes a pixel offset, and clampOffset rotates
 * the list by one item whenever the offset passes half a row, so selectedIndex stays fixed while
 * items move through it. Releasing the finger starts a SmoothScroller on a one-thread executor
 * that keeps moving the offset, slows down, snaps to a row and posts notifySelected back to the UI
 * thread. Optional numeric minText and maxText stop scrolling at those values; with looping off
 * and a listener set, the listener supplies new border items.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PickerView extends View {
    //滑动的结果
    public interface OnSelectListener {
        //选择结束的时候，一般用于更新与之关联的控件
        void onSelectFinished(int id);

        //第一参数是当前选中的数值
        void onItemSelected(String maxOrMin, int id);

        //不循环时，根据末尾的item提供追加到末尾的新item
        String provideNext(String nextBorder, int id);

        //不循环时，根据开头的item提供插入到开头的新item
        String providePrevious(String previousBorder, int id);
    }

    /**
     * Release speed in pixels per second; the scroller resets it to 0 when it stops.
     */
    private int velocityY;
    public final String tag = "PickerView";

    private Paint paint;
    private List<String> items;

    //可选的上下限
    private String maxText;
    private String minText;
    /**
     * Row pitch is this factor times minTextSize; with minTextSize 33.3 px rows are about 93.3 px
     * apart.
     */
    public final float spacingFactor = 2.8f;
    /**
     * Pixels added to offset per scroller tick; the sign gives the direction, and while above 2 in
     * size it drops by one about every ten ticks.
     */
    public int scrollSpeed = 2;
    /**
     * Slowdown counter, started at scrollSpeed * 10 and moved one step toward zero on each fast
     * tick.
     */
    private int remainingSteps;


    private int selectedIndex;//index of the selected item

    //measured size of the view
    private int viewHeight;
    private int viewWidth;
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private OnSelectListener listener;
    private int normalColor = 0x333333;
    /**
     * Vertical shift of the rows in pixels, positive moving them down; clampOffset keeps it within
     * about half a row.
     */
    private float offset = 0;

    //set once the view has been measured
    private boolean ready = false;
    /**
     * Set by isScrolling while a scroll or drag is active, so that the next notifySelected also
     * reports onSelectFinished.
     */
    private boolean pendingNotify = false;

    private ExecutorService executor;//runs the smooth scroll task
    private float lastTouchY;//get the last y position is helpful to check the scroll direction
    private boolean isMoved;
    private SmoothScroller scrollTask;

    //to check if the view could scroll
    private boolean canScrollUp = true;
    /**
     * Cleared by clampOffset when the centre item reaches maxText (up) or minText (down); touch
     * moves and the scroller then stop in that direction.
     */
    private boolean canScrollDown = true;
    private boolean loop = true;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setMaxText(String maxText) {
        //ignore a maxText below minText or less than 20 above it
        if (!TextUtils.isEmpty(minText)) {
            // With minText "10", a maxText of "25" is ignored and "30" is kept; once the other
            // bound is set both strings must parse as integers, or parseInt throws
            // NumberFormatException.
            int max = Integer.parseInt(maxText);
            int min = Integer.parseInt(minText);
            if (max < min || max - min < 20) {
                return;
            }
        }
        this.maxText = maxText;
    }

    public void setMinText(String minText) {
        //ignore a minText above maxText or less than 20 below it
        if (!TextUtils.isEmpty(maxText)) {
            int max = Integer.parseInt(maxText);
            int min = Integer.parseInt(minText);
            if (max < min || max - min < 20) {
                return;
            }
        }
        this.minText = minText;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean v) {
        this.loop = v;
    }

    /**
     * Reports the centre item; onSelectFinished follows only when isScrolling had set
     * pendingNotify, and clearing the flag makes it fire once.
     */
    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(items.get(selectedIndex), getId());
            if (pendingNotify) {
                pendingNotify = false;
                listener.onSelectFinished(getId());
            }
        }
    }


    /**
     * A call made during a scroll or drag also arranges for onSelectFinished at the next
     * selection.
     */
    public boolean isScrolling() {
        if (scrollTask != null || isMoved) {
            pendingNotify = true;
        }
        return (scrollTask != null || isMoved);
    }

    //after we get data, use a list to represent it and
    //we get the middle element to represent that it has been selected
    // in the center of the picker view
    public void setData(List<String> data) {
        // The list is kept by reference and rotated in place by later scrolls, so it must allow
        // remove and add, and the caller's list changes too; with five items selectedIndex is 2.
        items = data;
        selectedIndex = items.size() / 2;
        // A running scroller already redraws on every tick.
        if (scrollTask == null) {
            invalidate();
        }
    }

    /**
     * Moves the first item to the end as the rows move up; with looping off and a listener set,
     * provideNext's result, based on the current last item, is appended instead.
     */
    private void shiftItemsUp() {
        String element;
        if (loop) {
            element = items.get(0);
        } else if (listener != null) {
            element = listener.provideNext(items.get(items.size() - 1), getId());

        } else {
            element = items.get(0);
        }

        items.remove(0);//Remove the list after the element is acquired.
        items.add(element);//again add the element to the list
    }

    /**
     * Moves the last item to the front as the rows move down; with looping off and a listener set,
     * providePrevious's result, based on the current first item, is inserted instead.
     */
    private void shiftItemsDown() {
        String element;
        if (loop) {
            element = items.get(items.size() - 1);
        } else if (listener != null) {
            element = listener.providePrevious(items.get(0), getId());
        } else {
            element = items.get(items.size() - 1);
        }
        items.remove(items.size() - 1);
        items.add(0, element);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Text sizes follow the height: a 400 px view gives 66.7 px for the centre and 33.3 px as
        // the minimum.
        maxTextSize = viewHeight / 6.0f;
        minTextSize = maxTextSize / 2.0f;
        // Drawing waits for this flag, since before the first measure the height is 0 and the text
        // sizes are the defaults.
        ready = true;
        invalidate();
    }

    //initialized the view
    private void init() {
        // One thread runs at most one SmoothScroller at a time; later submissions queue behind it.
        executor = Executors.newFixedThreadPool(1);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);//the style.fill of paint is to draw a graph
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#000000"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow shuts the executor down, so a view attached again needs a new one
        // before it can submit scroll tasks.
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        executor.shutdown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawItems(canvas);
        }
    }

    // the order is : center -> above -> below
    private synchronized void drawItems(Canvas canvas) {
        // draw big one
        float textScale = computeScale(viewHeight / 4.0f, offset);
        // With height 400 and offset 50, computeScale gives 1 - (50/100)^2 = 0.75, so the size is
        // 33.3 + 0.75 * 33.3 = 58.3 and the alpha 120 + 0.75 * 135 = 221.
        float textSize = (maxTextSize - minTextSize) * textScale + minTextSize;
        paint.setTextSize(textSize);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * textScale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt font = paint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom centres the glyphs on y; with top
        // -30 and bottom 8 the baseline is y + 11.
        float fontHeight = (float) (y - (font.bottom / 2.0 + font.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, fontHeight, paint);

        //draw above the font
        for (int i = 1; (selectedIndex - i) > 0; i++) {
            // Rows above reach down to index 1 and rows below up to size - 2, so the first and
            // last list entries are never drawn.
            drawItem(canvas, i, -1);
        }
        //draw below the font
        for (int i = 1; (selectedIndex + i) < items.size() - 1; i++) {

            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int rowNumber, int type) {
        //if type == -1, it means that it is drawn
        // above the center of the y line
        float height = spacingFactor * minTextSize * rowNumber + type * offset;
        //text shrinks and fades with the distance from the center
        float scale = computeScale(viewHeight / 4.0f, height);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        // type -1 places the row above the centre and 1 below, and adding type * offset to the
        // distance moves every row by offset; the first row above at offset 0 sits 93.3 px away,
        // giving scale 1 - 0.933^2 ≈ 0.13 on a 400 px view.
        float y = (float) (viewHeight / 2.0 + type * height);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.top / 2.0 + fmi.bottom / 2.0));
        //select the data of this location
        int index = selectedIndex + type * rowNumber;
        //draw the data
        canvas.drawText(items.get(index), (float) (viewWidth / 2.0), baseline, paint);
    }

    private float computeScale(float maxOffset, float offset) {
        // The scale falls from 1 at the centre to 0 at a quarter of the view height and stays 0
        // beyond it.
        float factor = (float) (1.0 - Math.pow(offset / maxOffset, 2.0));
        //never below 0.0f
        return factor < 0.0f ? 0.0f : factor;
    }

    private VelocityTracker velocity;//用来获取手指在View上的移动速度

    /**
     * Runs on the executor thread, stepping offset every 5 ms until advance returns false;
     * scrollTask is then cleared, so setData and isScrolling see the scroll as finished.
     */
    private class SmoothScroller implements Runnable {
        private boolean running = false;

        public SmoothScroller() {
            running = true;
        }

        /**
         * Only clears the flag; the loop exits at its next advance call, within one tick.
         */
        public void stop() {
            running = false;
        }

        @Override
        public void run() {
            while (advance()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            scrollTask = null;
        }

        private boolean advance() {
            if (running) {
                offset += scrollSpeed;
                // fast scroll: slow down step by step
                if (scrollSpeed < -2) {
                    // Speed 7 starts with 70 steps left: the first tick drops it to 6, the counter
                    // reaching 60 drops it to 5, and so on down to 2, about ten ticks per level.
                    if (remainingSteps == scrollSpeed * 10) {
                        scrollSpeed++;
                    }
                    remainingSteps++;
                } else if (scrollSpeed > 2) {
                    if (remainingSteps == scrollSpeed * 10) {
                        scrollSpeed--;
                    }
                    remainingSteps--;
                    // slow scroll: stop once close to an item
                } else {
                    // At speed ±2 the offset moves on until it lies within 2 px of zero, either
                    // directly or after clampOffset shifts an item and moves it back by a row;
                    // then it snaps to 0.
                    clampOffset();
                    if (Math.abs(offset) < 2) {
                        offset = 0;
                        velocityY = 0;
                        running = false;
                        // post hands notifySelected to the UI thread, since this loop runs on the
                        // executor thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                notifySelected();
                            }
                        });
                    }
                }
                // A fast scroll toward a bound that clampOffset has blocked stops at once and
                // reports the current item.
                if ((scrollSpeed < -2 && !canScrollUp) || (scrollSpeed > 2 && !canScrollDown)) {
                    offset = 0;
                    velocityY = 0;
                    running = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            notifySelected();
                        }
                    });
                }
                clampOffset();
                // postInvalidate is used because this runs off the UI thread.
                postInvalidate();
                return true;
            }
            return false;
        }
    }

    private int touchSlop;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float move = event.getRawY();

                //moving in a blocked direction only updates the last position
                if (lastTouchY - move > 0 && !canScrollUp) {
                    lastTouchY = move;
                    break;
                }
                if (lastTouchY - move < 0 && !canScrollDown) {
                    lastTouchY = move;
                    break;
                }
                //绝对值大于set的touchSlop的时候，就认为isMoved主体移动了
                if (Math.abs(lastTouchY - move) >= touchSlop && !isMoved) {
                    // Until the slop is passed, lastTouchY still holds the down position unless a
                    // blocked move updated it, so the slop is measured from there.
                    isMoved = true;
                }
                if (isMoved) {
                    onTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger drops the tracker, so the following ACTION_UP finds none
                // and ends without a settle scroll.
                if (velocity != null) {
                    velocity.recycle();
                    velocity = null;
                }
                break;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    private void onTouchDown(MotionEvent motion) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
            //create a velocitytracker object
            // to compute the fling velocity
        } else {
            velocity.clear();
        }
        velocity.addMovement(motion);
        isMoved = false;
        //stop a running smooth scroll
        if (scrollTask != null) {
            // The stopped task still clears scrollTask when its loop exits; the offset stays where
            // the finger caught it.
            scrollTask.stop();
        }
        lastTouchY = motion.getRawY();
    }

    private void onTouchMove(MotionEvent motion) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(motion);
        // The offset follows the finger's raw screen y, and clampOffset rotates the items once it
        // passes half a row.
        offset += motion.getRawY() - lastTouchY;
        clampOffset();
        lastTouchY = motion.getRawY();
        invalidate();
    }

    //Shifts the items once the offset passes half a row,
    // and stops at minText / maxText
    private synchronized void clampOffset() {
        // Half a row is the switch point: with a 93.3 px row, an offset of 50 shifts one item down
        // and becomes 50 - 93.3 = -43.3.
        if (offset > (spacingFactor * minTextSize / 2)) {
            if (!TextUtils.isEmpty(minText)) {
                int prevText = Integer.parseInt(minText);
                int currentText = Integer.parseInt(items.get(selectedIndex));
                // A centre value at or below minText blocks downward movement and resets the
                // offset, so no item shifts past the bound; the centre item must parse as an
                // integer.
                if (currentText <= prevText) {
                    canScrollDown = false;
                    offset = 0;
                } else {
                    canScrollDown = true;
                }
            }
            if (canScrollDown) {
                shiftItemsDown();
                offset = offset - spacingFactor * minTextSize;
            }
        } else if (offset < (-spacingFactor * minTextSize / 2)) {
            if (!TextUtils.isEmpty(maxText)) {
                int afterText = Integer.parseInt(maxText);
                int currentText = Integer.parseInt(items.get(selectedIndex));
                if (currentText >= afterText) {
                    offset = 0;
                    canScrollUp = false;
                } else {
                    canScrollUp = true;
                }
            }
            if (canScrollUp) {
                shiftItemsUp();
                offset = offset + spacingFactor * minTextSize;
            }
        }
        //block moving down past minText
        if (offset > 0 && offset < (spacingFactor * minTextSize / 2)) {
            // Repeats the bound check for offsets under half a row, so a drag that has just
            // started toward a bound is held at 0 as well.
            if (!TextUtils.isEmpty(minText)) {
                int prevText = Integer.parseInt(minText);
                int currentText = Integer.parseInt(items.get(selectedIndex));
                if (currentText <= prevText) {
                    canScrollDown = false;
                    offset = 0;
                } else {
                    canScrollDown = true;
                }
            }
        }
        //block moving up past maxText
        if (offset < 0 && offset > (-spacingFactor * minTextSize / 2)) {
            if (!TextUtils.isEmpty(maxText)) {
                int afterText = Integer.parseInt(maxText);
                int currentText = Integer.parseInt(items.get(selectedIndex));
                if (currentText >= afterText) {
                    offset = 0;
                    canScrollUp = false;
                } else {
                    canScrollUp = true;
                }
            }
        }
    }

    private void onTouchUp(MotionEvent motion) {
        if (velocity == null) {
            isMoved = false;
            return;
        }
        //when get the velocity , recalculate the speed and scroll a responding index

        if (!isMoved) {
            // A release without a drag sends the offset back to 0 at 2 px per tick, against its
            // sign.
            if (offset > 0)
                scrollSpeed = -2;
            else if (offset < 0)
                scrollSpeed = 2;
            else
                scrollSpeed = 0;
        } else {
            // get the Y velocity(pixels per second)
            velocity.computeCurrentVelocity(1000);
            velocity.addMovement(motion);
            velocityY = (int) velocity.getYVelocity();
            // Velocity in px/s becomes a per-tick step: 3000 gives 7, -12000 gives -30 cut to -20,
            // and 500 gives 1 raised to 2.
            scrollSpeed = velocityY / 400;

            if (scrollSpeed < 0) {
                if (scrollSpeed < -20)
                    scrollSpeed = -20;
                if (scrollSpeed > -2)
                    scrollSpeed = -2;
            } else if (scrollSpeed > 0) {
                if (scrollSpeed > 20)
                    scrollSpeed = 20;
                if (scrollSpeed < 2)
                    scrollSpeed = 2;
            } else {
                // Integer division turns a velocity under 400 px/s into 0, so the direction then
                // comes from the offset as for a release without a drag.
                if (offset > 0)
                    scrollSpeed = -2;
                else if (offset < 0)
                    scrollSpeed = 2;
            }
        }

        if (scrollSpeed != 0) {
            // The slowdown counter starts at ten steps per speed level, and the scroller changes
            // offset until it finishes.
            remainingSteps = scrollSpeed * 10;
            isMoved = false;
            scrollTask = new SmoothScroller();
            executor.submit(scrollTask);
        } else if (isMoved) {
            isMoved = false;
            notifySelected();
        }
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }
}
