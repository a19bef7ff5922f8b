package com.ralverex.stopwatchntimer.pojo;

import java.util.Comparator;

/**
 * Orders alarms by alarm time, earliest first.
 */
public class DateComparator implements Comparator<AlarmData> {

    @Override
    public int compare(AlarmData a, AlarmData b) {
        return a.getAlarmTime().compareTo(b.getAlarmTime());
    }
}
