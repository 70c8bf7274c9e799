/*
 * Wraps Glide image requests for views. Some loaders bind requests to the application context from
 * KSApplication, so the requests are tied to the app's lifecycle rather than a screen's. The rest
 * bind to the passed Activity, Fragment or Context. Several set default_avatar as the placeholder,
 * and the Context overload of loadImage adds a launcher-icon placeholder and error image.
 */
package com.android.ks.orange.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.views.BorderImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

@SuppressLint("NewApi")
public class GlideUtil {


    public static void loadImage(String url, int width, int height, final View view) {
        // The drawable becomes the view's background rather than an ImageView's content;
        // setBackground needs API 16, which the class-level NewApi suppression covers.
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable bitmap, GlideAnimation glideAnimation) {
                view.setBackground(bitmap);
            }
        };

        Glide.with(KSApplication.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.default_avatar)
                .into(target);


    }

    public static void loadBorderImage(String url, final ImageView imageView) {
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable bitmap, GlideAnimation glideAnimation) {
                // The drawable is set directly on the ImageView once the load completes.
                imageView.setImageDrawable(bitmap);
            }
        };

        Glide.with(KSApplication.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.default_avatar)
                .into(target);


    }

    public static void loadListImage(String url, Context context, final ImageView img){
        // Binds to the application context; ALL caches both the source and the transformed result
        // on disk, so the same url at another size can reuse the downloaded source.
        Glide.with(KSApplication.getContext())
                .load(url)
                .placeholder(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);

    }


    public static void loadSimpleImage(Activity act, String url, final ImageView view) {
        Glide.with(act).load(url).into(view);
    }

    public static void loadBroundImage(Activity act, String url, final BorderImageView view) {

        Glide.with(act)
                .load(url)
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.default_avatar)
                .into(view);
    }

    /**
     * Same request as the Activity overload, bound to whatever lifecycle the given context has.
     */
    public static void loadBroundImage(Context act, String url, final BorderImageView view) {

        Glide.with(act)
                .load(url)
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.default_avatar)
                .into(view);
    }

    public static void loadImage(Fragment frag, String url, final ImageView view) {
        Glide.with(frag).load(url).into(view);
    }

    public static void loadImage(Activity act, String url, final ImageView view) {
        Glide.with(act).load(url).into(view);
    }

    public static void loadImage(Context context, String url, final ImageView view) {
        Glide.with(context).load(url).into(view);
        // This second request targets the same view and replaces the one started just above, since
        // Glide clears a view's previous request when a new one is set into it.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false; // important to return false so the error placeholder can be placed
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .skipMemoryCache(true)
                .override(200, 200)
                .into(view);

        // To clear memory
        Glide.get(context).clearMemory();
    }


}
