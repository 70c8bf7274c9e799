/*
 * Plays a full-screen guide made of staged view animations, and moves it forward each time the
 * enter image is tapped. bindViews looks up the views, starts the intro and installs the tap
 * handler. The intro chains delayed Runnables on one Handler with AnimationListener callbacks, so
 * images slide in, leave upward, and then rise across the screen in a repeating loop. Taps pass
 * through three boolean flags in order: the first shows the GIF stage, the second runs the
 * slide-in and spread stage, and the third shows a walking figure. A later tap opens the login
 * screen. Pending callbacks read these flags so that a stage already passed does not restart its
 * animations.
 */
package com.android.ks.orange.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.util.DisplayUtils;
import com.android.ks.orange.views.GifView;

public class SplashGuideActivity extends BaseActivity {

    /**
     * The slide-up animations on this line and the next are kept in fields so the first tap can
     * cancel the ones still running. Each stays null until the delayed step that creates it has
     * run, which is why the tap handler checks for null before calling cancel.
     */
    TranslateAnimation slideInLeft1, slideInRight, slideUpY2;
    TranslateAnimation slideUpZ, slideUpA, slideUpB, slideUpC;
    AnimationSet scaleSetD;
    /**
     * Second-stage animations, cancelled by the third tap. The spread and return animations are
     * created only after timers or listeners fire, so they may still be null when that tap
     * arrives.
     */
    TranslateAnimation slideInLeftF, slideInRightG, slideOutF, slideBackF, slideOutW, slideBackW, slideOutG, slideBackG;
    ScaleAnimation scaleD;
    AnimationSet expandSetD;
    TranslateAnimation slideUpH;
    private ImageView imageView1, imageView7, imageView2, imageView3, imageView4, imageView5, imageView6, imageView8;
    private ImageView imageView9, imageView10, imageView12, imageView13;
    private ImageView imageView11, enterImage;
    private TextView displayText;
    private GifView splashGif;
    private Handler handler;
    // 判断是否进行跳过动画操作,为连续点击按钮做准备
    private boolean isSkipped = false;
    /**
     * Set by the second tap. The tap handler tests the flags in order, so this can only become
     * true after isSkipped is true.
     */
    private boolean isStageTwoStarted = false;
    /**
     * Set by the third tap. The delayed stage-two callbacks also read it, so they stop launching
     * the spread and scale animations once the final stage has begun.
     */
    private boolean isStageThreeStarted = false;
    /**
     * Every postDelayed call below assigns its Runnable here, so the field only refers to the most
     * recently posted task.
     */
    private Runnable delayedTask;
    /**
     * Milliseconds: shortDuration times the horizontal spread and return, and mediumDuration times
     * each scale and fade step and the gap between them.
     */
    private int shortDuration = 200, mediumDuration = 300;
    /**
     * Added to every upward distance so that a view travels past the status bar area as well as
     * the window top.
     */
    private int statusBarHeight;
    /**
     * Length of the stage-two slide-in, and also the delay before the spread starts, so the spread
     * begins just as the slide-in ends.
     */
    int longDuration = 1600;

    /**
     * Only forwards to the superclass; all layout and animation setup happens in the
     * single-argument overload below.
     */
    public void onCreate(final Bundle savedInstanceState, final PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws when
        // the feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //隐藏状态栏
        setContentView(R.layout.splash_guide);
        // Must follow setContentView, because bindViews looks up views in the inflated layout and
        // immediately starts animating them.
        bindViews();
    }

    /**
     * Intentionally empty: nothing on this screen reacts to the color callback.
     */
    @Override
    public void OnColorChanged(int color) {

    }

    /**
     * Caches the views and status bar height, creates the Handler, starts the intro timeline and
     * installs the tap handler that advances the stages.
     */
    private void bindViews() {
        // Read once and reused for every upward slide distance computed later.
        statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        imageView1 = findViewById(R.id.iv1);
        imageView2 = findViewById(R.id.iv2);
        imageView3 = findViewById(R.id.iv3);
        imageView4 = findViewById(R.id.iv4);
        imageView5 = findViewById(R.id.iv5);
        imageView6 = findViewById(R.id.iv6);
        imageView7 = findViewById(R.id.iv7);
        imageView8 = findViewById(R.id.iv8);
        imageView9 = findViewById(R.id.iv_9);
        imageView10 = findViewById(R.id.iv10);
        imageView11 = findViewById(R.id.iv11);
        imageView12 = findViewById(R.id.iv12);
        imageView13 = findViewById(R.id.iv13);
        splashGif = findViewById(R.id.gif_splash);
        enterImage = findViewById(R.id.iv_enter);
        displayText = findViewById(R.id.tv_display);
        // A no-argument Handler binds to the current thread's Looper, which is the main thread
        // here, so every posted Runnable can touch views.
        handler = new Handler();
        startIntroAnimations();
        // The tap handler works as a state machine. Each tap sets the first unset flag and runs
        // that stage's transition. Once all three flags are set, taps go to the login check.
        enterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // First tap: stop the rising loop, hide images 1 to 8, then switch to the GIF
                // stage.
                if (!isSkipped) {
                    isSkipped = true;
                    // The slide-ups are null if the tap comes early. For example, slideUpY2 is
                    // only created 1600 + 400 + 1200 = 3200 ms after the intro starts.
                    if (slideUpY2 != null) {
                        slideUpY2.cancel();
                    }
                    if (slideUpA != null) {
                        slideUpA.cancel();
                    }
                    if (slideUpZ != null) {
                        slideUpZ.cancel();
                    }
                    if (slideUpB != null) {
                        slideUpB.cancel();
                    }
                    if (slideUpC != null) {
                        slideUpC.cancel();
                    }
                    // clearAnimation drops the running or fill-after transform, so the view does
                    // not keep drawing its animated state once it is set to GONE.
                    imageView1.clearAnimation();
                    imageView1.setVisibility(View.GONE);
                    imageView2.clearAnimation();
                    imageView2.setVisibility(View.GONE);
                    imageView3.clearAnimation();
                    imageView3.setVisibility(View.GONE);
                    imageView4.clearAnimation();
                    imageView4.setVisibility(View.GONE);
                    imageView5.clearAnimation();
                    imageView5.setVisibility(View.GONE);
                    imageView6.clearAnimation();
                    imageView6.setVisibility(View.GONE);
                    imageView7.clearAnimation();
                    imageView7.setVisibility(View.GONE);
                    imageView8.clearAnimation();
                    imageView8.setVisibility(View.GONE);

                    // 消失后进行下面步骤
                    playGifStage();
                } else if (!isStageTwoStarted) {
                    // Second tap: begin the slide-in and spread stage.
                    isStageTwoStarted = true;
                    startSlideInStage();
                } else if (!isStageThreeStarted) {
                    isStageThreeStarted = true;
                    imageView12.clearAnimation();
                    imageView12.setVisibility(View.GONE);

                    imageView2.clearAnimation();
                    imageView2.setVisibility(View.GONE);

                    imageView13.clearAnimation();
                    imageView13.setVisibility(View.GONE);

                    imageView9.clearAnimation();
                    imageView9.setVisibility(View.GONE);

                    // slideInLeftF and slideInRightG exist once the second tap has run. The others
                    // appear only after the 1600 ms slide-in, or later in listeners, so any of
                    // them may still be null.
                    if (slideInLeftF != null) {
                        slideInLeftF.cancel();
                    }

                    if (slideInRightG != null) {
                        slideInRightG.cancel();
                    }
                    if (slideOutF != null) {
                        slideOutF.cancel();
                    }
                    if (slideBackF != null) {
                        slideBackF.cancel();
                    }
                    if (slideOutW != null) {
                        slideOutW.cancel();
                    }
                    if (slideBackW != null) {
                        slideBackW.cancel();
                    }
                    if (slideOutG != null) {
                        slideOutG.cancel();
                    }
                    if (slideBackG != null) {
                        slideBackG.cancel();
                    }
                    if (scaleSetD != null) {
                        scaleSetD.cancel();
                    }
                    if (scaleD != null) {
                        scaleD.cancel();
                    }
                    if (expandSetD != null) {
                        expandSetD.cancel();
                    }

                    // 消失后执行下面的
                    showFinalStage();
                } else {
                    // 不是首次进入应用时启动登录界面
                    if (! CacheManager.getInstance().getBoolean("isFirstInApp")){
                        // Taps after the third lead to login only when the cached isFirstInApp
                        // flag is false; otherwise the tap does nothing. finish removes this
                        // screen, so Back does not return to the guide.
                        Intent loginIntent = new Intent(SplashGuideActivity.this, LoginMainActivity.class);
                        SplashGuideActivity.this.startActivity(loginIntent);
                        SplashGuideActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * Sets up the intro timeline. At 500 ms the text and enter button appear. At 1600 ms images 1
     * to 3 have slid in, and 400 ms later they slide upward. At 3200 ms text 1 is set and the
     * rising loop starts.
     */
    private void startIntroAnimations() {
        // 1.初始图片从左右两侧滑入
        slideInLeft1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // A from-X of -1 relative to self starts the view one full width left of its layout
        // position, and it slides to 0. Fill-after keeps it at the end position.
        slideInLeft1.setDuration(1600);
        // fillEnabled 使fillBefore有效
        slideInLeft1.setFillEnabled(true);
        // 移动到指定位置后停留在那里
        slideInLeft1.setFillAfter(true);
        imageView1.startAnimation(slideInLeft1);
        // The same Animation object drives both views, so imageView1 and imageView2 move in
        // lockstep.
        imageView2.startAnimation(slideInLeft1);

        // The mirror image of slideInLeft1: a from-X of +1 starts the view one own width to the
        // right.
        slideInRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideInRight.setDuration(1600);
        // fillEnabled 使fillBefore有效
        slideInRight.setFillEnabled(true);
        // 移动到指定位置后停留在那里
        slideInRight.setFillAfter(true);
        imageView3.startAnimation(slideInRight);

        // 1.6秒后开始下一步
        handler.postDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {
                // 2.再过400毫秒后图片向上滑出屏幕

                handler.postDelayed(delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        // A tap during the 2000 ms wait would otherwise see the hidden intro
                        // images animated again.
                        if (!isSkipped) {
                            int[] location = new int[2];
                            // location[1] is imageView2's top edge on screen, used to size the
                            // upward move.
                            imageView2.getLocationOnScreen(location);
                            // Moves the view up by its top plus its height plus the status bar, so
                            // its bottom edge clears the screen. With top 800, height 300 and
                            // status bar 60, it ends at -1160 px.
                            TranslateAnimation left = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.ABSOLUTE, -(location[1] + imageView2.getHeight() + statusBarHeight));
                            left.setDuration(2000);
                            left.setFillEnabled(true);
                            left.setFillAfter(true);
                            // imageView1 reuses the distance measured from imageView2, and
                            // imageView3 uses the same distance over a shorter 1500 ms, so it
                            // leaves first.
                            imageView1.startAnimation(left);
                            imageView2.startAnimation(left);

                            TranslateAnimation right = new TranslateAnimation(Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.ABSOLUTE, -(location[1] + imageView2.getHeight() + statusBarHeight));
                            right.setDuration(1500);
                            right.setFillEnabled(true);
                            right.setFillAfter(true);
                            imageView3.startAnimation(right);

                            // 3.1200毫秒后显示文字1并开始上升动画
                            handler.postDelayed(delayedTask = new Runnable() {
                                @Override
                                public void run() {
                                    // 显示文字1
                                    if (!isSkipped) {
                                        // Text 1 replaces whatever text was set before, and then
                                        // the repeating rise loop begins.
                                        displayText.setText(getString(R.string.splash_guide_word1));
                                        if (!isSkipped) {
                                            startFallingAnimation();
                                        }
                                    }
                                }


                            }, 1200);

                        }

                    }
                }, 400);

            }
        }, 1600);

        // This timer is independent of the chain above: it reveals the text and enter button after
        // 500 ms, so the user can tap before the intro finishes.
        handler.postDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {
                // 显示文字和进入按钮
                displayText.setVisibility(View.VISIBLE);
                enterImage.setVisibility(View.VISIBLE);

            }
        }, 500);

    }

    /**
     * Starts one round of the rising loop. imageView4 goes from one own height below its position
     * to the window height plus the status bar above it, so it crosses the whole screen. With
     * heightPixels 1920 and a status bar of 60, it ends at -1980 px.
     */
    private void startFallingAnimation() {
        // 2000毫秒向上离开屏幕
        slideUpY2 = new TranslateAnimation(
                Animation.ABSOLUTE, 0.f, Animation.ABSOLUTE, 0.f,
                Animation.RELATIVE_TO_SELF,1.f, Animation.ABSOLUTE, -(getWindowHeight(this) + statusBarHeight));
        slideUpY2.setDuration(2000);
        slideUpY2.setFillEnabled(true);
        slideUpY2.setFillAfter(true);
        imageView4.startAnimation(slideUpY2);
        slideUpY2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Every step in startFallingSequence re-checks isSkipped, so an end arriving after
                // the first tap starts nothing new.
                startFallingSequence();
            }
        });

    }

    /**
     * Timeline measured from the end of imageView4's rise: imageView6 rises at 600 ms over 2500
     * ms, and imageView5 rises at 1000 ms over 3300 ms. When imageView5 finishes, imageView7
     * follows 200 ms later and imageView8 700 ms later.
     */
    private void startFallingSequence() {

        handler.postDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {
                if (!isSkipped) {

                    slideUpA = new TranslateAnimation(Animation.ABSOLUTE, 0.f,
                            Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 1.f,
                            Animation.ABSOLUTE, -(getWindowHeight(SplashGuideActivity.this) + statusBarHeight));
                    slideUpA.setDuration(2500);
                    slideUpA.setFillEnabled(true);
                    slideUpA.setFillAfter(true);
                    imageView6.startAnimation(slideUpA);

                }
            }
        }, 600);

        handler.postDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {

                if (!isSkipped) {
                    slideUpZ = new TranslateAnimation(Animation.ABSOLUTE, 0.f,
                            Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 1.f,
                            Animation.ABSOLUTE, -(getWindowHeight(SplashGuideActivity.this) + statusBarHeight));
                    slideUpZ.setDuration(3300);
                    slideUpZ.setFillEnabled(true);
                    slideUpZ.setFillAfter(true);
                    imageView5.startAnimation(slideUpZ);
                    // Only imageView5's end triggers the next group, since it is the longest of
                    // the two rises started here.
                    slideUpZ.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handler.postDelayed(delayedTask = new Runnable() {
                                @Override
                                public void run() {
                                    if (!isSkipped) {
                                        slideUpB = new TranslateAnimation(Animation.ABSOLUTE, 0.f,
                                                Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 1.f,
                                                Animation.ABSOLUTE, -(getWindowHeight(SplashGuideActivity.this) + statusBarHeight));
                                        slideUpB.setDuration(2500);
                                        slideUpB.setFillEnabled(true);
                                        slideUpB.setFillAfter(true);
                                        imageView7.startAnimation(slideUpB);
                                    }
                                }
                            }, 200);

                            handler.postDelayed(delayedTask = new Runnable() {
                                @Override
                                public void run() {
                                    if (!isSkipped) {
                                        // imageView8 is the last image in each round, so its
                                        // listener is what closes the loop.
                                        slideUpC = new TranslateAnimation(Animation.ABSOLUTE, 0.f,
                                                Animation.ABSOLUTE, 0.f, Animation.RELATIVE_TO_SELF, 1.f,
                                                Animation.ABSOLUTE, -(getWindowHeight(SplashGuideActivity.this) + statusBarHeight));
                                        slideUpC.setDuration(2500);
                                        slideUpC.setFillEnabled(true);
                                        slideUpC.setFillAfter(true);
                                        imageView8.startAnimation(slideUpC);
                                        slideUpC.setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // Restarts the round from imageView4, so the rising
                                                // images repeat until the first tap sets isSkipped.
                                                if (!isSkipped) {
                                                    startFallingAnimation();
                                                }
                                            }
                                        });
                                    }
                                }
                            }, 700);
                        }
                    });
                }
            }
        }, 1000);

    }
    
    // 显示文字2并播放GIF动画
    public void playGifStage() {

        // Text 2 replaces text 1, and the GIF view receives its movie resource on the first tap.
        displayText.setText(getString(R.string.splash_guide_word2));
        splashGif.setMovieResource(R.raw.splash);
        // Pauses the GIF view 1700 ms after the resource is set. No flag is checked here, so the
        // pause also happens if the user has already tapped again.
        handler.postDelayed(delayedTask = new Runnable() {
            @Override
            public void run() {
                splashGif.setPaused(true);
            }
        }, 1700);
    }

    // 四.图片从左右两侧滑入
    public void startSlideInStage() {
        // Images 12 and 2 enter from one width to the left and image 13 from one width to the
        // right, over longDuration, while the GIF view is hidden.
        slideInLeftF = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        slideInLeftF.setDuration(longDuration);
        slideInLeftF.setFillEnabled(true);
        slideInLeftF.setFillAfter(true);

        slideInRightG = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        slideInRightG.setDuration(longDuration);
        slideInRightG.setFillEnabled(true);
        slideInRightG.setFillAfter(true);

        displayText.setText(getString(R.string.splash_guide_word3));
        splashGif.setVisibility(View.GONE);

        imageView12.startAnimation(slideInLeftF);
        imageView2.startAnimation(slideInLeftF);
        imageView13.startAnimation(slideInRightG);

        // 滑入结束后开始扩散动画
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isStageThreeStarted) {
                    startExpandAnimation();
                }
            }
        }, longDuration);
    }

    // 5.向四周扩散的动画
    private void startExpandAnimation() {
        // Offsets are absolute pixels: images 12 and 2 shift 90 and 100 px left, and image 13
        // shifts 100 px right, each over shortDuration (200 ms).
        slideOutF = createSlideOut(-90);
        imageView12.startAnimation(slideOutF);

        slideOutW = createSlideOut(-100);
        imageView2.startAnimation(slideOutW);

        slideOutG = createSlideOut(100);
        imageView13.startAnimation(slideOutG);

        // 6.缩放
        // 6.1
        ScaleAnimation scaleAD = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAD.setDuration(mediumDuration);

        AlphaAnimation alphaA = new AlphaAnimation(1.0F, 0.6F);
        alphaA.setDuration(mediumDuration);

        scaleSetD = new AnimationSet(true);
        scaleSetD.addAnimation(scaleAD);
        scaleSetD.addAnimation(alphaA);
        imageView9.startAnimation(scaleSetD);

        // Only slideOutF's end triggers the return of all three views. This works because all
        // three share shortDuration and start together.
        slideOutF.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Each view goes back from the same offset it was moved to, ending at its layout
                // position.
                slideBackF = createSlideBack(-90);
                imageView12.startAnimation(slideBackF);

                slideBackW = createSlideBack(-100);
                imageView2.startAnimation(slideBackW);

                slideBackG = createSlideBack(100);
                imageView13.startAnimation(slideBackG);
            }
        });
        scaleSetD.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 6.2
                scaleD = new ScaleAnimation(2.0F, 1.0F, 2.0F, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scaleD.setDuration(mediumDuration);
                imageView9.startAnimation(scaleD);

                // Waits mediumDuration so the final growth starts just as the shrink ends.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStageThreeStarted) {
                            // Grows image 9 ninefold around its center while fading to 0.6 alpha.
                            ScaleAnimation scaleAE = new ScaleAnimation(1.0F, 9.0F, 1.0F, 9.0F,
                                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            scaleAE.setDuration(mediumDuration);

                            AlphaAnimation alphaE = new AlphaAnimation(1.0F, 0.6F);
                            alphaE.setDuration(mediumDuration);
                            alphaE.setFillEnabled(true);
                            alphaE.setFillAfter(true);

                            expandSetD = new AnimationSet(true);
                            // setDuration on an AnimationSet applies to every child, so both
                            // children run for 600 ms instead of the 300 ms set on each.
                            expandSetD.setDuration(600);
                            expandSetD.addAnimation(scaleAE);
                            expandSetD.addAnimation(alphaE);
                            imageView9.startAnimation(expandSetD);
                        }
                    }
                }, mediumDuration);
            }
        });
    }

    // 从原位置水平移动translateX
    private TranslateAnimation createSlideOut(int translateX) {
        // Absolute pixel offsets, so the distance does not scale with screen density. Fill-after
        // holds the shifted position until createSlideBack replaces the animation.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                0.0F, Animation.ABSOLUTE, translateX, Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, 0.0F);
        anim.setDuration(shortDuration);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        return anim;
    }

    // 从translateX水平移回原位置
    private TranslateAnimation createSlideBack(int translateX) {
        // The reverse of createSlideOut with the same timing and fill, so the pair moves a view
        // out and back to exactly where it started.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                translateX, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, 0.0F);
        anim.setDuration(shortDuration);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        return anim;
    }
    
    // 显示最终状态
    private void showFinalStage() {
        // Final stage: text 4 and image 10 appear, and image 11 rises from one own height below
        // its position into place over 1000 ms.
        displayText.setText(getString(R.string.splash_guide_word4));
        imageView10.setVisibility(View.VISIBLE);

        slideUpH = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        slideUpH.setFillEnabled(true);
        slideUpH.setFillAfter(true);
        slideUpH.setDuration(1000);
        imageView11.startAnimation(slideUpH);

        // 播放动画，实现走路
        slideUpH.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the rise ends, image 11 switches drawables at 500, 1000 and 1500 ms (b, a,
                // b) to suggest walking, and stays on woman_b.
                handler.postDelayed(delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        imageView11.setImageResource(R.drawable.woman_b);
                        handler.postDelayed(delayedTask = new Runnable() {
                            @Override
                            public void run() {
                                imageView11.setImageResource(R.drawable.woman_a);
                                handler.postDelayed(delayedTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView11.setImageResource(R.drawable.woman_b);
                                    }
                                }, 500);
                            }
                        }, 500);
                    }
                }, 500);
            }
        });
    }
    
    // 获得屏幕宽度
    public static int getWindowWidth(Context context) {
        // Width in pixels, taken from the resources' display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 获得屏幕高度
    public static int getWindowHeight(Context context) {
        // Height in pixels, taken from the resources' display metrics; used as the distance that
        // images in the rising loop travel.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
