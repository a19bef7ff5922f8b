/*
 * Counts a remaining time down once a second using static fields, and speaks it at a set interval.
 * startTimer replaces any running Timer, reads the interval from AppSettings, schedules the
 * countdown and starts text to speech. Each tick borrows across units. Reaching 0:0:0 calls
 * stopTimer, which cancels the Timer and shuts text to speech down. Otherwise, at each multiple of
 * the interval, the task speaks the remaining time followed by "left". Callers set the public time
 * fields before startTimer, because nothing here gives them a starting value. The public methods
 * are synchronized on the class, so a start, stop or reset does not overlap another.
 */
package com.ralverex.stopwatchntimer.services;

import android.util.Log;

import com.ralverex.stopwatchntimer.AppSettings;
import com.ralverex.stopwatchntimer.MyApplication;
import com.ralverex.stopwatchntimer.utils.TtsProviderFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The TimerVoiceService integrates the functionalities of Timer with Voice Prompt for it. 
 * 
 */
public class TimerVoiceService {
	
	/** Timer member. */
	private static Timer timer = null;

	public static boolean voicePrompt;

	/** Remaining time members. */
	public static int hourVal = 0, minuteVal = 0, secondVal = 0, miliSecondVal = 0;

	/** Voice Prompt seconds */
	public static Integer voicePromptSeconds = null;
	
	/** AppSettings */
	private static AppSettings appSettings;
	
	/** TtsProviderFactory instance to initialize and release Tts engine */
	private static TtsProviderFactory ttsProviderImpl;
	
	/**
	 * Method to start the timer.
	 */
	public static synchronized void startTimer() {
		
		// Only one countdown task may run; a leftover Timer would decrement twice as fast.
		if (timer != null) {

			timer.cancel();
			timer = null;
		}
		
		voicePromptSeconds = getVoicePromptSeconds();

		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 1000);

		startTTS();
	}

	/**
	 * Method to reset the timer.
	 */
	public static synchronized void resetTimer() {

		hourVal 		= 0;
		minuteVal 		= 0;
		secondVal 		= 0;
		miliSecondVal 	= 0;

		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		// Reloads the interval, so a later start already sees any settings change.
		voicePromptSeconds = getVoicePromptSeconds();
		
		stopTTS();
	}

	/**
	 * Method to stop the timer.
	 */
	public static synchronized void stopTimer() {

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
		
		return getAppSettings().isVoicePromptCustom()? getAppSettings().getVoicePromptCustomSecs() : getAppSettings().getVoicePromptSecs();
	}
	
	private static boolean isVoicePrompt() {
		
		return getAppSettings().isVoicePrompt() && getAppSettings().getVoicePromptIndex() > 0;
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
	
	/**
	 * The UpdateTimeTask class counts the remaining time down every second.
	 */
	private static class UpdateTimeTask extends TimerTask {

		/**
		 * Overriden run method
		 */
		@Override
		public void run() {

			// When seconds reach 0, the task borrows from minutes, then from hours. For example,
			// 1:00:00 becomes 0:59:59.
			if (secondVal > 0) {

				secondVal--;

			} else {

				secondVal = 59;

				if (minuteVal > 0) {

					minuteVal--;
				} else {

					minuteVal = 59;

					if (hourVal > 0) {

						hourVal--;
					}
				}
			}

			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {

				// Called from the task itself; this cancels the task's own Timer and shuts text to
				// speech down.
				stopTimer();						
			}
			else  {
				
				// Hours are left out of the total. With an interval of 30, 0:2:30 gives 150 % 30
				// == 0, so it speaks "2 minutes 30 seconds" followed by "left".
				if(((minuteVal * 60 + secondVal) != 0) && ((minuteVal * 60 + secondVal) % voicePromptSeconds.intValue() == 0)) {

					handleVoicePrompt();
				}
			}
		}
	}
	
	
	/**
	 * Speaks the remaining time through the text to speech engine.
	 */
	private static void handleVoicePrompt() {
		
		new Thread(new Runnable() {
			
		    @Override
		    public void run() {

			// Builds the text from nonzero units only, in singular or plural, from counters the
			// tick task may still be changing.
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
	
            
            if(ttsProviderImpl != null && isVoicePrompt()) {
            
            	ttsProviderImpl.say(speak + " left");

                Log.i("handleVoicePrompt()", "call say done");
            }
		   }
		}).start();		
	}
}
