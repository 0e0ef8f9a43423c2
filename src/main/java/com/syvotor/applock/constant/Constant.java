/*
 * Defines the string keys, default values and numeric limits that the app shares across its code.
 * Most keys name entries in the "applock" SharedPreferences file, which is opened with APPLOCK by
 * DBOperate, FailureThread and PreferenceUtil. The lockout rules are kept here too:
 * MOST_FAILURE_COUNT failed attempts and the THREE_MIN wait that FailureThread counts down.
 */
package com.syvotor.applock.constant;

public class Constant {

    public static final String RATE = "com.syvotor.applock.international.rate";
    public static final String MORE = "com.syvotor.applock.international.more";
    public static final String FINISH = "com.syvotor.applock.international.finish";
    public static final String DB_CHANGED = "com.syvotor.applock.international.dbchanged";

    /**
     * Used as the SharedPreferences file name; it has the same text as the database table name in
     * DBOpenHelper.
     */
    public static final String APPLOCK = "applock";
    public static final String TYPE = "type";
    public static final String PWD = "pwd";
    public static final String SAFEQUES = "safeques";
    public static final String SAFEANS = "safeans";
    public static final String PIC_PWD = "picpwd";
    public static final String CORRECT_PWD = "cp";
    public static final String EMAIL = "email";
    public static final String SCREENLOCK = "screenlock";
    public static final String NOTIFICATION = "notification";
    public static final String PROTECTSELF = "protectself";
    /**
     * PreferenceUtil reads several of these keys through equal string literals rather than these
     * constants, so changing a value here does not change what PreferenceUtil reads.
     */
    public static final String VIBRARE = "vibrate";
    public static final String DELAYLOCK = "delaylock";
    public static final String DELAYTIME = "delaytime";

    public static final String ISFIRSTPIC = "isfirstpic";
    public static final String PATHVISIABLE = "pathvisiable";


    public static final String PROTECT_APP = "protectapp";
    public static final String CHANGE_LOCK = "changelock";
    public static final String CLOSE_LOCK = "closelock";
    public static final String SHOW_PRO = "show_pro";

    public static final String FAILURE_COUNT = "failure_count";
    /**
     * FailureThread reads this key as a long in epoch milliseconds and defaults it to 0.
     */
    public static final String LAST_FAILURE_TIME = "lft";

    public static final int RESULT_DIGITAL = 0;
    public static final int RESULT_PIC = 1;

    public static final String PIC_PWD_DEF = null;

    public static final Boolean ISFIRSTPIC_DEF = true;

    public static final String EMAIL_DEF = "";

    public static final boolean CHANGE_LOCK_DEF = false;

    public static final boolean CLOSE_LOCK_DEF = false;

    public static final boolean SHOW_PRO_DEF = true;

    public static final int FAILURE_COUNT_DEF = 0;

    public static final long LAST_FAILURE_TIME_DEF = 0L;

    public static final String ORI_PWD = "";
    /**
     * Three minutes in milliseconds: 3 × 60 × 1000 = 180000.
     */
    public static final long THREE_MIN = 180000L;

    public static final String CHECK_APP = "checkapp";
    public static final int MOST_FAILURE_COUNT = 3;

    public static final boolean PROTECT_APP_DEF = true;

    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

}
