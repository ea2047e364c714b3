package com.melsaro.app3arabilib.core;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import app.util.Language;

/**
 * Typefaces by language and style: those loaded up front, else made on first use.
 */
public abstract class BaseFontManager implements FontProvider {

    public enum Style {
        NORMAL,
        BOLD;

        /**
         * The key is the constant's name, e.g. "BOLD".
         */
        public String getKey() {
            return name();
        }
    }

    /**
     * Keyed by language name and style key joined with "_", e.g. "ENGLISH_NORMAL".
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public abstract Typeface createTypeface(Context context, Language language, String style);

    protected void putTypeface(Language language, String key, Typeface typeface) {
        typefaces.put(language.name() + "_" + key, typeface);
    }

    public Typeface getTypeface(Context context, Language language, String key) {
        Typeface typeface = typefaces.get(language.name() + "_" + key);
        // A null from createTypeface is not cached, so creation is tried again on the next call.
        if (typeface == null) {
            typeface = createTypeface(context, language, key);
            if (typeface != null) {
                putTypeface(language, key, typeface);
            }
        }
        return typeface;
    }

    /** The text font of the given language. */
    public Typeface getTypeface(Context context, Language language) {
        return getTypeface(context, language, Style.NORMAL.getKey());
    }

    /** The text font of the current language. */
    @Override
    public Typeface getTypeface(Context context) {
        return getTypeface(context, AppCore.getLanguage());
    }

    /** The title (bold) font of the current language. */
    public Typeface getTitleTypeface(Context context) {
        return getTypeface(context, AppCore.getLanguage(), Style.BOLD.getKey());
    }
}
