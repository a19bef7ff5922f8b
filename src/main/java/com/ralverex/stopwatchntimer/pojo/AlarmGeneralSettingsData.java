/*
 * Carries the general settings as plain fields, each with a getter and a setter that pass the
 * value through unchanged. No field depends on another and nothing is checked. A new object reads
 * 0 in every int, which for the 0/1 flags means every option is off, and null in every String
 * until set.
 */
package com.ralverex.stopwatchntimer.pojo;

/**
 * The single general settings row. Flags are 0 or 1.
 */
public class AlarmGeneralSettingsData {

    /**
     * Until set, backgroundTheme and the other String fields are null, so a caller that compares
     * or splits them must set them first or check for null.
     */
    private String backgroundTheme;
    /**
     * The setter keeps any int it is given, 2 or -1 included, so the callers must keep to the 0/1
     * rule.
     */
    private int is24hourFormat;
    /**
     * A plain int with no range enforced here; the setter only records the value and changes
     * nothing else.
     */
    private int brightnessLevel;
    private int isButtonSounds;
    /**
     * The name, path and from-music flag of the quick nap sound are three independent fields.
     * Setting one leaves the other two as they were, so a caller that changes the sound sets all
     * three.
     */
    private String quickNapAlarmSoundName;
    private String quickNapAlarmSoundPath;
    private int isQuickNapAlarmSoundFromMusic;
    /**
     * Has the same three-field shape as the quick nap sound, kept separately for the countdown
     * sound.
     */
    private String countDownAlarmSoundName;
    private String countDownAlarmSoundPath;
    private int isCountDownAlarmSoundFromMusic;
    private int isDoubleTapFlashLignt;
    private int isNightMode;
    private int homeBrighnessLevel;
    private int isVacationModeOn;
    /**
     * Unlike the flag fields, shakeSensitivity is a String, so it is not bound to 0/1 and holds
     * whatever text the caller stored.
     */
    private String shakeSensitivity;
    private int isNightModeScreen;

    public String getBackgroundTheme() {
        return backgroundTheme;
    }

    public void setBackgroundTheme(String backgroundTheme) {
        this.backgroundTheme = backgroundTheme;
    }

    public int getIs24hourFormat() {
        return is24hourFormat;
    }

    public void setIs24hourFormat(int is24hourFormat) {
        this.is24hourFormat = is24hourFormat;
    }

    public int getBrightnessLevel() {
        return brightnessLevel;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }

    public int getIsButtonSounds() {
        return isButtonSounds;
    }

    public void setIsButtonSounds(int isButtonSounds) {
        this.isButtonSounds = isButtonSounds;
    }

    public String getQuickNapAlarmSoundName() {
        return quickNapAlarmSoundName;
    }

    public void setQuickNapAlarmSoundName(String quickNapAlarmSoundName) {
        this.quickNapAlarmSoundName = quickNapAlarmSoundName;
    }

    public String getQuickNapAlarmSoundPath() {
        return quickNapAlarmSoundPath;
    }

    public void setQuickNapAlarmSoundPath(String quickNapAlarmSoundPath) {
        this.quickNapAlarmSoundPath = quickNapAlarmSoundPath;
    }

    public int getIsQuickNapAlarmSoundFromMusic() {
        return isQuickNapAlarmSoundFromMusic;
    }

    public void setIsQuickNapAlarmSoundFromMusic(int isQuickNapAlarmSoundFromMusic) {
        this.isQuickNapAlarmSoundFromMusic = isQuickNapAlarmSoundFromMusic;
    }

    public String getCountDownAlarmSoundName() {
        return countDownAlarmSoundName;
    }

    public void setCountDownAlarmSoundName(String countDownAlarmSoundName) {
        this.countDownAlarmSoundName = countDownAlarmSoundName;
    }

    public String getCountDownAlarmSoundPath() {
        return countDownAlarmSoundPath;
    }

    public void setCountDownAlarmSoundPath(String countDownAlarmSoundPath) {
        this.countDownAlarmSoundPath = countDownAlarmSoundPath;
    }

    public int getIsCountDownAlarmSoundFromMusic() {
        return isCountDownAlarmSoundFromMusic;
    }

    public void setIsCountDownAlarmSoundFromMusic(int isCountDownAlarmSoundFromMusic) {
        this.isCountDownAlarmSoundFromMusic = isCountDownAlarmSoundFromMusic;
    }

    public int getIsDoubleTapFlashLignt() {
        return isDoubleTapFlashLignt;
    }

    public void setIsDoubleTapFlashLignt(int isDoubleTapFlashLignt) {
        this.isDoubleTapFlashLignt = isDoubleTapFlashLignt;
    }

    public int getIsNightMode() {
        return isNightMode;
    }

    public void setIsNightMode(int isNightMode) {
        this.isNightMode = isNightMode;
    }

    public int getHomeBrighnessLevel() {
        return homeBrighnessLevel;
    }

    public void setHomeBrighnessLevel(int homeBrighnessLevel) {
        this.homeBrighnessLevel = homeBrighnessLevel;
    }

    public int getIsVacationModeOn() {
        return isVacationModeOn;
    }

    public void setIsVacationModeOn(int isVacationModeOn) {
        this.isVacationModeOn = isVacationModeOn;
    }

    public String getShakeSensitivity() {
        return shakeSensitivity;
    }

    public void setShakeSensitivity(String shakeSensitivity) {
        this.shakeSensitivity = shakeSensitivity;
    }

    public int getIsNightModeScreen() {
        return isNightModeScreen;
    }

    public void setIsNightModeScreen(int isNightModeScreen) {
        this.isNightModeScreen = isNightModeScreen;
    }
}
