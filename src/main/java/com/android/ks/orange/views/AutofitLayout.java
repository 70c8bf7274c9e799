/*
 * A FrameLayout that gives each child an AutofitHelper as the child is added, so the layout XML
 * only has to wrap text views. The helper settings are read once from attributes at construction
 * and applied to every child added later. Helpers are kept in a map keyed by child view, and
 * callers look them up by view or by child index.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.ks.orange.R;

import java.util.WeakHashMap;

/**
 * Desc:   不需要每个执行地方都写一遍AutofitHelper，只需要在layout中包裹起来即可。
 */

public class AutofitLayout extends FrameLayout {

    /**
     * All three settings are fixed at construction; changing them later does not affect helpers
     * that already exist.
     */
    private boolean autofitEnabled;
    private float minTextSize;
    private float precision;

    /**
     * Weak keys let an entry drop out once its child view is no longer strongly referenced
     * elsewhere.
     */
    private WeakHashMap<View, AutofitHelper> autofitHelpers = new WeakHashMap<>();

    public AutofitLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // -1 means "not set": addView applies minTextSize and precision only when they are
        // positive, and otherwise leaves the helper's own defaults.
        float minTextSize = -1;
        float precision = -1;
        boolean enabled = true;
        if (attrs != null) {
            // Reuses the AutofitTextView styleable, reading it by raw index as the comment below
            // maps it.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyleAttr, 0);
            // 2: sizeToFit, 0: minTextSize, 1: precision
            enabled = typedArray.getBoolean(2, true);
            // getDimensionPixelSize already converts to pixels, which is why addView passes the
            // value with COMPLEX_UNIT_PX.
            minTextSize =
                    typedArray.getDimensionPixelSize(0, -1);
            precision = typedArray.getFloat(1, -1);
            typedArray.recycle();
        }

        this.autofitEnabled = enabled;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Every child must be a TextView; any other view makes this cast throw.
        TextView view = (TextView) child;
        final AutofitHelper helper = AutofitHelper.create(view).setEnabled(autofitEnabled);
        if (precision > 0) {
            helper.setPrecision(precision);
        }
        if (minTextSize > 0) {
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }
        autofitHelpers.put(view, helper);
    }

    public AutofitHelper getAutofitHelper(TextView view) {
        return autofitHelpers.get(view);
    }

    /**
     * Returns null when the index has no child or the child has no helper, because the map returns
     * null for an absent key.
     */
    public AutofitHelper getAutofitHelperAt(int index) {
        final View view = getChildAt(index);
        return autofitHelpers.get(view);
    }

}
