package com.melsaro.app3arabilib.core;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts: loaded once, then the text font of the current language.
 */
public interface FontProvider {

    /**
     * Loads the fonts once, before getTypeface is used.
     */
    void loadFonts(Context context);

    Typeface getTypeface(Context context);
}
