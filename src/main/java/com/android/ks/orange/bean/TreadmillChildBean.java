/*
 * Plain holder for one history row in which every value, including the step, mileage, duration,
 * calorie and heart-rate sums, is kept as text, each null until set.
 */
package com.android.ks.orange.bean;

/**
 * One history row (one sport session) of the treadmill_history table. isShowDay is "0" for the
 * first row of a day and "1" for later rows of the same day. day is yyyyMMdd.
 */
public class TreadmillChildBean {
    /**
     * Being yyyyMMdd text, the year is day.substring(0, 4) and the month day.substring(4, 6).
     */
    private String day;
    /**
     * A String flag, so a first-row check must be "0".equals(isShowDay); a row built without it is
     * null and matches neither value.
     */
    private String isShowDay;
    private String week;
    private String startTime;
    /**
     * Sums are stored as given; arithmetic on them, such as adding the steps of two rows, needs
     * parsing first and must cope with null.
     */
    private String sumStep;
    private String sumMileage;
    private String sumDuration;
    private String sumCalorie;
    private String avgHeartrate;
    private String time;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getIsShowDay() {
        return isShowDay;
    }

    public void setIsShowDay(String isShowDay) {
        this.isShowDay = isShowDay;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSumStep() {
        return sumStep;
    }

    public void setSumStep(String sumStep) {
        this.sumStep = sumStep;
    }

    public String getSumMileage() {
        return sumMileage;
    }

    public void setSumMileage(String sumMileage) {
        this.sumMileage = sumMileage;
    }

    public String getSumDuration() {
        return sumDuration;
    }

    public void setSumDuration(String sumDuration) {
        this.sumDuration = sumDuration;
    }

    public String getSumCalorie() {
        return sumCalorie;
    }

    public void setSumCalorie(String sumCalorie) {
        this.sumCalorie = sumCalorie;
    }

    public String getAvgHeartrate() {
        return avgHeartrate;
    }

    public void setAvgHeartrate(String avgHeartrate) {
        this.avgHeartrate = avgHeartrate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
