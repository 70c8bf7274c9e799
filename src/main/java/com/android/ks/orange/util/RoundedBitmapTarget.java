package com.android.ks.orange.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Title:设置glide的view外框（统一头像）
 */

public class RoundedBitmapTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    private ImageView imageView;
    private Context context;
    /**
     * Creates a new target using the given {@link ImageView}.
     *
     * @param view The {@link ImageView} to load the {@link android.graphics.Bitmap} or {@link
     *             android.graphics.drawable.Drawable} into.
     */
    public RoundedBitmapTarget(ImageView view, Context context) {
        super(view);
        // Kept for the dp conversion and createPointHead, which run each time a bitmap is
        // delivered.
        this.context = context;
    }


    @Override
    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation transition) {
        // Both overloads that take a Bitmap go through setRoundedBitmap, so every bitmap passes
        // createPointHead before super.setResource.
        setRoundedBitmap(bitmap);
    }

    @Override
    protected void setResource(Bitmap resource) {
        setRoundedBitmap(resource);
    }

    public void setRoundedBitmap(Bitmap bitmap) {
       // Every bitmap is sized at 47 dp, whatever the bitmap's own size.
       super.setResource(AppUtils.createPointHead(DensityUtils.dpToPx(context, 47.0F), bitmap, context));
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }
}
