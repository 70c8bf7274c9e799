/*
 * A FrameLayout that inflates a layout holding a large image and a small image, and lets callers
 * show or hide the small one.
 */
package com.android.ks.orange.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.ks.orange.R;

/**
 * Desc:   图片选择界面中图片组件
 */

public class CircleSelectView extends FrameLayout {

    private ImageView bigImage;
    private ImageView smallImage;

    public CircleSelectView(Context context) {
        super(context);
    }

    /**
     * This is the only constructor that inflates the layout. With the one-argument constructor the
     * image fields stay null, and the show and hide methods would fail.
     */
    public CircleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater from = LayoutInflater.from(context);
        // Inflated without a parent and then added as the single child.
        View view = from.inflate(R.layout.feed_circle_view, null);
        bigImage = view.findViewById(R.id.iv_big);
        smallImage = view.findViewById(R.id.iv_small);
        addView(view);
    }

    public void hideSmallImage () {
        smallImage.setVisibility(GONE);
    }

    public void showSmallImage() {
        smallImage.setVisibility(VISIBLE);
    }
}
