// Stand-in for AdMob (play-services-ads) rewarded.RewardedAd: no ad is ever served here, so loadAd
// ends in onRewardedAdFailedToLoad and show in onRewardedAdFailedToShow, both posted on the main Looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class RewardedAd {
    private static final int ERROR_CODE_NOT_READY = 1;
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                        "No ad for " + adUnitId + ": no ad server is reachable", "com.google.android.gms.ads"));
            }
        });
    }

    /** No ad is ever delivered here. */
    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdFailedToShow(new AdError(ERROR_CODE_NOT_READY,
                        "The rewarded ad " + adUnitId + " is not loaded", "com.google.android.gms.ads"));
            }
        });
    }
}
