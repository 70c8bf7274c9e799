/*
 * Shows a popup-style activity that animates level, experience, diamond and money counters from
 * local sports data, then shrinks away. onCreate reads the launch extra "resource" and the cached
 * "honorDialogType", binds the views, and calls loadHonorData. Type 0 counts the level up; any
 * other type counts up the experience gained, read from the cache. Every dismissal path goes
 * through requestDismiss: the back key, a tap on the background, and a two-second timer when
 * resource is 0. requestDismiss posts to dismissHandler, which plays an exit animation that
 * finishes the activity when it ends. The activity registers itself with ActivityStack on create
 * and removes itself on destroy.
 */
package com.android.ks.orange.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.ActivityStack;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.DisplayUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.StringUtils;
import com.android.ks.orange.views.HorizontalGameProgressView;
import com.android.ks.orange.views.RiseNumberTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorDialogActivity extends BaseActivity {
    RelativeLayout expLayout, backgroundLayout, progressLayout;
    LinearLayout goldLayout, honorLayout;
    TextView addText, expText, levelText, exerciseValueText, currentLevelText, nextLevelText, moreText;
    RiseNumberTextView addExpNumber, addLevelNumber, diamondNumber, moneyNumber;
    HorizontalGameProgressView levelProgress;
    ImageView honorImageOne, honorImageTwo, honorImageThree;
    /**
     * dialogResource comes from the "resource" extra; 0 turns on auto-dismiss. dialogType comes
     * from the cache; 0 selects level mode, anything else selects experience mode.
     */
    int dialogResource, dialogType;
    private int inDuration = 1000;
    /**
     * Numerator and denominator of the level progress. They are shown as "expCount/totalExp" and
     * turned into a percentage for the bar.
     */
    double expCount = 0, totalExp = 0;
    float expPercent = 0;
    /**
     * True in level mode (type 0), where the progress bar is given 0 as its first value instead of
     * the percentage.
     */
    private boolean isExpMode = false;
    private int outDuration = 1000;
    private View rootView;
    /**
     * Set in dismissHandler when the exit animation starts. requestDismiss checks it so later back
     * presses or taps do not post again.
     */
    private boolean isDismissing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setTitle(AppUtils.getStringById(R.string.honor_dialog));

        ActivityStack.getInstance().trackActivity(this);

        // The comparison is strictly greater, so this window setup runs from API 22 up and is
        // skipped on API 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.act_dialog_honor);
        // getIntExtra returns 0 when the extra is missing, which enables the two-second
        // auto-dismiss.
        dialogResource = getIntent().getIntExtra("resource", 0);

        // The cached value must be integer text for Integer.valueOf to parse it. A null entry
        // falls back to level mode (0).
        String cachedType = CacheManager.getInstance().getCached("honorDialogType");
        if (cachedType != null) {
            dialogType = Integer.valueOf(cachedType);
        } else {
            dialogType = 0;
        }

        // Plays the enter animation for this activity and 0 (none) for the screen underneath.
        overridePendingTransition(R.anim.anim_actdialog_in, 0);
        initViews();
        loadHonorData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    private void initViews() {
        rootView = findViewById(R.id.lv_main);
        expLayout = findViewById(R.id.linear_exp);
        backgroundLayout = findViewById(R.id.rv_bg);
        progressLayout = findViewById(R.id.linear_progress);
        goldLayout = findViewById(R.id.linear_glod);
        honorLayout = findViewById(R.id.linear_honor);

        addExpNumber = findViewById(R.id.add_exp);
        addLevelNumber = findViewById(R.id.add_level);
        diamondNumber = findViewById(R.id.honor_diamond);
        moneyNumber = findViewById(R.id.honor_money);

        addText = findViewById(R.id.add);
        expText = findViewById(R.id.exp);
        levelText = findViewById(R.id.level);
        exerciseValueText = findViewById(R.id.honor_exercise_value);
        currentLevelText = findViewById(R.id.current_level);
        nextLevelText = findViewById(R.id.honor_next_level);
        moreText = findViewById(R.id.more);

        honorImageOne = findViewById(R.id.honor1);
        honorImageTwo = findViewById(R.id.honor2);
        honorImageThree = findViewById(R.id.honor3);
        levelProgress = findViewById(R.id.honor_progress_view);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish right away; it goes through the exit animation.
        requestDismiss();
    }

    private void requestDismiss() {
        if (!isDismissing) {
            dismissHandler.obtainMessage(1).sendToTarget();
        }
    }

    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isDismissing = true;
                    playExitAnimation();
                    break;
            }
        }
    };

    /**
     * The set shares one interpolator. The scale goes from 1 to 0.05 around the view's top-left
     * corner, the alpha goes from 1 to 0.3, and the view slides to 81% of the parent width. The
     * vertical target subtracts any navigation bar. For example, screenHeight 2000 and nav bar 100
     * give (1880 - 100) / 2000 = 0.89 of the parent height; with no nav bar it is 0.94.
     */
    private void playExitAnimation() {
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(outDuration);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.05f, 1f, 0.05f);
        scaleAnimation.setDuration(outDuration);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        alphaAnimation.setDuration(outDuration);
        int navigationHeight ;
        int screenHeight = AppUtils.getScreenHeight(HonorDialogActivity.this);

        navigationHeight = AppUtils.hasNavigationBar(HonorDialogActivity.this) ? DisplayUtils.getNavigationBarHeight(HonorDialogActivity.this) : 0;

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 0.81f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, (0.94f * screenHeight - navigationHeight) / screenHeight);
        translateAnimation.setDuration(outDuration);

        animSet.addAnimation(scaleAnimation);
        animSet.addAnimation(alphaAnimation);
        animSet.addAnimation(translateAnimation);

        rootView.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // finish runs only when the whole set ends, so the activity stays visible until
                // the shrink completes.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * honorInfo is read by fixed index: 2 is the current level, 6 the next level, 10 diamonds, 11
     * money, 12 current experience, 13 required experience, and 15 a JSON array of badges. Nothing
     * is shown unless the array has more than two entries.
     */
    private void loadHonorData() {
        try {
            SportsDao dao = new SportsDao();
            Object[] honorInfo = dao.getHonorInfo();
            if (honorInfo != null && honorInfo.length > 2) {
                if (dialogType == 0) {
                    isExpMode = true;
                    double level = Double.valueOf(honorInfo[2].toString());
                    int startLevel;
                    // The level counter starts at 1 for any level of at least 1. For example, 5.0
                    // counts 1 to 5, while 0 counts 0 to 0.
                    if ((int) level > 0) {
                        startLevel = 1;
                    } else {
                        startLevel = 0;
                    }
                    addLevelNumber.setRange(startLevel, (int) level);
                    addLevelNumber.start();
                } else {
                    isExpMode = false;
                    levelText.setVisibility(View.GONE);
                    addLevelNumber.setVisibility(View.GONE);
                    addText.setVisibility(View.VISIBLE);
                    addExpNumber.setVisibility(View.VISIBLE);
                    expText.setVisibility(View.VISIBLE);
                    backgroundLayout.setBackgroundResource(R.drawable.bg_add_exp);
                    String addExp = CacheManager.getInstance().getCached("oriExperience");
                    // The cached gain may be negative. Math.abs makes the counter climb to its
                    // size, so -120 counts 0 to 120.
                    addExpNumber.setRange(0, Math.abs(Integer.valueOf(addExp)));
                    addExpNumber.start();
                }

                backgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDismiss();
                    }
                });

                // Parse errors for diamonds or money are caught here so they do not stop the
                // level, progress and badge setup below.
                try {
                    diamondNumber.setRange(0, Integer.valueOf(honorInfo[10].toString()));
                    diamondNumber.start();
                    moneyNumber.setRange(0, Integer.valueOf(honorInfo[11].toString()));
                    moneyNumber.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentLevelText.setText(honorInfo[2].toString());

                // Level "60" is treated as the top level. The full-level text is shown, and
                // expCount and totalExp get the same constant, so the bar and the fraction read
                // full.
                if (honorInfo[2].toString() != null && honorInfo[2].toString().equals("60")) {
                    nextLevelText.setText(R.string.full_level);
                    expCount = 2028830;
                    totalExp = 2028830;
                } else {
                    nextLevelText.setText("LV" + honorInfo[6].toString());
                    // A value is used only if it is numeric and not the literal "null"; otherwise
                    // it is 0. Current experience is parsed as a double and truncated. Required
                    // experience is parsed as a long and cast to int.
                    expCount = (StringUtils.isNumeric(honorInfo[12].toString()) && !"null".equals(honorInfo[12].toString())) ? (int) Double.parseDouble(honorInfo[12].toString()) : 0;
                    DebugLog.logError("HonorDialogActivity_expCount" + expCount);
                    totalExp = (StringUtils.isNumeric(honorInfo[13].toString()) && !"null".equals(honorInfo[13].toString())) ? (int) Long.parseLong(honorInfo[13].toString()) : 0;
                    DebugLog.logError("HonorDialogActivity_totalExp" + totalExp);
                }

                // The percentage is computed only when both values are non-zero, which avoids
                // dividing by zero. For example, 500 of 2000 gives 25.0. Level mode passes 0 and
                // 25.0; experience mode passes 25.0 twice.
                if (expCount != 0 && totalExp != 0) {
                    expPercent = (float) expCount / (float) totalExp * 100.0f;
                    if (isExpMode) {
                        levelProgress.setProgress(0, expPercent);
                    } else {
                        levelProgress.setProgress(expPercent, expPercent);
                    }
                    levelProgress.setMaxCount(100.0f);
                }
                // Both values are cast to int for display, for example "500/2000".
                exerciseValueText.setText((int) expCount + "/" + (int) totalExp);

                // honorInfo[15] must be JSON array text. A JSONException here jumps to the outer
                // catch and skips the badges and the auto-dismiss timer.
                JSONArray imgUrlArray = new JSONArray(honorInfo[15].toString());
                JSONObject imgUrlObject = new JSONObject();
                // Only the first three entries map to the three image views. A badge loads only
                // when its "obtained" flag is true; otherwise the view keeps its layout image.
                for (int j = 0; j < imgUrlArray.length(); j++) {
                    imgUrlObject = imgUrlArray.getJSONObject(j);
                    if (j == 0) {
                        if (imgUrlObject.optBoolean("obtained")) {
                            ImageLoader2.loadImageForActivity(HonorDialogActivity.this, imgUrlObject.optString("imgUrl"), honorImageOne);
                        }
                    } else if (j == 1) {
                        if (imgUrlObject.optBoolean("obtained")) {
                            ImageLoader2.loadImageForActivity(HonorDialogActivity.this, imgUrlObject.optString("imgUrl"), honorImageTwo);
                        }
                    } else if (j == 2) {
                        if (imgUrlObject.optBoolean("obtained")) {
                            ImageLoader2.loadImageForActivity(HonorDialogActivity.this, imgUrlObject.optString("imgUrl"), honorImageThree);
                        }
                    }
                }
                if (dialogResource == 0) {
                    // Posted on the main thread; requestDismiss runs two seconds later unless a
                    // dismissal has already started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 进行相应的关闭操作
                            requestDismiss();
                        }
                    }, 2000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Empty; color-change callbacks are ignored here.
     */
    @Override
    public void OnColorChanged(int color) {

    }
}
