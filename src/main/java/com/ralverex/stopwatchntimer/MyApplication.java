package com.ralverex.stopwatchntimer;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the services, which read settings and speak through it.
 */
public class MyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
