package app.game.level;

import app.account.GameContext;
import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.BaseAppConfig;
import com.melsaro.app3arabilib.core.CoreErrors;
import com.melsaro.app3arabilib.core.FontProvider;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the v1 game data as the app does: the game context with the player account and the level
 * manager, initialized, then reset, which loads lvls.dat and prog.dat.
 */
public final class V1Game {

    private V1Game() {
    }

    public static LevelManager start() throws CoreErrors.CoreException {
        AppCore.setApplication(RuntimeEnvironment.getApplication());
        AppCore.setConfig(new BaseAppConfig() {
            @Override
            public FontProvider getFontProvider() {
                return null;
            }

            @Override
            public app.model.CachePolicy getCachePolicy() {
                return null;
            }
        });
        GameContext context = GameContext.getInstance();
        AppCore.getConfig().setGameContext(context);
        context.registerModule(ExtraTimeLevel.getInstance());
        context.registerModule(LevelManager.getInstance());
        context.initialize();
        context.reset();
        return LevelManager.getInstance();
    }

    /** The framework's application, with nothing of its own. */
    public static class App extends A3Application {

        @Override
        protected Class<?> getExitActivityClass() {
            return null;
        }

        @Override
        public void showMessageDialog(A3Activity activity, String title, String message,
                                      String okText, boolean cancelable) {
        }

        @Override
        public void shareApp() {
        }
    }
}
