// Stand-in for AdMob (play-services-ads) AdRequest: the served 19.0.1 lacks LoadAdError/AdError, so the
// AdMob classes are stand-ins. A request carries no targeting; no ad server answers it here.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code the stand-ins report: the request reached no ad inventory. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
