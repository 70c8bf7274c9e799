/*
 * Draws grid-style dividers for a RecyclerView with the theme's list divider drawable.
 * getItemOffsets reserves room on the right and bottom of each item, and onDraw paints, for each
 * attached child, a vertical line in its right margin and a horizontal line under it.
 */
package com.android.ks.orange.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.ks.orange.util.DensityUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single theme attribute, read at index 0 in the constructor.
     */
    private static final int[] ATTRS = new int[] {

            android.R.attr.listDivider
    };

    Context context;
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        this.context = context;
        // The TypedArray is recycled right after the drawable is read and must not be used
        // afterwards.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        // Vertical lines span the list's whole height inside its padding, not just the child's
        // height.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // The vertical line starts just past the child's right margin and is as wide as the
            // drawable's intrinsic width.
            final int right = left + divider.getIntrinsicWidth();

            // vertical line to the right of the child
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            // horizontal line below the child
            divider.setBounds(
                    child.getLeft() + child.getPaddingLeft() + DensityUtils.dpToPx(context, 30.0f),
                    child.getBottom() + params.bottomMargin,
                    child.getRight() - child.getPaddingRight(),
                    child.getBottom() + params.bottomMargin + divider.getIntrinsicHeight());
            // The horizontal line starts 30 dp, converted by DensityUtils, in from the child's
            // padded left edge and is as tall as the drawable's intrinsic height.
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Both the right and bottom offsets use the drawable's intrinsic height, e.g. a 2 px tall
        // divider gives each item 2 px on its right and 2 px below.
        outRect.set(0, 0, divider.getIntrinsicHeight() ,divider.getIntrinsicHeight());
    }
}
