package com.ralverex.stopwatchntimer.utils;

/**
 * Intent extras, request codes, preference keys and fixed values shared by the screens and
 * services.
 */
public interface IConstants {

    String ALARM_ACTION = "ALARM_ACTION";
    String START_ALARM = "START_ALARM";
    String ALARM_TYPE = "ALARM_TYPE";
    String TIMER_ALARM = "TIMER_ALARM";
    String ALARM_ID = "ALARM_ID";
    String ALARM_SECONDS = "ALARM_SECONDS";

    int TIMER_REQUEST_CODE = 1001;
    int TIMER_ALARM_NOTIFY_ID = 2001;

    String LAST_ACTIVITY = "LAST_ACTIVITY";

    /**
     * Shake force thresholds: a shake counts when its force exceeds the threshold, so the least
     * sensitive setting has the highest number.
     */
    int SHAKE_SENSITIVITY_LEAST_SENSITIVE = 3500;
    int SHAKE_SENSITIVITY_NORMAL_SENSITIVE = 2500;
    int SHAKE_SENSITIVITY_VERY_SENSITIVE = 1500;

    /**
     * Indexed by Calendar.DAY_OF_WEEK (Sunday = 1 to Saturday = 7); index 0 is unused.
     */
    String[] weekdays_short = {"", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
}
