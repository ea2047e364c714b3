package app.util;

import com.melsaro.app3arabilib.core.AppCore;

/**
 * The two languages of the app, with their locale codes.
 */
public enum Language {
    /**
     * The codes are the locale language codes set on the app's resources.
     */
    ARABIC("ar"),
    ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Puts the current language's locale on the app's resources again. */
    public static void refresh() {
        AppCore.getLanguageManager().refresh();
    }
}
