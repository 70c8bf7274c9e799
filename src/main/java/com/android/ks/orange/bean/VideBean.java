package com.android.ks.orange.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the coach video lists: curData holds the videos, last is true on the last page.
 */
public class VideBean {
    private boolean last;
    private List<CurDataBean> curData;

    public boolean isLast() {
        return last;
    }

    public List<CurDataBean> getCurData() {
        return curData;
    }

    /**
     * One video. totalTime is in seconds. Passed to the player screens as a Serializable extra.
     */
    public static class CurDataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String subTitle;
        private int totalTime;
        private String previewImg;
        private String url;
        private String mobilePhoneUrl;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public String getPreviewImg() {
            return previewImg;
        }

        public String getUrl() {
            return url;
        }

        public String getMobilePhoneUrl() {
            return mobilePhoneUrl;
        }
    }
}
