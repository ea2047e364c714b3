package com.melsaro.app3arabilib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melsaro.app3arabilib.service.notifications.NotificationSettings;
import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.shared.core.AdsManager;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.core.StatsManager;

import app.core.prefs.Preferences;
import app.event.AdEvents;
import app.util.Language;

/**
 * The one facade through which the screens and managers reach the running app and its services:
 * one accessor a service.
 */
public class AppCore {

    /** The events of the app as a whole. */
    public enum EventType implements AdEvents.EventKey {
        LANGUAGE_CHANGED
    }

    /**
     * The managers held here are made once, when the class loads.
     */
    private static final AppCore instance = new AppCore();
    private static final LanguageManager languageManager = new LanguageManager();
    private static final Navigator navigator = new Navigator();
    private static final DialogManager dialogManager = new DialogManager();

    private static Application application;
    private static BaseAppConfig config;

    public static AppCore getInstance() {
        return instance;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * The application set must be an A3Application, or this cast throws.
     */
    public static A3Application getApplication() {
        return (A3Application) application;
    }

    public static Context getContext() {
        // null until setApplication is called.
        return application;
    }

    /** Nothing reads the shared core back: its services are reached through the accessors here. */
    public static void setSharedCore(BaseCore core) {
    }

    public static void setConfig(BaseAppConfig appConfig) {
        config = appConfig;
    }

    public static BaseAppConfig getConfig() {
        // null until setConfig; code that may run earlier checks for it, as Logger does.
        return config;
    }

    public static Activity getCurrentActivity() {
        return CoreService.getInstance().getCurrentActivity();
    }

    public static void setLastActivity(Activity activity) {
        // Kept by CoreService and read back through getCurrentActivity.
        CoreService.getInstance().setCurrentActivity(activity);
    }

    public static CoreService getActivityEvents() {
        return CoreService.getInstance();
    }

    public static LanguageManager getLanguageManager() {
        return languageManager;
    }

    public static Language getLanguage() {
        return languageManager.getLanguage();
    }

    public static void setLanguage(Language language) {
        languageManager.setLanguage(language);
    }

    public static Preferences getPrefs() {
        return Preferences.getInstance();
    }

    public static Navigator getNavigator() {
        return navigator;
    }

    public static RateUsManager getRatePrefs() {
        return RateUsManager.getInstance();
    }

    public static FontManager getFonts() {
        return FontManager.getInstance();
    }

    /** The app's store (its HintStore). */
    public static StoreManager getStore() {
        return StoreManager.getStore();
    }

    public static AdsManager getAds() {
        return AdsManager.getInstance();
    }

    public static NotificationSettings getNotificationSettings() {
        return NotificationSettings.getInstance();
    }

    public static DialogManager getDialogManager() {
        return dialogManager;
    }

    /** The game's sounds and the sound and effects settings. */
    public static SoundManager getSoundManager() {
        return SoundManager.getInstance();
    }

    /** The app's files and its shipped assets. */
    public static AssetStorage getStorage() {
        return AssetStorage.getInstance();
    }

    public static VibrationManager getVibrator() {
        return VibrationManager.getInstance();
    }

    public static AnalyticsTracker getAnalytics() {
        return AnalyticsTracker.getInstance();
    }

    /** The manager that times the rounds played. */
    public static StatsManager getSessionManager() {
        return StatsManager.getInstance();
    }

    /** The holder of the achievements: the levels of the game context. */
    public static app.account.GameLevelManager getAchievements() {
        // Needs the config, since it goes through getGameManager.
        return getGameManager().getLevelManager();
    }

    /** The game context: the level managers and the player's account. */
    public static app.account.GameContext getGameManager() {
        // Throws a NullPointerException before setConfig, and a ClassCastException when the
        // config's game context is not a GameContext.
        return (app.account.GameContext) config.getGameContext();
    }
}
