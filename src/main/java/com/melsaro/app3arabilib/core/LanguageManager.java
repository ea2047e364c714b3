package com.melsaro.app3arabilib.core;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.core.prefs.StringPref;
import app.util.Language;

/**
 * The app's language: the player's pick, kept in the preferences (until then the config's
 * default). A change updates the locale of the app's resources and tells the open screens.
 */
public class LanguageManager {

    private static final String LANGUAGE_KEY = "A3LanguageManager_Language";

    public Language getLanguage() {
        // The stored code is matched against each language; no stored code, or no match, falls
        // back to the config's language, then English.
        String code = new StringPref(LANGUAGE_KEY, null).get();
        for (Language language : Language.values()) {
            if (language.getCode().equals(code)) {
                return language;
            }
        }
        return AppCore.getConfig() != null ? AppCore.getConfig().getLanguage() : Language.ENGLISH;
    }

    public void setLanguage(Language language) {
        StringPref pref = new StringPref(LANGUAGE_KEY, null);
        pref.set(language.getCode());
        pref.save();
        // The locale is updated before the event is sent, so listeners already see the new
        // language.
        refresh();
        AppEvents.bus.dispatch(this, AppCore.EventType.LANGUAGE_CHANGED, null);
    }

    public String getLanguageCode() {
        return getLanguage().getCode();
    }

    public boolean isArabic() {
        return getLanguage() == Language.ARABIC;
    }

    /** A pick needs nothing more here: the language is set next. */
    public void onLanguagePicked() {
    }

    /** Puts the current language's locale on the app's resources. */
    public void refresh() {
        Locale locale = new Locale(getLanguageCode());
        // Also sets the JVM default locale, which affects formatting across the app.
        Locale.setDefault(locale);
        Resources resources = AppCore.getContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
