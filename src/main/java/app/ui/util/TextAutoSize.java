/*
 * Turns on uniform text auto-sizing for a text view, letting it shrink from a given size down to 1
 * sp in 1 sp steps.
 */
package app.ui.util;

import android.util.TypedValue;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import com.melsaro.app3arabilib.core.AppCore;

public class TextAutoSize {
    private static final int AUTO_SIZE_STEP_GRANULARITY = 1;
    private static final int AUTO_SIZE_MIN_TEXT_SIZE = 1;

    public static void setAutoSizeFromText(AppCompatTextView view) {
        // The current text size is in pixels; dividing by scaledDensity and truncating gives sp,
        // so 50 px at 3.0 sets a 16 sp maximum.
        setAutoSizeSteps(view, (int)(view.getTextSize() / AppCore.getContext().getResources().getDisplayMetrics().scaledDensity));
    }

    public static void setAutoSizeSteps(AppCompatTextView view, int originalSize) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                view,
                AUTO_SIZE_MIN_TEXT_SIZE,
                originalSize,
                AUTO_SIZE_STEP_GRANULARITY,
                TypedValue.COMPLEX_UNIT_SP
        );
    }
}
