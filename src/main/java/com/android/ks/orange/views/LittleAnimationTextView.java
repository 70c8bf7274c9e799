/*
 * Draws a separate animation string that wipes in from left to right over 300 ms. setAnimationText
 * stores the string and runs a linear 0-to-100 animator whose ticks set progress and redraw, and
 * onDraw clips the canvas to that percentage of the width. onDraw does not call the TextView
 * drawing, so only the animation string appears, and nothing is drawn while it is null or empty.
 */
package com.android.ks.orange.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class LittleAnimationTextView extends TextView {

    private String animationText;

    public LittleAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int progress = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(animationText)) {
            canvas.save();
            getPaint().setTextSize(getTextSize());
            // At progress 50 on a 200 px wide view the clip ends at x = 100.
            canvas.clipRect(0, 0, progress * (((float) getMeasuredWidth()) / 100), getMeasuredHeight());
            Rect rect = new Rect();
            getPaint().getTextBounds(animationText, 0, animationText.length(), rect);
            int textHeightPix = rect.bottom - rect.top;
            // Centres the text vertically: a 60 px view with 20 px high text and no padding leaves
            // 40 px, half of it below the text, so the baseline is at y = 40.
            int spareMarginVertical = getMeasuredHeight() - textHeightPix - getCompoundPaddingTop() - getCompoundPaddingBottom();
            int btmMarginPix = (spareMarginVertical >> 1);
            int baseLine = getMeasuredHeight() - btmMarginPix;
            canvas.drawText(animationText, 0 + getCompoundPaddingLeft(), baseLine, getPaint());
            canvas.restore();
        }
    }

    public void setAnimationText(String animText) {
        this.animationText = animText;
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = Integer.parseInt(animation.getAnimatedValue().toString());
                invalidate();
            }
        });
        animator.start();

    }


}
