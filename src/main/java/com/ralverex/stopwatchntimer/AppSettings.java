package com.ralverex.stopwatchntimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app settings, read from the default SharedPreferences when constructed. The lists of the
 * settings screen store the chosen index as a string; save() stores what the setters changed.
 */
public class AppSettings {

    /**
     * Seconds of each prompt interval index. Index 0 is "Off" but still gives a nonzero value,
     * because the services divide by it.
     */
    private static final int[] PROMPT_SECS = {60, 5, 10, 15, 30, 60, 300, 600, 1800};

    /** Used when the custom seconds are blank, not a number or not above 0. */
    private static final int DEFAULT_CUSTOM_SECS = 30;

    private final Context context;
    private final SharedPreferences prefs;
    private final int defaultMode, volume, shakeSensitiveIndex, stopwatchShake;
    private final int voicePromptIndex, voicePromptCustomSecs, vibrationPromptIndex, alarmTypeIndex;
    private final boolean addLapOn, voicePromptCustom, vibrationPrompt, vibrateOn, noAlarmSound;
    private final String alarmSoundName, ringtonePath;
    private boolean lapDescOrder, voicePrompt;

    public AppSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        defaultMode = getInt("default_mode", 0);
        volume = getInt("volume", 10);
        lapDescOrder = prefs.getBoolean("lap_desc_order", false);
        addLapOn = prefs.getBoolean("add_lap_on_stop", false);
        shakeSensitiveIndex = getInt("shake_sensitivity", 1);
        stopwatchShake = getInt("stopwatch_shake", 0);
        voicePrompt = prefs.getBoolean("voice_prompt", false);
        voicePromptIndex = getInt("voice_prompt_interval", 5);
        voicePromptCustom = prefs.getBoolean("voice_prompt_custom", false);
        int customSecs = getInt("voice_prompt_custom_secs", DEFAULT_CUSTOM_SECS);
        voicePromptCustomSecs = customSecs > 0 ? customSecs : DEFAULT_CUSTOM_SECS;
        vibrationPrompt = prefs.getBoolean("vibration_prompt", false);
        vibrationPromptIndex = getInt("vibration_prompt_interval", 5);
        alarmTypeIndex = getInt("alarm_type", 0);
        alarmSoundName = prefs.getString("alarm_sound", getAlarmSoundNameList()[0]);
        ringtonePath = prefs.getString("ringtone", null);
        vibrateOn = prefs.getBoolean("vibrate", true);
        noAlarmSound = prefs.getBoolean("no_alarm_sound", false);
    }

    private int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(prefs.getString(key, ""));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** 1 opens the timer screen at launch, 0 stays on the stopwatch. */
    public int getDefaultMode() {
        return defaultMode;
    }

    /** Music-stream volume applied at start-up. */
    public int getVolume() {
        return volume;
    }

    public boolean isLapDescOrder() {
        return lapDescOrder;
    }

    public void setLapDescOrder(boolean lapDescOrder) {
        this.lapDescOrder = lapDescOrder;
    }

    public boolean isAddLapOn() {
        return addLapOn;
    }

    /** 0 least, 1 normal, 2 very sensitive. */
    public int getShakeSensitiveIndex() {
        return shakeSensitiveIndex;
    }

    /** 0 start/stop, 1 stop and reset, 2 reset and restart, 3 lap, 4 nothing. */
    public int getStopwatchShake() {
        return stopwatchShake;
    }

    public boolean isVoicePrompt() {
        return voicePrompt;
    }

    public void setVoicePrompt(boolean voicePrompt) {
        this.voicePrompt = voicePrompt;
    }

    /** 0 means the voice prompt is off. */
    public int getVoicePromptIndex() {
        return voicePromptIndex;
    }

    public int getVoicePromptSecs() {
        return PROMPT_SECS[voicePromptIndex];
    }

    public boolean isVoicePromptCustom() {
        return voicePromptCustom;
    }

    public int getVoicePromptCustomSecs() {
        return voicePromptCustomSecs;
    }

    public boolean isVibrationPrompt() {
        return vibrationPrompt;
    }

    /** 0 means the vibration prompt is off. */
    public int getVibrationPromptIndex() {
        return vibrationPromptIndex;
    }

    public int getVibrationPointSecs() {
        return PROMPT_SECS[vibrationPromptIndex];
    }

    /** 1 plays the ringtone, else a built-in sound. */
    public int getAlarmTypeIndex() {
        return alarmTypeIndex;
    }

    public String getAlarmSoundName() {
        return alarmSoundName;
    }

    public String[] getAlarmSoundNameList() {
        return context.getResources().getStringArray(R.array.alarm_sound_names);
    }

    public String getRingtonePath() {
        return ringtonePath;
    }

    public boolean isVibrateOn() {
        return vibrateOn;
    }

    public boolean isNoAlarmSound() {
        return noAlarmSound;
    }

    /** Stores the values the setters change. */
    public void save() {
        prefs.edit().putBoolean("lap_desc_order", lapDescOrder)
                .putBoolean("voice_prompt", voicePrompt).apply();
    }
}
