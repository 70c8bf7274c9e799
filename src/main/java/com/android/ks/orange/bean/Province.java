package com.android.ks.orange.bean;

import java.util.ArrayList;

/**
 * A province of the bundled province/city list, with its cities.
 */
public class Province {
    private String name;
    private ArrayList<City> cityList = new ArrayList<City>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<City> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<City> cityList) {
        this.cityList = cityList;
    }
}
