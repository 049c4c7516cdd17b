// Stand-in for Audience Network (com.facebook.ads) Ad: the ad object handed to listener callbacks.
// The served SDK loads its code from a dex at run time, so it cannot run here.
package com.facebook.ads;

public interface Ad {
}
