// Stand-in for the Google Mobile Ads SDK's start-up entry (not served): starting ads does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Would start the ads service for the app id; there is none, so nothing happens. */
    public static void initialize(Context context, String appId) {
    }
}
