/*
 * Keeps a local copy of the user's treadmill history in step with the server and shows it grouped
 * by month in an expandable list. onCreate compares the cached last sync time with endDate to
 * choose between fetching a range from the server and showing the database directly. fetchHistory
 * downloads on a background thread, writes each day's summary into SportsDao, stores the new sync
 * time and posts message 1. The handler then dismisses the progress dialog and calls showHistory
 * on the main thread. showHistory reads its rows from the database, so it shows the stored rows
 * whether or not the download succeeded.
 */
package com.android.ks.orange.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TreadmillHistoryActivity extends BaseActivity {

    SportsDao historyDb;
    private ExpandableListView listView;
    /**
     * groupList holds one header per month and childLists holds the matching rows; each childLists
     * entry must line up with the groupList entry at the same index.
     */
    private List<TreadmillGroupBean> groupList, tempGroupList;
    private HistoryExpandableAdapter historyAdapter;
    private List<List<TreadmillChildBean>> childLists = new ArrayList<List<TreadmillChildBean>>();
    TextView emptyView;
    ProgressDialog progressDialog;
    /**
     * lastDay is shared: fetchHistory uses it to mark same-day rows, and showHistory resets it
     * before grouping. lastMonth is used only by showHistory.
     */
    String lastDay = null;
    String lastMonth = null;
    /**
     * The earliest time requested when no sync has happened yet.
     */
    String startDate = "2016-03-01 00:00:00";
    /**
     * Captured once when the activity is created; it is also the value saved as the new sync time.
     */
    String endDate = DateUtils.getCurrentDateTimeString();

    /**
     * Created on the main thread during construction, so its messages are handled there, which
     * lets the background thread hand UI work back to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 显示暂无sports history
                    emptyView.setVisibility(View.VISIBLE);

                    break;
                case 1:
                    // The dialog exists only when fetchHistory ran; when onCreate calls
                    // showHistory directly, there is none.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    showHistory();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_treadmill_history);
        new ActionBarHelper(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null).setTitle(R.string.treadmill_history, this);

        listView = findViewById(R.id.expandableListView);
        emptyView = findViewById(R.id.no_treadmill_history);
        listView.setGroupIndicator(null);

        historyDb = new SportsDao();
        // 获取同步历史的时间
        String saveTime = CacheManager.getInstance().getCached("SaveTreadmillHistoryTime");
        if (saveTime == null) { // 如果同步时间等于null,划分的时间段从2016-3-1号开始
            fetchHistory(startDate, DateUtils.getCurrentDateTimeString());
        } else if (saveTime.equals(endDate)) { // 如果同步时间等于end时间即不同步，使用db数据
            showHistory();
        } else { // 如果同步时间不等于end，同步下。使用db数据
            if (HttpClientManager.isNetworkAvailable(this))
                fetchHistory(saveTime, DateUtils.getCurrentDateTimeString());
            else
                showHistory();
        }

    }

    private void fetchHistory(final String startTime, final String endTime) {

        // Shown before the thread starts and dismissed by message 1, which every path in run()
        // posts at least once, including the catch.
        progressDialog = AppUtils.showLoadingDialog(this, true, getString(R.string.waiting), null);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Times are sent in seconds: getTimeDifferenceFromEpoch returns milliseconds
                    // as a string, which is parsed and divided by 1000, so "1500000" becomes 1500.
                    String result = HttpClientManager.getBodyStatic(
                            ApiUrls.SPORT_HISTORY_URL + AppPrefs.getInstance().getAccessToken() + "&userId="
                                    + AppPrefs.getInstance().getAccountId() + "&type=1&startTime="
                                    + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(startTime)) / 1000
                                    + "&endTime="
                                    + Long.parseLong(DateUtils.getTimeDifferenceFromEpoch(endTime)) / 1000 + "&size=1000");

                    // Seeding from the newest stored day lets the first downloaded row be marked
                    // as the same day when it continues that day.
                    lastDay = historyDb.getLatestTreadmillDay();

                    if (!TextUtils.isEmpty(result)) {
                        JSONArray jsLists = new JSONArray(result);

                        if (jsLists != null && jsLists.length() > 0) {

                            for (int i = 0, itemCount = jsLists.length(); i < itemCount; i++) {
                                JSONObject day_obj = jsLists
                                        .optJSONObject(i);
                                if (day_obj != null && day_obj.optJSONObject("collects") != null) {
                                    String day = day_obj.optString("day");
                                    JSONObject collects = day_obj.optJSONObject("collects");
                                    String date = DateUtils.formatDate(collects.optLong("startTime"));
                                    double sumDuration = collects.optDouble("sumDuration");
                                    double sumCalorie = collects.optDouble("sumCalorie");
                                    double sumStep = collects.optDouble("sumStep");
                                    double sumMileage = collects.optDouble("sumMileage");
                                    double avgHeartrate = collects.optDouble("avgHeartrate");
                                    String time = DateUtils.formatHourMinute(collects.optLong("startTime"));
                                    String duration = DateUtils.formatDuration((int) sumDuration);
                                    DateUtils.toMonthDay(day);
                                    String isSameDate;
                                    // isSameDate is "0" for the first row of a day and "1" for
                                    // later rows of the same day; with no stored day and incoming
                                    // days A, A, B, the flags are "0", "1", "0".
                                    if (lastDay == null) {
                                        lastDay = day;
                                        isSameDate = "0";
                                    } else if (lastDay.equals(day)) {
                                        isSameDate = "1"; // 同一天的数据
                                    } else {
                                        lastDay = day;
                                        isSameDate = "0"; // 不同天的数据
                                    }

                                    // Math.round rounds half up, so 12.5 calories are stored as
                                    // 13, while steps and heart rate are truncated, so 72.9 is
                                    // stored as 72.
                                    int calorie = (int) Math.round(sumCalorie);

                                    historyDb.insertTreadmillHistory("1", day, isSameDate, DateUtils.getChineseWeekday(day),
                                            DateUtils.toDateString(date), "" + (int) sumStep,
                                            AppUtils.twoDecimalFormat.format(sumMileage), duration, "" + calorie,
                                            String.valueOf((int) avgHeartrate), time);

                                }
                            }
                            handler.obtainMessage(1).sendToTarget();// 通知展示全部
                        } else {
                            handler.obtainMessage(1).sendToTarget();// 没更新历史 展示db缓存的数据
                        }
                        // Stored only once every row of the response has been inserted.
                        CacheManager.getInstance().storeQuietly("SaveTreadmillHistoryTime", endDate,
                                DateUtils.getCurrentTimeMillis());// 保存新的同步记录的时间
                    } else {
                        // An empty body stores no new sync time, so the same range is requested
                        // again next time.
                        handler.obtainMessage(1).sendToTarget();// 没更新http缓存,展示db缓存的数据
                    }

                } catch (Exception e) {
                    Log.i("errree", String.valueOf(e.getLocalizedMessage()));
                    e.printStackTrace();
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();
    }

    private void showHistory() {
        List<TreadmillChildBean> childList = null;
        // Reset so that grouping starts fresh instead of continuing from the day left by
        // fetchHistory.
        lastDay = null;

        ArrayList<TreadmillChildBean> lists = historyDb.getTreadmillHistory("1");

        if (lists != null && lists.size() > 0) {
            groupList = new ArrayList<TreadmillGroupBean>();
            for (int i = 0; i < lists.size(); i++) {
                String day = lists.get(i).getDay();
                // Assumes that day starts with a four-digit year and a two-digit month; for
                // example, "20160315" gives the year "-2016" and the month "03".
                String year = "-" + day.substring(0, 4);
                String month = day.substring(4, 6);
                if (lastMonth == null)
                    lastMonth = month;
                if (lastDay == null) {// 当前是同一天的数据
                    childList = new ArrayList<TreadmillChildBean>();
                    childList.add(lists.get(i));
                    lastDay = day;
                } else if (lastDay.equals(day)) {
                    childList.add(lists.get(i));
                } else {

                    // Rows are grouped by month, not by day: a new day in the same month joins the
                    // current child list, and only a change of month closes the group. The rows of
                    // one month must therefore be consecutive in the database order.
                    if (!lastMonth.equals(month)) {// 不是同一个月的数据
                        // The closing group takes its year from the previous row, which belongs to
                        // the month being closed.
                        String closingYear = "-" + lists.get(i - 1).getDay().substring(0, 4);
                        addGroup(closingYear, lastMonth);
                        childLists.add(childList);
                        lastMonth = month;

                        childList = new ArrayList<TreadmillChildBean>();// 重新指向ChildList
                        childList.add(lists.get(i));
                    } else {// 是同一个月
                        childList.add(lists.get(i));

                    }
                    lastDay = day;// 重新指向不同天的数据
                }

                // The final group is closed with the last row's own year and month. For example,
                // the days 20160315, 20160315 and 20160402 close month "03" when the third row
                // arrives and month "04" here, giving two groups with two rows and one row.
                if (i == lists.size() - 1) { // 最后才更新一次
                    addGroup(year, lists.get(i).getDay().substring(4, 6));
                    childLists.add(childList);
                }

            }

            historyAdapter = new HistoryExpandableAdapter(this, groupList, childLists, false);
            listView.setAdapter(historyAdapter);
            // Opens the first group; this branch runs only when there is at least one row, so
            // group 0 exists.
            listView.expandGroup(0);
        } else {
            // 显示暂无sports history
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void addGroup(String year, String month) {
        TreadmillGroupBean groupBean = new TreadmillGroupBean();
        // The month is stored in display form, and the year keeps its leading "-".
        groupBean.setMonth(DateUtils.toChineseMonth(month));
        groupBean.setYear(year);
        groupList.add(groupBean);
    }

    @Override
    public void OnColorChanged(int color) {

    }

}
