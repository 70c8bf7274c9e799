package com.android.ks.orange.bean;

/**
 * Answer of ApiUrls.OBTAIN_MSG_CONFIG_URL: the plugin (live video) switch, the splash
 * advertisement and the popup message. Each part is cached on its own and read back as
 * AppVersionJpushBean, AdvertiseBean and PopMsgBean.
 */
public class ObtainMsgConfifBean {
    private AppVersionJpushBean appPluginConfig;
    private AdvertiseBean flashScreenAds;
    private PopMsgBean popupMessage;

    public AppVersionJpushBean getAppPluginConfig() {
        return appPluginConfig;
    }

    public AdvertiseBean getFlashScreenAds() {
        return flashScreenAds;
    }

    public PopMsgBean getPopupMessage() {
        return popupMessage;
    }
}
