package com.android.ks.orange.bean;

/**
 * One entry of the bicycle mileage ranking. Numbers from the server are kept as text, so ranking
 * can go straight to a TextView.
 */
public class BicycleSumMileageBean {
    private String username;
    private String sumMileage;
    private String ranking;
    private String imgUrl;

    public String getUsername() {
        return username;
    }

    public String getSumMileage() {
        return sumMileage;
    }

    public String getRanking() {
        return ranking;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
