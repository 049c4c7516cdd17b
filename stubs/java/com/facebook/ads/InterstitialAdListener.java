// Stand-in for Audience Network (com.facebook.ads) InterstitialAdListener: AdListener plus display events.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
