/*
 * Shows the treadmill history as month groups of daily records, plus lifetime totals. initViews
 * compares a CacheManager date marker with today to choose between fetching new records into
 * SportsDao and reading the local table. fetchHistory inserts each day's summary on a worker
 * thread and, whether it succeeds or fails, posts message 1 to uiHandler. loadHistory then groups
 * the stored rows into parallel group and child lists for HistoryExpandableAdapter. Totals come
 * from the summary endpoint when online, cached in AppPrefs, or from that cache when offline.
 */
package com.android.ks.orange.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreadmillHistoryFragment extends Fragment {
    private TextView totalConsumeText;
    private TextView totalTwinceText;
    private TextView totalTimesText;
    private TextView totalDistanceText;
    private TextView kcalUnitText;
    private TextView twinceUnitText;
    private ExpandableListView listView;
    private HistoryExpandableAdapter adapter;
    private List<TreadmillGroupBean> cachedGroups;
    private List<TreadmillGroupBean> groupBeans;
    /**
     * Kept parallel to groupBeans: the list at index k holds the records of the month group at
     * index k, so both must get their entries in the same order.
     */
    private List<List<TreadmillChildBean>> childLists = new ArrayList<List<TreadmillChildBean>>();
    /**
     * Shared day cursor: fetchHistory seeds it from the table's latest day to flag rows for the
     * same day, and loadHistory resets it to mark where one day ends.
     */
    String lastDay = null;
    String lastMonth = null;
    TextView noHistoryText;
    SportsDao historyDao;
    /**
     * Start of the request window used when no sync marker exists yet.
     */
    String startDate = "2016-03-01 00:00:00";
    /**
     * Captured when the fragment is constructed; it is both the marker value written after a fetch
     * and the value the cached marker is compared with.
     */
    String todayDate = DateUtils.getCurrentDateTimeString();
    ProgressDialog progressDialog;
    /**
     * Equals 100000; totals at or above it are shown divided by it with one decimal and a
     * larger-unit label.
     */
    private int largeUnitThreshold = 1000_00;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_treadmill_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        totalConsumeText = getView().findViewById(R.id.tv_total_consume);
        totalTwinceText = getView().findViewById(R.id.tv_total_twince);
        totalDistanceText = getView().findViewById(R.id.tv_total_distance);
        totalTimesText = getView().findViewById(R.id.tv_total_times);
        kcalUnitText = getView().findViewById(R.id.tv_unit_kcal);
        twinceUnitText = getView().findViewById(R.id.tv_unit_twince);
        noHistoryText = getView().findViewById(R.id.no_treadmill_history);
        listView = getView().findViewById(R.id.expandableListView);
        listView.setGroupIndicator(null);

        historyDao = new SportsDao();
        //判断是否有历史纪录
        String dateCached = CacheManager.getInstance().getCached("SaveTreadmillHistoryTime");
        // Three cases: no marker fetches everything since startDate, a marker equal to today reads
        // only the table, and an older marker fetches from that date when online or falls back to
        // the table offline.
        if (dateCached == null) {
            //可能是没有
            fetchHistory(startDate, DateUtils.getCurrentDateTimeString());
        } else {
            if (dateCached.equals(todayDate)) {
                //直接获取数据
                loadHistory();
            } else {
                //判断是否有网
                if (HttpClientManager.isNetworkAvailable(getActivity())) {
                    fetchHistory(dateCached, DateUtils.getCurrentDateTimeString());
                } else {
                    loadHistory();
                }
            }
        }
    }

    /**
     * Shows a loading dialog that only uiHandler's message 1 closes, then requests records between
     * the two dates on a worker thread.
     */
    private void fetchHistory(final String requestStart, final String requestEnd){
        progressDialog = AppUtils.showLoadingDialog(getActivity(), true, getString(R.string.waiting), null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each date string is turned into a number by DateUtils, parsed as a long and
                    // divided by 1000 before it is put in the query; size caps the reply at 1000
                    // entries.
                    String url = ApiUrls.SPORT_HISTORY_URL + AppPrefs.getInstance().getAccessToken() + "&userId="
                            + AppPrefs.getInstance().getAccountId() + "&type=1" + "&startTime="
                            + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(requestStart)) / 1000
                            + "&endTime="
                            + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(requestEnd)) / 1000 + "&size=1000";
                    String result = HttpClientManager.getBodyStatic(url);
                    // Read before parsing so the first fetched row of a day already stored locally
                    // is flagged as the same day.
                    lastDay = historyDao.getLatestTreadmillDay();
                    if (!TextUtils.isEmpty(result)) {
                        JSONArray jsonArray = new JSONArray(result);
                        // The marker is written once a non-empty body parses as an array, after
                        // all rows are inserted.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                // Entries without a "collects" object are skipped and produce no
                                // row.
                                if (obj != null && obj.optJSONObject("collects") != null) {
                                    String day = obj.optString("day");
                                    JSONObject collectObj = obj.optJSONObject("collects");
                                    String startTime = DateUtils.formatDate(collectObj.optLong("startTime"));
                                    double sumDuration = collectObj.optDouble("sumDuration");//持续时间
                                    double sumCalorie = collectObj.optDouble("sumCalorie");//消耗的卡路里
                                    double sumStep = collectObj.optDouble("sumStep");
                                    double sumMileage = collectObj.optDouble("sumMileage");//里程
                                    double avgHeartrate = collectObj.optDouble("avgHeartrate");
                                    String sTime = DateUtils.formatHourMinute(collectObj.optLong("startTime"));
                                    String duration = DateUtils.formatDuration((int) sumDuration);
                                    DateUtils.toMonthDay(day);
                                    //判断和最后一次的日期是否相同
                                    String isSameDay;
                                    // isSameDay is "0" for the first row of a day and "1" for
                                    // later rows: with lastDay "20160315", rows for "20160315"
                                    // then "20160316" get "1" and "0".
                                    if (lastDay == null) {
                                        isSameDay = "0";
                                        lastDay = day;
                                    } else {
                                        if (lastDay.equals(day)) {
                                            isSameDay = "1";
                                        } else {
                                            lastDay = day;
                                            isSameDay = "0";
                                        }
                                    }
                                    // Calories are rounded to the nearest whole number, so 120.5
                                    // is stored as "121".
                                    int calorie = (int) Math.round(sumCalorie);
                                    // Steps and heart rate are truncated to int, mileage is kept
                                    // to two decimals, and the start time goes in both as a date
                                    // string and as hour-minute.
                                    historyDao.insertTreadmillHistory("1", day, isSameDay,
                                            DateUtils.getChineseWeekday(day),
                                            DateUtils.toDateString(startTime),
                                            (int) sumStep + "",
                                            AppUtils.twoDecimalFormat.format(sumMileage),
                                            duration,
                                            calorie + "",
                                            (int) avgHeartrate + "", sTime);
                                }
                            }
                            CacheManager.getInstance().storeQuietly("SaveTreadmillHistoryTime", todayDate, DateUtils.getCurrentTimeMillis());
                            // Message 1 is sent on every path, including a thrown error, so the
                            // dialog closes and the list is rebuilt from the DAO.
                            uiHandler.obtainMessage(1).sendToTarget();
                        } else {
                            CacheManager.getInstance().storeQuietly("SaveTreadmillHistoryTime", todayDate, DateUtils.getCurrentTimeMillis());
                            uiHandler.obtainMessage(1).sendToTarget();
                        }
                    } else {
                        //获取不到数据
                        uiHandler.obtainMessage(1).sendToTarget();
                    }
                } catch (Exception e) {
                    uiHandler.obtainMessage(1).sendToTarget();
                    Log.i("errree",e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Overrides dispatchMessage, so every message to this handler is routed through this switch.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    noHistoryText.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // The dialog exists only when fetchHistory ran; on the cache-only path it is
                    // null and only the list is rebuilt.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    loadHistory();
                    break;
            }
        }
    };

    /**
     * Rebuilds groups and children from every stored treadmill row, then refreshes the totals
     * whether or not any rows exist.
     */
    private void loadHistory() {
        lastDay = null;
        // A page let go by the tab pager builds its view again: start the sections afresh.
        lastMonth = null;
        childLists.clear();
        List<TreadmillChildBean> childBeans = null;
        ArrayList<TreadmillChildBean> records = historyDao.getTreadmillHistory("1");
        if (records != null && records.size() > 0) {
            groupBeans = new ArrayList<TreadmillGroupBean>();
            for (int i = 0; i < records.size(); i++) {
                String day = records.get(i).getDay();
                // The day string is read by position: "20160315" gives year "-2016" and month
                // "03".
                String year = "-" + day.substring(0, 4);//获取年份
                String month = day.substring(4, 6);
                if (lastMonth == null) {
                    lastMonth = month;
                }
                if (lastDay == null) {
                    childBeans = new ArrayList<TreadmillChildBean>();
                    childBeans.add(records.get(i));
                    lastDay = day;
                } else {
                    //判断是否为上一天
                    if (lastDay.equals(day)) {
                        childBeans.add(records.get(i));
                    } else {
                        //判断是否为下一个月份
                        if (!lastMonth.equals(month)) {
                            // The closed group is labelled with the previous record's year, since
                            // the current record may already belong to a new year.
                            String lastYear = "-" + records.get(i - 1).getDay().substring(0, 4);
                            addGroup(lastYear, lastMonth);
                            childLists.add(childBeans);
                            lastMonth = month;
                            childBeans = new ArrayList<TreadmillChildBean>();
                            childBeans.add(records.get(i));
                        } else {
                            childBeans.add(records.get(i));
                        }
                        lastDay = day;
                    }
                }

                // The last record always closes the open group, labelled with its own year and
                // month, so the final month is never lost.
                if (i == (records.size() - 1)) {
                    String last_year = "-" + records.get(i).getDay().substring(0, 4);
                    String last_month = records.get(i).getDay().substring(4, 6);
                    addGroup(last_year, last_month);
                    childLists.add(childBeans);
                }
            }
            adapter = new HistoryExpandableAdapter(getActivity(), groupBeans, childLists,false);
            listView.setAdapter(adapter);
            // Only the first month group is opened on display.
            listView.expandGroup(0);
        } else{
            // No stored rows: the list is left without an adapter and the empty message is shown.
            noHistoryText.setVisibility(View.VISIBLE);
        }
        refreshTotals();
    }

    /**
     * Online, the totals are fetched fresh; offline, the last stored summary body is shown, and
     * nothing changes if none was ever stored.
     */
    private void refreshTotals(){
        if(HttpClientManager.isNetworkAvailable(getActivity())){
            fetchTotals();
        } else{
            String jsonData = AppPrefs.getInstance().getTreadMillData();
            if (!TextUtils.isEmpty(jsonData)) {
                showTotals(jsonData);
            }
        }
    }
    private void fetchTotals(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = ApiUrls.SPORT_SUMMARY_URL
                            + AppPrefs.getInstance().getAccountId()
                            + "?access_token="+AppPrefs.getInstance().getAccessTokenPwd()+"&type=1";
                    final String body = HttpClientManager.getBodyStatic(url);
                    if (!TextUtils.isEmpty(body)) {
                        // Views are touched, so storing and drawing happen on the UI thread; an
                        // empty body leaves the stored summary and the screen as they were.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppPrefs.getInstance().setTreadMillData(body);
                                showTotals(body);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Any missing key throws JSONException and stops the remaining fields from updating.
     */
    private void showTotals(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            double sumCalorie = jsonObject.getDouble("sumCalorie");//卡路里消耗
            // Example: 85000 kcal shows "85"; 250000 kcal shows 2.5 (250000 / 100000 rounded
            // half-up to one decimal) and switches the unit label.
            if (sumCalorie < largeUnitThreshold) {
                totalConsumeText.setText("" + Math.round(sumCalorie));
            } else {
                kcalUnitText.setText(R.string.million_cal);
                BigDecimal b = new BigDecimal(sumCalorie / largeUnitThreshold);
                double cal = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                totalConsumeText.setText(cal + "");
            }
            double sumTimes = jsonObject.getDouble("sumTimes");//累计圈数
            if (sumTimes < largeUnitThreshold) {
                totalTwinceText.setText("" + Math.round(sumTimes));
            } else {
                twinceUnitText.setText(R.string.million_times);
                BigDecimal b = new BigDecimal(sumTimes / largeUnitThreshold);
                double times = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                totalTwinceText.setText(times + "");
            }
            // Mileage is rounded half-up to two decimals before formatting, so 3.456 shows 3.46.
            BigDecimal b = new BigDecimal(jsonObject.getDouble("sumMileage"));
            float mileage = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//累计里程
            double sumduration=jsonObject.getDouble("sumDuration");
            totalTimesText.setText(DateUtils.formatDuration((int) sumduration));//累计时间
            totalDistanceText.setText(AppUtils.twoDecimalFormat.format(mileage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one month header to groupBeans; callers add the matching child list straight after
     * to keep the two lists aligned.
     */
    private void addGroup(String year, String month){
        TreadmillGroupBean group = new TreadmillGroupBean();
        group.setMonth(DateUtils.toChineseMonth(month));
        group.setYear(year);
        groupBeans.add(group);
    }
}
