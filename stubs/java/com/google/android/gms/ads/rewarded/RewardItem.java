// Stand-in for AdMob (play-services-ads) rewarded.RewardItem: the reward a rewarded ad grants. No ad
// is ever shown here, so none is ever granted and the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
