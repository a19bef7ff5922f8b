package com.ralverex.stopwatchntimer.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Time text and repeat-day helpers for the next-alarm label. Repeat days are stored as the
 * Calendar.DAY_OF_WEEK numbers (Sunday = 1 to Saturday = 7) separated by commas, without spaces,
 * e.g. "2,4,6" for Monday, Wednesday and Friday.
 */
public class HelpUtil {

    /**
     * "08:05" in 24-hour form, "8:05 AM" otherwise (0 is 12 AM and 12 is 12 PM).
     */
    public static String getTime(boolean is24Hour, int hour, int minute) {
        String min = (minute < 10 ? "0" : "") + minute;
        if (is24Hour) {
            return (hour < 10 ? "0" : "") + hour + ":" + min;
        }
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return hour12 + ":" + min + (hour < 12 ? " AM" : " PM");
    }

    /**
     * The next repeat day from currentDay on: today only when its time has not passed, else the
     * next one in the week, wrapping to today a week later when today is the only repeat day.
     */
    public static int getClosestAlarmDay(String repeatDays, int currentDay,
                                         boolean currentDayPassed) {
        List<String> days = Arrays.asList(repeatDays.split(","));
        for (int i = currentDayPassed ? 1 : 0; i <= 7; i++) {
            int day = (currentDay - 1 + i) % 7 + 1;
            if (days.contains("" + day)) {
                return day;
            }
        }
        return currentDay;
    }
}
