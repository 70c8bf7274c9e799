package com.android.ks.orange.bean;

/**
 * Popup message, the "popupMessage" part of the message config. Cached as JSON under
 * "&lt;accountId&gt;_PopMsgData". startTime/endTime are milliseconds.
 */
public class PopMsgBean {
    private boolean status;
    private int displayDayTimes;
    private long startTime;
    private long endTime;
    private String imgUrl;
    private boolean showDetail;
    private int jumpPage;

    public boolean isStatus() {
        return status;
    }

    public int getDisplayDayTimes() {
        return displayDayTimes;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public int getJumpPage() {
        return jumpPage;
    }
}
