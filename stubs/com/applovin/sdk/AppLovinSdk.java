// Stand-in for the AppLovin ad network (no ad network here): nothing to initialize.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
