/*
 * Wraps the User Messaging Platform consent flow that decides whether ads may be requested.
 * gatherConsent first refreshes the consent information and, on success, loads and shows the
 * consent form only if one is required. The listener receives null on success or the FormError
 * from whichever step ended the flow. canRequestAds and isPrivacyOptionsRequired read the same
 * ConsentInformation, so they reflect the last update, and getInstance keeps one shared manager.
 */
package com.pribenia.allgames.newd.WebServerAds;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class GoogleMobileAdsConsentManager {
    public final ConsentInformation consentInformation;
    public static GoogleMobileAdsConsentManager instance;

    public GoogleMobileAdsConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }


    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        // The first call creates the manager; later calls return it and ignore their context
        // argument.
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity).build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();

        consentInformation.requestConsentInfoUpdate(activity, params,
                () ->
                        requestConsentForm(activity, onConsentGatheringCompleteListener),
                (requestConsentError) -> {
            // A failed update skips the form and reports its error directly.
            onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
                });

    }

    private static void requestConsentForm(Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // When no form is required, the callback runs without showing anything.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (requestConsentError) -> {

        onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError);
        });

    }


    public boolean isPrivacyOptionsRequired() {
        // Before any update completes the status is UNKNOWN, so this returns false.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }
}
