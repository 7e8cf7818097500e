/* Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only what ads/*.java calls. */
package com.google.ads.mediation.admob;

/** Stand-in: names the ad network whose extras bundle a request carries. */
public final class AdMobAdapter {
}
