/*
 * Manages a screen's banner ad and interstitial ad. init must run first: it keeps the activity,
 * empties the ad container and builds an AdsManager. Only when hasAdds(), a connected network and
 * the stored consent flag all hold does it initialize the Mobile Ads SDK, add an adaptive banner
 * and start an interstitial load; otherwise it hides the container. A loaded interstitial waits in
 * a field until showInterstitialAdd shows it, subject to AdsManager's timing check. As the
 * banner's AdListener, the class speaks a message when the banner ad closes, and the resume, pause
 * and destroy methods forward to the banner; almost every failure is swallowed.
 */
package com.welbefen.free.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welbefen.free.R;
import com.welbefen.free.tts.SimpleMessageSpeaker;

public class AdsLogic extends AdListener {
    private static final String PREFS_NAME = "TalkingMessengerPrefs";
    private static final String CONSENT_ADD = "consentAdd";
    private Activity ctx;
    private AdView bannerAdView;
    private InterstitialAd interstitial;
    private AdsManager adsManager;
    private LinearLayout linearLayoutAdview;

    public AdsLogic() {
        super();
    }

    /**
     * Only records the consent flag; the SDK itself is initialized later in init, once this flag
     * and the other checks pass.
     */
    public void InitializeMobileAds(Context context) {
        storeConsentAdds(context);
    }

    /**
     * Returns false when the flag was never stored or cannot be read.
     */
    public boolean isMobileAdsInitialized(Context context) {
        return readConsentAdds(context);
    }


    public void init(Activity ctx, View v) {
        this.ctx = ctx;

        linearLayoutAdview = v.findViewById(R.id.linearLayoutAdview);
        // Emptying the container first keeps repeated init calls from stacking banners.
        linearLayoutAdview.removeAllViews();

        adsManager = new AdsManager();
        adsManager.setContext(this.ctx);
        // The && chain short-circuits, so the network and consent flag are read only when
        // hasAdds() is true.
        if (adsManager.hasAdds() && isNetworkAvailable() && isMobileAdsInitialized(ctx)) {
            MobileAds.initialize(ctx);
            // AdsManager decides whether the banner is collapsible; the flag only changes the
            // request extras built in buildAddRequest.
            boolean bannerCollapsible = adsManager.readAncCheckIfBannerIsCollapsible();
            configureBannerAdd(bannerCollapsible);
            configureInterstitialAdd();
        } else {
            linearLayoutAdview.setVisibility(View.GONE);
        }
    }

    private void configureInterstitialAdd() {
        AdRequest adRequest = buildAddRequest(false);
        if (adRequest != null) {
            String adId = ctx.getResources().getString(R.string.AdUnit_Id_Interstitial);
            // The load is asynchronous: interstitial stays null, and showInterstitialAdd does
            // nothing, until onAdLoaded runs; a failed load leaves it null.
            InterstitialAd.load(ctx, adId, adRequest, new InterstitialAdLoadCallback() {

                public void onAdLoaded(InterstitialAd interstitialAd) {
                    interstitial = interstitialAd;
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitial = null;
                }
            });
        }
    }

    private void configureBannerAdd(boolean bannerCollapsible) {
        // The banner is added to the layout before the steps that can throw, so a swallowed
        // exception can leave an empty banner view in place.
        try {
            this.bannerAdView = new AdView(ctx);
            linearLayoutAdview.addView(bannerAdView);

            String adId = ctx.getResources().getString(R.string.AdUnit_Id);
            bannerAdView.setAdUnitId(adId);
            // Routes banner events to this class's overrides, such as onAdClosed.
            bannerAdView.setAdListener(this);

            AdRequest adRequest = buildAddRequest(bannerCollapsible);
            if (adRequest != null) {
                AdSize adSize = getAdSize(bannerAdView);
                bannerAdView.setAdSize(adSize);
                bannerAdView.loadAd(adRequest);
            }
        } catch(Exception ignored) {
        }
    }

    private AdSize getAdSize(AdView adView) {
        // A view that has not been laid out reports width 0, so the screen width is used instead.
        // Pixels are then turned into dp: 1080 px at density 2.625 gives 411 dp.
        float adWidthPixels = adView.getWidth();
       if (adWidthPixels == 0) {
            adWidthPixels = getScreenWidth(ctx);
        }
        int adWidth = (int) (adWidthPixels / ctx.getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidth);
    }

    private int getScreenWidth(Activity thisActivity) {
        // From API 30 the width is the window bounds minus the left and right system-bar insets;
        // older versions use the default display's widthPixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = thisActivity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return windowMetrics.getBounds().width() - insets.left - insets.right;
        }
        else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            thisActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.widthPixels;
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

    private AdRequest buildAddRequest(boolean bannerCollapsible) {
        AdRequest adRequest = null;
        try {
            if (bannerCollapsible) {
                Bundle extras = new Bundle();
                // AdMobAdapter network extras with "collapsible" set to "top" ask for a
                // collapsible banner; the interstitial always passes false and gets a plain
                // request.
                extras.putString("collapsible", "top");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }
        } catch (Exception e) {
            adRequest = null;
        }
        return adRequest;
    }

    public void showInterstitialAdd() {
        try {
            if (interstitial != null) {
                // Even a loaded interstitial is shown only when AdsManager's check returns true.
                boolean canShowInterstitial = adsManager.readAndUpdateNextTimeToShowFullScreenAdd();
                if (canShowInterstitial) {
                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the reference once the ad shows stops it from being shown
                            // twice. Nothing here loads a new one, so later calls do nothing until
                            // init runs again.
                            interstitial = null;
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }
                        @Override
                        public void onAdDismissedFullScreenContent() {
                        }
                    });
                    interstitial.show(ctx);
                }
            }
        } catch (Exception e) {
        }
    }

    private void PerformAddClickedActions(String addClickedMessage) {
        try {
            SimpleMessageSpeaker speaker = new SimpleMessageSpeaker();
            speaker.SpeakMessage(ctx, addClickedMessage);
        } catch (Exception e) {
        }
    }

    public void onAdClosed() {
        try {
            // The spoken text is the Add_Clicked_Message string, voiced through
            // SimpleMessageSpeaker.
            PerformAddClickedActions(ctx.getString(R.string.Add_Clicked_Message));
        } catch (Exception e) {
        }
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void resumeAdd() {
        try {
            // Exceptions are swallowed, including those from calling this before init has set the
            // manager and banner.
            if (adsManager.hasAdds()) {
                bannerAdView.resume();
            }
        } catch (Exception e) {
        }
    }
    public void pauseAdd() {
        try {
            if (adsManager.hasAdds()) {
                bannerAdView.pause();
            }
        } catch (Exception e) {
        }
    }
    public void destroyAdd() {
        try {
            // Setting bannerAdView to null afterwards makes a second destroy call a no-op.
            if (adsManager != null && bannerAdView != null && adsManager.hasAdds()) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception e) {
        }
    }

    private void storeConsentAdds(Context context) {
        try {
            // commit writes synchronously, so readConsentAdds sees the flag right away.
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(CONSENT_ADD, true);
            editor.commit();
        } catch (Exception e) {
        }
    }

    private boolean readConsentAdds(Context context) {
        boolean consentAdds = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            consentAdds = settings.getBoolean(CONSENT_ADD, false);
        } catch (Exception e) {
        }
        return consentAdds;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }

    /**
     * Replaces the manager used by showInterstitialAdd and the lifecycle methods; init overwrites
     * it with a new one.
     */
    public void setAdsManager(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdView getAdView() {
        return this.bannerAdView;
    }
}
