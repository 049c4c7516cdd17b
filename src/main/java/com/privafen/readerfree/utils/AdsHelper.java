package com.privafen.readerfree.utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the AdMob banner that a screen's layout holds.
 */
public class AdsHelper {
    public static void loadBannerAd(AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
