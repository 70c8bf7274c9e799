/*
 * Turns microphone input into cycling speed, revolution count and distance, then caches those
 * values and uploads them. onCreate opens an AudioRecord and starts one RecordThread. That thread
 * reads PCM blocks, counts peaks above a threshold, smooths speed over the last five peaks and
 * reports to the SportDataListener that a client sets through the binder. While SportGameActivity
 * is active, each new whole bucket of totalDistance/100 stores a speed row and a heart-rate row
 * through UploadCacheDao. uploadCachedData posts both cached sensor series on background threads,
 * and the session summary is posted only after both uploads answer 201.
 */
package com.android.ks.orange.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.ks.orange.activity.BicycleActivity;
import com.android.ks.orange.activity.BicycleVideoActivity;
import com.android.ks.orange.activity.SportGameActivity;
import com.android.ks.orange.bean.SportCacheDataEntity;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.storage.UploadCacheDao;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.net.ServerConfig;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service that listens on the microphone. While BicycleActivity is alive with lineStatus 2,
 * or while BicycleVideoActivity or SportGameActivity listens, each loud peak counts as one
 * revolution. Speed and count go to the listener, and the distance drives cached sensor rows that
 * are uploaded later.
 */
public class EarphoneSpeedService extends Service {
    /**
     * Mono 16-bit PCM at 44.1 kHz; initRecorder passes the same three values to getMinBufferSize,
     * so the buffer size matches the recorder format.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Stride of the peak scan: only every fourth short of audioBuffer is inspected, and
     * readCount/4 limits how many are checked, so readCount 3584 inspects 896 positions at indices
     * 0, 4, …, 3580.
     */
    private static final int BYTES_PER_FRAME = 4;

    private static final int SPEED_TIMEOUT_MS = 30000;
    private static final float SPEED_SCALE = 20.0F;
    /**
     * Scan cursors of the record loop; they are kept as fields and reset at the start of every
     * block.
     */
    int sampleIndex;
    int byteOffset;
    /**
     * stepCount × π × speedMultiple, updated on every counted peak; it feeds the cache buckets and
     * the uploaded sumMileage.
     */
    private double totalDistance;
    /**
     * The same product but using SportGameActivity.speedMultiple, and updated only while a
     * listener is attached; uploadSportSummary uses it for calories and the detailUrl distance.
     */
    private double distance;
    private AudioRecord audioRecord;
    /**
     * Serves both as the guard against a second RecordThread and as the loop's stop flag;
     * volatile, so a write from onUnbind or onDestroy is seen by the record thread.
     */
    private volatile boolean recording = false;
    private int bufferSize;
    /**
     * A sampled short must be strictly greater than this value to count as a peak.
     */
    private int amplitudeThreshold = 11000;
    short[] audioBuffer;
    private int stepCount = 0;
    private int lastStepCount = 0;
    /**
     * Time of the last counted peak, or of the first loop pass after a start or reset; together
     * with lastStepCount it drives the 3-second idle report of speed 0.
     */
    private long lastTickTime;
    private int spareCounter = 0;
    private SportDataListener sportDataListener;
    /**
     * Sliding window of at most five instant speeds; averageSpeed is their mean, rounded to one
     * decimal.
     */
    private List<Double> speedSamples = new ArrayList<Double>();
    private double averageSpeed = 0;
    /**
     * Number of sensor uploads that answered 201 in the current round; it is changed under the
     * service lock and reset when it reaches 2, and also by uploadCachedData.
     */
    private int uploadRoundCount = 0;
    /**
     * Copied from SportGameActivity.speedMultiple on every loop pass while that activity is
     * active; otherwise it keeps its last value, which starts at 1.
     */
    private float speedMultiple = 1;
    /**
     * Formats a value to one decimal place; the string is parsed back, so speeds are stored
     * already rounded.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#####0.0");
    private UploadCacheDao sportCacheDao;
    private SportCacheDataEntity speedEntity, heartRateEntity;
    private JSONObject speedData, heartRateData;
    /**
     * Last whole value of totalDistance/100 that triggered saveCacheData, so each bucket is cached
     * only once.
     */
    private double lastKmBucket;
    /**
     * Id returned by the record-create call in uploadSensorData; each sensor upload overwrites it,
     * and uploadSportSummary needs it to build the completion URL.
     */
    private String recordId;
    private IBinder binder = new LocalBinder();
    /**
     * Time of the previous counted peak; it stays 0 until the first peak, so the first measured
     * interval runs from the epoch and the first speed rounds to 0.0.
     */
    public long lastPeakTime = 0;

    /**
     * onBind returns this binder, so a client in the same process can call getService and then
     * call setSportDataListener, resetCounters or uploadCachedData directly.
     */
    public class LocalBinder extends Binder {
        public EarphoneSpeedService getService() {
            return EarphoneSpeedService.this;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called on the record thread, not the main thread, with the smoothed speed and the running
     * count.
     */
    public interface SportDataListener {
        public void onSportData(double currentSpeed, int stepCount);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initRecorder();
    }

    /**
     * Called from onCreate; the size from getMinBufferSize is used both as the recorder's buffer
     * and as the length of audioBuffer read on each pass.
     */
    public void initRecorder() {
        sportCacheDao = new UploadCacheDao(getApplicationContext());
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        startRecording();
    }

    public void startRecording() {
        startRecordThread(audioRecord, bufferSize);
    }

    /**
     * Starts a thread only when recording is false; after onUnbind or an exception clears the
     * flag, startRecording reuses the same AudioRecord.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startRecordThread(AudioRecord audioRecord, int bufferSize) {
        if (!recording) {
            recording = true;
            new RecordThread(audioRecord, bufferSize).start();
        }
    }

    class RecordThread extends Thread {
        private AudioRecord recorder;
        private int size;

        public RecordThread(AudioRecord mRecord, int mSize) {
            this.recorder = mRecord;
            this.size = mSize;
        }

        @Override
        public void run() {
            try {
                // A field rather than a local, so the scan below reads the same array; its length
                // equals size.
                audioBuffer = new short[size];
                recorder.startRecording();
                // When the condition below is false, nothing is read and the loop waits 20 ms
                // before going round again.
                while (recording) {
                    // The first pass after a start or after resetCounters seeds the idle timer.
                    if (lastTickTime == 0) {
                        lastTickTime = System.currentTimeMillis();
                    }


                    // When no new peak has come for more than 3 s, speed 0 is reported with the
                    // unchanged count; this repeats on every loop pass until a peak arrives, and
                    // distance is refreshed from the count each time.
                    if (lastStepCount == stepCount && (System.currentTimeMillis() - lastTickTime > 3000)
                            && lastTickTime != 0) {
                        if (null != sportDataListener) {
                            sportDataListener.onSportData(0, stepCount);
                            distance = (double) stepCount * Math.PI * SportGameActivity.speedMultiple;
                        }
                    }

                    if (SportGameActivity.getInstance() != null && SportGameActivity.getInstance().isActive) {
                        speedMultiple = SportGameActivity.speedMultiple;
                    }

                    if ((BicycleActivity.getInstance() != null && BicycleActivity.getInstance().isAlive
                            && BicycleActivity.lineStatus == 2) || sportDataListener instanceof BicycleVideoActivity
                            || sportDataListener instanceof SportGameActivity) {
                        // A negative error code from read makes the array allocation throw. The
                        // outer catch then ends the thread and clears recording, so
                        // startRecordThread can start another one.
                        int readCount = recorder.read(audioBuffer, 0, size);
                        // Holds one slot per inspected position; only the peak values are written
                        // into it.
                        short[] shorts = new short[readCount / BYTES_PER_FRAME];
                        sampleIndex = 0;
                        byteOffset = 0;
                        // Visits indices 0, 4, 8, … and stops after shorts.length checks or at the
                        // end of audioBuffer, whichever comes first.
                        while ((sampleIndex < shorts.length) && (byteOffset < audioBuffer.length)) {
                            if (audioBuffer[byteOffset] > amplitudeThreshold) {
                                shorts[sampleIndex] = audioBuffer[byteOffset];
                                // A peak above the threshold counts as one revolution, at most once per 200 ms
                                if (System.currentTimeMillis() - lastPeakTime > 200) {
                                    stepCount++;
                                    lastStepCount = stepCount;
                                    // For example, stepCount 10 with speedMultiple 1 gives 10 ×
                                    // 3.1416 = 31.4.
                                    totalDistance = (double) stepCount * Math.PI * speedMultiple;
                                    lastTickTime = System.currentTimeMillis();

                                    double peakIntervalMs = (System.currentTimeMillis() - lastPeakTime);
                                   // Speed is 3600 × π × speedMultiple over the interval in ms, so
                                   // a 500 ms interval with multiple 1 gives 22.6; because the
                                   // interval always exceeds 200 ms, the value stays below 56.5
                                   // per unit of multiple.
                                   double instantSpeed = Double.parseDouble(decimalFormat.format(3600 * Math.PI * speedMultiple / peakIntervalMs));

                                    
                                    // Keeps the five most recent speeds and drops the oldest when
                                    // a sixth arrives.
                                    if(speedSamples.size() < 5) {
                                        speedSamples.add(instantSpeed);
                                    }else {
                                        speedSamples.remove(0);
                                        speedSamples.add(instantSpeed);
                                    }
                                    
                                    double speedTotal = 0;
                                    for(double speed : speedSamples) {
                                        speedTotal += speed;
                                    }
                                    // For example, a window of 20.1, 22.6 and 21.0 sums to 63.7,
                                    // and 63.7 / 3 = 21.23 becomes 21.2.
                                    averageSpeed = Double.parseDouble(decimalFormat.format(speedTotal / speedSamples.size()));
                                    if (null != sportDataListener) {
                                        sportDataListener.onSportData(averageSpeed, stepCount);
                                        distance = (double) stepCount * Math.PI * SportGameActivity.speedMultiple;
                                    }

                                    if (SportGameActivity.getInstance() != null
                                            && SportGameActivity.getInstance().isActive) {
                                        // For example, totalDistance 314.16 gives bucket 3;
                                        // nothing is cached until totalDistance reaches 100, and
                                        // each new bucket number writes one pair of rows.
                                        int currentKm = (int) (totalDistance / 100.0);
                                        if (currentKm >= 1 && currentKm != lastKmBucket) {
                                            lastKmBucket = (int) (totalDistance / 100.0);
                                            saveCacheData(averageSpeed);
                                        }
                                    }
                                    // Set after the speed calculation, so the interval above
                                    // always measures from the previous counted peak.
                                    lastPeakTime = System.currentTimeMillis();
                                }
                            }
                            sampleIndex++;
                            byteOffset = sampleIndex * BYTES_PER_FRAME;
                        }
                    } else {
                        Thread.sleep(20);
                    }
                }
                // Reached only after recording becomes false; the recorder is stopped but kept for
                // a later thread, and only onDestroy releases it.
                recorder.stop();
            } catch (Exception e) {
                recording = false;
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears only the count and the idle timer. totalDistance, speedSamples, lastPeakTime and
     * lastKmBucket keep their values.
     */
    public void resetCounters() {
        stepCount = 0;
        lastStepCount = 0;
        lastTickTime = 0;
    }

    /**
     * Writes two rows with upload_flag 0 under device type "12" and
     * SportGameActivity.sportStartTime: one holds the speed value and one a heart-rate value of
     * "-1". uploadCachedData selects rows by exactly these keys. Any exception is only printed, so
     * the speed row may already be stored when the heart-rate insert fails.
     */
    private void saveCacheData(double recordData) {
        try {
            speedEntity = new SportCacheDataEntity();
            heartRateEntity = new SportCacheDataEntity();
            speedData = new JSONObject();
            heartRateData = new JSONObject();
            speedData.put("time", DateUtils.getCurrentIsoDateTime());
            speedData.put("data", recordData);
            speedEntity.setData_cache(speedData.toString());
            speedEntity.setDevice_type("12");
            speedEntity.setSensor_type("sensor_speed");
            speedEntity.setStart_time(SportGameActivity.sportStartTime);
            speedEntity.setUpload_flag(0);
            speedEntity.setType("1");
            sportCacheDao.insertCache(speedEntity);

            heartRateData.put("time", DateUtils.getCurrentIsoDateTime());
            heartRateData.put("data", "-1");
            heartRateEntity.setData_cache(heartRateData.toString());
            heartRateEntity.setDevice_type("12");
            heartRateEntity.setSensor_type("sensor_heartrate");
            heartRateEntity.setUpload_flag(0);
            heartRateEntity.setStart_time(SportGameActivity.sportStartTime);
            heartRateEntity.setType("1");
            sportCacheDao.insertCache(heartRateEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the round count, then for each non-empty series builds a JSON array from every row's
     * data_cache and passes it to uploadSensorData. A row that is not valid JSON stops only its
     * own series. The summary follows only when both series upload in the same round.
     */
    public void uploadCachedData() {
        uploadRoundCount = 0;
        List<SportCacheDataEntity> speedList = sportCacheDao.queryUnuploaded("12",
                "sensor_speed", SportGameActivity.sportStartTime);
        List<SportCacheDataEntity> heartRateList = sportCacheDao.queryUnuploaded(
                "12", "sensor_heartrate",
                SportGameActivity.sportStartTime);
        if (null != speedList && speedList.size() > 0) {
            JSONArray array = new JSONArray();
            try {
                for (SportCacheDataEntity recordEntity : speedList) {
                    array.put(new JSONObject(recordEntity.getData_cache()));
                }
                uploadSensorData(array, "sensor_speed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (null != heartRateList && heartRateList.size() > 0) {
            JSONArray array = new JSONArray();
            try {
                for (SportCacheDataEntity recordEntity : heartRateList) {
                    array.put(new JSONObject(recordEntity.getData_cache()));
                }
                uploadSensorData(array, "sensor_heartrate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On its own thread, creates a record, then posts the array to that record under sensorType.
     * Only the answer "201" counts as success: the rows for this sensor and start time are then
     * deleted, and the second success of a round sends the summary, with blank start or end times
     * replaced by the current time.
     */
    private void uploadSensorData(final JSONArray data, final String sensorType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject upload_control_parameter = new JSONObject();
                    upload_control_parameter.put("deviceId", "-1");
                    upload_control_parameter.put("type", "12");
                    upload_control_parameter.put("userId", AppPrefs.getInstance().getAccountId());
                    upload_control_parameter.put("time", DateUtils.getCurrentIsoDateTime());
                    String upload_control_url = ApiUrls.RECORD_CREATE_URL + AppPrefs.getInstance().getAccessToken();
                    String resultStr = HttpClientManager.postJsonBodyStatic(upload_control_url, upload_control_parameter);
                    if (!TextUtils.isEmpty(resultStr)) {
                        JSONObject returnObject = new JSONObject(resultStr);
                        if (null != returnObject) {
                            recordId = returnObject.optString("id");
                            if (!TextUtils.isEmpty(recordId)) {
                                String uploadResult = HttpClientManager.postJsonArrayStatic(
                                        ApiUrls.RECORD_DATA_URL + sensorType + "/" + recordId + "?access_token="
                                                + AppPrefs.getInstance().getAccessToken(), data);
                                if ("201".equals(uploadResult)) {
                                    boolean bothDone;
                                    synchronized (EarphoneSpeedService.this) {
                                        // The two sensor threads can finish at the same time; the
                                        // lock ensures exactly one of them sees the count reach 2
                                        // and sends the summary.
                                        bothDone = ++uploadRoundCount >= 2;
                                        if (bothDone) {
                                            uploadRoundCount = 0;
                                        }
                                    }
                                    sportCacheDao.deleteCache("12", sensorType,
                                            SportGameActivity.sportStartTime);
                                    if (bothDone) {
                                        String startTime = SportGameActivity.sportStartTime;
                                        String endTime = SportGameActivity.sportEndTime;
                                        if (TextUtils.isEmpty(startTime)) {
                                            startTime = DateUtils.getCurrentDateTimeString();
                                        }
                                        if (TextUtils.isEmpty(endTime)) {
                                            endTime = DateUtils.getCurrentDateTimeString();
                                        }

                                        uploadSportSummary(startTime, endTime);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Runs on its own thread and posts only when recordId is set; it parses obj[17] of the user
     * data as weight for the calorie figure.
     */
    private void uploadSportSummary(final String startTime, final String endTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SportsDao dao = new SportsDao();
                    Object obj[] = dao.getUserData();
                    double weight=Double.parseDouble(obj[17].toString());
                    // For example, weight 60 and distance 3141.6 give 60 × 3.1416 × 0.4 =
                    // 75.4, stored as 75.
                    int calorie = (int) (weight * (distance / 1000) * 0.4f);
                    JSONObject upload_control_parameter = new JSONObject();
                    upload_control_parameter.put("deviceId", "-1");
                    upload_control_parameter.put("type", "12");
                    upload_control_parameter.put("userId", AppPrefs.getInstance().getAccountId());
                    upload_control_parameter.put("time", DateUtils.getCurrentIsoDateTime());
                    if (!TextUtils.isEmpty(recordId)) {
                        JSONObject summaryBody = new JSONObject();
                        summaryBody.put("modelId", "00");
                        // This value comes from totalDistance, while the detailUrl distance comes
                        // from distance.
                        summaryBody.put("sumMileage", AppUtils.oneDecimalFormat.format(totalDistance / 1000.0));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String now = DateUtils.getCurrentDateTimeString();
                        // Seconds from SportGameActivity.sportStartTime to now, with both in
                        // yyyy-MM-dd HH:mm:ss form; for example, 10:00:00 to 10:30:00 gives 1800.
                        int indoorDuration = (int) ((sdf.parse(now).getTime() - sdf.parse(SportGameActivity.sportStartTime).getTime()) / 1000);

                        summaryBody.put("sumCalorie", calorie);
                        summaryBody.put("sumDuration", indoorDuration);
                        summaryBody.put("startTime", DateUtils.toIsoDateTime(startTime));
                        summaryBody.put("endTime", DateUtils.toIsoDateTime(endTime));
                        summaryBody.put("detailUrl", (buildDetailUrl(DateUtils.toChineseMonthDayTime(startTime),
                                indoorDuration, "12",
                                AppUtils.oneDecimalFormat.format(distance / 1000), "" + calorie)).toString());
                        String url = ApiUrls.RECORD_COMPLETE_URL + recordId + "?access_token="
                                + AppPrefs.getInstance().getAccessToken();
                        String result = HttpClientManager.postJsonValue(url, summaryBody);
                        // On a 201 answer, deletes the cached rows of type spinning_complete_type
                        // that are keyed by this start time.
                        if (null != result && "201".equals(result)) {
                            sportCacheDao.deleteCache("12",
                                    "spinning_complete_type", startTime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The g parameter is the average speed, distance/(duration/3600), so "3.1" over 1800 s gives
     * 6.2. It reads SportGameActivity's maxSpeed and then sets it to 0, so that activity instance
     * must exist, and a second call in the same session sends 0.
     */
    private StringBuilder buildDetailUrl(String startTime, double duration, String modelId, String distance,
            String calorie) {
        StringBuilder builder = new StringBuilder(ServerConfig.host("http://rest.bikeapp.example/bike_record"));
        builder.append("?type=").append(AppUtils.urlEncode(modelId));
        builder.append("&a=").append(AppUtils.urlEncode(AppPrefs.getInstance().getAccountId()));
        builder.append("&b=").append(
                AppUtils.urlEncode(CacheManager.getInstance().getString("nickName")));
        builder.append("&c=").append(AppUtils.urlEncode(distance));
        builder.append("&d=").append(AppUtils.urlEncode(startTime));
        builder.append("&f=").append(AppUtils.urlEncode(calorie));
        builder.append("&g=").append(
                AppUtils.oneDecimalFormat.format(Double.parseDouble(distance) / (duration / 3600.0)));
        builder.append("&i=").append(AppUtils.urlEncode(AppUtils.oneDecimalFormat.format(SportGameActivity.getInstance().maxSpeed)));
        builder.append("&j=").append(AppUtils.urlEncode(DateUtils.formatElapsedSeconds(duration)));
        builder.append("&x=").append(AppUtils.urlEncode(CacheManager.getInstance().getString("imageUrl")));
        SportGameActivity.getInstance().maxSpeed = 0.0;
        return builder;
    }

    /**
     * Stops the record loop when the last client unbinds; the recorder itself is released only in
     * onDestroy.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        recording = false;
        return super.onUnbind(intent);
    }

    /**
     * Clears the loop flag before releasing the recorder, so the record thread stops reading on
     * its next pass.
     */
    @Override
    public void onDestroy() {
        recording = false;
        audioRecord.release();
        super.onDestroy();
    }

    /**
     * With null, speed reports and distance updates stop, though peaks are still counted in the
     * other cases; the loop reads samples only while the listener is a BicycleVideoActivity or
     * SportGameActivity, or while BicycleActivity is alive with lineStatus 2.
     */
    public void setSportDataListener(SportDataListener sportDataListener) {
        this.sportDataListener = sportDataListener;
    }
}
