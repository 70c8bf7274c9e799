/*
 * Read-only holder for the start-up info response, split into nested parts that each mirror one
 * JSON object. There are no setters or constructors, so every field is filled reflectively during
 * JSON parsing and otherwise keeps its default: null for objects, strings and lists, 0 for the
 * longs. Callers reach the nested data through the top-level getters and must check each for null,
 * since a part missing from the response leaves its field empty.
 */
package com.android.ks.orange.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Answer of ApiUrls.OBTAIN_INFOS_URL: the user's devices, today's sport tiles and the honour
 * summary, fetched together at start-up.
 */
public class ObtainInfosBean {
    /**
     * Null rather than empty when the response has no device list; the getter returns the stored
     * list itself.
     */
    private List<UserDeviceListBean> userDeviceList;
    private MagnetDetailInsightBean magnetDetailInsight;
    private UserHonorInsightBean userHonorInsight;

    public List<UserDeviceListBean> getUserDeviceList() {
        return userDeviceList;
    }

    public MagnetDetailInsightBean getMagnetDetailInsight() {
        return magnetDetailInsight;
    }

    public UserHonorInsightBean getUserHonorInsight() {
        return userHonorInsight;
    }

    /**
     * A bound device. All values, updateAt included, are kept as text for SportsDao.
     */
    public static class UserDeviceListBean {
        private String id;
        private String deviceId;
        private String type;
        private String name;
        private String deviceAlias;
        private String mac;
        private String updateAt;

        public String getId() {
            return id;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDeviceAlias() {
            return deviceAlias;
        }

        public String getMac() {
            return mac;
        }

        public String getUpdateAt() {
            return updateAt;
        }
    }

    public static class MagnetDetailInsightBean {
        /**
         * Null when the response carries no tiles, so callers check it before iterating.
         */
        private List<MagnetListBean> magnetList;

        public List<MagnetListBean> getMagnetList() {
            return magnetList;
        }

        /**
         * One sport tile; only written back as JSON (the "sportdata" cache), which SportFragment
         * and JPushReceiver read by these names.
         */
        public static class MagnetListBean {
            private String id;
            private String name;
            private String value;
            private String unit;
            /**
             * A long here, unlike the String updateAt of UserDeviceListBean, so the two stamps
             * cannot be compared without converting one of them.
             */
            private long updateAt;
        }
    }

    /**
     * The honour summary. userMedalList is kept as the server sent it and stored as JSON;
     * updateAt is in milliseconds.
     */
    public static class UserHonorInsightBean {
        private String grade;
        private String gradeImgUrl;
        private String title;
        private String gradeInstruction;
        private String nextGrade;
        private String nextTitle;
        private String topGrade;
        private String fullGrade;
        /**
         * Counts and experience values stay as text. A caller computing progress has to parse both
         * strings and handle null or non-numeric text first: currentLevelExperience "30" over
         * currentLevelTotalExperience "120" gives 0.25.
         */
        private String diamond;
        private String gold;
        private String currentLevelExperience;
        private String currentLevelTotalExperience;
        private String sumExperience;
        /**
         * Each medal stays a raw JsonObject, so nothing here checks its keys; readers of the
         * stored JSON get whatever shape the server sent.
         */
        private List<JsonObject> userMedalList;
        /**
         * Reads 0 when the response omits it, which is indistinguishable from an actual zero
         * stamp.
         */
        private long updateAt;

        public String getGrade() {
            return grade;
        }

        public String getGradeImgUrl() {
            return gradeImgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getGradeInstruction() {
            return gradeInstruction;
        }

        public String getNextGrade() {
            return nextGrade;
        }

        public String getNextTitle() {
            return nextTitle;
        }

        public String getTopGrade() {
            return topGrade;
        }

        public String getFullGrade() {
            return fullGrade;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getGold() {
            return gold;
        }

        public String getCurrentLevelExperience() {
            return currentLevelExperience;
        }

        public String getCurrentLevelTotalExperience() {
            return currentLevelTotalExperience;
        }

        public String getSumExperience() {
            return sumExperience;
        }

        public List<JsonObject> getUserMedalList() {
            return userMedalList;
        }

        public long getUpdateAt() {
            return updateAt;
        }
    }
}
