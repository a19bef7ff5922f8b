/*
 * Holds four already formatted strings with plain getters and setters. Nothing is computed here,
 * so the getter returns whatever text its setter got, and a field that was never set stays null.
 */
package com.ralverex.stopwatchntimer.pojo;

/**
 * Lap statistics as display text, put straight into the statistics TextViews.
 */
public class LapStatistics {

    /**
     * A String rather than a number, so it holds the count as text.
     */
    private String lapCount;
    private String fastest;
    private String lowest;
    private String average;

    public String getLapCount() {
        return lapCount;
    }

    public void setLapCount(String lapCount) {
        this.lapCount = lapCount;
    }

    public String getFastest() {
        return fastest;
    }

    public void setFastest(String fastest) {
        this.fastest = fastest;
    }

    public String getLowest() {
        return lowest;
    }

    public void setLowest(String lowest) {
        this.lowest = lowest;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }
}
