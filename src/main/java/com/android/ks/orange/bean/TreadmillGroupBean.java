/*
 * Holds the month and year text of one section header; both are null until set and hold no link to
 * the rows below.
 */
package com.android.ks.orange.bean;

/**
 * A month section header of the history lists.
 */
public class TreadmillGroupBean {
    private String month;
    private String year;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
