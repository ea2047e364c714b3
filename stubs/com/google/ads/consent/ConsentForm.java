// Stand-in for the Google consent library's ConsentForm (com.google.ads.consent): nothing is
// shown; the form loads at once and, when shown, opens and closes at once with the user's choice
// taken as non-personalized ads (personalized if only that option was offered). Every callback is
// posted to the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final boolean nonPersonalizedOption;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener != null ? builder.listener : new ConsentFormListener() { };
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public void load() {
        handler.post(() -> {
            loaded = true;
            listener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            handler.post(() -> listener.onConsentFormError("Consent form is not ready to be displayed."));
            return;
        }
        final ConsentStatus choice = nonPersonalizedOption ? ConsentStatus.NON_PERSONALIZED : ConsentStatus.PERSONALIZED;
        handler.post(() -> {
            listener.onConsentFormOpened();
            ConsentInformation.getInstance(context).setConsentStatus(choice);
            listener.onConsentFormClosed(choice, Boolean.FALSE);
        });
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean nonPersonalizedOption;

        /** The privacy policy URL is not used here. */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, unlike the library's Builder, which records the option; here
         * only withNonPersonalizedAdsOption decides the choice.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
