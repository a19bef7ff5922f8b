// Stand-in for the Facebook Audience Network (no ad network here): never in test mode.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {

    public static boolean isTestMode(Context context) {
        return false;
    }
}
