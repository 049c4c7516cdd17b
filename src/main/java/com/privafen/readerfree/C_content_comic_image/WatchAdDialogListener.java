/*
 * Handles the Watch button of the navigation gate by trying a loaded rewarded ad, then a loaded
 * interstitial, then a Unity video.
 */
package com.privafen.readerfree.C_content_comic_image;

import android.content.DialogInterface;

import com.google.android.gms.ads.rewarded.RewardedAdCallback;

class WatchAdDialogListener implements DialogInterface.OnClickListener {
    final ContentComicImageActivity activity;
    final String chapterUrl;

    WatchAdDialogListener(ContentComicImageActivity activity, String chapterUrl) {
        this.activity = activity;
        this.chapterUrl = chapterUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();


        if (activity.rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new WatchAdRewardCallback(this);
            activity.rewardedAd.show(activity, adCallback);

        } else if (activity.interstitialAd.isAdLoaded()) {

            activity.interstitialAd.show();
            // recordClick requests chapContent.url, which navigation has already set to
            // chapterUrl.
            activity.recordClick();
            activity.interstitialAd = activity.createInterstitialAd();
        } else {
            // adMode 2 makes onUnityAdsFinish load pendingChapter, which holds the same URL.
            activity.adMode = 2;
            activity.showUnityReward();

        }

    }
}
