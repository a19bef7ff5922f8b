/*
 * Runs the timer screen through its views: the time dialog with its plus and minus buttons, start,
 * pause and reset, presets, and restoring a saved record when the screen starts. Each test reads
 * the outcome from the display, from the timer record and state in the database and from the
 * alarms the shadow alarm manager holds. Records are saved with local wall-clock times, so restore
 * tests write them with clock and, for the midnight case, change the default time zone for the
 * test. The static helpers are also used from other test classes, and tearDown presses reset on a
 * launched screen and clears the static timer and stopwatch state.
 */
package com.ralverex.stopwatchntimer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.services.AlarmReceiver;
import com.ralverex.stopwatchntimer.services.StopWatchService;
import com.ralverex.stopwatchntimer.services.TimerVoiceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Jobs T1 to T6: the timer screen run through its own views. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    private ActivityController<TimerActivity> controller;
    private TimerActivity activity;
    private DBHelper db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        if (activity != null) {
            // Reset through the screen also clears the stored record and cancels alarms, so the
            // next test starts with none.
            click(activity.findViewById(R.id.resetTimerBtn));
        }
        TimerVoiceService.resetTimer();
        StopWatchService.resetStopWatch();
    }

    private void launch() {
        controller = Robolectric.buildActivity(TimerActivity.class).setup();
        activity = controller.get();
    }

    /** Lets the timer threads run for the given time, then runs what they posted to the UI. */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // Runs whatever the timer threads posted to the main looper during the sleep.
        ShadowLooper.idleMainLooper();
    }

    static void click(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
            // The looper is run after every tap, so each tap's effect is shown before the next
            // one.
            ShadowLooper.idleMainLooper();
        }
    }

    static void click(View view) {
        click(view, 1);
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    static void assertTarget(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String display(Activity a) {
        View v = a.getWindow().getDecorView();
        // Only hours, minutes and seconds: the timer display has no hundredths.
        return text(v, R.id.hourTextVal) + ":" + text(v, R.id.minuteTextVal) + ":" + text(v, R.id.secondTextVal);
    }

    private String display() {
        return display(activity);
    }

    /** "H:M:S" in seconds. */
    static int seconds(String time) {
        String[] t = time.split(":");
        // For example, "1:10:30" gives 3600 + 600 + 30 = 4230. Fields need not be padded, so
        // stored forms such as "0:5:0" also parse.
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** Checks that "H:M:S" is from min to max seconds. */
    static int assertSeconds(int min, int max, String time) {
        int secs = seconds(time);
        assertTrue(time, secs >= min && secs <= max);
        return secs;
    }

    /** Waits until the activity's display counts below the given seconds. */
    static void awaitBelow(Activity a, int secs) throws Exception {
        SettingsTest.await(() -> seconds(display(a)) < secs);
    }

    /** Wall-clock time the given seconds from now, as the timer record stores it. */
    static String clock(int offsetSecs) {
        // Formats in the default time zone, which the midnight test changes; the long multiplier
        // keeps the product from overflowing int.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetSecs * 1000L));
    }

    /** Sets the time through the display's dialog with taps on + of each field. */
    private void setTime(int h, int m, int s) {
        click(R.id.topDisplay);
        Dialog d = ShadowDialog.getLatestDialog();
        // Each field of the dialog starts at zero, so the tap counts are the values set.
        click(d.findViewById(R.id.hourPlusImg_dialog), h);
        click(d.findViewById(R.id.minutePlusImg_dialog), m);
        click(d.findViewById(R.id.secondPlusImg_dialog), s);
        click(d.findViewById(R.id.saveBtn));
    }

    /** Waits for the preset list, loaded on its own thread, to hold the given number of rows. */
    static ListView presets(ListView list, int rows) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds, before the row count is checked.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != rows; i++) {
            settle(100);
        }
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void displayTapOpensDialogWhosePlusMinusWrapAndHoldRepeats() throws Exception {
        launch();
        click(R.id.topDisplay);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Minus from 00 hours wraps to 23, two pluses give 02 minutes, and minus from 00 seconds
        // wraps to 59.
        click(d.findViewById(R.id.hourMinusImg_dialog));
        click(d.findViewById(R.id.minutePlusImg_dialog), 2);
        click(d.findViewById(R.id.secondMinusImg_dialog));
        View plus = d.findViewById(R.id.secondPlusImg_dialog);
        TextView seconds = d.findViewById(R.id.secondTextVal_dialog);
        // A touch down with no matching up keeps the button held, so its repeat keeps stepping
        // until the up below.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Held from 59: the step wraps to 00, then repeats while held.
        SettingsTest.await(() -> Integer.parseInt(seconds.getText().toString()) % 59 >= 2);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        int held = Integer.parseInt(seconds.getText().toString());
        assertTrue("" + held, held % 59 >= 2);
        click(d.findViewById(R.id.saveBtn));
        assertFalse(d.isShowing());
        assertEquals(String.format("23:02:%02d", held), display());
    }

    @Test
    public void startCountsDownSavesRecordAndSchedulesExactAlarm() throws Exception {
        launch();
        click(R.id.starttimerBtn);
        // Starting with no time set only shows a hint and saves and schedules nothing.
        assertEquals("Tap on the Time on the clock to set the time first.", ShadowToast.getTextOfLatestToast());
        assertNull(db.getTimerAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Seconds left with 0 minutes must not borrow an hour.
        setTime(1, 0, 30);
        // Cut to whole seconds, since the record's start time is stored without milliseconds.
        long start = System.currentTimeMillis() / 1000 * 1000;
        click(R.id.starttimerBtn);
        long end = System.currentTimeMillis();
        String[] record = db.getTimerAlarm().split(",");
        // The record holds the time left then the start time, separated by a comma; left must be
        // between one hour and 1:00:30.
        int left = assertSeconds(3600, 3630, record[0]);
        long saved = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(record[1]).getTime();
        assertTrue(saved >= start && saved <= end);
        // State 0 marks a running record; the pause test below sees 1 once paused.
        assertEquals(0, db.getTimerState());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // The alarm must fall one hour to 1:00:30 after the start, allowing for time spent in the
        // click.
        assertTrue(alarm.triggerAtTime >= start + 3600_000 && alarm.triggerAtTime <= end + 3630_000);
        assertTarget(AlarmReceiver.class, shadowOf(alarm.operation).getSavedIntent());
        awaitBelow(activity, left);
    }

    @Test
    public void pauseKeepsTimeAndCancelsAlarmStartResumesResetClears() throws Exception {
        launch();
        setTime(0, 0, 10);
        click(R.id.starttimerBtn);
        settle(100);
        click(R.id.topDisplay);
        // The last dialog is the one setTime closed, so it must stay closed when the display is
        // tapped while running.
        assertFalse("no time dialog while running", ShadowDialog.getLatestDialog().isShowing());

        click(R.id.starttimerBtn);
        String shown = display();
        assertEquals(1, db.getTimerState());
        // The paused record keeps exactly the time on the display, and the alarm is cancelled.
        assertEquals(shown, db.getTimerAlarm().split(",")[0]);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        settle(1100);
        assertEquals(shown, display());

        click(R.id.starttimerBtn);
        assertEquals(0, db.getTimerState());
        // Resuming stores a time left no greater than the paused one and schedules one alarm
        // again.
        int paused = assertSeconds(1, 10, shown);
        assertSeconds(0, paused, db.getTimerAlarm().split(",")[0]);
        assertEquals(1, alarms.getScheduledAlarms().size());

        click(R.id.resetTimerBtn);
        assertNull(db.getTimerAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("00:00:00", display());
        // A second reset on an already cleared timer still shows zero.
        click(R.id.resetTimerBtn);
        assertEquals("00:00:00", display());
    }

    @Test
    public void restoreShowsPausedRecordAndContinuesRunningOne() throws Exception {
        // A paused record, state 1: it should show 00:05:00 and not count down, however long ago
        // it was saved.
        db.insertTimerData("0:5:0," + clock(-100), 1);
        launch();
        settle(1100);
        assertEquals("00:05:00", display());

        click(R.id.resetTimerBtn);
        db.insertTimerData("0:10:0," + clock(-65), 0);
        controller.pause().resume();
        // Ten minutes saved 65 s ago as running leaves at most 600 - 65 = 535 s; the range allows
        // for a slower start.
        int left = assertSeconds(300, 535, display());
        awaitBelow(activity, left);

        // A running record whose time ran out while away starts no countdown of almost a day.
        click(R.id.resetTimerBtn);
        db.insertTimerData("0:0:30," + clock(-65), 0);
        controller.pause().resume();
        settle(100);
        // The 30 s ran out 35 s before the screen resumed, so what is shown must stay between 0
        // and 30.
        assertSeconds(0, 30, display());
    }

    @Test
    public void restoreAcrossMidnightCountsOnlyTheTimePassed() throws Exception {
        // Kept so the finally block can restore the zone for the other tests.
        TimeZone saved = TimeZone.getDefault();
        // A zone where it is now 00:20, so records saved 70 and 25 minutes ago are from 23:xx.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes to add to UTC for local time to be 00:20. For example, at UTC 14:05 this gives
        // (20 - 845) mod 1440 = 615, or GMT+10:15.
        int offset = Math.floorMod(20 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        try {
            // 2:00:00 less 1:10:30 passed: the seconds borrow across the zero minutes takes an hour.
            db.insertTimerData("2:0:0," + clock(-(70 * 60 + 30)), 0);
            // Checks the record really carries a 23:xx start time, so the restore has to cross
            // midnight.
            assertTrue(db.getTimerAlarm().contains(" 23:"));
            launch();
            // 2:00:00 less 1:10:30 leaves 0:49:30, or 2970 s; the lower bound allows for time
            // spent launching.
            assertSeconds(2900, 2970, display());

            db.insertTimerData("1:0:0," + clock(-(25 * 60 + 30)), 0);
            assertTrue(db.getTimerAlarm().contains(" 23:"));
            CancelTimerScreen screen = Robolectric.buildActivity(CancelTimerScreen.class).setup().get();
            // The cancel screen restores the same way: 1:00:00 less 0:25:30 leaves 0:34:30, or
            // 2070 s.
            assertSeconds(2000, 2070, display(screen));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void presetsNeedLabelAreListedPickedAndDeleted() throws Exception {
        launch();
        click(R.id.plusImg);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.presetLabelRelative_dialog).getVisibility());
        click(d.findViewById(R.id.saveBtn));
        // Saving a preset without a label shows a hint and leaves the dialog open.
        assertEquals("Please enter Preset Label.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        click(d.findViewById(R.id.presetLabelValText));
        AlertDialog label = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) label.findViewById(R.id.label_edit)).setText("Soft, boiled");
        click(label.getButton(DialogInterface.BUTTON_POSITIVE));
        click(d.findViewById(R.id.minutePlusImg_dialog), 3);
        click(d.findViewById(R.id.saveBtn));

        ListView list = presets(activity.getListView(), 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Soft, boiled", text(row, R.id.presetIndexVal));
        assertEquals("00:03:00", text(row, R.id.durationIndexVal));
        // Reset first, so 00:03:00 on the display can only come from picking the row.
        click(R.id.resetTimerBtn);
        list.performItemClick(row, 0, 0);
        assertEquals("00:03:00", display());

        click(row.findViewById(R.id.deletePresetImg));
        // Deleting asks for confirmation; only the positive button removes the row.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        presets(list, 0);
    }

    @Test
    public void asksStoragePermissionSoundAndSettingsButtonsWork() {
        launch();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Launch asks for storage read access with request code 1.
        assertEquals(1, ask.requestCode);
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, ask.requestedPermissions);

        click(R.id.voicePrompImg);
        // One tap turns the voice prompt on and shows the sound-on icon.
        assertTrue(new AppSettings(activity).isVoicePrompt());
        ImageView sound = activity.findViewById(R.id.voicePrompImg);
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

        click(R.id.settingsImg);
        assertTarget(SettingsActivity.class, shadowOf(activity).getNextStartedActivity());
    }
}
