/* Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only what ads/*.java calls. */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * A load answers on the main thread: onAdLoaded, or onAdFailedToLoad when setFailLoads(true) (a
 * test's own call). show reports shown, the reward, then dismissed.
 */
public class RewardedInterstitialAd {
    private static boolean failLoads;
    private FullScreenContentCallback callback;

    public static void setFailLoads(boolean fail) {
        failLoads = fail;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill"));
            } else {
                loadCallback.onAdLoaded(new RewardedInterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // The reward is always granted, fixed at 1 "video", unlike the real SDK.
        rewardListener.onUserEarnedReward(new RewardItem() {
            public int getAmount() {
                return 1;
            }

            public String getType() {
                return "video";
            }
        });
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
