/*
 * Wraps Glide image loads for backgrounds, images and avatars, and clears Glide's caches. All work
 * is done in static methods, and the singleton holds no fields. The loads differ in which context
 * Glide is bound to (the application context, an Activity, a Fragment or a given Context), the
 * disk cache strategy, the placeholder and error images, and whether a bitmap is decoded.
 * clearAllCaches, which CacheUtils calls, empties Glide's memory cache on the main thread and its
 * disk cache on a background thread.
 */
package com.android.ks.orange.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.views.BorderImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Priority;

import java.io.File;

@SuppressLint("NewApi")
public class ImageLoader2 {

    /**
     * Created lazily without a lock. The static methods never read it.
     */
    private static ImageLoader2 instance ;

    public static ImageLoader2 getInstance() {
        if ( instance == null ) {
            instance = new ImageLoader2() ;
        }
        return instance ;
    }

    /**
     * 加载背景图片
     */
    public static void setBackgroundImage ( String url, final int width, final int height, final View view)  {
        com.bumptech.glide.request.target.SimpleTarget layoutTarget = new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super Drawable> glideAnimation) {
                view.setBackground(resource);
            }
        };
        Glide.with(KSApplication.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.default_avatar)
                .into(layoutTarget) ;
    }
    
    /**
     * Same as setBackgroundImage, except the drawable goes to setImageDrawable. SimpleTarget's
     * no-argument constructor asks for the original size, so the image is not scaled down to the
     * view.
     */
    public static void loadImageDrawable(String url, final ImageView view){
    	com.bumptech.glide.request.target.SimpleTarget layoutTarget = new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super Drawable> glideAnimation) {
            	view.setImageDrawable(resource);
            }
        };
        Glide.with(KSApplication.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.default_avatar)
                .into(layoutTarget) ;
    }
    
    /**
     * 加载图片
     */
    public static void loadImageWithContext(String url, Context context, ImageView view){
    	Glide.with(KSApplication.getContext())
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(view) ;
    }
    
    /**
     * The caller's listener sees each result and each failure. If it returns true, Glide leaves
     * the view untouched.
     */
    public static void loadImageWithListener(Activity activity, String url, ImageView view, com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable> listener){
    	Glide.with(activity)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(listener)
        .into(view) ;
    }
    
    /**
     * Adapts Glide's RequestListener to a ResourceCallback. A ready drawable is wrapped in
     * SimpleResource and passed on, and a failure goes to onException. Both callbacks return
     * false, so Glide still puts the image into the view.
     */
    public static void loadImageWithRequestListener(Activity activity, String url, ImageView view, final com.bumptech.glide.request.ResourceCallback listener){
    	Glide.with(activity)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(new com.bumptech.glide.request.RequestListener <String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

			@Override
			public boolean onResourceReady(
					com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
					String model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				listener.onResourceReady(new com.bumptech.glide.load.resource.SimpleResource<com.bumptech.glide.load.resource.drawable.GlideDrawable>(resource));
				return false;
			}

			@Override
			public boolean onException(Exception e, String model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
					boolean isFirstResource) {
				listener.onException(e);
				return false;
			}
		})
        .into(view) ;
    }

    /**
     * Decodes a Bitmap scaled with fitCenter and skips the disk cache (NONE), so a load that
     * misses the memory cache fetches the URL again.
     */
    public static void loadAvatar(Activity activity, String url, BorderImageView view){

        Glide.with(activity)
                .load(url)
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(view) ;
    }
    /**
     * The caller's untyped listener is attached and the request runs at HIGH priority, with no
     * placeholder, no fitCenter and the default disk strategy.
     */
    public static void loadAvatarWithListener(Activity activity, String url, BorderImageView view, com.bumptech.glide.request.RequestListener listener){

        Glide.with(activity)
                .load(url)
                .asBitmap()
                .listener(listener)
                .priority(Priority.HIGH)
                .into(view) ;
    }
    
    /**
     * Like loadAvatar, but it accepts any Context and uses Glide's default disk caching.
     */
    public static void loadAvatarFromContext(Context activity, String url, BorderImageView view){

        Glide.with(activity)
                .load(url)
                .asBitmap()
                .fitCenter()
                .placeholder(R.drawable.default_avatar)
                .into(view) ;
    }

    /**
     * Binding to the fragment lets Glide pause and cancel the request with the fragment's
     * lifecycle.
     */
    public static void loadImageForFragment(Fragment fragment, String url, ImageView view){

        Glide.with(fragment)
                .load(url)
                .into(view) ;
    }

    /**
     * 加载图片
     */
    public static void loadImageForActivity(Activity activity , String url , ImageView view)  {

        Glide.with(activity)
                .load(url)
                .into(view) ;


    }
    
    /**
     * Starts a plain load and then a second request into the same view, which replaces the first
     * request on that view. The second request shows ic_launcher while loading and on error, skips
     * the memory cache and asks for a 200 by 200 result. Its listener returns false in both
     * callbacks, leaving Glide's default handling.
     */
    public static void loadImageWithFallback(Context activity , String url , ImageView view)  {

        Glide.with(activity)
        .load(url)
        .into(view) ;
        Glide.with(activity)
        .load(url)
        .placeholder(R.drawable.ic_launcher)
        .error(R.drawable.ic_launcher)
        .listener(new com.bumptech.glide.request.RequestListener <String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

			@Override
			public boolean onResourceReady(
					com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
					String model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onException(Exception e, String model,
					com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
					boolean isFirstResource) {
				return false;
			}
		})
        .skipMemoryCache(true)
        .override(200, 200)
        .into(view) ;
        
        // Runs as soon as the request is queued and empties Glide's whole memory cache, not just
        // this image. Glide requires this call on the main thread.
        Glide.get(activity).clearMemory() ;
    }

    /**
     * Same as loadImageWithFallback, but the caller's resource id is the placeholder and error
     * image.
     */
    public static void loadImageWithFallbackRes(Context activity , String url , ImageView view  , int res)  {

        Glide.with(activity)
                .load(url)
                .into(view) ;
        Glide.with(activity)
                .load(url)
                .placeholder(res)
                .error(res)
                .listener(new com.bumptech.glide.request.RequestListener <String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(
                            com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                            String model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                             com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                             boolean isFirstResource) {
                        return false;
                    }
                })
                .skipMemoryCache(true)
                .override(200, 200)
                .into(view) ;

        Glide.get(activity).clearMemory() ;
    }

    /**
     * A bitmap scaled with fitCenter, showing the caller's res while it loads.
     */
    public static void loadAvatarWithPlaceholder(Context context, String url, BorderImageView view  , int res)  {

        Glide.with(context)
                .load(url)
                .asBitmap()
                .fitCenter()
                .placeholder(res)
                .into(view) ;
    }
    
    public static void loadAvatarNoPlaceholder(Context context, String url, BorderImageView view) {

        Glide.with(context)
                .load(url)
                .asBitmap()
                .fitCenter()
                .into(view) ;
    }

    /**
     * Glide's clearDiskCache must not run on the main thread, so a call from the main thread
     * starts a new thread for it and returns at once. Calls from other threads clear the disk
     * cache before returning.
     */
    public static void clearImageCache( final Context context){
        try {
            if ( Looper.myLooper() == Looper.getMainLooper() ) {
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache() ;
                    }
                }).start();
                // 如果在主线程，开线程去清理
            }else {
                Glide.get(context).clearDiskCache() ;
            }
        }catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * clearMemory must run on the main thread, so a call from any other thread does nothing.
     */
    public static void clearImageMemory(  Context context){

        try {
            if ( Looper.myLooper() == Looper.getMainLooper() ) {
                Glide.get(context).clearMemory() ;
            }
        }catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /***
     * 计算文件大小
     */
    private static long calculateDirSize(File dir) throws Exception {
        long dirSize = 0;
        try {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    dirSize += calculateDirSize(f);
                } else {
                    dirSize += f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirSize;
    }

    /**
     * Deletes everything under filePath recursively. With deleteThisPath false, the top path is
     * kept and only its contents go. A directory is removed only if it is empty once its children
     * have been handled.
     */
    private static void deleteFiles(String filePath, boolean deleteThisPath) {
        try {
            File file = new File(filePath);
            if (file.isDirectory()) {// 处理目录
                File files[] = file.listFiles();
                for (File f : files) {
                    deleteFiles(f.getAbsolutePath(), true);// 递规的方式删除文件夹
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {// 如果是文件，删除
                    file.delete();
                } else {// 目录
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Memory is cleared first, and only when called on the main thread. Disk is cleared next;
     * called from the UI thread, the disk clear goes to a background thread, so this method
     * returns before it finishes.
     */
    public static void clearAllCaches( Context context) {
        clearImageMemory( context );
        clearImageCache(context);

    }
}
