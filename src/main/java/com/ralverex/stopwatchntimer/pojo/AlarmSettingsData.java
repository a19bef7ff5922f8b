/*
 * Carries the options of one alarm as plain fields, each with a getter and a setter that pass the
 * value through unchanged. Nothing is validated or derived, so any combination of flags can be
 * stored. A new object reads 0 in every int and null in every String until set.
 */
package com.ralverex.stopwatchntimer.pojo;

/**
 * The settings row of one alarm, linked by alarmId. Flags are 0 or 1; repeatDays is the
 * format HelpUtil.getClosestAlarmDay reads.
 */
public class AlarmSettingsData {

    /**
     * Defaults to 0 until set; the setter does not check that an alarm with this id exists.
     */
    private int alarmId;
    /**
     * The sound name, path and from-music flag are stored separately, so a caller that changes the
     * sound must set all three to keep them matched.
     */
    private String alarmSoundName;
    private String alarmSoundPath;
    private int isAlarmFromMusic;
    /**
     * Stored as given, with no clamp to any volume range.
     */
    private int alarmVolume;
    private int isShakeToDismiss;
    private int isPuzzleToDismiss;
    private int isShakeToSnooze;
    private int isPuzzleToSnooze;
    /**
     * maxSnoozeAmount is a separate int from this flag, so a value stored there stays even while
     * this flag is 0.
     */
    private int isMaxSnoozeLimit;
    private int maxSnoozeAmount;
    private int isShowSnoozePresets;
    /**
     * getClosestAlarmDay splits this on commas and matches whole numbers. So "2,4,6" on day 4,
     * with today's time passed, gives 6: it tries 5, then 6. A space, as in "2, 4", would stop "
     * 4" from matching, and null here makes the split throw.
     */
    private String repeatDays;
    private int isDisableSnooze;
    private int isGradualIncrease;
    /**
     * A plain int kept apart from isGradualIncrease; no unit or range is enforced here.
     */
    private int gradualLengthTime;
    private int isVibrating;
    /**
     * A String rather than an index, kept exactly as given.
     */
    private String mathDifficultyLevel;
    private int isMathToSnooze;
    private int isMathToDismiss;
    /**
     * Stored next to the two math flags but independent of them; the setter accepts any int, 0 and
     * negative values included.
     */
    private int noOfCorrectionsMath;
    private int isAlarmInSilentMode;
    /**
     * Free text here; this class keeps no list of allowed values.
     */
    private String inCallAlarmBehaviour;
    /**
     * An int with no set of values fixed here, unlike the 0/1 flag fields.
     */
    private int alarmSoundType;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmSoundName() {
        return alarmSoundName;
    }

    public void setAlarmSoundName(String alarmSoundName) {
        this.alarmSoundName = alarmSoundName;
    }

    public String getAlarmSoundPath() {
        return alarmSoundPath;
    }

    public void setAlarmSoundPath(String alarmSoundPath) {
        this.alarmSoundPath = alarmSoundPath;
    }

    public int getIsAlarmFromMusic() {
        return isAlarmFromMusic;
    }

    public void setIsAlarmFromMusic(int isAlarmFromMusic) {
        this.isAlarmFromMusic = isAlarmFromMusic;
    }

    public int getAlarmVolume() {
        return alarmVolume;
    }

    public void setAlarmVolume(int alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public int getIsShakeToDismiss() {
        return isShakeToDismiss;
    }

    public void setIsShakeToDismiss(int isShakeToDismiss) {
        this.isShakeToDismiss = isShakeToDismiss;
    }

    public int getIsPuzzleToDismiss() {
        return isPuzzleToDismiss;
    }

    public void setIsPuzzleToDismiss(int isPuzzleToDismiss) {
        this.isPuzzleToDismiss = isPuzzleToDismiss;
    }

    public int getIsShakeToSnooze() {
        return isShakeToSnooze;
    }

    public void setIsShakeToSnooze(int isShakeToSnooze) {
        this.isShakeToSnooze = isShakeToSnooze;
    }

    public int getIsPuzzleToSnooze() {
        return isPuzzleToSnooze;
    }

    public void setIsPuzzleToSnooze(int isPuzzleToSnooze) {
        this.isPuzzleToSnooze = isPuzzleToSnooze;
    }

    public int getIsMaxSnoozeLimit() {
        return isMaxSnoozeLimit;
    }

    public void setIsMaxSnoozeLimit(int isMaxSnoozeLimit) {
        this.isMaxSnoozeLimit = isMaxSnoozeLimit;
    }

    public int getMaxSnoozeAmount() {
        return maxSnoozeAmount;
    }

    public void setMaxSnoozeAmount(int maxSnoozeAmount) {
        this.maxSnoozeAmount = maxSnoozeAmount;
    }

    public int getIsShowSnoozePresets() {
        return isShowSnoozePresets;
    }

    public void setIsShowSnoozePresets(int isShowSnoozePresets) {
        this.isShowSnoozePresets = isShowSnoozePresets;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public int getIsDisableSnooze() {
        return isDisableSnooze;
    }

    public void setIsDisableSnooze(int isDisableSnooze) {
        this.isDisableSnooze = isDisableSnooze;
    }

    public int getIsGradualIncrease() {
        return isGradualIncrease;
    }

    public void setIsGradualIncrease(int isGradualIncrease) {
        this.isGradualIncrease = isGradualIncrease;
    }

    public int getGradualLengthTime() {
        return gradualLengthTime;
    }

    public void setGradualLengthTime(int gradualLengthTime) {
        this.gradualLengthTime = gradualLengthTime;
    }

    public int getIsVibrating() {
        return isVibrating;
    }

    public void setIsVibrating(int isVibrating) {
        this.isVibrating = isVibrating;
    }

    public String getMathDifficultyLevel() {
        return mathDifficultyLevel;
    }

    public void setMathDifficultyLevel(String mathDifficultyLevel) {
        this.mathDifficultyLevel = mathDifficultyLevel;
    }

    public int getIsMathToSnooze() {
        return isMathToSnooze;
    }

    public void setIsMathToSnooze(int isMathToSnooze) {
        this.isMathToSnooze = isMathToSnooze;
    }

    public int getIsMathToDismiss() {
        return isMathToDismiss;
    }

    public void setIsMathToDismiss(int isMathToDismiss) {
        this.isMathToDismiss = isMathToDismiss;
    }

    public int getNoOfCorrectionsMath() {
        return noOfCorrectionsMath;
    }

    public void setNoOfCorrectionsMath(int noOfCorrectionsMath) {
        this.noOfCorrectionsMath = noOfCorrectionsMath;
    }

    public int getIsAlarmInSilentMode() {
        return isAlarmInSilentMode;
    }

    public void setIsAlarmInSilentMode(int isAlarmInSilentMode) {
        this.isAlarmInSilentMode = isAlarmInSilentMode;
    }

    public String getInCallAlarmBehaviour() {
        return inCallAlarmBehaviour;
    }

    public void setInCallAlarmBehaviour(String inCallAlarmBehaviour) {
        this.inCallAlarmBehaviour = inCallAlarmBehaviour;
    }

    public int getAlarmSoundType() {
        return alarmSoundType;
    }

    public void setAlarmSoundType(int alarmSoundType) {
        this.alarmSoundType = alarmSoundType;
    }
}
