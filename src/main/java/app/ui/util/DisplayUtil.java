package app.ui.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes in pixels, and the base unit that the game's tiles and cells are sized by.
 */
public class DisplayUtil {

    public static int getScreenWidth() {
        // Uses the system resources, so no context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** An eighth of the screen width. */
    public static int getCellSize() {
        // Integer division: a 1080-pixel-wide screen gives 135.
        return getScreenWidth() / 8;
    }
}
