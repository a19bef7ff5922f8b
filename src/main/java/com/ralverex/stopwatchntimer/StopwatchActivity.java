/*
 * A stopwatch screen whose running count is kept in static fields of StopWatchService. A
 * java.util.Timer task copies those fields every 10 ms, shows them one hundredth ahead, and posts
 * a redraw to the UI thread. A lap is requested by setting lapInsert. The next tick copies the
 * counters into the cus_* fields, and insertLap on the UI thread writes them through DBHelper and
 * zeroes the lap counters. The lap list and statistics are reloaded on short-lived threads that
 * hand results back through runOnUiThread. Screen images, volume keys and accelerometer shakes all
 * drive the stopwatch through onClick, and the banner and interstitial ads each fall back to other
 * ad sources when a load fails.
 */
package com.ralverex.stopwatchntimer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralverex.stopwatchntimer.db.DBHelper;
import com.ralverex.stopwatchntimer.pojo.LapStatistics;
import com.ralverex.stopwatchntimer.services.StopWatchService;
import com.ralverex.stopwatchntimer.utils.IConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs as a ListActivity so lap rows fill its built-in list, handles clicks for every control
 * image, and listens to the accelerometer for shakes.
 */
public class StopwatchActivity extends ListActivity implements View.OnClickListener, SensorEventListener {

    private DBHelper dbHelper = null;
    private TextView minuteText, secondText, miliSecondText, hourText;
    private Timer timer = null;
    /**
     * Local copies of the service's total count; miliSecondVal runs 0 to 99 and carries into
     * secondVal after 99.
     */
    private int hourVal = 0, minuteVal = 0, secondVal = 0, miliSecondVal = 0;
    /**
     * The lap now running, counted the same way and zeroed by processLapInsert after each recorded
     * lap.
     */
    private int hourVal_lap = 0, minuteVal_lap = 0, secondVal_lap = 0,
            miliSecondVal_lap = 0;
    private ImageView startImg, lapImg, resetImg, sortImg, sortByImg,
            statisticsImg, settingsImg, voicePrompImg;
    private SharedPreferences prefs;
    private Intent stopWatchService = null;
    /**
     * startSelected decides whether a click on startImg starts or stops, and whether lap requests
     * are accepted; resetSelected blocks a second reset until start or stop clears it.
     */
    private boolean startSelected = false, resetSelected = false;
    private TextView sep0TextVal, sep1TextVal, sep2TextVal;
    private RelativeLayout lapBoxRelative;
    private LinearLayout statisticsRelative;
    private TextView totalNumberOfLapsTxt, fatestTxt, slowestTxt, averageTxt;
    private AppSettings appSettings;
    // Thread Items
    private ArrayList<String> m_elements = null;
    /**
     * Reloads the laps; a new thread runs it after every change to the laps or to their sort
     * order.
     */
    private Runnable viewElements;
    private LapsAdapter m_adapter = null;
    // Activity Globals
    private boolean lapDescOrder = false;
    // Lap sort key, toggled between 0 and 1
    private int orderBy;
    private boolean isStatistics = false;
    // Shake sensitvity
    private SensorManager sensorManager;
    private List<Sensor> sensors;
    private Sensor sensor;
    /**
     * Starting at -1 means the first sample always passes the 100 ms gate, and its elapsed time is
     * so large that the computed force is near zero.
     */
    private long lastUpdate = -1;
    /**
     * mLastShake starts at 0, so the first shake is never held back by the 2 second gap.
     */
    private long currentTime = -1, mLastShake;
    private float last_x, last_y, last_z;
    private float current_x, current_y, current_z, currenForce;
    /**
     * Static, so the value chosen by setShakeSensitvity is shared by every instance of this
     * activity.
     */
    private static int FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_NORMAL_SENSITIVE;
    /**
     * Indices into SensorEvent.values for the three axes.
     */
    private final int DATA_X = SensorManager.DATA_X, DATA_Y = SensorManager.DATA_Y,
            DATA_Z = SensorManager.DATA_Z;
    private AudioManager audioManager = null;
    private boolean isVoicePrompt;
    /**
     * Set on the UI thread by clicks and consumed by the timer thread on its next tick; cleared
     * again by insertLap and resetStopWatch.
     */
    private boolean lapInsert = false;
    private boolean stopSelected = false;
    private AdView adView;
    private RelativeLayout adbannerRelative;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private int DELAY = 100;
    /**
     * Set to false by a stop press so ticks stop copying and advancing the count, while a pending
     * stop lap can still be captured.
     */
    private boolean continueTimer = true;
    /**
     * The cus_* fields hold the total and lap values copied on the timer thread when a lap is
     * taken; insertLap and getTotalLapSeconds read them later on the UI thread.
     */
    private int cus_hourVal;
    private int cus_minVal;
    private int cus_secVal;
    private int cus_miliSecVal;
    private int cus_hourVal_lap;
    private int cus_minVal_lap;
    private int cus_secVal_lap;
    private int cus_miliSecVal_lap;

    /**
     * Posted from the timer thread so the database write and the list reload happen on the UI
     * thread.
     */
    private Runnable lapDataRunnable = new Runnable() {

        @Override
        public void run() {
            insertLap();
        }
    };

    private Runnable uiRunnable = new Runnable() {

        @Override
        public void run() {
            updateUI();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initializeElements looks up views, and dbHelper must exist
        // before the background lap load that initializeElements starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stopwatch);
        // Sets up the SDK whose interstitial is the last fallback in loadAndShowInterstitial.
        AppLovinSdk.initializeSdk(this);
        AdSettings.isTestMode(this);
        onConfigurationChanged(null);
        dbHelper = new DBHelper(this);
        initializeElements();
        showAdmobAdvertisement();
        loadInterstitialAd();
    }

    private void showAdmobAdvertisement() {
        // One request is built and kept in a field for loadAd to use.
        adRequest = new AdRequest.Builder().build();
        loadAd();
    }

    private void loadAndShowInterstitial() {
        // Last step of the interstitial chain: this ad shows itself as soon as it loads, and if it
        // fails an AppLovin interstitial is shown in its place.
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(
                this, getString(R.string.FB_interstitial_ad_unit_id));
        interstitialAd
                .setAdListener(new com.facebook.ads.InterstitialAdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        AppLovinInterstitialAd.show(StopwatchActivity.this);
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });

        interstitialAd.loadAd();
    }

    private void loadAd() {
        // Replaces anything in the banner container with a smart-size Google banner; if that
        // banner fails to load, loadFBBanner puts a Facebook banner into the same container.
        adView = new AdView(this);
        adbannerRelative = (RelativeLayout) findViewById(R.id.adBanner);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admobpublisherID));
        adbannerRelative.removeAllViews();
        adbannerRelative.addView(adView);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFBBanner();
            }
        });
    }

    private void loadFBBanner() {
        // Removes the failed banner first so only one ad view is in the container.
        adbannerRelative.removeAllViews();
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
                getString(R.string.FB_banner_ad_unit_id),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adbannerRelative.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onStop() {
        // Shake detection runs only while the screen is visible: the listener is removed here and
        // registered again in onStart.
        super.onStop();
        sensorManager.unregisterListener(this);
    }

    public void onStart() {
        super.onStart();
        DELAY = 100;
        // sensor stays null on devices without an accelerometer, so nothing is registered;
        // registration errors are ignored.
        if (sensor != null) {
            try {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } catch (Exception e) {
            }

        }
    }

    private void initializeElements() {
        // Builds the UI, applies the stored settings, starts the first lap load and then restores
        // the service state; the last two steps need the views found here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Uses the first accelerometer the device reports.
        if (sensors.size() > 0) {
            sensor = sensors.get(0);
        }
        if (sensor != null) {
            try {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_GAME);
            } catch (Exception e) {
            }
        }

        appSettings = new AppSettings(getApplicationContext());
        // Default mode 1 opens TimerActivity on top of this screen; the rest of this setup still
        // runs.
        if (appSettings.getDefaultMode() == 1) {
            startActivity(new Intent(getApplicationContext(),
                    TimerActivity.class));
        }
        setShakeSensitvity();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Applies the stored volume to the music stream; flags 0 means no volume panel is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                appSettings.getVolume(), 0);
        lapDescOrder = appSettings.isLapDescOrder();
        isVoicePrompt = appSettings.isVoicePrompt();
        // The service reads its own static copy of this setting.
        StopWatchService.voicePrompt = isVoicePrompt;
        lapBoxRelative = (RelativeLayout) findViewById(R.id.lapBoxRelative);
        statisticsRelative = (LinearLayout) findViewById(R.id.statisticsRelative);
        startImg = (ImageView) findViewById(R.id.stopwatchStartImg);
        lapImg = (ImageView) findViewById(R.id.stopwatchLapImg);
        resetImg = (ImageView) findViewById(R.id.stopwatchResetImg);
        sortImg = (ImageView) findViewById(R.id.sortImg);
        sortByImg = (ImageView) findViewById(R.id.sortByImg);
        statisticsImg = (ImageView) findViewById(R.id.statisticsImg);
        voicePrompImg = (ImageView) findViewById(R.id.voicePrompImg);
        settingsImg = (ImageView) findViewById(R.id.settingsImg);
        startImg.setOnClickListener(this);
        lapImg.setOnClickListener(this);
        resetImg.setOnClickListener(this);
        sortImg.setOnClickListener(this);
        sortByImg.setOnClickListener(this);
        statisticsImg.setOnClickListener(this);
        voicePrompImg.setOnClickListener(this);
        settingsImg.setOnClickListener(this);
        hourText = (TextView) findViewById(R.id.hourTextVal);
        minuteText = (TextView) findViewById(R.id.minuteTextVal);
        secondText = (TextView) findViewById(R.id.secondTextVal);
        miliSecondText = (TextView) findViewById(R.id.milisecondTextVal);
        sep0TextVal = (TextView) findViewById(R.id.sep0TextVal);
        sep1TextVal = (TextView) findViewById(R.id.sep1TextVal);
        sep2TextVal = (TextView) findViewById(R.id.sep2TextVal);
        totalNumberOfLapsTxt = (TextView) findViewById(R.id.totalNumberOfLapsTxt);
        fatestTxt = (TextView) findViewById(R.id.fatestTxt);
        slowestTxt = (TextView) findViewById(R.id.slowestTxt);
        averageTxt = (TextView) findViewById(R.id.averageTxt);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/digital-7 (italic).ttf");
        // Set Fonts
        sep0TextVal.setTypeface(tf);
        sep1TextVal.setTypeface(tf);
        sep2TextVal.setTypeface(tf);
        hourText.setTypeface(tf);
        minuteText.setTypeface(tf);
        secondText.setTypeface(tf);
        miliSecondText.setTypeface(tf);
        // Lap Items
        m_elements = new ArrayList<String>();
        m_adapter = new LapsAdapter(this, R.layout.laprow, m_elements);
        setListAdapter(m_adapter);
        // Load errors are ignored here, so returnRes is not posted and the list keeps what it
        // showed before.
        viewElements = new Runnable() {
            @Override
            public void run() {
                try {
                    getElements();
                } catch (Exception e) {
                }
            }
        };
        Thread thread = new Thread(null, viewElements, "MagentoBackground");
        thread.start();
        stopWatchService = new Intent(this, StopWatchService.class);
        // Needs the stopWatchService intent created on the line above, because it may start the
        // service.
        startPrevioslyStopped();
        if (!isVoicePrompt)
            voicePrompImg.setImageResource(R.drawable.sound_off);
    }

    private void setShakeSensitvity() {
        // Index 0 is least sensitive, 1 normal and 2 very sensitive; any other index keeps the
        // previous threshold, which starts at normal.
        if (appSettings.getShakeSensitiveIndex() == 0) {
            FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_LEAST_SENSITIVE;
        } else if (appSettings.getShakeSensitiveIndex() == 1) {
            FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_NORMAL_SENSITIVE;
        } else if (appSettings.getShakeSensitiveIndex() == 2) {
            FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_VERY_SENSITIVE;
        }
    }

    private void startPrevioslyStopped() {
        // Shows the service's current counters, so a recreated activity continues from where the
        // service is. If the service is running, ticks restart; if it is stopped, the service stop
        // is applied again; if neither flag is set, the values are only shown.
        hourVal = StopWatchService.hourVal;
        minuteVal = StopWatchService.minuteVal;
        secondVal = StopWatchService.secondVal;
        miliSecondVal = StopWatchService.miliSecondVal;
        hourVal_lap = StopWatchService.hourVal_lap;
        minuteVal_lap = StopWatchService.minuteVal_lap;
        secondVal_lap = StopWatchService.secondVal_lap;
        miliSecondVal_lap = StopWatchService.miliSecondVal_lap;
        updateUI();
        if (StopWatchService.started) {
            startSelected = true;
            startImg.setBackgroundResource(R.drawable.stopwatch_stop);
            startStopWatch();
        } else if (StopWatchService.stopped) {
            startSelected = false;
            startImg.setBackgroundResource(R.drawable.stopwatch_start);
            stopStopWatch();
        }
    }

    private void updateLapData() {
        // Reads the lap counters from the service and adds one hundredth with the same carries as
        // the total. Example: 00:00:59.99 becomes 00:01:00.00. The minute-to-hour carry is checked
        // only after the hundredths wrap.
        hourVal_lap = StopWatchService.hourVal_lap;
        minuteVal_lap = StopWatchService.minuteVal_lap;
        secondVal_lap = StopWatchService.secondVal_lap;
        miliSecondVal_lap = StopWatchService.miliSecondVal_lap;
        if (miliSecondVal_lap < 99) {
            miliSecondVal_lap++;
        } else {
            miliSecondVal_lap = 0;
            if (secondVal_lap < 59) {
                secondVal_lap++;
            } else {
                secondVal_lap = 0;
                minuteVal_lap++; // increasing minuteTextVal field every 60
                // sec
            }
            if (minuteVal_lap == 60) {
                minuteVal_lap = 0;
                hourVal_lap++; // increasing hourTextVal field every 60 min
            }
        }
    }

    private void updateUI() {
        // Pads each field to two digits; hours of 100 or more are printed in full.
        if (hourVal < 10)
            hourText.setText("0" + hourVal);
        else
            hourText.setText("" + hourVal);
        if (minuteVal < 10)
            minuteText.setText("0" + minuteVal);
        else
            minuteText.setText("" + minuteVal);
        if (secondVal < 10)
            secondText.setText("0" + secondVal);
        else
            secondText.setText("" + secondVal);
        if (miliSecondVal < 10)
            miliSecondText.setText("0" + miliSecondVal);
        else
            miliSecondText.setText("" + miliSecondVal);
    }

    private void startStopWatch() {
        // Any earlier timer is cancelled first so two tasks never tick at once; the new task runs
        // at once and then every 10 ms.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new UpdateTimeTask(), 0, 10);
        startService(stopWatchService);
        StopWatchService.startStopWatch(getApplicationContext());
    }

    private void resetStopWatch() {
        // Order: stop ticks, zero the service counters, zero the local values and the display,
        // refresh the statistics or the lap list, and only then stop the service.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        StopWatchService.resetStopWatch();
        // A lap still pending from a stop with "add lap on stop" is dropped with the rest.
        lapInsert = false;
        hourVal = 0;
        minuteVal = 0;
        secondVal = 0;
        miliSecondVal = 0;
        hourText.setText("00");
        minuteText.setText("00");
        secondText.setText("00");
        miliSecondText.setText("00");
        hourVal_lap = 0;
        minuteVal_lap = 0;
        secondVal_lap = 0;
        miliSecondVal_lap = 0;
        if (isStatistics) {
            lapStatistics = dbHelper.getLapStatictics();
            loadStatistics();
        } else {
            Thread thread = new Thread(null, viewElements, "MagentoBackground");
            thread.start();
        }
        stopService(stopWatchService);
    }

    private void stopStopWatch() {
        // Stops both the local ticks and the service's counting; the service keeps its values, so
        // start resumes from them.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        StopWatchService.stopStopWatch();
    }

    /**
     * Runs on the Timer's own thread. Each tick reads the service counters and shows them one
     * hundredth ahead. Example: a service at 00:59:59.99 gives seconds 0 and minutes 60, which
     * then become hour 1, minute 0.
     */
    private class UpdateTimeTask extends TimerTask {
        public void run() {
            if (continueTimer) {
                hourVal = StopWatchService.hourVal;
                minuteVal = StopWatchService.minuteVal;
                secondVal = StopWatchService.secondVal;
                miliSecondVal = StopWatchService.miliSecondVal;
                updateLapData();
                if (miliSecondVal < 99) {
                    miliSecondVal = miliSecondVal + 1;
                } else {
                    miliSecondVal = 0;
                    if (secondVal < 59) {
                        secondVal = secondVal + 1;
                    } else {
                        secondVal = 0;
                        minuteVal = minuteVal + 1; // increasing minuteTextVal
                        // field every 60 sec

                    }
                    if (minuteVal == 60) {
                        hourVal++; // increasing hourTextVal field every 60 min
                        minuteVal = 0;
                    }
                }
            }
            // Takes the lap values on this thread even when continueTimer is false, so a stop with
            // add lap still records the last count shown.
            if (lapInsert) {
                lapInsert = false;
                cus_hourVal = hourVal;
                cus_hourVal_lap = hourVal_lap;
                cus_secVal = secondVal;
                cus_secVal_lap = secondVal_lap;
                cus_miliSecVal = miliSecondVal;
                cus_miliSecVal_lap = miliSecondVal_lap;
                cus_minVal = minuteVal;
                cus_minVal_lap = minuteVal_lap;
                runOnUiThread(lapDataRunnable);
            }

            // The display is redrawn every tick, even after a stop press.
            runOnUiThread(uiRunnable);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == startImg && !startSelected) {
            startImg.setBackgroundResource(R.drawable.stopwatch_stop);
            startSelected = true;
            stopSelected = false;
            resetSelected = false;
            continueTimer = true;
            startStopWatch();
        } else if (view == startImg && startSelected) {
            startImg.setBackgroundResource(R.drawable.stopwatch_start);
            // With add lap on stop, stopping is deferred: lapInsert makes the next tick take a
            // lap, and insertLap then stops the service and clears startSelected. Without it the
            // stop takes effect at once.
            if (appSettings.isAddLapOn()) {
                continueTimer = false;
                stopSelected = true;
                lapInsert = true;
            } else {
                continueTimer = false;
                stopStopWatch();
                stopSelected = true;
                startSelected = false;
                resetSelected = false;
            }

        } else if (view == lapImg) {
            // Laps are taken only while running; during a deferred stop startSelected is still
            // true.
            if (startSelected) {
                lapInsert = true;
            }
        } else if (view == resetImg && !resetSelected) {
            startSelected = false;
            stopSelected = false;
            resetSelected = true;
            // Laps are deleted before resetStopWatch, so the list reload it starts reads an empty
            // table.
            deleteLap();
            resetStopWatch();
            startImg.setBackgroundResource(R.drawable.stopwatch_start);
        } else if (view == sortImg) {
            handleSortClick();
        } else if (view == statisticsImg) {
            handleStatisticsClick();
        } else if (view == sortByImg) {
            handleSortByClick();
        } else if (view == voicePrompImg) {
            // The toggle does nothing while the voice prompt index is 0; otherwise the new value
            // is saved to settings.
            if (appSettings.getVoicePromptIndex() != 0) {
                isVoicePrompt = isVoicePrompt ? false : true;
                appSettings.setVoicePrompt(isVoicePrompt);
                appSettings.save();
                if (isVoicePrompt)
                    voicePrompImg.setImageResource(R.drawable.sound_on);
                else
                    voicePrompImg.setImageResource(R.drawable.sound_off);
            }
        } else if (view == settingsImg) {
            Intent settingsIntent = new Intent(getApplicationContext(),
                    SettingsActivity.class);
            startActivity(settingsIntent);
        }
    }

    private void handleSortClick() {
        // Sorting is ignored while statistics are shown; otherwise the order is flipped, saved and
        // used for a new load.
        if (!isStatistics) { // Not Statistics Sort Click
            lapDescOrder = lapDescOrder ? false : true;
            appSettings.setLapDescOrder(lapDescOrder);
            appSettings.save();
            Thread thread = new Thread(null, viewElements, "MagentoBackground");
            thread.start();
        }
    }

    private void handleStatisticsClick() {
        // Switches between the lap list panel and the statistics panel. Showing statistics blocks
        // the UI thread for 400 ms before the database query runs.
        if (isStatistics) {
            isStatistics = false;
            statisticsImg.setImageResource(R.drawable.statistics);
            lapBoxRelative.setVisibility(View.VISIBLE);
            statisticsRelative.setVisibility(View.INVISIBLE);
            Thread thread = new Thread(null, viewElements, "MagentoBackground");
            thread.start();
        } else {
            isStatistics = true;
            statisticsImg.setImageResource(R.drawable.lap_times);

            lapBoxRelative.setVisibility(View.INVISIBLE);
            statisticsRelative.setVisibility(View.VISIBLE);
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
            }
            lapStatistics = dbHelper.getLapStatictics();
            loadStatistics();
        }
    }

    private void handleSortByClick() {
        // The new key is used for one reload; unlike the sort order it is not saved, so it goes
        // back to 0 when the activity is recreated.
        if (orderBy == 0) {
            orderBy = 1;
        } else if (orderBy == 1) {
            orderBy = 0;
        }
        Thread thread = new Thread(null, viewElements, "MagentoBackground");
        thread.start();
    }

    private Runnable loadStatisticsUI = new Runnable() {

        @Override
        public void run() {
            // Leaves the four labels unchanged when no statistics were read.
            if (lapStatistics != null) {
                totalNumberOfLapsTxt.setText(lapStatistics.getLapCount());
                fatestTxt.setText(lapStatistics.getFastest());
                slowestTxt.setText(lapStatistics.getLowest());
                averageTxt.setText(lapStatistics.getAverage());
            }

        }
    };
    private LapStatistics lapStatistics;

    private void loadStatistics() {
        // The query has already run on the caller's thread; this thread only posts the label
        // update back to the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(loadStatisticsUI);
            }
        });
        thread.start();
    }

    private void processLapInsert() {
        // Zeroes the lap counters in both the service and this screen, so the next lap starts from
        // zero, and the next tick shows 00:00:00.01.
        StopWatchService.hourVal_lap = 0;
        StopWatchService.minuteVal_lap = 0;
        StopWatchService.secondVal_lap = 0;
        StopWatchService.miliSecondVal_lap = 0;
        hourVal_lap = 0;
        minuteVal_lap = 0;
        secondVal_lap = 0;
        miliSecondVal_lap = 0;
        Thread thread = new Thread(null, viewElements, "MagentoBackground");
        thread.start();
    }

    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            // The adapter keeps the list it was built with, which LapsAdapter.items also reads, so
            // its rows are cleared and refilled from the list getLaps stored.
            m_adapter.clear();
            if (m_elements != null && m_elements.size() > 0) {
                m_adapter.notifyDataSetChanged();
                for (int i = 0; i < m_elements.size(); i++)
                    m_adapter.add(m_elements.get(i));
            }
            m_adapter.notifyDataSetChanged();

            // The sort icon is set here so it matches the order used for this load.
            if (lapDescOrder) {
                sortImg.setImageResource(R.drawable.sort_desc);
            } else {
                sortImg.setImageResource(R.drawable.sort_asc);
            }
        }
    };

    private void insertLap() {
        // Runs on the UI thread. A deferred stop is applied first, and the lap is written only if
        // startSelected is still true, as it is during a deferred stop.
        lapInsert = false;
        if (stopSelected) {
            stopStopWatch();
        }
        if (startSelected) {
            String currentTime = getFormattedInt(cus_hourVal_lap) + ":"
                    + getFormattedInt(cus_minVal_lap) + ":" + getFormattedInt(cus_secVal_lap)
                    + "." + getFormattedInt(cus_miliSecVal_lap);
            String totalTime = getFormattedInt(cus_hourVal) + ":"
                    + getFormattedInt(cus_minVal) + ":" + getFormattedInt(cus_secVal)
                    + "." + getFormattedInt(cus_miliSecVal);
            Log.i("currTimeee", currentTime);
            Log.i("totalTimeee", totalTime);
            // The third argument is the lap length in tenths of a second.
            dbHelper.insertLap(totalTime, currentTime, getTotalLapSeconds());
            if (isStatistics) {
                lapStatistics = dbHelper.getLapStatictics();
                loadStatistics();
            }
            processLapInsert();
        }
        // After a deferred stop the screen returns to the stopped state, so the next click on
        // startImg starts again.
        if (stopSelected) {
            startSelected = false;
            resetSelected = false;
        }
    }

    private int getTotalLapSeconds() {
        // Returns the lap in tenths of a second; integer division drops the last hundredths digit.
        // Example: 0:01:05.37 gives 0 + 600 + 50 + 3 = 653.
        int total = cus_hourVal_lap * 60 * 60 * 10 + cus_minVal_lap * 60
                * 10 + cus_secVal_lap * 10 + cus_miliSecVal_lap / 10;
        Log.i("total", "" + total);
        return total;
    }

    private String getFormattedInt(int intVal) {
        // Pads values below 10 to two digits, for example 7 to "07".
        return intVal < 10 ? "0" + intVal : "" + intVal;
    }

    private void deleteLap() {
        // Clears every stored lap, so statistics start from empty too.
        dbHelper.deleteAllLaps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service keeps counting; only this screen's display ticks stop.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            System.gc();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so this activity and its ticking
        // timer stay alive.
        moveTaskToBack(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume key presses are consumed so the system volume does not change; their stopwatch
        // action runs in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void getElements() throws Exception {
        // Any exception from loading passes up to viewElements, which ignores it.
        getLaps();
    }

    private void getLaps() throws ParseException {
        // Runs on a background thread and uses the sort order and key in effect when it starts;
        // the result reaches the list through returnRes.
        m_elements = (ArrayList<String>) dbHelper.getLaps(
                lapDescOrder, orderBy);
        runOnUiThread(returnRes);
    }

    /**
     * Draws each lap row, reusing recycled rows through a ViewHolder kept in the row's tag.
     */
    private class LapsAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;
        /**
         * Holds the holder of whichever row was drawn last; getView sets it again on each call.
         */
        private ViewHolder holder;

        public LapsAdapter(Context context, int textViewResourceId,
                           ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            String data = items.get(position);
            if (row == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(R.layout.laprow, null);
                holder = new ViewHolder();
                holder.rowRelative = (LinearLayout) row
                        .findViewById(R.id.indexRelative);
                holder.indexVal = (TextView) row
                        .findViewById(R.id.lapIndexVal);
                holder.totalTimeVal = (TextView) row
                        .findViewById(R.id.totalIndexVal);
                holder.currentTimeVal = (TextView) row
                        .findViewById(R.id.currentIndexVal);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (data != null) {
                holder.rowRelative
                        .setBackgroundResource(R.drawable.lap_preset_bar);
                // Row format is number, then two times, separated by commas; lap numbers up to 9
                // get a leading zero, so "3" is shown as "Lap 03".
                String[] vals = data.split(",");
                if (Integer.parseInt(vals[0]) <= 9)
                    holder.indexVal.setText("Lap 0" + vals[0]);
                else
                    holder.indexVal.setText("Lap " + vals[0]);
                holder.totalTimeVal.setText(vals[1]);
                holder.currentTimeVal.setText(vals[2]);
            }
            return row;
        }

    }

    /**
     * Child views of one lap row, found once when the row is inflated.
     */
    private static class ViewHolder {
        LinearLayout rowRelative;
        TextView indexVal, totalTimeVal, currentTimeVal;
    }

    // Shake Tasks
    private void onShake() {
        // Index 0 toggles start and stop; 1 stops and resets; 2 stops, resets and starts again; 3
        // takes a lap. Indexes 1 to 3 act only while running.
        int stopwatchShakeIndex = appSettings.getStopwatchShake();
        switch (stopwatchShakeIndex) {
            case 0:
                onClick(startImg);
                break;
            case 1:
                if (startSelected) {
                    onClick(startImg);
                    onClick(resetImg);
                }
                break;
            case 2:
                if (startSelected) {
                    onClick(startImg);
                    onClick(resetImg);
                    onClick(startImg);
                }
                break;
            case 3:
                if (startSelected) {
                    onClick(lapImg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume up works like the start and stop image; volume down takes a lap while running and
        // resets otherwise. Both keys return true as handled.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            onClick(startImg);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (startSelected)
                onClick(lapImg);
            else
                onClick(resetImg);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Locks on the activity while handling the event; only accelerometer events are passed on.
        synchronized (this) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    handleAcceleroMeter(event);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void handleAcceleroMeter(SensorEvent event) {
        // Samples at most every 100 ms. Force is the change in the summed axis readings divided by
        // the elapsed ms, times 10000. Example: a sum going from 9.8 to 19.8 over 100 ms gives 10
        // / 100 * 10000 = 1000, which is then compared with FORCE_THRESHOLD.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
                && event.values.length >= 3) {
            currentTime = System.currentTimeMillis();
            if ((currentTime - lastUpdate) > 100) {
                DELAY = 400;
                long diffTime = (currentTime - lastUpdate);
                current_x = event.values[DATA_X];
                current_y = event.values[DATA_Y];
                current_z = event.values[DATA_Z];
                currenForce = Math.abs(current_x + current_y + current_z
                        - last_x - last_y - last_z)
                        / diffTime * 10000;
                if (currenForce > FORCE_THRESHOLD) {
                    // Shakes are acted on at most once every 2 seconds, so one physical shake does
                    // not fire several actions.
                    if ((currentTime - mLastShake) > 2000) {
                        onShake();
                        mLastShake = currentTime;
                    }
                }
                // The last readings are saved even when no shake fires, so each sample is compared
                // with the one before it.
                last_x = current_x;
                last_y = current_y;
                last_z = current_z;
                lastUpdate = currentTime;
            }
        }
    }

    public void loadInterstitialAd() {
        // The Google interstitial is shown as soon as it loads; if it fails, the chain continues
        // in loadAndShowInterstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admobpublisherID_Inter));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showFullScreenAd();
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                loadAndShowInterstitial();
            }
        });
    }

    private void showFullScreenAd() {
        // Shows the ad only if it has finished loading.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
