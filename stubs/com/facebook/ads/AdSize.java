// Stand-in for the Facebook Audience Network (no ad network here): the banner size the screens ask for.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
