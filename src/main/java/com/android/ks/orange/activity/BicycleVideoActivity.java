/*
 * Runs a stationary-bike video workout. A video plays while a bound earphone speed service reports
 * speed and rotation counts, and the screen shows them with distance and calories worked out from
 * them, plus an elapsed clock that ticks once a second. The end button, the back key or unplugging
 * the earphone ends the session: it builds a record-detail URL, caches a completion summary and
 * uploads the cached speed and heart-rate samples on background threads. The first upload gets a
 * server record id, which later uploads and the completion post reuse. Fields carry state between
 * these steps: startTime tags every cache row, and mileageText and calorieText carry the last
 * displayed totals.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.bean.SportCacheDataEntity;
import com.android.ks.orange.bean.VideBean;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.UploadCacheDao;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.net.ServerConfig;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.service.EarphoneSpeedService;
import com.android.ks.orange.service.HeadSetPlugListenner;
import com.android.ks.orange.service.MediaButtonReceiver;
import com.android.ks.orange.videolibrary.listener.PlayerController;
import com.android.ks.orange.videolibrary.util.OrientationUtils;
import com.android.ks.orange.videolibrary.widget.VideoPlayer;
import com.android.ks.orange.views.LoadingDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the activity, the click handler, the speed service's data listener and the
 * headset plug listener, so callbacks from all of these land on the same fields.
 */
@SuppressLint("NewApi")
public class BicycleVideoActivity extends BaseActivity implements View.OnClickListener,
        EarphoneSpeedService.SportDataListener, HeadSetPlugListenner.EarphoneListener {
    private VideoPlayer videoPlayer;
    private TextView speedView, timeView, distanceView, kcalView, circleView;
    private Button endButton;
    /**
     * Serialized content read from the launching intent; its URL is handed to the player in
     * initViews.
     */
    private VideBean.CurDataBean videoData;
    /**
     * Counted up on the UI thread by ElapsedTimerTask; it becomes sumDuration in the summary and
     * the duration used for the average speed in the record URL.
     */
    private int elapsedSeconds;
    private Timer timer;
    private Context context;
    LoadingDialog loadingDialog;
    private boolean recording = false;
    private boolean earphoneConnected = false;
    /**
     * Set true and false only by the service connection callbacks.
     */
    private boolean serviceBound = false;
    private EarphoneSpeedService speedService;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    /**
     * onSportData updates the display only while this equals 1.
     */
    private int sportMode = 1; // 运动模式
    /**
     * Default body weight in the calorie formula, replaced from the user row in loadIntentData
     * when that row exists.
     */
    private double weight = 60; // 体重
    /**
     * Highest speed seen since the last buildRecordUrl call, which resets it to 0 after writing it
     * into the URL.
     */
    private double maxSpeed;
    /**
     * Set when the timer starts; every cache insert, query and delete for this session passes it,
     * so it works as the session key.
     */
    public String startTime = null;
    public String endTime;
    HeadSetPlugListenner headSetPlugListener;
    UploadCacheDao cacheDao;
    SportCacheDataEntity speedEntity, heartRateEntity, completeEntity;
    JSONObject speedJson, heartRateJson;
    Typeface digitalFont;
    /**
     * Stays null until uploadSession builds it, so speed rows cached before then carry the text
     * "null" as their detail URL.
     */
    StringBuilder detailUrlBuilder;
    private ElapsedTimerTask timerTask;
    /**
     * Latest speed from the service; insertFallbackSpeed caches it when no speed row exists for
     * the session.
     */
    double lastSpeed;
    SportsDao sportsDao;
    /**
     * Hundreds bucket of the last cached distance value; a speed row is cached only when the
     * bucket changes, and stopTimer sets it back to 0.
     */
    int lastSpeedBucket = 0;
    /**
     * mileageText and calorieText hold the last formatted totals for the summary, and recordId
     * holds the server id once the first upload has created it.
     */
    String mileageText = "0.00", calorieText = "0", recordId = null;
    /**
     * Number of successful sample uploads in this ending; the second success starts the completion
     * post.
     */
    int uploadCount = 0;
    /**
     * Links the activity to the bound service: once connected, the activity registers itself for
     * data, and on disconnect it unregisters.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            speedService = ((EarphoneSpeedService.LocalBinder) service).getService();
            speedService.setSportDataListener(BicycleVideoActivity.this);
            serviceBound = true;
            // Zeroes the service's counters so rotations and distance count from the start of this
            // screen.
            speedService.resetCounters();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener before the reference is dropped so the service stops calling
            // back into this activity.
            speedService.setSportDataListener(null);
            serviceBound = false;
            speedService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle(R.string.ble_bicycle_video_study);
        // Window features have to be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_bicycle_video);
        context = this;
        // Order matters: the intent data gives the video URL that initViews needs, and the views
        // must exist before the service and timer start writing into them.
        loadIntentData();
        initViews();
        initPlayerController();
        initEarPhone();
        DebugLog.logDebug("1660000  " + HeadSetPlugListenner.connected + "   " + Build.MODEL);
        startSpeedService();
        startTimer();
    }

    /**
     * 初始化视频播放器的监听事件
     */
    private void initPlayerController() {
        videoPlayer.setPlayerController(playerControl);
    }

    /**
     * 从Intent中读取数据
     */
    private void loadIntentData() {
        // If the "contentBean" extra is missing, this is null and initViews fails when it reads
        // the URL.
        videoData = (VideBean.CurDataBean) getIntent().getSerializableExtra("contentBean");
        sportsDao = new SportsDao();
        // Local cache for speed, heart-rate and completion rows, keyed by device type, sensor type
        // and start time.
        cacheDao = new UploadCacheDao(BicycleVideoActivity.this);

        // The weight from user column 17 overrides the default 60 only when the user row exists.
        // A non-numeric entry makes parseDouble throw NumberFormatException.
        if (sportsDao.getUserData() != null)
            weight = Double.parseDouble(sportsDao.getUserData()[17].toString());
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        videoPlayer = findViewById(R.id.vp);
        // The player needs the activity as well as the URL; the icon and drawable setters that
        // follow only style its controls.
        videoPlayer.setVideoUrl(this, videoData.getUrl());
        videoPlayer.setIconPlay(R.drawable.play);
        videoPlayer.setIconPause(R.drawable.pause);
        videoPlayer.setIconExpand(R.drawable.expand);
        videoPlayer.setIconShrink(R.drawable.shrink);
        videoPlayer.setIconLoading(R.drawable.loading_red);
        videoPlayer.setProgressThumbDrawable(R.drawable.progress_thumb);
        videoPlayer.setProgressLayerDrawables(R.drawable.biz_video_progressbar);
        circleView = findViewById(R.id.circle);
        speedView = findViewById(R.id.speed);
        timeView = findViewById(R.id.time);
        distanceView = findViewById(R.id.distance);
        kcalView = findViewById(R.id.kcal);
        endButton = findViewById(R.id.btn_set_end);
        endButton.setOnClickListener(this);

        // Loads the digital-style font from assets once and applies it to all five counters.
        digitalFont = Typeface.createFromAsset(getAssets(), "fonts/dsdigi.ttf");
        speedView.setTypeface(digitalFont);
        timeView.setTypeface(digitalFont);
        distanceView.setTypeface(digitalFont);
        kcalView.setTypeface(digitalFont);
        circleView.setTypeface(digitalFont);
    }

    /**
     * 启动计时器
     */
    private void startTimer() {
        // This string is stored on every cache row and later passed to DateUtils to produce both
        // the ISO times and the label shown in the record URL.
        startTime = DateUtils.getCurrentDateTimeString();
        timer = new Timer();
        timerTask = new ElapsedTimerTask();
        // No delay and a 1000 ms period, so the first tick runs at once and the clock shows 00:01
        // straight away.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View view) {
        // Only the end button is routed here; it ends the session the same way the back key and
        // unplugging do.
        switch (view.getId()) {
            case R.id.btn_set_end:
                endSession();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示错误信息
     *
     * @param msg 错误信息
     */
    private void showErrorToast(String msg) {
        // A null or empty message falls back to the network-error string, so onError (null) and
        // onLoadFailed ("") show the same toast.
        Toast.makeText(BicycleVideoActivity.this,
                TextUtils.isEmpty(msg) ? getResources().getString(R.string.network_error_please_check) : msg,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ties playback to the activity's lifecycle: playback resumes here and pauses in onPause.
        videoPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public void onBackPressed() {
        // The back key also goes through onKeyDown, which ends the session before the default back
        // handling runs.
        videoPlayer.release();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        videoPlayer.release();

        // Only unregistered when initEarPhone created the receiver.
        if (headSetPlugListener != null)
            unregisterReceiver(headSetPlugListener);

        // unbindService throws when nothing is bound; that method catches the exception, so this
        // call is harmless when the service never connected.
        unRegisterEarphoneSpeedService();

        if (audioManager != null && mediaButtonReceiver != null)
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        // stopTimer may already have cancelled the timer and set it to null, so the check avoids a
        // second cancel.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
        }
    }

    /**
     * Timer runs this on its own background thread, so the work is posted to the UI thread, which
     * is the only thread that can touch the views.
     */
    private class ElapsedTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The count is formatted as a time on the epoch, so 75 s shows "01:15" and the
                    // display wraps to 00:00 after 59:59. Formatting in UTC keeps minutes and
                    // seconds independent of the device time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // The increment happens inside the UI runnable, so every read and write of the
                    // counter takes place on the main thread.
                    elapsedSeconds++;
                    timeView.setText(sdf.format(new Date(
                            elapsedSeconds * 1000)));
                }
            });
        }
    }

    /**
     * 视频播放器监听事件
     */
    private PlayerController playerControl = new PlayerController() {
        @Override
        public void onError() {
            showErrorToast(null);

        }

        @Override
        public void onBackClicked() {

            // In landscape the first back tap only rotates the screen to portrait; a tap in
            // portrait closes the activity.
            if (OrientationUtils.getOrientation(BicycleVideoActivity.this) == OrientationUtils.ORIENTATION_LANDSCAPE) {
                OrientationUtils.setOrientation(BicycleVideoActivity.this,
                        OrientationUtils.ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        }

        @Override
        public void onLoadFailed() {
            showErrorToast("");
        }
    };

    @Override
    public void OnColorChanged(int color) {

    }

    @Override
    public void connectEarphone() {

        DebugLog.logDebug("@@@@@@@@@@@@@@");
        // Records that a headset is plugged in; it does not restart a session.
        earphoneConnected = true;
    }

    @Override
    public void disconnectEarphone() {

        DebugLog.logDebug("@@@@!!!!!!");
        earphoneConnected = false;
        // Pulling the earphone out ends the session, because the speed readings stop once the
        // earphone is gone.
        endSession();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The default handling still runs afterwards, so the session is ended and then the
            // usual back behaviour follows.
            endSession();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * @see com.android.ks.orange.service.EarphoneSpeedService.EarphoneListener#onSportData (double,
     * int)
     */
    @Override
    public void onSportData(final double speed, final int rotations) {

        // Stored before the mode check so the fallback speed is available even when the display is
        // not updated.
        lastSpeed = speed;
        if (sportMode == 1) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Distance is rotations × π / 1000. For example, 100 rotations give about
                    // 0.314.
                    double distance = rotations
                            * Math.PI / 1000.0;
                    // Calorie scales with weight. With the default 60 and 100 rotations it is
                    // 60 × π × 100 / 1000 × 0.4 ≈ 7.54.
                    double calorie = weight
                            * Math.PI
                            * rotations
                            / 1000.0
                            * 0.4;
                    // Kept in fields because endSession, buildRecordUrl and uploadCompletion read
                    // these strings rather than working them out again.
                    calorieText = AppUtils.integerFormat.format(calorie);
                    mileageText = AppUtils.twoDecimalFormat.format(distance);

                    if (speed > maxSpeed) {
                        maxSpeed = speed;
                    }
                    // Shows the raw double, so 12 displays as "12.0".
                    speedView.setText(speed + "");
                    kcalView.setText(calorieText);
                    distanceView.setText(mileageText);
                    circleView.setText(rotations + "");

                }
            });
        }
    }

    /**
     * 更新耳机速度信息并将数据缓存到本地
     *
     * @param rotations 圈数
     * @param speed     速度
     */
    private void onSpeedData(int rotations, double speed) {
        // Uses the same distance and calorie formulas as onSportData, but also caches speed
        // samples; uiHandler calls it for messages whose what is 1.
        double distance = rotations * Math.PI / 1000.0;
        double calorie = weight * Math.PI
                * rotations
                / 1000.0
                * 0.4;

        if (speed > maxSpeed) {
            maxSpeed = speed;
        }

        speedView.setText(speed + "");
        // Passes rotations × π truncated, 1000 times the displayed distance: 100 rotations give
        // 314.
        insertEarphoneSpeedData(((int) (rotations * Math.PI)), speed);
        kcalView.setText(AppUtils.integerFormat.format(calorie));
        distanceView.setText(AppUtils.twoDecimalFormat.format(distance));
        circleView.setText(rotations + "");
    }

    /**
     * 将实时速度结果缓存到数据库中
     *
     * @param speedResult 实时速度
     */
    public void insertEarphoneSpeedData(int distance, double speedResult) {
        try {
            // 314 / 100 gives bucket 3. A row is cached only when the bucket is at least 1 and
            // differs from the last one, so below 100 (31 rotations give 97, 32 give 100) nothing
            // is stored, and at most one row is stored per 100 units.
            int nowSpeedBucket = distance / 100;
            if (nowSpeedBucket >= 1 && nowSpeedBucket != lastSpeedBucket) {
                lastSpeedBucket = distance / 100;
                // New entity and JSON objects are made for each sample, so rows already handed to
                // the cache are not changed afterwards.
                speedEntity = new SportCacheDataEntity();
                heartRateEntity = new SportCacheDataEntity();
                speedJson = new JSONObject();
                heartRateJson = new JSONObject();
                speedJson.put("time", DateUtils.getCurrentIsoDateTime());
                speedJson.put("data", speedResult + "");
                speedEntity.setData_cache(speedJson.toString());
                // Rows from this path are tagged device type "11", and the heart-rate lookup below
                // uses the same tag.
                speedEntity.setDevice_type("11");
                speedEntity.setSensor_type("sensor_speed");
                speedEntity.setStart_time(startTime);
                speedEntity.setUpload_flag(0);
                speedEntity.setDetailUrl(detailUrlBuilder == null ? "null" : detailUrlBuilder
                        .toString());
                cacheDao.insertCache(speedEntity);

                List<SportCacheDataEntity> heartRates = cacheDao.queryUnuploaded(
                        "11", "sensor_heartrate",
                        startTime);
                // 如果没有心率数据，将心率设置为-1
                if (heartRates == null || heartRates.size() == 0) {

                    // The heart-rate placeholder with data "-1" is written only when the lookup
                    // found no heart-rate row for this session.
                    heartRateJson.put("time", DateUtils.getCurrentIsoDateTime());
                    heartRateJson.put("data", "-1");
                    heartRateEntity.setData_cache(heartRateJson.toString());
                    heartRateEntity.setDevice_type("11");
                    heartRateEntity.setSensor_type("sensor_heartrate");
                    heartRateEntity.setUpload_flag(0);
                    heartRateEntity.setStart_time(startTime);
                    cacheDao.insertCache(heartRateEntity);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束运动
     */
    private void endSession() {
        // uploadSession runs first so detailUrlBuilder exists before the summary reads it; its
        // finish() only asks the activity to close, so the rest of this method still runs.
        uploadSession();
        try {
            endTime = DateUtils.getCurrentDateTimeString();
            // Stops the clock but leaves elapsedSeconds alone, so the summary below still gets the
            // full count.
            stopTimer(); // 停止计时器
            JSONObject object = new JSONObject();
            DebugLog.logDebug(elapsedSeconds + " AAAA");
            object.put("modelId", "00");
            object.put("sumMileage", mileageText);
            object.put("sumCalorie", calorieText);
            object.put("sumDuration", elapsedSeconds);
            object.put("startTime", DateUtils.toIsoDateTime(startTime)); // 开始时间
            // The end time is read again from the clock here rather than taken from the endTime
            // field set just above.
            object.put("endTime",
                    DateUtils.toIsoDateTime(DateUtils.getCurrentDateTimeString())); // 结束时间
            if (detailUrlBuilder != null)
                object.put("detailUrl", detailUrlBuilder.toString());
            // The summary is cached as device "4", type "spinning_complete_type"; uploadCompletion
            // deletes this row once the server accepts the completion post.
            completeEntity = new SportCacheDataEntity();
            completeEntity.setDetailUrl(detailUrlBuilder == null ? "" : detailUrlBuilder.toString());
            completeEntity.setData_cache(object.toString());
            completeEntity.setDevice_type("4");
            completeEntity.setSensor_type("spinning_complete_type");
            completeEntity.setStart_time(startTime);
            completeEntity.setUpload_flag(0);
            cacheDao.insertCache(completeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // Resets the service counters and the speed bucket together so a later distance count
        // starts again from zero, and puts the clock display back to 00:00.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (speedService != null) {
            speedService.resetCounters();
        }
        lastSpeedBucket = 0;
        timeView.setText("00:00");
    }

    /**
     * 上传数据
     */
    private void uploadSession() {
        // endTime is kept in a field because uploadCompletion, started later from an upload
        // thread, gets it as its end time.
        endTime = DateUtils.getCurrentDateTimeString();
        // Two successful uploads from this call start the completion post, so the count starts
        // from zero on every ending.
        uploadCount = 0;
        double duration = elapsedSeconds; // 总计时秒数
        // Builds the detail URL from the current totals; the call also sets maxSpeed back to 0.
        detailUrlBuilder = buildRecordUrl(DateUtils.toChineseMonthDayTime(startTime), duration,
                "4", mileageText, calorieText, maxSpeed);
        // 获取本地缓存的速度和心跳
        List<SportCacheDataEntity> speedCache = cacheDao
                .queryUnuploaded("4",
                        "sensor_speed", startTime);
        // Rows here are read under device type "4".
        List<SportCacheDataEntity> heartRateCache = cacheDao
                .queryUnuploaded("4",
                        "sensor_heartrate", startTime);
        try {
            insertFallbackSpeed(speedCache); // 如果没有缓存的速度数据，将最后一次速度写入
            // 更新speedCache和heartRateCache
            speedCache = cacheDao.queryUnuploaded("4",
                    "sensor_speed", startTime);
            // Both lists are read again after the fallback insert so the new speed row and
            // heart-rate placeholder are included; a JSONException keeps the first lists instead.
            heartRateCache = cacheDao.queryUnuploaded("4",
                    "sensor_heartrate", startTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each cached row's data_cache string is parsed back into a JSON object and collected into
        // one array per sensor type.
        if (speedCache != null && speedCache.size() > 0) {
            JSONArray array = new JSONArray();
            try {
                for (SportCacheDataEntity entity : speedCache) {
                    array.put(new JSONObject(entity.getData_cache()));
                }
                // The upload runs on its own thread, so this method goes on to finish() without
                // waiting for the result.
                uploadRecordData(array, "sensor_speed", 1);
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }
        if (heartRateCache != null
                && heartRateCache.size() > 0) {
            JSONArray array = new JSONArray();
            try {
                for (SportCacheDataEntity entity : heartRateCache) {
                    array.put(new JSONObject(entity.getData_cache()));
                }
                uploadRecordData(array, "sensor_heartrate", 1);
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }
        finish();
    }

    /**
     * 构造将要上传的数据
     *
     * @param start      同一次运动的开始时间标志
     * @param duration   此次运动持续的总时间，单位秒
     * @param type       上传类型
     * @param mileage    此次自行车运动的总里程
     * @param kCal       此次自行车运动的消耗的总热量
     * @param maxV       最大速度
     * @return 运动记录详情地址
     */
    private @NonNull
    StringBuilder buildRecordUrl(String start, double duration, String type,
                                          String mileage, String kCal, double maxV) {
        // The base URL goes through ServerConfig.host, and every text value is URL-encoded before
        // it is appended.
        StringBuilder detailUrlBuilder = new StringBuilder(
                ServerConfig.host("http://records.example/bike_record"));
        detailUrlBuilder.append("?type=" + AppUtils.urlEncode(type));
        detailUrlBuilder.append("&a=" + AppUtils.urlEncode(AppPrefs.getInstance().getAccountId())); // userID
        detailUrlBuilder.append("&b="
                + AppUtils.urlEncode(CacheManager.getInstance().getString("nickName"))); // 昵称
        detailUrlBuilder.append("&c=" + AppUtils.urlEncode(mileage)); // 公里数
        detailUrlBuilder.append("&d=" + AppUtils.urlEncode(start));// 时间
        detailUrlBuilder.append("&f=" + AppUtils.urlEncode(kCal));
        // Average speed is mileage divided by hours: "1.57" over 600 s gives 1.57 / (600 / 3600) =
        // 9.42, formatted to one decimal as 9.4; with zero seconds the division gives Infinity, or
        // NaN when mileage is also 0.
        detailUrlBuilder.append("&g="
                + AppUtils.oneDecimalFormat.format(Double.parseDouble(mileage)
                / (duration / 3600.0)));
        detailUrlBuilder.append("&i=" + AppUtils.oneDecimalFormat.format(maxV));
        detailUrlBuilder.append("&j=" + AppUtils.urlEncode(DateUtils.formatElapsedSeconds(duration)));
        // This compares references; the only caller passes the literal "4", and identical string
        // literals are the same interned object, so for that call the three zero parameters are
        // added.
        if (type == "4") {
            detailUrlBuilder.append("&u=0");
            detailUrlBuilder.append("&v=0");
            detailUrlBuilder.append("&w=0");
        }
        detailUrlBuilder.append("&x="
                + AppUtils.urlEncode(CacheManager.getInstance().getString(
                "imageUrl"))); // 头像
        // Side effect: resetting here makes each built URL cover only the speeds seen since the
        // last build.
        maxSpeed = 0;
        return detailUrlBuilder;
    }

    /**
     * 如果数据库中没有采集到的速度数据，那么我们把当前的速度数据统一记为本次速度
     *
     * @param speedCache 数据库中保存的有关本次（Start_time）运动的速度数据，通过Start_time识别
     * @throws JSONException
     */
    private void insertFallbackSpeed(List<SportCacheDataEntity> speedCache) throws JSONException {
        // Writes a single speed row only when the session has no cached speed rows and a speed
        // above 0 was ever reported, so uploadSession has at least one sample to send.
        if (speedCache == null || speedCache.size() == 0) {

            if (lastSpeed > 0) {
                speedEntity = new SportCacheDataEntity();
                heartRateEntity = new SportCacheDataEntity();
                speedJson = new JSONObject();
                heartRateJson = new JSONObject();
                speedJson.put("time", DateUtils.getCurrentIsoDateTime());
                speedJson.put("data", lastSpeed + "");
                speedEntity.setData_cache(speedJson.toString());
                // Tagged "4", the same device type that uploadSession reads, so the row is picked
                // up when the lists are read again.
                speedEntity.setDevice_type("4");
                speedEntity.setSensor_type("sensor_speed");
                speedEntity.setStart_time(startTime);
                speedEntity.setUpload_flag(0);
                cacheDao.insertCache(speedEntity);

                List<SportCacheDataEntity> heartRates = cacheDao.queryUnuploaded(
                        "4", "sensor_heartrate",
                        startTime);
                // The "-1" heart-rate placeholder is added only when no heart-rate row for this
                // session exists under "4".
                if (heartRates == null || heartRates.size() == 0) {

                    heartRateJson.put("time", DateUtils.getCurrentIsoDateTime());
                    heartRateJson.put("data", "-1");
                    heartRateEntity.setData_cache(heartRateJson.toString());
                    heartRateEntity.setDevice_type("4");
                    heartRateEntity.setSensor_type("sensor_heartrate");
                    heartRateEntity.setUpload_flag(0);
                    heartRateEntity.setStart_time(startTime);
                    cacheDao.insertCache(heartRateEntity);
                }
            }
        }
    }

    /**
     * 上传运动数据
     *
     * @param records 本次从数据库中获取到的所有数据
     * @param type       需要上传的数据类型（速度，心率）
     */
    private void uploadRecordData(final JSONArray records,
                                  final String type, final int deviceType) {
        // Network calls happen on a new thread, so this method returns at once and the results
        // only change fields and the cache.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject recordObject = new JSONObject();
                    // This request body is only used to create the record; the samples are posted
                    // separately once an id exists.
                    recordObject.put("deviceId", "4");
                    recordObject.put("type", "4");
                    recordObject.put("userId", AppPrefs.getInstance().getAccountId());
                    recordObject.put("time", DateUtils.getCurrentIsoDateTime());
                    // 获取此次运动对应的id，以便接下来上传数据
                    synchronized (BicycleVideoActivity.this) {
                    // Locking on the activity makes the two upload threads started by one ending
                    // take turns, so the second finds the id the first stored and does not create
                    // another record.
                    if (TextUtils.isEmpty(recordId)) {
                        // The create response is parsed as JSON; when "id" is absent, optString
                        // gives an empty string and the sample post below is skipped.
                        String result = HttpClientManager.postJsonBodyStatic(ApiUrls.RECORD_CREATE_URL
                                + AppPrefs.getInstance().getAccessTokenPwd(), recordObject);
                        DebugLog.logDebug("QQQQ   675 " + result);
                        JSONObject object = new JSONObject(result);
                        if (object != null) {
                            recordId = object.optString("id");
                        }
                    }
                    }
                    if (!TextUtils.isEmpty(recordId)) {
                        // Sends the samples to the path for their sensor type under the record id;
                        // the result is parsed as an integer status code.
                        String result = HttpClientManager.postJsonArrayStatic(
                                ApiUrls.RECORD_DATA_URL + type + "/"
                                        + recordId + "?access_token="
                                        + AppPrefs.getInstance().getAccessTokenPwd(), records);
                        DebugLog.logDebug("QQQQ   699 " + result);
                        int code = Integer.parseInt(result);
                        // 200 through 300 inclusive counts as success.
                        if (code >= 200 && code <= 300) {
                            synchronized (BicycleVideoActivity.this) {
                            // Counting and deleting under the same lock lets each thread see the
                            // other's count; when only one list was sent, the count stays at 1 and
                            // the completion post is not started from here.
                            uploadCount++;
                            // Callers here pass 1, so the uploaded rows are deleted under device
                            // type "4" for this session.
                            cacheDao.deleteCache(deviceType == 1 ? "4"
                                    : "11", type, startTime);
                            if (uploadCount >= 2) {
                                uploadCount = 0;
                                uploadCompletion(mileageText, calorieText, "0", startTime,
                                        endTime);
                            }
                            }
                        }
                    }
                } catch (Exception e1) {
                    // Any failure, such as a result that is not a number, closes the activity
                    // without retrying.
                    finish();
                }
            }
        }).start();
    }

    /**
     * 发送完成态
     *
     * @param sumMileage 总里程
     * @param sumCalorie 总卡路里
     * @param duration   运动总时间
     *                   开始时间和结束时间
     */
    private void uploadCompletion(final String sumMileage,
                                  final String sumCalorie, final String duration,
                                  final String startTime, final String endTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject recordObject = null;
                try {
                    recordObject = new JSONObject();
                    recordObject.put("deviceId", "4");
                    recordObject.put("type", "4");
                    recordObject.put("userId", AppPrefs.getInstance().getAccountId());
                    recordObject.put("time", DateUtils.getCurrentIsoDateTime());

                    String result = null;
                    // Without a record id there is nothing to complete, so the thread ends quietly
                    // and the cached summary row stays.
                    if (TextUtils.isEmpty(recordId)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("modelId", "00");// 运动模式标示符
                    jsonObject.put("sumMileage", sumMileage);
                    jsonObject.put("sumCalorie", sumCalorie);
                    // The duration sent comes from the elapsedSeconds field, not from the duration
                    // parameter.
                    jsonObject.put("sumDuration", elapsedSeconds);
                    jsonObject.put("startTime", DateUtils.toIsoDateTime(startTime)); // 开始时间
                    jsonObject.put("endTime", DateUtils
                            .toIsoDateTime(endTime == null ? DateUtils.getCurrentDateTimeString() : endTime));
                    if (detailUrlBuilder != null)
                        jsonObject
                                .put("detailUrl", detailUrlBuilder.toString());
                    try {
                        result = HttpClientManager.postJsonValue(ApiUrls.RECORD_COMPLETE_URL + recordId
                                + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd(), jsonObject);
                        DebugLog.logDebug("QQQQ   757 " + result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the POST threw IOException, result is still null. parseInt then throws,
                    // and the outer catch clears recordId.
                    int code = Integer.parseInt(result);
                    // On success the cached completion row for this session is deleted and the
                    // activity closes.
                    if (result != null && (code >= 200 && code <= 300)) {
                        cacheDao.deleteCache("4",
                                "spinning_complete_type", startTime);
                        finish();
                    }

                } catch (Exception e1) {
                    // Clearing the id means any later upload starts by creating a new record.
                    recordId = null;
                    finish();
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 启动耳机速度服务
     */
    private void startSpeedService() {
        DebugLog.logDebug("400000   " + HeadSetPlugListenner.connected);
        // Binding is the only step; speed data starts to arrive after onServiceConnected registers
        // this activity as listener.
        registerEarphonSpeedService();
    }

    /**
     * 绑定耳机服务
     */
    public void registerEarphonSpeedService() {
        try {
            // Unbinds any earlier binding first so repeated calls do not leave two bindings; the
            // unbind failure when nothing is bound is caught inside that method.
            unRegisterEarphoneSpeedService();
            // BIND_AUTO_CREATE starts the service if it is not running; the connection callback
            // comes later, not during this call.
            bindService(new Intent(BicycleVideoActivity.this,
                            EarphoneSpeedService.class), serviceConnection,
                    BIND_AUTO_CREATE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 解绑耳机服务
     */
    public void unRegisterEarphoneSpeedService() {
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 打开应用详情设置页
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API level 9 the application-details screen is opened by a package URI; on level 8
        // and below the installed-app details component is named directly, with the package passed
        // as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(),
                    null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        // FLAG_ACTIVITY_NEW_TASK is set above, so the settings screen opens in its own task.
        context.startActivity(intent);
    }

    /**
     * 初始化耳机插拔监听事件
     */
    public void initEarPhone() {
        try {
            headSetPlugListener = new HeadSetPlugListenner();
            IntentFilter intentFilter = new IntentFilter();
            // ACTION_HEADSET_PLUG is a sticky broadcast, so the current plug state can be
            // delivered as soon as the receiver is registered.
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headSetPlugListener, intentFilter);
            headSetPlugListener.setListener(this);

            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mediaButtonReceiver = new ComponentName(getPackageName(),
                    MediaButtonReceiver.class.getName());
            // Sends headset media button presses to MediaButtonReceiver; onDestroy unregisters the
            // same component.
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 主线程对数据进行处理，避免直接在非主线程中直接进行UI更改
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles only what == 1, with the rotation count in arg1 and the speed as the text of
            // obj; other message codes are ignored.
            if (msg.what == 1) {
                onSpeedData(msg.arg1, Double.parseDouble(msg.obj.toString()));
            }
        }
    };
}
