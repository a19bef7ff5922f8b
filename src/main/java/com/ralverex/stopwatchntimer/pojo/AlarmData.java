/*
 * Holds one alarm as plain fields, each with a getter and a setter that pass the value through
 * unchanged. Nothing is checked or derived, so each getter returns what its setter last stored,
 * and a new object has 0 in every int and null in alarmTime and alarmLabel until set.
 */
package com.ralverex.stopwatchntimer.pojo;

import java.util.Date;

/**
 * One row of the alarm table (or DEFAULT_ALARM). Flags are 0 or 1.
 */
public class AlarmData {

    private int id;
    /**
     * DateComparator orders alarms by calling compareTo on this field, so every alarm that is
     * compared needs a non-null time, or the comparison throws NullPointerException.
     */
    private Date alarmTime;
    private String alarmLabel;
    private int snoozeDuration;
    private int isRepeat;
    private int isAlarmStatus;
    private int isAlarmScheduled;
    private int snoozeLeft;
    private int isSnoozed;
    private int snoozeTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getAlarmTime() {
        // Returns the stored Date object itself, so changing it through the result also changes
        // this alarm and where it sorts.
        return alarmTime;
    }

    public void setAlarmTime(Date alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmLabel() {
        return alarmLabel;
    }

    public void setAlarmLabel(String alarmLabel) {
        this.alarmLabel = alarmLabel;
    }

    public int getSnoozeDuration() {
        return snoozeDuration;
    }

    public void setSnoozeDuration(int snoozeDuration) {
        this.snoozeDuration = snoozeDuration;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public int getIsAlarmStatus() {
        return isAlarmStatus;
    }

    public void setIsAlarmStatus(int isAlarmStatus) {
        this.isAlarmStatus = isAlarmStatus;
    }

    public int getIsAlarmScheduled() {
        return isAlarmScheduled;
    }

    public void setIsAlarmScheduled(int isAlarmScheduled) {
        this.isAlarmScheduled = isAlarmScheduled;
    }

    public int getSnoozeLeft() {
        return snoozeLeft;
    }

    public void setSnoozeLeft(int snoozeLeft) {
        this.snoozeLeft = snoozeLeft;
    }

    public int getIsSnoozed() {
        return isSnoozed;
    }

    public void setIsSnoozed(int isSnoozed) {
        this.isSnoozed = isSnoozed;
    }

    public int getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(int snoozeTime) {
        this.snoozeTime = snoozeTime;
    }
}
