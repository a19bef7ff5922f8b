package com.ralverex.stopwatchntimer.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a timer alarm opens its screen, which then holds its own lock.
 */
public class AlarmAlertWakeLockUtil {

	/** Released by itself after this time, as no caller releases it. */
	private static final long TIMEOUT_MILLIS = 60 * 1000;

	private static PowerManager.WakeLock cpuWakeLock;

	/**
	 * Takes a partial wake lock; while one is held, no second one is taken.
	 */
	public static synchronized void acquireCpuWakeLock(Context context) {

		if (cpuWakeLock != null && cpuWakeLock.isHeld()) {

			return;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "stopwatchntimer:AlarmAlert");

		cpuWakeLock.acquire(TIMEOUT_MILLIS);
	}
}
