/*
 * Loads and shows a rewarded interstitial ad and reports each stage to a
 * RewardedInterstitialListener. init keeps the activity and listener and builds an AdsManager. If
 * the network is available, it initializes the SDK and starts an asynchronous load. Its true
 * result means only that the load started; the listener's succeeded or failed callbacks report the
 * outcome. showInterstitialRewardedAdd shows the held ad with this object as reward listener and
 * drops the reference once the ad is on screen, so each loaded ad is shown at most once. Unlike
 * AdsLogic, init checks neither a consent flag nor hasAdds().
 */
package com.welbefen.free.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.welbefen.free.R;

public class AdsLogicRewarded extends AdListener implements OnUserEarnedRewardListener {
    private Activity ctx;
    private AdsManager adsManager;
    private RewardedInterstitialAd rewardedInterstitialAd;
    private static final int ACTION_VIEW_REWARDED = 1;
    private RewardedInterstitialListener rewardedInterstitialListener;

    public AdsLogicRewarded() {
        super();
    }
    public boolean init(Activity ctx, RewardedInterstitialListener rewardedInterstitialListener) {
        this.ctx = ctx;
        this.rewardedInterstitialListener = rewardedInterstitialListener;
        // Stays false when offline or when setup throws; it becomes true before the load result is
        // known, so a later load failure does not change it.
        boolean result = false;
        try {
            adsManager = new AdsManager();
            adsManager.setContext(this.ctx);
            if (isNetworkAvailable()) {
                MobileAds.initialize(ctx);
                result = true;
                configureInterstitialRewardedAdd();
            }
        } catch (Exception e) {
        }
        return result;
    }

    private void configureInterstitialRewardedAdd() {
        AdRequest adRequest = buildAddRequest();

        if (adRequest != null) {
            String adId = ctx.getResources().getString(R.string.AdUnit_Id_InterstitialRewarded);
            RewardedInterstitialAd.load(ctx, adId, adRequest, new RewardedInterstitialAdLoadCallback() {

                public void onAdLoaded(RewardedInterstitialAd interstitialRewardedAd) {
                    rewardedInterstitialAd = interstitialRewardedAd;
                    // The listener may be null, so every callback to it is guarded.
                    if (rewardedInterstitialListener != null)
                        rewardedInterstitialListener.onRewardedAddLoadedSucceeded();
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardedInterstitialAd = null;
                    if (rewardedInterstitialListener != null)
                        rewardedInterstitialListener.onRewardedAddLoadedFailed();
                }
            });
        }
    }

    private boolean isNetworkAvailable() {
        // Starts as true, so a failed connectivity lookup counts as an available network.
        boolean network = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            network = (activeNetwork != null && activeNetwork.isConnected());
        } catch (Exception e) {
        }
        return network;
    }

    private AdRequest buildAddRequest() {
        AdRequest adRequest = null;
        try {
            adRequest = new AdRequest.Builder().build();
        } catch (Exception e) {
            adRequest = null;
        }
        return adRequest;
    }

    /**
     * True only between a successful load and the moment the ad is shown.
     */
    public boolean isRewardedInterstitialAddLoaded() {
        return rewardedInterstitialAd != null;
    }
    public void showInterstitialRewardedAdd() {
        try {
            if (rewardedInterstitialAd != null) {
                rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the reference when the ad appears makes
                        // isRewardedInterstitialAddLoaded return false and blocks a second show of
                        // the same ad.
                        rewardedInterstitialAd = null;
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failure to show is reported through the same callback as a failed
                        // load. The ad reference is kept in that case, so
                        // isRewardedInterstitialAddLoaded still returns true.
                        if (rewardedInterstitialListener != null)
                            rewardedInterstitialListener.onRewardedAddLoadedFailed();
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (rewardedInterstitialListener != null)
                            rewardedInterstitialListener.onRewardedAddDismissed();
                    }
                    // This overrides FullScreenContentCallback's click hook even without the
                    // annotation, so the SDK calls it when the ad is tapped.
                    public void onAdClicked() {
                        PerformAddClickedActions(ACTION_VIEW_REWARDED);
                        if (rewardedInterstitialListener != null)
                            rewardedInterstitialListener.onRewardedAdClicked();
                    }
                });
                // Passing this as the reward listener sends the earned reward to
                // onUserEarnedReward below.
                rewardedInterstitialAd.show(ctx, this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The reward item's type and amount are not read; the listener only gets a bare onRewarded
     * call.
     */
    public void onUserEarnedReward(RewardItem rewardItem) {
        PerformAddClickedActions(ACTION_VIEW_REWARDED);
        if (rewardedInterstitialListener != null)
            rewardedInterstitialListener.onRewarded();
   }

    private void PerformAddClickedActions(int action) {
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    /**
     * Replaces the manager built by init; a later init call creates a new one.
     */
    public void setAdsManager(AdsManager adsManager) {
        this.adsManager = adsManager;
    }
}
