// Stand-in for the Google consent library's ConsentInformation (com.google.ads.consent): no
// server is asked; the answers come at once (posted to the main looper).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The request counts as coming from the EEA only when setDebugGeography(DEBUG_GEOGRAPHY_EEA) was
 * called. The consent status is UNKNOWN until a ConsentForm closes with the user's choice; it is
 * kept for the life of the process.
 */
public class ConsentInformation {
    private static ConsentInformation instance;

    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Test devices make no difference here. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }

    /** Reports the current consent status. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // The publisher IDs are ignored here, unlike the library, which sends them with its
        // request to its server.
        final ConsentStatus status = consentStatus;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
