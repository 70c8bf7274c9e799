/*
 * Shows a user's treadmill results on two vertically stacked pages, the latest single run and a
 * week summary, loaded from two endpoints or, when offline, from cached bodies. Two request
 * threads store their response bodies in CacheManager under "onceTreadmill" and "weekTreadmill"
 * and post codes to stateHandler, which switches between the content pages, a panel with an image
 * and tip, and an error toast. showOnceData and showWeekData read those cache entries back to fill
 * the text views, and dataHandler reloads the page background images. The flags showOnce and
 * canShowContent are set by the request threads and by handleStatus, and they decide where each
 * touch gesture leads. initViews must run before any message or gesture, because all of them use
 * the view fields it assigns.
 */
package com.android.ks.orange.activity;

import okhttp3.Response;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.ImageLoader2;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.views.ActionBarHelper;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener for the swap button and the four compare buttons. The title bar,
 * refresh and setup buttons use separate anonymous listeners.
 */
@SuppressLint("NewApi") public class TreadmillActivity extends BaseActivity implements OnClickListener {

    /**
     * Starts true. It becomes false on a week response with HTTP 200 or when onCreate finds a
     * cached week body, and the third status in handleStatus sets it back to true. While it is
     * true, reaching the bottom of the single-run page shows panel message 3 instead of the week
     * page, and returning to the top of the week page hides that panel.
     */
    boolean showOnce = true;
    /**
     * Cleared by the first two statuses in handleStatus, and nothing in this class sets it back to
     * true. Once it is false, a pull-down on the panel no longer reveals the single-run page.
     */
    boolean canShowContent = true;
    /**
     * Created only by loadData and closed by dismissProgress, which every stateHandler case calls,
     * so the first response to post a message closes it.
     */
    ProgressDialog progressDialog;
    ScrollView onceScroll;
    ScrollView weekScroll;
    LinearLayout onceBackground;
    RelativeLayout onceKmLayout;
    RelativeLayout onceCalLayout;
    RelativeLayout onceSpeedLayout;
    RelativeLayout weekKmLayout;
    RelativeLayout weekCalLayout;
    RelativeLayout weekSpeedLayout;
    ImageView motionImage;
    TextView onceWin;
    TextView onceLose;
    TextView onceStepData;
    TextView onceStepTip;
    TextView onceKmData;
    TextView onceKmTip;
    TextView onceCalData;
    TextView onceCalTip;
    TextView onceSpeedData;
    TextView onceSpeedTip;
    TextView weekWin;
    TextView weekLose;
    TextView weekStepData;
    TextView weekStepTip;
    TextView weekKmData;
    TextView weekKmTip;
    TextView weekCalData;
    TextView weekCalTip;
    TextView weekSpeedData;
    TextView weekSpeedTip;
    TextView onceAllScore;
    TextView weekAllScore;
    TextView onceTime;
    TextView weekTime;
    /**
     * Last ACTION_DOWN and ACTION_MOVE coordinates on the panel, compared to sort a drag into
     * horizontal, downward or upward.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    private float touchMoveY;
    ImageView nextArrow;
    /**
     * Assigned in setupAnimationsAndTouch and shared by the touch listeners and stateHandler case
     * 3.
     */
    private Animation slideUpIn;
    private Animation slideDownOut;
    private Animation slideDownIn;
    private Animation slideUpOut;
    private ImageView noDeviceImage;
    private LinearLayout noDeviceLayout;
    private TextView noDeviceTip;
    private TextView swapButton;
    LinearLayout weekContainer;
    private LinearLayout errorLayout;
    private LinearLayout contentLayout;
    private TextView refreshButton;
    private TextView setupButton;
    private ActionBarHelper titleBar;

    /**
     * Overrides the base class callback with an empty body, so color changes leave this screen as
     * it is.
     */
    @Override public void OnColorChanged(int color) { }

    /**
     * Order matters here. initViews must fill the view fields before the offline branch reads
     * them, and the messages posted here run only after onCreate returns, by which time the
     * animations and listeners are set.
     */
    @Override  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_treadmill);
        // The first listener closes the screen. The second opens the web history page with type
        // "5".
        titleBar = new ActionBarHelper(this, new OnClickListener() {
            public void onClick(View v) {
                TreadmillActivity.this.finish();
            }
        }, new OnClickListener() {
            public void onClick(View v) {
                Intent historyIntent = new Intent(TreadmillActivity.this, LoadWebViewActivity.class);
                historyIntent.putExtra("type", "5");
                TreadmillActivity.this.startActivity(historyIntent);
            }
        });
        titleBar.setTitle(R.string.sport_treadmill, this);
        titleBar.setRightIcon(R.drawable.icon_history);

        initViews();
        // When online, both requests start and their results arrive later through stateHandler.
        // When offline, the screen is rebuilt from the bodies that getLastData cached under the
        // same keys.
        if (HttpClientManager.isNetworkAvailable(this)) loadData();
        else {
            String onceJson = CacheManager.getInstance().getCached("onceTreadmill");
            String weekJson = CacheManager.getInstance().getCached("weekTreadmill");
            // Posting message 0 instead of calling showOnceData directly defers drawing until the
            // main thread's queue reaches it.
            if (!TextUtils.isEmpty(onceJson)) stateHandler.obtainMessage(0).sendToTarget();
            // The week cache alone decides between reading a status through handleStatus and
            // showing the error panel. A cached week body also clears showOnce, so the bottom
            // gesture leads to the week page.
            if (!TextUtils.isEmpty(weekJson)) {
                showOnce = false;
                // A cached body that is not a JSON object throws here, and the exception is only
                // printed.
                try { handleStatus(weekJson); } catch (JSONException e) {  e.printStackTrace(); }
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
        setupAnimationsAndTouch();
        // Refresh checks the network again. It retries both requests when a connection is present,
        // and otherwise toasts a network error and keeps the error panel.
        refreshButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (HttpClientManager.isNetworkAvailable(TreadmillActivity.this)) {
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loadData();
                } else {
                    AppUtils.showSingleToast(TreadmillActivity.this.getString(R.string.Network_error));
                    errorLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });
        setupButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the system data roaming settings screen from the error panel.
                TreadmillActivity.this.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        });
    }

    /**
     * Shows the content area and a loading dialog, then starts both requests with the stored
     * access token appended to each endpoint. The two threads are not ordered. The single-run
     * result posts message 0 or a status panel, while a week result with HTTP 200 only fills the
     * cache and clears showOnce. The catch handles only failures raised while starting the
     * threads, because failures inside them post message 4 instead.
     */
    public void loadData() {
        try {
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            progressDialog = AppUtils.showNoBgLoadingDialog(this, false, null, null);
            getLastData(ApiUrls.TREADMILL_ONCE_URL + AppPrefs.getInstance().getAccessTokenPwd(), null, 1);
            getLastData(ApiUrls.TREADMILL_WEEK_URL + AppPrefs.getInstance().getAccessTokenPwd(), null, 2);
        } catch (Exception e) {
            KSApplication.ShowToast(getResources().getString(R.string.resuest_error));
            dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field and registers this activity as the click listener for swap and the
     * four compare buttons. Week-page ids mostly carry a 1 suffix, while its scroll view is sv2
     * and its container is treadmill_week.
     */
    private void initViews() {
        errorLayout = findViewById(R.id.line_error);
        contentLayout = findViewById(R.id.line_content);
        refreshButton = findViewById(R.id.tv_refersh);
        setupButton = findViewById(R.id.tv_setup);
        noDeviceImage = findViewById(R.id.no_treadmill);
        noDeviceLayout = findViewById(R.id.linear_nodevice);
        noDeviceTip = findViewById(R.id.nodevide_tip);
        motionImage = findViewById(R.id.iv_motion);
        swapButton = findViewById(R.id.swap);
        swapButton.setOnClickListener(this);
        onceCalLayout = findViewById(R.id.rv_cal);
        onceSpeedLayout = findViewById(R.id.rv_speed);
        onceKmLayout = findViewById(R.id.rv_km);
        nextArrow = findViewById(R.id.next);
        onceBackground = findViewById(R.id.treadmill_bg);
        onceScroll = findViewById(R.id.sv1);
        onceAllScore = findViewById(R.id.all_score);
        onceTime = findViewById(R.id.time);
        onceWin = findViewById(R.id.win);
        onceWin.setOnClickListener(this);
        onceLose = findViewById(R.id.lose);
        onceLose.setOnClickListener(this);
        onceStepData = findViewById(R.id.stepdata);
        onceStepTip = findViewById(R.id.step_tip);
        onceKmData = findViewById(R.id.kmdata);
        onceKmTip = findViewById(R.id.km_tip);
        onceCalData = findViewById(R.id.caldata);
        onceCalTip = findViewById(R.id.cal_tip);
        onceSpeedData = findViewById(R.id.speeddata);
        onceSpeedTip = findViewById(R.id.speed_tip);
        weekContainer = findViewById(R.id.treadmill_week);
        weekScroll = findViewById(R.id.sv2);
        weekCalLayout = findViewById(R.id.rv_cal1);
        weekSpeedLayout = findViewById(R.id.rv_speed1);
        weekKmLayout = findViewById(R.id.iv_km1);
        weekAllScore = findViewById(R.id.all_score1);
        weekTime = findViewById(R.id.time1);
        weekWin = findViewById(R.id.win1);
        weekWin.setOnClickListener(this);
        weekLose = findViewById(R.id.lose1);
        weekLose.setOnClickListener(this);
        weekStepData = findViewById(R.id.stepdata1);
        weekStepTip = findViewById(R.id.step_tip1);
        weekKmData = findViewById(R.id.kmdata1);
        weekKmTip = findViewById(R.id.km_tip1);
        weekCalData = findViewById(R.id.caldata1);
        weekCalTip = findViewById(R.id.cal_tip1);
        weekSpeedData = findViewById(R.id.speeddata1);
        weekSpeedTip = findViewById(R.id.speed_tip1);
    }

    /**
     * Loads the four slide animations, starts the bobbing arrow and wires three touch listeners.
     * The listeners move between the single-run page, the week page and the panel, and each one
     * uses showOnce to choose the destination.
     */
    private void setupAnimationsAndTouch() {
        slideUpIn = AnimationUtils.loadAnimation(this, R.anim.anim_from_up_in);
        slideDownOut = AnimationUtils.loadAnimation(this, R.anim.anim_from_down_out);
        slideDownIn = AnimationUtils.loadAnimation(this, R.anim.anim_from_down_in);
        slideUpOut = AnimationUtils.loadAnimation(this, R.anim.anim_from_up_out);
        // The arrow moves from 20 px above to rest over 1 s. It repeats forever and reverses each
        // cycle, so it bobs up and down.
        TranslateAnimation arrowAnimation = new TranslateAnimation(0.0F, 0.0F, -20.0F, 0.0F);
        arrowAnimation.setDuration(1000L);
        arrowAnimation.setRepeatCount(Animation.INFINITE);
        arrowAnimation.setRepeatMode(Animation.REVERSE);
        nextArrow.setAnimation(arrowAnimation);
        arrowAnimation.start();
        // Returns false so the ScrollView still handles the scroll itself. Only the release is
        // examined, and ACTION_MOVE is ignored.
        onceScroll.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Scrolled to the bottom of the single-run page: switch to the week page
                        if (onceBackground != null && onceBackground.getMeasuredHeight() <= onceScroll.getScrollY() + onceScroll.getHeight()) {
                            // Example: with content 2000 px tall, a viewport of 800 px and scrollY
                            // 1200, the test is 2000 <= 2000, so the page switches. At scrollY
                            // 1100 it stays.
                            onceScroll.startAnimation(slideUpOut);
                            onceScroll.setVisibility(View.GONE);
                            // When showOnce is true there is no week data to show, so message 3
                            // slides the tip panel in. Otherwise the week page slides in and is
                            // filled from the cache.
                            if (showOnce) {
                                stateHandler.obtainMessage(3).sendToTarget();
                            } else {
                                weekScroll.startAnimation(slideDownIn);
                                weekScroll.setVisibility(View.VISIBLE);
                                showWeekData();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Returns true for every event so the layout keeps receiving ACTION_MOVE after
        // ACTION_DOWN. Of the four drag directions, only a downward drag whose horizontal drift
        // stays under 10 px does anything.
        noDeviceLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveX = event.getX();
                        touchMoveY = event.getY();
                        // Example with a down point at (100,100): a move to (103,105) falls into
                        // this empty branch, being rightward with under 10 px of vertical change.
                        // A move to (104,130) reaches the downward case.
                        if (touchMoveX - touchDownX > 0.0F && Math.abs(touchMoveY - touchDownY) < 10.0F) { }
                        else if (touchMoveX - touchDownX < 0.0F && Math.abs(touchMoveY - touchDownY) < 10.0F) { }
                        else {
                            if (touchMoveY - touchDownY > 0.0F && Math.abs(touchMoveX - touchDownX) < 10.0F) {
                                // Both flags must be true. After handleStatus has shown panel 1 or
                                // 2, canShowContent is false and the drag leaves the panel in
                                // place.
                                if (showOnce && canShowContent) {
                                    onceScroll.startAnimation(slideUpIn);
                                    onceScroll.setVisibility(View.VISIBLE);
                                    noDeviceLayout.startAnimation(slideDownOut);
                                    noDeviceLayout.setVisibility(View.GONE);
                                }
                            } else if (touchMoveY - touchDownY < 0.0F && Math.abs(touchMoveX - touchDownX) < 10.0F) { }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
        // Returns false so scrolling proceeds. On release at scrollY 0, when the bottom test
        // fails, the single-run page slides back in and the view that covered it slides out: the
        // panel while showOnce is true, otherwise the week page.
        weekScroll.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (weekContainer != null && weekContainer.getMeasuredHeight() <= weekScroll.getScrollY() + weekScroll.getHeight()) { }
                        else if (weekScroll.getScrollY() == 0) {
                            onceScroll.startAnimation(slideUpIn);
                            onceScroll.setVisibility(View.VISIBLE);
                            if (showOnce) {
                                noDeviceLayout.startAnimation(slideDownOut);
                                noDeviceLayout.setVisibility(View.GONE);
                            } else {
                                weekScroll.startAnimation(slideDownOut);
                                weekScroll.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                 return false;
            }
        });
    }

    /**
     * Overrides dispatchMessage, so each message reaches this switch directly and skips the
     * callback and handleMessage steps. The handler is created during field initialization on the
     * main thread, so every case runs there, which lets the request threads post UI changes. Every
     * case first closes the loading dialog.
     */
    private Handler stateHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgress();
                    // Message 0 hides the panel, makes both pages visible and fills the single-run
                    // fields from the cache.
                    noDeviceLayout.setVisibility(View.GONE);
                    onceScroll.setVisibility(View.VISIBLE);
                    weekScroll.setVisibility(View.VISIBLE);
                    showOnceData();
                    break;
                case 1:
                    dismissProgress();
                    // Message 1 shows the panel with the no-device image and tip, and it is the
                    // only case that shows the swap button.
                    noDeviceImage.setVisibility(View.VISIBLE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                    noDeviceTip.setVisibility(View.VISIBLE);
                    noDeviceImage.setImageResource(R.drawable.no_device);
                    noDeviceTip.setText(TreadmillActivity.this.getResources().getString(R.string.nodevide_tip));
                    swapButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    dismissProgress();
                    // Message 2 shows the panel with the no-record image and a second tip, and
                    // hides swap.
                    noDeviceImage.setVisibility(View.VISIBLE);
                    noDeviceImage.setImageResource(R.drawable.no_record);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                    noDeviceTip.setVisibility(View.VISIBLE);
                    noDeviceTip.setText(TreadmillActivity.this.getResources().getString(R.string.nodevide_tip2));
                    swapButton.setVisibility(View.GONE);
                    break;
                case 3:
                    dismissProgress();
                    // Message 3 is the destination when the single-run page is left without week
                    // data. It hides the week page, drops the panel image and slides the panel in
                    // with the motion image and a third tip.
                    weekScroll.setVisibility(View.GONE);
                    noDeviceImage.setVisibility(View.GONE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                    noDeviceLayout.startAnimation(slideDownIn);
                    noDeviceTip.setVisibility(View.VISIBLE);
                    motionImage.setVisibility(View.VISIBLE);
                    noDeviceTip.setText(TreadmillActivity.this.getResources().getString(R.string.nodevide_tip1));
                    swapButton.setVisibility(View.GONE);
                    break;
                case 4:
                    dismissProgress();
                    // Message 4 is posted for any non-200 and non-400 status or any exception in a
                    // request thread.
                    KSApplication.ShowToast(TreadmillActivity.this.getResources().getString(R.string.resuest_error));
                    break;
            }
        }
    };

    /**
     * Skips the dismiss when no dialog exists, as on an offline start, or when the dialog is
     * already closed, so every stateHandler case can call it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Runs the request on a new thread per call, so the single-run and week requests are not
     * ordered. Params are URL-encoded as key=value pairs joined by '&', in map iteration order.
     * The first pair is also prefixed with '&' because urlstr already ends in a query value.
     * Example: {a=1, b="x y"} appends "&a=1&b=x+y". Null or empty params append nothing. Any
     * exception is printed and posts message 4.
     */
    public void getLastData(final String urlstr, final Map<String, String> params, final int msgType) throws Exception {
        Thread getHisThread = new Thread(new Runnable() {
            public void run() {
                try {
                    StringBuilder url = new StringBuilder();
                    url.append(urlstr);
                    if (params != null && params.size() != 0) {
                        url.append("&");
                        Iterator it = params.entrySet().iterator();
                        while (it.hasNext()) {
                            Entry entry = (Entry) it.next();
                            url.append(URLEncoder.encode((String) entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                            if (it.hasNext()) url.append('&');
                        }
                    }
                    // Runs on the worker thread. The body is read into a string once, because an
                    // OkHttp response body can be consumed only one time.
                    Response response = HttpClientManager.get(url.toString());
                    int statusCode = response.code();
                    String body = response.body().string();
                    // Logs the account id, the status code and the full body at info level for
                    // each response.
                    Log.i("gggg", "accountid" + AppPrefs.getInstance().getAccountId() + "code" + statusCode + "res " + body);
                    // On 200 the body is cached with the current time. Only the single-run
                    // response triggers a redraw, while the week body waits in the cache until
                    // showWeekData reads it.
                    if (statusCode == 200) {
                        if (msgType == 1) {
                            CacheManager.getInstance().storeQuietly("onceTreadmill", body, DateUtils.getCurrentTimeMillis());
                            stateHandler.obtainMessage(0).sendToTarget();
                        } else {
                            CacheManager.getInstance().storeQuietly("weekTreadmill", body, DateUtils.getCurrentTimeMillis());
                            // No redraw follows this write. The next bottom gesture on the
                            // single-run page reads the flag and opens the week page.
                            showOnce = false;
                        }
                    } else if (statusCode == 400) {
                        // The single-run statuses replace both pages with a panel; a week status
                        // must not hide a single run that is shown.
                        if (msgType == 1) runOnUiThread(new Runnable() {
                            public void run() {
                                onceScroll.setVisibility(View.GONE);
                                weekScroll.setVisibility(View.GONE);
                            }
                        });
                        // A week body with status 400 is cached as is, so the week cache can hold
                        // a status object rather than data. Offline, onCreate then passes it to
                        // handleStatus.
                        if (body != null) {
                            if (msgType == 2) {
                                CacheManager.getInstance().storeQuietly("weekTreadmill", body, DateUtils.getCurrentTimeMillis());
                            } else if (body.contains("}{")) {
                                // Response holds two concatenated JSON objects; use the second one
                                body = body.substring(body.indexOf("}{"));
                                String secondBody = body.substring(1);
                                handleStatus(secondBody);
                            } else {
                                handleStatus(body);
                            }
                        }
                    } else {
                        // Any other status code leads to the request error toast.
                        stateHandler.obtainMessage(4).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stateHandler.obtainMessage(4).sendToTarget();
                }
            }
        });
        getHisThread.start();
    }

	/**
	 * Compares the body's status string with three fixed codes, and any other value changes
	 * nothing. The first two post panel 1 or 2 and block the pull-down reveal. The third sets
	 * showOnce, so leaving the bottom of the single-run page shows panel 3. It is called from the
	 * request threads and from onCreate, so the flags may be written on either thread. A body that
	 * is not a JSON object throws JSONException to the caller.
	 */
	private void handleStatus(String json) throws JSONException {
        if (new JSONObject(json).optString("status").equals("102002001")) {
            canShowContent = false;
            stateHandler.obtainMessage(1).sendToTarget();
        } else if (new JSONObject(json).optString("status").equals("102002002")) {
            stateHandler.obtainMessage(2).sendToTarget();
            canShowContent = false;
        } else if (new JSONObject(json).optString("status").equals("102002003")) {
            showOnce = true;
        }
    }

	/**
	 * Called only from stateHandler message 0 on the main thread. When the cache entry is absent,
	 * the page is only made visible. The four background images are set here and set again by
	 * dataHandler message 0, which runs after this message and reads the view sizes at that later
	 * point.
	 */
	private void showOnceData() {
        try {
            onceScroll.setVisibility(View.VISIBLE);
            String onceJson = CacheManager.getInstance().getCached("onceTreadmill");
            DebugLog.logError("onceData" + onceJson);
            if (onceJson != null) {
                JSONObject onceObj = new JSONObject(onceJson);
                this.dataHandler.obtainMessage(0).sendToTarget();
                ImageLoader2.setBackgroundImage(onceObj.optString("stepImg"), onceBackground.getWidth(), onceBackground.getHeight(), onceBackground);
                ImageLoader2.setBackgroundImage(onceObj.optString("mileageImg"), onceKmLayout.getWidth(), onceKmLayout.getHeight(), onceKmLayout);
                ImageLoader2.setBackgroundImage(onceObj.optString("calorieImg"), onceCalLayout.getWidth(), onceCalLayout.getHeight(), onceCalLayout);
                ImageLoader2.setBackgroundImage(onceObj.optString("speedImg"), onceSpeedLayout.getWidth(), onceSpeedLayout.getHeight(), onceSpeedLayout);
                onceAllScore.setText(Html.fromHtml(onceObj.optString("sportInstruction")));
                // optLong gives 0 when startTime is absent, and that 0 is what gets formatted.
                onceTime.setText(DateUtils.formatDateTime(onceObj.optLong("startTime")));
                int step;
                try {
                    // The value is trimmed, parsed as a double and truncated, so " 1234.9 " shows
                    // 1234. An empty or non-numeric value throws NumberFormatException, which
                    // leaves the previous text in place.
                    step = (int) Double.parseDouble(onceObj.optString("step").trim());
                    onceStepData.setText(step + "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                onceStepTip.setText(onceObj.optString("stepInstruction"));
                // Mileage is shown exactly as the server sent it, while the week page formats it
                // to two decimals.
                onceKmData.setText(onceObj.optString("mileage"));
                onceKmTip.setText(onceObj.optString("mileageInstruction"));
                try {
                    // Calories are rounded, so "85.6" shows as 86.
                    int calories = (int) Math.round(Double.parseDouble(onceObj.optString("calorie")));
                    onceCalData.setText(calories + "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                onceCalTip.setText(onceObj.optString("calorieInstruction"));
                onceSpeedData.setText(onceObj.optString("speed"));
                onceSpeedTip.setText(onceObj.optString("speedInstruction"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads one page's background images from the cache: what 0 selects the single run and what
     * 1 selects the week. It is posted only by showOnceData and showWeekData after they have found
     * the cache entry, and it runs after their current message completes.
     */
    private Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        String onceJson = CacheManager.getInstance().getCached("onceTreadmill");
                        JSONObject onceObj = new JSONObject(onceJson);
                        ImageLoader2.setBackgroundImage(onceObj.optString("stepImg"), onceBackground.getWidth(), onceBackground.getHeight(), onceBackground);
                        DebugLog.logError("msg222" + onceObj.optString("stepImg"));
                        ImageLoader2.setBackgroundImage(onceObj.optString("mileageImg"), onceKmLayout.getWidth(), onceKmLayout.getHeight(), onceKmLayout);
                        ImageLoader2.setBackgroundImage(onceObj.optString("calorieImg"), onceCalLayout.getWidth(), onceCalLayout.getHeight(), onceCalLayout);
                        ImageLoader2.setBackgroundImage(onceObj.optString("speedImg"), onceSpeedLayout.getWidth(), onceSpeedLayout.getHeight(), onceSpeedLayout);
                    } catch (JSONException e) { e.printStackTrace(); }
                    break;
                case 1:
                    try {
                        String weekJson = CacheManager.getInstance().getCached("weekTreadmill");
                        JSONObject weekObject = new JSONObject(weekJson);
                        ImageLoader2.setBackgroundImage(weekObject.optString("stepImg"), weekContainer.getWidth(), weekContainer.getHeight(), weekContainer);
                        DebugLog.logError("msg222" + weekObject.optString("stepImg"));
                        ImageLoader2.setBackgroundImage(weekObject.optString("mileageImg"), weekKmLayout.getWidth(), weekKmLayout.getHeight(), weekKmLayout);
                        ImageLoader2.setBackgroundImage(weekObject.optString("calorieImg"), weekCalLayout.getWidth(), weekCalLayout.getHeight(), weekCalLayout);
                        ImageLoader2.setBackgroundImage(weekObject.optString("speedImg"), weekSpeedLayout.getWidth(), weekSpeedLayout.getHeight(), weekSpeedLayout);
                    } catch (JSONException e) { e.printStackTrace(); }
                    break;
            }
            // Passes on to the base handleMessage, which does nothing for a plain Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Called from the single-run page's bottom gesture when showOnce is false. It mirrors
     * showOnceData for the week body, with its images reloaded through dataHandler message 1.
     */
    private void showWeekData() {
        try {
            weekScroll.setVisibility(View.VISIBLE);
            String weekJson = CacheManager.getInstance().getCached("weekTreadmill");
            if (weekJson != null) {
                JSONObject weekObject = new JSONObject(weekJson);
                dataHandler.obtainMessage(1).sendToTarget();
                weekAllScore.setText(Html.fromHtml(weekObject.optString("sportInstruction")));
                weekTime.setText(DateUtils.formatDateTime(weekObject.optLong("startTime")));
                int step;
                try {
                    step = (int) Double.parseDouble(weekObject.optString("step").trim());
                    weekStepData.setText(step + "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                weekStepTip.setText(weekObject.optString("stepInstruction"));

                try {
                    // Mileage is parsed as a double and formatted by AppUtils.twoDecimalFormat. A
                    // non-numeric value keeps the previous text.
                    weekKmData.setText(AppUtils.twoDecimalFormat.format(Double.parseDouble(weekObject.optString("mileage"))));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                weekKmTip.setText(weekObject.optString("mileageInstruction"));
                try {
                    // Calories are rounded as on the single-run page, while steps above are
                    // truncated.
                    int calories = (int) Math.round(Double.parseDouble(weekObject.optString("calorie")));
                    weekCalData.setText(calories + "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                weekCalTip.setText(weekObject.optString("calorieInstruction"));
                weekSpeedData.setText(weekObject.optString("speed"));
                weekSpeedTip.setText(weekObject.optString("speedInstruction"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swap opens ScanActivity with type 1 and request code 101. The compare buttons open
     * TreadmillCompare with type 0 for win and 1 for lose, and with isonce 0 from the single-run
     * page or 1 from the week page.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.swap:
                Intent scanIntent = new Intent(this, ScanActivity.class);
                scanIntent.putExtra("type", 1);
                startActivityForResult(scanIntent, 101);
                break;
            case R.id.win:
                Intent winIntent = new Intent(this, TreadmillCompare.class);
                winIntent.putExtra("type", 0);
                winIntent.putExtra("isonce", 0);
                startActivity(winIntent);
                break;
            case R.id.lose:
                Intent loseIntent = new Intent(this, TreadmillCompare.class);
                loseIntent.putExtra("type", 1);
                loseIntent.putExtra("isonce", 0);
                startActivity(loseIntent);
                break;
            case R.id.win1:
                Intent weekWinIntent = new Intent(this, TreadmillCompare.class);
                weekWinIntent.putExtra("type", 0);
                weekWinIntent.putExtra("isonce", 1);
                startActivity(weekWinIntent);
                break;
            case R.id.lose1:
                Intent weekLoseIntent = new Intent(this, TreadmillCompare.class);
                weekLoseIntent.putExtra("type", 1);
                weekLoseIntent.putExtra("isonce", 1);
                startActivity(weekLoseIntent);
                break;
        }
    }
}
