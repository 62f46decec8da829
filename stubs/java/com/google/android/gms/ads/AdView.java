// Stand-in for the Google Mobile Ads SDK (not served): a banner view that stays empty; nothing ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** No ad ever loads, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Does nothing here, while the real AdView requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
