/*
 * Handles an alarm broadcast by reading the alarm type and ID from the intent extras. An ID of 0,
 * which TimerService sends with its timer alarm, passes the extra seconds (default 0) to
 * ExtraWakeUpUtil. A nonzero ID goes on only if DBHelper still holds that alarm. A timer alarm
 * then wakes the device and opens CancelTimerScreen with the start action. Any exception on the
 * way is caught and dropped, so the broadcast ends quietly.
 */
package com.ralverex.stopwatchntimer.services;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.ralverex.stopwatchntimer.CancelTimerScreen;
import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.pojo.AlarmData;
import com.ralverex.stopwatchntimer.utils.AlarmAlertWakeLockUtil;
import com.ralverex.stopwatchntimer.utils.ExtraWakeUpUtil;
import com.ralverex.stopwatchntimer.utils.IConstants;

public class AlarmReceiver extends BroadcastReceiver {
	
	private int alarmID = 0;
	
	private DBHelper dbHelper = null;
	
	private Context context = null;
	
	private PowerManager pm = null;

	
	private KeyguardManager km = null;

	/** The lock that disabled the keyguard; CancelTimerScreen enables it again on Cancel. */
	public static KeyguardManager.KeyguardLock keyguardLock = null;

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		
		try {

		Bundle bundle = intent.getExtras();		
		
		pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					
		dbHelper = new DBHelper(context);
		
		String alarmType = bundle.getString(IConstants.ALARM_TYPE);
		
		alarmID = bundle.getInt(IConstants.ALARM_ID);
		
		if(alarmID == 0) {
			
			if(bundle != null) {
				
				int seconds = bundle.getInt(IConstants.ALARM_SECONDS, 0);
			
				ExtraWakeUpUtil.acquireWakeLock(context, seconds);
			}
		}
		
		if(alarmID != 0) {
		
			AlarmData alarm = dbHelper.getAlarmById(alarmID);
		
			// A nonzero ID whose alarm is no longer stored ends the broadcast with no screen and
			// no wake lock.
			if(alarm == null) {
			
				return;
			}	
		}
		
		if(alarmType.equalsIgnoreCase(IConstants.TIMER_ALARM)) {
			
			acquireWakeLocks();
			
			Intent timerIntent = new Intent(context, CancelTimerScreen.class);

			timerIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);

			// The context here is not an activity, so the activity must be started in a new task.
			timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(timerIntent);
		} 
		
		}
		catch(Exception e) {
			
		}
	}

	private void acquireWakeLocks() {
		
		try
		{
		 	AlarmAlertWakeLockUtil.acquireCpuWakeLock(context);
	}
	catch(Exception e) {
		
	}
		  
		// The keyguard is disabled only when the screen is off.
		if(!pm.isScreenOn()){
			
			try {
				
				keyguardLock = km.newKeyguardLock("TAG");
		        keyguardLock.disableKeyguard();
			}
			catch(Exception e) {
				
			}	        
		}		
	}
}
