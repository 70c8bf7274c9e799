/*
 * Shows the user's bicycle workout history as a month-grouped expandable list plus lifetime
 * totals. onCreate uses the cached "SaveBicycleHistoryTime" value to choose between downloading
 * records first and reading only the local SportsDao table. A download runs on a worker thread
 * that stores each returned entry into SportsDao and then posts message 1; the handler closes the
 * loading dialog and calls populateLocalHistory, so the list is always built from the local table.
 * populateLocalHistory then calls loadSummary, which fetches totals when online, caching the raw
 * JSON in AppPrefs, or shows that cached JSON when offline.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.adapter.HistoryExpandableAdapter;
import com.android.ks.orange.bean.TreadmillChildBean;
import com.android.ks.orange.bean.TreadmillGroupBean;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DateUtils;
import com.android.ks.orange.views.ActionBarHelper;
import com.android.ks.orange.views.NestedExpandListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BicycleHistoryActivity extends BaseActivity {

    private NestedExpandListView listView;
    /**
     * Kept in step with dayGroups: each addMonthGroup call is followed by one dayGroups.add.
     */
    private List<TreadmillGroupBean> groupList;
    private List<TreadmillGroupBean> previousGroupList;
    private HistoryExpandableAdapter adapter;
    private TextView totalCalorieView, totalTimesView, totalDurationView, totalDistanceView, calorieUnitView, timesUnitView;
    /**
     * One child list per month header; each list holds all records of that month, not of a single
     * day.
     */
    private List<List<TreadmillChildBean>> dayGroups = new ArrayList<List<TreadmillChildBean>>();
    SportsDao recordDao;
    /**
     * Cursors compared against each record's day string to detect day and month changes while
     * iterating.
     */
    String lastDay = null, lastMonth = null;
    /**
     * Lower bound of the first download, used when no fetch time has been cached yet.
     */
    String defaultStartDate = "2016-03-01 00:00:00";
    /**
     * Fixed when the activity is created; this is the value cached as the fetch time and the one
     * compared against it on a later launch.
     */
    String todayDate = DateUtils.getCurrentDateTimeString();
    /**
     * Calorie and workout-count totals at or above this value switch to the larger unit label and
     * are shown divided by it.
     */
    private int largeUnitThreshold = 100000;
    TextView emptyView;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bicycle_history);
        new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BicycleHistoryActivity.this, BicycleActivity.class));
                finish();
            }
        }, null).setTitle(R.string.bicycle_history, this);

        listView = findViewById(R.id.expandableListView);
        totalCalorieView = findViewById(R.id.tv_total_consume);
        totalTimesView = findViewById(R.id.tv_total_twince);
        totalDistanceView = findViewById(R.id.tv_total_distance);
        totalDurationView = findViewById(R.id.tv_total_times);
        calorieUnitView = findViewById(R.id.tv_unit_kcal);
        timesUnitView = findViewById(R.id.tv_unit_twince);
        emptyView = findViewById(R.id.no_treadmill_history);
        listView.setGroupIndicator(null);
        recordDao = new SportsDao();
        // No cached time downloads from defaultStartDate to now; a cached time equal to todayDate
        // shows local data only; any other cached time downloads from that time when the network
        // is up and otherwise falls back to local data.
        String lastTime = CacheManager.getInstance().getCached("SaveBicycleHistoryTime");
        if (lastTime == null) {
            fetchHistoryFromServer(defaultStartDate, DateUtils.getCurrentDateTimeString());
        } else {
            if (lastTime.equals(todayDate)) {
                populateLocalHistory();
            } else {
                if (HttpClientManager.isNetworkAvailable(this)) {
                    fetchHistoryFromServer(lastTime, DateUtils.getCurrentDateTimeString());
                } else {
                    populateLocalHistory();
                }
            }
        }
    }


    private void fetchHistoryFromServer(final String startDate, final String endDate) {

        // The loading dialog is shown before the thread starts and is closed by message 1, which
        // every path below ends by sending.
        progressDialog = AppUtils.showLoadingDialog(this, true, getString(R.string.waiting), null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests types 4 and 11 with up to 1000 entries; both bounds are parsed as
                    // longs from getTimeDifferenceFromEpoch and divided by 1000 before going into
                    // the query.
                    String responseBody = HttpClientManager.getBodyStatic(ApiUrls.SPORT_HISTORY_URL + AppPrefs.getInstance().getAccessToken()
                            + "&userId=" + AppPrefs.getInstance().getAccountId() + "&type=4&type=11&startTime=" + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(startDate)) / 1000 + "&endTime=" + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(endDate)) / 1000
                            + "&size=1000");
                    // Seeding lastDay from the newest stored day makes a downloaded entry on that
                    // same day get flag "1" rather than start a new day.
                    lastDay = recordDao.getLatestTreadmillDay();
                    if (!TextUtils.isEmpty(responseBody)) {

                        JSONArray dataArray = new JSONArray(responseBody);
                        // The fetch time is cached only after every entry has been stored.
                        if (dataArray != null && dataArray.length() > 0) {
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObject = dataArray.optJSONObject(i);
                                // Entries without a "collects" object are skipped without stopping
                                // the loop.
                                if (dataObject != null && dataObject.optJSONObject("collects") != null) {
                                    String day = dataObject.optString("day");
                                    JSONObject collectObject = dataObject.optJSONObject("collects");
                                    String date = DateUtils.formatDate(collectObject.optLong("startTime"));
                                    double timesD = collectObject.optDouble("sumDuration");
                                    double caloriesD = collectObject.optDouble("sumCalorie");
                                    double stepD = collectObject.optDouble("sumStep");
                                    double distanceD = collectObject.optDouble("sumMileage");
                                    double avgHeart = collectObject.optDouble("avgHeartrate");
                                    String startTime = DateUtils.formatHourMinute(collectObject.optLong("startTime"));
                                    // The int cast drops any fraction of the duration before
                                    // formatting.
                                    String duration = DateUtils.formatDuration((int) timesD);
                                    DateUtils.toMonthDay(day);
                                    String flag = "0";
                                    // flag is "0" on the first entry of a day and "1" on later
                                    // entries of the same day, judged against the previous entry.
                                    // Example: days A, A, B give flags 0, 1, 0.
                                    if (lastDay == null) {
                                        lastDay = day;
                                        flag = "0";
                                    } else {
                                        if (lastDay.equals(day)) {
                                            flag = "1";
                                        } else {
                                            lastDay = day;
                                            flag = "0";
                                        }
                                    }
                                    // Calories are rounded, so 152.6 becomes 153, while steps and
                                    // heart rate are truncated by the int cast, so 98.9 becomes
                                    // 98.
                                    int calories = (int) Math.round(caloriesD);
                                    // Every row is stored with type "4", the type
                                    // populateLocalHistory reads back.
                                    recordDao.insertTreadmillHistory("4", day, flag, DateUtils.getChineseWeekday(day), DateUtils.toDateString(date)
                                            , (int) stepD + "", AppUtils.twoDecimalFormat.format(distanceD), duration, calories + "", (int) (avgHeart) + "", startTime);
                                }
                            }
                            CacheManager.getInstance().storeQuietly("SaveBicycleHistoryTime", todayDate, DateUtils.getCurrentTimeMillis());
                            handler.obtainMessage(1).sendToTarget();
                        } else {
                            // An empty array still counts as a completed fetch and updates the
                            // cached time.
                            CacheManager.getInstance().storeQuietly("SaveBicycleHistoryTime", todayDate, DateUtils.getCurrentTimeMillis());
                            handler.obtainMessage(1).sendToTarget();
                        }

                    } else {
                        // An empty body leaves the cached time unchanged, so the next launch
                        // requests the same range again.
                        handler.obtainMessage(1).sendToTarget();
                    }

                } catch (Exception e) {
                    Log.i("errree", String.valueOf(e.getLocalizedMessage()));
                    e.printStackTrace();
                    // Any failure, including a parse error, still posts message 1 so the dialog
                    // closes and whatever is stored locally is shown.
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Created on the UI thread, so dispatchMessage runs there; overriding dispatchMessage instead
     * of handleMessage also means Runnables posted to this handler are not run.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    populateLocalHistory();
                    break;
                case 0:
                    emptyView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private void populateLocalHistory() {
        lastDay = null;
        List<TreadmillChildBean> dayGroup = null;
        // Grouping below reads the first four characters of each day string as the year and the
        // next two as the month, and relies on records of one month arriving next to each other.
        ArrayList<TreadmillChildBean> records = recordDao.getTreadmillHistory("4");
        if (records != null && records.size() > 0) {
            groupList = new ArrayList<TreadmillGroupBean>();
            for (int i = 0; i < records.size(); i++) {
                String currentDay = records.get(i).getDay();
                String currentYear = "-" + currentDay.substring(0, 4);
                String currentMonth = currentDay.substring(4, 6);
                if (lastMonth == null) {
                    lastMonth = currentMonth;
                }
                if (lastDay == null) {
                    dayGroup = new ArrayList<TreadmillChildBean>();
                    dayGroup.add(records.get(i));
                    lastDay = currentDay;
                } else {
                    if (lastDay.equals(currentDay)) {
                        dayGroup.add(records.get(i));
                    } else {

                        // A month change closes the current list: its header uses the previous
                        // record's year and lastMonth, and the new record starts a fresh list.
                        if (!lastMonth.equals(currentMonth)) {
                            String year = "-" + records.get(i - 1).getDay().substring(0, 4);
                            String monthStr = lastMonth;
                            addMonthGroup(year, monthStr);
                            dayGroups.add(dayGroup);
                            lastMonth = currentMonth;
                            dayGroup = new ArrayList<TreadmillChildBean>();
                            dayGroup.add(records.get(i));
                        } else {
                            // A new day within the same month joins the current list.
                            dayGroup.add(records.get(i));
                        }
                        lastDay = currentDay;
                    }
                }
                // The last record always closes the final list. Example: records in months 03, 03,
                // 04 give two headers, the first holding two records and the second one.
                if (i == records.size() - 1) {
                    // This local shadows the lastMonth field and leaves the field unchanged.
                    String lastMonth = records.get(i).getDay().substring(4, 6);
                    addMonthGroup(currentYear, lastMonth);
                    dayGroups.add(dayGroup);
                }
            }
            adapter = new HistoryExpandableAdapter(this, groupList, dayGroups, true);
            listView.setAdapter(adapter);

            // groupList has at least one header here because records was non-empty.
            listView.expandGroup(0);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Totals load whether or not any records were found.
        loadSummary();

    }

    private void loadSummary() {
        if (HttpClientManager.isNetworkAvailable(this)) {
            fetchSummaryFromServer();
        } else {
            // Offline, the last raw summary JSON saved by fetchSummaryFromServer is shown; nothing
            // is shown if none was saved.
            String localData = AppPrefs.getInstance().getBicycleData();
            if (!TextUtils.isEmpty(localData)) {
                showSummary(localData);
            }
        }
    }

    private void fetchSummaryFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String responseBody = HttpClientManager.getBodyStatic(ApiUrls.SPORT_SUMMARY_URL
                            + AppPrefs.getInstance().getAccountId()
                            + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd()
                            + "&type=" + 4);
                    if (!TextUtils.isEmpty(responseBody)) {//获取数据成功
                        // Saving and display both happen on the UI thread and only after a
                        // non-empty response, so a failed request keeps the previously cached
                        // JSON.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppPrefs.getInstance().setBicycleData(responseBody);
                                showSummary(responseBody);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    private void showSummary(String responseBody) {
        try {
            Log.i("ssssggg", responseBody);
            JSONObject object = new JSONObject(responseBody);
            // getDouble throws JSONException on a missing key, which is caught below and leaves
            // the remaining totals as they were.
            double calorie = object.getDouble("sumCalorie");
            // Example: 250000 is at least 100000, so the unit label switches and 2.5 is shown
            // after half-up rounding to one decimal; 99999.6 stays below and Math.round shows it
            // as 100000.
            if (calorie < largeUnitThreshold) {
                totalCalorieView.setText("" + Math.round(calorie));
            } else {
                calorieUnitView.setText(R.string.million_cal);
                BigDecimal b = new BigDecimal(calorie / largeUnitThreshold);
                double result = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                totalCalorieView.setText("" + result);

            }
            double times = object.getDouble("sumTimes");
            if (times < largeUnitThreshold) {
                totalTimesView.setText("" + Math.round(times));
            } else {
                timesUnitView.setText(R.string.million_times);
                BigDecimal b = new BigDecimal(times / largeUnitThreshold);
                double result = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                totalTimesView.setText("" + result);

            }
            // Distance is rounded half up to two decimals, so 3.456 becomes 3.46, then formatted
            // with the shared two-decimal format.
            BigDecimal sumMileage = new BigDecimal(object.getDouble("sumMileage"));
            float sumDistance = sumMileage.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            double totalTimes = object.getDouble("sumDuration");
            String timesStr = DateUtils.formatElapsedSeconds(totalTimes);
            totalDurationView.setText(timesStr);
            totalDistanceView.setText(AppUtils.twoDecimalFormat.format(sumDistance));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addMonthGroup(String year, String month) {
        // Each header holds the month passed through DateUtils.toChineseMonth and the year string
        // as given, leading dash included.
        TreadmillGroupBean monthSection = new TreadmillGroupBean();
        monthSection.setMonth(DateUtils.toChineseMonth(month));
        monthSection.setYear(year);
        groupList.add(monthSection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens BicycleActivity and finishes this screen, like the action bar's back
            // control; the key event is still passed to the superclass afterwards.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, BicycleActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty, so colour changes have no effect on this screen.
     */
    @Override
    public void OnColorChanged(int rid) {

    }
}
