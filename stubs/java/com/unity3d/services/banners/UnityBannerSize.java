// Stand-in for Unity Ads 3.x UnityBannerSize (the SDK is not served here): the requested banner size in dp.
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
