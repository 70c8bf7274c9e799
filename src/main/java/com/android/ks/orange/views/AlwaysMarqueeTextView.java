/*
 * A TextView that always reports itself as focused, so marquee scrolling keeps running without the
 * view ever taking input focus.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p/>
 * Function:让textview始终处于滚动状态，不需要获得焦点
 */

public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context,attrs,defStyle);
    }

    /**
     * Returns true regardless of real focus state, which is what keeps the marquee animating.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

}
