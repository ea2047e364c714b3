/*
 * Runs the level-selection screen of the spot-the-difference game: a three-page pager of level
 * grids (incomplete, active, completed) with tab buttons, a bar of buttons and an overlay menu.
 * Bar buttons and level picks start other screens with fixed request codes, and onActivityResult
 * turns the results from the level and tutorial screens back into a level launch or an
 * interstitial ad. Listeners on the shared event bus, added in registerLanguageListener and
 * removed in unregisterLanguageListener, react to level, store and ad events by reloading levels,
 * tab labels and the menu on the UI thread. Special levels open at once for ad-free players or
 * through a rewarded video whose reward carries the level id, with pendingLevel holding the level
 * from the reward until the video closes.
 */
package com.melsaro.v2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.account.GameLevelManager;
import app.ads.Reward;
import app.ads.AdsManager;
import app.event.AdEvents;
import app.event.EventData;
import app.util.NetworkUtils;
import com.melsaro.app3arabilib.core.AppState;
import app.ui.util.TintUtils;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import app.game.levels.LevelManager;
import app.game.levels.LifeManager;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.service.store.StoreManager.ProductsEvent;
import com.melsaro.app3arabilib.service.store.StoreManager.PurchaseEvent;
import com.melsaro.app3arabilib.service.store.StoreManager.RestoreEvent;
import com.melsaro.app3arabilib.service.store.StoreManager.StoreEvent;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.game.v2.A3GoogleServiceCompletionStateLevelActivity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.TutorialActivity;
import com.melsaro.shared.ui.dialogs.AllLevelsCompletedDialog;
import com.melsaro.shared.ui.dialogs.ExitDialog;
import com.melsaro.v2.core.AppResourceDownloader;
import com.melsaro.v2.core.LivesNotification;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v2.ui.dialogs.ResetLevelDialog;
import com.melsaro.v2.ui.views.LevelsGridView;
import com.melsaro.v2.ui.views.MenuView;

import java.util.ArrayList;
import java.util.List;

public class LevelsActivity extends A3GoogleServiceCompletionStateLevelActivity {

    MenuView menuView;
    ImageButton backButton;
    ImageButton profileButton;
    ImageButton settingsButton;
    ImageButton noAdsButton;
    ImageButton shareButton;
    A3RoundedButton allTab;
    A3RoundedButton activeTab;
    A3RoundedButton completedTab;

    /**
     * Guards initViews so the view lookups and click listeners are set up once, whichever of its
     * callers runs first.
     */
    private boolean viewsInitialized;
    /**
     * Special level waiting to be opened; prepareSpecialLevel sets it and openPendingLevel opens
     * and clears it, so it lives from the video reward until the video closes.
     */
    private GameLevel pendingLevel;
    /**
     * Becomes true after a failed sign-in or a Google service disconnect; nothing in this class
     * sets it back to false.
     */
    private boolean googleServiceFailed;

    @Override
    protected int getContainerId() {
        return R.id.app_levels_pager2;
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
     * Gives all five bar buttons the same bar color; onLanguageChanged runs it again after the
     * shop button's image is replaced.
     */
    private void tintBarControls(){
        TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(profileButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(settingsButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(noAdsButton, getResources().getColor(R.color.app_levels_bar_controls));
        TintUtils.tintImageButton(shareButton, getResources().getColor(R.color.app_levels_bar_controls));
    }

    /**
     * Looks up the menu, bar buttons and tabs and wires the clicks. createLevelButton, updateTabs
     * and refreshMenu call it too, so those fields are filled even if one of them runs before
     * onCreate reaches its own call; after the first call the flag turns every later call into a
     * no-op.
     */
    private void initViews(){
        if (viewsInitialized)
            return;
        menuView = findViewById(R.id.app_levels_menu);
        menuView.setup(this);

        backButton = findViewById(R.id.app_levels_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every bar button first asks isNavigationAllowed and ignores the tap when it
                // returns false.
                if (!isNavigationAllowed())
                    return;
                onBackClicked();
            }
        });

        profileButton = findViewById(R.id.app_levels_profile_btn);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed())
                    return;
                openProfile();
            }
        });

        settingsButton = findViewById(R.id.app_levels_settings_btn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed())
                    return;
                openSettings();
            }
        });

        noAdsButton = findViewById(R.id.app_levels_noads_btn);
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed())
                    return;
                onNoAdsClicked();
            }
        });

        shareButton = findViewById(R.id.app_levels_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed())
                    return;
                onShareClicked();
            }
        });

        allTab = findViewById(R.id.app_levels_tab_all);
        activeTab = findViewById(R.id.app_levels_tab_active);
        completedTab = findViewById(R.id.app_levels_tab_completed);

        viewsInitialized = true;
    }

    private void showExitDialog(){
        ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
    }

    @Override
    protected boolean keepsScreenOn() {
        return true;
    }

    @Override
    protected boolean showsBannerAd() {
        return false;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    /**
     * Reuses a cached page for this index if one exists. Otherwise pages 0 and 1 are built with
     * allCompleted set and page 2 is not, each filling its parent.
     */
    @Override
    protected com.melsaro.app3arabilib.views.activties.game.v2.LevelsGridView createLevelView(int index) {
        if (!CollectionUtils.isEmpty(levelViews) && levelViews.containsKey(index))
            return levelViews.get(index);
        boolean allCompleted = (index == 0 || index == 1);
        LevelsGridView view = new LevelsGridView(this, allCompleted);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    protected A3RoundedButton createLevelButton(int index) {
        // The tabs come from the layout rather than being built here, so the views must be looked
        // up first. Indexes 0, 1 and 2 map to the incomplete, active and completed tabs, in the
        // same order as getLevels; any other index gets null.
        initViews();
        switch (index) {
            case 0:
                return allTab;
            case 1:
                return activeTab;
            case 2:
                return completedTab;
        }
        return null;
    }

    @Override
    protected List<A3GameLevelEntity> getLevels(int index) {
        // Page 0 lists incomplete levels through the same getIncompleteLevels(true) call whose
        // size updateTabs shows, page 1 active and page 2 completed; an unknown index yields a new
        // empty list rather than null.
        switch (index) {
            case 0:
                return LevelManager.getInstance().getIncompleteLevels(true);
            case 1:
                return LevelManager.getInstance().getActiveLevels();
            case 2:
                return LevelManager.getInstance().getCompletedLevels();
        }
        return new ArrayList<>();
    }

    @Override
    public int getUnselectedSolidColor() {
        return getResources().getColor(R.color.app_levels_inactive_tab_bg);
    }

    @Override
    public int getSelectedSolidColor() {
        return getResources().getColor(R.color.app_levels_active_tab_bg);
    }

    @Override
    public int getUnselectedStrokeColor() {
        return getResources().getColor(R.color.app_levels_inactive_tab);
    }

    @Override
    public int getSelectedStrokeColor() {
        return getResources().getColor(R.color.app_levels_active_tab);
    }

    private void initAds(){
        // Video and interstitial ads start loading only after the consent request reports done,
        // and both loads are posted to the UI thread from that callback.
        AppCore.getInstance().getAds().requestConsent(new VoidCallback() {
            @Override
            public void onDone() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppCore.getInstance().getAds().loadVideoAd();
                        AppCore.getInstance().getAds().loadInterstitialAd();
                    }
                });
            }
        });
    }

    private void openProfile(){
        SoundManager.getInstance().playButtons();
        Intent intent = new Intent(this, ProfileActivity.class);
        // Request code 2005 marks the profile screen; onActivityResult has no case for it, so its
        // result only reaches the superclass.
        startActivityForResultWithTransition(intent, 2005, A3Activity.TransitionType.FADE_IN_OUT);
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return A3Activity.TransitionType.DEFAULT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().trackScreen(this, "LevelsScreen");
        initAds();
        // Views must be found before tintBarControls and onLanguageChanged, which both use
        // menuView and the bar buttons.
        initViews();
        tintBarControls();
        // Called directly so the language-dependent images, menu and tab labels are set on first
        // start, not only after a later language change.
        onLanguageChanged();
        // The pager opens on its first page; its tab is shown as the selected one from the start.
        updateSelection(0);
        SoundManager.getInstance().playBackgroundMusic();
    }

    public void onNoAdsClicked() {
        SoundManager.getInstance().playButtons();
        showShop();
    }

    /**
     * With nothing pending it does nothing; otherwise it opens the stored level and then clears
     * it, so a later video close does not open it again.
     */
    private void openPendingLevel(){
        if (pendingLevel == null)
            return;
        onLevelSelected(pendingLevel);
        pendingLevel = null;
    }

    public void showShop() {
        openShop();
    }

    public void openSettings() {
        SoundManager.getInstance().playButtons();
        Intent i = new Intent(this, GameSettingsActivity.class);
        // Settings open under request code 2004, which onActivityResult leaves to the superclass.
        startActivityForResultWithTransition(i, 2004, A3Activity.TransitionType.FADE_IN_OUT);
    }

    public void onShareClicked() {
        SoundManager.getInstance().playButtons();
        AppCore.getApplication().shareApp();
    }

    public void openShop() {
        // Without a connection the shop is not opened and a long toast says the network is
        // unavailable.
        if (!NetworkUtils.isOnline(this)) {
            showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
            return;
        }

        Intent intent = new Intent(this, ShopActivity.class);
        // The shop opens under request code 2007, also left to the superclass on return.
        startActivityForResultWithTransition(intent, 2007, A3Activity.TransitionType.FADE_IN_OUT);
    }

    protected void showError(Exception error) {
        // A null error shows nothing; otherwise the exception message is shown in a long toast.
        if (error == null)
            return;
        showToast(error.getMessage(), Toast.LENGTH_LONG);
    }

    @Override
    protected void registerLanguageListener() {
        // Besides the superclass's language listener, subscribes to fourteen event keys. Each
        // addListener here has a matching removeListener in unregisterLanguageListener, and a new
        // subscription needs its pair there too.
        super.registerLanguageListener();
        AppEvents.bus.addListener(LevelManager.LevelEventType.LEVEL_STATE_CHANGED, levelStateListener);
        AppEvents.bus.addListener(StoreEvent.PRODUCTS_LOADED, productsListener);
        AppEvents.bus.addListener(StoreEvent.PRODUCTS_LOAD_FAILED, productsListener);
        AppEvents.bus.addListener(StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.addListener(StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.addListener(StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.addListener(StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.addListener(StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
        AppEvents.bus.addListener(LevelManager.LevelEventType.SPECIAL_LEVEL_UNLOCKED, specialUnlockedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2001 is the SpotDiffActivity launch and 2006 the tutorial launch, both started from
        // onLevelSelected.
        switch (requestCode) {
            case 2001:
                // Result code 3003 from a level asks for another level. The levelId extra holds a
                // level order, and a missing intent or a value of 0 or less (the default -1
                // included) opens nothing.
                if (resultCode == 3003) {
                    if (data == null)
                        return;
                    int levelId = data.getIntExtra("levelId", -1);
                    if (levelId <= 0)
                        return;
                    openLevelByOrder(levelId);
                } else if (!showAllLevelsCompletedDialog(false) && menuView.getVisibility() != View.VISIBLE) {
                    AppCore.getInstance().getAds().showOrLoadInterstitial(true);
                }
                break;
            case 2006:
                // After the tutorial, the level picked before it is passed to openLevelByOrder,
                // with the same checks on the extra as for result 3003.
                if (data == null)
                    return;
                int levelId = data.getIntExtra("levelId", -1);
                if (levelId <= 0)
                    return;
                openLevelByOrder(levelId);
                break;
        }
    }

    /**
     * Shows the completion dialog once unless fromSettings is true. Example: with all levels
     * completed and the shown flag already set, a call with false returns false at the second
     * check. With true it skips the win sound, sets the flag again, cancels the lives notification
     * and shows the dialog. A true return keeps onActivityResult from showing an interstitial.
     */
    private boolean showAllLevelsCompletedDialog(boolean fromSettings) {
        if (!AppCore.getInstance().getGameManager().getProfileManager().isAllLevelsCompleted())
            return false;
        if (PreferencesManager.getInstance().isCompletionMsgShown() && !fromSettings)
            return false;
        if (!fromSettings)
            SoundManager.getInstance().playLevelWin();
        PreferencesManager.getInstance().setCompletionMsgShown(true);
        LivesNotification.sharedInstance().cancel();
        AllLevelsCompletedDialog dialog = new AllLevelsCompletedDialog(this);
        dialog.show();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // menuView is released after the superclass teardown; onPause and onResume below pass the
        // activity's state on to it as well.
        menuView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        menuView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuView.resumeAnimations();
    }

    @Override
    public void onBackPressed() {
        // The first back press from the grid brings the menu overlay back; only a press while the
        // menu is showing asks whether to exit.
        if (menuView.getVisibility() == View.VISIBLE) {
            showExitDialog();
        } else {
            menuView.show();
        }
    }

    public void onMenuShown() {

    }

    public void showPager() {
        viewPager.setVisibility(View.VISIBLE);
    }

    public void hidePager() {
        // GONE also frees the pager's layout space, unlike INVISIBLE.
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Runs on LEVEL_STATE_CHANGED. The work touches views, so it is posted to the UI thread, and
     * level resources are preloaded before the lists are reloaded.
     */
    protected AdEvents.AdEventListener levelStateListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppResourceDownloader.getInstance().preloadAllLevels(LevelsActivity.this);
                    refreshLevels();
                }
            });
            return false;
        }
    };

    @Override
    protected void onLanguageChanged() {
        // menuView and noAdsButton must already be set, which onCreate ensures by calling
        // initViews before this method.
        super.onLanguageChanged();
        menuView.refresh();
        switch (AppCore.getLanguage()) {
            case ENGLISH:
                noAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_noads_en));
                break;
            case ARABIC:
                noAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_noads));
                break;
            default:
                break;
        }
        noAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_shop));
        // The tint is reapplied after the shop button's image is set, and refreshLevels then
        // rebuilds the tab labels from the current language's strings.
        tintBarControls();
        refreshLevels();
    }

    /**
     * Shared by the products-loaded and products-load-failed keys and assumes the data is a
     * ProductsEvent. An error in the event is shown as a toast, and in either case the menu is
     * refreshed on the UI thread.
     */
    protected AdEvents.AdEventListener productsListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ProductsEvent event = (ProductsEvent) data;
            if (event.getError() != null)
                showError(event.getError());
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
     * listeners, it also reloads the levels and tab labels.
     */
    protected AdEvents.AdEventListener purchaseListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            PurchaseEvent event = (PurchaseEvent) data;
            if (event.getError() != null)
                showError(event.getError());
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
     * Covers local and remote restores and their failures; any error is shown as a toast and the
     * menu is refreshed.
     */
    protected AdEvents.AdEventListener restoreListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            RestoreEvent event = (RestoreEvent) data;
            if (event.getError() != null)
                showError(event.getError());
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMenu();
                }
            });
            return false;
        }
    };

    private void refreshMenu() {
        // initViews comes first so menuView is set, because listeners and refreshLevels can call
        // this at any time.
        initViews();
        menuView.refresh();
    }

    @Override
    protected void unregisterLanguageListener() {
        super.unregisterLanguageListener();
        AppEvents.bus.removeListener(LevelManager.LevelEventType.LEVEL_STATE_CHANGED, levelStateListener);
        AppEvents.bus.removeListener(StoreEvent.PRODUCTS_LOADED, productsListener);
        AppEvents.bus.removeListener(StoreEvent.PRODUCTS_LOAD_FAILED, productsListener);
        AppEvents.bus.removeListener(StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.removeListener(StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.removeListener(StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.removeListener(StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.removeListener(StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
        AppEvents.bus.removeListener(LevelManager.LevelEventType.SPECIAL_LEVEL_UNLOCKED, specialUnlockedListener);
    }

    @Override
    public boolean isAutoSignInEnabled() {
        // Auto sign-in stays on while the player has lives; with no lives it stays on only until a
        // sign-in failure or disconnect. Example: hasLives false and googleServiceFailed true
        // gives false || false = false.
        return LifeManager.getInstance().hasLives() || !googleServiceFailed;
    }

    @Override
    public void onSignInFailed(Exception error) {
        super.onSignInFailed(error);
        googleServiceFailed = true;
    }

    @Override
    public void onGoogleServiceDisconnected() {
        super.onGoogleServiceDisconnected();
        googleServiceFailed = true;
    }

    private void updateTabs() {
        initViews();
        // Each label fills a format string with the size of the same list its page shows, and the
        // app typeface is then applied to all three tabs.
        allTab.setText(String.format(getString(R.string.app_levels_tab_incomplete), LevelManager.getInstance().getIncompleteLevels(true).size()));
        activeTab.setText(String.format(getString(R.string.app_levels_tab_active), LevelManager.getInstance().getActiveLevels().size()));
        completedTab.setText(String.format(getString(R.string.app_levels_tab_completed), LevelManager.getInstance().getCompletedLevels().size()));
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);
        allTab.setTypeface(typeface);
        activeTab.setTypeface(typeface);
        completedTab.setTypeface(typeface);
    }

    @Override
    protected void refreshLevels() {
        super.refreshLevels();
        // LevelManager reloads its lists before the tab labels and menu are rebuilt from them.
        LevelManager.getInstance().reload();
        updateTabs();
        refreshMenu();
    }

    @Override
    protected ViewPager createViewPager() {
        ViewPager viewPager = new ViewPager(this);
        // The pager fills its parent, matching the level grids built in createLevelView.
        viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return viewPager;
    }

    private AdEvents.AdEventListener videoLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
            return false;
        }
    };

    /**
     * The reward must carry the key set in playSpecialLevel. With no event, no reward or no key,
     * nothing happens; otherwise the level is looked up, unlocked and kept pending until the video
     * closes.
     */
    private AdEvents.AdEventListener videoRewardedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsManager.RewardedEvent event = (AdsManager.RewardedEvent) data;
                    if (event == null || event.getReward() == null)
                        return;
                    if (!event.getReward().has("LevelView_SpecialLevelId"))
                        return;
                    int levelId = (Integer) event.getReward().get("LevelView_SpecialLevelId");
                    prepareSpecialLevel(levelId);
                }
            });
            return false;
        }
    };

    /**
     * Runs when the video closes. A level opens only if the reward step stored one, so a close
     * with no reward before it opens nothing.
     */
    private AdEvents.AdEventListener videoClosedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   openPendingLevel();
                }
            });
            return false;
        }
    };

    /**
     * When a special level is unlocked, the lists, tab labels and menu are reloaded.
     */
    private AdEvents.AdEventListener specialUnlockedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLevels();
                }
            });
            return false;
        }
    };

    public void onMenuHidden() {
    }

    /**
     * An unknown id leaves pendingLevel null and unlocks nothing; otherwise the level is stored
     * first and then unlocked.
     */
    private void prepareSpecialLevel(int specialLevelId) {
        pendingLevel = (GameLevel) LevelManager.getInstance().getLevel(specialLevelId);
        if (pendingLevel == null)
            return;
        LevelManager.getInstance().unlockSpecialLevel(specialLevelId);
    }

    public void playSpecialLevel(int specialLevelId) {
        // Ad-free players skip the video: the level is unlocked and opened at once.
        if (AppCore.getInstance().getStore().isAdFree()) {
            prepareSpecialLevel(specialLevelId);
            openPendingLevel();
            return;
        }

        // Without a ready video the level stays locked and a long toast says the video is
        // unavailable.
        if (!AppCore.getInstance().getAds().isVideoAdReady()) {
            showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
            return;
        }

        // the rewarded video carries the level id back in its reward
        Reward options = new Reward(CollectionUtils.mapOf("LevelView_SpecialLevelId", specialLevelId));

        // Opening waits for the ad events: the rewarded listener stores and unlocks the level, and
        // the closed listener opens it.
        AppCore.getInstance().getAds().showVideoAd(options);
    }

    public void showResetLevelDialog(A3GameLevelEntity lvl) {
        // The entity must be a GameLevel, or the cast throws ClassCastException.
        GameLevel level = (GameLevel) lvl;
        ResetLevelDialog resetLevelDialog = new ResetLevelDialog(this, level);
        resetLevelDialog.showAtBottom();
    }

    public void openLevelByOrder(int levelOrder) {
        // The id carried in the levelId extras is the level order, resolved through getLevel; an
        // unknown order opens nothing.
        GameLevel level = (GameLevel) LevelManager.getInstance().getLevel(levelOrder);
        if (level == null)
            return;
        onLevelSelected(level);
    }

    @Override
    public void onLevelSelected(A3GameLevelEntity currentLevel) {
        // Until the tutorial is done, picking a level opens the tutorial instead, which cannot be
        // closed. It carries the level order so that the 2006 result can open that level
        // afterwards.
        if (!AppState.get().isTutorialDone()) {
            Intent i = new Intent(this, TutorialActivity.class);
            i.putExtra("CanBeClosed", false);
            i.putExtra("levelId", currentLevel.getOrder());
            startActivityForResultWithTransition(i, 2006, A3Activity.TransitionType.FADE_IN_OUT);
        } else {
            // Otherwise the game screen starts with the level order under levelId and request code
            // 2001, whose result onActivityResult handles.
            GameLevel level = (GameLevel) currentLevel;
            Intent i = new Intent(this, SpotDiffActivity.class);
            i.putExtra("levelId", level.getOrder());
            startActivityForResultWithTransition(i, 2001, A3Activity.TransitionType.FADE_IN_OUT);
        }
    }

    /**
     * Unlike the system back key, the bar's back button always shows the menu overlay and never
     * asks to exit.
     */
    private void onBackClicked() {
        SoundManager.getInstance().playButtons();
        menuView.show();
    }
}
