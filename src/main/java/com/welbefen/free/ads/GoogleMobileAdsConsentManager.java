package com.welbefen.free.ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent through the User Messaging Platform and initializes
 * the Google Mobile Ads SDK once ads can be requested.
 */
public class GoogleMobileAdsConsentManager {

    private AdsLogic adsLogic;
    private ConsentInformation consentInformation;
    private Activity act;


    /**
     * Requests the consent information, shows the consent form if required and
     * initializes the Mobile Ads SDK when ads can be requested.
     */
    public void askConsent(Activity act, AdsLogic adsLogic) {

        this.adsLogic = adsLogic;
        this.act = act;

        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        // Use the current activity to support the UserMessagingPlatform dialog.
        consentInformation = UserMessagingPlatform.getConsentInformation(act);

        // The callback runs after the consent info refresh. The form is shown only if required,
        // and the SDK is initialized only if ads may then be requested. A refresh error is
        // ignored, so no initialization comes from that path.
        consentInformation.requestConsentInfoUpdate(
                act,
                params,
                () ->
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                act,
                                loadAndShowError -> {
                                    // Consent has been gathered.
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                }),
                requestConsentError -> {
                    // Consent gathering failed.
                });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }


    /**
     * Uses the activity and AdsLogic saved by askConsent, so it must not run before that call.
     */
    private void initializeMobileAdsSdk() {

        adsLogic.InitializeMobileAds(act);
    }

}
