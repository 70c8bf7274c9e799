/*
 * Shows a splash advertisement before opening the main screen. onCreate reads the ad JSON and a
 * notification flag from the intent, and loadAdvertise parses the ad and loads its image. A
 * countdown sized from the ad's display time then opens the main screen, unless the user has gone
 * to the ad's detail page in a browser. Every jump to the main screen except the skip button posts
 * a task on one shared handler; that task checks isFinishing, so only the first one launches
 * MainActivity, and onDestroy clears whatever is still queued. The notification flag is passed on
 * to MainActivity as "notificationUpgrade".
 */
package com.android.ks.orange.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.AdvertiseBean;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.ClickGuard;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.ImageLoader2;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 开屏广告页面，展示数据中的最后一条广告
 */
public class AdvertisementActivity extends BaseActivity {

    private Button skipButton;
    private ImageView adImage;
    private AdvertisementCountDownTimer countDownTimer;
    private TextView detailView;

    private boolean showDetail;
    private Handler handler = new Handler();
    /**
     * Seconds the ad stays up: 3 unless the parsed ad supplies a value, which must be read before
     * startCountDown runs.
     */
    private int displayDuration = 3;
    /**
     * Detail page address from the ad; null, empty or the text "null" turns detailEnabled off.
     */
    private String detailUrl = "";
    private String advertiseData;
    private boolean fromNotification = false;
    /**
     * Set once the browser has been launched; it stops the countdown from jumping on its own and
     * makes onRestart and onResume jump instead when the user comes back.
     */
    private boolean browserOpened = false;
    /**
     * Set by the skip button so that the next countdown tick cancels the timer.
     */
    private boolean finishRequested = false;
    private boolean detailEnabled = true;
    private int openDetailType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_advtisement_main);

        if (getIntent() != null) {
            fromNotification = getIntent().getBooleanExtra("notificationUpgrade", false);
            advertiseData = getIntent().getStringExtra("advtiseData");
        }

        // Without a network the jump is posted with no delay, but the setup below still runs; the
        // posted task runs after onCreate returns and then finishes the screen.
        if (!AppUtils.isNetworkAvailable(this)) {
            scheduleJumpToMain(0);
        }

        initViews();
        // Must come before startCountDown, which reads the displayDuration set here.
        loadAdvertise();
        startCountDown();
        setClickListeners();
    }

    private void initViews() {
        skipButton = findViewById(R.id.btn_skip);
        detailView = findViewById(R.id.tv_detail);
        adImage = findViewById(R.id.iv_advertisement);
    }

    private void loadAdvertise() {

        AdvertiseBean advertiseBean = null;
        try {
            // A string without "[{" is parsed as one ad object, otherwise as a list whose last
            // entry is shown, e.g. three ads give index 2. A null extra makes contains throw,
            // which lands in the catch and schedules the jump, as any parse error does.
            if (!advertiseData.contains("[{")) {
                advertiseBean = new Gson().fromJson(advertiseData, AdvertiseBean.class);
            } else {
                Type type = new TypeToken<List<AdvertiseBean>>() {
                }.getType();
                List<AdvertiseBean> list = new Gson().fromJson(advertiseData, type);
                if (list != null && list.size() > 0) {
                    int index = list.size() - 1; //取最后一条
                    advertiseBean = list.get(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            jumpToMain();
        }

        // With no ad, nothing below runs and the 3 second default countdown applies.
        if (advertiseBean != null) {

            showDetail = advertiseBean.isShowDetail();
            // INVISIBLE rather than GONE keeps the detail label's space in the layout.
            if (!showDetail) {
                detailView.setVisibility(View.INVISIBLE);
            }

            displayDuration = advertiseBean.getDisplayDuration();
            detailUrl = advertiseBean.getDetailUrl();
            openDetailType = advertiseBean.getOpenDetailType();
            DebugLog.logError("strSplashData " + " detailUlr" + detailUrl);
            //detailUlr取不到，跳转被禁止
            if (detailUrl == null || detailUrl.length() <= 0 || "".equals(detailUrl) || "null".equals(detailUrl)) {
                detailEnabled = false;
            }

            String imgUrl = advertiseBean.getImgUrl();
            DebugLog.logError("advertisementActivity  ---->>>>>>" + " imgUrl" + imgUrl);
            // A failed image load schedules the jump after 10 ms, so the screen is not left blank
            // until the countdown ends; returning false in both callbacks lets the loader go on
            // with its default handling.
            ImageLoader2.loadImageWithListener(this, imgUrl, adImage, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    DebugLog.logError("advertisementActivity   " + model.toString() + "   boolean  " + isFirstResource);
                    scheduleJumpToMain(10);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    private void setClickListeners() {
        // Skipping opens the main screen directly, without the handler, and finishes;
        // finishRequested lets the timer's next tick cancel it.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdvertisementActivity.this, MainActivity.class);
                intent.putExtra("notificationUpgrade", fromNotification);
                startActivity(intent);
                finishRequested = true;
                AdvertisementActivity.this.finish();
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickGuard drops rapid repeated taps, so one tap opens at most one browser; the
                // label needs only a usable URL, while a tap on the image also needs the ad's
                // showDetail flag.
                if (!ClickGuard.isRapidClick()) {
                    if (detailEnabled) {
                        DebugLog.logError("checkEnableJumpBrowser   " + detailEnabled);
                        openInBrowser(openDetailType);
                    }
                }
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isRapidClick()) {
                    if (detailEnabled && showDetail) {
                        DebugLog.logError("checkEnableJumpBrowser   " + detailEnabled + "showDetail  " + showDetail + "openDetailType  " + openDetailType);
                        openInBrowser(openDetailType);
                    }
                }
            }
        });
    }

    private void startCountDown() {
        // Takes the duration in milliseconds and ticks every second, e.g. a 5 second ad gives 5000
        // ms and about five ticks; onFinish then jumps unless the browser was opened.
        countDownTimer = new AdvertisementCountDownTimer(displayDuration * 1000, 1000);
        countDownTimer.start();
    }

    private void scheduleJumpToMain(int delay) {
        Runnable mainStartTask = new Runnable() {
            @Override
            public void run() {
                // Only the first jump opens the main screen; a later one finds the page finishing.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(AdvertisementActivity.this, MainActivity.class);
                intent.putExtra("notificationUpgrade", fromNotification);
                startActivity(intent);
                AdvertisementActivity.this.finish();
            }
        };
        // The delay is in milliseconds, and the task runs on the main thread where the handler was
        // created.
        handler.postDelayed(mainStartTask, delay);
    }

    private void openInBrowser(int openDetailType) {
        // Without a network nothing happens and the countdown keeps running.
        if (AppUtils.isNetworkAvailable(this)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(detailUrl);
                intent.setData(contentUrl);
                // 指定包名+activity 打开开屏咨询页面
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                AdvertisementActivity.this.startActivity(intent);
                // Set only after startActivity has returned, so a failed launch leaves the
                // countdown able to jump.
                this.browserOpened = true;
            } catch (Exception e) {
                jumpToMain();
            }
        }
    }

    private void jumpToMain() {
        // All jumps from this screen except the no-network one go through here with a 10 ms delay.
        this.scheduleJumpToMain(10);
    }

    class AdvertisementCountDownTimer extends CountDownTimer {

        private AdvertisementCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks only check whether skip was pressed; the remaining time is not shown.
         */
        public void onTick(long millisUntilFinished) {
            if (finishRequested) {
                countDownTimer.cancel();
            }
        }

        public void onFinish() {
            // While the browser is open, the jump waits for onRestart or onResume instead.
            if (!browserOpened) {
                jumpToMain();
            }
        }
    }

    @Override
    public void OnColorChanged(int skinColor) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume follows and posts a jump as well; the first one to run opens the main screen.
        if (browserOpened) {
            jumpToMain();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume, when browserOpened is still false, so nothing is posted
        // then.
        if (browserOpened) {
            jumpToMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from running after the activity is gone,
        // and no posted jump runs after it either.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
