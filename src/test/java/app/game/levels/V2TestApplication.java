package app.game.levels;

import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.views.activties.A3Activity;

/**
 * The framework's application with no screens, for tests of the v2 game's logic.
 */
public class V2TestApplication extends A3Application {

    @Override
    protected Class<?> getExitActivityClass() {
        return null;
    }

    @Override
    public void showMessageDialog(A3Activity activity, String title, String message, String okText, boolean cancelable) {
    }

    @Override
    public void shareApp() {
    }
}
