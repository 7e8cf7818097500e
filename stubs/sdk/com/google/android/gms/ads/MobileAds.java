/* Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only what ads/*.java calls. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        // Only a flag here; the real SDK starts its initialization.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
