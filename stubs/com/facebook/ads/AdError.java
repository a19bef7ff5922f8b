// Stand-in for the Facebook Audience Network (no ad network here): the error a failed load reports.
package com.facebook.ads;

public class AdError {
}
