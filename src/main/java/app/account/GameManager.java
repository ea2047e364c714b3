/*
 * A CoreManager with no behaviour of its own; getName returns TAG and getTag returns NAME, which
 * hold the same string.
 */
package app.account;

import com.melsaro.app3arabilib.core.CoreManager;

public class GameManager extends CoreManager {

    public static String TAG = "A3GameManager",
            NAME = "A3GameManager";

    protected GameManager() {
    }

    @Override
    public String getName() {
        return TAG;
    }


    @Override
    public String getTag() {
        return NAME;
    }

}
