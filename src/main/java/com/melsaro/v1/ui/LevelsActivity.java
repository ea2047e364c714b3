/*
 * Runs the level-selection screen: a three-page pager of level grids with matching tab buttons, a
 * menu overlay and a top bar of buttons. The base activity asks this class for tab buttons, page
 * views and level lists by page index, and LevelManager supplies those lists and the counts shown
 * on the tabs. Store, ad and level events arrive on a shared bus through listeners that are added
 * and removed in matching pairs, and each listener posts its view refresh to the main thread.
 * Special levels are unlocked either at once for ad-free players or through a rewarded video, with
 * pendingLevel carrying the chosen level from the reward event to the close event.
 */
package com.melsaro.v1.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.account.GameLevelManager;
import app.account.task.Achievement;
import app.ads.AdsManager;
import app.ads.Reward;
import app.event.AdEvents;
import app.event.EventData;
import app.util.NetworkUtils;
import com.melsaro.app3arabilib.core.AppState;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import app.ui.util.TintUtils;
import app.game.level.ExtraTimeLevel;
import app.game.level.Level;
import app.game.level.LevelManager;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.app3arabilib.views.activties.game.v1.A3GoogleServiceCompletionStateLevelActivity;
import com.melsaro.app3arabilib.views.activties.game.v1.LevelGridView;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.TutorialActivity;
import com.melsaro.shared.ui.dialogs.AllLevelsCompletedDialog;
import com.melsaro.shared.ui.dialogs.ExitDialog;
import com.melsaro.v1.core.AppNotifications;
import com.melsaro.v1.core.ThumbnailLoader;
import com.melsaro.v1.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v1.ui.dialogs.ResetLevelDialog;
import com.melsaro.v1.ui.views.LevelGridAdapter;
import com.melsaro.v1.ui.views.MenuView;

import java.util.ArrayList;
import java.util.List;

public class LevelsActivity extends A3GoogleServiceCompletionStateLevelActivity {

    /**
     * Level waiting to be started by launchPendingLevel, or null when none waits. openSpecialLevel
     * sets it and launchPendingLevel starts it and then clears it, so in the video path the reward
     * event has to arrive before the close event for the level to open.
     */
    private Level pendingLevel;

    /**
     * Fires on any level state change: thumbnails are preloaded again and the pages and tabs are
     * rebuilt, all posted to the main thread because refreshLevels updates views.
     */
    protected AdEvents.AdEventListener levelStateListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object o, AdEvents.EventKey eventKey, EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThumbnailLoader.getInstance().preloadAll(LevelsActivity.this);
                    refreshLevels();
                }
            });
            return false;
        }
    };

    /**
     * Shared by the products-loaded and products-load-failed events. An error becomes a toast, and
     * the menu is refreshed on both outcomes, so prepareNoAdsButton runs whether or not loading
     * worked.
     */
    protected AdEvents.AdEventListener productsListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object o, AdEvents.EventKey eventKey, EventData out) {
            StoreManager.ProductsEvent productsResult = (StoreManager.ProductsEvent) out;
            if (productsResult.getError() != null)
                showError(productsResult.getError());

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMenu();
                }
            });
            return false;
        }
    };

    /**
     * Handles purchased, canceled and failed purchases alike. Unlike the products and restore
     * listeners, it also rebuilds the level pages after refreshing the menu.
     */
    protected AdEvents.AdEventListener purchaseListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object o, AdEvents.EventKey eventKey, EventData out) {
            StoreManager.PurchaseEvent result = (StoreManager.PurchaseEvent) out;
            if (result.getError() != null)
                showError(result.getError());

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMenu();
                    refreshLevels();
                }
            });
            return false;
        }
    };

    /**
     * Covers local and remote restores, whether they succeed or fail. Only the menu is refreshed,
     * not the level pages.
     */
    protected AdEvents.AdEventListener restoreListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object o, AdEvents.EventKey eventKey, EventData out) {
            StoreManager.RestoreEvent result = (StoreManager.RestoreEvent) out;
            if (result.getError() != null)
                showError(result.getError());

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMenu();
                }
            });
            return false;
        }
    };

    private AdEvents.AdEventListener videoLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object o, AdEvents.EventKey eventKey, EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            return false;
        }
    };

    /**
     * Rewards without the special-level key are ignored, so rewards from other video requests pass
     * through untouched. The id comes from the map built in unlockSpecialLevel, where it was
     * stored as an int, which is what the cast relies on. openSpecialLevel only unlocks the level
     * and remembers it; starting it waits for the close event.
     */
    private AdEvents.AdEventListener videoRewardedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData arguments) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsManager.RewardedEvent rewardedEvent = (AdsManager.RewardedEvent) arguments;
                    if (!rewardedEvent.getReward().has("LevelView_SpecialLevelId"))
                        return;
                    int id = (int) rewardedEvent.getReward().get("LevelView_SpecialLevelId");
                    openSpecialLevel(id);
                }
            });

            return false;
        }
    };

    /**
     * Starts the level, if any, that the reward listener left in pendingLevel, once the video has
     * closed.
     */
    private AdEvents.AdEventListener videoClosedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData arguments) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    launchPendingLevel();
                }
            });

            return false;
        }
    };

    /**
     * Rebuilds pages and tabs after a special level is unlocked, so the grids are built from the
     * updated lists.
     */
    private AdEvents.AdEventListener specialLevelListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey eventKey, EventData arguments) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });

            return false;
        }
    };
    /**
     * Guards initViews so the view lookups and click listeners are set up only once, however many
     * callers trigger it.
     */
    private boolean viewsInitialized;

    /**
     * Tab colours for the normal and selected states. They are read from resources on every call.
     */
    @Override
    public int getNormalColor() {
        return getResources().getColor(R.color.app_levels_inactive_tab_bg);
    }

    @Override
    public int getSelectedColor() {
        return getResources().getColor(R.color.app_levels_active_tab_bg);
    }

    @Override
    public int getNormalTextColor() {
        return getResources().getColor(R.color.app_levels_inactive_tab);
    }

    @Override
    public int getSelectedTextColor() {
        return getResources().getColor(R.color.app_levels_active_tab);
    }

    /**
     * The field is cleared after the level starts, so a later close event does not open the same
     * level again.
     */
    private void launchPendingLevel() {
        if (pendingLevel != null) {
            onLevelSelected(pendingLevel);
            pendingLevel = null;
        }
    }

    /**
     * initViews runs first so menuView is bound, whichever path calls this first.
     */
    private void refreshMenu() {
        initViews();
        menuView.prepareNoAdsButton();
    }

    /**
     * Each label's count comes from the same LevelManager query that getLevels uses for that page:
     * page 0 uses getLevels(true), page 1 available levels and page 2 pending levels. For example,
     * with 12 available levels the active tab's format string receives 12.
     */
    private void updateTabs() {
        initViews();
        allTab.setText(String.format(getString(R.string.app_levels_tab_incomplete), LevelManager.getInstance().getLevels(true).size()));
        activeTab.setText(String.format(getString(R.string.app_levels_tab_active), LevelManager.getInstance().getAvailableLevels().size()));
        completedTab.setText(String.format(getString(R.string.app_levels_tab_completed), LevelManager.getInstance().getPendingLevels().size()));
        Typeface tf = AppCore.getInstance().getFonts().getTypeface(this);
        allTab.setTypeface(tf);
        activeTab.setTypeface(tf);
        completedTab.setTypeface(tf);
    }

    /**
     * All five bar buttons get the same bar colour. This runs again from onLanguageChanged after
     * the no-ads button's image has been replaced.
     */
    private void tintControls() {
        TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(profileButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(settingsButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(noAdsButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(shareButton, getResources().getColor(R.color.app_levels_bar_controls));
    }

    /**
     * These fields are bound once by initViews and stay null until it runs, so every method that
     * uses them either calls initViews first or runs after onCreate has called it.
     */
    MenuView menuView;
    ImageButton backButton;
    ImageButton profileButton;
    ImageButton settingsButton;
    ImageButton noAdsButton;
    ImageButton shareButton;

    A3RoundedButton allTab;
    A3RoundedButton activeTab;
    A3RoundedButton completedTab;

    private void initViews() {
        if (viewsInitialized)
            return;

        menuView = findViewById(R.id.app_levels_menu);
        menuView.setup(this);

        backButton = findViewById(R.id.app_levels_back_btn);
        // Back does not leave the screen. Like the other four bar buttons, it ignores taps while
        // isNavigationAllowed is false; otherwise it shows the menu overlay through exitMenu.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                exitMenu();
            }
        });
        profileButton = findViewById(R.id.app_levels_profile_btn);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                openProfile();
            }
        });

        settingsButton = findViewById(R.id.app_levels_settings_btn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                openSettings();
            }
        });

        noAdsButton = findViewById(R.id.app_levels_noads_btn);
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                openNoAds();
            }
        });

        shareButton = findViewById(R.id.app_levels_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                shareApp();
            }
        });

        allTab = findViewById(R.id.app_levels_tab_all);
        activeTab = findViewById(R.id.app_levels_tab_active);
        completedTab = findViewById(R.id.app_levels_tab_completed);

        viewsInitialized = true;
    }

    /**
     * Auto sign-in follows whether the player has signed in before.
     */
    @Override
    public boolean shouldAutoSignIn() {
        return ExtraTimeLevel.getInstance().isSignedIn();
    }

    @Override
    protected int getPagerId() {
        return R.id.app_levels_pager2;
    }

    private void showExitDialog() {
        new ExitDialog(this).show();
    }

    /**
     * Interstitial and video ads load only after the consent request calls back, and the loading
     * is then posted to the main thread.
     */
    private void loadAdsAfterConsent() {
        AppCore.getInstance().getAds().requestConsent(new VoidCallback() {
            @Override
            public void onDone() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppCore.getInstance().getAds().loadInterstitialAd();
                        AppCore.getInstance().getAds().loadVideoAd();
                    }
                });
            }
        });
    }

    /**
     * Marks levelId as unlocked and remembers it for launchPendingLevel. An unknown id leaves
     * pendingLevel null and unlocks nothing. This method never starts the level itself.
     */
    private void openSpecialLevel(int levelId) {
        pendingLevel = (Level) LevelManager.getInstance().getLevel(levelId);
        if (pendingLevel == null)
            return;

        LevelManager.getInstance().unlockSpecialLevel(levelId);
    }

    /**
     * onActivityResult has no case for request 2005, so returning from the profile gets only the
     * base class handling.
     */
    private void openProfile() {
        SoundManager.getInstance().playButtons();
        startActivityForResultWithTransition(new Intent(this, ProfileActivity.class), 2005, TransitionType.FADE_IN_OUT);
    }

    /**
     * Shows the all-levels-completed dialog at most once unless force is true. The flag is stored
     * before the dialog appears, so reopening the screen will not repeat it. Returns false
     * whenever billing is not ready or some level is not completed, even when forced.
     */
    private boolean showAllLevelsCompletedIfNeeded(boolean force) {
        if (!AppCore.getInstance().getStore().isReady())
            return false;

        if (!LevelManager.getInstance().isAllLevelsDone())
            return false;

        if (PreferencesManager.getInstance().isCompletionMsgShown() && !force)
            return false;

        // The crowd sound plays only when the dialog appears on its own, not when it is forced.
        if (!force)
            SoundManager.getInstance().playRightCrowd();

        PreferencesManager.getInstance().setCompletionMsgShown(true);
        // Notifications are scheduled each time the dialog is shown, forced or not.
        AppNotifications.getInstance().scheduleNotifications();

        new AllLevelsCompletedDialog(this).show();

        return true;
    }

    private void exitMenu() {
        SoundManager.getInstance().playButtons();
        menuView.showMenu();
    }

    /**
     * Until the tutorial is done, any selected level goes to the tutorial under request 2006 with
     * its order as levelId. onActivityResult then opens whichever id the tutorial returns, through
     * openLevelById. Once the tutorial is done, the level's activity starts directly under request
     * 2001 with the level's order.
     */
    @Override
    public void onLevelSelected(Achievement achievement) {

        if (!AppState.get().isTutorialDone()) {

            Intent intent = new Intent(this, TutorialActivity.class);
            intent.putExtra("CanBeClosed", false);
            intent.putExtra("levelId", achievement.getOrder());
            startActivityForResultWithTransition(intent, 2006, TransitionType.FADE_IN_OUT);

        } else {

            Level level = (Level) achievement;
            Intent intent = new Intent(this, SpotDiffActivity.class);
            intent.putExtra("levelId", level.getOrder());
            startActivityForResultWithTransition(intent, 2001, TransitionType.FADE_IN_OUT);
        }
    }

    public void showLevelDialog(Achievement achievement) {
        new ResetLevelDialog(this, achievement).show();
    }

    /**
     * Ids that LevelManager does not know are ignored.
     */
    public void openLevelById(int levelId) {
        Level level = (Level) LevelManager.getInstance().getLevel(levelId);
        if (level == null)
            return;

        onLevelSelected(level);
    }

    /**
     * Pages 0 and 1 (incomplete and active) show the all-levels-completed text when empty. A page
     * that already has a cached view reuses it instead of building a new adapter.
     */
    @Override
    protected LevelGridView createLevelView(int index) {
        if (CollectionUtils.isEmpty(levelViews) || !levelViews.containsKey(index)) {
            boolean completedTextWhenEmpty = (index == 0 || index == 1);
            LevelGridAdapter adapter = new LevelGridAdapter(this, completedTextWhenEmpty);
            adapter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            return adapter;
        } else {

            return levelViews.get(index);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_levels;
    }

    /**
     * The levels layout is shared by v1 and v2, so it names the menu by its simple class name;
     * this screen builds its own generation's menu.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("MenuView".equals(name))
            return new MenuView(context, attrs);
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Page indices 0, 1 and 2 map to the three tab buttons, and any other index gets null.
     * initViews runs first so the tab fields are set, whichever caller comes first.
     */
    @Override
    protected A3RoundedButton createButton(int index) {
        initViews();

        switch (index) {
            case 0: {
                return allTab;
            }
            case 1: {
                return activeTab;
            }
            case 2: {
                return completedTab;
            }
        }

        return null;
    }

    /**
     * An index outside 0 to 2 gets an empty list rather than null.
     */
    @Override
    protected List<Achievement> getLevels(int index) {
        List<Achievement> data;

        switch (index) {
            case 0:
                data = LevelManager.getInstance().getLevels(true);
                break;
            case 1:
                data = LevelManager.getInstance().getAvailableLevels();
                break;
            case 2:
                data = LevelManager.getInstance().getPendingLevels();
                break;
            default:
                data = new ArrayList<>();
                break;
        }

        return data;
    }

    /**
     * The base class rebuilds the pages first. refreshAvailable then runs before updateTabs, so
     * the active tab's count is read from the freshly recomputed available list.
     */
    @Override
    public void refreshLevels() {
        super.refreshLevels();
        LevelManager.getInstance().refreshAvailable();
        updateTabs();
        refreshMenu();
    }

    @Override
    protected ViewPager createPager() {
        ViewPager pager = new ViewPager(this);
        pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return pager;
    }

    @Override
    protected boolean canGoBack() {
        return false;
    }

    @Override
    public TransitionType getTransitionType() {
        return TransitionType.DEFAULT;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    protected boolean shouldShowSignInError() {
        return false;
    }

    /**
     * Plays the button sound, then opens the shop only if the device is online.
     */
    public void openNoAds() {
        SoundManager.getInstance().playButtons();
        openShop();
    }

    /**
     * Request 2001 returns from a level. Result 3003 asks for another level, named by the levelId
     * extra, and a missing extra reads as -1 and is ignored. Any other result first tries the
     * completion dialog, and showOrLoadInterstitial is called only if that dialog was not shown
     * and the menu is hidden, so one return never brings both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2001: {
                if (resultCode == 3003) {
                    int levelId = data.getIntExtra("levelId", -1);
                    if (levelId == -1)
                        return;

                    openLevelById(levelId);
                } else {
                    if (!showAllLevelsCompletedIfNeeded(false) && menuView.getVisibility() != View.VISIBLE)
                        AppCore.getInstance().getAds().showOrLoadInterstitial(true);
                }
                break;
            }
            // Returning from the tutorial opens the level whose id it returns, the same way as the
            // 3003 case.
            case 2006: {
                int levelId = data.getIntExtra("levelId", -1);
                if (levelId == -1)
                    return;

                openLevelById(levelId);
                break;
            }
        }
    }

    /**
     * Back shows the exit dialog only while the menu is visible. Otherwise it shows the menu again.
     */
    @Override
    public void onBackPressed() {
        if (menuView.getVisibility() == View.VISIBLE)
            showExitDialog();
        else
            menuView.showMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before tintControls and onLanguageChanged because both use the bar
        // buttons and menuView. onLanguageChanged also makes the first refreshLevels call, which
        // fills the pages and tab labels.
        super.onCreate(savedInstanceState);

        AnalyticsTracker.getInstance().trackScreen(this, "LevelsScreen");
        loadAdsAfterConsent();
        initViews();
        tintControls();
        onLanguageChanged();
        // The pager opens on its first page; its tab is shown as the selected one from the start.
        onPageSelected(0);

        SoundManager.getInstance().playBackgroundMusic();
    }

    /**
     * The menu view is detached after the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        menuView.detach();
    }

    /**
     * The menu view follows the activity lifecycle, pausing with it; on each resume its intro
     * animations play again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        menuView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        menuView.playIntroAnimations();
    }

    /**
     * Only the pager changes visibility here.
     */
    public void showLevels() {
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Menu texts, bar tint and levels are all refreshed, so the tab labels formatted in updateTabs
     * pick up the new language's strings.
     */
    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();

        menuView.updateTexts();

        switch (AppCore.getLanguage()) {
            case ARABIC: {
                noAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_noads));
                break;
            }
            case ENGLISH: {
                noAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_noads_en));
                break;
            }
        }
        noAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_shop));
        tintControls();
        refreshLevels();
    }

    /**
     * GONE removes the pager from layout as well as hiding it.
     */
    public void hideLevels() {
        pager.setVisibility(View.GONE);
    }

    /**
     * Store, ad and level listeners are attached in the language-listener hooks, so they are added
     * and removed at the same moments the base class uses for language changes. Every add here has
     * a matching remove below, with the same key and listener instance.
     */
    @Override
    protected void registerLanguageListener() {
        super.registerLanguageListener();

        AppEvents.bus.addListener(LevelManager.GameEvent.LEVEL_STATE_CHANGED, levelStateListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOADED, productsListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, productsListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
        AppEvents.bus.addListener(LevelManager.GameEvent.SPECIAL_LEVEL_UNLOCKED, specialLevelListener);
    }

    @Override
    protected void unregisterLanguageListener() {
        super.unregisterLanguageListener();

        AppEvents.bus.removeListener(LevelManager.GameEvent.LEVEL_STATE_CHANGED, levelStateListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOADED, productsListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, productsListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
        AppEvents.bus.removeListener(LevelManager.GameEvent.SPECIAL_LEVEL_UNLOCKED, specialLevelListener);
    }

    public void openShop() {
        openShopIfOnline();
    }

    public void hookBeforeStart() {

    }

    public void hookAfterStop() {

    }


    /**
     * onActivityResult has no case for request 2004, so returning from settings gets only the base
     * class handling.
     */
    public void openSettings() {
        SoundManager.getInstance().playButtons();
        startActivityForResultWithTransition(new Intent(this, GameSettingsActivity.class), 2004, TransitionType.FADE_IN_OUT);
    }

    public void shareApp() {
        SoundManager.getInstance().playButtons();
        AppCore.getApplication().shareApp();
    }

    /**
     * When offline, a long toast is shown and nothing opens. onActivityResult has no case for
     * request 2007.
     */
    public void openShopIfOnline() {
        if (!NetworkUtils.isOnline(this)) {
            showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
            return;
        }

        startActivityForResultWithTransition(new Intent(this, ShopActivity.class), 2007, TransitionType.FADE_IN_OUT);
    }

    /**
     * A null error is ignored; otherwise the exception's message is shown as a long toast.
     */
    protected void showError(Exception e) {
        if (e == null)
            return;

        showToast(e.getMessage(), Toast.LENGTH_LONG);
    }

    /**
     * There are three outcomes. Ad-free players get the level unlocked and started at once. If no
     * video ad is ready, a toast is shown and nothing changes. Otherwise a rewarded video is
     * shown, carrying the id under the key the reward listener looks for. For example, with id 7,
     * no ad-free purchase and a ready video, the reward listener calls openSpecialLevel(7) and the
     * close listener then starts level 7.
     */
    public void unlockSpecialLevel(int levelId) {
        if (AppCore.getInstance().getStore().isAdFree()) {
            openSpecialLevel(levelId);
            launchPendingLevel();
            return;
        }

        if (!AppCore.getInstance().getAds().isVideoAdReady()) {
            showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
            return;
        }

        AppCore.getInstance().getAds().showVideoAd(new Reward(CollectionUtils.mapOf("LevelView_SpecialLevelId", levelId)));
    }
}
