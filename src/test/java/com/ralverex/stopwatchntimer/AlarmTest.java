/*
 * Drives the timer alarm path under Robolectric. A broadcast to AlarmReceiver opens
 * CancelTimerScreen, which rings until it is cancelled. TimerService counts a stored record down
 * and schedules the alarm. CancelTimerScreen opened without an alarm starts TimerService and saves
 * presets that TimerActivity lists. Each test seeds DBHelper and the default SharedPreferences,
 * then checks shadows of the system services, using the helpers imported from TimerActivityTest.
 */
package com.ralverex.stopwatchntimer;

import static com.ralverex.stopwatchntimer.TimerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.services.AlarmReceiver;
import com.ralverex.stopwatchntimer.services.StopWatchService;
import com.ralverex.stopwatchntimer.services.TimerService;
import com.ralverex.stopwatchntimer.services.TimerVoiceService;
import com.ralverex.stopwatchntimer.utils.IConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** Jobs A1, A3 and A4: AlarmReceiver, CancelTimerScreen and TimerService. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private Application app;
    private DBHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
    }

    /**
     * Runs after every test, failed ones included, so both static service resets happen even when
     * an assertion ends a test early.
     */
    @After
    public void tearDown() {
        StopWatchService.resetStopWatch();
        TimerVoiceService.resetTimer();
    }

    @Test
    public void timerBroadcastRingsUntilCancelled() throws Exception {
        // Index 3 of alarm_sound_names is stored under alarm_sound, the key AppSettings reads.
        // commit() writes at once, so the setting is in place before the broadcast.
        String sound = new AppSettings(app).getAlarmSoundNameList()[3];
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alarm_sound", sound).commit();
        // Only the chosen sound has media, so another one would not play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.beeper_town), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the create listener, a lambda, hand back the MediaPlayer the
        // alarm creates; player[0] always holds the latest one created.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume 3 is the value Cancel must restore after the alarm raises the volume to its
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        NotificationManager notes = app.getSystemService(NotificationManager.class);
        notes.notify(IConstants.TIMER_ALARM_NOTIFY_ID, new Notification());
        // A zero-length record that the alarm screen must delete, which is checked just after the
        // screen opens.
        db.insertTimerData("0:0:0," + clock(0), 0);

        app.sendBroadcast(new Intent(app, AlarmReceiver.class)
                .putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM).putExtra(IConstants.ALARM_ID, 0));
        settle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTarget(CancelTimerScreen.class, started);
        CancelTimerScreen screen = Robolectric.buildActivity(CancelTimerScreen.class, started).setup().get();
        assertNull(db.getTimerAlarm());
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        // The vibration pattern waits 0 ms, vibrates for 2000 ms, then stays off for 3000 ms.
        assertArrayEquals(new long[] {0, 2000, 3000}, vibrator.getPattern());
        ShadowMediaPlayer played = shadowOf(player[0]);
        assertEquals(State.STARTED, played.getState());
        assertTrue(player[0].isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // A ringing call must pause the sound, and the return to idle must resume it on the same
        // player.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(State.PAUSED, played.getState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(State.STARTED, played.getState());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // Cancel must undo everything the alarm set up: the vibration, the playback (END means the
        // player was released), the music volume back to 3, the notification and the screen.
        click(screen.findViewById(R.id.canceltimerBtn));
        assertTrue(vibrator.isCancelled());
        assertEquals(State.END, played.getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
        assertTrue(screen.isFinishing());

        // With "no alarm sound", Cancel leaves the music volume as it was.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("no_alarm_sound", true).commit();
        // 7 differs from the earlier 3, so this check cannot pass because of a leftover restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        screen = Robolectric.buildActivity(CancelTimerScreen.class, started).setup().get();
        click(screen.findViewById(R.id.canceltimerBtn));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A ringtone that cannot be played falls back to the built-in alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.traditional_alarm_clock), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // alarm_type 1 selects the ringtone, and no media is registered for this ringtone URI. So
        // only the traditional_alarm_clock sound added just above can reach STARTED.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("no_alarm_sound", false)
                .putString("alarm_type", "1").putString("ringtone", "content://media/missing").commit();
        db.insertTimerData("0:0:0," + clock(0), 0);
        screen = Robolectric.buildActivity(CancelTimerScreen.class, started).setup().get();
        assertNull(db.getTimerAlarm());
        assertEquals(State.STARTED, shadowOf(player[0]).getState());
        click(screen.findViewById(R.id.canceltimerBtn));
    }

    @Test
    public void timerServiceCountsRunningRecordDownThenSendsTimerBroadcast() throws Exception {
        // 1:00:00 saved 59:57 ago: three seconds are left, not an hour and three. The record
        // keeps whole seconds, so it is saved just after one begins.
        while (System.currentTimeMillis() % 1000 > 100) {
            Thread.sleep(5);
        }
        db.insertTimerData("1:0:0," + clock(-3597), 0);
        long start = System.currentTimeMillis();
        // A client that binds does not start a second countdown.
        Robolectric.buildService(TimerService.class).create().bind();
        awaitRecordGone();
        // Shows that the service really waited: at least 1.8 s of the roughly 3 s left must pass
        // before the record goes.
        assertTrue(System.currentTimeMillis() - start >= 1800);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // A trigger time of 0 lies in the past, so AlarmManager would fire it at once. Robolectric
        // only records the alarm, which is why the test sends its operation by hand.
        assertEquals(0, alarm.triggerAtTime);
        alarm.operation.send();
        settle(0);
        assertTarget(CancelTimerScreen.class, shadowOf(app).getNextStartedActivity());

        // A record whose time ran out while nothing counted rings at once, not a day later.
        db.insertTimerData("0:0:30," + clock(-65), 0);
        // Creation alone, with no bind, must handle this record: 30 s saved 65 s ago ran out 35 s
        // ago.
        Robolectric.buildService(TimerService.class).create();
        awaitRecordGone();
    }

    private void awaitRecordGone() throws InterruptedException {
        // Polls up to 100 times at 100 ms each, about 10 s, then asserts, so a record that never
        // goes fails the test instead of hanging it.
        for (int i = 0; i < 100 && db.getTimerAlarm() != null; i++) {
            Thread.sleep(100);
        }
        assertNull(db.getTimerAlarm());
    }

    @Test
    public void cancelScreenWithoutAlarmRunsTimerAndSavesPresetTheTimerScreenUses() throws Exception {
        // A 30 s record saved 65 s ago ran out 35 s earlier; the screen opened on it is checked
        // against 0 and 30.
        db.insertTimerData("0:0:30," + clock(-65), 0);
        assertSeconds(0, 30, display(Robolectric.buildActivity(CancelTimerScreen.class).setup().get()));
        db.insertTimerData("0:5:0," + clock(0), 0);
        CancelTimerScreen screen = Robolectric.buildActivity(CancelTimerScreen.class).setup().get();
        View v = screen.getWindow().getDecorView();
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // 0:5:0 is 300 s, so a display below 300 shows the screen is counting down, with
        // TimerService started for it.
        awaitBelow(screen, 300);
        assertTarget(TimerService.class, shadowOf(app).getNextStartedService());

        // The start button toggles. The first click saves state 1 and stops TimerService; the
        // second saves 0 and starts it again.
        click(v.findViewById(R.id.starttimerBtn));
        assertEquals(1, db.getTimerState());
        assertTarget(TimerService.class, shadowOf(app).getNextStoppedService());
        click(v.findViewById(R.id.starttimerBtn));
        assertEquals(0, db.getTimerState());
        assertTarget(TimerService.class, shadowOf(app).getNextStartedService());
        click(v.findViewById(R.id.resetTimerBtn));
        assertNull(db.getTimerAlarm());
        assertEquals("00:00:00", display(screen));

        click(v.findViewById(R.id.plusImg));
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.presetLabelValText)).setText("Nap");
        // Starting from 0, one minute click and five second clicks give 1 min 5 s, the 00:01:05
        // that TimerActivity shows below.
        click(d.findViewById(R.id.minutePlusImg_dialog));
        click(d.findViewById(R.id.secondPlusImg_dialog), 5);
        click(d.findViewById(R.id.saveBtn));

        // The preset saved from CancelTimerScreen must appear in TimerActivity's list, with its
        // label and its duration.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        ListView list = presets(timer.getListView(), 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nap", text(row, R.id.presetIndexVal));
        assertEquals("00:01:05", text(row, R.id.durationIndexVal));
        list.performItemClick(row, 0, 0);
        assertEquals("00:01:05", display(timer));
    }
}
