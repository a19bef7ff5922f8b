// Stand-in for the AdMob ad network (no ad network here): the banner shows nothing and every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Reports the failure later on the main thread, to the listener set by then (2 = network error). */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(2);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
