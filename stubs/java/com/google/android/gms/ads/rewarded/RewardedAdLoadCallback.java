// Stand-in for AdMob (play-services-ads) rewarded.RewardedAdLoadCallback: outcome of RewardedAd.loadAd.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(LoadAdError error) {
    }
}
