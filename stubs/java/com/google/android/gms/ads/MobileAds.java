// Stand-in for the Google Mobile Ads SDK's start-up entry (not served): starting ads does nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zzxw {
    private static final zzxw instance = new zzxw();

    public static zzxw b() {
        return instance;
    }

    /** Would start the ads service for the app id; there is none, so nothing happens. */
    public void a(Context context, String appId, Object listener) {
    }
}
