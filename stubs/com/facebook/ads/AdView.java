// Stand-in for the Facebook Audience Network (no ad network here): the banner shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    /** No listener is set on banners, so the failed load has no one to tell. */
    public void loadAd() {
    }
}
