/* Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only what ads/*.java calls. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdClicked() {
    }
}
