/*
 * Handles the result of a rewarded video started by WatchAdDialogListener after a navigation.
 * Earning the reward or failing to show loads the pending chapter, and closing or failing replaces
 * the spent ad on the activity.
 */
package com.privafen.readerfree.C_content_comic_image;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

class WatchAdRewardCallback extends RewardedAdCallback {
    final WatchAdDialogListener listener;

    WatchAdRewardCallback(WatchAdDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRewardedAdClosed() {
        // Closing replaces the ad but loads nothing by itself.
        listener.activity.rewardedAd = listener.activity.createRewardedAd();
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem reward) {

        listener.activity.loadChapter(listener.chapterUrl);
    }


    @Override
    public void onRewardedAdOpened() {

    }

    @Override
    public void onRewardedAdFailedToShow(AdError error) {
        listener.activity.rewardedAd = listener.activity.createRewardedAd();

        listener.activity.loadChapter(listener.chapterUrl);
    }
}
