// Stand-in for AdMob (play-services-ads) AdView: an empty FrameLayout that layouts can hold; no ad
// is ever served here, so loadAd ends in the listener's failure callback, posted on the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener is read when the failure is delivered, so one set right after loadAd hears it. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                            "No banner ad: no ad server is reachable", "com.google.android.gms.ads"));
                }
            }
        });
    }

    /** No ad refresh runs, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    /** After destroy no callback is delivered. */
    public void destroy() {
        destroyed = true;
    }
}
