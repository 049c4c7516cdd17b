// Stand-in for AdMob (play-services-ads) InterstitialAd: no ad is ever served here, so every
// loadAd ends in the listener's failure callback, posted on the main Looper; show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The listener is read when the failure is delivered, so one set right after loadAd hears it. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                        "No ad for " + adUnitId + ": no ad server is reachable", "com.google.android.gms.ads"));
            }
        });
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show() {
    }
}
