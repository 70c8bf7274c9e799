/*
 * Holds one record of app and configuration version data as eleven independent fields, each read
 * and written through a matching getter and setter pair. No method validates or converts a value,
 * and no field depends on another, so any subset may be filled in any order. Fields never set keep
 * Java defaults: null for the seven Strings, 0 for the int and long fields, and false for display.
 */
package com.android.ks.orange.bean;

public class AppVersionJpushBean {
    private String appType;
    private String appVersion;
    private String configName;
    private int configVersion;
    /**
     * createAt is a long, so it can hold values beyond the int range; the code attaches no unit to
     * it.
     */
    private long createAt;
    private String detailUrl;
    /**
     * display is a boolean, so its getter takes the is-prefix form, isDisplay, rather than get.
     */
    private boolean display;
    /**
     * displayOrder is stored as given; nothing here enforces a range or uniqueness across records.
     */
    private int displayOrder;
    private String parentModule;
    private String stytle;
    private String subModule;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getParentModule() {
        return parentModule;
    }

    public void setParentModule(String parentModule) {
        this.parentModule = parentModule;
    }

    public String getStytle() {
        return stytle;
    }

    public void setStytle(String stytle) {
        this.stytle = stytle;
    }

    public String getSubModule() {
        return subModule;
    }

    public void setSubModule(String subModule) {
        this.subModule = subModule;
    }
}
