package app.game.levels;

import static org.junit.Assert.assertTrue;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.BaseAppConfig;
import com.melsaro.app3arabilib.core.CoreErrors;
import com.melsaro.app3arabilib.core.FontProvider;
import com.melsaro.v2.core.AppResourceManager;
import com.melsaro.v2.core.DefaultCachePolicy;
import com.melsaro.v2.core.GameDatabaseManager;
import com.melsaro.v2.core.HintStore;

import org.robolectric.RuntimeEnvironment;

import app.callbacks.SimpleCallback;
import app.model.CachePolicy;
import app.model.ModelCache;

/**
 * Starts the v2 game world as the app does: the databases copied from the assets, then the
 * levels loaded with their data fixes.
 */
public final class V2World {

    private V2World() {
    }

    public static void copyDatabases() {
        // Each test is a new start of the app, with no records in memory yet.
        ModelCache.clearAll();
        AppCore.setApplication(RuntimeEnvironment.getApplication());
        AppCore.setConfig(new BaseAppConfig() {
            @Override
            public FontProvider getFontProvider() {
                return null;
            }

            public CachePolicy getCachePolicy() {
                return DefaultCachePolicy.getInstance();
            }
        });
        // the v2 app's store, as its settings make it
        HintStore.sharedInstance();
        GameDatabaseManager.sharedInstance();
        final boolean[] copied = new boolean[1];
        AppResourceManager.getInstance().copyDatabases(new SimpleCallback() {
            @Override
            public void onSuccess() {
                copied[0] = true;
            }

            @Override
            public void onError(Exception ex) {
            }
        });
        assertTrue(copied[0]);
    }

    public static LevelManager load() throws CoreErrors.CoreException {
        LifeManager.getInstance().initialize();
        LevelManager levels = LevelManager.getInstance();
        levels.initialize();
        levels.setFixesEnabled(true);
        levels.reset();
        return levels;
    }
}
