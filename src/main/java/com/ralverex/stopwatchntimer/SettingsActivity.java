package com.ralverex.stopwatchntimer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its preferences are stored under the keys AppSettings reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
