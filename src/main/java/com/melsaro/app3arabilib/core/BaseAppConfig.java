package com.melsaro.app3arabilib.core;

import com.melsaro.finddiffv1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callbacks.BooleanCallback;
import app.database.sql.QueryBuilder;
import app.model.CachePolicy;
import app.callbacks.VoidCallback;
import app.util.Language;
import app.util.Logger;

/**
 * The app's configuration and context: the providers (services and modules) and the game context
 * it registers, the settings map each of them reads its section of, and the start-up steps that
 * prepare and initialize them and load the game data.
 */
public abstract class BaseAppConfig {

    /**
     * Kept in registration order; prepareProviders and initializeProviders walk it in that order,
     * so a provider registered earlier is started earlier.
     */
    private final List<Object> providers = new ArrayList<>();
    private CoreContext gameContext;
    private Map<String, Object> settings = new HashMap<>();

    /** Joins the app: its providers are registered, then it sets up the context. */
    public void attach(A3Application application) {
        // Providers come first, so a game context set in initializeContext joins the list after
        // them.
        registerProviders();
        initializeContext(application);
    }

    public void registerProviders() {
        // The rate manager is registered here, so an override that does not call super leaves it
        // out.
        registerProvider(RateUsManager.getInstance());
    }

    /** Registers the game context and the settings, then prepares and initializes them. */
    public void initializeContext(A3Application application) {
    }

    public void registerProvider(Object provider) {
        providers.add(provider);
    }

    public void setGameContext(CoreContext context) {
        // The context is also a provider, so initializeProviders initializes it; prepareProviders
        // skips it because prepareManagers configures it.
        gameContext = context;
        registerProvider(context);
    }

    public CoreContext getGameContext() {
        return gameContext;
    }

    public QueryBuilder getQueryBuilder() {
        // A new builder on each call.
        return new QueryBuilder();
    }

    public void setSettings(Map<String, Object> settings) {
        // Replaces the whole map; sections are read only when the prepare and initialize steps
        // run, so the settings must be set before them.
        this.settings = settings;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    /** The registered modules, which follow the screens' lifecycle. */
    public List<BaseModule> getModules() {
        // A new list on each call, filtered from the providers in registration order; managers are
        // not included.
        List<BaseModule> modules = new ArrayList<>();
        for (Object provider : providers) {
            if (provider instanceof BaseModule) {
                modules.add((BaseModule) provider);
            }
        }
        return modules;
    }

    /** Gives each provider its section of the settings. */
    @SuppressWarnings("unchecked")
    public void prepareProviders() {
        for (Object provider : providers) {
            // A missing section gives null, which configure ignores, so the manager keeps its
            // current map. A section that is not a map fails the cast with ClassCastException.
            if (provider instanceof CoreManager && provider != gameContext) {
                CoreManager manager = (CoreManager) provider;
                manager.configure((Map<String, Object>) settings.get(manager.getName()));
            }
        }
    }

    /** Gives the game context its section of the settings, which it shares among its managers. */
    @SuppressWarnings("unchecked")
    public void prepareManagers() {
        // Configuring the context also configures its managers, each from a section inside the
        // context's own section.
        if (gameContext != null) {
            gameContext.configure((Map<String, Object>) settings.get(gameContext.getName()));
        }
    }

    /** Starts every provider: managers and the game context initialize, modules take their settings. */
    @SuppressWarnings("unchecked")
    public void initializeProviders() throws CoreErrors.CoreException {
        // A provider that is both a manager and a module is treated only as a manager.
        for (Object provider : providers) {
            if (provider instanceof CoreManager) {
                ((CoreManager) provider).initialize();
            } else if (provider instanceof BaseModule) {
                BaseModule module = (BaseModule) provider;
                // Modules are looked up by config key, not by name; a missing section reaches them
                // as null.
                module.initialize((Map<String, Object>) settings.get(module.getConfigKey()));
            }
        }
    }

    /** The player's account, one of the game context's managers. */
    public Account getPlayerData() {
        // Null until a game context is set, and when the context holds no Account manager.
        return gameContext == null ? null : gameContext.getAccount();
    }

    /** Loads what the app needs before its first screen; the callback gets true when done. */
    public void initializeResourcesAsync(BooleanCallback callback) {
    }

    /** Loads the game data: every manager of the game context resets to its stored state. */
    public void finishInitialization() throws CoreErrors.CoreException {
        if (gameContext != null) {
            // The context resets itself, then each manager in registration order; the first
            // exception stops the rest.
            gameContext.reset();
        }
    }

    /**
     * Tells the player that starting failed and asks to retry or leave: the callback gets true
     * for retry, false for leave.
     */
    public void handleInitError(Exception error, final BooleanCallback callback) {
        A3Application application = AppCore.getApplication();
        // With no error object, the generic failure text is shown and logged.
        String message = error != null ? error.getMessage() : application.getString(R.string.a3_initialization_failed);
        Logger.error("AppConfig.handleInitError: %s", message);
        // The current activity must be an A3Activity for this cast to succeed.
        application.showConfirmDialog((com.melsaro.app3arabilib.views.activties.A3Activity) AppCore.getCurrentActivity(),
                application.getString(R.string.a3_initialization_error_title), message,
                application.getString(R.string.a3_retry), application.getString(R.string.a3_exit), false, callback);
    }

    /** Tells the player that the saved progress could not be brought up to date. */
    public void handleFixError(final VoidCallback callback) {
        A3Application application = AppCore.getApplication();
        application.showMessageDialogWithCallback((com.melsaro.app3arabilib.views.activties.A3Activity) AppCore.getCurrentActivity(),
                application.getString(R.string.a3_initialization_error_title), application.getString(R.string.a3_fix_failed),
                application.getString(R.string.a3_ok), false, callback);
    }

    public String getShareMessage() {
        return "";
    }

    public String getShareTitle() {
        return "";
    }

    public Language getLanguage() {
        // Also the fallback language until the player picks one.
        return Language.ENGLISH;
    }

    public abstract FontProvider getFontProvider();

    /** Which records the record layer keeps in memory, and how many. */
    public abstract CachePolicy getCachePolicy();

    public boolean hasHints() {
        return true;
    }

    public boolean hasLives() {
        return true;
    }

    public boolean hasNotifications() {
        return true;
    }

    /** Whether the game shows the loading screen between two levels. */
    public boolean showsLoadingBetweenLevels() {
        return false;
    }

    public boolean shouldShowAds() {
        return true;
    }

    public boolean isTestMode() {
        return false;
    }

    public boolean isLoggingEnabled() {
        return true;
    }
}
