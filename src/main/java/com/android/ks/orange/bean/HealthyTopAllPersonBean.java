package com.android.ks.orange.bean;

/**
 * One entry of the health-value ranking. Numbers from the server are kept as text, so ranking
 * can go straight to a TextView.
 */
public class HealthyTopAllPersonBean {
    private String username;
    private String healthData;
    private String ranking;
    private String imgUrl;

    public String getUsername() {
        return username;
    }

    public String getHealthData() {
        return healthData;
    }

    public String getRanking() {
        return ranking;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
