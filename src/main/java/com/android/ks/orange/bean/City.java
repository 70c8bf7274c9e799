package com.android.ks.orange.bean;

/**
 * A city of the bundled province/city list.
 */
public class City {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
