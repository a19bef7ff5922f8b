/*
 * Runs the stopwatch screen as a user would: it is launched through the manifest's launcher entry,
 * then driven by clicks, volume keys and accelerometer shakes while background ticks are given
 * time to post to the UI. Laps are written to the database directly or made through the lap
 * button, and the list, sort, statistics and carry-over of seconds and minutes are read back from
 * the views. The static stopwatch state is reset around each test, and tearDown also presses reset
 * on a launched screen so laps and the running count do not reach the next test.
 */
package com.ralverex.stopwatchntimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralverex.stopwatchntimer.db.DBHelper;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Jobs S1 to S4, S6 and S7: the stopwatch screen run through its own views. */
@RunWith(RobolectricTestRunner.class)
public class StopwatchActivityTest {

    private ActivityController<? extends Activity> controller;
    private StopwatchActivity activity;

    @Before
    public void setUp() {
        StopWatchService.resetStopWatch();
    }

    @After
    public void tearDown() {
        StopWatchService.resetStopWatch();
        TimerVoiceService.resetTimer();
        if (controller != null) {
            // Pressing reset through the screen also clears saved laps, which resetting the static
            // fields alone would not.
            click(R.id.stopwatchResetImg);
        }
    }

    /** Launches the activity that the manifest names for the launcher. */
    private void launch() throws Exception {
        controller = StartApp.launch();
        // Fails early if the launcher entry ever names another screen, since every helper below
        // assumes the stopwatch's views.
        assertEquals(StopwatchActivity.class, controller.get().getClass());
        activity = (StopwatchActivity) controller.get();
        settle();
    }

    /** Lets the stopwatch's timer threads run a little, then runs what they posted to the UI. */
    private static void settle() {
        // Three rounds of 100 ms, each followed by running the looper, give ticks time to post and
        // be shown; an interrupted sleep just ends that round early.
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private String display() {
        // Builds HH:MM:SS.cc from the four fields. Being zero-padded and fixed in width, two such
        // strings compare as text in the same order as the times they show.
        return text(R.id.hourTextVal) + ":" + text(R.id.minuteTextVal) + ":"
                + text(R.id.secondTextVal) + "." + text(R.id.milisecondTextVal);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String row(int position, int id) {
        // Builds the row from the adapter with no view to reuse, so it reflects the adapter's
        // current data.
        View row = activity.getListAdapter().getView(position, null, activity.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the lap list, loaded on its own thread, to show the given lap first. */
    private void awaitFirstLap(String lap) throws Exception {
        SettingsTest.await(() -> activity.getListAdapter().getCount() > 0
                && row(0, R.id.lapIndexVal).equals(lap));
    }

    private static void addLaps() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Two laps with totals 9 s and 12 s, so the second lap alone took 3 s; these give a slow
        // and a fast lap for the sort and statistics tests.
        db.insertLap("00:00:09.00", "00:00:09.00", 90);
        db.insertLap("00:00:12.00", "00:00:03.00", 30);
    }

    @Test
    public void startCountsStopFreezesStartContinues() throws Exception {
        launch();
        assertEquals("00:00:00.00", display());
        click(R.id.stopwatchStartImg);
        // The first click only starts the watch, so the test waits until at least one tick has
        // changed the display.
        SettingsTest.await(() -> !display().equals("00:00:00.00"));
        click(R.id.stopwatchStartImg);
        String stopped = display();
        // A further wait with the watch stopped must leave the display unchanged.
        settle();
        assertEquals(stopped, display());
        click(R.id.stopwatchStartImg);
        // Text comparison works as time comparison here because each field is zero-padded to a
        // fixed width.
        SettingsTest.await(() -> display().compareTo(stopped) > 0);
    }

    @Test
    public void lapIsListedAndResetClearsAll() throws Exception {
        launch();
        click(R.id.stopwatchLapImg);
        // A lap pressed while the watch is stopped adds no row.
        assertEquals("a lap needs a running watch", 0, activity.getListAdapter().getCount());
        click(R.id.stopwatchStartImg);
        click(R.id.stopwatchLapImg);
        awaitFirstLap("Lap 01");
        assertEquals(1, activity.getListAdapter().getCount());
        // Each time column must be shown in the full HH:MM:SS.cc form.
        assertTrue(row(0, R.id.totalIndexVal).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d"));
        assertTrue(row(0, R.id.currentIndexVal).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d"));
        click(R.id.stopwatchStartImg);
        click(R.id.stopwatchResetImg);
        assertEquals("00:00:00.00", display());
        SettingsTest.await(() -> activity.getListAdapter().getCount() == 0);
        assertEquals(0, new DBHelper(activity).getNumberOfLaps());
        click(R.id.stopwatchResetImg);
        assertEquals("00:00:00.00", display());
        assertEquals(0, activity.getListAdapter().getCount());
    }

    @Test
    public void lapNumbersPadBelowTenLapTimeRestartsAndNumbersRestartAfterReset() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Eight stored laps, so the next lap taken is the ninth and the one after it the tenth.
        for (int i = 1; i <= 8; i++) {
            db.insertLap("00:00:0" + i + ".00", "00:00:01.00", 10);
        }
        launch();
        click(R.id.stopwatchStartImg);
        click(R.id.stopwatchLapImg);
        SettingsTest.await(() -> activity.getListAdapter().getCount() == 9);
        click(R.id.stopwatchLapImg);
        SettingsTest.await(() -> activity.getListAdapter().getCount() == 10);
        // Numbers below ten get a leading zero, as in 09, while 10 is shown as it is.
        assertEquals("Lap 09", row(8, R.id.lapIndexVal));
        assertEquals("Lap 10", row(9, R.id.lapIndexVal));
        // The second lap's time counts from the first lap, so it is less than the total.
        assertTrue(row(9, R.id.currentIndexVal).compareTo(row(9, R.id.totalIndexVal)) < 0);

        click(R.id.stopwatchStartImg);
        click(R.id.stopwatchResetImg);
        // After a reset cleared all laps, the next lap is numbered 01 again.
        click(R.id.stopwatchStartImg);
        click(R.id.stopwatchLapImg);
        awaitFirstLap("Lap 01");
        assertEquals(1, activity.getListAdapter().getCount());
    }

    @Test
    public void secondsAndMinutesCarryFrom59Point99() throws Exception {
        // The watch starts at 00:59:59.99, so the next hundredth should carry all the way up to
        // 01:00:00.00.
        StopWatchService.minuteVal = 59;
        StopWatchService.secondVal = 59;
        StopWatchService.miliSecondVal = 99;
        launch();
        click(R.id.stopwatchStartImg);
        // Waiting past 01:00:00.20 makes sure the carry happened and the count went on after it.
        SettingsTest.await(() -> display().compareTo("01:00:00.20") > 0);
        click(R.id.stopwatchStartImg);
        // A new screen shows the service's time as it is, without a tick of its own.
        launch();
        assertTrue(display(), display().startsWith("01:00:00."));
    }

    @Test
    public void sortFlipsOrderAndSortByFlipsKey() throws Exception {
        addLaps();
        launch();
        awaitFirstLap("Lap 01");
        // Laps start in ascending order, so lap 01 is first; one tap on sort puts lap 02 first and
        // stores the descending setting.
        click(R.id.sortImg);
        awaitFirstLap("Lap 02");
        assertTrue(new AppSettings(activity).isLapDescOrder());
        assertEquals(R.drawable.sort_desc,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.sortImg))
                        .getDrawable()).getCreatedFromResId());
        click(R.id.sortByImg);
        // Descending by lap time: lap 1 (9 s) before lap 2 (3 s).
        awaitFirstLap("Lap 01");
        // Sorting by lap time ascending puts lap 2 (3 s) first.
        click(R.id.sortImg);
        awaitFirstLap("Lap 02");
        assertFalse(new AppSettings(activity).isLapDescOrder());
    }

    @Test
    public void statisticsShowCountFastestSlowestAverage() throws Exception {
        addLaps();
        launch();
        click(R.id.statisticsImg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statisticsRelative).getVisibility());
        // The statistics panel takes the lap list's place, and the list is hidden but still takes
        // its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lapBoxRelative).getVisibility());
        SettingsTest.await(() -> text(R.id.totalNumberOfLapsTxt).equals("2"));
        assertEquals("00:00:03.00", text(R.id.fatestTxt));
        assertEquals("00:00:09.00", text(R.id.slowestTxt));
        // The average of 9 s and 3 s is 6 s, shown with one decimal place.
        assertEquals("00:00:06.0", text(R.id.averageTxt));
        click(R.id.statisticsImg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lapBoxRelative).getVisibility());
        // Tapping statistics again brings back the list with both laps.
        SettingsTest.await(() -> activity.getListAdapter().getCount() == 2);
    }

    @Test
    public void volumeKeysAndShakeDriveTheWatch() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer with the sensor service before launch, so the screen can find
        // it when it starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        launch();
        // Volume up starts the watch when stopped and stops it when running; volume down takes a
        // lap while running and resets while stopped.
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(StopWatchService.started);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        SettingsTest.await(() -> activity.getListAdapter().getCount() == 1);
        press(KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(StopWatchService.started);
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("00:00:00.00", display());
        SettingsTest.await(() -> activity.getListAdapter().getCount() == 0);

        // The default shake action starts and stops the watch.
        shake(sensors, accelerometer, 0f);
        Thread.sleep(150);
        shake(sensors, accelerometer, 60f);
        assertTrue(StopWatchService.started);
    }

    private void press(int keyCode) {
        // Both down and up are sent, as a real key press does, before the looper is run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    private void shake(SensorManager sensors, Sensor sensor, float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {value, value, value})
                .setTimestamp(System.nanoTime()).build());
        settle();
    }

    @Test
    public void backKeepsCountingAndNewScreenShowsRunningTime() throws Exception {
        launch();
        click(R.id.stopwatchStartImg);
        activity.onBackPressed();
        // Back is expected to leave the screen open while the watch keeps running.
        assertFalse(activity.isFinishing());
        settle();
        StopwatchActivity second = Robolectric.buildActivity(StopwatchActivity.class).setup().get();
        settle();
        // Hundredths and seconds together; "0000" would mean the new screen showed zero and not
        // the running time.
        String shown = ((TextView) second.findViewById(R.id.milisecondTextVal)).getText()
                .toString() + ((TextView) second.findViewById(R.id.secondTextVal)).getText();
        assertNotEquals("0000", shown);
        assertTrue(StopWatchService.started);
        // A destroyed screen stops its own ticks.
        controller.destroy();
        settle();
        // After the first screen is destroyed, its display must not change across two settles.
        String frozen = display();
        settle();
        assertEquals(frozen, display());
        // Resets through the second screen, since the first is destroyed and tearDown's reset
        // click would go to it.
        second.findViewById(R.id.stopwatchResetImg).performClick();
    }
}
