/*
 * Shows the user's bicycle workout history as a month-grouped expandable list plus lifetime
 * totals. On start it checks a cached sync marker and either downloads records since the last sync
 * on a worker thread or goes straight to the local database. Downloaded records are written
 * through SportsDao, then a message to the main-thread handler dismisses the dialog and rebuilds
 * the list from the database. Every path into the local list also loads the summary, from the
 * network when available, otherwise from the copy saved in AppPrefs. The fetch thread and the
 * grouping pass both use the lastDay field, one after the other.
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
import com.android.ks.orange.views.NestedExpandListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BicycleHistoryFragment extends Fragment {
    private NestedExpandListView listView;
    private List<TreadmillGroupBean> groupBeans;
    private List<List<TreadmillChildBean>> childBeans = new ArrayList<List<TreadmillChildBean>>();
    private HistoryExpandableAdapter adapter;
    private TextView consumeView;
    private TextView twinceView;
    private TextView timesView;
    private TextView distanceView;
    private TextView kcalUnitView;
    private TextView twinceUnitView;

    SportsDao treadmillDao;
    ProgressDialog loadingDialog;
    /**
     * Shared cursor: the fetch thread uses it to mark same-day records, and showLocalHistory
     * resets it to null before grouping, which only works because the handler runs after the fetch
     * thread has finished writing.
     */
    String lastDay = null;
    String lastMonth = null;
    /**
     * Sync start used only when no sync marker is cached, i.e. on first use.
     */
    String startDate = "2016-03-01 00:00:00";
    /**
     * Fixed when the instance is created; it is both the value stored as the sync marker and the
     * value compared against it in initViews.
     */
    String todayDate = DateUtils.getCurrentDateTimeString();
    TextView emptyView;
    /**
     * Totals below this are shown as rounded integers; at or above it they are divided by it and
     * shown to one decimal with the larger unit label.
     */
    private int largeUnitThreshold = 100000;

    public BicycleHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.act_bicycle_history, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onCreateView, because every lookup in initViews goes through getView().
        initViews();
    }

    /**
     * Checks the cached sync time from :"SaveBicycleHistoryTime"
     *          if null, sync start from startDate
     *          if cached equals today, show local
     *          if cached sync time doesn't equal today, sync from cached time again if network is available,
     *          else show local
     */
    private void initViews() {
        listView = getView().findViewById(R.id.expandableListView);
        consumeView = getView().findViewById(R.id.tv_total_consume);
        twinceView = getView().findViewById(R.id.tv_total_twince);
        distanceView = getView().findViewById(R.id.tv_total_distance);
        timesView = getView().findViewById(R.id.tv_total_times);
        kcalUnitView = getView().findViewById(R.id.tv_unit_kcal);
        twinceUnitView = getView().findViewById(R.id.tv_unit_twince);
        emptyView = getView().findViewById(R.id.no_treadmill_history);

        // Removes the default expand/collapse arrow drawn beside each month header.
        listView.setGroupIndicator(null);
        treadmillDao = new SportsDao();

        String lastTime = CacheManager.getInstance().getCached("SaveBicycleHistoryTime");
        if (lastTime == null) {
            fetchHistory(startDate, DateUtils.getCurrentDateTimeString());
        } else {
            // Skips the network only when the cached marker string equals the one this instance
            // computed, so a marker from another instance's time string triggers a fresh fetch.
            if (lastTime.equals(todayDate)) {
                showLocalHistory();
            } else {
                if (HttpClientManager.isNetworkAvailable(getActivity())) {
                    fetchHistory(lastTime, DateUtils.getCurrentDateTimeString());
                } else {
                    showLocalHistory();
                }
            }
        }
    }






    private void fetchHistory(final String startTime, final String endTime) {
        // Shown before the thread starts; every outcome of the thread posts message 1, whose
        // handler dismisses it.
        loadingDialog = AppUtils.showLoadingDialog(getActivity(), true, getString(R.string.waiting), null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Start and end are parsed as longs and divided by 1000 with integer division
                    // (e.g. 1500999 becomes 1500); both types 4 and 11 are requested, at most 1000
                    // records.
                    String url = ApiUrls.SPORT_HISTORY_URL + AppPrefs.getInstance().getAccessToken() + "&userId=" + AppPrefs.getInstance().getAccountId() + "&type=4&type=11&startTime=" + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(startTime)) / 1000 + "&endTime=" + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(endTime)) / 1000 + "&size=1000";
                    String resp = HttpClientManager.getBodyStatic(url);
                    // Seeding from the newest stored day lets the repeated flag continue from rows
                    // already in the database rather than restarting.
                    lastDay = treadmillDao.getLatestTreadmillDay();

                    if (!TextUtils.isEmpty(resp)) {
                        JSONArray jarr = new JSONArray(resp);

                        if (jarr != null && jarr.length() > 0) {
                            int len = jarr.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject data = jarr.optJSONObject(i);
                                // Entries without a collects object are skipped silently, so a
                                // partial response still stores its valid records.
                                if (data != null && data.optJSONObject("collects") != null) {
                                    String day = data.optString("day");
                                    JSONObject collects = data.optJSONObject("collects");
                                    String startDay = DateUtils.formatDate(collects.optLong("startTime"));
                                    double duration = collects.optDouble("sumDuration");
                                    double sumKcal = collects.optDouble("sumCalorie");
                                    double steps = collects.optDouble("sumStep");
                                    double distance = collects.optDouble("sumMileage");
                                    double hr = collects.optDouble("avgHeartrate");

                                    String sportStartTime = DateUtils.formatHourMinute(collects.optLong("startTime"));
                                    String sportTime = DateUtils.formatDuration((int) duration);

                                    DateUtils.toMonthDay(day);
                                    String type = "4";
                                    String repeated = null;

                                    // Compares each record only with the previous one: days A, A,
                                    // B get "0", "1", "0"; if A is already the newest stored day,
                                    // the first A gets "1" too.
                                    if (lastDay == null) {
                                        lastDay = day;
                                        repeated = "0";
                                    } else {
                                        if (lastDay.equals(day)) {
                                            repeated = "1";
                                        } else {
                                            lastDay = day;
                                            repeated = "0";
                                        }
                                    }

                                    // Calories round half up to a whole number, e.g. 12.5 becomes
                                    // 13; all rows are stored under type "4", the type
                                    // showLocalHistory reads back.
                                    int kcal = (int) Math.round(sumKcal);
                                    // 插入到本地数据
                                    treadmillDao.insertTreadmillHistory(type, day, repeated, DateUtils.getChineseWeekday(day), DateUtils.toDateString(startDay), ((int) steps) + "", AppUtils.twoDecimalFormat.format(distance), sportTime, kcal + "", String.valueOf((int)hr), sportStartTime);
                                }
                            }
                            messageHandler.obtainMessage(1).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(1).sendToTarget();
                        }
                        // cache the time
                        CacheManager.getInstance().storeQuietly("SaveBicycleHistoryTime", todayDate, DateUtils.getCurrentTimeMillis());
                    } else {
                        messageHandler.obtainMessage(1).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any parse or network exception still posts message 1, so the dialog closes
                    // and whatever is stored locally is shown.
                    messageHandler.obtainMessage(1).sendToTarget();
                    Log.i("errree", e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 数据来源：本地查询，生成groupBeans,childBeans
     */
    private void showLocalHistory() {
        List<TreadmillChildBean> childDatas = null;
        lastDay = null;
        // A page let go by the tab pager builds its view again: start the sections afresh.
        lastMonth = null;
        // groupBeans is replaced below but childBeans is reused, so it must be emptied or months
        // from an earlier pass would stay paired with new headers.
        childBeans.clear();

        // 查询出历史数据
        ArrayList<TreadmillChildBean> listObjects = treadmillDao.getTreadmillHistory("4");
        if (listObjects != null && listObjects.size() > 0) {
            groupBeans = new ArrayList<TreadmillGroupBean>();
            for (int i = 0;i < listObjects.size();i++) {
                String tmpday = listObjects.get(i).getDay();
                // Day strings are sliced by position: characters 0–4 are the year (kept with a
                // leading "-") and 4–6 the month.
                String curYear = "-" + tmpday.substring(0, 4);
                String curMonth = tmpday.substring(4, 6);
                // 获取group数据
                if (lastMonth == null) {
                    lastMonth = curMonth;
                }

                if (lastDay == null) {
                    childDatas = new ArrayList<TreadmillChildBean>();
                    childDatas.add(listObjects.get(i));
                    // start
                    lastDay = tmpday;
                } else {
                    // A month boundary is checked only when the day changes, assuming the DAO
                    // returns records of a month together. Trace for days 20160415, 20160415,
                    // 20160320: the first two share a list; the third closes group (-2016, 04)
                    // with two children and opens a new list.
                    if (!lastDay.equals(tmpday)) {
                        if (!lastMonth.equals(curMonth)) {
                            // The closed group takes the previous record's year, so a boundary
                            // between December and January labels the finished group with its own
                            // year.
                            String year = "-" + listObjects.get(i - 1).getDay().substring(0, 4);
                            addGroup(year, lastMonth);

                            // 上一组数据
                            childBeans.add(childDatas);

                            // 新一组数据
                            lastMonth = curMonth;
                            childDatas = new ArrayList<TreadmillChildBean>();
                            childDatas.add(listObjects.get(i));
                        } else {
                            childDatas.add(listObjects.get(i));
                        }

                        lastDay = tmpday;
                    } else {
                        childDatas.add(listObjects.get(i));
                    }
                }

                // The loop never sees a following record to close the last month, so the final
                // index flushes it here, keeping groupBeans and childBeans the same length.
                if (i == (listObjects.size() - 1)) {
                    addGroup(curYear, listObjects.get(i).getDay().substring(4, 6));
                    // 最后一组数据
                    childBeans.add(childDatas);
                }
            }

            adapter = new HistoryExpandableAdapter(getActivity(), groupBeans, childBeans, true);
            listView.setAdapter(adapter);
            // Safe to index 0 because this branch runs only when at least one record produced a
            // group.
            listView.expandGroup(0);
        } else {
            // The summary is still loaded below even when there is no history to list.
            emptyView.setVisibility(View.VISIBLE);
        }

        loadSummary();
    }

    private void loadSummary() {
        // Online, the summary is always re-fetched; offline, the last saved response is shown, and
        // nothing changes if none was saved.
        if (HttpClientManager.isNetworkAvailable(getActivity())) {
            fetchSummary();
        } else {
            String summaryData = AppPrefs.getInstance().getBicycleData();
            if (!TextUtils.isEmpty(summaryData)) {
                showSummary(summaryData);
            }
        }
    }

    private void fetchSummary() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.SPORT_SUMMARY_URL + AppPrefs.getInstance().getAccountId() + "?access_token=" + AppPrefs.getInstance().getAccessTokenPwd() + "&type=4";
                    final String response = HttpClientManager.getBodyStatic(url);

                    if (!TextUtils.isEmpty(response)) {
                        // Views may only be changed on the main thread; an empty response leaves
                        // the previous totals untouched.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppPrefs.getInstance().setBicycleData(response);
                                showSummary(response);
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
     * 刷新汇总结果
     */
    private void showSummary(String response) {
        try {
            Log.i("ssssggg", response);
            JSONObject data = new JSONObject(response);
            double sumKcal = data.getDouble("sumCalorie");

            if (sumKcal < largeUnitThreshold) {
                consumeView.setText("" + Math.round(sumKcal));
            } else {
                kcalUnitView.setText(R.string.million_cal);
                // Rounded half up to one decimal: 125000 / 100000 = 1.25 becomes 1.3, and 234567
                // gives 2.3.
                double tmp = new BigDecimal(sumKcal / largeUnitThreshold).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                consumeView.setText("" + tmp);
            }


            // 次
            double sumTimes = data.getDouble("sumTimes");
            if (sumTimes < largeUnitThreshold) {
                twinceView.setText("" + Math.round(sumTimes));
            } else {
                twinceUnitView.setText(R.string.million_times);
                double tmp = new BigDecimal(sumTimes / largeUnitThreshold).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                twinceView.setText("" + tmp);
            }

            // km
            double sumMileage = data.getDouble("sumMileage");
            BigDecimal b = new BigDecimal(sumMileage);
            // Distance is rounded half up to two decimals before formatting, e.g. 3.456 becomes
            // 3.46.
            float kms = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            double sumDuration = data.getDouble("sumDuration");

            String elapsedTime = DateUtils.formatElapsedSeconds(sumDuration);
            timesView.setText(elapsedTime);
            distanceView.setText(AppUtils.twoDecimalFormat.format(kms));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one header per call, so calls must come in the same order as the matching
     * childBeans.add calls.
     */
    private void addGroup(String year, String month) {
        TreadmillGroupBean groupBean = new TreadmillGroupBean();
        groupBean.setMonth(DateUtils.toChineseMonth(month));
        groupBean.setYear(year);
        groupBeans.add(groupBean);
    }

    // handler
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showLocalHistory();
                    break;
                default:
                    break;
            }
        }
    };
}
