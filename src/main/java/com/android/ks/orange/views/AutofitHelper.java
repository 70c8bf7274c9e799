package com.android.ks.orange.views;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size, between its original size and a minimum, until the text fits
 * the view's width within its line limit (one line for singleLine, else maxLines). A view with no
 * line limit is left alone. Refits on every text and size change while enabled. After the
 * android-autofittextview library class of the same name, reduced to what AutofitLayout uses.
 */
public class AutofitHelper {
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;
    private static final float DEFAULT_PRECISION = 0.5f;

    private final TextView textView;
    private final TextPaint paint = new TextPaint();
    private final float maxTextSize;
    private float minTextSize;
    private float precision = DEFAULT_PRECISION;
    private boolean enabled;
    private boolean fitting;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autofit();
        }
    };

    /**
     * Makes a helper for the view and enables it; the view's current text size becomes the
     * largest size used.
     */
    public static AutofitHelper create(TextView view) {
        AutofitHelper helper = new AutofitHelper(view);
        helper.setEnabled(true);
        return helper;
    }

    private AutofitHelper(TextView view) {
        textView = view;
        maxTextSize = view.getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
    }

    public AutofitHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                autofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            }
        }
        return this;
    }

    /**
     * How close, in px, the fitted size must come to the largest size that fits.
     */
    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }
        return this;
    }

    public AutofitHelper setMinTextSize(int unit, float size) {
        float px = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
        if (minTextSize != px) {
            minTextSize = px;
            autofit();
        }
        return this;
    }

    private void autofit() {
        if (!enabled || fitting) {
            return;
        }
        int maxLines = textView.getTransformationMethod() instanceof SingleLineTransformationMethod
                ? 1 : textView.getMaxLines();
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE || width <= 0) {
            return;
        }
        CharSequence text = textView.getText();
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        paint.set(textView.getPaint());

        float size = maxTextSize;
        if (!fits(text, size, width, maxLines)) {
            // Binary search: low always fits (or is the floor), high never does.
            float low = minTextSize;
            float high = maxTextSize;
            while (high - low > precision) {
                float mid = (low + high) / 2;
                if (fits(text, mid, width, maxLines)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            size = low;
        }
        size = Math.max(size, minTextSize);
        if (size != textView.getTextSize()) {
            fitting = true;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
        }
    }

    private boolean fits(CharSequence text, float size, int width, int maxLines) {
        paint.setTextSize(size);
        if (maxLines == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        return layout.getLineCount() <= maxLines;
    }
}
