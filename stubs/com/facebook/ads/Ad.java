// Stand-in for the Facebook Audience Network (no ad network here): what an ad is to its listener.
package com.facebook.ads;

public interface Ad {
}
