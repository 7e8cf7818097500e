package com.welbefen.free.ads;

/**
 * A caller must implement every callback, including the failure and dismiss cases.
 */
public interface RewardedInterstitialListener {

    // Callbacks sent from rewarded interstitial to its caller
    void onRewarded();
    void onRewardedAddLoadedSucceeded();
    void onRewardedAddLoadedFailed();
    void onRewardedAddDismissed();
    void onRewardedAdClicked();
}
