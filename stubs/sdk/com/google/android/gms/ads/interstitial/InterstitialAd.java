/* Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only what ads/*.java calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A load answers onAdLoaded on the main thread; show reports shown, then dismissed. */
public class InterstitialAd {
    private FullScreenContentCallback callback;
    private static int shownCount;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        shownCount++;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            // Dismissed comes at once here; the real SDK reports it when the user closes the ad.
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** How many interstitials were shown in this process. */
    public static int getShownCount() {
        return shownCount;
    }
}
