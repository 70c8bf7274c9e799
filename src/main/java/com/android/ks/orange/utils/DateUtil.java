/*
 * Converts between the date and time string layouts the app uses and builds Chinese display
 * labels. Each conversion parses with one shared static SimpleDateFormat and formats with another.
 * Blank input returns an empty string, and a parse failure prints the stack trace and returns
 * whatever was set before it. Label helpers read the current time from Calendar to pick words such
 * as 本月, 今天 and 昨天.
 */
package com.android.ks.orange.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Source layout for timestamps with a literal T between date and time; sdfT uses the same
     * pattern for output.
     */
    private static SimpleDateFormat sdfStartTimeSource = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static SimpleDateFormat sdfStartTimeTarget = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdfweek = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat sdfDayTarget = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat sdfYear = new SimpleDateFormat("-yyyy");
    private static SimpleDateFormat sdfT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static SimpleDateFormat sdfFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Calendar c = Calendar.getInstance();

    /**
     * Current local date as yyyyMMdd, the layout that getWeek, getDate and getYear parse.
     */
    public static String getThereTime() {
        Date curDate = new Date(System.currentTimeMillis());
        return sdfweek.format(curDate);
    }

    /**
     * Current local time in the T layout, with no zone or fraction.
     */
    public static String getMogoTime() {
        Date curDate = new Date(System.currentTimeMillis());
        return sdfT.format(curDate);
    }

    /**
     * time is "yyyy-MM-dd HH:mm:ss", as for formatTime2MogoTime.
     */
    public static String getMogoTime(String time) {
        return formatTime2MogoTime(time);
    }

    /**
     * Input "yyyy-MM-dd HH:mm:ss" comes out with the same fields and a T in place of the space.
     */
    public static String formatTime2MogoTime(String startTime) {

        String s = "";

        if (TextUtils.isEmpty(startTime)) {

            return s;
        }

        try {
            Date dates = sdfFormatTime.parse(startTime);
            s = sdfT.format(dates);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return s;
    }


    public static String getWeek(String sdate) {
        String mWay = null;
        try {
            // 再转换为时间
            Date date = sdfweek.parse(sdate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            // DAY_OF_WEEK counts 1 for Sunday through 7 for Saturday, so 1 maps to 日, 2 to 一 and
            // so on.
            mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

            if ("1".equals(mWay)) {
                mWay = "日";
            } else if ("2".equals(mWay)) {
                mWay = "一";
            } else if ("3".equals(mWay)) {
                mWay = "二";
            } else if ("4".equals(mWay)) {
                mWay = "三";
            } else if ("5".equals(mWay)) {
                mWay = "四";
            } else if ("6".equals(mWay)) {
                mWay = "五";
            } else if ("7".equals(mWay)) {
                mWay = "六";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays null when sdate cannot be parsed.
        return mWay;
    }


    /**
     * 格式化时间
     *
     * @param startTime
     * @return 小时:分钟
     */
    public static String formatDate(String startTime) {
        String s = "";

        if (TextUtils.isEmpty(startTime)) {

            return s;
        }

        try {
            Date dates = sdfStartTimeSource.parse(startTime);
            // Keeps only hour and minute and drops the date part.
            s = sdfStartTimeTarget.format(dates);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return s;
    }

    public static String formatThreeDate(String startTime) {
        String s = "";

        if (TextUtils.isEmpty(startTime)) {

            return s;
        }

        try {
            Date dates = sdfStartTimeSource.parse(startTime);
            // Keeps only the date, as yyyy-MM-dd.
            s = sdf.format(dates);
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return s;
    }

    /**
     * @param time duration in seconds
     */
    public static String second2Time(int time) {
        String timeStr;
        // Zero or negative input gives the short two-field form, while positive input always gives
        // three fields.
        if (time <= 0) {
            timeStr = "00:00";
        } else {
            // Example: 3725 seconds gives 62 minutes and 1 hour; minutes then become 2 and seconds
            // 3725 - 3600 - 120 = 5, giving "01:02:05".
            int minute = time / 60;
            int hour = minute / 60;
            // From 360000 seconds (100 hours) up, a fixed cap is returned so the hour field stays
            // two digits.
            if (hour > 99)
                return "99:59:59";
            minute = minute % 60;
            int second = time - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                    + unitFormat(second);
        }
        return timeStr;
    }


    public static String unitFormat(int i) {
        String retStr;
        // Only 0 to 9 get a leading zero; 10 and above, and negatives, print as they are.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    public static String getDate(String day) {

        String date = "";

        if (TextUtils.isEmpty(day)) {
            return date;
        }

        try {
            Date dates = sdfweek.parse(day);
            // yyyyMMdd input becomes MM-dd.
            date = sdfDayTarget.format(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String getYear(String day) {

        String date = "";

        if (TextUtils.isEmpty(day)) {
            return date;
        }

        try {
            Date dates = sdfweek.parse(day);
            // The pattern starts with a hyphen, so the result is the four-digit year prefixed by
            // "-".
            date = sdfYear.format(dates);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String getMonth(String dates) {
        String date = "";
        try {
            // dates should be a month number; text that is not a number is caught and yields an
            // empty string, as does any number outside 1 to 12 that is not the current month.
            int dMonth = Integer.valueOf(dates);
            int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

            // The current month is checked first, so it shows 本月 instead of its own name.
            if (dMonth == nowMonth) {
                date = "本月";
            } else if (dMonth == 1) {
                date = "一月";
            } else if (dMonth == 2) {
                date = "二月";
            } else if (dMonth == 3) {
                date = "三月";
            } else if (dMonth == 4) {
                date = "四月";
            } else if (dMonth == 5) {
                date = "五月";
            } else if (dMonth == 6) {
                date = "六月";
            } else if (dMonth == 7) {
                date = "七月";
            } else if (dMonth == 8) {
                date = "八月";
            } else if (dMonth == 9) {
                date = "九月";
            } else if (dMonth == 10) {
                date = "十月";
            } else if (dMonth == 11) {
                date = "十一月";
            } else if (dMonth == 12) {
                date = "十二月";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * date must split on "-" into at least year, month and day, or this throws. The same day gives
     * 今天, the day before (in the previous month too) gives 昨天, and any other day gives the day
     * number with 号.
     */
    public static String getDayShow(String date) {
        String[] temp = date.split("-");
        Calendar c = Calendar.getInstance();
        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH) + 1;
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        int day = Integer.valueOf(temp[2]);
        int month = Integer.valueOf(temp[1]);
        int year = Integer.valueOf(temp[0]);
        String dayShow = "";
        // Moving c back one day lets the first test match yesterday across a month or year
        // boundary, such as the last day of the previous month when today is the 1st.
        c.add(Calendar.DATE, -1);
        if (year == c.get(Calendar.YEAR) && month == c.get(Calendar.MONTH) + 1 && day == c.get(Calendar.DAY_OF_MONTH)) {
            dayShow = "昨天";
        } else if (nowYear == year) {
            if (month == nowMonth) {
                if (day == nowDay) {
                    dayShow = "今天";
                } else if (day == nowDay - 1) {
                    dayShow = "昨天";
                } else {
                    dayShow = day + "号";
                }
            } else {
                dayShow = day + "号";
            }
        } else {
            dayShow = day + "号";
        }
        return dayShow;

    }
}
