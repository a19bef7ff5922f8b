// Stand-in for the AppLovin ad network (no ad network here): there is no ad, so nothing is shown.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinInterstitialAd {

    public static void show(Activity activity) {
    }
}
