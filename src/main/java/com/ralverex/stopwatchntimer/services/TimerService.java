package com.ralverex.stopwatchntimer.services;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralverex.stopwatchntimer.AppSettings;
import com.ralverex.stopwatchntimer.MyApplication;
import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.utils.AlarmAlertWakeLockUtil;
import com.ralverex.stopwatchntimer.utils.ExtraWakeUpUtil;
import com.ralverex.stopwatchntimer.utils.IConstants;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts a timer down once a second from remaining time stored in the database. At zero it sends a
 * timer broadcast to AlarmReceiver.
 */
public class TimerService extends Service {

	/** Instance variable for Timer. */
	private Timer timer = new Timer();
	
	/** Instance variable for minute. */
	public int minuteVal = 0;
	
	/** Instance variable for second. */
	public int secondVal = 0;
	
	/** Instance variable for hour. */
	public int hourVal = 0;
	
	
	public boolean startSelected = false;
	
	/** Boolean variable to check for pause selected. */
	public boolean pauseSelected = false;
	
	/** Boolean variable to check for cancel selected. */
	public boolean cancelSelected = false;
	
	private DBHelper dbHelper = null;
	
	private AlarmManager alarmManager = null;

	private static AppSettings appSettings;

	/**
	 * The UpdateTimeTask class counts the remaining time down every second.
	 */
	private class UpdateTimeTask extends TimerTask {
		
		/**
		 * Overriden run method
		 */
		@Override
		public void run() {

			// decrementing the time.

			if (secondVal > 0) {

				secondVal = secondVal - 1;
			}

			else if (minuteVal > 0 || hourVal > 0) {

				// Borrows from the next unit when seconds are at 0. For example, 1:00:00 becomes
				// 0:59:59. At 0:00:00 nothing is taken, so the check below fires at once.
				secondVal = 59;

				if (minuteVal > 0) {

					minuteVal = minuteVal - 1;
				}

				else {

					minuteVal = 59;

					if (hourVal > 0) {

						hourVal = hourVal - 1;
					}
				}
			}

		

			
			// Ten seconds before the end, an extra wake-up alarm is registered for one second from
			// now.
			if(hourVal == 0 && minuteVal == 0 && secondVal == 10) {
				
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, 1);
				
				// Registers an additional wake-up alarm shortly before the timer ends.
				ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(cal.getTimeInMillis(), getApplicationContext(), alarmManager);
			}

			// Timer Alarm on completion of the timer...

			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {

				// Cancelling first ensures no tick runs past zero.
				timer.cancel();
				
				Intent intent 				= 	new Intent(TimerService.this, 
												AlarmReceiver.class);
			
				intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
				// ID 0 makes AlarmReceiver skip the alarm lookup.
				intent.putExtra(IConstants.ALARM_ID, 0);
			
				// With a fixed request code and FLAG_UPDATE_CURRENT, any earlier pending timer
				// broadcast is updated instead of a second one being created.
				PendingIntent sender 		= 	PendingIntent
												.getBroadcast(	TimerService.this, 
																IConstants.TIMER_REQUEST_CODE,
																intent, 
																PendingIntent.FLAG_UPDATE_CURRENT);
			    
				AlarmAlertWakeLockUtil.acquireCpuWakeLock(getApplicationContext());
												
				handleScreenUnlock();
			    
				// A trigger time of 0 is already in the past, so the broadcast is delivered at
				// once.
				alarmManager.set(AlarmManager.RTC_WAKEUP, 0, sender);
				
				
				/* Delete the previous timer values from table.*/
				dbHelper.deleteTimerAlarm();
					
			}
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		dbHelper = new DBHelper(this);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		startTimer();
	}
	
	/**
	 * The Method onDestroy will be called to destroy the service.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		_shutdownService();

	}

	/**
	 * The Method shutdownService will be called to destroy the service.
	 */
	private void _shutdownService() {

		if (timer != null)
			
			cancelTimer();
	}

	/**
	 * Initializes the database helper and starts the timer; no binding is offered.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		
		dbHelper = new DBHelper(this);
		
		startTimer();
		
		return null;

	}

	private static AppSettings getAppSettings() {
		
		if(appSettings == null) {
			
			appSettings = new AppSettings(MyApplication
				.getAppContext());
		}

		return appSettings;
	}
	
	
	/**
	 * The Method startTimer will be called to start timer.
	 */
	public void startTimer() {
		
		// With no stored row, all values stay at zero and no timer is started.
		if(getPreviousValues() == null){
			
			minuteVal = 0;
			secondVal = 0;
			hourVal = 0;
		}
		else {
		
			setPreviousValues();

			startSelected = true;
			pauseSelected = false;
			cancelSelected = false;

			// Cancels any earlier timer, e.g. one started in onCreate before a bind, so only one
			// task decrements the values.
			timer.cancel();
			timer = new Timer();
			// The first tick runs with no delay, so one second is removed right away.
			timer.schedule(new UpdateTimeTask(), 0, 1000);
		}
	}

	
	/**
	 * Method to set the previous values if the service finds previous values in db.
	 */
	private void setPreviousValues() {
		
		Calendar calendar = Calendar.getInstance();
		
		String dateTime = dbHelper.getTimerAlarm();
		
		// The stored row is "H:M:S,<date> H:M:S". The first part is the remaining time when saved,
		// and the time of day after the space is when it was saved.
		String[] parts = dateTime.split(",");
		
		String trigger = parts[0];
		
		String time = parts[1];
		
		int hour = Integer.parseInt(time.split(" ")[1].split(":")[0]);
		int minute = Integer.parseInt(time.split(" ")[1].split(":")[1]);
		int second = Integer.parseInt(time.split(" ")[1].split(":")[2]);
		
		
		String[] values = trigger.split(":");
		
		hourVal 		= 	Integer.parseInt(values[0]);
		minuteVal 		= 	Integer.parseInt(values[1]);

		secondVal 		= 	Integer.parseInt(values[2]);
		
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentSecond = calendar.get(Calendar.SECOND);
		String diff = getDifference(currentHour,hour, currentMinute,minute, currentSecond,second);
		
		int gotHour = Integer.parseInt(diff.split(":")[0]); //Int value for Hours.
		
		int gotMinutes = Integer.parseInt(diff.split(":")[1]); //Int value for Minutes.
		
		int gotSeconds = Integer.parseInt(diff.split(":")[2]); //Int value for Seconds.
		
		// Subtracts the time since saving from the saved remaining time. For example, 0:10:00
		// saved at 14:00:00 and read at 14:03:20 gives an elapsed 0:3:20 and a remaining 0:6:40.
		// More elapsed than remained gives 0:0:0.
		String remaining = getDifference(hourVal,gotHour, minuteVal,gotMinutes, secondVal,gotSeconds);
		
		if(gotHour * 3600 + gotMinutes * 60 + gotSeconds > hourVal * 3600 + minuteVal * 60 + secondVal) {
			
			remaining = "0:0:0";
		}
		
		hourVal = Integer.parseInt(remaining.split(":")[0]);
		minuteVal = Integer.parseInt(remaining.split(":")[1]);
		secondVal = Integer.parseInt(remaining.split(":")[2]);
	}
	
	/**
	 * Returns cur minus get as "h:m:s" without zero padding, borrowing seconds and minutes. If the
	 * hour part would go negative, 24 is added. For example, (0,0,10,3,0,20) gives "0:6:40".
	 */
	public String getDifference(int curHour, int getHour, int curMin, int getMin, int curSec, int getSec) {
    	
    	int getMins = curMin, leftHrs = curHour, leftMin = 0, leftSec = 0;
    	
    	if (curSec < getSec) {
    		
    		leftSec = (60 + curSec) - getSec;
    		if (curMin == 0) {
    			getMins = 59;
    			leftHrs = curHour == 0 ? 23 : curHour - 1;
    		} else {
    			getMins = getMins - 1;
    		}
		}
    	else {
    			leftSec = curSec - getSec;
		}
    	
    	if (getMins < getMin) {
    		leftMin = (60 + getMins) - getMin;
    		if (curHour == 0) {
    			leftHrs = 23;
    		} else {
    			leftHrs = leftHrs - 1;
    		}
		} else {
			leftMin = getMins - getMin;
		}
    	
        if (leftHrs < getHour) {
		leftHrs = 24 + leftHrs - getHour;
		} else {
		leftHrs = leftHrs - getHour;
		}
    	return leftHrs + ":" + leftMin + ":" + leftSec;
     }
	
	
	/**
	 * Method to get the previous values from database. Might be previous
	 * remaining timings.
	 * 
	 * @return remaining timings is being returned
	 */
	private String getPreviousValues() {

		String time = dbHelper.getTimerAlarm();
		
		String timerVals = null;
		
		if(time != null) {
			
			String[] parts = time.split(",");
			
			String trigger = parts[0];
			
			String[] values = trigger.split(":");
			
			timerVals = 	(values[0] + ":" + values[1] + ":" + values[2]);
		}

		return timerVals;
	}

	private void handleScreenUnlock() {
				
		KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		
		kgm.inKeyguardRestrictedInputMode();
		
		kgm.newKeyguardLock("TimerService");

	}
	
	/**
	 * The Method will pause the timer.
	 */
	public void pauseTimer() {

		startSelected = false;
		pauseSelected = true;
		cancelSelected = false;

		// A cancelled java.util.Timer cannot be scheduled again, so startTimer always creates a
		// new one.
		timer.cancel();

	}

	/**
	 * The Method will cancel the timer.
	 */
	public void cancelTimer() {

		startSelected = false;
		pauseSelected = false;
		cancelSelected = true;
		
		minuteVal = 0;
		secondVal = 0;
		hourVal = 0;

		timer.cancel();

		
	}
}
