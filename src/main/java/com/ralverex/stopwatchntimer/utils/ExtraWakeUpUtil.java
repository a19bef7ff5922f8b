package com.ralverex.stopwatchntimer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.ralverex.stopwatchntimer.services.AlarmReceiver;

/**
 * Extra wake-up shortly before a timer ends, so the device is awake when the timer alarm fires.
 */
public class ExtraWakeUpUtil {

	/** Differs from IConstants.TIMER_REQUEST_CODE, so the timer's own alarm is not replaced. */
	private static final int EXTRA_WAKEUP_REQUEST_CODE = 9010;

	/** How long the extra wake-up keeps the device awake. */
	private static final int WAKE_SECONDS = 20;

	/**
	 * Schedules a broadcast to AlarmReceiver with alarm id 0, which then holds a wake lock for
	 * WAKE_SECONDS.
	 */
	public static void setExtraAdditionalWakeupAlarms(long triggerAtMillis, Context context, AlarmManager alarmManager) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_ID, 0);
		intent.putExtra(IConstants.ALARM_SECONDS, WAKE_SECONDS);

		PendingIntent sender = PendingIntent.getBroadcast(context, EXTRA_WAKEUP_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
		} else {

			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
		}
	}

	/**
	 * Holds a partial wake lock, released after the given seconds.
	 */
	public static void acquireWakeLock(Context context, int seconds) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "stopwatchntimer:ExtraWakeUp").acquire(seconds * 1000L);
	}
}
