/*
 * Runs a countdown timer screen that also acts as the alarm screen when the time is up. Opened
 * normally, it reads any timer row saved in the database, works out the time left from the saved
 * start clock time, and lets the user start, pause, reset or store presets through one shared
 * click handler. A java.util.Timer task counts hourVal, minuteVal and secondVal down once a second
 * and posts updateUI to the UI thread; startTimer starts TimerService, and pause, reset and cancel
 * stop it. Opened with the alarm action extra, it instead loops a sound at full music volume with
 * vibration until cancel restores the volume and closes the screen.
 */
package com.ralverex.stopwatchntimer;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.pojo.AlarmGeneralSettingsData;
import com.ralverex.stopwatchntimer.services.AlarmReceiver;
import com.ralverex.stopwatchntimer.services.TimerService;
import com.ralverex.stopwatchntimer.utils.IConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One click listener serves both the main screen buttons and the preset dialog buttons, so onClick
 * has to work out which view was tapped and in what state.
 */
public class CancelTimerScreen extends Activity implements View.OnClickListener
{
	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	private TextView miliSecondText;
	private TextView sep0TextVal,sep1TextVal,sep2TextVal;
	private ImageView startImg;
	private ImageView resetImg;
	private ImageView cancelImg;
	private ImageView plusImg;
	private LinearLayout buttonBar;
	private LinearLayout cancelButtonBar;
	private DBHelper dbHelper=null;
	
	
	// related to the dialog
	private Dialog presetSetterDialog=null;
	private EditText presetLabelEdit;
	private TextView hourText_dialog,minuteText_dialog,secondText_dialog;
	/**
	 * Live countdown values: the timer task lowers them every second, and handleTimerClickEvents
	 * reloads them from the on-screen text on every click.
	 */
	private int hourVal=0,minuteVal=0,secondVal=0;
	/**
	 * Working copies of the preset dialog fields, read back from the dialog text on each click and
	 * kept within 0-23 hours and 0-59 minutes and seconds.
	 */
	private int hourVal_dialog=0,minuteVal_dialog=0,secondVal_dialog=0;
	
	
	private ImageView hourPlusImg_dialog,hourMinusImg_dialog,minutePlusImg_dialog;
	private ImageView minuteMinusImg_dialog,secondPlusImg_dialog,secondMinusImg_dialog;
	private ImageView saveBtn_dialog,cancelBtn_dialog; 
	
	private com.google.android.gms.ads.AdView adView;
	private AdRequest adRequest;
	private RelativeLayout adbannerRelative;
	
	private Timer timer=null;
	private Intent timerService=null;
	/**
	 * These flags pick the onClick branch: startSelected means counting, pauseSelected means
	 * paused, and cancelSelected means idle or reset.
	 */
	private boolean startSelected=false,cancelSelected=true,pauseSelected=false;
	
	 
	/**
	 * The duration a start uses; startTimer copies it into hourVal, minuteVal and secondVal.
	 */
	private int sethour=0,setmin=0,setSeconds=0;
	
	/**
	 * Set only in onCreate, from the alarm action extra; it switches the screen into ringing mode
	 * and blocks back-press.
	 */
	private boolean isAlarmStarted=false;
	private MediaPlayer mediaPlayer=null;
	
	private AlarmGeneralSettingsData settings=null;
	
	
	private AudioManager audioManager=null;
	private Vibrator vibrator=null;
	private AppSettings appSettings;
	/**
	 * Music stream volume saved before the alarm raises it to maximum, so cancelTimer can put it
	 * back.
	 */
	private int currentMediaVolume=0;
	
	private PowerManager.WakeLock wakeLock;
	
	private boolean isCallActive=false;
	
	private TelephonyManager mTelephonyManager=null;
	
	/**
	 * Any call state other than idle (ringing or off-hook) pauses the alarm sound, and returning
	 * to idle resumes it; the work is done in setInCallBehavoiur.
	 */
	private PhoneStateListener mPhoneStateListener=new PhoneStateListener()
     {              
             
             @Override
             public void onCallStateChanged(int state, String incomingNumber)
             {
            	 
                     if(mTelephonyManager!=null)
                     {
                    	 if(state!=TelephonyManager.CALL_STATE_IDLE)
                         {
                             isCallActive=true;
                             setInCallBehavoiur();
                         }
                         else
                         {
                        	 Log.i("message","set call active false");
                        	 isCallActive=false;
                        	 setInCallBehavoiur();
                         }
                     }
                     
             }
     };

     /**
      * Pauses the player only when it is playing and restarts it only when it is not, so repeated
      * state callbacks do not restart the sound from the beginning.
      */
     private void setInCallBehavoiur()
     {
        if(isCallActive)
        {
        	if(mediaPlayer!=null && mediaPlayer.isPlaying())
        		mediaPlayer.pause();
        }
        else
        {
        	if(mediaPlayer!=null && !mediaPlayer.isPlaying())
        		mediaPlayer.start();
        }

 		
     }
     
     
     
     @Override
     public void onCreate(Bundle savedInstanceState)
     {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.timer);
       // The call state listener is registered here and removed in onDestroy with LISTEN_NONE.
       mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
       mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE); 
     
       // Window flags go on before anything is shown so the alarm can appear over the lock screen
       // with the display on.
       this.setFlags();
       onConfigurationChanged(null);
       dbHelper=new DBHelper(this);
       // Only the presence of the alarm action extra matters here; its value is not read.
       if (getIntent().getExtras() != null)
       {
    	   if (getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null) 
    	   {
	            isAlarmStarted=true;
	        }
       }
       // initializeElements must run before detectAlarm, which uses vibrator, the buttons,
       // timerService and dbHelper set up there; any failure while starting the alarm is swallowed
       // so the screen still opens.
       this.initializeElements();
       try {
			detectAlarm();
		} catch (Exception e) 
		{
		}

     }
	
	 /**
	  * Dismisses the keyguard, turns the screen on and keeps it on for as long as this window is
	  * visible.
	  */
	 private void setFlags()
     {
    	Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     }

    @Override
     protected void onResume() 
     {
     	super.onResume();
     	// wakeLock is created in initializeElements during onCreate, which runs before onResume;
     	// each acquire here is paired with the release in onPause.
     	wakeLock.acquire();
     }
     
     @Override
     protected void onPause() 
     {
     	super.onPause();
     	wakeLock.release();
     }
     
     
    
     @Override
     protected void onStop()
     {
     	super.onStop();
     	
     }
     
     
     @Override
   	public void onBackPressed() 
   	{
   		// While the alarm is ringing, back-press does nothing, so the only way out is the cancel
   		// button.
   		if(!isAlarmStarted)
   			finish();
   	} 
     
    
    
	/**
	 * In alarm mode: vibrates if enabled, stops TimerService, shows only the cancel bar, disables
	 * the plus button, saves the music volume and then plays the sound looped at maximum volume,
	 * and finally deletes the saved timer row so a later normal opening starts empty.
	 */
	private void detectAlarm() throws Exception
    {
    	if(appSettings == null)
    		appSettings = new AppSettings(getApplicationContext());
     
    	if(isAlarmStarted && appSettings.isVibrateOn())
  	  		vibrator.vibrate(new long[]{0, 2000, 3000}, 0);
    	audioManager=(AudioManager)getSystemService(Service.AUDIO_SERVICE);
    	if(isAlarmStarted)
    	{
    		stopService(timerService);
    		startImg.setVisibility(View.GONE);
    		resetImg.setVisibility(View.GONE);
    		cancelImg.setVisibility(View.VISIBLE);
    		buttonBar.setVisibility(View.GONE);
    		cancelButtonBar.setVisibility(View.VISIBLE);
    		disableAll();
    		// Saved before the volume is raised below; cancelTimer writes it back.
    		currentMediaVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		if(!appSettings.isNoAlarmSound())
    		{
    			setAlarmSound();
		    	mediaPlayer.setLooping(true);
		    	
		    	// Routes the hardware volume keys to the music stream while this screen is shown.
		    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
		    					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
		    	mediaPlayer.start();
    		}
    		dbHelper.deleteTimerAlarm();
    		
    	}
    }
    
    /**
     * Alarm type index 1 plays the saved ringtone path, with any "/mnt" part removed; every other
     * type compares the saved sound name, ignoring case, with entries 2, 3 and 4 of the sound name
     * list, and any other name falls back to the traditional alarm clock sound.
     */
    private void setAlarmSound()throws Exception
    {
    	if(appSettings.getAlarmTypeIndex() == 1)
    	{
    		String path=appSettings.getRingtonePath();
    		if(path != null && path.contains("/mnt"))
				path=path.replace("/mnt", "").trim();
    		// A null or empty path leaves mediaPlayer null, so the fallback below supplies the
    		// default sound.
    		if(path != null && !path.equals(""))
	    		mediaPlayer=MediaPlayer.create(this, 
	    										Uri.parse(path));
    		// A ringtone that is gone or cannot be played gives no player.
    		if(mediaPlayer == null)
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
    	}
    	else
    	{
    		String soundName=appSettings.getAlarmSoundName();
			if(soundName.equalsIgnoreCase(
							appSettings.getAlarmSoundNameList()[2].toString()))
				mediaPlayer = MediaPlayer.create(this, R.raw.bavarian_mountains);
			else if(soundName.equalsIgnoreCase(
							appSettings.getAlarmSoundNameList()[3].toString()))
				mediaPlayer = MediaPlayer.create(this, R.raw.beeper_town);
			else if(soundName.equalsIgnoreCase(
							appSettings.getAlarmSoundNameList()[4].toString()))
				mediaPlayer = MediaPlayer.create(this, R.raw.ding_a_ling);
			else 
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
    	}
    }
    
    /**
     * Builds the ad banner, system services, wake lock, views, digital font, click listeners,
     * Timer, TimerService intent and preset dialog, then applies the saved brightness. Outside
     * alarm mode it restores a saved timer; a parse failure there leaves the screen at its
     * defaults.
     */
    private void initializeElements()
    {
    	showAdmobAdvertisement();
    	
    	vibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
    	settings = dbHelper.getGeneralSettings();
    	wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).
    			newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
		hourText=(TextView)findViewById(R.id.hourTextVal);
		minuteText=(TextView)findViewById(R.id.minuteTextVal);
		secondText=(TextView)findViewById(R.id.secondTextVal);
		miliSecondText=(TextView)findViewById(R.id.milisecondTextVal);
		sep0TextVal=(TextView)findViewById(R.id.sep0TextVal);
		sep1TextVal=(TextView)findViewById(R.id.sep1TextVal);
		sep2TextVal=(TextView)findViewById(R.id.sep2TextVal);
		
		
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/digital-7 (italic).ttf");
		sep0TextVal.setTypeface(tf);
		sep1TextVal.setTypeface(tf);
		sep2TextVal.setTypeface(tf);
		hourText.setTypeface(tf);
		minuteText.setTypeface(tf);
		secondText.setTypeface(tf);
		miliSecondText.setTypeface(tf);
		startImg=(ImageView)findViewById(R.id.starttimerBtn);
		resetImg=(ImageView)findViewById(R.id.resetTimerBtn);
		cancelImg=(ImageView)findViewById(R.id.canceltimerBtn);
		buttonBar=(LinearLayout)findViewById(R.id.buttonBar);
		cancelButtonBar=(LinearLayout)findViewById(R.id.cancelButtonBar);
		startImg.setOnClickListener(this);
		resetImg.setOnClickListener(this);
		cancelImg.setClickable(true);
		cancelImg.setFocusable(true);
		cancelImg.setOnClickListener(this);
		plusImg=(ImageView)findViewById(R.id.plusImg);
		plusImg.setOnClickListener(this);
		
		timer=new Timer();
		timerService=new Intent(this,TimerService.class);
		
		this.initializePresetSetterDialog();
		// The stored brightness is a percentage, so 75 becomes 0.75f, which is within the window
		// brightness range of 0 to 1.
		setBrightnessLevel(settings.getBrightnessLevel()/100f);
		if(!isAlarmStarted)
		{
			try
			{
				this.startPrevioslyStopped();
			}
			catch(ParseException parseExc) {}
		}

    }
    
    /**
     * Brightness only applies to this window; any failure is ignored and the system brightness
     * stays in effect.
     */
    private void setBrightnessLevel(float brightnessLevel)
    {
    	try
    	{
    		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
    		layoutParams.screenBrightness = brightnessLevel;
	    	this.getWindow().setAttributes(layoutParams);
    	}
    	catch(Exception brightExc){}
    }
    
    /**
     * Restores a timer kept across restarts. The row looks like "h:m:s,MM/dd/yyyy HH:mm:ss": the
     * first part is the duration, and only the time of day of the second part is used. Elapsed
     * time is now minus that clock time, and the time left is the duration minus the elapsed time.
     */
    private void startPrevioslyStopped() throws ParseException
    {
    	if(this.getPreviousValues() == null)
    	{
    		minuteVal=0;
  		   	secondVal=0;
  		   	hourVal=0;
  		   	this.startImg.setBackgroundResource(R.drawable.timer_start);
    	}
    	else
    	{
    			Calendar calendar = Calendar.getInstance();
    			// Splitting on "," and then " " isolates the HH:mm:ss start time; the date part is
    			// not compared.
    			String timerTime=dbHelper.getTimerAlarm().split(",")[1];
    			int hour=Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
    			int min=Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
    			int secs=Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
    			
    			String[] values=this.getPreviousValues().split(":");
    			hourVal=Integer.parseInt(values[0]);
    			minuteVal=Integer.parseInt(values[1]);
    			secondVal=Integer.parseInt(values[2]);
    			
    			int hourOfDay=calendar.get(Calendar.HOUR_OF_DAY);
    			int minuteOfDay=calendar.get(Calendar.MINUTE);
    			int secondOfMinute=calendar.get(Calendar.SECOND);
    			
    			// Example: duration 0:10:0 saved at 14:00:00 and now 14:03:20 gives elapsed
    			// "0:3:20", and the next call gives a remaining time of "0:6:40".
    			String diff=getDifference(hourOfDay,hour,minuteOfDay,min,secondOfMinute,secs);
    			
    			int gotHour=Integer.parseInt(diff.split(":")[0]);
    			int gotMinutes=Integer.parseInt(diff.split(":")[1]);
    			int gotSeconds=Integer.parseInt(diff.split(":")[2]);
    			
    			String remaining=getDifference(hourVal,gotHour,minuteVal,gotMinutes,secondVal,gotSeconds);
    			// If elapsed is longer than the duration, the wrapping subtraction would give a
    			// large wrong value, so the time left is clamped to zero.
    			if(gotHour*3600+gotMinutes*60+gotSeconds > hourVal*3600+minuteVal*60+secondVal)
    				remaining="0:0:0";
    			
    			sethour=Integer.parseInt(remaining.split(":")[0]);
    			setmin=Integer.parseInt(remaining.split(":")[1]);
    			setSeconds=Integer.parseInt(remaining.split(":")[2]);
    			
    			if (! (sethour == 0 && setmin == 0 && setSeconds == 0))
    			{
	   			   // A timer state of 0 marks a running timer (set by startTimer), which resumes
	   			   // counting from the time left; any other state, such as the 1 written on pause,
	   			   // stays paused.
	   			   if (dbHelper.getTimerState() == 0) 
	   			   {
	   				   			this.startImg.setBackgroundResource(R.drawable.timer_stop);
	   				   			startTimer();
					
	   			   } 
	   			   else 
	   			   {
	   				   		pauseTimer();
				  
	   			   }
    			}
    		
    	}
        // When the timer resumes, startTimer has already replaced hourVal, minuteVal and secondVal
        // with the time left; in every other case the stored duration is shown.
        updateUI();
    }
    
    
    private void cancelNotification(int notifID)
	{
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	    mNotificationManager.cancel(notifID);
	}
    
    // Difference between two times of day as "h:m:s", wrapping past midnight
    public String getDifference(int hour2,int hour1,int min2,int min1,int sec2,int sec1)
    {
    	// Each unit borrows from the next one up when it would go negative. Example: from 23:50:20
    	// to 0:05:10, seconds give 10+60-20=50 and minutes drop to 4, minutes give 4+60-50=14 and
    	// the hour wraps from 0 to 23, and hours give 23-23=0, so the result is "0:14:50".
    	int diffSec,diffMin,diffHour;
    	
    	if(sec2<sec1)
    	{
    		diffSec=sec2+60-sec1;
    		// Borrowing from minute 0 takes a whole hour as well, wrapping hour 0 to 23.
    		if(min2==0)
    		{
    			min2=59;
    			hour2=hour2==0?23:hour2-1;
    		}
    		else
    		{
    			min2=min2-1;
    		}
    	}
    	else
    	{
    		diffSec=sec2-sec1;
    	}
    	
    	if(min2<min1)
    	{
    		diffMin=min2+60-min1;
    		if(hour2==0)
    		{
    			hour2=23;
    		}
    		else
    		{
    			hour2=hour2-1;
    		}
    	}
    	else
    	{
    		diffMin=min2-min1;
    	}
    	
    	if(hour2<hour1)
    	{
    		 diffHour=hour2+24-hour1;
    	}
    	else
    	{
    		diffHour=hour2-hour1;
    	}
    	
    	// Fields are not zero-padded, so callers split on ":" and parse each part.
    	return (diffHour+":"+diffMin+":"+diffSec);
    }
    
    
    /**
     * Only the preset plus button is turned off during the alarm; the other buttons are hidden by
     * detectAlarm.
     */
    private void disableAll()
    {
    	plusImg.setClickable(false);
    }
	
    private void enableAll()
    {
    	plusImg.setClickable(true);
    }
    
    
    
    /**
     * The dialog is built once and reused; all its buttons report to this activity's onClick,
     * which hands them to handleDialogClickEvents.
     */
    private void initializePresetSetterDialog()
    {

			presetSetterDialog=new Dialog(this);
			presetSetterDialog.setTitle("Set Preset Time");
			presetSetterDialog.setContentView(R.layout.time_picker);
			
			presetLabelEdit=(EditText)presetSetterDialog.findViewById(R.id.presetLabelValText);
			hourText_dialog=(TextView)presetSetterDialog.findViewById(R.id.hourTextVal_dialog);
			minuteText_dialog=(TextView)presetSetterDialog.findViewById(R.id.minuteTextVal_dialog);
			secondText_dialog=(TextView)presetSetterDialog.findViewById(R.id.secondTextVal_dialog);
			hourPlusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.hourPlusImg_dialog);
			hourMinusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.hourMinusImg_dialog);
			minutePlusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.minutePlusImg_dialog);
			minuteMinusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.minuteMinusImg_dialog);
			secondPlusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.secondPlusImg_dialog);
			secondMinusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.secondMinusImg_dialog);
			saveBtn_dialog=(ImageView)presetSetterDialog.findViewById(R.id.saveBtn);
			cancelBtn_dialog=(ImageView)presetSetterDialog.findViewById(R.id.cancelBtn);
			saveBtn_dialog.setOnClickListener(this);
			cancelBtn_dialog.setOnClickListener(this);
			
			hourPlusImg_dialog.setOnClickListener(this);
			hourMinusImg_dialog.setOnClickListener(this);
			minutePlusImg_dialog.setOnClickListener(this);
			minuteMinusImg_dialog.setOnClickListener(this);
			secondPlusImg_dialog.setOnClickListener(this);
			secondMinusImg_dialog.setOnClickListener(this);
	
    }
    
    
    
    
    
    /**
     * A saved row overrides the displayed text, so a start after a pause uses the value stored at
     * pause time; with no row, the displayed digits are used.
     */
    private void setTimerValues()
    {
    	String[] timerVals;
    	if(getPreviousValues()!=null)
    	{
    		timerVals=getPreviousValues().split(":");
    		
        	hourText.setText(timerVals[0]);
        	minuteText.setText(timerVals[1]);
        	secondText.setText(timerVals[2]);
    	}
    	
    	sethour=Integer.parseInt(hourText.getText().toString());
    	setmin=Integer.parseInt(minuteText.getText().toString());
    	setSeconds=Integer.parseInt(secondText.getText().toString());
    }

    /**
     * Returns the duration part of the saved row rebuilt as "h:m:s", or null when no timer row
     * exists.
     */
    private String getPreviousValues()
    {
    	String[] timerVals;
    	String time=dbHelper.getTimerAlarm();
    	if(time==null)
    	{
    		return null;
    	}
    	else
    	{
    		String[] values=time.split(",");
    	
    		timerVals=values[0].split(":");
    		return timerVals[0]+":"+timerVals[1]+":"+timerVals[2];
    		
    	}
    	
    }
    
    /**
     * Records the running state (0) with the current date-time, then ticks at once and every 1000
     * ms. A new Timer is made each time because pauseTimer cancels the old one, and a cancelled
     * Timer cannot schedule again.
     */
    private void startTimer()
    {
    		hourVal=sethour;
    		minuteVal=setmin;
    		secondVal=setSeconds;
    		
    		SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
  		    String currDate=dateFormat.format(new Date());
  		    dbHelper.insertTimerData(hourVal+":"+minuteVal+":"+secondVal+","+currDate, 0);
    	
    		Calendar cal=Calendar.getInstance();
    		cal.add(Calendar.SECOND, secondVal-1);
    		cal.add(Calendar.MINUTE, minuteVal);
		    cal.add(Calendar.HOUR, hourVal);

		   
    		startSelected = true;
		    cancelSelected=false;
		    timer=new Timer();
    		timer.schedule(new UpdateTimeTask(), 0, 1000);
		    startService(timerService);

    }
    
    
    
    /**
     * Stops the ticks and the service but leaves hourVal, minuteVal, secondVal and the display as
     * they are; saving the paused value is left to the caller.
     */
    private void pauseTimer()
    {
    	startImg.setBackgroundResource(R.drawable.timer_start);

    	startSelected=false;
    	pauseSelected=true;
    	cancelSelected=false;
        timer.cancel();
        stopService(timerService);
    }
    
    /**
     * Clears the stored row, the display and every duration field and returns to the idle state,
     * so the next start press reads zeros and does nothing until a value is set.
     */
    private void resetTimer()
    {
    	stopService(timerService);
    	startImg.setBackgroundResource(R.drawable.timer_start);
    	dbHelper.deleteTimerAlarm();
		
    	hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		
		if(timer!=null)
			timer.cancel();
		
		hourVal=0;
		minuteVal=0;
		secondVal=0;
		
		
		startSelected = false;
		cancelSelected = true;
	
		sethour=0;
		setmin=0;
		setSeconds=0;
		
	   	enableAll();
    }
    
    /**
     * Stops vibration, ticks, the service and the stored row. In alarm mode it also frees the
     * player, restores the saved music volume, removes the timer notification, re-enables the
     * keyguard if AlarmReceiver disabled it, and closes the screen.
     */
    private void cancelTimer()
    {
    	Log.i("Inside cancel Timer","Inside cancel Timer");
    	  if(vibrator!=null)
    	  {
    		  vibrator.cancel();
    		  vibrator.cancel();
    		  vibrator.cancel();
    		  vibrator.cancel();
    	  }
    	  
    	  startSelected = false;
    	  cancelSelected = true;
    	  
    	  if(timer!=null)
    	  	timer.cancel();
    	  stopService(timerService);
    	  dbHelper.deleteTimerAlarm();
    	  hourVal=0;
    	  minuteVal=0;
    	  secondVal=0;
     
    	  if(isAlarmStarted)
    	  { 
    		  Log.i("Inside mediaplayer","Inside mediaplayer");
    		  	if(mediaPlayer!=null)
    	    	{
    	    		mediaPlayer.release();
    	    		mediaPlayer = null;
    	    	}
    	    	
    	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
    	    									currentMediaVolume, 0);
    	    	cancelNotification(IConstants.TIMER_ALARM_NOTIFY_ID);
    	    	if(AlarmReceiver.keyguardLock != null)
    	    		AlarmReceiver.keyguardLock.reenableKeyguard();
    	    	finish();
    	  }
    	  
    }
    
      
    /**
     * Pads each field to two digits, so 5 shows as "05" and 12 as "12"; it touches views and must
     * run on the UI thread.
     */
    private void updateUI()
    {
    	if(minuteVal<10)
    	{
			minuteText.setText("0"+minuteVal);
		}
		else
		{
			minuteText.setText(""+minuteVal);
		}
		if(secondVal<10)
		{
			secondText.setText("0"+secondVal);
		}
		else
		{
			secondText.setText(""+secondVal);
		}
		if(hourVal<10)
		{
			hourText.setText("0"+hourVal);
		}
		else
		{
			hourText.setText(""+hourVal);
		}
    }
    
    
    /**
     * Runs on every click, not only dialog clicks, so it first reloads the three dialog values
     * from their text and then re-renders them padded. Plus and minus wrap, so 23 plus one hour
     * gives 0 and 0 minus one minute gives 59.
     */
    private void handleDialogClickEvents(View view)
    {
    	hourVal_dialog=Integer.parseInt(hourText_dialog.getText().toString());
		minuteVal_dialog=Integer.parseInt(minuteText_dialog.getText().toString());
		secondVal_dialog=Integer.parseInt(secondText_dialog.getText().toString());
    	if(view==hourPlusImg_dialog)
		{
			if(hourVal_dialog<23)
			{
				hourVal_dialog++;
			}
			else
			{
				hourVal_dialog=0;
			}
		}
		else if(view==hourMinusImg_dialog)
		{
			if(hourVal_dialog>0)
			{
				hourVal_dialog--;
			}
			else
			{
				hourVal_dialog=23;
			}
		}
		else if(view==minutePlusImg_dialog)
		{
			if(minuteVal_dialog<59)
			{
				minuteVal_dialog++;
			}
			else
			{
				minuteVal_dialog=0;
			}
		}
		else if(view==minuteMinusImg_dialog)
		{
			if(minuteVal_dialog>0)
			{
				minuteVal_dialog--;
			}
			else
			{
				minuteVal_dialog=59;
			}
		}
		else if(view==secondPlusImg_dialog)
		{
			if(secondVal_dialog<59)
			{
				secondVal_dialog++;
			}
			else
			{
				secondVal_dialog=0;
			}
		}
		else if(view==secondMinusImg_dialog)
		{
			if(secondVal_dialog>0)
			{
				secondVal_dialog--;
			}
			else
			{
				secondVal_dialog=59;
			}
		}
		else if(view==saveBtn_dialog)
		{
			presetSetterDialog.dismiss();
			// The dialog is dismissed first, but its text views still hold the chosen values that
			// saveTimerPreset reads.
			saveTimerPreset();
		}
		else if(view==cancelBtn_dialog)
		{
			presetSetterDialog.dismiss();
		}
		
		
		if(hourVal_dialog<10)
		{
			hourText_dialog.setText("0"+hourVal_dialog);
		}
		else
		{
			hourText_dialog.setText(""+hourVal_dialog);
		}
		if(minuteVal_dialog<10)
		{
			minuteText_dialog.setText("0"+minuteVal_dialog);
		}
		else
		{
			minuteText_dialog.setText(""+minuteVal_dialog);
		}
		if(secondVal_dialog<10)
		{
			secondText_dialog.setText("0"+secondVal_dialog);
		}
		else
		{
			secondText_dialog.setText(""+secondVal_dialog);
		}
    }
    
    
    /**
     * Loads hourVal, minuteVal and secondVal from the displayed digits on every click, before
     * onClick chooses a branch, so pause and start work from what is on screen rather than from an
     * older tick.
     */
    private void handleTimerClickEvents(View view)
    {
    	 hourVal=Integer.parseInt(hourText.getText().toString());
		 minuteVal=Integer.parseInt(minuteText.getText().toString());
		 secondVal=Integer.parseInt(secondText.getText().toString());
	    
		 if(hourVal<10)
			{
				hourText.setText("0"+hourVal);
			}
			else
			{
				hourText.setText(""+hourVal);
			}
			if(minuteVal<10)
			{
				minuteText.setText("0"+minuteVal);
			}
			else
			{
				minuteText.setText(""+minuteVal);
			}
			if(secondVal<10)
			{
				secondText.setText("0"+secondVal);
			}
			else
			{
				secondText.setText(""+secondVal);
			}
    	
    	
    }

	@Override
	public void onClick(View view) 
	{
		
		// Both helpers run before the branch checks below, whichever view was clicked.
		handleDialogClickEvents(view);
		handleTimerClickEvents(view);
		
		Log.i("Inside click event","Inside click event");
		// Branch order matters: cancel while counting returns to the main button bar; cancel while
		// ringing only runs cancelTimer, which closes the screen; start while counting pauses;
		// start while idle or paused begins a new run.
		if (view == cancelImg && startSelected)
		{
			Log.i("Inside click event","view == cancelImg && startSelected");
			cancelButtonBar.setVisibility(View.GONE);
			buttonBar.setVisibility(View.VISIBLE);
			cancelTimer();
		}
		else if(view == cancelImg && isAlarmStarted)
		{
			Log.i("Inside click event","view == cancelImg && isAlarmStarted");
			cancelTimer();
		}
		else if (view == startImg && startSelected) 
		{
			Log.i("Inside click event","view == startImg && startSelected");
			SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String currDate=dateFormat.format(new Date());
			pauseTimer();
			// State 1 marks the row as paused, so startPrevioslyStopped will not resume counting
			// after a restart.
			dbHelper.insertTimerData(getTimerValue()+","+currDate, 1);
		}
		else if (view == startImg && (cancelSelected || pauseSelected)) 
		{
			Log.i("Inside click event","view == startImg && (cancelSelected || pauseSelected");
			setTimerValues();
			// A zero duration leaves the screen unchanged.
			if (!(sethour == 0 && setmin == 0 && setSeconds == 0))
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String currDate = dateFormat.format(new Date());
				startImg.setBackgroundResource(R.drawable.timer_stop);
				buttonBar.setVisibility(View.VISIBLE);
				cancelButtonBar.setVisibility(View.GONE);
				dbHelper.insertTimerData(getTimerValue() + "," + currDate, 0);
				this.startTimer();
			} 
		} 
		else if (view == resetImg) 
		{
			resetTimer();
		} 
		else if (view == plusImg) 
		{
			presetSetterDialog.show();
		}
	
	
	}
	
	/**
	 * Stores the dialog values as a zero-padded "HH:MM:SS" string, for example "01:05:09",
	 * together with the typed label.
	 */
	private void saveTimerPreset()
	{
		int hour=Integer.parseInt(hourText_dialog.getText().toString());
		int minute=Integer.parseInt(minuteText_dialog.getText().toString());
		int seconds=Integer.parseInt(secondText_dialog.getText().toString());
		
		String label=presetLabelEdit.getText().toString();
		String value=(hour<10?"0":"")+hour+":"+(minute<10?"0":"")+minute+":"+(seconds<10?"0":"")+seconds;
		
		dbHelper.insertTimerPresetData(value, label);
	}
	
	/**
	 * Pads only values below 10, so "7" becomes "07" and "12" stays as shown; the result is the
	 * duration part of a stored row.
	 */
	private String getTimerValue()
	{
		String hour=hourText.getText().toString();
		String min=minuteText.getText().toString();
		String second=secondText.getText().toString();
		
		if(Integer.parseInt(hour)<10)
		{
			hour="0"+Integer.parseInt(hour);
		}
		if(Integer.parseInt(min)<10)
		{
			min="0"+Integer.parseInt(min);
		}
		if(Integer.parseInt(second)<10)
		{
			second="0"+Integer.parseInt(second);
		}
		return (hour+":"+min+":"+second);
	}
	
	
	/**
	 * Runs on the Timer's background thread and borrows across units when a field reaches zero:
	 * 1:00:00 becomes 0:59:59. At 0:0:0 it cancels its own Timer but still posts one last UI
	 * update.
	 */
	private class UpdateTimeTask extends TimerTask
	{
		@Override
		public void run() 
		{
			 		if(hourVal==0 && minuteVal==0 && secondVal==0)
			 		{
			 			timer.cancel();
			 		}
			 		else
			 		{
			 			if(secondVal>0)
				   			secondVal--;
				   		else
				   		{
				   			secondVal=59;
				   			if(minuteVal>0)
				   				minuteVal--;
				   			else
				   			{
				   				minuteVal=59;
				   				if(hourVal>0)
				   					hourVal--;
				   			}
				   		}
			 		}
			 		// Views may only be changed on the UI thread, so the display update is posted
			 		// there.
			 		runOnUiThread(uiRunnable);
		}
			 		
			 		
	}
	
	private Runnable uiRunnable=new Runnable() 
	{
		
		@Override
		public void run() 
		{
			updateUI();
			
		}
	};

	
	/**
	 * Volume keys are consumed on release as well as on press, so they cannot change the volume
	 * while this screen has focus.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		 if((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		        return true;
		 else
			 return super.onKeyUp(keyCode, event);
		 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
		      return true;
	    else
	    	return super.onKeyDown(keyCode, event);

	}

	@Override
     public void onDestroy() 
     {
     	super.onDestroy();
     	// Removes the call listener registered in onCreate.
     	mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
     	try
     	{
     		System.gc();
     	}
     	catch(Exception destoryExc){}
     }

	
	
	
	
	private void showAdmobAdvertisement() {
		adRequest = new AdRequest.Builder()
				.build();
		loadAd();
		
	}

	/**
	 * Places a smart banner in the adBanner container, replacing whatever was there; if it fails
	 * to load, the listener swaps in a banner from the com.facebook.ads library.
	 */
	private void loadAd() {
		adView = new com.google.android.gms.ads.AdView(this);
		adbannerRelative=(RelativeLayout)findViewById(R.id.adBanner);
		adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.admobpublisherID));
		adbannerRelative.removeAllViews();
		adbannerRelative.addView(adView);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) 
			{
				loadFBBanner();
			}
		});
	}
	/**
	 * Empties the container first, so the failed banner is removed before the 50-high replacement
	 * is added.
	 */
	private void loadFBBanner() {
		adbannerRelative.removeAllViews();
		com.facebook.ads.AdView FBAdView = new com.facebook.ads.AdView(this,
				getString(R.string.FB_banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		// Add the ad view to the activity layout
		adbannerRelative.addView(FBAdView);
		FBAdView.loadAd();
	}
	
}
