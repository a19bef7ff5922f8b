/*
 * Stores and reads the app's alarms, alarm settings, general settings, timer, egg timer, quick
 * nap, timer presets, stopwatch laps and several one-flag tables in a single SQLite database
 * opened through the Context. The constructor opens the database, runs every table-creation
 * statement and closes it. After that, nearly every method reopens the shared db field if it is
 * closed, runs its query or write, and closes it again before returning. A method that calls
 * another helper before touching the database (insertTimerData, insertLap, getGeneralSettings)
 * therefore checks isOpen again after that call. Rows are read back by column position, and many
 * small tables keep one row with id 1 that is inserted when missing and updated otherwise. The
 * alarm helpers turn a stored time into its next occurrence from the current clock and build a
 * display label for the nearest active alarm.
 */
package com.ralverex.stopwatchntimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralverex.stopwatchntimer.pojo.AlarmData;
import com.ralverex.stopwatchntimer.pojo.AlarmGeneralSettingsData;
import com.ralverex.stopwatchntimer.pojo.AlarmSettingsData;
import com.ralverex.stopwatchntimer.pojo.DateComparator;
import com.ralverex.stopwatchntimer.pojo.LapStatistics;
import com.ralverex.stopwatchntimer.utils.HelpUtil;
import com.ralverex.stopwatchntimer.utils.IConstants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Each instance keeps its own handle and context. The only state shared between instances is the
 * static databasePath.
 */
public class DBHelper {

    /**
     * The single handle used by every method. It is set by open in the constructor and closed
     * between calls, so methods test isOpen rather than null before using it.
     */
    private SQLiteDatabase db = null;
    private Context context = null;
    /**
     * Static, and reassigned on every construction to the file path the Context reports for the
     * database name. It stays null until the first DBHelper is built.
     */
    public static File databasePath = null;

    /**
     * Order matters here: open must run first because every execSQL below uses db, and context is
     * stored for the later reopen calls. Every create statement runs on each construction. The
     * handle is closed at the end, so the first method call reopens it.
     */
    public DBHelper(Context context) {
        open(context);
        this.context = context;
         databasePath = context.getDatabasePath(IDBConstants.DATABASE_NAME);
        db.execSQL(IDBConstants.CREATE_TABLE_ALARM);
        db.execSQL(IDBConstants.CREATE_TABLE_ALARM_SETTING);

        db.execSQL(IDBConstants.CREATE_TABLE_GENERALSETTINGS);
        db.execSQL(IDBConstants.CREATE_TABLE_QUICKNAP);
        db.execSQL(IDBConstants.CREATE_TABLE_TIMER);
        db.execSQL(IDBConstants.CREATE_TABLE_TIMER_PRESET);
        db.execSQL(IDBConstants.CREATE_TABLE_EGG_TIMER);
        db.execSQL(IDBConstants.CREATE_NOTIFICATION_TABLE);

        // These two tables hold the template alarm and its settings, read by getDefaultAlarm and
        // getDefaultAlarmSettings and written by the DEFAULT ALARMS methods further down.
        db.execSQL(IDBConstants.CREATE_DEFAULT_TABLE_ALARM);
        db.execSQL(IDBConstants.CREATE_TABLE_DEFAULT_ALARM_SETTING);

        db.execSQL(IDBConstants.CREATE_EXTRA_TABLE);
        db.execSQL(IDBConstants.CREATE_SPLASHSOUND_TABLE);
        db.execSQL(IDBConstants.CREATE_SHOWNOTIFICATION_TABLE);
        db.execSQL(IDBConstants.CREATE_SKIPALARM_TABLE);
        db.execSQL(IDBConstants.CREATE_LAP_TABLE);
        db.close();
    }

    /**
     * Opens the database file private to the app, creating it if it does not exist yet.
     */
    private void open(Context context) {
        db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                Context.MODE_PRIVATE, null);

    }

    /**
     * Keeps one quick nap row with id 1. It inserts that row when the table is empty, and
     * otherwise overwrites row 1 with the new time, the selected value and the current timestamp.
     * Any exception is swallowed, so a failed write leaves the previous row as it was and the
     * caller is not told.
     */
    public void insertQuickNapData(String quickNapTime, int selectedValue) {
        try {
            // The pattern MM/dd/yyyy HH:mm:ss formats with the device's default locale and time
            // zone. getQuickNapTime returns this text as the third comma-separated part.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String currDate = sdf.format(new Date());
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            // The fixed id 1 is what getQuickNapTime and deleteQuickNapAlarm both look up.
            initialValues.put(IDBConstants.ID_COLUMN, 1);
            initialValues.put(IDBConstants.QUICKNAPTIME, quickNapTime);
            initialValues.put(IDBConstants.SELETEDVALUE, selectedValue);
            initialValues.put(IDBConstants.QUICKNAPINSERTEDTIME, currDate);
            String searchQuery = "SELECT  * FROM " + IDBConstants.QUICKNAP_TABLE;
            Cursor cursor = db.rawQuery(searchQuery, null);
            if (cursor.getCount() == 0) {
                db.insert(IDBConstants.QUICKNAP_TABLE, null, initialValues);

            } else {
                db.update(IDBConstants.QUICKNAP_TABLE, initialValues,
                        IDBConstants.ID_COLUMN + "=1", null);
            }

            cursor.close();
            db.close();
        } catch (Exception e) {

        }
    }

    /**
     * Expects timerTime as two comma-separated parts. The text before the first comma goes to
     * TIMERTIME and the text after it to TIMERINSERTEDTIME; for example "300,1700" stores "300"
     * and "1700", and anything after a second comma is dropped. With no comma, index 1 of the
     * split throws, the catch swallows it, and nothing is written.
     */
    public void insertTimerData(String timerTime, int pauseSelected) {
        try {
            // getTimerAlarm returns null when no timer row exists, which selects insert over
            // update. It also closes the shared handle, which is why the isOpen check follows this
            // call.
            String alarmData = getTimerAlarm();
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            initialValues.put(IDBConstants.ID_COLUMN, 1);
            initialValues.put(IDBConstants.TIMERTIME, timerTime.split(",")[0]);
            initialValues.put(IDBConstants.TIMERINSERTEDTIME,
                    timerTime.split(",")[1]);
            initialValues.put(IDBConstants.PAUSESELECTED, pauseSelected);
            if (alarmData == null) {
                long val = db.insert(IDBConstants.TIMER_TABLE, null,
                        initialValues);
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so
                // the log shows which happened.
                Log.i("MESSAGE", "" + val);
            } else {
                db.update(IDBConstants.TIMER_TABLE, initialValues,
                        IDBConstants.ID_COLUMN + "=1", null);
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same single-row id 1 scheme and comma split as insertTimerData, plus egg size and
     * type. Here the emptiness check is a separate query on the egg timer table instead of a call
     * to getEggTimerAlarm.
     */
    public void insertEggTimerData(String timerTime, String eggSize,
                                   String eggType) {
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            initialValues.put(IDBConstants.ID_COLUMN, 1);
            initialValues.put(IDBConstants.TIMERTIME, timerTime.split(",")[0]);
            initialValues.put(IDBConstants.TIMERINSERTEDTIME,
                    timerTime.split(",")[1]);
            initialValues.put(IDBConstants.EGG_SIZE, eggSize);
            initialValues.put(IDBConstants.EGG_TYPE, eggType);
            // Whether to insert or update is decided by the row count of the whole table.
            String searchQuery = "SELECT  * FROM " + IDBConstants.EGG_TIMER_TABLE;
            Cursor cursor = db.rawQuery(searchQuery, null);
            if (cursor.getCount() == 0) {
                db.insert(IDBConstants.EGG_TIMER_TABLE, null, initialValues);
            } else {
                db.update(IDBConstants.EGG_TIMER_TABLE, initialValues,
                        IDBConstants.ID_COLUMN + "=1", null);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Adds a new preset row on every call with no duplicate check, so saving the same value and
     * label twice gives two rows. The id is put as null rather than computed here.
     * getAllIDSForTimerPresets and deleteTimerPreset later use the id the row ends up with. Errors
     * are swallowed.
     */
    public void insertTimerPresetData(String presetVal, String label) {
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            initialValues.putNull(IDBConstants.ID_COLUMN);
            initialValues.put(IDBConstants.TIMER_PRESET_VALUE, presetVal);
            initialValues.put(IDBConstants.TIMER_PRESET_LABEL, label);
            db.insert(IDBConstants.TIMER_PRESET_TABLE, null, initialValues);
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Appends one alarm row and returns its key. SNOOZELEFT is not written on insert;
     * updateAlarmData sets it later.
     */
    public int insertAlarmData(AlarmData alarm) {
        Cursor cursor = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            initialValues.putNull(IDBConstants.ID_COLUMN);
            // The alarm time is stored as text in MM/dd/yyyy HH:mm:ss. getAlarms, getActiveAlarms,
            // getAlarmById and getDefaultAlarm parse it back with the same pattern, so changing
            // the pattern on one side breaks the others.
            initialValues.put(IDBConstants.ALARMTIME,
                    sdf.format(alarm.getAlarmTime()));
            initialValues.put(IDBConstants.ALARMLABEL, alarm.getAlarmLabel());
            initialValues.put(IDBConstants.SNOOZEDURATION,
                    alarm.getSnoozeDuration());
            initialValues.put(IDBConstants.ISREPEAT, alarm.getIsRepeat());
            initialValues.put(IDBConstants.ISALARMSTATUS,
                    alarm.getIsAlarmStatus());
            initialValues.put(IDBConstants.ISALARMSCHEDULED,
                    alarm.getIsAlarmScheduled());
            initialValues.put(IDBConstants.ISSNOOZED, alarm.getIsSnoozed());
            initialValues.put(IDBConstants.SNOOZETIME, alarm.getSnoozeTime());
            db.insert(IDBConstants.ALARM_TABLE_NAME, null, initialValues);
            // last_insert_rowid() reports the most recent insert on this same connection, so it is
            // queried right after the insert and before the handle is closed.
            String searchQuery = "SELECT last_insert_rowid()";
            cursor = db.rawQuery(searchQuery, null);
            cursor.moveToFirst();
            db.close();
        } catch (Exception e) {
        }
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Remembers one alarm id in the notification table. The first call inserts row 1 holding it;
     * later calls overwrite only NOTIFICATION_ALARM_ID in row 1.
     */
    public void insertNextAlarmNotification(int alarmID) {
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            String searchQuery = "SELECT  * FROM "
                    + IDBConstants.NOTIFICATION_TABLE;
            Cursor cursor = db.rawQuery(searchQuery, null);
            // The insert branch needs the id column set to 1 because the update branch and the
            // reader both depend on that single row.
            if (cursor.getCount() == 0) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(IDBConstants.ID_COLUMN, 1);
                initialValues.put(IDBConstants.NOTIFICATION_ALARM_ID, alarmID);
                db.insert(IDBConstants.NOTIFICATION_TABLE, null, initialValues);
            } else {
                ContentValues initialValues = new ContentValues();
                initialValues.put(IDBConstants.NOTIFICATION_ALARM_ID, alarmID);
                db.update(IDBConstants.NOTIFICATION_TABLE, initialValues,
                        IDBConstants.ID_COLUMN + "=1", null);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads column 1 of the first row, where insertNextAlarmNotification's value sits next to the
     * id. It returns 0 both when the table is empty and when any exception occurs.
     */
    public int getNextAlarmInNotification() {
        int alarmID = 0;
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            String searchQuery = "SELECT  * FROM "
                    + IDBConstants.NOTIFICATION_TABLE;
            Cursor cursor = db.rawQuery(searchQuery, null);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                alarmID = cursor.getInt(1);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return alarmID;
    }

    /**
     * Adds a settings row linked to its alarm through ALARM_ID. Two rows for the same alarm are
     * not prevented; getAlarmSettingsByAlarmId then reads only the first one its query returns.
     * Errors are swallowed, so a failed insert leaves the alarm with no settings row.
     */
    public void insertAlarmSettingsData(AlarmSettingsData alarmSettings) {
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            // The settings row's own id is put as null. Lookups, updates and deletes of settings
            // all go through ALARM_ID instead.
            initialValues.putNull(IDBConstants.ID_COLUMN);
            initialValues.put(IDBConstants.ALARM_ID,
                    alarmSettings.getAlarmId());
            initialValues.put(IDBConstants.ALARMSOUNDNAME,
                    alarmSettings.getAlarmSoundName());
            initialValues.put(IDBConstants.ALARMSOUNDPATH,
                    alarmSettings.getAlarmSoundPath());
            initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC,
                    alarmSettings.getIsAlarmFromMusic());
            initialValues.put(IDBConstants.ALARMVOLUME,
                    alarmSettings.getAlarmVolume());
            initialValues.put(IDBConstants.ISSHAKETODISMISS,
                    alarmSettings.getIsShakeToDismiss());
            initialValues.put(IDBConstants.ISPUZZLETODISMISS,
                    alarmSettings.getIsPuzzleToDismiss());
            initialValues.put(IDBConstants.ISSHAKETOSNOOZE,
                    alarmSettings.getIsShakeToSnooze());
            initialValues.put(IDBConstants.ISPUZZLETOSNOOZE,
                    alarmSettings.getIsPuzzleToSnooze());
            initialValues.put(IDBConstants.ISMAXSNOOZELIMIT,
                    alarmSettings.getIsMaxSnoozeLimit());
            initialValues.put(IDBConstants.MAXSNOOZEAMOUNT,
                    alarmSettings.getMaxSnoozeAmount());
            initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS,
                    alarmSettings.getIsShowSnoozePresets());
            initialValues.put(IDBConstants.ISDISABLESNOOZE,
                    alarmSettings.getIsDisableSnooze());
            initialValues.put(IDBConstants.ISGRADUALINCREASE,
                    alarmSettings.getIsGradualIncrease());
            initialValues.put(IDBConstants.GRADUALLENGTH,
                    alarmSettings.getGradualLengthTime());
            initialValues
                    .put(IDBConstants.REPEATDAYS, alarmSettings.getRepeatDays());
            initialValues
                    .put(IDBConstants.ISVIBRATING, alarmSettings.getIsVibrating());
            initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL,
                    alarmSettings.getMathDifficultyLevel());
            initialValues.put(IDBConstants.ISMATHTOSNOOZE,
                    alarmSettings.getIsMathToSnooze());
            initialValues.put(IDBConstants.ISMATHTODISMISS,
                    alarmSettings.getIsMathToDismiss());
            initialValues.put(IDBConstants.NOOFCORRECTIONSMATH,
                    alarmSettings.getNoOfCorrectionsMath());
            initialValues.put(IDBConstants.ISALARMINSILENTMODE,
                    alarmSettings.getIsAlarmInSilentMode());
            initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR,
                    alarmSettings.getInCallAlarmBehaviour());
            initialValues.put(IDBConstants.ALARMSOUND_TYPE,
                    alarmSettings.getAlarmSoundType());

            db.insert(IDBConstants.ALARM_SETTINGS_TABLE, null, initialValues);
            db.close();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the first-run general settings and passes them to insertAlarmGeneralSettingsData,
     * which writes them only if the table is still empty. The brightness level set here is not
     * what gets stored, because that method writes 75 to both brightness columns. Night mode keeps
     * whatever AlarmGeneralSettingsData starts with. Exceptions are swallowed.
     */
    public void insertDefaultSettings(){
        try{
            AlarmGeneralSettingsData generalSettings = new AlarmGeneralSettingsData();
            generalSettings.setBackgroundTheme("Theme 1");
            generalSettings.setBrightnessLevel(3);
            generalSettings.setCountDownAlarmSoundName("Traditional Alarm Clock");
            generalSettings.setCountDownAlarmSoundPath("/data/bell.wav");
            generalSettings.setIs24hourFormat(0);
            generalSettings.setIsButtonSounds(0);
            generalSettings.setIsCountDownAlarmSoundFromMusic(0);
            generalSettings.setIsDoubleTapFlashLignt(0);
            generalSettings.setIsQuickNapAlarmSoundFromMusic(0);
            generalSettings.setQuickNapAlarmSoundName("Traditional Alarm Clock");
            generalSettings.setQuickNapAlarmSoundPath("/data/chime.wav");
            insertAlarmGeneralSettingsData(generalSettings);
        }catch(Exception e){}
    }

    /**
     * Seeds the general settings table only when it has no rows. If any row exists it just closes
     * the cursor and handle, so it never overwrites settings; updateGeneralSettingsData does that.
     * After a successful seed it calls insertSplashSoundData(1) on the now-closed handle, and that
     * method reopens it.
     */
    public void insertAlarmGeneralSettingsData(
            AlarmGeneralSettingsData generalSettings) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.ALARM_GENERALSETTINGS_TABLE;
        // The whole table is counted, not just row 1, to decide whether seeding is needed.
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues initialValues = new ContentValues();
            initialValues.put(IDBConstants.ID_COLUMN, 1);
            initialValues.put(IDBConstants.BACKGROUNDTHEME,
                    generalSettings.getBackgroundTheme());
            initialValues.put(IDBConstants.ISTWHOURFORMAT,
                    generalSettings.getIs24hourFormat());
            // Both brightness columns are fixed at 75, and vacation mode, shake sensitivity and
            // night mode screen get fixed values, whatever the argument holds.
            initialValues.put(IDBConstants.BRIGHTNESSLEVEL,
                    75);
            initialValues.put(IDBConstants.ISBUTTONSOUNDS,
                    generalSettings.getIsButtonSounds());
            initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_NAME,
                    generalSettings.getQuickNapAlarmSoundName());
            initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_PATH,
                    generalSettings.getQuickNapAlarmSoundPath());
            initialValues.put(IDBConstants.ISALARMSOUND_QUICKNAP_FROMMUSIC,
                    generalSettings.getIsQuickNapAlarmSoundFromMusic());
            initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_NAME,
                    generalSettings.getCountDownAlarmSoundName());
            initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_PATH,
                    generalSettings.getCountDownAlarmSoundPath());
            initialValues.put(IDBConstants.ISALARMSOUND_COUNTDOWN_FROMMUSIC,
                    generalSettings.getIsCountDownAlarmSoundFromMusic());
            initialValues.put(IDBConstants.ISDOUBLETAPFLASHLIGHT,
                    generalSettings.getIsDoubleTapFlashLignt());
            initialValues.put(IDBConstants.ISNIGHTMODE,
                    generalSettings.getIsNightMode());
            initialValues.put(IDBConstants.HOMEBRIGHTNESSLEVEL,
                    75);
            initialValues.put(IDBConstants.ISVACATIONMODEON,
                    0);
            initialValues.put(IDBConstants.SHAKESENSITIVITY, "Normal");
            initialValues.put(IDBConstants.ISNIGHTMODESCREEN, 0);
            db.insert(IDBConstants.ALARM_GENERALSETTINGS_TABLE, null,
                    initialValues);
            db.close();
            insertSplashSoundData(1);
        } else {
            cursor.close();
            db.close();
        }
    }

    /**
     * Overwrites the alarm row whose id equals alarmData.getId(), including SNOOZELEFT, which
     * insertAlarmData leaves out. The id is concatenated into the where clause, and an id that
     * matches no row updates nothing without raising an error.
     */
    public void updateAlarmData(AlarmData alarmData) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ALARMTIME,
                sdf.format(alarmData.getAlarmTime()));
        initialValues.put(IDBConstants.ALARMLABEL, alarmData.getAlarmLabel());
        initialValues.put(IDBConstants.SNOOZEDURATION,
                alarmData.getSnoozeDuration());
        initialValues.put(IDBConstants.ISREPEAT, alarmData.getIsRepeat());
        initialValues.put(IDBConstants.ISALARMSTATUS, alarmData.getIsAlarmStatus());
        initialValues.put(IDBConstants.ISALARMSCHEDULED, alarmData.getIsAlarmScheduled());
        initialValues.put(IDBConstants.SNOOZELEFT, alarmData.getSnoozeLeft());
        initialValues.put(IDBConstants.ISSNOOZED, alarmData.getIsSnoozed());
        initialValues.put(IDBConstants.SNOOZETIME, alarmData.getSnoozeTime());
        db.update(IDBConstants.ALARM_TABLE_NAME, initialValues,
                IDBConstants.ID_COLUMN + "=" + alarmData.getId(), null);
        db.close();
    }

    /**
     * Matches rows by ALARM_ID rather than by the settings row's own id, so every settings row for
     * that alarm receives the same values. ALARM_ID itself is not among the values, so the link to
     * the alarm is kept.
     */
    public void updateAlarmSettingsData(AlarmSettingsData alarmSettings) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ALARMSOUNDNAME,
                alarmSettings.getAlarmSoundName());
        initialValues.put(IDBConstants.ALARMSOUNDPATH,
                alarmSettings.getAlarmSoundPath());
        initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC,
                alarmSettings.getIsAlarmFromMusic());
        initialValues.put(IDBConstants.ALARMVOLUME,
                alarmSettings.getAlarmVolume());
        initialValues.put(IDBConstants.ISSHAKETODISMISS,
                alarmSettings.getIsShakeToDismiss());
        initialValues.put(IDBConstants.ISPUZZLETODISMISS,
                alarmSettings.getIsPuzzleToDismiss());
        initialValues.put(IDBConstants.ISSHAKETOSNOOZE,
                alarmSettings.getIsShakeToSnooze());
        initialValues.put(IDBConstants.ISPUZZLETOSNOOZE,
                alarmSettings.getIsPuzzleToSnooze());
        initialValues.put(IDBConstants.ISMAXSNOOZELIMIT,
                alarmSettings.getIsMaxSnoozeLimit());
        initialValues.put(IDBConstants.MAXSNOOZEAMOUNT,
                alarmSettings.getMaxSnoozeAmount());
        initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS,
                alarmSettings.getIsShowSnoozePresets());
        initialValues.put(IDBConstants.ISDISABLESNOOZE,
                alarmSettings.getIsDisableSnooze());
        initialValues.put(IDBConstants.ISGRADUALINCREASE,
                alarmSettings.getIsGradualIncrease());
        initialValues.put(IDBConstants.GRADUALLENGTH,
                alarmSettings.getGradualLengthTime());
        initialValues.put(IDBConstants.REPEATDAYS,
                alarmSettings.getRepeatDays());
        initialValues.put(IDBConstants.ISVIBRATING,
                alarmSettings.getIsVibrating());
        initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL,
                alarmSettings.getMathDifficultyLevel());
        initialValues.put(IDBConstants.ISMATHTOSNOOZE,
                alarmSettings.getIsMathToSnooze());
        initialValues.put(IDBConstants.ISMATHTODISMISS,
                alarmSettings.getIsMathToDismiss());
        initialValues.put(IDBConstants.NOOFCORRECTIONSMATH,
                alarmSettings.getNoOfCorrectionsMath());
        initialValues.put(IDBConstants.ISALARMINSILENTMODE,
                alarmSettings.getIsAlarmInSilentMode());
        initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR,
                alarmSettings.getInCallAlarmBehaviour());
        initialValues.put(IDBConstants.ALARMSOUND_TYPE,
                alarmSettings.getAlarmSoundType());
        db.update(IDBConstants.ALARM_SETTINGS_TABLE, initialValues,
                IDBConstants.ALARM_ID + "=" + alarmSettings.getAlarmId(), null);
        db.close();
    }

    /**
     * Targets only row 1. If the table is still empty the update changes nothing, which is why
     * getGeneralSettings seeds the table before reading. Unlike the seeding path, both brightness
     * values here come from the argument.
     */
    public void updateGeneralSettingsData(
            AlarmGeneralSettingsData generalSettings) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.BACKGROUNDTHEME,
                generalSettings.getBackgroundTheme());
        initialValues.put(IDBConstants.ISTWHOURFORMAT,
                generalSettings.getIs24hourFormat());
        initialValues.put(IDBConstants.BRIGHTNESSLEVEL,
                generalSettings.getBrightnessLevel());
        initialValues.put(IDBConstants.ISBUTTONSOUNDS,
                generalSettings.getIsButtonSounds());
        initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_NAME,
                generalSettings.getQuickNapAlarmSoundName());
        initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_PATH,
                generalSettings.getQuickNapAlarmSoundPath());
        initialValues.put(IDBConstants.ISALARMSOUND_QUICKNAP_FROMMUSIC,
                generalSettings.getIsQuickNapAlarmSoundFromMusic());
        initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_NAME,
                generalSettings.getCountDownAlarmSoundName());
        initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_PATH,
                generalSettings.getCountDownAlarmSoundPath());
        initialValues.put(IDBConstants.ISALARMSOUND_COUNTDOWN_FROMMUSIC,
                generalSettings.getIsCountDownAlarmSoundFromMusic());

        initialValues.put(IDBConstants.ISDOUBLETAPFLASHLIGHT,
                generalSettings.getIsDoubleTapFlashLignt());
        initialValues.put(IDBConstants.ISNIGHTMODE,
                generalSettings.getIsNightMode());
        initialValues.put(IDBConstants.HOMEBRIGHTNESSLEVEL,
                generalSettings.getHomeBrighnessLevel());
        initialValues.put(IDBConstants.ISVACATIONMODEON,
                generalSettings.getIsVacationModeOn());
        initialValues.put(IDBConstants.SHAKESENSITIVITY,
                generalSettings.getShakeSensitivity());
        initialValues.put(IDBConstants.ISNIGHTMODESCREEN,
                generalSettings.getIsNightModeScreen());

        db.update(IDBConstants.ALARM_GENERALSETTINGS_TABLE, initialValues,
                IDBConstants.ID_COLUMN + "=1", null);
        db.close();

    }

    /**
     * A stored time that does not match the pattern makes the whole call throw ParseException.
     * Only columns 0 to 6 are read, so the snooze fields keep the defaults of AlarmData.
     */
    public List<AlarmData> getAlarms() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        List<AlarmData> alarms = new ArrayList<AlarmData>();
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String getAlarmQuery = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME;
        Cursor cursor = db.rawQuery(getAlarmQuery, null);
        // There is no ORDER BY, so alarms come back in whatever order SQLite scans the table.
        while (cursor.moveToNext()) {
            AlarmData alarm = new AlarmData();
            alarm.setId(cursor.getInt(0));
            alarm.setAlarmTime(sdf.parse(cursor.getString(1)));
            alarm.setAlarmLabel(cursor.getString(2));
            alarm.setSnoozeDuration(cursor.getInt(3));
            alarm.setIsRepeat(cursor.getInt(4));
            alarm.setIsAlarmStatus(cursor.getInt(5));
            alarm.setIsAlarmScheduled(cursor.getInt(6));
            alarms.add(alarm);
        }
        cursor.close();
        db.close();
        return alarms;
    }

    /**
     * Maps columns the same way as getAlarms but keeps only rows with ISALARMSTATUS = 1, so
     * disabled alarms are left out. A stored time that does not parse throws ParseException out of
     * the method.
     */
    public List<AlarmData> getActiveAlarms() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        List<AlarmData> alarms = new ArrayList<AlarmData>();
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String getAlarmQuery = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME
                + " WHERE " + IDBConstants.ISALARMSTATUS + "=1";
        Cursor cursor = db.rawQuery(getAlarmQuery, null);
        while (cursor.moveToNext()) {
            AlarmData alarm = new AlarmData();
            alarm.setId(cursor.getInt(0));
            alarm.setAlarmTime(sdf.parse(cursor.getString(1)));
            alarm.setAlarmLabel(cursor.getString(2));
            alarm.setSnoozeDuration(cursor.getInt(3));
            alarm.setIsRepeat(cursor.getInt(4));
            alarm.setIsAlarmStatus(cursor.getInt(5));
            alarm.setIsAlarmScheduled(cursor.getInt(6));
            alarms.add(alarm);
        }
        cursor.close();
        db.close();
        return alarms;
    }

    /**
     * Answers whether any alarm has ISALARMSTATUS = 1 by counting the rows of the same query
     * getActiveAlarms runs. It parses no times, so it cannot throw ParseException.
     */
    public boolean isActiveAlarm() {
        boolean val = false;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String getAlarmQuery = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME
                + " WHERE " + IDBConstants.ISALARMSTATUS + "=1";
        Cursor cursor = db.rawQuery(getAlarmQuery, null);
        if (cursor.getCount() == 0) {
            // No Alarm state to 1 is there

            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
            val = true;
        }
        return val;
    }

    /**
     * Returns null when row 1 is absent. Otherwise it returns columns 1, 2 and 3 joined by commas;
     * for instance time "20" and selected value 2 give "20,2," followed by the stored timestamp.
     */
    public String getQuickNapTime() {
        String returnVal = null;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }

        String searchQuery = "SELECT  * FROM " + IDBConstants.QUICKNAP_TABLE
                + " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
        } else {
            cursor.moveToFirst();
            String quickNapTime = cursor.getString(1);
            int selectedValue = cursor.getInt(2);
            String quickInsertedTime = cursor.getString(3);
            cursor.close();
            db.close();
            returnVal = quickNapTime + "," + selectedValue + ","
                    + quickInsertedTime;
        }

        return returnVal;

    }

    /**
     * Returns each preset row as its columns 0, 1 and 2 joined by commas, in scan order. A null
     * column becomes the text "null" through string concatenation, and an empty table gives an
     * empty list.
     */
    public List<String> getAllTimerPresets() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.TIMER_PRESET_TABLE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0) + "," + cursor.getString(1) + ","
                    + cursor.getString(2));
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Returns null when the timer table is empty, which insertTimerData relies on to choose
     * between insert and update. Otherwise it reads only the first row and joins column 2 first
     * and column 1 second with a comma, the reverse of their column order.
     */
    public String getTimerAlarm() {
        String returnVal = null;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }

        String searchQuery = "SELECT  * FROM " + IDBConstants.TIMER_TABLE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
        } else {
            cursor.moveToFirst();
            String timeEntered = cursor.getString(1);
            String timerSetValue = cursor.getString(2);
            cursor.close();
            db.close();
            returnVal = timerSetValue + "," + timeEntered;
        }
        return returnVal;
    }

    /**
     * Reads column 3 of the first timer row. Call it only when a timer row exists: on an empty
     * table moveToFirst finds no row and getInt throws.
     */
    public int getTimerState() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }

        String searchQuery = "SELECT  * FROM " + IDBConstants.TIMER_TABLE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        cursor.moveToFirst();
        int state = cursor.getInt(3);
        cursor.close();
        db.close();
        return state;
    }

    /**
     * Returns null when the table is empty. Otherwise it joins the first row's columns in the
     * order 2, 1, 3, 4; for example values A, B, C, D in columns 1 to 4 give "B,A,C,D".
     */
    public String getEggTimerAlarm() {
        String returnVal = null;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }

        String searchQuery = "SELECT  * FROM "
                + IDBConstants.EGG_TIMER_TABLE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
        } else {
            cursor.moveToFirst();
            String timeEntered = cursor.getString(1);
            String timerSetValue = cursor.getString(2);
            String eggSizeVal = cursor.getString(3);
            String eggTypeVal = cursor.getString(4);
            cursor.close();
            db.close();
            returnVal = timerSetValue + "," + timeEntered + "," + eggSizeVal
                    + "," + eggTypeVal;

        }

        return returnVal;
    }

    /**
     * Never returns null. With no matching row it returns a fresh AlarmSettingsData with its own
     * defaults and no alarm id set. With a match, column 1 (the stored link) is skipped and the
     * argument becomes the alarm id. Columns 2 to 24 are mapped by position, so adding or
     * reordering table columns shifts every read.
     */
    public AlarmSettingsData getAlarmSettingsByAlarmId(Integer alarmId) {
        AlarmSettingsData alarmSettingsData = new AlarmSettingsData();
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }

        // alarmId is concatenated into the SQL text, so a null Integer becomes the word null, and
        // "= null" matches no row in SQL.
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.ALARM_SETTINGS_TABLE + " WHERE "
                + IDBConstants.ALARM_ID + " =" + alarmId;
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            alarmSettingsData.setAlarmId(alarmId);
            alarmSettingsData.setAlarmSoundName(cursor.getString(2));
            alarmSettingsData.setAlarmSoundPath(cursor.getString(3));
            alarmSettingsData.setIsAlarmFromMusic(cursor.getInt(4));
            alarmSettingsData.setAlarmVolume(cursor.getInt(5));
            alarmSettingsData.setIsShakeToDismiss(cursor.getInt(6));
            alarmSettingsData.setIsPuzzleToDismiss(cursor.getInt(7));
            alarmSettingsData.setIsShakeToSnooze(cursor.getInt(8));
            alarmSettingsData.setIsPuzzleToSnooze(cursor.getInt(9));
            alarmSettingsData.setIsMaxSnoozeLimit(cursor.getInt(10));
            alarmSettingsData.setMaxSnoozeAmount(cursor.getInt(11));
            alarmSettingsData.setIsShowSnoozePresets(cursor.getInt(12));
            alarmSettingsData.setRepeatDays(cursor.getString(13));
            alarmSettingsData.setIsDisableSnooze(cursor.getInt(14));
            alarmSettingsData.setIsGradualIncrease(cursor.getInt(15));
            alarmSettingsData.setGradualLengthTime(cursor.getInt(16));
            alarmSettingsData.setIsVibrating(cursor.getInt(17));
            alarmSettingsData.setMathDifficultyLevel(cursor.getString(18));
            alarmSettingsData.setIsMathToSnooze(cursor.getInt(19));
            alarmSettingsData.setIsMathToDismiss(cursor.getInt(20));
            alarmSettingsData.setNoOfCorrectionsMath(cursor.getInt(21));
            alarmSettingsData.setIsAlarmInSilentMode(cursor.getInt(22));
            alarmSettingsData.setInCallAlarmBehaviour(cursor.getString(23));
            alarmSettingsData.setAlarmSoundType(cursor.getInt(24));

        }
        cursor.close();
        db.close();
        return alarmSettingsData;

    }

    /**
     * Expects a row with that id. If there is none, moveToFirst finds nothing and the first read
     * from the cursor throws. A time that fails to parse is ignored and leaves the alarm time at
     * AlarmData's starting value, while the other nine columns, including the snooze fields, are
     * still read.
     */
    public AlarmData getAlarmById(int alarmID) {
        AlarmData alarm = new AlarmData();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String getAlarmQuery = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME
                + " WHERE " + IDBConstants.ID_COLUMN + " =" + alarmID;
        Cursor cursor = db.rawQuery(getAlarmQuery, null);
        cursor.moveToFirst();
        try {
            alarm.setAlarmTime(sdf.parse(cursor.getString(1)));
        } catch (ParseException e) {

        }
        alarm.setId(cursor.getInt(0));
        alarm.setAlarmLabel(cursor.getString(2));
        alarm.setSnoozeDuration(cursor.getInt(3));
        alarm.setIsRepeat(cursor.getInt(4));
        alarm.setIsAlarmStatus(cursor.getInt(5));
        alarm.setIsAlarmScheduled(cursor.getInt(6));
        alarm.setSnoozeLeft(cursor.getInt(7));
        alarm.setIsSnoozed(cursor.getInt(8));
        alarm.setSnoozeTime(cursor.getInt(9));

        cursor.close();
        db.close();
        return alarm;
    }

    /**
     * Reads the first row the query returns rather than filtering on id. If the table is empty it
     * seeds defaults through insertDefaultSettings, which closes the shared handle, so it reopens
     * and repeats the query before reading.
     */
    public AlarmGeneralSettingsData getGeneralSettings() {
        AlarmGeneralSettingsData generalSettings = new AlarmGeneralSettingsData();
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String getAlarmQuery = "SELECT * FROM "
                + IDBConstants.ALARM_GENERALSETTINGS_TABLE;
        Cursor cursor = db.rawQuery(getAlarmQuery, null);
        if (cursor.getCount() == 0) {
            insertDefaultSettings();
            cursor.close();
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            // Re-running the same query picks up the row just inserted. If seeding failed
            // silently, this cursor is still empty and the reads below throw.
            cursor = db.rawQuery(getAlarmQuery, null);
        }
            cursor.moveToFirst();
            // Columns 1 to 16 are read by position; column 0 is not read.
            generalSettings.setBackgroundTheme(cursor.getString(1));
            generalSettings.setIs24hourFormat(cursor.getInt(2));
            generalSettings.setBrightnessLevel(cursor.getInt(3));
            generalSettings.setIsButtonSounds(cursor.getInt(4));
            generalSettings.setQuickNapAlarmSoundName(cursor.getString(5));
            generalSettings.setQuickNapAlarmSoundPath(cursor.getString(6));
            generalSettings.setIsQuickNapAlarmSoundFromMusic(cursor.getInt(7));
            generalSettings.setCountDownAlarmSoundName(cursor.getString(8));
            generalSettings.setCountDownAlarmSoundPath(cursor.getString(9));
            generalSettings.setIsCountDownAlarmSoundFromMusic(cursor.getInt(10));
            generalSettings.setIsDoubleTapFlashLignt(cursor.getInt(11));
            generalSettings.setIsNightMode(cursor.getInt(12));
            generalSettings.setHomeBrighnessLevel(cursor.getInt(13));
            generalSettings.setIsVacationModeOn(cursor.getInt(14));
            generalSettings.setShakeSensitivity(cursor.getString(15));
            generalSettings.setIsNightModeScreen(cursor.getInt(16));
            cursor.close();
            db.close();

        return generalSettings;
    }

    /**
     * Removes one alarm everywhere it is tracked. First its SharedPreferences entry keyed by the
     * id as text is removed, since putString with null removes the key and commit writes it
     * synchronously. Then its settings rows and the alarm row are deleted. Finally
     * insertSkipAlarm(alarmID, 0) reopens the handle, so the skip table keeps or gains a row for
     * the deleted id with ISSKIP 0.
     */
    public void deleteAlarmAndAlarmSettings(int alarmID, SharedPreferences pref) {
        pref.edit().putString(""+alarmID,null).commit();
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQuerySettingsTable = "DELETE FROM "
                + IDBConstants.ALARM_SETTINGS_TABLE + " WHERE "
                + IDBConstants.ALARM_ID + "=" + alarmID;
        String deleteQueryAlarmTable = "DELETE FROM "
                + IDBConstants.ALARM_TABLE_NAME + " WHERE "
                + IDBConstants.ID_COLUMN + "=" + alarmID;
        // Settings rows are deleted before the alarm row. Both statements use the same id, and a
        // table with no matching row simply deletes nothing.
        db.execSQL(deleteQuerySettingsTable);
        db.execSQL(deleteQueryAlarmTable);
        db.close();
        insertSkipAlarm(alarmID,0);
    }

    /**
     * Deletes the single row 1 that insertQuickNapData maintains; getQuickNapTime returns null
     * afterwards.
     */
    public void deleteQuickNapAlarm() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQuerySettingsTable = "DELETE FROM "
                + IDBConstants.QUICKNAP_TABLE + " WHERE "
                + IDBConstants.ID_COLUMN + "=1";

        db.execSQL(deleteQuerySettingsTable);
        db.close();
    }

    /**
     * Once row 1 is gone, getTimerAlarm returns null, so the next insertTimerData inserts instead
     * of updating.
     */
    public void deleteTimerAlarm() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQuerySettingsTable = "DELETE FROM "
                + IDBConstants.TIMER_TABLE + " WHERE "
                + IDBConstants.ID_COLUMN + "=1";

        db.execSQL(deleteQuerySettingsTable);
        db.close();
    }

    /**
     * Afterwards getEggTimerAlarm returns null and insertEggTimerData inserts a new row 1.
     */
    public void deleteEggTimerAlarm() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQuerySettingsTable = "DELETE FROM "
                + IDBConstants.EGG_TIMER_TABLE + " WHERE "
                + IDBConstants.ID_COLUMN + "=1";

        db.execSQL(deleteQuerySettingsTable);
        db.close();
    }

    /**
     * Sizes the array from the row count and fills it with column 0 of each row in scan order. An
     * empty table gives a zero-length array.
     */
    public int[] getAllIDSForTimerPresets() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.TIMER_PRESET_TABLE;
        Cursor cursor = db.rawQuery(searchQuery, null);
        int[] idList = new int[cursor.getCount()];
        int count = 0;
        while (cursor.moveToNext()) {
            idList[count] = cursor.getInt(0);
            count++;
        }
        cursor.close();
        db.close();

        return idList;
    }

    /**
     * Removes the preset with this id. An id taken from getAllIDSForTimerPresets targets exactly
     * that row; an unknown id deletes nothing.
     */
    public void deleteTimerPreset(int ID) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQueryPresetTimerTable = "DELETE FROM "
                + IDBConstants.TIMER_PRESET_TABLE + " WHERE "
                + IDBConstants.ID_COLUMN + "=" + ID;

        db.execSQL(deleteQueryPresetTimerTable);
        db.close();
    }

    /**
     * Finds the next active alarm to ring. Each active alarm's time is replaced by its next
     * occurrence: repeating alarms through getClosestDate, one-time alarms through
     * getClosestDateForSimpleAlarm. The combined list is sorted with DateComparator and its first
     * entry returned, with the label replaced by getActualString's display text. These changes
     * exist only on the returned object and are never written back. The result is null when no
     * alarm is active.
     */
    public AlarmData getLatestAlarm() {
        AlarmData alarmData = null;
        List<AlarmData> activeAlarms = null;
        try {
            activeAlarms = getActiveAlarms();
        } catch (ParseException e) {

        }
        List<AlarmData> repeatAlarms = new ArrayList<AlarmData>();
        List<AlarmData> simpleAlarms = new ArrayList<AlarmData>();
        List<AlarmData> sortAlarms = new ArrayList<AlarmData>();
        if (activeAlarms.size() != 0) {
            // There is atleast one active alarm
            for (AlarmData alarm : activeAlarms) {
                if (alarm.getIsRepeat() == 1) {
                    // getClosestDate loads the alarm's settings, which opens and closes the
                    // database once per repeating alarm.
                    alarm.setAlarmTime(getClosestDate(alarm));
                    repeatAlarms.add(alarm);
                } else {
                    alarm.setAlarmTime(getClosestDateForSimpleAlarm(alarm));
                    simpleAlarms.add(alarm);
                }
            }
            sortAlarms.addAll(repeatAlarms);
            sortAlarms.addAll(simpleAlarms);
            // Collections.sort is stable. When two alarms compare equal, a repeating one stays
            // ahead of a one-time one because repeatAlarms were added first.
            Collections.sort(sortAlarms, new DateComparator());
            alarmData = sortAlarms.get(0);
            String timeString = getActualString(alarmData);
            alarmData.setAlarmLabel(timeString);
        } else {
            // There are no Active alarms
            alarmData = null;
        }
        return alarmData;
    }

    /**
     * Builds the label " Today" plus the time when the alarm falls later on the current weekday.
     * Otherwise it is a space, the weekdays_short entry for the alarm's weekday, and the time.
     * Only weekday, hour and minute are compared, not the full date. For example, now Wednesday
     * 14:10: an alarm Wednesday 14:30 gives " Today"; one Wednesday at 14:10 or earlier, or any
     * Thursday alarm, gives that day's weekdays_short entry.
     */
    public String getActualString(AlarmData alarmData) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMin = new SimpleDateFormat("mm");
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_WEEK);
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMin = cal.get(Calendar.MINUTE);
        Calendar toDisplayCal = Calendar.getInstance();
        toDisplayCal.setTime(alarmData.getAlarmTime());
        int alarmDay = toDisplayCal.get(Calendar.DAY_OF_WEEK);
        int alarmHour = Integer.parseInt(sdf.format(alarmData.getAlarmTime()));
        int alarmMin = Integer
                .parseInt(sdfMin.format(alarmData.getAlarmTime()));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is used directly as
        // the index into weekdays_short.
        String finalString = IConstants.weekdays_short[alarmDay];
        if (currentDay == alarmDay) {
            if (alarmHour == currentHour) {
                if (alarmMin > currentMin) {
                    finalString = " Today";
                } else {
                    finalString = " " + finalString;
                }
            } else if (alarmHour > currentHour) {
                finalString = " Today";
            } else {
                finalString = " " + finalString;
            }
        } else {
            finalString = " " + finalString;
        }
        // The 24-hour flag is read fresh from the general settings on every call, which opens and
        // closes the database handle.
        String timeString = HelpUtil.getTime(
                getGeneralSettings().getIs24hourFormat() == 1, alarmHour,
                alarmMin);
        finalString += " " + timeString;
        return finalString;
    }

    /**
     * Returns today at the alarm's hour and minute if that time is still ahead, otherwise tomorrow
     * at that time; a time equal to the current minute counts as passed. For example, at 14:10 an
     * alarm for 14:10 or 09:00 moves to tomorrow, and one for 20:00 stays today. The stored date
     * is ignored, and seconds and milliseconds stay those of the current moment.
     */
    public Date getClosestDateForSimpleAlarm(AlarmData alarmData) {
        boolean currentDayPassed = false;
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMin = cal.get(Calendar.MINUTE);
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        String val = sdf1.format(alarmData.getAlarmTime());
        String hour = val.split(":")[0];
        String min = val.split(":")[1];
        if (Integer.parseInt(hour) == currentHour) {
            currentDayPassed = false;
            if (Integer.parseInt(min) <= currentMin) {
                currentDayPassed = true;
            }

        } else if (Integer.parseInt(hour) < currentHour) {
            currentDayPassed = true;
        }
        int addDay = 0;
        if (currentDayPassed) {
            addDay = 1;
        }
        // Adding to DAY_OF_YEAR lets Calendar roll over the month and year, so 31 December plus
        // one day becomes 1 January.
        cal.add(Calendar.DAY_OF_YEAR, addDay);
        setCalendar(cal, alarmData);
        return cal.getTime();

    }



    /**
     * Computes the next occurrence of a repeating alarm. It loads the repeat days from the alarm's
     * settings and decides whether today's slot has passed. It then asks
     * HelpUtil.getClosestAlarmDay for the target weekday and converts that weekday into a number
     * of days ahead. The current seconds and milliseconds stay in the result, because setCalendar
     * sets only hour and minute.
     */
    public Date getClosestDate(AlarmData alarmData) {
        boolean currentDayPassed = false;
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMin = new SimpleDateFormat("mm");
        // This lookup opens and closes the shared handle; nothing later in the method touches the
        // database.
        AlarmSettingsData alarmSettingsData = getAlarmSettingsByAlarmId(alarmData
                .getId());
        String repeatDays = alarmSettingsData.getRepeatDays();
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int alarmHour = Integer.parseInt(sdf.format(alarmData.getAlarmTime()));
        int currentMin = cal.get(Calendar.MINUTE);
        int alarmMin = Integer
                .parseInt(sdfMin.format(alarmData.getAlarmTime()));
        // For example, at 08:45 an alarm for 08:45 or 07:59 counts as passed, while one for 08:46
        // or 09:00 does not.
        if (alarmHour == currentHour) {
            currentDayPassed = false;
            if (alarmMin > currentMin) {
                currentDayPassed = false;
            } else {
                currentDayPassed = true;
            }

        } else if (alarmHour > currentHour) {
            currentDayPassed = false;
        } else {
            currentDayPassed = true;
        }
        int currentDay = cal.get(Calendar.DAY_OF_WEEK);
        // getClosestAlarmDay receives the repeat-day string, today's weekday and the passed flag.
        // Its result is treated below as a DAY_OF_WEEK value.
        int latestAlarmDay = HelpUtil.getClosestAlarmDay(repeatDays,
                currentDay, currentDayPassed);
        int addDays = 0;
        // A target weekday later in the week is reached this week, and an earlier one wraps around
        // by 7. With Sunday as 1: today Friday (6) and target Monday (2) give 7 + 2 - 6 = 3 days.
        // Target Friday gives 7 if today's slot has passed and 0 if it has not.
        if (latestAlarmDay >= currentDay) {
            addDays = latestAlarmDay - currentDay;
            if (currentDayPassed) {
                if (currentDay == latestAlarmDay) {
                    addDays = 7;
                }
            }

        } else {
            addDays = 7 + latestAlarmDay - currentDay;
        }
        cal.add(Calendar.DAY_OF_YEAR, addDays);
        setCalendar(cal, alarmData);
        return cal.getTime();
    }

    /**
     * Copies the alarm's hour and minute onto the calendar by formatting them with HH and mm and
     * parsing them back to ints. The calendar's day, seconds and milliseconds are left unchanged.
     */
    private void setCalendar(Calendar myCal, AlarmData alarmData) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
        SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
        int alarmHr = Integer.parseInt(sdf1.format(alarmData.getAlarmTime()));
        int alarmMn = Integer.parseInt(sdf2.format(alarmData.getAlarmTime()));
        myCal.set(Calendar.HOUR_OF_DAY, alarmHr);
        myCal.set(Calendar.MINUTE, alarmMn);
    }

    /**
     * Reads the template row with ALARM_ID 1 from DEFAULT_ALARM_SETTINGS using the same column
     * positions as getAlarmSettingsByAlarmId. Without that row it returns an AlarmSettingsData at
     * its defaults rather than null.
     */
    public AlarmSettingsData getDefaultAlarmSettings() {
        AlarmSettingsData alarmSettingsData = new AlarmSettingsData();
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }

        String searchQuery = "SELECT  * FROM "
                + "DEFAULT_ALARM_SETTINGS WHERE "
                + IDBConstants.ALARM_ID + " =" + 1;
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            alarmSettingsData.setAlarmId(1);
            alarmSettingsData.setAlarmSoundName(cursor.getString(2));
            alarmSettingsData.setAlarmSoundPath(cursor.getString(3));
            alarmSettingsData.setIsAlarmFromMusic(cursor.getInt(4));
            alarmSettingsData.setAlarmVolume(cursor.getInt(5));
            alarmSettingsData.setIsShakeToDismiss(cursor.getInt(6));
            alarmSettingsData.setIsPuzzleToDismiss(cursor.getInt(7));
            alarmSettingsData.setIsShakeToSnooze(cursor.getInt(8));
            alarmSettingsData.setIsPuzzleToSnooze(cursor.getInt(9));
            alarmSettingsData.setIsMaxSnoozeLimit(cursor.getInt(10));
            alarmSettingsData.setMaxSnoozeAmount(cursor.getInt(11));
            alarmSettingsData.setIsShowSnoozePresets(cursor.getInt(12));
            alarmSettingsData.setRepeatDays(cursor.getString(13));
            alarmSettingsData.setIsDisableSnooze(cursor.getInt(14));
            alarmSettingsData.setIsGradualIncrease(cursor.getInt(15));
            alarmSettingsData.setGradualLengthTime(cursor.getInt(16));
            alarmSettingsData.setIsVibrating(cursor.getInt(17));
            alarmSettingsData.setMathDifficultyLevel(cursor.getString(18));
            alarmSettingsData.setIsMathToSnooze(cursor.getInt(19));
            alarmSettingsData.setIsMathToDismiss(cursor.getInt(20));
            alarmSettingsData.setNoOfCorrectionsMath(cursor.getInt(21));
            alarmSettingsData.setIsAlarmInSilentMode(cursor.getInt(22));
            alarmSettingsData.setInCallAlarmBehaviour(cursor.getString(23));
            alarmSettingsData.setAlarmSoundType(cursor.getInt(24));
        }
        cursor.close();
        db.close();
        return alarmSettingsData;

    }

    /**
     * Unlike getAlarmById, returns null when template row 1 is missing, so a caller can tell
     * whether a default alarm has been saved. A time that fails to parse is skipped, and the other
     * columns are still read.
     */
    public AlarmData getDefaultAlarm() {

        AlarmData alarm = new AlarmData();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + "DEFAULT_ALARM WHERE "
                + IDBConstants.ID_COLUMN + " =" + 1;
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            alarm = null;
            cursor.close();
            db.close();
        } else {
            cursor.moveToFirst();
            try {
                alarm.setAlarmTime(sdf.parse(cursor.getString(1)));
            } catch (ParseException e) {

            }
            alarm.setId(cursor.getInt(0));
            alarm.setAlarmLabel(cursor.getString(2));
            alarm.setSnoozeDuration(cursor.getInt(3));
            alarm.setIsRepeat(cursor.getInt(4));
            alarm.setIsAlarmStatus(cursor.getInt(5));
            alarm.setIsAlarmScheduled(cursor.getInt(6));
            alarm.setSnoozeLeft(cursor.getInt(7));
            alarm.setIsSnoozed(cursor.getInt(8));
            alarm.setSnoozeTime(cursor.getInt(9));
            cursor.close();
            db.close();
        }
        return alarm;


    }

    /**
     * Empties the alarm settings, alarm and ALARM_SKIP tables completely. The default alarm
     * template tables are not touched; deleteDefaultAlarm clears those.
     */
    public void deleteAllAlarms(SharedPreferences pref) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQuerySettingsTable = "DELETE FROM "
                + IDBConstants.ALARM_SETTINGS_TABLE;
        String deleteQueryAlarmTable = "DELETE FROM "
                + IDBConstants.ALARM_TABLE_NAME;
        String deleteQueryALARM_SKIPTable = "DELETE FROM "
                + "ALARM_SKIP";
        db.execSQL(deleteQuerySettingsTable);
        db.execSQL(deleteQueryAlarmTable);
        db.execSQL(deleteQueryALARM_SKIPTable);
        db.close();
    }

    /**
     * Empties both template tables, after which getDefaultAlarm returns null and a following
     * insertDefaultAlarmData starts from an empty table.
     */
    public void deleteDefaultAlarm() {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String deleteQuerySettingsTable = "DELETE FROM "
                + "DEFAULT_ALARM_SETTINGS";
        String deleteQueryAlarmTable = "DELETE FROM "
                + "DEFAULT_ALARM";
        db.execSQL(deleteQuerySettingsTable);
        db.execSQL(deleteQueryAlarmTable);
        db.close();
    }

    //    DEFAULT ALARMS START
    public void updateDefaultAlarmData(AlarmData alarmData) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ALARMTIME,
                sdf.format(alarmData.getAlarmTime()));
        initialValues.put(IDBConstants.ALARMLABEL, alarmData.getAlarmLabel());
        initialValues.put(IDBConstants.SNOOZEDURATION, alarmData.getSnoozeDuration());
        initialValues.put(IDBConstants.ISREPEAT, alarmData.getIsRepeat());
        initialValues.put(IDBConstants.ISALARMSTATUS, alarmData.getIsAlarmStatus());
        initialValues.put(IDBConstants.ISALARMSCHEDULED, alarmData.getIsAlarmScheduled());
        initialValues.put(IDBConstants.SNOOZELEFT, alarmData.getSnoozeLeft());
        initialValues.put(IDBConstants.ISSNOOZED, alarmData.getIsSnoozed());
        initialValues.put(IDBConstants.SNOOZETIME, alarmData.getSnoozeTime());
        db.update("DEFAULT_ALARM", initialValues, IDBConstants.ID_COLUMN + "="
                + alarmData.getId(), null);
        db.close();
    }

    /**
     * Matches on ALARM_ID. getDefaultAlarmSettings reads back only ALARM_ID 1, so an update made
     * under any other id does not show up there.
     */
    public void updateDefaultAlarmSettingsData(AlarmSettingsData alarmSettings) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ALARMSOUNDNAME, alarmSettings.getAlarmSoundName());
        initialValues.put(IDBConstants.ALARMSOUNDPATH, alarmSettings.getAlarmSoundPath());
        initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC, alarmSettings.getIsAlarmFromMusic());
        initialValues.put(IDBConstants.ALARMVOLUME, alarmSettings.getAlarmVolume());
        initialValues.put(IDBConstants.ISSHAKETODISMISS, alarmSettings.getIsShakeToDismiss());
        initialValues.put(IDBConstants.ISPUZZLETODISMISS, alarmSettings.getIsPuzzleToDismiss());
        initialValues.put(IDBConstants.ISSHAKETOSNOOZE, alarmSettings.getIsShakeToSnooze());
        initialValues.put(IDBConstants.ISPUZZLETOSNOOZE, alarmSettings.getIsPuzzleToSnooze());
        initialValues.put(IDBConstants.ISMAXSNOOZELIMIT, alarmSettings.getIsMaxSnoozeLimit());
        initialValues.put(IDBConstants.MAXSNOOZEAMOUNT, alarmSettings.getMaxSnoozeAmount());
        initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS, alarmSettings.getIsShowSnoozePresets());
        initialValues.put(IDBConstants.ISDISABLESNOOZE, alarmSettings.getIsDisableSnooze());
        initialValues.put(IDBConstants.ISGRADUALINCREASE, alarmSettings.getIsGradualIncrease());
        initialValues.put(IDBConstants.GRADUALLENGTH, alarmSettings.getGradualLengthTime());
        initialValues.put(IDBConstants.REPEATDAYS, alarmSettings.getRepeatDays());
        initialValues.put(IDBConstants.ISVIBRATING, alarmSettings.getIsVibrating());
        initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL, alarmSettings.getMathDifficultyLevel());
        initialValues.put(IDBConstants.ISMATHTOSNOOZE, alarmSettings.getIsMathToSnooze());
        initialValues.put(IDBConstants.ISMATHTODISMISS, alarmSettings.getIsMathToDismiss());
        initialValues.put(IDBConstants.NOOFCORRECTIONSMATH, alarmSettings.getNoOfCorrectionsMath());
        initialValues.put(IDBConstants.ISALARMINSILENTMODE, alarmSettings.getIsAlarmInSilentMode());
        initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR, alarmSettings.getInCallAlarmBehaviour());
        initialValues.put(IDBConstants.ALARMSOUND_TYPE,
                alarmSettings.getAlarmSoundType());
        db.update("DEFAULT_ALARM_SETTINGS", initialValues, IDBConstants
                        .ALARM_ID
                        + "=" + alarmSettings.getAlarmId(),
                null);
        db.close();
    }

    /**
     * Writes the template alarm as row 1 and returns 1 whatever the insert's outcome. It leaves
     * the handle open, so the next method's isOpen check reuses it instead of reopening.
     */
    public int insertDefaultAlarmData(AlarmData alarm) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ID_COLUMN, 1);
        initialValues.put(IDBConstants.ALARMTIME,
                sdf.format(alarm.getAlarmTime()));
        initialValues.put(IDBConstants.ALARMLABEL, alarm.getAlarmLabel());
        initialValues.put(IDBConstants.SNOOZEDURATION, alarm.getSnoozeDuration());
        initialValues.put(IDBConstants.ISREPEAT, alarm.getIsRepeat());
        initialValues.put(IDBConstants.ISALARMSTATUS, alarm.getIsAlarmStatus());
        initialValues.put(IDBConstants.ISALARMSCHEDULED, alarm.getIsAlarmScheduled());
        initialValues.put(IDBConstants.ISSNOOZED, alarm.getIsSnoozed());
        initialValues.put(IDBConstants.SNOOZETIME, alarm.getSnoozeTime());
        db.insert("DEFAULT_ALARM", null, initialValues);
        return 1;
    }

    /**
     * Stores the template settings with row id 1 and the caller's alarm id in ALARM_ID.
     * getDefaultAlarmSettings finds the row only when that alarm id is 1.
     */
    public void insertDefaultAlarmSettingsData(AlarmSettingsData alarmSettings) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ID_COLUMN, 1);
        initialValues.put(IDBConstants.ALARM_ID, alarmSettings.getAlarmId());
        initialValues.put(IDBConstants.ALARMSOUNDNAME, alarmSettings.getAlarmSoundName());
        initialValues.put(IDBConstants.ALARMSOUNDPATH, alarmSettings.getAlarmSoundPath());
        initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC, alarmSettings.getIsAlarmFromMusic());
        initialValues.put(IDBConstants.ALARMVOLUME, alarmSettings.getAlarmVolume());
        initialValues.put(IDBConstants.ISSHAKETODISMISS, alarmSettings.getIsShakeToDismiss());
        initialValues.put(IDBConstants.ISPUZZLETODISMISS, alarmSettings.getIsPuzzleToDismiss());
        initialValues.put(IDBConstants.ISSHAKETOSNOOZE, alarmSettings.getIsShakeToSnooze());
        initialValues.put(IDBConstants.ISPUZZLETOSNOOZE, alarmSettings.getIsPuzzleToSnooze());
        initialValues.put(IDBConstants.ISMAXSNOOZELIMIT, alarmSettings.getIsMaxSnoozeLimit());
        initialValues.put(IDBConstants.MAXSNOOZEAMOUNT, alarmSettings
                .getMaxSnoozeAmount());
        initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS, alarmSettings.getIsShowSnoozePresets());
        initialValues.put(IDBConstants.ISDISABLESNOOZE, alarmSettings.getIsDisableSnooze());
        initialValues.put(IDBConstants.ISGRADUALINCREASE, alarmSettings.getIsGradualIncrease());
        initialValues.put(IDBConstants.GRADUALLENGTH, alarmSettings.getGradualLengthTime());
        initialValues.put(IDBConstants.REPEATDAYS, alarmSettings.getRepeatDays());
        initialValues.put(IDBConstants.ISVIBRATING, alarmSettings.getIsVibrating());
        initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL, alarmSettings.getMathDifficultyLevel());
        initialValues.put(IDBConstants.ISMATHTOSNOOZE, alarmSettings.getIsMathToSnooze());
        initialValues.put(IDBConstants.ISMATHTODISMISS, alarmSettings.getIsMathToDismiss());
        initialValues.put(IDBConstants.NOOFCORRECTIONSMATH, alarmSettings.getNoOfCorrectionsMath());
        initialValues.put(IDBConstants.ISALARMINSILENTMODE, alarmSettings.getIsAlarmInSilentMode());
        initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR, alarmSettings.getInCallAlarmBehaviour());
        initialValues.put(IDBConstants.ALARMSOUND_TYPE,
                alarmSettings.getAlarmSoundType());

        db.insert("DEFAULT_ALARM_SETTINGS", null, initialValues);
        db.close();
    }
//    DEFAULT ALARMS END

    public void insertISTERMSSHOWN(int val){
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.EXTRA_TABLE
                + " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ID_COLUMN, 1);
        initialValues.put(IDBConstants.ISTERMSSHOWN, val);
        if (cursor.getCount() == 0) {
            db.insert(IDBConstants.EXTRA_TABLE, null, initialValues);
        } else {
            db.update(IDBConstants.EXTRA_TABLE,
                    initialValues, null, null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Same row-1 upsert as insertISTERMSSHOWN, but for NOTIFICATIONICON, so the terms flag is left
     * as it was on update.
     */
    public void insertNotificationIcon(int val){
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.EXTRA_TABLE
                + " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ID_COLUMN, 1);
        initialValues.put(IDBConstants.NOTIFICATIONICON, val);
        if (cursor.getCount() == 0) {
            db.insert(IDBConstants.EXTRA_TABLE, null, initialValues);
        } else {
            db.update(IDBConstants.EXTRA_TABLE,
                    initialValues, null, null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns column 2 of row 1 as the icon value, or 0 when row 1 does not exist.
     */
    public int getNotificationIcon(){
        int val = 0;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.EXTRA_TABLE
                + " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            db.close();
        } else {
            cursor.moveToFirst();
            db.close();
            val = cursor.getInt(2);
        }
        cursor.close();
        return val;
    }

    /**
     * Returns true as soon as row 1 of the extra table exists, whether insertISTERMSSHOWN or
     * insertNotificationIcon created it. The stored ISTERMSSHOWN value itself is not read.
     */
    public boolean isTermsShown() {
        boolean val = false;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM "
                + IDBConstants.EXTRA_TABLE
                + " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        if (cursor.getCount() == 0) {
            // No TERMS SHOWN IN THE DATABASE
            db.close();
        } else {
            db.close();
            val = true;
        }
        cursor.close();
        return val;
    }

    /**
     * Returns column 1 of row 1 in SPLASH_TABLE, or 1 when that row is missing.
     * insertAlarmGeneralSettingsData writes 1 here when it seeds the settings.
     */
    public int getSplashSoundStatus() {
        int val = 1;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM SPLASH_TABLE"
                + " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        // On an empty result moveToFirst just returns false; the count check below decides whether
        // the column is read.
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            db.close();
        } else {
            db.close();
            val = cursor.getInt(1);
        }
        cursor.close();
        return val;
    }

    /**
     * Inserts or updates row 1 of SPLASH_TABLE with ISPLAYSOUND. The update has no where clause,
     * so it covers every row in the table.
     */
    public void insertSplashSoundData(int val) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM SPLASH_TABLE" +
                " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ID_COLUMN, 1);
        initialValues.put("ISPLAYSOUND", val);
        if (cursor.getCount() == 0) {
            db.insert("SPLASH_TABLE", null, initialValues);
        } else {
            db.update("SPLASH_TABLE", initialValues, null, null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns column 1 of row 1 in SHOW_NOTIFICATION_TABLE, or 1 when that row is missing.
     */
    public int getNotificationStatus() {
        int val = 1;
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM SHOW_NOTIFICATION_TABLE" +
                " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            db.close();
        } else {
            db.close();
            val = cursor.getInt(1);
        }
        cursor.close();
        return val;
    }

    /**
     * Same row-1 upsert scheme as insertSplashSoundData, storing ISSHOWNOTIFICATION in
     * SHOW_NOTIFICATION_TABLE.
     */
    public void insertShowNotificationData(int val) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM SHOW_NOTIFICATION_TABLE" +
                " WHERE " + IDBConstants.ID_COLUMN + "=1";
        Cursor cursor = db.rawQuery(searchQuery, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put(IDBConstants.ID_COLUMN, 1);
        initialValues.put("ISSHOWNOTIFICATION", val);
        if (cursor.getCount() == 0) {
            db.insert("SHOW_NOTIFICATION_TABLE", null, initialValues);
        } else {
            db.update("SHOW_NOTIFICATION_TABLE", initialValues, null, null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Keeps one ALARM_SKIP row per alarm id. The first call for an id inserts a row with a null
     * id, the alarm id and the flag. Later calls update ISSKIP on every row carrying that
     * ALARM_ID.
     */
    public void insertSkipAlarm(int alarmID, int skipAlarm) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM ALARM_SKIP WHERE " +
                IDBConstants.ALARM_ID + "=" + alarmID;
        Cursor cursor = db.rawQuery(searchQuery, null);
        ContentValues initialValues = new ContentValues();
        initialValues.put("ISSKIP", skipAlarm);
        if (cursor.getCount() == 0) {
            // ALARM_ID is set only on insert; the update path changes only ISSKIP.
            initialValues.putNull(IDBConstants.ID_COLUMN);
            initialValues.put(IDBConstants.ALARM_ID, alarmID);
            db.insert("ALARM_SKIP", null, initialValues);
        } else {
            db.update("ALARM_SKIP", initialValues, IDBConstants.ALARM_ID + "=" + alarmID, null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns column 2 of the alarm's skip row, or 0 when the alarm has none. Only the first
     * matching row is read.
     */
    public int isAlarmSkipped(int alarmID) {
        if (!db.isOpen()) {
            db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        }
        String searchQuery = "SELECT  * FROM ALARM_SKIP WHERE " +
                IDBConstants.ALARM_ID + "=" + alarmID;
        Cursor cursor = db.rawQuery(searchQuery, null);
        cursor.moveToFirst();
        int val = 0;
        if (cursor.getCount() != 0) {
            val = cursor.getInt(2);
        }
        cursor.close();
        db.close();
        return val;
    }

    /**
     * Numbers laps by count: the new row's id is the current number of laps plus one, so with
     * three laps stored the new one gets id 4, and after deleteAllLaps ids start again at 1.
     * getNumberOfLaps closes the handle, hence the isOpen check after it. Errors are swallowed,
     * and the lap is then not stored.
     */
    public void insertLap(String totalTime, String currentTime, Integer totalSeconds) {
        try {
            int numberOfLaps = getNumberOfLaps();

            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            ContentValues initialValues = new ContentValues();
            initialValues.put(IDBConstants.ID_COLUMN, numberOfLaps+1);
            initialValues.put("TOTAL_TIME", totalTime);
            initialValues.put("CURRENT_TIME", currentTime);
            initialValues.put("TOTAL_SECONDS", totalSeconds);
            db.insert("LAP_TABLE", null, initialValues);
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Counts laps by loading every row and taking the cursor's count. It returns 0 for an empty
     * table or on any error.
     */
    public int getNumberOfLaps() {
        int count = 0;
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            String searchQuery = "SELECT  * FROM LAP_TABLE";
            Cursor cursor = db.rawQuery(searchQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * orderBy 0 sorts by id, which is lap order, and 1 sorts by TOTAL_SECONDS; isDesc then appends
     * DESC to that sort. Each row becomes its id, column 1 and column 2 joined by commas. On an
     * error, the list collected so far is returned.
     */
    public List<String> getLaps(boolean isDesc,int orderBy) {
        List<String> laps = new ArrayList<String>();
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            String searchQuery = "SELECT  * FROM LAP_TABLE";
            if(orderBy == 0){
                searchQuery += " ORDER BY "+IDBConstants.ID_COLUMN;
            }else if(orderBy == 1){
                searchQuery += " ORDER BY TOTAL_SECONDS";
            }
            if (isDesc) {
                searchQuery += " DESC";
            }
            Cursor cursor = db.rawQuery(searchQuery, null);

            while (cursor.moveToNext()) {
                String lapVal = "";
                lapVal += cursor.getInt(0);
                lapVal += ","+cursor.getString(1);
                lapVal += ","+cursor.getString(2);
                laps.add(lapVal);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        }

        return laps;
    }

    /**
     * Collects four figures from LAP_TABLE: the column 2 text of the row with the smallest
     * TOTAL_SECONDS as fastest, the same text from the largest as lowest, the row count, and the
     * average TOTAL_SECONDS. On an empty table no fastest or lowest is set, the count is "0", and
     * AVG gives null, so the average stays unset. Any exception makes the method return null
     * instead of partial statistics.
     */
    public LapStatistics getLapStatictics(){
        LapStatistics lapStatistics = new LapStatistics();
        try {
            int seconds = 0;

            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            String searchQuery = "SELECT  * FROM LAP_TABLE ORDER BY TOTAL_SECONDS";
            Cursor cursor = db.rawQuery(searchQuery, null);
            int lapCount = 0;
            while (cursor.moveToNext()) {
                // The running sum of column 3 is only logged; the average comes from the SQL AVG
                // query below.
                seconds = seconds + cursor.getInt(3);
                // Ascending order puts the smallest TOTAL_SECONDS first, so only the first row
                // sets fastest.
                if(lapCount == 0){
                    lapStatistics.setFastest(cursor.getString(2));
                }
                lapCount++;
            }
            cursor.close();
            searchQuery = "SELECT  * FROM LAP_TABLE ORDER BY TOTAL_SECONDS DESC";
            cursor = db.rawQuery(searchQuery, null);
            // Descending order puts the largest TOTAL_SECONDS first, and only that row is read for
            // lowest.
            if (cursor.moveToNext()) {
                lapStatistics.setLowest(cursor.getString(2));
            }
            cursor.close();
            Log.i("average val",""+seconds);
            // COUNT and AVG come back as a single row, so the loop body runs once.
            searchQuery = "SELECT COUNT("+IDBConstants.ID_COLUMN+") AS COUNT, AVG(TOTAL_SECONDS) AS AVERAGE FROM LAP_TABLE";
            cursor = db.rawQuery(searchQuery,null);
            while(cursor.moveToNext()){
                if(cursor.getString(0) != null){
                    lapStatistics.setLapCount(cursor.getString(0));
                }
                if(cursor.getString(1) != null){
                    // AVG returns a real number, and getInt truncates it. For example, laps of 125
                    // and 130 average 127.5, which becomes 127, and getTimeFromSeconds turns that
                    // into "00:00:12.7" in its tenths-of-a-second units.
                    lapStatistics.setAverage(getTimeFromSeconds(cursor.getInt(1)));
                }
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            lapStatistics = null;
        }
        return lapStatistics;
    }

    /**
     * The argument is counted in tenths of a second, not seconds: 36000 tenths make an hour, 600 a
     * minute and 10 a second. For example, 7384 gives 0 hours, then 7384 / 600 = 12 minutes with
     * 184 left, then 18 seconds with 4 left, so the result is "00:12:18.4".
     */
    private String getTimeFromSeconds(int seconds){
        int hours = 0;
        int minutes = 0;
        int sec = 0;
        int tenths = 0;
        Log.i("seconds",""+seconds);
        // Each stage runs only when its unit fits at least once; otherwise the remainder passes
        // unchanged to the next smaller unit.
        if(seconds / 36000 > 0){
            hours = seconds / 36000;
            seconds = seconds - (hours * 36000);
        }
        if(seconds / 600 > 0){
            minutes = seconds / 600;
            seconds = seconds - (minutes * 600);
        }
        if(seconds / 10 > 0){
            sec = seconds / 10;
            seconds = seconds - (sec * 10);
        }
        tenths = seconds;
        // Tenths is the leftover 0 to 9 and is appended without padding, while hours, minutes and
        // seconds are padded to two digits. Hours of 100 or more print in full.
        String laptime = getFormattedInt(hours)+":"+getFormattedInt(minutes)+":"+getFormattedInt(sec)+"."+tenths;
        return laptime;
    }

    /**
     * Pads single-digit values with one leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String getFormattedInt(int value){
        if(value < 10){
            return "0"+value;
        }else{
            return ""+value;
        }
    }

    /**
     * Removes every lap. Since insertLap derives ids from the count, the next lap gets id 1 again.
     * Errors are swallowed.
     */
    public void deleteAllLaps() {
        try {
            if (!db.isOpen()) {
                db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
            String deleteQuerySettingsTable = "DELETE FROM LAP_TABLE";

            db.execSQL(deleteQuerySettingsTable);
            db.close();
        } catch (Exception e) {
        }
    }
}
