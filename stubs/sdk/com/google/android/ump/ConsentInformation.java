/* Stand-in for the User Messaging Platform (not served by any reachable registry): only what ads/*.java calls. */
package com.google.android.ump;

import android.app.Activity;

/** The info update succeeds and no form is required: once updated, ads may be requested. */
public class ConsentInformation {
    private boolean updated;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Always succeeds and ignores params, unlike the real call, which can fail.
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return updated;
    }
}
