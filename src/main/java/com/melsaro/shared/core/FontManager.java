/*
 * Supplies typefaces for Arabic and English from asset files under fonts/, whose file names come
 * from string resources. loadFonts builds four typefaces once and registers them under language
 * and style or FontKey keys through putTypeface. createTypeface builds a single face on request
 * for a language and key. getNumberFont and getRankFont always ask the base class's getTypeface
 * for the English entries, whatever the current language. English uses its one main face for
 * normal, bold and number.
 */
package com.melsaro.shared.core;

import android.content.Context;
import android.graphics.Typeface;

import app.util.Language;
import com.melsaro.app3arabilib.core.BaseFontManager;

import com.melsaro.finddiffv1.R;

public class FontManager extends BaseFontManager {

    private static FontManager instance = new FontManager();

    public static FontManager getInstance() {
        return instance;
    }

    private FontManager() {}

    @Override
    public void loadFonts(Context context) {
        // A resource value such as "main.ttf" becomes the asset path "fonts/main.ttf". An asset
        // that cannot be found makes createFromAsset throw.
        Typeface typefaceAr = Typeface.createFromAsset(context.getAssets(),
            "fonts/" + context.getResources().getString(R.string.main_font_ar));
        Typeface typefaceEn = Typeface.createFromAsset(context.getAssets(),
            "fonts/" + context.getResources().getString(R.string.main_font_en));
        Typeface typefaceBoldAr = Typeface.createFromAsset(context.getAssets(),
            "fonts/" + context.getResources().getString(R.string.main_font_bold_ar));
        Typeface typefaceNumber = Typeface.createFromAsset(context.getAssets(),
            "fonts/" + context.getResources().getString(R.string.number_font));
        // Arabic
        putTypeface(Language.ARABIC, Style.NORMAL.getKey(), typefaceAr);
        // Arabic gets only normal and bold here. Arabic NUMBER and RANK are produced by
        // createTypeface, which returns the English main face and the number face for them.
        putTypeface(Language.ARABIC, Style.BOLD.getKey(), typefaceBoldAr);
        // English
        putTypeface(Language.ENGLISH, Style.NORMAL.getKey(), typefaceEn);
        // English bold reuses the regular face, so no separate English bold file is loaded.
        putTypeface(Language.ENGLISH, Style.BOLD.getKey(), typefaceEn);
        putTypeface(Language.ENGLISH, FontKey.NUMBER.getKey(), typefaceEn);
        // RANK uses the dedicated number font, while NUMBER above uses the English main face.
        putTypeface(Language.ENGLISH, FontKey.RANK.getKey(), typefaceNumber);
    }

    @Override
    public Typeface createTypeface(Context context, Language language, String style) {
        Typeface typefaceAr = null;
        Typeface typefaceEn = null;
        switch (language) {
            case ARABIC:
                if (style.equals(Style.NORMAL.getKey())) {
                    typefaceAr = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getResources().getString(R.string.main_font_ar));
                    return typefaceAr;
                } else if (style.equals(Style.BOLD.getKey())) {
                    typefaceAr = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getResources().getString(R.string.main_font_bold_ar));
                    return typefaceAr;
                } else if (style.equals(FontKey.NUMBER.getKey())) {
                    typefaceEn = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getResources().getString(R.string.main_font_en));
                    return typefaceEn;
                } else if (style.equals(FontKey.RANK.getKey())) {
                    typefaceEn = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getResources().getString(R.string.number_font));
                    return typefaceEn;
                }
                break;
            case ENGLISH:
                // Normal, bold and number all share the English main font file.
                if (style.equals(Style.NORMAL.getKey()) || style.equals(Style.BOLD.getKey()) || style.equals(FontKey.NUMBER.getKey())) {
                    typefaceEn = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getResources().getString(R.string.main_font_en));
                    return typefaceEn;
                } else if (style.equals(FontKey.RANK.getKey())) {
                    typefaceEn = Typeface.createFromAsset(context.getAssets(),
                        "fonts/" + context.getResources().getString(R.string.number_font));
                    return typefaceEn;
                }
                break;
        }
        return null;
    }

    /**
     * Keys for the two number fonts. Each key string equals the constant's name, and it sits in
     * the same key space as the Style keys passed to putTypeface.
     */
    public enum FontKey {
        NUMBER("NUMBER"),
        RANK("RANK");

        private String value;

        private FontKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return getValue();
        }
    }

    public Typeface getNumberFont(Context context) {
        return getTypeface(context, Language.ENGLISH, FontKey.NUMBER.getKey());
    }

    public Typeface getRankFont(Context context) {
        return getTypeface(context, Language.ENGLISH, FontKey.RANK.getKey());
    }
}
