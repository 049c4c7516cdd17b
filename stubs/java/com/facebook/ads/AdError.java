// Stand-in for Audience Network (com.facebook.ads) AdError: why an ad did not load.
package com.facebook.ads;

public class AdError {
    /** Code the stand-ins report: no ad was available for the placement. */
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
