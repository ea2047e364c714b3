package app.util;

/**
 * The two languages of the app, with their locale codes.
 */
public enum Language {
    ARABIC("ar"),
    ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
