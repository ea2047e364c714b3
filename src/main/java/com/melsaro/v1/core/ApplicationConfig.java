/*
 * Eager singleton app configuration, installed into AppCore by Application.onCreate.
 * initializeContext registers the service providers and game modules and builds one nested
 * settings map: ad ids, starting account values, store products, rate-us usage, promoted apps and
 * a notification schedule. It then prepares and initializes providers, sets up player data,
 * records the launch, resets the completion flag and loads fonts. initializeResourcesAsync
 * finishes initialization in a background task and reports through a BooleanCallback. The
 * remaining overrides give fixed answers: English, hints and notifications on, lives off, loading
 * between levels.
 */
package com.melsaro.v1.core;

import app.account.GameContext;
import app.account.PlayerAccount;
import com.melsaro.app3arabilib.service.notifications.NotificationMessage;
import app.model.CachePolicy;
import app.util.Language;
import com.melsaro.app3arabilib.service.promotion.PromotionManager;
import app.util.CollectionUtils;
import com.melsaro.app3arabilib.core.FontProvider;
import com.melsaro.app3arabilib.service.store.ProductIdUtils;
import app.util.ThreadUtils;
import app.callbacks.BooleanCallback;
import app.game.level.ExtraTimeLevel;
import app.game.level.LevelManager;
import app.game.level.StageManager;

import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.BaseAppConfig;
import com.melsaro.app3arabilib.core.CoreErrors.CoreException;
import com.melsaro.app3arabilib.core.CoreService;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AdsManager;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.core.StatsManager;
import com.melsaro.v2.core.DefaultCachePolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ApplicationConfig extends BaseAppConfig {

    private static ApplicationConfig instance = new ApplicationConfig();

    private ApplicationConfig() {
        super();
    }

    public static ApplicationConfig getInstance() {
        return instance;
    }

    @Override
    public String getShareMessage() {
        // Both share getters read through AppCore's application, so they need
        // AppCore.setApplication to have run; Application.onCreate does that before attach.
        return AppCore.getApplication().getResources().getString(R.string.app_share_dialog_message);
    }

    @Override
    public String getShareTitle() {
        return AppCore.getApplication().getResources().getString(R.string.app_share_dialog_title);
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
    public void initializeResourcesAsync(final BooleanCallback callback) {
        super.initializeResourcesAsync(callback);

        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // AppCore.getConfig() is the instance Application.onCreate installed, this
                    // one. A CoreException is logged to Crashlytics and printed, and the callback
                    // still receives true on normal completion and after a CoreException alike.
                    // Any other exception skips the callback.
                    AppCore.getConfig().finishInitialization();
                } catch (CoreException e) {

                    FirebaseCrashlytics.getInstance().log("AppContext.initializeContext: " + e.getMessage());
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    @Override
    public FontProvider getFontProvider() {
        return FontManager.getInstance();
    }

    @Override
    public boolean hasHints() {
        return true;
    }

    @Override
    public boolean hasLives() {
        return false;
    }

    @Override
    public boolean hasNotifications() {
        return true;
    }

    // v1 has its own loading screen (GameLoadingActivity) between levels
    @Override
    public boolean showsLoadingBetweenLevels() {
        return true;
    }

    @Override
    public void initializeContext(A3Application application) {

        // Providers are registered before setSettings and before the prepare and initialize passes
        // below, so each one is already registered when those passes run.
        registerProvider(AdsManager.getInstance());
        registerProvider(CoreService.getInstance());
        registerProvider(SoundManager.getInstance());
        registerProvider(AppNotifications.getInstance());
        registerProvider(HintStore.getInstance());
        registerProvider(PromotionManager.getInstance());
        registerProvider(StatsManager.getInstance());
        registerProvider(ThumbnailLoader.getInstance());
        // The game context is set first because the three registerModule calls go through
        // getGameContext().
        setGameContext(GameContext.getInstance());
        getGameContext().registerModule(StageManager.getInstance());
        getGameContext().registerModule(ExtraTimeLevel.getInstance());
        getGameContext().registerModule(LevelManager.getInstance());
        // The order of this list matters: the products map below is keyed by index, so index 0 is
        // the remove-ads entry, 1 to 3 are the consumables and 4 is the pass. Moving an id changes
        // which hint count and consumable flag it gets.
        List<String> productIds = Arrays.asList("com.melsaro.finddiffv1.removeads", "com.melsaro.finddiffv1.product1", "com.melsaro.finddiffv1.product2", "com.melsaro.finddiffv1.product3", "com.melsaro.finddiffv1.unlimitedpass");
        // Each product maps to an isConsumable flag and an items map. Entries 1, 2 and 3 carry 15,
        // 60 and 280 hints; the two non-consumable entries carry 0. The "Hints" key matches the
        // one HintStore.onPurchaseCompleted passes to getItemCount, which adds a count only when
        // it is above 0.
        Map<String, Object> products = CollectionUtils.mapOf(productIds.get(0), CollectionUtils.mapOf("isConsumable", false, "items", CollectionUtils.mapOf("Hints", 0)), //Remove ads
                productIds.get(1), CollectionUtils.mapOf("isConsumable", true, "items", CollectionUtils.mapOf("Hints", 15)),
                productIds.get(2), CollectionUtils.mapOf("isConsumable", true, "items", CollectionUtils.mapOf("Hints", 60)),
                productIds.get(3), CollectionUtils.mapOf("isConsumable", true, "items", CollectionUtils.mapOf("Hints", 280)),
                productIds.get(4), CollectionUtils.mapOf("isConsumable", false, "items", CollectionUtils.mapOf("Hints", 0)));

        // Package names handed to PromotionManager to build the promoted-app entries, which are
        // stored under A3PromotionManager below.
        List<String> appIds = Arrays.asList("com.melsaro.dreamspav1", "com.melsaro.trueorfalsev1", "com.melsaro.guessphotov1");
        List<Map<String, Object>> apps = PromotionManager.getInstance().buildAppEntries(appIds);

        // Fifteen messages, one for each entry of the schedule under A3NotificationManager;
        // notRes.get(i) pairs message i with the i-th time. Read as milliseconds, the times are
        // multiples of 86400000 (24*60*60*1000, one day): 1, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30,
        // 42, 58, 87 and 116 days. From 2332800000 on they exceed Integer.MAX_VALUE (2147483647),
        // so those literals must carry the L suffix.
        List<NotificationMessage> notRes = Arrays.asList(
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

        // The top-level keys name the sections each consumer reads. GameContext.NAME and
        // PlayerAccount.storageKey are constants, so those sections follow whatever names the two
        // classes define. The starting score is ExtraTimeLevel.unitScore, lives, extra time and
        // hints start at 4, and coins at 0. The remove-ads and pass ids are looked up from
        // productIds by ProductIdUtils rather than typed again.
        setSettings(CollectionUtils.mapOf(
                "A3AdsManager", CollectionUtils.mapOf(
                        "A3AdmobAdsManager", CollectionUtils.mapOf(
                                "AppId", application.getResources().getString(R.string.admobAppId),
                                "BannerId", application.getResources().getString(R.string.adBannerUnitId),
                                "InterId", application.getResources().getString(R.string.adInterstitialUnitId),
                                "VideoId", application.getResources().getString(R.string.adVideoUnitId)
                        ),
                        "InterstitialFrequency", 2),
                GameContext.NAME, CollectionUtils.mapOf(
                        PlayerAccount.storageKey, CollectionUtils.mapOf(
                                "InitialScore", ExtraTimeLevel.unitScore,
                                "InitialCoins", 0,
                                "InitialLives", 4,
                                "InitialExtraTime", 4,
                                "InitialHints", 4)
                ),
                "A3NativeStoreManager", CollectionUtils.mapOf(
                        "ProductIds", productIds,
                        "Products", products,
                        "removedAdsId", ProductIdUtils.findRemoveAdsId(productIds),
                        "unlimitedPass", ProductIdUtils.findUnlimitedPassId(productIds)),
                "A3RateUsManager", CollectionUtils.mapOf("Usage", 15),
                "A3PromotionManager", CollectionUtils.mapOf("apps", apps),
                "A3NotificationManager", CollectionUtils.mapOf("notifications", Arrays.asList(
                        CollectionUtils.mapOf("time", 86400000L, "res", notRes.get(0)),
                        CollectionUtils.mapOf("time", 259200000L, "res", notRes.get(1)),
                        CollectionUtils.mapOf("time", 518400000L, "res", notRes.get(2)),
                        CollectionUtils.mapOf("time", 777600000L, "res", notRes.get(3)),
                        CollectionUtils.mapOf("time", 1036800000L, "res", notRes.get(4)),
                        CollectionUtils.mapOf("time", 1296000000L, "res", notRes.get(5)),
                        CollectionUtils.mapOf("time", 1555200000L, "res", notRes.get(6)),
                        CollectionUtils.mapOf("time", 1814400000L, "res", notRes.get(7)),
                        CollectionUtils.mapOf("time", 2073600000L, "res", notRes.get(8)),
                        CollectionUtils.mapOf("time", 2332800000L, "res", notRes.get(9)),
                        CollectionUtils.mapOf("time", 2592000000L, "res", notRes.get(10)),
                        CollectionUtils.mapOf("time", 3628800000L, "res", notRes.get(11)),
                        CollectionUtils.mapOf("time", 5011200000L, "res", notRes.get(12)),
                        CollectionUtils.mapOf("time", 7516800000L, "res", notRes.get(13)),
                        CollectionUtils.mapOf("time", 10022400000L, "res", notRes.get(14))
                ))
        ));

        // The prepare and initialize passes run only after setSettings has stored the map above. A
        // CoreException from initializeProviders is logged and printed, and the method goes on, so
        // player data, launch recording, the flag reset and fonts still happen when a provider
        // fails.
        AppCore.getConfig().prepareProviders();

        AppCore.getConfig().prepareManagers();

        try {
            AppCore.getConfig().initializeProviders();
        } catch (CoreException e) {

            FirebaseCrashlytics.getInstance().log("AppContext.initializeContext: " + e.getMessage());
            e.printStackTrace();
        }

        AppCore.getConfig().getPlayerData().initialize();

        AppCore.getRatePrefs().recordLaunch();

        // The completion-message flag is cleared each time initializeContext runs.
        PreferencesManager.getInstance().setCompletionMsgShown(false);

        // Fonts load through the provider getFontProvider returns, FontManager here, with
        // AppCore's application as the context.
        AppCore.getConfig().getFontProvider().loadFonts(AppCore.getApplication());
    }
}
