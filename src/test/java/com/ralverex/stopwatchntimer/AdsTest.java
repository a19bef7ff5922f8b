package com.ralverex.stopwatchntimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * S9: with no ad network the AdMob banner fails, and the slot then holds the second network's
     * banner; the interstitial chain ends without an error.
     */
    @Test
    public void failedBannerFallsBackToSecondNetwork() {
        StopwatchActivity activity = Robolectric.buildActivity(StopwatchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RelativeLayout slot = activity.findViewById(R.id.adBanner);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
