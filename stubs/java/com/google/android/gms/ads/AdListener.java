// Stand-in for AdMob (play-services-ads) AdListener. The stand-in ad classes report a failed load
// through onAdFailedToLoad(LoadAdError), whose default hands the code on to onAdFailedToLoad(int),
// so a listener overriding either variant hears the failure once.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }
}
