/* Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only what ads/*.java calls. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** An anchored banner as wide as asked, 50 dp high. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK derives the height from the screen; this stub always gives 50.
        return new AdSize(width, 50);
    }
}
