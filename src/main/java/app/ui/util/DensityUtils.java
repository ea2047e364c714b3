/*
 * Converts dp to px: 10 dp at 480 dpi gives 30 px.
 */
package app.ui.util;

import android.content.res.Resources;

public class DensityUtils {

    public static float dpToPx(float dp) {
        return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
    }

}
