// Stand-in for the Google consent library's ConsentFormListener (com.google.ads.consent).
package com.google.ads.consent;

/** Told what a ConsentForm does; every method does nothing unless overridden. */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
