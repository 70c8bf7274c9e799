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
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.c_2;
import com.bumptech.glide.p;

import java.io.File;

@SuppressLint("NewApi")
public class ImageLoader2 {

    private static ImageLoader2 instance ;

    /**
     * All methods are static; the instance holds no state.
     */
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
        // The callback applies the drawable as a background, since the view need not be an
        // ImageView.
        com.bumptech.glide.g.b.j layoutTarget = new com.bumptech.glide.g.b.j<Drawable>() {
            @Override
            public void a(Drawable resource, com.bumptech.glide.g.a.c<? super Drawable> glideAnimation) {
                view.setBackground(resource);
            }
        };
        l.c(KSApplication.getContext())
                .a(url)
                .a(c_2.RESULT)
                .d(R.drawable.default_avatar)
                .b(layoutTarget) ;
    }
    
    public static void loadImageDrawable(String url, final ImageView view){
    	// Same request as setBackgroundImage, but the drawable goes into the ImageView.
    	com.bumptech.glide.g.b.j layoutTarget = new com.bumptech.glide.g.b.j<Drawable>() {
            @Override
            public void a(Drawable resource, com.bumptech.glide.g.a.c<? super Drawable> glideAnimation) {
            	view.setImageDrawable(resource);
            }
        };
        l.c(KSApplication.getContext())
                .a(url)
                .a(c_2.RESULT)
                .d(R.drawable.default_avatar)
                .b(layoutTarget) ;
    }
    
    /**
     * 加载图片
     */
    public static void loadImageWithContext(String url, Context context, ImageView view){
    	l.c(KSApplication.getContext())
        .a(url)
        .a(c_2.ALL)
        .a(view) ;
    }
    
    public static void loadImageWithListener(Activity activity, String url, ImageView view, com.bumptech.glide.g.f<String, com.bumptech.glide.load.resource.b.b_2> listener){
    	l.a(activity)
        .a(url)
        .a(c_2.ALL)
        .a(view) ;
    }
    
    public static void loadImageWithRequestListener(Activity activity, String url, ImageView view, com.bumptech.glide.g.g listener){
    	l.a(activity)
        .a(url)
        .a(c_2.ALL)
        .a(view) ;
    }

    public static void loadAvatar(Activity activity, String url, BorderImageView view){

        l.a(activity)
                .a(url)
                .j()
                .g()
                .b(R.drawable.default_avatar)
                .a(c_2.NONE)
                .a(view) ;
    }
    public static void loadAvatarWithListener(Activity activity, String url, BorderImageView view, com.bumptech.glide.g.f listener){

        l.a(activity)
                .a(url)
                .j()
                .a(listener)
                .a(p.HIGH)
                .a(view) ;
    }
    
    public static void loadAvatarFromContext(Context activity, String url, BorderImageView view){

        l.c(activity)
                .a(url)
                .j()
                .g()
                .b(R.drawable.default_avatar)
                .a(view) ;
    }

    public static void loadImageForFragment(Fragment fragment, String url, ImageView view){

        l.a(fragment)
                .a(url)
                .a(view) ;
    }

    /**
     * 加载图片
     */
    public static void loadImageForActivity(Activity activity , String url , ImageView view)  {

        l.a(activity)
                .a(url)
                .a(view) ;


    }
    
    public static void loadImageWithFallback(Context activity , String url , ImageView view)  {

        // Two requests are made for the same view. The second, built with the launcher icon and a
        // listener, is issued after the first.
        l.c(activity)
        .a(url)
        .a(view) ;
        l.c(activity)
        .a(url)
        .d(R.drawable.ic_launcher)
        .j(R.drawable.ic_launcher)
        .a(new com.bumptech.glide.g.f <String, com.bumptech.glide.load.resource.b.b_2>() {

			// Both callbacks return false, so the listener never claims the outcome.
			@Override
			public boolean a(
					com.bumptech.glide.load.resource.b.b_2 resource,
					String model,
					com.bumptech.glide.g.b.m<com.bumptech.glide.load.resource.b.b_2> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean a(Exception e, String model,
					com.bumptech.glide.g.b.m<com.bumptech.glide.load.resource.b.b_2> target,
					boolean isFirstResource) {
				return false;
			}
		})
        .a(true)
        .e(200, 200)
        .a(view) ;
        
        // This is the same call clearImageMemory makes, but here it runs on whichever thread
        // called this method.
        l.b(activity).k() ;
    }

    public static void loadImageWithFallbackRes(Context activity , String url , ImageView view  , int res)  {

        // Same sequence as loadImageWithFallback, with the drawable res supplied by the caller.
        l.c(activity)
                .a(url)
                .a(view) ;
        l.c(activity)
                .a(url)
                .d(res)
                .j(res)
                .a(new com.bumptech.glide.g.f <String, com.bumptech.glide.load.resource.b.b_2>() {

                    @Override
                    public boolean a(
                            com.bumptech.glide.load.resource.b.b_2 resource,
                            String model,
                            com.bumptech.glide.g.b.m<com.bumptech.glide.load.resource.b.b_2> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model,
                                             com.bumptech.glide.g.b.m<com.bumptech.glide.load.resource.b.b_2> target,
                                             boolean isFirstResource) {
                        return false;
                    }
                })
                .a(true)
                .e(200, 200)
                .a(view) ;

        l.b(activity).k() ;
    }

    public static void loadAvatarWithPlaceholder(Context context, String url, BorderImageView view  , int res)  {

        l.c(context)
                .a(url)
                .j()
                .g()
                .b(res)
                .a(view) ;
    }
    
    public static void loadAvatarNoPlaceholder(Context context, String url, BorderImageView view) {

        l.c(context)
                .a(url)
                .j()
                .g()
                .a(view) ;
    }

    public static void clearImageCache( final Context context){
        try {
            // From the main thread, the clear runs on a new thread and this method returns before
            // it finishes. Elsewhere it runs inline and blocks the caller.
            if ( Looper.myLooper() == Looper.getMainLooper() ) {
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        l.b(context).l() ;
                    }
                }).start();
                // 如果在主线程，开线程去清理
            }else {
                l.b(context).l() ;
            }
        }catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    public static void clearImageMemory(  Context context){

        try {
            // Does nothing unless called on the main thread.
            if ( Looper.myLooper() == Looper.getMainLooper() ) {
                l.b(context).k() ;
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
            // A null array from an unreadable or missing directory makes the loop throw; the catch
            // returns the sum so far.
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
     * Deletes depth-first. With deleteThisPath false, the given directory itself stays and only
     * its contents go.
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
                    // A directory is removed only once emptied; the first exception stops the
                    // whole walk.
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearAllCaches( Context context) {
        // Memory is cleared only on the main thread, and disk clearing may still be running after
        // this returns.
        clearImageMemory( context );
        clearImageCache(context);

    }
}
