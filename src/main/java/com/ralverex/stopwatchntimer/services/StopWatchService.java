/*
 * Runs a stopwatch whose counters and lap counters live in static fields, so any caller can read
 * them. A Timer task ticks every 10 ms and rolls hundredths into seconds, minutes and hours. At
 * each full second it may speak the time or buzz, using intervals read from AppSettings.
 * startStopWatch, stopStopWatch and resetStopWatch set the three status flags, create or cancel
 * the Timer, take or release the partial wake lock, and start or stop text to speech. The wake
 * lock exists only after onCreate has run; before that, the try blocks catch and ignore the
 * failures.
 */
package com.ralverex.stopwatchntimer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.ralverex.stopwatchntimer.AppSettings;
import com.ralverex.stopwatchntimer.MyApplication;
import com.ralverex.stopwatchntimer.utils.TtsProviderFactory;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatchService extends Service {
	

	/**
	 * Replaced by a fresh AppSettings on every getAppSettings call.
	 */
	private static AppSettings appSettings;

	/** Timer member. */
	private static Timer timer = null;
	
	private static Context context = null;

	public static boolean voicePrompt;

	/** Stop watch member. */
	public static int hourVal = 0, minuteVal = 0, secondVal = 0, miliSecondVal = 0;

	/** Lap stop watch member. */
	public static int hourVal_lap = 0, minuteVal_lap = 0, secondVal_lap = 0, miliSecondVal_lap = 0;

	/** Holds the current status whether watch has started or not. */
	public static boolean started = false;

	/** Holds the current status whether watch has been stopped or not. */
	public static boolean stopped = false;

	/** Holds the current status whether watch has been resetted or not. */
	public static boolean reset = false;
	
	private static PowerManager mgr = null;
	
	
	/**
	 * Created in onCreate, taken by startStopWatch, and released by stopStopWatch, resetStopWatch
	 * and onDestroy.
	 */
	private static PowerManager.WakeLock wakeLock = null;


	private static Vibrator vibrator = null;
	
	
	
	private static TtsProviderFactory ttsProviderImpl;

	/**
	 * The UpdateTimeTask class advances the elapsed time every 10 ms
	 * and triggers the voice and vibration prompts.
	 */
	private static class UpdateTimeTask extends TimerTask {

		/**
		 * Overriden run method
		 */
		@Override
		public void run() {
			
			// call method to update lap
			updateLapData();

			// With a 10 ms period, miliSecondVal counts hundredths from 0 to 99, and the rollover
			// marks one second. For example, 0:0:59.99 becomes 0:1:0.00 on the next tick.
			if (miliSecondVal < 99) {

				miliSecondVal++;

			} else {

				miliSecondVal = 0;

				if (secondVal < 59) {

					secondVal++;

				} else {

					secondVal = 0;
					minuteVal++;
				}

				if (minuteVal == 60) {

					hourVal++;
					minuteVal = 0;
				}
				// Prompts are checked only when a second rolls over, and the total uses only
				// minutes and seconds. With voice at 30 and vibration at 60, 0:1:30 (90) gives
				// voice only and 0:2:00 (120) gives both. At 1:00:00 the total is 0, so no prompt
				// fires.
				if(((minuteVal * 60 + secondVal) != 0) && (((minuteVal * 60 + secondVal) % voicePromptSeconds.intValue() == 0) || ((minuteVal * 60 + secondVal) % vibrationPromptSeconds.intValue() == 0))) {
					
					if ((minuteVal * 60 + secondVal) % voicePromptSeconds.intValue() == 0) {
					
						handleVoicePrompt();
					}
					if ((minuteVal * 60 + secondVal) % vibrationPromptSeconds.intValue() == 0) {
						
						handleVibratePrompt();
					}
				}
			}
		}
	}

	/** Variable to hold the lap data Runnable */
	private static Runnable lapDataRunnable = new Runnable() {

		
		@Override
		public void run() {

			updateLapData();
		}

	};
	
	/**
	 * Set in startStopWatch; the tick task divides by this and by vibrationPromptSeconds.
	 */
	private static Integer voicePromptSeconds = null;
	
	private static Integer vibrationPromptSeconds = null;

	/**
	 * Called when the service created....
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		context = getApplicationContext();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		
		mgr = (PowerManager) getSystemService(POWER_SERVICE);
		
		// A partial wake lock keeps the CPU running with the screen off, so the Timer keeps
		// ticking.
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");

		_startService();
	}
	
	
	/**
	 * The Method startService will be called to start the service.
	 */
	private static void _startService() {

	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	


	@Override
	public void onDestroy() {

		super.onDestroy();
		
		try {
			
			wakeLock.release();
			
		}
		catch(Exception e) {
			
		}	

		_shutdownService();

	}

	/**
	 * The Method shutdownService will be called to destroy the service.
	 */
	private void _shutdownService() {


		if (timer != null){
			
			timer.cancel();
			
		}

	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(vibrator == null) {
			
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	
	/**
	 * Method to start the stop watch...
	 */
	public static void startStopWatch(Context contxt) {
		
		if(vibrator == null) {

			vibrator = (Vibrator) contxt.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
		
		try {
			
			if(!wakeLock.isHeld()) {
				
				wakeLock.acquire();
			}

			
		}
		catch(Exception e) {
			
		}
		
	

		// The old Timer is cancelled first, so only one task advances the counters; two tasks
		// would double the speed.
		if (timer != null) {
			
			timer.cancel();
			timer = null;
		}
		
		timer = new Timer();

		started = true;
		reset = false;
		stopped = false;

		timer.schedule(new UpdateTimeTask(), 0, 10);
		
		voicePromptSeconds = getVoicePromptSeconds();
		
		vibrationPromptSeconds = getVibrationPromptSeconds();
		
		startTTS();
	}

	/**
	 * Method to update lap
	 * 
	 */
	private static void updateLapData() {

		// The lap counters roll over in the same way as the main counters and advance on the same
		// tick.
		if (miliSecondVal_lap < 99) {

			miliSecondVal_lap++;
		} else {

			miliSecondVal_lap = 0;

			if (secondVal_lap < 59) {

				secondVal_lap++;
			} else {
				
				secondVal_lap = 0;

				minuteVal_lap++;
			}

			if (minuteVal_lap == 60) {

				hourVal_lap++;

				minuteVal_lap = 0;
			}
		}
	}
	
	/**
	 * Resets all stop watch variables to zero..
	 */
	public static void resetStopWatch() {
		
		
		// Zeroes both the main and lap counters and reloads only the voice interval, not the
		// vibration one.
		try {
			
			wakeLock.release();
			
		}
		
		catch(Exception e) {
			
		}	

		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		miliSecondVal = 0;

		hourVal_lap = 0;
		minuteVal_lap = 0;
		secondVal_lap = 0;
		miliSecondVal_lap = 0;
		
		if (timer != null) {
			
			timer.cancel();
			timer = null;
		}	

		reset = true;
		started = false;
		stopped = false;
		
		voicePromptSeconds = getVoicePromptSeconds();
		
		stopTTS();

	}
	
	/**
	 * Stops the stop watch.
	 */
	public static void stopStopWatch() {
		
		// The counters are kept, so a later startStopWatch goes on from the stopped time.
		try {
			
			wakeLock.release();
			
		}
		
		catch(Exception e) {
			
		}	

		stopped = true;
		reset = false;
		started = false;
		
		if (timer != null) {
			
			timer.cancel();
			timer = null;
		}	
		
		
		stopTTS();

	}

	private static AppSettings getAppSettings() {
			
			appSettings = new AppSettings(MyApplication
				.getAppContext());
		
		return appSettings;
	}
	
	private static Integer getVoicePromptSeconds() {
		
		// When custom prompts are enabled, the custom seconds replace the preset ones.
		return getAppSettings().isVoicePromptCustom()? getAppSettings().getVoicePromptCustomSecs() : getAppSettings().getVoicePromptSecs();
	}
	
	private static Integer getVibrationPromptSeconds() {
		
		return getAppSettings().isVoicePromptCustom()? getAppSettings().getVoicePromptCustomSecs() : getAppSettings().getVibrationPointSecs();
	}
	
	private static boolean isVoicePrompt() {
		
		// Both the enable flag and a list index above 0 are needed.
		return getAppSettings().isVoicePrompt() && getAppSettings().getVoicePromptIndex() > 0;
	}
	
	private static boolean isVibrationPrompt() {
		
		return getAppSettings().isVibrationPrompt() && getAppSettings().getVibrationPromptIndex() > 0;
	}
	
	private static void startTTS() {
		
		ttsProviderImpl = TtsProviderFactory.getInstance();
		
		if(ttsProviderImpl != null) {
			
			ttsProviderImpl.init(MyApplication.getAppContext());
			
			Log.i("startTTS()", "call init done");
		}	
	}
	
	private static void stopTTS() {
		
		if(ttsProviderImpl != null) {
			
			ttsProviderImpl.shutdown();
			
			Log.i("stopTTS()", "call shutdown done");
		}	
	}
	
	private static void handleVibratePrompt() {

		 new Thread(new Runnable()
		    {
		        @Override
		        public void run() {
		        	
		        	if(isVibrationPrompt()) {
		        	
			        	  // The pattern means no delay, 1000 ms on and 5000 ms off, repeating from
			        	  // index 0. Cancelling after a 1 s sleep leaves one buzz of about a
			        	  // second.
			        	  long[] pattern = {0, 1000, 5000};
			        	  
			        	  vibrator.vibrate(pattern, 0);
			              
			        	  try {
			            	  
			        		  Thread.sleep(1000);
			        		  
			        		  if(vibrator != null) {
			        		  
			        			  vibrator.cancel();
			        			  vibrator.cancel();
			        			  vibrator.cancel();
			        			  vibrator.cancel();
			        		  }
			              
			        	  }
			              catch(InterruptedException e) {}
			          }
		        }
		   }).start();
	}
	
	/**
	 * Speaks the elapsed time through the text to speech engine.
	 */
	private static void handleVoicePrompt() {
		
		new Thread(new Runnable() {
			
		  @Override
		  public void run() {

			// Only nonzero units are spoken, singular or plural. For example, 1:0:5 gives "1 hour
			// 5 seconds ". The counters are read on this thread while the tick task keeps changing
			// them.
			String speak = "";
			
			if(hourVal > 0) {
				
				if(hourVal > 1) {
				
					speak += hourVal + " hours ";
				}
				else {
					
					speak += hourVal + " hour ";
				}
			}
			
			if(minuteVal > 0) {
				
				if(minuteVal > 1) {
				
					speak += minuteVal + " minutes ";
				}
				else {
					
					speak += minuteVal + " minute ";
				}
			}
			
			if(secondVal > 0) {
				
				if(secondVal > 1) {
				
					speak += secondVal + " seconds ";
				}
				else {
					
					speak += secondVal + " second ";
				}
			}
            
            // The voice setting is checked at speaking time, so turning it off mid-run silences
            // later prompts.
            if(ttsProviderImpl != null && isVoicePrompt()) {
            
            	ttsProviderImpl.say(speak);

                Log.i("handleVoicePrompt()", "call say done");
            }
		   }
		}).start();		
	}
			
}
