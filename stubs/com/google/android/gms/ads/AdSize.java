// Stand-in for the AdMob ad network (no ad network here): the banner size the screens ask for.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
