/*
 * Runs a countdown timer screen: the remaining hours, minutes and seconds live in hourVal,
 * minuteVal and secondVal, are counted down once a second by a java.util.Timer task and are drawn
 * into the display text fields on the UI thread. Starting a run stores the remaining time and the
 * current wall-clock time in DBHelper with state 0, pausing stores them with state 1, and an exact
 * AlarmManager broadcast to AlarmReceiver is set for the end time. On resume, and on create unless
 * launched from an alarm, startPrevioslyStopped reads that record back, subtracts the time elapsed
 * since it was written, and either resumes or shows the paused run. A dialog edits hour, minute
 * and second values with tap or press-and-hold arrows and can save them as labelled presets, which
 * are read into the list on a background thread. Banner and interstitial ads are loaded, with a
 * fallback to another ad library when one fails.
 */
package com.ralverex.stopwatchntimer;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.services.AlarmReceiver;
import com.ralverex.stopwatchntimer.services.TimerService;
import com.ralverex.stopwatchntimer.services.TimerVoiceService;
import com.ralverex.stopwatchntimer.utils.IConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timer activity to handle all timer callbacks. It maintains two views, one is
 * config dialog view used to config values, and second one is actual timer view
 * to show timers running.
 */
public class TimerActivity extends ListActivity implements View.OnClickListener,
		View.OnTouchListener, View.OnKeyListener {

	/**
	 * One dialog serves two purposes: adding a labelled preset (label row visible, opened from
	 * plusImg) and setting the main display time (label row invisible, opened from topDisplay).
	 * saveTimerPreset checks that row's visibility to decide whether to store a preset.
	 */
	private Dialog presetSetterDialog = null;

	private ImageView hourPlusImg_dialog, hourMinusImg_dialog,
			minutePlusImg_dialog, minuteMinusImg_dialog, secondPlusImg_dialog,
			secondMinusImg_dialog, saveBtn_dialog, cancelBtn_dialog;

	private RelativeLayout presetLabelRelative_dialog;

	private TextView hourText, hourText_dialog, minuteText, minuteText_dialog,
			secondText, miliSecondText, secondText_dialog, sep0TextVal,
			sep1TextVal, sep2TextVal;

	/**
	 * Working copy of the dialog's time. handleDialogClickEvents re-reads these values from the
	 * dialog text on every click, and the inc/dec methods keep them within 0-23 hours and 0-59
	 * minutes and seconds.
	 */
	private int hourVal_dialog = 0;
	private int minuteVal_dialog = 0;
	private int secondVal_dialog = 0;

	private Timer timer = null;
	private Intent timerService = null;
	private SharedPreferences prefs;
	private DBHelper dbHelper = null;

	/**
	 * Run-state flags checked by onClick. startSelected is true while counting down,
	 * cancelSelected after a reset or cancel, and pauseSelected after a pause. The start button
	 * pauses when startSelected is true and starts when either of the others is.
	 */
	private boolean startSelected = false;
	private boolean cancelSelected = true;
	private boolean pauseSelected = false;

	private ImageView startImg, resetImg, cancelImg;
	private ImageView plusImg;
	private ImageView voicePrompImg, settingsImg;

	private RelativeLayout topDisplay;

	/**
	 * Duration requested for the next run. startTimer copies it into the counting fields; it comes
	 * either from the display (setTimerValues) or from the remaining time computed in
	 * startPrevioslyStopped.
	 */
	private int sethour = 0;
	private int setmin = 0;
	private int setSeconds = 0;
	/**
	 * Set from the ALARM_ACTION extra. When true, onCreate skips restoring the stored run, and
	 * cancelling stops the sound and finishes the activity.
	 */
	private boolean isAlarmStarted = false;
	private MediaPlayer mediaPlayer = null;

	/**
	 * m_elements is replaced by a new list on a background thread in getPresets, and returnRes
	 * then copies its items into m_adapter on the UI thread.
	 */
	private PresetsAdapter m_adapter = null;
	private ArrayList<String> m_elements = null;

	private LinearLayout buttonBar, cancelButtonBar;

	/**
	 * Created on the main thread in initializeElements, so the messages posted by the repeat
	 * task's executor thread are handled where views may be changed.
	 */
	private Handler newHandler;

	private AdRequest adRequest;
	private AdView adView;
	private RelativeLayout adbannerRelative;

	/**
	 * Created once by loadPresets and reused by each new loading thread.
	 */
	private Runnable viewElements;

	private AppSettings appSettings;
	private AudioManager audioManager;
	private boolean isVoicePrompt;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		AppLovinSdk.initializeSdk(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		dbHelper = new DBHelper(this);

		// Both checks are needed: a plain launch has no extras, and other extras may lack
		// ALARM_ACTION.
		if ((getIntent().getExtras() != null) && (getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null)) {
			// Timer started from an ALARM..
			isAlarmStarted = true;
		}
		initializeElements();
		loadInterstitialAd();
		checkForPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			startPrevioslyStopped();
		} catch (ParseException pe) {
		}

	}

    /**
     * Overriding onPause method of Activity class to stop any timers.
     */
	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

    /**
     * Overriding onStop method of Activity class to stop any timers.
     */
	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Saving so that same can be reloaded when user chooses to show
		// this activity. This activity can get killed for some reasons, and
		// with this value stored, app will reload this activity when user
		// chooses to launch it.
		if (prefs != null) {
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 13).commit();
		}
	}

    /**
     * Called when Activity is loaded/launched. It takes care of initializing
     * all UI elements in views.
     */
	private void initializeElements() {
		appSettings = new AppSettings(getApplicationContext());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Applies the saved volume to the music stream; flags of 0 request no volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, appSettings.getVolume(), 0);
		isVoicePrompt = appSettings.isVoicePrompt();
		// TimerVoiceService reads this static field, so the activity's setting is shared with it
		// here and on each toggle.
		TimerVoiceService.voicePrompt = isVoicePrompt;

		showAdmobAdvertisement();

		topDisplay = (RelativeLayout) findViewById(R.id.topDisplay);
		topDisplay.setOnClickListener(this);
		hourText = (TextView) findViewById(R.id.hourTextVal);
		minuteText = (TextView) findViewById(R.id.minuteTextVal);
		secondText = (TextView) findViewById(R.id.secondTextVal);
		miliSecondText = (TextView) findViewById(R.id.milisecondTextVal);
		sep0TextVal = (TextView) findViewById(R.id.sep0TextVal);
		sep1TextVal = (TextView) findViewById(R.id.sep1TextVal);
		sep2TextVal = (TextView) findViewById(R.id.sep2TextVal);

		// Show the Digital font for Timer
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/digital-7 (italic).ttf");
		sep0TextVal.setTypeface(tf);
		sep1TextVal.setTypeface(tf);
		sep2TextVal.setTypeface(tf);
		hourText.setTypeface(tf);
		minuteText.setTypeface(tf);
		secondText.setTypeface(tf);
		miliSecondText.setTypeface(tf);

		startImg = (ImageView) findViewById(R.id.starttimerBtn);
		resetImg = (ImageView) findViewById(R.id.resetTimerBtn);
		cancelImg = (ImageView) findViewById(R.id.canceltimerBtn);
		voicePrompImg = (ImageView) findViewById(R.id.voicePrompImg);
		settingsImg = (ImageView) findViewById(R.id.settingsImg);

		buttonBar = (LinearLayout) findViewById(R.id.buttonBar);
		cancelButtonBar = (LinearLayout) findViewById(R.id.cancelButtonBar);

		startImg.setOnClickListener(this);
		resetImg.setOnClickListener(this);
		cancelImg.setOnClickListener(this);
		voicePrompImg.setOnClickListener(this);
		settingsImg.setOnClickListener(this);

		plusImg = (ImageView) findViewById(R.id.plusImg);
		plusImg.setOnClickListener(this);

		// The adapter starts with this empty list; loadPresets fills it afterwards from the
		// database.
		m_elements = new ArrayList<String>();
		m_adapter = new PresetsAdapter(this, R.layout.laprow, m_elements);
		setListAdapter(m_adapter);

		loadPresets();

		// Maps each message code to the increment or decrement method for the main display or the
		// dialog; unknown codes go to the default Handler handling.
		newHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INC_MIN:
					incMinutes();
					break;
				case MSG_DEC_MIN:
					decMinutes();
					break;
				case MSG_INC_HOUR:
					incHour();
					break;
				case MSG_DEC_HOUR:
					decHour();
					break;
				case MSG_INC_SEC:
					incSeconds();
					break;
				case MSG_DEC_SEC:
					decSeconds();
					break;
				case MSG_INC_MIN_dialog:
					incMinutes_dialog();
					break;
				case MSG_DEC_MIN_dialog:
					decMinutes_dialog();
					break;
				case MSG_INC_HOUR_dialog:
					incHour_dialog();
					break;
				case MSG_DEC_HOUR_dialog:
					decHour_dialog();
					break;
				case MSG_INC_SEC_dialog:
					incSeconds_dialog();
					break;
				case MSG_DEC_SEC_dialog:
					decSeconds_dialog();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		// Used only by resetValues to stop TimerService.
		timerService = new Intent(this, TimerService.class);

		initializePresetSetterDialog();

		// A launch from an alarm keeps the fresh zero state instead of rebuilding the stored run
		// here.
		if (!isAlarmStarted) {
			try {
				startPrevioslyStopped();
			} catch (ParseException pe) {
			}
		}

		if (!isVoicePrompt) {
			voicePrompImg.setImageResource(R.drawable.sound_off);
		}
	}

	/**
	 * Main-display codes are 0-5 and dialog codes 6-11, so one handler can route both sets without
	 * overlap.
	 */
	private static final int MSG_DEC_SEC = 5;
	private static final int MSG_INC_SEC = 4;
	private static final int MSG_DEC_MIN = 1;
	private static final int MSG_INC_MIN = 0;
	private static final int MSG_INC_HOUR = 2;
	private static final int MSG_DEC_HOUR = 3;

	private static final int MSG_INC_SEC_dialog = 10;
	private static final int MSG_DEC_SEC_dialog = 11;
	private static final int MSG_INC_MIN_dialog = 6;
	private static final int MSG_DEC_MIN_dialog = 7;
	private static final int MSG_INC_HOUR_dialog = 8;
	private static final int MSG_DEC_HOUR_dialog = 9;

	/**
	 * Wraps 59 to 0 without carrying into minutes, then pads to two digits: 8 becomes 9 and shows
	 * "09", while 59 becomes 0 and shows "00".
	 */
	private void incSeconds() {
		if (secondVal < 59) {
			secondVal++;
		} else {
			secondVal = 0;
		}
		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);
		}
	}

	private void decSeconds() {
		if (secondVal > 0) {
			secondVal--;
		} else {
			secondVal = 59;
		}
		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);
		}
	}

	/**
	 * Live countdown values. UpdateTimeTask changes them on the Timer thread, and updateUI reads
	 * them on the UI thread.
	 */
	private int hourVal = 0;
	private int minuteVal = 0;
	private int secondVal = 0;

	private void incMinutes() {
		if (minuteVal < 59) {
			minuteVal++;
		} else {
			minuteVal = 0;
		}
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);
		}
	}

	private void decMinutes() {
		if (minuteVal > 0) {
			minuteVal--;
		} else {
			minuteVal = 59;
		}
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);
		}
	}

	/**
	 * Hours wrap within 0-23, so incrementing 23 gives 0 and decrementing 0 gives 23.
	 */
	private void incHour() {
		if (hourVal < 23) {
			hourVal++;
		} else {
			hourVal = 0;
		}
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}
	}

	private void decHour() {
		if (hourVal > 0) {
			hourVal--;
		} else {
			hourVal = 23;
		}
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}
	}

	/**
	 * Dialog counterpart of incSeconds, with the same 0-59 wrap and two-digit padding, writing to
	 * the dialog's text.
	 */
	private void incSeconds_dialog() {
		if (secondVal_dialog < 59) {
			secondVal_dialog++;
		} else {
			secondVal_dialog = 0;
		}
		if (secondVal_dialog < 10) {
			secondText_dialog.setText("0" + secondVal_dialog);
		} else {
			secondText_dialog.setText("" + secondVal_dialog);
		}
	}

	private void decSeconds_dialog() {
		if (secondVal_dialog > 0) {
			secondVal_dialog--;
		} else {
			secondVal_dialog = 59;
		}
		if (secondVal_dialog < 10) {
			secondText_dialog.setText("0" + secondVal_dialog);
		} else {
			secondText_dialog.setText("" + secondVal_dialog);
		}
	}

	private void incMinutes_dialog() {
		if (minuteVal_dialog < 59) {
			minuteVal_dialog++;
		} else {
			minuteVal_dialog = 0;
		}
		if (minuteVal_dialog < 10) {
			minuteText_dialog.setText("0" + minuteVal_dialog);
		} else {
			minuteText_dialog.setText("" + minuteVal_dialog);
		}
	}

	private void decMinutes_dialog() {
		if (minuteVal_dialog > 0) {
			minuteVal_dialog--;
		} else {
			minuteVal_dialog = 59;
		}
		if (minuteVal_dialog < 10) {
			minuteText_dialog.setText("0" + minuteVal_dialog);
		} else {
			minuteText_dialog.setText("" + minuteVal_dialog);
		}
	}

	private void incHour_dialog() {
		if (hourVal_dialog < 23) {
			hourVal_dialog++;
		} else {
			hourVal_dialog = 0;
		}
		if (hourVal_dialog < 10) {
			hourText_dialog.setText("0" + hourVal_dialog);
		} else {
			hourText_dialog.setText("" + hourVal_dialog);
		}
	}

	private void decHour_dialog() {
		if (hourVal_dialog > 0) {
			hourVal_dialog--;
		} else {
			hourVal_dialog = 23;
		}
		if (hourVal_dialog < 10) {
			hourText_dialog.setText("0" + hourVal_dialog);
		} else {
			hourText_dialog.setText("" + hourVal_dialog);
		}
	}

	/**
	 * Non-null only while a dialog arrow is held. The null check in startUpdating prevents a
	 * second executor from being started for the same press.
	 */
	private ScheduledExecutorService mUpdater;

	/**
	 * The first repeat comes 200 ms after the press and then every 200 ms, so holding an arrow for
	 * one second adds about five steps to the single step the click gives on release.
	 */
	private void startUpdating(View v) {
		if (mUpdater == null) {
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.scheduleAtFixedRate(new UpdateCounterTask(v), 200, 200,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Expects startUpdating to have run for this press, because it uses mUpdater directly.
	 * shutdownNow stops further repeats, and clearing the field lets the next press create a new
	 * executor.
	 */
	private void stopUpdating() {
		mUpdater.shutdownNow();
		mUpdater = null;
	}

	/**
	 * Runs on the executor thread and only posts a message code; the actual value change happens
	 * in newHandler on the main thread.
	 */
	private class UpdateCounterTask implements Runnable {

		private View v;
		private int message;

		public UpdateCounterTask(View v) {
			this.v = v;
		}

		@Override
		public void run() {
			// The code is chosen by identity of the held arrow view, matching the listener wiring
			// in initializePresetSetterDialog.
			if (v == hourPlusImg_dialog) {
				message = MSG_INC_HOUR_dialog;
			} else if (v == hourMinusImg_dialog) {
				message = MSG_DEC_HOUR_dialog;
			} else if (v == secondPlusImg_dialog) {
				message = MSG_INC_SEC_dialog;
			} else if (v == secondMinusImg_dialog) {
				message = MSG_DEC_SEC_dialog;
			} else if (v == minutePlusImg_dialog) {
				message = MSG_INC_MIN_dialog;
			} else if (v == minuteMinusImg_dialog) {
				message = MSG_DEC_MIN_dialog;
			}
			newHandler.sendEmptyMessage(message);
		}

	}

	/**
	 * Returning false lets the view process the touch as usual, so releasing also triggers onClick
	 * and its single step.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isReleased = (event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL);
		boolean isPressed = (event.getAction() == MotionEvent.ACTION_DOWN);

		if (isReleased) {
			stopUpdating();
		} else if (isPressed) {
			startUpdating(v);
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only DPAD center and Enter start or stop the repeat; all other keys pass through
		// untouched because the method returns false.
		boolean isKeyOfInterest = (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				|| (keyCode == KeyEvent.KEYCODE_ENTER);

		boolean isReleased = (event.getAction() == KeyEvent.ACTION_UP);
		boolean isPressed = (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getAction() != KeyEvent.ACTION_MULTIPLE);

		if (isKeyOfInterest && isReleased) {
			stopUpdating();
		} else if (isKeyOfInterest && isPressed) {
			startUpdating(v);
		}
		return false;
	}

	/**
	 * Rebuilds the run from the stored record. With no record, the counters, flags and display are
	 * reset to zero. Otherwise, the record's first field gives the remaining time and the time
	 * part of its "MM/dd/yyyy HH:mm:ss" stamp gives when it was written. Only the time of day is
	 * compared, so elapsed time is taken modulo 24 hours.
	 */
	private void startPrevioslyStopped() throws ParseException {
		if (getPreviousValues() == null) {
			minuteVal = 0;
			secondVal = 0;
			hourVal = 0;
			enableAll();
			resetValues();
			startImg.setBackgroundResource(R.drawable.timer_start);
			updateUI();

		} else {
			if (getPreviousValues() != null) {
				Calendar calendar = Calendar.getInstance();
				// The second comma field is the stamp; splitting it on the space keeps "HH:mm:ss",
				// e.g. "12:00:00" gives 12, 0 and 0.
				String timerTime = dbHelper.getTimerAlarm().split(",")[1];
				int hour = Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
				int min = Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
				int secs = Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
				String[] values = getPreviousValues().split(":");

				// Counters first take the stored remaining time; in the paused or zero-remaining
				// cases this is what updateUI shows.
				hourVal = Integer.parseInt(values[0]);
				minuteVal = Integer.parseInt(values[1]);
				secondVal = Integer.parseInt(values[2]);

				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				int minuteOfDay = calendar.get(Calendar.MINUTE);
				int secondOfMinute = calendar.get(Calendar.SECOND);

				// First difference: time elapsed since the record was saved. Second: saved
				// remaining time minus that. Example: 0:10:00 saved at 12:00:00 and now 12:03:30
				// gives 0:3:30 elapsed and 0:6:30 remaining. More elapsed than remained gives 0:0:0.
				String diff = getDifference(hourOfDay, hour, minuteOfDay, min, secondOfMinute, secs);
				int gotHour = Integer.parseInt(diff.split(":")[0]);
				int gotMinutes = Integer.parseInt(diff.split(":")[1]);
				int gotSeconds = Integer.parseInt(diff.split(":")[2]);
				String remaining = getDifference(hourVal, gotHour, minuteVal, gotMinutes, secondVal, gotSeconds);
				if (gotHour * 3600 + gotMinutes * 60 + gotSeconds > hourVal * 3600 + minuteVal * 60 + secondVal) {
					remaining = "0:0:0";
				}
				sethour = Integer.parseInt(remaining.split(":")[0]);
				setmin = Integer.parseInt(remaining.split(":")[1]);
				setSeconds = Integer.parseInt(remaining.split(":")[2]);
				// When nothing remains, no timer or alarm is started and the display keeps the
				// stored values.
				if (sethour != 0 || setmin != 0 || setSeconds != 0) {
					// State 0 is written when a run starts and state 1 when the start button
					// pauses it. A running record resumes, and startTimer writes a fresh record
					// with the current time; a paused one only resets the buttons and cancels the
					// alarm.
					if (dbHelper.getTimerState() == 0) {
					startImg.setBackgroundResource(R.drawable.timer_stop);
					iniTimerVoiceService(sethour, setmin, setSeconds);
					startTimer();

					} else {
						pauseTimer();
					}
				}
				updateUI();

			} else {

				minuteVal = 0;
				secondVal = 0;
				hourVal = 0;
				enableAll();
				resetValues();
				startImg.setBackgroundResource(R.drawable.timer_start);
				updateUI();
			}
		}
	}

	/**
	 * Returns (hour2:min2:sec2) minus (hour1:min1:sec1) on a 24-hour clock as unpadded "h:m:s",
	 * which callers split on ':' and parse. For example, 12:03:30 minus 12:00:00 gives "0:3:30",
	 * and 0:06:00 minus 0:00:30 borrows a minute and gives "0:5:30".
	 */
	public String getDifference(int hour2, int hour1, int min2, int min1, int sec2, int sec1) {
		int diffSec, diffMin, diffHour;

		// A seconds borrow takes one minute from min2, and a minute borrow takes one hour from
		// hour2, wrapping at 0 to 59 and 23. A seconds borrow that wraps min2 also takes the hour.
		if (sec2 < sec1) {
			diffSec = 60 + sec2 - sec1;
			if (min2 == 0) {
				min2 = 59;
				hour2 = hour2 == 0 ? 23 : hour2 - 1;
			} else {
				min2--;
			}
			} else {
			diffSec = sec2 - sec1;
		}
		if (min2 < min1) {
			diffMin = 60 + min2 - min1;
			if (hour2 == 0) {
				hour2 = 23;
			} else {
				hour2--;
			}
		} else {
			diffMin = min2 - min1;
		}
		// An earlier-looking later hour wraps through midnight: 01:00:00 minus 23:00:00 gives 24 +
		// 1 - 23 = "2:0:0".
		if (hour2 < hour1) {
			diffHour = 24 + hour2 - hour1;
		} else {
			diffHour = hour2 - hour1;
		}

		return diffHour + ":" + diffMin + ":" + diffSec;
	}

	/**
	 * Makes the preset button and the display tappable again; disablePartialElements turns off
	 * only the preset button while a run is active.
	 */
	private void enableAll() {
		plusImg.setClickable(true);
		topDisplay.setClickable(true);
	}

	private EditText presetLabelEdit;
	private AlertDialog editDialog;

	/**
	 * Builds the preset dialog and the label entry dialog once, and they are reused for each
	 * showing. Each arrow gets click, touch and key listeners, so a tap steps once through onClick
	 * and a hold repeats through startUpdating.
	 */
	private void initializePresetSetterDialog() {
		presetSetterDialog = new Dialog(this);
		presetSetterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		presetSetterDialog.setContentView(R.layout.time_picker);

		presetLabelEdit = (EditText) presetSetterDialog
				.findViewById(R.id.presetLabelValText);
		presetLabelEdit.setOnClickListener(this);
		// With touch focus off, tapping the label opens editDialog through onClick instead of the
		// soft keyboard.
		presetLabelEdit.setFocusableInTouchMode(false);
		presetLabelRelative_dialog = (RelativeLayout) presetSetterDialog
				.findViewById(R.id.presetLabelRelative_dialog);

		hourText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.hourTextVal_dialog);
		minuteText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.minuteTextVal_dialog);
		secondText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.secondTextVal_dialog);

		hourPlusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.hourPlusImg_dialog);
		hourMinusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.hourMinusImg_dialog);
		minutePlusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.minutePlusImg_dialog);

		minuteMinusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.minuteMinusImg_dialog);
		secondPlusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.secondPlusImg_dialog);
		secondMinusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.secondMinusImg_dialog);

		saveBtn_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.saveBtn);
		cancelBtn_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.cancelBtn);

		saveBtn_dialog.setOnClickListener(this);
		cancelBtn_dialog.setOnClickListener(this);

		hourPlusImg_dialog.setOnClickListener(this);
		hourMinusImg_dialog.setOnClickListener(this);
		minutePlusImg_dialog.setOnClickListener(this);
		minuteMinusImg_dialog.setOnClickListener(this);
		secondPlusImg_dialog.setOnClickListener(this);
		secondMinusImg_dialog.setOnClickListener(this);

		secondPlusImg_dialog.setOnTouchListener(this);
		secondPlusImg_dialog.setOnKeyListener(this);
		secondMinusImg_dialog.setOnTouchListener(this);
		secondMinusImg_dialog.setOnKeyListener(this);

		hourPlusImg_dialog.setOnTouchListener(this);
		hourPlusImg_dialog.setOnKeyListener(this);
		hourMinusImg_dialog.setOnTouchListener(this);
		hourMinusImg_dialog.setOnKeyListener(this);
		minuteMinusImg_dialog.setOnTouchListener(this);
		minuteMinusImg_dialog.setOnKeyListener(this);
		minutePlusImg_dialog.setOnTouchListener(this);
		minutePlusImg_dialog.setOnKeyListener(this);

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.dialog_text_entry, null);
		final TextView view = (TextView) textEntryView
				.findViewById(R.id.label_edit);
		// The entry field is filled once, when the dialog is built; OK copies its text back into
		// presetLabelEdit, and Cancel leaves the label as it is.
		view.setText(presetLabelEdit.getText().toString());
		editDialog = new AlertDialog.Builder(this)
				.setTitle("Enter Preset Label")
				.setView(textEntryView)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								presetLabelEdit.setText(view.getText()
										.toString());
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	/**
	 * A stored record takes precedence: its remaining time overwrites the display before the
	 * duration is parsed back from it. Without a record, the duration is whatever the display
	 * shows, e.g. "00", "05", "30" gives 0, 5 and 30.
	 */
	private void setTimerValues() {
		if (getPreviousValues() != null) {
			String[] timerVals = getPreviousValues().split(":");
			hourText.setText(timerVals[0]);
			minuteText.setText(timerVals[1]);
			secondText.setText(timerVals[2]);
		}
		sethour = Integer.parseInt(hourText.getText().toString());
		setmin = Integer.parseInt(minuteText.getText().toString());
		setSeconds = Integer.parseInt(secondText.getText().toString());
	}

	/**
	 * Returns the remaining-time part of the stored record as "h:m:s", or null when there is no
	 * record. The first comma field must hold three colon-separated parts.
	 */
	private String getPreviousValues() {
		String time = dbHelper.getTimerAlarm();
		String[] values;
		String s;
		if (time == null) {
			s = null;
		} else {
			values = time.split(",");
			String[] timerVals = values[0].split(":");
			s = timerVals[0] + ":" + timerVals[1] + ":" + timerVals[2];
		}
		return s;
	}

	private void startTimer() {
		hourVal = sethour;
		minuteVal = setmin;
		secondVal = setSeconds;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		String currDate = dateFormat.format(new Date());
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, secondVal - 1);
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal);
		
		disablePartialElements();
		startSelected = true;
		cancelSelected = false;
		// A whole hour is stored and alarmed in this adjusted form, e.g. 2:00:00 becomes 1:59:59.
		if (minuteVal == 0 && secondVal == 0 && hourVal != 0) {
			minuteVal = 59;
			hourVal--;
			secondVal = 59;
		}
		// State 0 marks a running record, and currDate is the stamp startPrevioslyStopped later
		// subtracts from the current time.
		dbHelper.insertTimerData(hourVal + ":" + minuteVal + ":" + secondVal
				+ "," + currDate, 0);
		// The voice service was given its start values earlier by iniTimerVoiceService; this only
		// tells it to start.
		TimerVoiceService.startTimer();
		setTimerAlarm();
		// Scheduled last, so the tick thread does not change the values adjusted, stored and
		// alarmed above. The null check keeps a second Timer from being scheduled. A delay of 0
		// makes the first decrement run at once.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), 0, 1000);
		}
	}
	
	private AlarmManager alarmManager;

	/**
	 * Sets timer alarm for the remaining time
	 */
	private void setTimerAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, secondVal - 1);
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal);
		// Before KitKat, set is exact; from KitKat on, set may be batched, so setExact is used to
		// keep the alarm on time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}
	/**
	 * Cancels the pending timer alarm
	 */
	private void cancelTimerAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		// PendingIntent matching ignores extras, so the same target class and request code are
		// what make this cancel the alarm set in setTimerAlarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}

	/**
	 * This will be called when user click on pause instead of cancel timer. In
	 * this case timers is stopped, but shows running values. The pending alarm
	 * is cancelled and the voice prompts are stopped.
	 */
	private void pauseTimer() {
		startImg.setBackgroundResource(R.drawable.timer_start);
		startSelected = false;
		pauseSelected = true;
		cancelSelected = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		TimerVoiceService.stopTimer();
		cancelTimerAlarm();
	}
	/**
	 * Called when user wants to reset values/timers
	 */
	private void resetTimer() {
		cancelTimerAlarm();
		startImg.setBackgroundResource(R.drawable.timer_start);
		dbHelper.deleteTimerAlarm();
		hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		startSelected = false;
		cancelSelected = true;
		sethour = 0;
		setmin = 0;
		setSeconds = 0;
		TimerVoiceService.resetTimer();
		enableAll();
	}

	/**
	 * Lighter reset used by cancelTimer and startPrevioslyStopped: it clears flags, the tick
	 * timer, TimerService and the stored record, but leaves the display text and the requested
	 * duration untouched.
	 */
	private void resetValues() {
		startSelected = false;
		cancelSelected = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopService(timerService);
		dbHelper.deleteTimerAlarm();
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
	}

	/**
	 * Called to cancel timers
	 */
	private void cancelTimer() {
		cancelTimerAlarm();
		resetValues();
		if (this.isAlarmStarted) {
			// If user launched this Activity from an alarm. Cancel require means
			// stopping the sound and back to menu....
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			finish();
		}
	}
	/**
	 * Updates the UI for Timers
	 */
	private void updateUI() {
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);
		}
		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);
		}
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}
	}
	/**
	 * Handle dialog click events
	 * @param view
	 */
	private void handleDialogClickEvents(View view){
			hourVal_dialog = Integer.parseInt(hourText_dialog.getText().toString());
			minuteVal_dialog = Integer.parseInt(minuteText_dialog.getText().toString());
			secondVal_dialog = Integer.parseInt(secondText_dialog.getText().toString());

			if (view == presetLabelEdit) {
				editDialog.show();
			}
			if (view == hourPlusImg_dialog) {
				incHour_dialog();
			} else if (view == hourMinusImg_dialog) {
				decHour_dialog();
			} else if (view == minutePlusImg_dialog) {
				incMinutes_dialog();
			} else if (view == minuteMinusImg_dialog) {
				decMinutes_dialog();
			} else if (view == secondPlusImg_dialog) {
				incSeconds_dialog();
			} else if (view == secondMinusImg_dialog) {
				decSeconds_dialog();
			} else if (view == saveBtn_dialog) {

				if (presetLabelRelative_dialog.getVisibility() == View.VISIBLE
						&& presetLabelEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter Preset Label.", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					// saveTimerPreset reads the dialog's text fields after the dismiss, and they
					// still hold the chosen values.
					presetSetterDialog.dismiss();
					saveTimerPreset();
				}
			} else if (view == cancelBtn_dialog) {
				presetSetterDialog.dismiss();
			}

			if (hourVal_dialog < 10) {
				hourText_dialog.setText("0" + hourVal_dialog);
			} else {
				hourText_dialog.setText("" + hourVal_dialog);
			}
			if (minuteVal_dialog < 10) {
				minuteText_dialog.setText("0" + minuteVal_dialog);
			} else {
				minuteText_dialog.setText("" + minuteVal_dialog);
			}
			if (secondVal_dialog < 10) {
				secondText_dialog.setText("0" + secondVal_dialog);
			} else {
				secondText_dialog.setText("" + secondVal_dialog);
			}

	}
	/**
	 * Handle Timer UI click events
	 * @param view
	 */
	private void handleTimerClickEvents(View view){
		hourVal = Integer.parseInt(hourText.getText().toString());
		minuteVal = Integer.parseInt(minuteText.getText().toString());
		secondVal = Integer.parseInt(secondText.getText().toString());
	}

	/**
	 * Cancel while running swaps the button bars and cancels; start while running pauses and
	 * stores the shown time with state 1; start while stopped or paused reads the duration,
	 * refuses zero, and stores state 0 before starting. For example, pausing at 00:04:10 stores
	 * "00:04:10" with state 1, and the next start reloads 00:04:10 from that record.
	 */
	@Override
	public void onClick(View view) {
		handleDialogClickEvents(view);
		handleTimerClickEvents(view);
		if (view == cancelImg && startSelected) {
			cancelButtonBar.setVisibility(View.GONE);
			buttonBar.setVisibility(View.VISIBLE);
			cancelTimer();
		} else if (view == cancelImg && this.isAlarmStarted) {
			cancelTimer();
		} else if (view == startImg && startSelected) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");
			String currDate = dateFormat.format(new Date());
			pauseTimer();
			dbHelper.insertTimerData(getTimerValue() + "," + currDate, 1);
		} else if (view == startImg && (cancelSelected || pauseSelected)) {
			setTimerValues();
			if (sethour == 0 && setmin == 0 && setSeconds == 0) {
				Toast.makeText(getApplicationContext(), "Tap on the Time on the clock to set the time first.", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String currDate = dateFormat.format(new Date());
				startImg.setBackgroundResource(R.drawable.timer_stop);
				buttonBar.setVisibility(View.VISIBLE);
				cancelButtonBar.setVisibility(View.GONE);
				dbHelper.insertTimerData(getTimerValue() + "," + currDate, 0);
				startTimer();

			}
		} else if (view == resetImg) {
			resetTimer();
		} else if (view == plusImg) {
			presetLabelRelative_dialog.setVisibility(View.VISIBLE);
			presetSetterDialog.show();
		} else if (view == topDisplay) {
			// The display opens the dialog only when no run is active, with the label row hidden
			// so saving just sets the time.
			if (!startSelected) {
				presetLabelRelative_dialog.setVisibility(View.INVISIBLE);
				presetSetterDialog.show();
			}
		} else if (view == voicePrompImg) {
			// When getVoicePromptIndex returns 0, the toggle does nothing; otherwise the new
			// setting is saved and the icon follows it.
			if (appSettings.getVoicePromptIndex() != 0) {
				isVoicePrompt = !isVoicePrompt;
				appSettings.setVoicePrompt(isVoicePrompt);
				appSettings.save();
				if (isVoicePrompt) {
					voicePrompImg.setImageResource(R.drawable.sound_on);
				} else {
					voicePrompImg.setImageResource(R.drawable.sound_off);
				}
			}
		} else if (view == settingsImg) {
			Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(settingsIntent);
		}
	}

	private void disablePartialElements() {
		plusImg.setClickable(false);
	}

	/**
	 * With the label row visible, it stores the time as "hh:mm:ss" under the label and reloads the
	 * list. In both modes, it copies the dialog time to the main display and primes the voice
	 * service with it.
	 */
	private void saveTimerPreset() {
		int hour = Integer.parseInt(hourText_dialog.getText().toString());
		int minute = Integer.parseInt(minuteText_dialog.getText().toString());
		int seconds = Integer.parseInt(secondText_dialog.getText().toString());
		if (presetLabelRelative_dialog.getVisibility() == View.VISIBLE) {
			String label = presetLabelEdit.getText().toString();
			String value = (hour < 10 ? "0" + hour : "" + hour) + ":"
					+ (minute < 10 ? "0" + minute : "" + minute) + ":"
					+ (seconds < 10 ? "0" + seconds : "" + seconds);
			dbHelper.insertTimerPresetData(value, label);
			loadPresets();
		}
		if (hour < 10) {
			hourText.setText("0" + hour);
		} else {
			hourText.setText("" + hour);
		}
		if (minute < 10) {
			minuteText.setText("0" + minute);
		} else {
			minuteText.setText("" + minute);
		}
		if (seconds < 10) {
			secondText.setText("0" + seconds);
		} else {
			secondText.setText("" + seconds);
		}

		iniTimerVoiceService(hour, minute, seconds);

	}

	/**
	 * Writes TimerVoiceService's static fields directly, clearing voicePromptSeconds and starting
	 * milliseconds from 0.
	 */
	private void iniTimerVoiceService(int hour, int minute, int second) {
		TimerVoiceService.voicePromptSeconds = null;
		TimerVoiceService.hourVal = hour;
		TimerVoiceService.minuteVal = minute;
		TimerVoiceService.secondVal = second;
		TimerVoiceService.miliSecondVal = 0;
	}

	/**
	 * Normalizes each shown field to two digits: "7" or "007" becomes "07", while values of 10 and
	 * up are kept as shown.
	 */
	private String getTimerValue() {
		String hour = hourText.getText().toString();
		String min = minuteText.getText().toString();
		String second = secondText.getText().toString();
		if (Integer.parseInt(hour) < 10) {
			hour = "0" + Integer.parseInt(hour);
		}
		if (Integer.parseInt(min) < 10) {
			min = "0" + Integer.parseInt(min);
		}
		if (Integer.parseInt(second) < 10) {
			second = "0" + Integer.parseInt(second);
		}
		return hour + ":" + min + ":" + second;
	}

	/**
	 * Runs on the Timer thread once a second and borrows like a clock, so 1:00:00 becomes 0:59:59.
	 * At 0:0:0 it cancels the timer instead of going below zero, and it posts a display refresh
	 * after every tick.
	 */
	private class UpdateTimeTask extends TimerTask {

		public void run() {

			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {
				timer.cancel();
			} else if (secondVal > 0) {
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

			runOnUiThread(uiRunnable);

		} // end of run method

	}// end of TaskClass

	/**
	 * Views may only be changed on the main thread, so the tick task posts this instead of calling
	 * updateUI itself.
	 */
	private Runnable uiRunnable = new Runnable() {

		@Override
		public void run() {
			updateUI();
		}
	};

	/**
	 * Overriding onDestroy method of Activity class, calling garbage collector
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			System.gc();
		} catch (Exception e) {

		}
	}

	/**
	 * Overriding onKeyDown method of Activity class to provide key interceptions
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the whole task to the background; the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAdmobAdvertisement() {
		adRequest = new AdRequest.Builder().build();
		loadAd();
	}

	/**
	 * Puts a smart banner AdView into the adBanner container; if it fails to load, loadFBBanner
	 * replaces it with a com.facebook.ads banner. removeAllViews keeps only one banner in the
	 * container.
	 */
	private void loadAd() {
		adView = new AdView(this);
		adbannerRelative= (RelativeLayout)findViewById(R.id.adBanner);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.admobpublisherID));
		adbannerRelative.removeAllViews();
		adbannerRelative.addView(adView);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				loadFBBanner();
			}
		});
	}

	private void loadFBBanner(){
		adbannerRelative.removeAllViews();
		com.facebook.ads.AdView FBAdView = new com.facebook.ads.AdView(this,
				getString(R.string.FB_banner_ad_unit_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		adbannerRelative.addView(FBAdView);
		FBAdView.loadAd();
	}

	/**
	 * Each call starts a new thread running viewElements. Any exception from the database read is
	 * swallowed, leaving the list as it was.
	 */
	private void loadPresets() {
		if (viewElements == null) {
			viewElements = new Runnable() {
				@Override
				public void run() {
					try {
						getElements();
					} catch (Exception e) {
					}
				}
			};

		}
		Thread thread = new Thread(viewElements);
		thread.start();
	}

	private void getElements() throws Exception {
		getPresets();
	}

	/**
	 * Reads the presets off the main thread, then hands the list to returnRes on the UI thread.
	 */
	private void getPresets() throws ParseException {
		m_elements = (ArrayList<String>) dbHelper.getAllTimerPresets();
		runOnUiThread(returnRes);
	}

	/**
	 * Clears the adapter and adds each loaded preset, so a null or empty result leaves the list
	 * empty.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			m_adapter.clear();
			if (m_elements != null && m_elements.size() > 0) {
				m_adapter.notifyDataSetChanged();
				for (int i = 0; i < m_elements.size(); i++) {
					m_adapter.add(m_elements.get(i));
				}
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Each row string is "id,duration,label"; splitting with a limit of 3 keeps any commas inside
	 * the label. The delete icon carries the id as its tag.
	 */
	private class PresetsAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;

		public PresetsAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.timer_preset_row, null);
			}
			String data = items.get(position);
			if (data != null) {
				TextView presetVal = (TextView) v
						.findViewById(R.id.presetIndexVal);
				TextView durationVal = (TextView) v
						.findViewById(R.id.durationIndexVal);
				ImageView delVal = (ImageView) v
						.findViewById(R.id.deletePresetImg);
				String[] vals = data.split(",", 3);
				// Rows without three parts leave the reused row's old texts and tag in place.
				if (vals.length == 3) {
					presetVal.setText(vals[2]);
					durationVal.setText(vals[1]);
					delVal.setTag(vals[0]);
				}
				delVal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deleting is allowed only when no run is active, and only after
						// confirmation; the list is then reloaded from the database.
						if (!startSelected) {
							final int presetId = Integer.parseInt(v.getTag()
									.toString());
							AlertDialog.Builder builder = new AlertDialog.Builder(
									(v.getContext()));
							builder.setMessage(
									"Are you sure you want to delete this preset?")
									.setCancelable(false)
									.setPositiveButton(
											"Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dbHelper.deleteTimerPreset(presetId);
													loadPresets();
												}
											})
									.setNegativeButton("No", null);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
			}
			return v;
		}

	}

	/**
	 * Ignored while running. The second comma field is the preset's "hh:mm:ss", which goes to the
	 * display and primes the voice service; starting then reads it through setTimerValues.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		if (!startSelected) {
			String value = (String) getListAdapter().getItem(position);
			String[] time = value.split(",")[1].split(":");
			hourText.setText(time[0]);
			minuteText.setText(time[1]);
			secondText.setText(time[2]);
			iniTimerVoiceService(Integer.parseInt(time[0]),
					Integer.parseInt(time[1]), Integer.parseInt(time[2]));
		}
	}

	private InterstitialAd interstitial;

	/**
	 * Loads a com.facebook.ads interstitial and shows it as soon as it loads; on error,
	 * AppLovinInterstitialAd is shown instead. It is reached only when the AdMob interstitial
	 * fails.
	 */
	private void loadAndShowInterstitial() {
		final com.facebook.ads.InterstitialAd
				interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.
				FB_interstitial_ad_unit_id));
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					AppLovinInterstitialAd.show(TimerActivity.this);
					return;
				}

				@Override
				public void onAdLoaded(Ad ad) {
					interstitialAd.show();
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
				}
			});
		interstitialAd.loadAd();
	}

	/**
	 * Starts the interstitial chain: the AdMob interstitial is shown once loaded, and a failure
	 * hands over to loadAndShowInterstitial.
	 */
	public void loadInterstitialAd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admobpublisherID_Inter));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				showFullScreenAd();
			}
			public void onAdFailedToLoad(int errorcode) {
				loadAndShowInterstitial();
			}
		});
	}

	private void showFullScreenAd() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Warns with a toast and requests READ_EXTERNAL_STORAGE each time the activity is created
	 * without that permission granted.
	 */
	private void checkForPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Request code 1 identifies this request in the permission result.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "You need to allow READ_EXTERNAL_STORAGE for the timer sound to work.", Toast.LENGTH_LONG).show();
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}
	}

}
