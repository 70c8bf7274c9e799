/*
 * Names the SQLite tables and columns of the sports database as string constants, one nested class
 * per table, which SportsDatabaseHelper concatenates into its CREATE TABLE statements. Each nested
 * class implements BaseColumns, so it also inherits _ID, which the helper declares as INTEGER
 * PRIMARY KEY in each CREATE statement. The table names carry a trailing space, as do the
 * WeightData and Message column names; in the generated DDL this only adds whitespace before the
 * following type or parenthesis.
 */
package com.android.ks.orange.storage;

import android.provider.BaseColumns;

public final class SportsContract {
    /**
    用户
    **/
    public static abstract class UserColumns implements BaseColumns {
        /**
         * One user profile row; the helper declares all 17 of these columns TEXT, including
         * numeric-looking ones such as height, weight and birthday.
         */
        public static final String TABLE_NAME = "user ";
        public static final String ACCOUNT_ID = "accountId";
        public static final String NUMERO_SIGN = "numeroSign";
        public static final String NICK_NAME = "nickName";
        public static final String IMAGE_URL = "imageUrl";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String ID_CARD = "idCard";
        public static final String SEX = "sex";
        public static final String HEIGHT = "height";
        public static final String QQ = "qq";
        public static final String WEIXIN = "weixin";
        public static final String WEIBO = "weibo";
        public static final String PROVINCE = "province";
        public static final String CITY = "city";
        public static final String ADDRESS_DETAIL = "addressDetail";
        public static final String BIRTHDAY = "birthday";
        public static final String WEIGHT = "weight";

    }

    /**
     *设备绑定
     */
    public static abstract class DeviceColumns implements BaseColumns {
        /**
         * Device binding rows; the helper makes every column below TEXT, so enabled and updateTime
         * are kept as strings rather than as integers or booleans.
         */
        public static final String TABLE_NAME = "devide ";
        public static final String TRANSIENT_ID = "transient_id";
        public static final String ACCOUNT_ID ="accountId";
        public static final String DEVICE_ID = "deviceId";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String NICK_NAME = "nickName";
        public static final String MAC = "mac";
        public static final String ENABLED = "enabled";
        public static final String UPDATE_TIME = "updateTime";
        public static final String OTHER = "other";//保留字段
    }

    /**
     *跑步机历史记录
     */
    public static class TreadmillHistoryColumns implements BaseColumns {
        /**
         * The helper declares all twelve columns TEXT, so sums such as sumStep order as text in
         * SQL unless cast: "10" sorts before "9". Unlike most siblings this class is not abstract.
         */
        public static final String TABLE_NAME = "treadmill_history ";
        public static final String ACCOUNT_ID = "accountId";
        public static final String SPORT_TYPE = "sportType";
        public static final String DAY = "day";
        public static final String IS_SHOW_DAY = "isShowDay";
        public static final String WEEK = "week";
        public static final String START_TIME = "startTime";
        public static final String SUM_STEP = "sumStep";
        public static final String SUM_MILEAGE = "sumMileage";
        public static final String SUM_DURATION = "sumDuration";
        public static final String SUM_CALORIE = "sumCalorie";
        public static final String AVG_HEARTRATE = "avgHeartrate";
        public static final String TIME = "time";

    }

    /**
     *运动数据缓存
     */
    public static abstract class UnuploadDataColumns implements BaseColumns{
        /**
         * This table has no accountId column, unlike the others here, so its rows are not tied to
         * an account by the schema.
         */
        public static final String TABLE_NAME = "unupload_data_cache ";
        public static final String UPLOAD_FLAG = "upload_flag";//上传状态标识 1:已上传 0:为上传
        public static final String DATA_CACHE = "data_cache" ;//缓存的数据
        public static final String DEVICE_TYPE = "device_type" ;//设备类型
        public static final String SENSOR_TYPE = "sensor_type" ;//传感器类型
        public static final String START_TIME = "start_time" ;//数据创建的时间
    }

    /**
     *卡数据表
     */
    public class CardDataColumns implements BaseColumns {
        /**
         * Unlike its siblings this is an inner class, not a static nested one; its compile-time
         * String constants are still reachable as CardDataColumns.NAME without any instance. The
         * helper makes instruction, value, unit and type INTEGER.
         */
        public static final String TABLE_NAME = "carddata ";
        public static final String ACCOUNT_ID = "accountId";
        public static final String NAME = "name";
        public static final String INSTRUCTION = "instruction";
        public static final String VALUE = "value";
        public static final String UNIT = "unit";
        public static final String TYPE = "type";
        public static final String UPDATE_TIME = "updateTime";
        public static final String OTHER = "other";//保留字段


    }


    /**
     *健身荣誉
     */
    public static class HonorInfoColumns implements BaseColumns {
        /**
         * From title through userMedalList the helper declares INTEGER; under SQLite's INTEGER
         * affinity, text that looks like a whole number is stored as a number and any other text
         * stays text.
         */
        public static final String TABLE_NAME = "honorinfo ";
        public static final String ACCOUNT_ID = "accountId";
        public static final String GRADE = "grade";
        public static final String GRADE_IMG_URL = "gradeImgUrl";
        public static final String TITLE = "title";
        public static final String GRADE_INSTRUCTION = "gradeInstruction";
        public static final String NEXT_GRADE = "nextGrade";
        public static final String NEXT_TITLE = "nextTitle";
        public static final String TOP_GRADE = "topGrade";
        public static final String FULL_GRADE = "fullGrade";
        public static final String DIAMOND = "diamond";
        public static final String GOLD = "gold";
        public static final String CURRENT_LEVEL_EXPERIENCE = "currentLevelExperience";
        public static final String CURRENT_LEVEL_TOTAL_EXPERIENCE = "currentLevelTotalExperience";
        public static final String SUM_EXPERIENCE = "sumExperience";
        public static final String USER_MEDAL_LIST = "userMedalList";
        public static final String UPDATE_AT = "updateAt";
        public static final String OTHER = "other";//保留字段
    }


    /**
     *键值数据表
     */
    public static abstract class MapDataColumns implements BaseColumns {
        /**
         * Key-value rows scoped by accountId; value is declared INTEGER, so a stored "42" comes
         * back as the integer 42 while "true" stays text.
         */
        public static final String TABLE_NAME = "mapdata ";
        public static final String ACCOUNT_ID = "accountId";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String UPDATE_TIME = "updateTime";
        public static final String OTHER = "other";//保留字段
    }


    /**
     *体重数据
     */
    public static abstract class WeightDataColumns implements BaseColumns {
        /**
         * Every column name here except accountId ends in a space; in the CREATE string "weight "
         * + " TEXT" still reads as column weight of type TEXT.
         */
        public static final String TABLE_NAME = "weight_data ";
        public static final String ACCOUNT_ID ="accountId";
        public static final String WEIGHT = "weight ";
        public static final String TIME = "time ";
        public static final String TYPE = "type ";
        public static final String DEVICE_ID = "deviceid ";
    }

    /**
     *消息
     */
    public static abstract class MessageColumns implements BaseColumns {
        /**
         * The account column is named pomeloAccountId here, not accountId as in the other tables,
         * and every name in this class ends in a space.
         */
        public static final String TABLE_NAME = "pomelo_message ";
        public static final String ACCOUNT_ID ="pomeloAccountId ";
        public static final String TITLE = "title ";
        public static final String SUBTITLE = "subtitle ";
        public static final String TITLE_ICON = "titleicon ";
        public static final String TITLE_STYLE = "titleStytle ";
        public static final String CONTENT_STYLE = "contentStytle ";
        public static final String CONTENT_TITLE = "contentTitle ";
        public static final String CONTENT = "content ";
        public static final String CONTENT_URL = "contentUrl ";
        public static final String MESSAGE_TYPE = "messageType ";
        public static final String TARGET_TYPE = "targetType ";
        public static final String TARGET_USER_ID = "targetUserId ";
        public static final String NOTIFY_TIME = "notifyTime ";
        public static final String STATUS = "status ";
        public static final String EXPIRE_TIME = "expireTime ";
        public static final String CREATE_AT = "createAt ";
        public static final String READ_STATE = "readState ";
    }
}
