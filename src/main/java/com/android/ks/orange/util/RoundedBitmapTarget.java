package com.android.ks.orange.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Title:设置glide的view外框（统一头像）
 */

public class RoundedBitmapTarget extends com.bumptech.glide.g.b.c {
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
    public void a(Bitmap bitmap, com.bumptech.glide.g.a.c transition) {
        // Both a overloads that take a Bitmap go through setRoundedBitmap, so every bitmap passes
        // createPointHead before super.a.
        setRoundedBitmap(bitmap);
    }

    @Override
    protected void a(Bitmap resource) {
        setRoundedBitmap(resource);
    }

    public void setRoundedBitmap(Bitmap bitmap) {
       // Every bitmap is sized at 47 dp, whatever the bitmap's own size.
       super.a(AppUtils.createPointHead(DisplayUtils.dpToPx(context, 47.0F), bitmap, context));
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
    }

    @Override
    public void a(Drawable placeholder) {
        super.a(placeholder);
    }

    @Override
    public void b(Drawable placeholder) {
        super.b(placeholder);
    }
}
