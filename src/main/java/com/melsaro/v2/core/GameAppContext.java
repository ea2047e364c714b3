/*
 * Holds the game's app-wide configuration as one eagerly created singleton that the base config
 * class calls into. registerProviders registers the shared services and the game context with its
 * modules. initializeContext builds the settings map, with store products, promotions, ads and a
 * schedule of reminder notifications, then prepares and initializes the providers.
 * initializeResourcesAsync runs the startup chain on a background thread: load fonts, copy
 * databases, migrate level progress, finish initialization and load levels. Each step reports
 * success or failure through the given BooleanCallback. startSession can later reload levels and
 * sends fix errors to the caller as false.
 */
package com.melsaro.v2.core;

import static app.util.CollectionUtils.mapOf;

import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.core.BaseAppConfig;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.core.CoreErrors;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AdsManager;
import com.melsaro.shared.core.AppEvent;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.core.StatsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.account.GameContext;
import app.account.PlayerAccount;
import app.game.profile.GameWorldManager;
import app.callbacks.BooleanCallback;
import app.callbacks.SimpleCallback;
import app.callbacks.VoidCallback;
import app.game.levels.GameHolder;
import app.game.levels.LevelManager;
import app.game.levels.LifeManager;
import app.model.CachePolicy;
import app.util.Language;
import app.util.Logger;
import com.melsaro.app3arabilib.core.FontProvider;
import com.melsaro.app3arabilib.service.store.ProductIdUtils;
import app.util.ThreadUtils;
import com.melsaro.app3arabilib.service.notifications.NotificationMessage;
import com.melsaro.app3arabilib.service.promotion.PromotionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GameAppContext extends BaseAppConfig {

    /**
     * Created when the class loads, and the private constructor below blocks other instances, so
     * every caller shares this object.
     */
    private static GameAppContext instance = new GameAppContext();

    public static GameAppContext getInstance() {
        return instance;
    }

    private GameAppContext() {

    }

    @Override
    public String getShareMessage() {
        // Read from the application's resources rather than from an activity, so this works even
        // when no screen is in front.
        return AppCore.getApplication().getResources().getString(R.string.app_share_dialog_message);
    }

    @Override
    public String getShareTitle() {
        return AppCore.getApplication().getResources().getString(R.string.app_share_dialog_title);
    }

    @Override
    public void registerProviders() {

        // The base registrations run first, and the game-specific providers below are added after
        // them in the order listed.
        super.registerProviders();

        registerProvider(AdsManager.getInstance());
        registerProvider(SoundManager.getInstance());
        registerProvider(LivesNotification.sharedInstance());
        registerProvider(HintStore.sharedInstance());
        registerProvider(PromotionManager.getInstance());
        registerProvider(StatsManager.getInstance());
        registerProvider(AppResourceDownloader.getInstance());
        registerProvider(GameDatabaseManager.sharedInstance());
        registerProvider(AppResourceManager.getInstance());
        registerProvider(GamePrefetchSource.getInstance());
        registerProvider(GameLevelProgressStore.sharedInstance());

        // The game context has to be set before the getGameContext() calls below, which register
        // the level, life and holder modules on it.
        setGameContext(GameContext.getInstance());

        getGameContext().registerModule(GameHolder.getInstance());
        getGameContext().registerModule(LifeManager.getInstance());
        getGameContext().registerModule(LevelManager.getInstance());

    }

    @Override
    public CachePolicy getCachePolicy() {
        return DefaultCachePolicy.getInstance();
    }

    @Override
    public Language getLanguage() {
        return Language.ENGLISH;
    }

    @Override
    public FontProvider getFontProvider() {
        return FontManager.getInstance();
    }

    @Override
    public void initializeContext(A3Application context) {

        //region native store
        List<String> productIds = Arrays.asList(
                "com.melsaro.finddiffv1.unlimitedpass",
                "com.melsaro.finddiffv1.removeads",
                "com.melsaro.finddiffv1.product1",
                "com.melsaro.finddiffv1.product2",
                "com.melsaro.finddiffv1.product3"
        );
        // Entries are keyed by position in productIds, so reordering that list changes which
        // product is consumable and how many hints it grants. Indices 0 and 1 are non-consumable
        // with 0 hints, and 2 to 4 grant 15, 60 and 280 hints. Index 1 is also passed as
        // removedAdsId below.
        Map<String, Object> products = mapOf(
                productIds.get(0), mapOf("isConsumable", false, "items", mapOf("Hints", 0)),
                productIds.get(1), mapOf("isConsumable", false, "items", mapOf("Hints", 0)),
                productIds.get(2), mapOf("isConsumable", true, "items", mapOf("Hints", 15)),
                productIds.get(3), mapOf("isConsumable", true, "items", mapOf("Hints", 60)),
                productIds.get(4), mapOf("isConsumable", true, "items", mapOf("Hints", 280))
        );
        //endregion

        //region promotion messages
        List<String> promotions = Arrays.asList(
                "com.melsaro.dreamspav1",
                "com.melsaro.trueorfalsev1",
                "com.melsaro.guessphotov1"
        );
        // The promoted package names go through PromotionManager, and the entries it returns are
        // stored under A3PromotionManager.apps.
        List<Map<String, Object>> apps = PromotionManager.getInstance().buildAppEntries(promotions);
        //endregion

        //region notification messages
        List<NotificationMessage> nots = Arrays.asList(
                new NotificationMessage(R.string.not_1_msg),
                new NotificationMessage(R.string.not_2_msg),
                new NotificationMessage(R.string.not_3_msg),
                new NotificationMessage(R.string.not_4_msg),
                new NotificationMessage(R.string.not_5_msg),
                new NotificationMessage(R.string.not_6_msg),
                new NotificationMessage(R.string.not_7_msg),
                new NotificationMessage(R.string.not_8_msg),
                new NotificationMessage(R.string.not_9_msg),
                new NotificationMessage(R.string.not_10_msg),
                new NotificationMessage(R.string.not_11_msg),
                new NotificationMessage(R.string.not_12_msg),
                new NotificationMessage(R.string.not_13_msg),
                new NotificationMessage(R.string.not_14_msg),
                new NotificationMessage(R.string.not_15_msg)
        );
        //endregion

        setSettings(mapOf(
                "A3AdsManager", mapOf(
                        "A3AdmobAdsManager", mapOf(
                                "AppId", context.getResources().getString(R.string.admobAppId),
                                "BannerId", context.getResources().getString(R.string.adBannerUnitId),
                                "InterId", context.getResources().getString(R.string.adInterstitialUnitId),
                                "VideoId", context.getResources().getString(R.string.adVideoUnitId)
                        ),
                        "InterstitialFrequency", 2
                ),
                GameContext.NAME, mapOf(
                        PlayerAccount.storageKey, mapOf(
                                "InitialScore", LifeManager.blockSize,
                                "InitialCoins", 0,
                                "InitialLives", 4,
                                "InitialExtraTime", 4,
                                "InitialHints", 4
                        )
                ),
                "A3NativeStoreManager", mapOf(
                        "ProductIds", productIds,
                        "Products", products,
                        "unlimitedPass", ProductIdUtils.findUnlimitedPassId(productIds),
                        "removedAdsId", productIds.get(1)
                ),
                "A3RateUsManager", mapOf(
                    "Usage", 15
                ),
                "A3PromotionManager", mapOf(
                        "apps", apps
                ),
                "A3NotificationManager", mapOf(
                    "notifications", Arrays.asList(
                            mapOf(
                                "time", 1 * 86400000L,
                                    "res", nots.get(0)
                            ),
                            mapOf(
                                    "time", 3 * 86400000L,
                                    "res", nots.get(1)
                            ),
                            mapOf(
                                    "time", 6 * 86400000L,
                                    "res", nots.get(2)
                            ),
                            mapOf(
                                    "time", 9 * 86400000L,
                                    "res", nots.get(3)
                            ),
                            mapOf(
                                    "time", 12 * 86400000L,
                                    "res", nots.get(4)
                            ),
                            mapOf(
                                    "time", 15 * 86400000L,
                                    "res", nots.get(5)
                            ),
                            mapOf(
                                    "time", 18 * 86400000L,
                                    "res", nots.get(6)
                            ),
                            mapOf(
                                    "time", 21 * 86400000L,
                                    "res", nots.get(7)
                            ),
                            mapOf(
                                    "time", 24 * 86400000L,
                                    "res", nots.get(8)
                            ),
                            mapOf(
                                    "time", 27 * 86400000L,
                                    "res", nots.get(9)
                            ),
                            mapOf(
                                    "time", 30 * 86400000L,
                                    "res", nots.get(10)
                            ),
                            mapOf(
                                    "time", 42 * 86400000L,
                                    "res", nots.get(11)
                            ),
                            mapOf(
                                    "time", 58 * 86400000L,
                                    "res", nots.get(12)
                            ),
                            mapOf(
                                    "time", 87 * 86400000L,
                                    "res", nots.get(13)
                            ),
                            mapOf(
                                    "time", 116 * 86400000L,
                                    "res", nots.get(14)
                            )
                    )
                )
        ));

        // Runs after setSettings, so the map is in place before providers are prepared and
        // initialized. In that map each notification delay is days times 86400000 ms, so 3 *
        // 86400000L is 259,200,000 ms, or 3 days. The L suffix keeps the largest value, 116 *
        // 86400000 = 10,022,400,000, from overflowing an int.
        AppCore.getConfig().prepareProviders();
        AppCore.getConfig().prepareManagers();

        try {
            // A CoreException here is only logged to Crashlytics and printed, so startup carries
            // on to recordLaunch even if some provider failed.
            AppCore.getConfig().initializeProviders();
        } catch (CoreErrors.CoreException ex) {
            FirebaseCrashlytics.getInstance().log("AppContext.initializeContext: " + ex.getMessage());
            ex.printStackTrace();
        }

        // Runs on every call, recording a launch and clearing the completion-message flag so it
        // can show again in this run.
        AppCore.getRatePrefs().recordLaunch();
        PreferencesManager.getInstance().setCompletionMsgShown(false);
    }

    @Override
    public void initializeResourcesAsync(BooleanCallback callback) {

        // The base class gets the callback first, and the game-specific chain below then reports
        // through the same callback.
        super.initializeResourcesAsync(callback);

        Logger.info("AppContext.initializeResourcesAsync: start");

        // The whole chain starts here, off the calling thread, and callback is invoked from inside
        // these callbacks.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {

                //Initialize font manager
                AppCore.getConfig().getFontProvider().loadFonts(AppCore.getApplication());

                //Initialize font manager
                FontManager.getInstance().loadFonts(AppCore.getApplication());

                //Copy resources
                AppResourceManager.getInstance().copyDatabases(new SimpleCallback() {
                    @Override
                    public void onError(Exception ex) {

                        // If handleInitError yields true, the caller only receives false.
                        // Otherwise the copy failure is logged as an event and a warning and
                        // error, and the app exits.
                        handleInitError(new Exception(AppCore.getCurrentActivity().getResources().getString(R.string.a3_initialization_copy_resource_failed)), new BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }
                                } else {
                                    AppCore.getApplication().logEvent(AppEvent.INIT_FAILED_ON_COPY_RESOURCES.getEventName(), null);
                                    Logger.warn("AppContext.initializeContext: init failed on copy resources: %s", ex.getMessage());
                                    Logger.error("AppContext.initializeContext: init failed on copy resources: %s", Logger.format(ex));
                                    AppCore.getApplication().exitApp();
                                }
                            }
                        });

                    }

                    // Migration runs only after the database copy succeeded, so it always sees the
                    // copied files.
                    @Override
                    public void onSuccess() {

                        //Migrate level progress storage
                        GameLevelProgressStore.sharedInstance().migrate(new SimpleCallback() {
                            @Override
                            public void onSuccess() {

                                try {

                                    // Fixes are turned off before finishInitialization and the
                                    // first level load below.
                                    LevelManager.getInstance().setFixesEnabled(false);

                                    finishInitialization();
                                    // The session's first load applies the fixes, which give
                                    // the first levels their progress (open on a first start).
                                    LevelManager.getInstance().ensureLoaded();

                                    // With a null callback, initialization still completes but the
                                    // INIT_SUCCESS event is not logged.
                                    if (callback != null) {
                                        AppCore.getApplication().logEvent(AppEvent.INIT_SUCCESS.getEventName(), null);
                                        callback.onResult(true);
                                    }

                                } catch (Exception ex) {

                                    // Any exception from finishing or loading takes this path,
                                    // with no message passed to handleInitError. A true result
                                    // returns false to the caller; otherwise the app logs the
                                    // unknown-reason failure and exits.
                                    handleInitError(null, new BooleanCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            if (result) {
                                                if (callback != null) {
                                                    callback.onResult(false);
                                                }
                                            } else {
                                                AppCore.getApplication().logEvent(AppEvent.INIT_FAILED_UNKNOWN_REASON.getEventName(), null);
                                                Logger.warn("AppContext.initializeContext: init failed with unknown reason: %s", ex.getMessage());
                                                Logger.error("AppContext.initializeContext: init failed with unknown reason: %s", Logger.format(ex));
                                                AppCore.getApplication().exitApp();
                                            }
                                        }
                                    });

                                }

                            }

                            @Override
                            public void onError (Exception ex){

                                // A migration failure passes a generic initialization-failed
                                // message. It then follows the same true-means-report-false,
                                // false-means-exit rule as the other failure paths.
                                handleInitError(new Exception(AppCore.getCurrentActivity().getResources().getString(R.string.a3_initialization_failed)), new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (result) {
                                            if (callback != null) {
                                                callback.onResult(false);
                                            }
                                        } else {
                                            AppCore.getApplication().logEvent(AppEvent.INIT_FAILED_ON_MIGRATION.getEventName(), null);
                                            Logger.warn("AppContext.initializeContext: init failed on migration: %s", ex.getMessage());
                                            Logger.error("AppContext.initializeContext: init failed on migration: %s", Logger.format(ex));
                                            AppCore.getApplication().exitApp();
                                        }
                                    }
                                });

                            }

                        });
                    }
                });

                // Logged once copyDatabases has returned, so it marks the end of this Runnable.
                // The outcome is reported only through callback.
                Logger.info("AppContext.initializeResourcesAsync: end");

            }

        });

    }

    /**
     * callback must not be null, since both paths call it unchecked. A FixException from
     * ensureLoaded goes to handleFixError, and the caller gets false once that is done. Other
     * exceptions propagate to the caller.
     */
    public void startSession(BooleanCallback callback) {

        try {

            LevelManager.getInstance().ensureLoaded();

            callback.onResult(true);

        } catch (GameWorldManager.FixException ex) {

            handleFixError(new VoidCallback() {
                @Override
                public void onDone() {
                    callback.onResult(false);
                }
            });

        }

    }

    /**
     * Fixed answers: ads on, test mode off, logging on.
     */
    @Override
    public boolean shouldShowAds() {
        return true;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

}
