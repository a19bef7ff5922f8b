/*
 * Robolectric tests that drive DBHelper through insert, read, update and delete round trips for
 * timer records and presets, laps, general settings, alarms and their settings, the default alarm
 * and several one-value stores. The checks rely on each test starting from an empty database. Two
 * static builders make the AlarmData and AlarmSettingsData inputs. The "alarms" preferences are
 * handed to the alarm deletions so the tests can see those entries removed. d5 moves the default
 * time zone and restores it in a finally block.
 */
package com.ralverex.stopwatchntimer.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.stopwatchntimer.pojo.AlarmData;
import com.ralverex.stopwatchntimer.pojo.AlarmGeneralSettingsData;
import com.ralverex.stopwatchntimer.pojo.AlarmSettingsData;
import com.ralverex.stopwatchntimer.pojo.LapStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs D1 to D7: DBHelper's public calls on a fresh database per test. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Reassigned in setUp before every test method, so no state carries between tests.
     */
    private Context context;
    private DBHelper db;
    private SharedPreferences pref;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DBHelper(context);
        // The same preferences file is passed to deleteAlarmAndAlarmSettings and deleteAllAlarms;
        // d4 checks that an entry keyed by the alarm id is gone afterwards.
        pref = context.getSharedPreferences("alarms", Context.MODE_PRIVATE);
    }

    /**
     * Only hour and minute are set, so the date is today and seconds and milliseconds keep the
     * current clock's values; d5 depends on the date being today.
     */
    private static AlarmData alarm(String label, int hour, int minute, int repeat, int status,
                                   int scheduled) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        AlarmData alarm = new AlarmData();
        alarm.setAlarmTime(cal.getTime());
        alarm.setAlarmLabel(label);
        alarm.setIsRepeat(repeat);
        alarm.setIsAlarmStatus(status);
        alarm.setIsAlarmScheduled(scheduled);
        return alarm;
    }

    /**
     * The sound name is always "Bell", which d4 reads back to prove the settings row was stored.
     */
    private static AlarmSettingsData settings(int alarmId, String repeatDays) {
        AlarmSettingsData settings = new AlarmSettingsData();
        settings.setAlarmId(alarmId);
        settings.setAlarmSoundName("Bell");
        settings.setRepeatDays(repeatDays);
        return settings;
    }

    @Test
    public void d1TimerRecordAndPresets() {
        // Before any insert the read returns null rather than an empty string.
        assertNull(db.getTimerAlarm());
        db.insertTimerData("0:5:0,01/02/2024 10:00:00", 0);
        assertEquals("0:5:0,01/02/2024 10:00:00", db.getTimerAlarm());
        assertEquals(0, db.getTimerState());
        // A second insert replaces the record instead of adding one, so the reads return the
        // newest text and state.
        db.insertTimerData("0:4:30,01/02/2024 10:00:30", 1);
        assertEquals("0:4:30,01/02/2024 10:00:30", db.getTimerAlarm());
        assertEquals(1, db.getTimerState());
        db.deleteTimerAlarm();
        assertNull(db.getTimerAlarm());

        db.insertTimerPresetData("00:05:00", "Tea");
        db.insertTimerPresetData("00:10:00", "Eggs");
        // Each preset comes back as "id,time,label", with ids counting from 1 in insert order.
        assertEquals(Arrays.asList("1,00:05:00,Tea", "2,00:10:00,Eggs"), db.getAllTimerPresets());
        assertArrayEquals(new int[] {1, 2}, db.getAllIDSForTimerPresets());
        // Deleting id 1 leaves id 2 as it was; ids are not renumbered.
        db.deleteTimerPreset(1);
        assertEquals(Arrays.asList("2,00:10:00,Eggs"), db.getAllTimerPresets());
    }

    @Test
    public void d2LapsAndStatistics() {
        // The int is the lap time in tenths of a second, matching the third field: 5.00 s is 50,
        // 2.00 s is 20, 8.40 s is 84.
        db.insertLap("00:00:05.00", "00:00:05.00", 50);
        db.insertLap("00:00:07.00", "00:00:02.00", 20);
        db.insertLap("00:00:15.40", "00:00:08.40", 84);
        String lap1 = "1,00:00:05.00,00:00:05.00";
        String lap2 = "2,00:00:07.00,00:00:02.00";
        String lap3 = "3,00:00:15.40,00:00:08.40";
        assertEquals(Arrays.asList(lap1, lap2, lap3), db.getLaps(false, 0));
        assertEquals(Arrays.asList(lap3, lap2, lap1), db.getLaps(true, 0));
        // Sort key 1 orders by lap time, 2.00 < 5.00 < 8.40, giving lap2, lap1, lap3; true
        // reverses that, while key 0 keeps insert order.
        assertEquals(Arrays.asList(lap2, lap1, lap3), db.getLaps(false, 1));
        assertEquals(Arrays.asList(lap3, lap1, lap2), db.getLaps(true, 1));

        LapStatistics stats = db.getLapStatictics();
        assertEquals("3", stats.getLapCount());
        // Fastest is the smallest lap time and "lowest" is the largest, 8.40.
        assertEquals("00:00:02.00", stats.getFastest());
        assertEquals("00:00:08.40", stats.getLowest());
        assertEquals("00:00:05.1", stats.getAverage()); // 154 / 3 tenths, truncated to 51

        db.deleteAllLaps();
        assertEquals(0, db.getNumberOfLaps());
        assertTrue(db.getLaps(false, 0).isEmpty());
    }

    @Test
    public void d3GeneralSettingsSeedDefaultsThenUpdate() {
        // On an empty database the read seeds and returns defaults, so these values hold before
        // any write.
        AlarmGeneralSettingsData settings = db.getGeneralSettings();
        assertEquals("Theme 1", settings.getBackgroundTheme());
        assertEquals(0, settings.getIs24hourFormat());
        assertEquals(75, settings.getBrightnessLevel());
        assertEquals("/data/bell.wav", settings.getCountDownAlarmSoundPath());
        assertEquals("Normal", settings.getShakeSensitivity());

        settings.setIs24hourFormat(1);
        settings.setBrightnessLevel(40);
        // Only the changed fields move; the theme read back afterwards is the seeded one.
        db.updateGeneralSettingsData(settings);
        settings = db.getGeneralSettings();
        assertEquals(1, settings.getIs24hourFormat());
        assertEquals(40, settings.getBrightnessLevel());
        assertEquals("Theme 1", settings.getBackgroundTheme());
    }

    @Test
    public void d4AlarmsSettingsAndSkipFlags() throws Exception {
        // insertAlarmData returns the new row id, and consecutive inserts give consecutive ids.
        int wake = db.insertAlarmData(alarm("Wake", 7, 0, 0, 1, 0));
        int gym = db.insertAlarmData(alarm("Gym", 18, 30, 0, 0, 1));
        assertEquals(wake + 1, gym);
        db.insertAlarmSettingsData(settings(wake, "2,3"));

        // The scheduled flag comes from its own column, not from the status column.
        List<AlarmData> all = db.getAlarms();
        assertEquals(2, all.size());
        // Wake has status 1 and scheduled 0 while Gym has the opposite, so reading the wrong
        // column would swap these results.
        assertEquals(0, all.get(0).getIsAlarmScheduled());
        assertEquals(1, all.get(1).getIsAlarmScheduled());
        // Only alarms with status 1 count as active, so Gym is left out until it is turned on
        // below.
        List<AlarmData> active = db.getActiveAlarms();
        assertEquals(1, active.size());
        assertEquals("Wake", active.get(0).getAlarmLabel());
        assertEquals(0, active.get(0).getIsAlarmScheduled());
        assertTrue(db.isActiveAlarm());

        AlarmData byId = db.getAlarmById(gym);
        assertEquals("Gym", byId.getAlarmLabel());
        byId.setIsAlarmStatus(1);
        byId.setSnoozeLeft(2);
        db.updateAlarmData(byId);
        assertEquals(2, db.getActiveAlarms().size());
        assertEquals(2, db.getAlarmById(gym).getSnoozeLeft());

        AlarmSettingsData wakeSettings = db.getAlarmSettingsByAlarmId(wake);
        assertEquals("Bell", wakeSettings.getAlarmSoundName());
        wakeSettings.setRepeatDays("4");
        db.updateAlarmSettingsData(wakeSettings);
        assertEquals("4", db.getAlarmSettingsByAlarmId(wake).getRepeatDays());

        db.insertSkipAlarm(wake, 1);
        assertEquals(1, db.isAlarmSkipped(wake));
        assertEquals(0, db.isAlarmSkipped(gym));

        pref.edit().putString("" + wake, "set").commit();
        // Deleting one alarm also clears its skip flag and its settings; the settings read then
        // returns an object whose fields are null, not null itself.
        db.deleteAlarmAndAlarmSettings(wake, pref);
        assertNull(pref.getString("" + wake, null));
        assertEquals(0, db.isAlarmSkipped(wake));
        assertNull(db.getAlarmSettingsByAlarmId(wake).getRepeatDays());
        assertEquals(1, db.getAlarms().size());

        db.deleteAllAlarms(pref);
        assertTrue(db.getAlarms().isEmpty());
        assertFalse(db.isActiveAlarm());
    }

    @Test
    public void d5LatestAlarmIsTheEarliestProjectedOne() {
        TimeZone saved = TimeZone.getDefault();
        // A zone where it is now 12:xx, so 09:00 has passed and 15:30 is still ahead at any hour.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        try {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so Saturday 7 wraps to Sunday 1.
            int tomorrow = today % 7 + 1;
            db.insertAlarmData(alarm("Passed", 9, 0, 0, 1, 1));
            int later = db.insertAlarmData(alarm("Later", 15, 30, 0, 1, 1));
            // Status 0 keeps this alarm out even though its 13:00 is still ahead.
            db.insertAlarmData(alarm("Off", 13, 0, 0, 0, 0));
            int repeat = db.insertAlarmData(alarm("Repeat", 8, 30, 1, 1, 1));
            db.insertAlarmSettingsData(settings(repeat, today + "," + tomorrow));

            AlarmData next = db.getLatestAlarm();
            // getLatestAlarm returns the earliest upcoming active alarm and puts its display text,
            // a space, the day word and a 12-hour time, in the label field.
            assertEquals(later, next.getId());
            assertEquals(" Today 3:30 PM", next.getAlarmLabel());

            // Today's 08:30 has passed, so the repeat goes to tomorrow, before the passed 09:00.
            db.deleteAlarmAndAlarmSettings(later, pref);
            next = db.getLatestAlarm();
            assertEquals(repeat, next.getId());
            // Three letters per day starting at Sunday: tomorrow = 2 takes characters 3 to 6,
            // "Mon".
            String day = "SunMonTueWedThuFriSat".substring(3 * tomorrow - 3, 3 * tomorrow);
            assertEquals(" " + day + " 8:30 AM", next.getAlarmLabel());
        } finally {
            // Restoring the zone keeps the shifted clock from leaking into later tests in the same
            // JVM.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void d6DefaultAlarmAndSettings() {
        assertNull(db.getDefaultAlarm());
        // The first default insert returns id 1, which the settings row below is tied to.
        assertEquals(1, db.insertDefaultAlarmData(alarm("Default", 6, 45, 0, 1, 0)));
        db.insertDefaultAlarmSettingsData(settings(1, "2"));
        AlarmData alarm = db.getDefaultAlarm();
        assertEquals("Default", alarm.getAlarmLabel());
        AlarmSettingsData settings = db.getDefaultAlarmSettings();
        assertEquals("2", settings.getRepeatDays());

        alarm.setAlarmLabel("Morning");
        db.updateDefaultAlarmData(alarm);
        settings.setAlarmVolume(9);
        db.updateDefaultAlarmSettingsData(settings);
        assertEquals("Morning", db.getDefaultAlarm().getAlarmLabel());
        assertEquals(9, db.getDefaultAlarmSettings().getAlarmVolume());

        db.deleteDefaultAlarm();
        assertNull(db.getDefaultAlarm());
        // After deletion the default settings read yields an object with null fields rather than
        // null.
        assertNull(db.getDefaultAlarmSettings().getAlarmSoundName());
    }

    @Test
    public void d7SingleRowStores() {
        db.insertQuickNapData("00:20:00", 2);
        db.insertQuickNapData("00:10:00", 1);
        // The second insert replaces the first; the stored text starts with the time and the
        // count, followed by a further field.
        assertTrue(db.getQuickNapTime().startsWith("00:10:00,1,"));
        db.deleteQuickNapAlarm();
        assertNull(db.getQuickNapTime());

        db.insertEggTimerData("0:6:0,01/02/2024 10:00:00", "Large", "Hard");
        assertEquals("0:6:0,01/02/2024 10:00:00,Large,Hard", db.getEggTimerAlarm());
        db.deleteEggTimerAlarm();
        assertNull(db.getEggTimerAlarm());

        // With nothing stored the next-alarm value reads 0, and each insert overwrites it, so 7
        // wins over 5.
        assertEquals(0, db.getNextAlarmInNotification());
        db.insertNextAlarmNotification(5);
        db.insertNextAlarmNotification(7);
        assertEquals(7, db.getNextAlarmInNotification());

        // Both flags read 1 before any write, and a single insert of 0 turns them off.
        assertEquals(1, db.getNotificationStatus());
        db.insertShowNotificationData(0);
        assertEquals(0, db.getNotificationStatus());
        assertEquals(1, db.getSplashSoundStatus());
        db.insertSplashSoundData(0);
        assertEquals(0, db.getSplashSoundStatus());

        // Terms read as not shown until insertISTERMSSHOWN stores 1.
        assertFalse(db.isTermsShown());
        db.insertISTERMSSHOWN(1);
        assertTrue(db.isTermsShown());
        db.insertNotificationIcon(3);
        assertEquals(3, db.getNotificationIcon());
    }
}
