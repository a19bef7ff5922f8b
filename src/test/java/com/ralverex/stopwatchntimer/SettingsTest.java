/*
 * Drives the settings screen through its preferences, then checks through the stopwatch and timer
 * screens that the changes take effect: start-up mode, a lap on stop, stream volume, voice and
 * vibration prompts, and the extra wake-up alarm. Each test writes preferences with settings,
 * launches a screen, taps views with click and polls with await while the main looper runs, so
 * that work posted back to the UI is seen. The stopwatch and timer keep static state that setUp
 * and tearDown reset, so one test's count does not carry into the next. A TimerService built by a
 * test is destroyed in tearDown.
 */
package com.ralverex.stopwatchntimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ImageView;

import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.services.StopWatchService;
import com.ralverex.stopwatchntimer.services.TimerService;
import com.ralverex.stopwatchntimer.services.TimerVoiceService;
import com.ralverex.stopwatchntimer.utils.IConstants;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs P1 and S8 (settings screen, start-up), S5 and T2 (prompts) and A2 (extra wake-up). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Only set by the wake-up test; stays null otherwise, which is why tearDown checks it before
     * destroying.
     */
    private ServiceController<TimerService> timerService;

    @Before
    public void setUp() {
        // Clears the static stopwatch fields so each test starts from 00:00:00.00 and not wherever
        // an earlier test stopped.
        StopWatchService.resetStopWatch();
    }

    @After
    public void tearDown() {
        StopWatchService.resetStopWatch();
        TimerVoiceService.resetTimer();
        if (timerService != null) {
            timerService.destroy();
        }
    }

    /** Sets preferences on the settings screen as its dialogs do: key, value, key, value... */
    private static void settings(Object... keyValues) {
        // Each call builds a fresh settings screen, and the preferences write what they are given
        // to the shared preferences, so later screens read the new values.
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys and values alternate, so index i is a key and i + 1 its value. An odd count
            // runs past the end, and a key not on the screen gives a null that fails when cast and
            // set.
            Preference p = screen.findPreference((String) keyValues[i]);
            // List and text preferences take a String such as "1". Anything else is treated as a
            // check box and must be given a Boolean.
            if (p instanceof ListPreference) {
                ((ListPreference) p).setValue((String) keyValues[i + 1]);
            } else if (p instanceof EditTextPreference) {
                ((EditTextPreference) p).setText((String) keyValues[i + 1]);
            } else {
                ((CheckBoxPreference) p).setChecked((Boolean) keyValues[i + 1]);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give about ten seconds. Each round runs what background threads
        // posted to the main looper, so conditions that depend on UI updates can become true.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.call());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(Activity activity) {
        // Reads the intent of the next activity started by this screen, so it fails with a null if
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<String> spoken() {
        // Reads what the last created speech engine was asked to say; the callers first wait for
        // an engine to exist.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void settingsScreenChangesTakeEffect() throws Exception {
        // Mode "1" is expected to send the stopwatch screen straight to the timer, and
        // add_lap_on_stop to save a lap each time the watch stops.
        settings("default_mode", "1", "add_lap_on_stop", true);
        StopwatchActivity stopwatch = Robolectric.setupActivity(StopwatchActivity.class);
        assertEquals(TimerActivity.class.getName(), nextStarted(stopwatch));
        click(stopwatch, R.id.stopwatchStartImg);
        // Gives the watch some running time between start and stop, so the stop has a lap to save.
        Thread.sleep(50);
        click(stopwatch, R.id.stopwatchStartImg);
        DBHelper db = new DBHelper(app);
        await(() -> db.getLaps(false, 0).size() == 1);

        // A reset right after such a stop leaves no lap for the next start.
        click(stopwatch, R.id.stopwatchStartImg);
        // Stops without running the looper, so the reset below follows the stop before anything
        // the stop posted has run.
        stopwatch.findViewById(R.id.stopwatchStartImg).performClick();
        click(stopwatch, R.id.stopwatchResetImg);
        click(stopwatch, R.id.stopwatchStartImg);
        // Waiting until the new run has counted a few hundredths shows the watch really restarted
        // before the lap table is checked.
        await(() -> StopWatchService.miliSecondVal > 5);
        assertEquals(0, db.getLaps(false, 0).size());
        click(stopwatch, R.id.stopwatchResetImg);
    }

    @Test
    public void startUpAppliesVolumeAndSettingsButtonOpensSettings() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Robolectric.setupActivity(StopwatchActivity.class);
        // The stream starts with some volume, so the exact 3 below can only come from the setting.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        settings("volume", "3");
        StopwatchActivity stopwatch = Robolectric.setupActivity(StopwatchActivity.class);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(stopwatch, R.id.settingsImg);
        assertEquals(SettingsActivity.class.getName(), nextStarted(stopwatch));
    }

    @Test
    public void runningStopwatchSpeaksAndVibratesAtIntervals() throws Exception {
        // With the interval off the sound button does nothing.
        settings("voice_prompt_interval", "0");
        click(Robolectric.setupActivity(StopwatchActivity.class), R.id.voicePrompImg);
        assertFalse(new AppSettings(app).isVoicePrompt());

        settings("voice_prompt_interval", "1", "vibration_prompt", true,
                "vibration_prompt_interval", "1");
        // Starting at 9 s 90 means the first whole second reached is 10, which is what the
        // one-second prompt should speak.
        StopWatchService.secondVal = 9;
        StopWatchService.miliSecondVal = 90;
        StopwatchActivity stopwatch = Robolectric.setupActivity(StopwatchActivity.class);
        click(stopwatch, R.id.voicePrompImg);
        assertTrue(new AppSettings(app).isVoicePrompt());
        ImageView sound = stopwatch.findViewById(R.id.voicePrompImg);
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        click(stopwatch, R.id.stopwatchStartImg);
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && spoken().contains("10 seconds "));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        await(() -> shadowOf(vibrator).getPattern() != null);
        // The vibration pattern the prompt is expected to use, in Android's off, on, off
        // millisecond form.
        assertArrayEquals(new long[] {0, 1000, 5000}, shadowOf(vibrator).getPattern());
        click(stopwatch, R.id.stopwatchStartImg);
    }

    @Test
    public void blankCustomIntervalKeepsStopwatchCounting() throws Exception {
        // A custom interval switched on but left blank; the test passes only if the count still
        // reaches a full second.
        settings("voice_prompt_custom", true, "voice_prompt_custom_secs", "");
        // Starting at 90 hundredths brings the first whole-second step within a fraction of a
        // second.
        StopWatchService.miliSecondVal = 90;
        StopwatchActivity stopwatch = Robolectric.setupActivity(StopwatchActivity.class);
        click(stopwatch, R.id.stopwatchStartImg);
        // The interval divides the elapsed time on each whole second.
        await(() -> StopWatchService.secondVal == 1 && StopWatchService.miliSecondVal > 5);
        click(stopwatch, R.id.stopwatchStartImg);
    }

    /** Sets 00:00:12 through the time dialog and starts the timer with the voice prompt on. */
    private TimerActivity startTimer() {
        // Writes the one-second interval first, so the timer screen launched next reads it.
        settings("voice_prompt_interval", "1");
        TimerActivity timer = Robolectric.setupActivity(TimerActivity.class);
        click(timer, R.id.voicePrompImg);
        click(timer, R.id.topDisplay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The seconds field starts at 00 and each tap on its plus adds one, so twelve taps give
        // 00:00:12.
        for (int i = 0; i < 12; i++) {
            dialog.findViewById(R.id.secondPlusImg_dialog).performClick();
        }
        dialog.findViewById(R.id.saveBtn).performClick();
        click(timer, R.id.starttimerBtn);
        return timer;
    }

    @Test
    public void runningTimerSpeaksRemainingTime() throws Exception {
        startTimer();
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && spoken().contains("10 seconds  left"));
    }

    @Test
    public void extraWakeUpHoldsWakeLockAndKeepsTimerAlarm() throws Exception {
        startTimer();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Creates the timer service after the timer is started; together they are expected to
        // leave two alarms scheduled.
        timerService = Robolectric.buildService(TimerService.class).create();
        await(() -> alarms.getScheduledAlarms().size() == 2);
        PendingIntent timerAlarm = null, extra = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The alarm whose request code is the timer's is the countdown alarm, and any other is
            // taken as the extra wake-up.
            if (shadowOf(alarm.operation).getRequestCode() == IConstants.TIMER_REQUEST_CODE) {
                timerAlarm = alarm.operation;
            } else {
                extra = alarm.operation;
            }
        }
        assertEquals(IConstants.TIMER_ALARM,
                shadowOf(timerAlarm).getSavedIntent().getStringExtra(IConstants.ALARM_TYPE));
        // Firing the extra alarm by hand, then running the looper, lets its receiver act before
        // the wake lock is checked.
        extra.send();
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
    }
}
