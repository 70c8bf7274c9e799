package com.android.ks.orange.bean;

/**
 * Splash advertisement, the "flashScreenAds" part of the message config. Cached as JSON under
 * "&lt;accountId&gt;_SplashAdvertisData" and read back by the splash and advertisement screens.
 * startTime/endTime are milliseconds; equal values mean no time limit.
 */
public class AdvertiseBean {
    private String imgUrl;
    private String detailUrl;
    private boolean showDetail;
    private int displayDuration;
    private int openDetailType;
    private long startTime;
    private long endTime;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public int getOpenDetailType() {
        return openDetailType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
