// Stand-in for Audience Network (com.facebook.ads) InterstitialAd: no ad is ever served here, so
// loadAd ends in the listener's onError, posted on the main thread; isAdLoaded() is false and show()
// has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    private final String placementId;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(final InterstitialLoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && config.listener != null) {
                    config.listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE,
                            "No fill for placement " + placementId));
                }
            }
        });
    }

    /** No ad is ever delivered here. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing was loaded, so nothing is shown. */
    public boolean show() {
        return false;
    }

    /** After destroy no callback is delivered. */
    public void destroy() {
        destroyed = true;
    }
}
