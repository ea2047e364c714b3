/*
 * Runs one spot-the-difference level on screen: it picks a level, builds a SpotDiffGame for it,
 * downloads the level behind a downloading view, and then fades in the play area and starts the
 * game. Selection and hint events from the shared bus are posted to the UI thread. There, hits,
 * misses and hints disable play-area input while their animation runs. Rewarded video ads work in
 * two steps: the rewarded event only records a pending hint, continue level or special level, and
 * the closed event applies it. refreshHintUi recomputes what the hint button does from VIP status,
 * hint count and ad availability.
 */
package com.melsaro.v1.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.PlayerAccount;
import app.account.task.Achievement;
import app.ads.Reward;
import app.ads.AdsManager;
import app.event.AdEvents;
import app.event.EventData;
import app.util.NetworkUtils;
import app.ui.util.TintUtils;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.callbacks.SimpleCallback;
import app.callbacks.VoidCallback;
import app.game.level.ExtraTimeLevel;
import app.game.level.LevelManager;
import app.game.spotdiff.SpotDiffGame;
import app.game.spotdiff.SpotDiffPuzzle;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.game.A3GoogleServiceActivity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.app3arabilib.views.colorable.A3GradientView;
import com.melsaro.app3arabilib.views.colorable.A3SolidView;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v1.spotdiff.ui.gameend.GameEndDialog;
import com.melsaro.v1.spotdiff.ui.views.BaseDiffCounterView;
import com.melsaro.v1.spotdiff.ui.views.DiffCounterView;
import com.melsaro.v1.spotdiff.ui.views.PuzzleImageView;
import com.melsaro.v1.spotdiff.ui.views.SpecialDiffCounterView;
import com.melsaro.v1.spotdiff.ui.views.SpotDiffGameAnimationLayer;
import com.melsaro.v1.spotdiff.ui.views.SpotDiffLevelDownloadingView;
import com.melsaro.v1.spotdiff.ui.views.SpotDiffPlayAreaView;
import com.melsaro.v1.ui.ShopActivity;
import com.melsaro.v1.ui.dialogs.RateUsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Core gameplay screen. It connects the SpotDiffPlayAreaView (the images),
 * the SpotDiffGameAnimationLayer (the particle effects) and the GameEndDialog.
 *
 * - Reacts to "Correct Selection" or "Wrong Selection" events to trigger the
 *   animation layer.
 * - Shows the downloading view while the current level is being downloaded.
 */
public class SpotDiffActivity extends A3GoogleServiceActivity {
    /**
     * The four things the hint button can do; refreshHintUi stores one in hintAction and
     * onHintButtonClick dispatches on it.
     */
    private enum HintAction {RATEUS, VIDEOAD, SHOP, SHOWHINT}

    private RateUsDialog rateUsDialog;
    /**
     * Game engine for the current level, replaced by a new SpotDiffGame on every loadLevel; hint
     * requests, the finish check and the diff counter all read from it.
     */
    private SpotDiffGame gameModel;
    /**
     * Level being played; loadLevel reads its order to fetch the same level again when
     * restartCurrent is set.
     */
    private SpotDiffPuzzle level;

    private ConstraintLayout rootLayout;
    private A3GradientView gameBackground;

    private A3SolidView topBarBackground;
    private A3SolidView toolBarBackground;

    private ImageButton backButton;
    private ImageButton themeButton;

    private ConstraintLayout diffCounterContainer;
    private BaseDiffCounterView diffCounterView;
    /**
     * Life icons in bindViews order; an icon's index is compared against the life count in
     * updateLifeIcons and chosen by getLifeIcon.
     */
    private List<ImageView> lifeIcons;

    /**
     * Package-private so LifeAnimationRunnable and HintAnimationListener can re-enable input after
     * their animations.
     */
    SpotDiffPlayAreaView playArea;
    private ImageButton zoomButton;
    private ConstraintLayout toolBar;
    private Button hintButton;
    /**
     * Package-private because HintAnimationRunnable passes it to the animation layer as the hint
     * animation's target.
     */
    ImageView hintIcon;
    private A3RoundedButton hintCountButton;
    private ConstraintLayout hintAdView;
    private ImageView hintAdButton;

    /**
     * Package-private so HintAnimationRunnable can start the hint animation on it.
     */
    SpotDiffGameAnimationLayer animationLayer;
    private RelativeLayout downloadingContainer;

    /**
     * Set once bindViews has run, so a second call neither looks up the views nor attaches the
     * click listeners again.
     */
    private boolean initialized;
    /**
     * Hints granted by a rewarded video, held until the ad closes; 0 means nothing is pending.
     */
    private int pendingHints;
    /**
     * Level to restart after a continue reward or an ad-free continue; null when none is pending.
     */
    private SpotDiffPuzzle pendingContinueLevel;
    /**
     * Special level granted by a reward, applied when the ad closes; null when none is pending.
     */
    private SpotDiffPuzzle pendingSpecialLevel;

    /**
     * Most recent end-of-level dialog; the continue paths dismiss it before reloading.
     */
    private GameEndDialog gameEndDialog;
    /**
     * Set by refreshHintUi; while it is still null, onHintButtonClick matches no branch and does
     * nothing.
     */
    private HintAction hintAction;
    /**
     * Non-null only while a download view sits in the container; toggleThemeMode and onDestroy
     * check it.
     */
    private SpotDiffLevelDownloadingView levelDownloadingView;


    /**
     * Both CORRECT_SELECTION and WRONG_SELECTION come to this listener. onSelection uses
     * event.hasDiffName() to tell a hit from a miss.
     */
    private AdEvents.AdEventListener selectionListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            final SpotDiffGame.SelectionEvent event = (SpotDiffGame.SelectionEvent) eventData;
            // onSelection changes views, so it is posted to the UI thread instead of running where
            // the bus delivers the event; the typed event is cast first so the runnable captures
            // it.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSelection(event);
                }
            });
            return true;
        }
    };

    /**
     * Registered for HINTS_CHANGED; redoes the hint count and the button action on the UI thread.
     */
    private AdEvents.AdEventListener hintsChangedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("SetTextI18n")
                public void run() {
                    refreshHintUi();
                }
            });
            return true;
        }
    };

    private AdEvents.AdEventListener livesChangedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;
        }
    };

    private AdEvents.AdEventListener extraTimeChangedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;
        }
    };

    /**
     * Registered for HINT_SHOW; hands the HintEvent to onHintShown on the UI thread, which starts
     * the zoom-reset-then-animate chain.
     */
    private AdEvents.AdEventListener hintShowListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            final SpotDiffGame.HintEvent event = (SpotDiffGame.HintEvent) eventData;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("SetTextI18n")
                public void run() {
                    onHintShown(event);
                }
            });
            return true;
        }
    };

    /**
     * Registered for both PRODUCTS_LOADED and PRODUCTS_LOAD_FAILED; an event carrying an error is
     * shown as a long toast through showStoreError.
     */
    protected AdEvents.AdEventListener productsLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            final StoreManager.ProductsEvent event = (StoreManager.ProductsEvent) eventData;
            if (event.getError() != null) {
                showStoreError(event.getError());
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            return false;
        }
    };

    /**
     * Shared by the purchased, canceled and failed purchase events; only an error on the event
     * produces visible output, a toast with its message.
     */
    protected AdEvents.AdEventListener purchaseListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            final StoreManager.PurchaseEvent event = (StoreManager.PurchaseEvent) eventData;
            if (event.getError() != null) {
                showStoreError(event.getError());
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            return false;
        }
    };

    /**
     * Handles local and remote restore results alike; as with purchases, only the error path shows
     * anything.
     */
    protected AdEvents.AdEventListener restoreListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            final StoreManager.RestoreEvent event = (StoreManager.RestoreEvent) eventData;
            if (event.getError() != null) {
                showStoreError(event.getError());
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            return false;
        }
    };

    /**
     * A newly loaded video ad can switch the empty-hints button from SHOP to VIDEOAD, so the hint
     * UI is refreshed.
     */
    private AdEvents.AdEventListener videoAdLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshHintUi();
                }
            });
            return false;
        }
    };

    /**
     * Only records the reward; videoAdClosedListener applies it. The keys are tested in the order
     * special level, continue level, hint, so a reward holding several keys sets only the first
     * one found. The Integer casts match the ints put in by openSpecialLevel, continueWithVideoAd
     * and showHintVideoAd.
     */
    private AdEvents.AdEventListener videoAdRewardedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsManager.RewardedEvent rewarded = (AdsManager.RewardedEvent) eventData;

                    if (rewarded.getReward().has("GameView_SpecialLevelId")) {
                        int levelId = (Integer) rewarded.getReward().get("GameView_SpecialLevelId");
                        setPendingSpecialLevel(levelId);
                    } else if (rewarded.getReward().has("GameView_ContinueLevelId")) {
                        int levelId = (Integer) rewarded.getReward().get("GameView_ContinueLevelId");
                        setPendingContinueLevel(levelId);
                    } else if (rewarded.getReward().has("GameView_GetHint")) {
                        int hints = (Integer) rewarded.getReward().get("GameView_GetHint");
                        setPendingHints(hints);
                    }
                }
            });
            return false;
        }
    };

    /**
     * Applies at most one pending reward per close: special level first, then continue, then
     * hints. The apply methods clear their pending field, so a later close does not repeat the
     * reward. With nothing pending, the hint UI is refreshed, because ad availability may have
     * changed.
     */
    private AdEvents.AdEventListener videoAdClosedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(@Nullable Object src, AdEvents.EventKey eventKey, final EventData eventData) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingSpecialLevel != null) {
                        continueWithSpecialLevel();
                    } else if (pendingContinueLevel != null) {
                        continueWithPendingLevel();
                    } else if (pendingHints != 0) {
                        applyPendingHints();

                        com.melsaro.shared.core.AdsManager.getInstance().resetCooldown();
                    } else {
                        refreshHintUi();
                    }
                }
            });
            return false;
        }
    };

    /**
     * Every successful loadLevel ends here; the play area stays hidden until the download view
     * reports success and startPlaying runs.
     */
    private void downloadCurrentLevel() {
        // download the level
        showLevelDownloading(level);
    }

    /**
     * Submits the score before building a fresh dialog for the current level; the field then holds
     * the newest dialog, which the continue paths dismiss.
     */
    private void showGameEndDialog() {
        // show the level dialog
        submitScore();

        gameEndDialog = new GameEndDialog(this, level);
        gameEndDialog.showLayout();
    }

    /**
     * Locks input and, for VIP players only, dims the hint icon. The hint animation waits until
     * resetZoom reports done through HintAnimationCallback; after that, input comes back only
     * through HintAnimationListener.onNegative.
     */
    private void onHintShown(SpotDiffGame.HintEvent hint) {
        playArea.disableInput();
        showHintIconInactive();

        playArea.resetZoom(new HintAnimationCallback(this, hint));
    }

    /**
     * Shows the play area at alpha 0 and fades it to 1 over 500 ms. Input is enabled only when the
     * fade ends, and the callback is posted to the UI thread after that, so startPlaying starts
     * the game on a fully visible board. A null callback is allowed.
     */
    private void fadeInPlayArea(final VoidCallback callback) {
        playArea.setVisibility(View.VISIBLE);
        playArea.setAlpha(0f);

        playArea.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playArea.enableInput();

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onDone();
                    }
                });
            }
        });
    }

    /**
     * Clears the pending level first so that a repeated call returns at the guard. restartLevel
     * runs before the reload, which goes through loadLevel's restartCurrent branch: it fetches the
     * current level again by its order and builds a new SpotDiffGame.
     */
    private void continueWithPendingLevel() {
        if (pendingContinueLevel == null) return;

        pendingContinueLevel = null;

        // Dismissed before the reload so the ended level's dialog does not stay over the new game.
        if (gameEndDialog != null) gameEndDialog.dismiss();

        LevelManager.getInstance().restartLevel(level);
        reloadLevel(false, false, true);
    }

    /**
     * Adds the granted hints to ExtraTimeLevel, zeroes the pending count, and then asks the game
     * to show a hint at once, with no further button press.
     */
    private void applyPendingHints() {
        if (pendingHints == 0) return;

        ExtraTimeLevel.getInstance().addHints(pendingHints);
        pendingHints = 0;


        getGame().showHint();
    }

    /**
     * Clears the pending special level and dismisses the end dialog, then reloads with advance set
     * and includeSpecial false, so loadLevel calls getNextLevel(false).
     */
    private void continueWithSpecialLevel() {
        if (pendingSpecialLevel == null) return;

        pendingSpecialLevel = null;
        if (gameEndDialog != null) gameEndDialog.dismiss();

        reloadLevel(true, false, false);
    }

    // switches the colour theme, only while the play area accepts input and no download is shown
    private void toggleThemeMode() {
        if (playArea.isInputEnabled() && levelDownloadingView == null) {
            PreferencesManager.getInstance().toggleTheme();
            applyColors();
            playArea.applyTheme();
        }
    }

    /**
     * Redraws the counter's stars from the puzzle held by the game model; runs on load and after
     * each found animation.
     */
    private void refreshDiffCounter() {
        diffCounterView.updateStars((SpotDiffPuzzle) gameModel.getAchievement());
    }

    /**
     * VIP players always get SHOWHINT, with the count and ad views hidden. Non-VIP players with
     * more than 0 hints get SHOWHINT with the count shown. With 0 or fewer hints they get the
     * first that applies of RATEUS (rate-us hint not yet used), VIDEOAD (video ad available) or
     * SHOP, with the ad view shown and the count hidden. Example: 0 hints, rate-us already used
     * and no video ad gives SHOP.
     */
    private void refreshHintUi() {
        if(!AppCore.getInstance().getStore().isVip()) {
            int hints=ExtraTimeLevel.getInstance().getHints();
            // Formats with Locale.ENGLISH so the number conversions in the count string do not
            // follow the device locale.
            hintCountButton.setText(String.format(Locale.ENGLISH,getResources().getString(R.string.app_game_hint_count),hints));

            if (hints <= 0) {
                hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint_inactive));
                if (!PreferencesManager.getInstance().isRateUsHintUsed()) {
                    // show 'Rate Us'
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_rate));
                    hintAdView.setVisibility(View.VISIBLE);
                    hintAction = HintAction.RATEUS;
                } else if (com.melsaro.shared.core.AdsManager.getInstance().isVideoAdAvailable()) {
                    // show 'Get Video Ad' if exists
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_ad));
                    hintAdView.setVisibility(View.VISIBLE);
                    hintAction = HintAction.VIDEOAD;
                }  else {
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_shop));
                    hintAdView.setVisibility(View.VISIBLE);
                    hintAction = HintAction.SHOP;
                }
                hintCountButton.setVisibility(View.GONE);
            } else {
                hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint));

                hintAdView.setVisibility(View.GONE);
                hintCountButton.setVisibility(View.VISIBLE);
                hintAction = HintAction.SHOWHINT;
            }
        } else {
            hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint));

            hintAdView.setVisibility(View.GONE);
            hintCountButton.setVisibility(View.GONE);
            hintAction = HintAction.SHOWHINT;
        }
    }

    /**
     * Shows the first lives icons and hides the rest through alpha, so the layout does not shift.
     * Example: lives = 3 makes the test i <= 2, so icons 0 to 2 show and icons 3 and 4 hide. lives
     * = 0 hides all of them, and any value at or above the list size shows all of them.
     */
    final void updateLifeIcons(int lives) {
        int i=0;
        for(ImageView lifeIcon : lifeIcons) {
            if(i<= lives-1) lifeIcon.setAlpha(1f);
            else lifeIcon.setAlpha(0f);
            ++i;
        }
    }

    /**
     * The icon offers the opposite action: zoom-out while the board is not zoomed out, zoom-in
     * once it is. Called from the zoom listener set in startPlaying.
     */
    private void updateZoomIcon() {
        if (!playArea.isZoomedOut()) {
            zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.app_zoomout));
        } else {
            zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.app_zoomin));

        }
    }

    /**
     * Returns early while input is off. This also blocks a second tap during a zoom, because input
     * stays disabled until the zoom's callback re-enables it on the UI thread. Both directions use
     * the same fixed coordinates.
     */
    private void toggleZoom() {
        if (!playArea.isInputEnabled()) return;

        SoundManager.getInstance().playButtons();
        if (!playArea.isZoomedOut()) {
            playArea.disableInput();


            playArea.zoomOut(540.f, 432.f, new VoidCallback() {

                @Override
                public void onDone() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playArea.enableInput();
                        }
                    });
                }
            });
        } else {
            playArea.disableInput();

            playArea.zoomIn(540.f, 432.f, new VoidCallback() {
                @Override
                public void onDone() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playArea.enableInput();
                        }
                    });
                }
            });
        }
    }

    /**
     * Must run after setContentView and before loadLevel, which uses playArea, animationLayer, the
     * counter container and the life icons. The back, theme, zoom and hint buttons each check
     * isNavigationAllowed before acting.
     */
    private void bindViews() {
        if (initialized) return;

        rootLayout = findViewById(R.id.app_game_root);
        gameBackground = findViewById(R.id.app_game_bg);
        topBarBackground = findViewById(R.id.app_game_top_bar_bg);
        toolBarBackground = findViewById(R.id.app_game_tool_bar_bg);
        backButton = findViewById(R.id.app_game_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) return;

                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });

        themeButton = findViewById(R.id.app_game_theme_btn);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;

                SoundManager.getInstance().playButtons();
                toggleThemeMode();
            }
        });

        diffCounterContainer = findViewById(R.id.app_game_diff_counter_container);
        zoomButton = findViewById(R.id.app_game_zoom);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) return;

                toggleZoom();
            }
        });

        // Order matters: icon1 is index 0, so updateLifeIcons fills from icon1 onward and
        // getLifeIcon(n) returns icon n+1.
        lifeIcons=new ArrayList<>();
        lifeIcons.add((ImageView)findViewById(R.id.app_game_life_icon1));
        lifeIcons.add((ImageView)findViewById(R.id.app_game_life_icon2));
        lifeIcons.add((ImageView)findViewById(R.id.app_game_life_icon3));
        lifeIcons.add((ImageView)findViewById(R.id.app_game_life_icon4));
        lifeIcons.add((ImageView)findViewById(R.id.app_game_life_icon5));

        playArea = findViewById(R.id.app_game_play_area);
        toolBar = findViewById(R.id.app_game_tool_bar);

        hintButton = findViewById(R.id.app_game_hint_btn);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) return;

                onHintButtonClick();
            }
        });

        hintIcon = findViewById(R.id.app_game_hint_icon);
        hintCountButton = findViewById(R.id.app_game_hint_count);
        hintAdView = findViewById(R.id.app_game_hint_ad_view);
        hintAdButton = findViewById(R.id.app_game_hint_ad_btn);

        animationLayer = findViewById(R.id.app_game_animation_layer);
        downloadingContainer = findViewById(R.id.app_game_level_downloading_view_container);

        initialized = true;
    }

    @Override
    protected boolean canGoBack() {
        // Always true here, so onBackPressed never stops at its guard.
        return true;
    }

    /**
     * Ignored while input is disabled or particles are running, so a hint cannot start on top of
     * another animation. Otherwise acts on the hintAction from the last refreshHintUi; only
     * SHOWHINT plays the button sound and asks the game for a hint.
     */
    public void onHintButtonClick() {
        if (!playArea.isInputEnabled() || animationLayer.isParticleRunning()) return;

        if (hintAction == HintAction.RATEUS) {
            rateUsDialog = new RateUsDialog(this, true);
            rateUsDialog.show();
        } else if (hintAction == HintAction.VIDEOAD) {
            showHintVideoAd();
        } else if (hintAction == HintAction.SHOP) {
            openShop();
        } else if (hintAction == HintAction.SHOWHINT) {
            SoundManager.getInstance().playButtons();

            getGame().showHint();
        }
    }

    @SuppressLint("SetTextI18n")
    protected void loadLevel(boolean advance, boolean includeSpecial, boolean restartCurrent) {
        LevelManager levelManager = (LevelManager) AppCore.getGameManager().getLevelManager();

        if (restartCurrent && level != null) {
            level = (SpotDiffPuzzle) levelManager.getLevel(level.getOrder());
        } else {
            if (advance) {
                level = (SpotDiffPuzzle) levelManager.getNextLevel(includeSpecial);
            } else {
                Intent intent = getIntent();
                int levelId = intent.getIntExtra("levelId", 0);
                level = (SpotDiffPuzzle) levelManager.getLevel(levelId);
            }
        }

        if (level == null) return;

        if (level.isSpecial() && !level.isSpecialUnlocked()) {
            level.setSpecialUnlocked(true);
        }

        // set current level
        levelManager.setCurrentLevel(level);

        // create game engine
        gameModel = new SpotDiffGame(level);

        animationLayer.setup(level, diffCounterContainer, playArea, toolBar);

        rebuildDiffCounter();
        // Rebuild comes before refresh because refreshDiffCounter draws on the view that
        // rebuildDiffCounter just created.
        refreshDiffCounter();
        updateLifeIcons(level.getRemainingLives());

        onLevelUiReady();

        refreshHintUi();

        // Hides the board and disables input; fadeInPlayArea undoes both once the download
        // succeeds.
        hidePlayArea(null);

        downloadCurrentLevel();
    }

    /**
     * Used by onCreate (intent level), the continue path (restart current), the special-level path
     * and request 2003's result (advance).
     */
    public void reloadLevel(boolean advance, boolean includeSpecial, boolean restartCurrent) {
        loadLevel(advance, includeSpecial, restartCurrent);
    }

    private void onPlayAreaReady() {

    }

    private void onLevelUiReady() {

    }

    /**
     * Removes any previous counter so the container holds only one. A puzzle with exactly 10
     * differences gets SpecialDiffCounterView; any other count, including more than 10, gets
     * DiffCounterView.
     */
    private void rebuildDiffCounter() {
        if (diffCounterView != null) {
            diffCounterContainer.removeView(diffCounterView);
            diffCounterView = null;
        }

        if (((SpotDiffPuzzle) gameModel.getAchievement()).diffCount() == 10) {
            diffCounterView = new SpecialDiffCounterView(this);
            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            diffCounterContainer.addView(diffCounterView, pr);
        } else {
            diffCounterView = new DiffCounterView(this);
            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            diffCounterContainer.addView(diffCounterView, pr);
        }
    }

    /**
     * onSelection passes the found count, so the found animation targets the counter star at that
     * index.
     */
    private ImageView getCounterIcon(int idx) {
        return diffCounterView.getStarView(idx);
    }

    /**
     * Returns null when the index is out of range. onSelection can pass the remaining lives
     * count, which equals the list size (5) when no life has been lost.
     */
    private ImageView getLifeIcon(int idx) {
        if(idx<0||idx>=lifeIcons.size()) return null;
        return lifeIcons.get(idx);
    }

    /**
     * INVISIBLE keeps the board's layout space, so the screen does not reflow while the download
     * view is up. The callback, if given, runs synchronously.
     */
    private void hidePlayArea(final VoidCallback callback) {
        playArea.setVisibility(View.INVISIBLE);
        playArea.disableInput();

        if (callback != null) callback.onDone();
    }

    /**
     * The end-of-level dialog opens only when the game model reports it is finished. Both the hit
     * path and the miss path call this after their animation.
     */
    final void endLevelIfFinished() {
        if (gameModel.isFinished()) {
            playArea.releaseTargets(this);

            // finally we can start the level
            showGameEndDialog();
        }
    }

    /**
     * A hit marks the region as found, locks input and animates toward the counter star at the
     * found-count index, then refreshes the counter, checks for level end and unlocks input. A
     * miss clears the play area's state and animates toward the life icon at the remaining-lives
     * index, the icon that updateLifeIcons hides afterwards. With 4 lives left it targets index 4,
     * the fifth icon.
     */
    private void onSelection(final SpotDiffGame.SelectionEvent event) {
        if (event.hasDiffName()) {
            playArea.addFoundArea(event.getRegion(), null);

            playArea.disableInput();

            animationLayer.playFoundAnimation(event, getCounterIcon(event.getFoundCount()), new VoidCallback() {
                @Override
                public void onDone() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDiffCounter();
                            endLevelIfFinished();

                            playArea.enableInput();
                        }
                    });
                }
            });
        } else {
            playArea.clearState();

            // disable input while life animation running
            playArea.disableInput();

            animationLayer.showMiss(event, getLifeIcon(event.getRemainingLives()),
                    new LifeAnimationCallback(this, event));
        }
    }

    /**
     * Looks the level up by the given id; a null result leaves nothing pending, and
     * continueWithPendingLevel then returns at its guard.
     */
    private void setPendingContinueLevel(int levelId) {
        pendingContinueLevel = (SpotDiffPuzzle) LevelManager.getInstance().getLevel(levelId);
    }

    private void setPendingHints(int hints) {
        pendingHints = hints;
    }


    /**
     * Unlocks the special level in LevelManager only when the lookup found it, so an unknown id
     * changes nothing.
     */
    private void setPendingSpecialLevel(int levelId) {
        pendingSpecialLevel = (SpotDiffPuzzle) LevelManager.getInstance().getLevel(levelId);
        if (pendingSpecialLevel == null) return;

        LevelManager.getInstance().unlockSpecialLevel(levelId);
    }

    @Override
    public void onBackPressed() {
        if (!canGoBack()) return;

        super.onBackPressed();
        finishWithResult(2001);
    }

    @Override
    public void finishWithOkResult() {
        LevelManager.getInstance().requestLevel(level);

        finishWithResult(2001);
    }

    @Override
    public TransitionType getTransitionType() {
        return TransitionType.DEFAULT;
    }

    /**
     * The game layouts are shared by v1 and v2, so they name the game views by their simple class
     * name; this screen builds them from its own generation's classes.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        switch (name) {
            case "SpotDiffPlayAreaView":
                return new SpotDiffPlayAreaView(context, attrs);
            case "SpotDiffGameAnimationLayer":
                return new SpotDiffGameAnimationLayer(context, attrs);
            case "PuzzleImageView":
                return new PuzzleImageView(context, attrs);
            default:
                return super.onCreateView(name, context, attrs);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_diff);

        AnalyticsTracker.getInstance().trackScreen(this,"GameScreen");

        bindViews();
        reloadLevel(false, false, false);
        applyColors();
        onLanguageChanged();
    }

    @Override
    protected void onDestroy() {
        if (animationLayer != null) animationLayer.reset();
        if (levelDownloadingView != null) levelDownloadingView.cancelDownload(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    /**
     * Needs a network connection, and VIP players never reach the shop. Request code 2007 brings
     * control back to onActivityResult, which refreshes the hint UI.
     */
    public void openShop() {
        if (!NetworkUtils.isOnline(this)) {
            showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
            return;
        }

        if (AppCore.getInstance().getStore().isVip()) return;

        Intent intent = new Intent(this, ShopActivity.class);
        startActivityForResultWithTransition(intent, 2007, A3Activity.TransitionType.FADE_IN_OUT);
    }

    /**
     * Ad-free players continue at once. Otherwise a ready video ad is shown with the level's order
     * under GameView_ContinueLevelId, and the continue happens only later: videoAdRewardedListener
     * records it and videoAdClosedListener applies it.
     */
    public void continueWithVideoAd() {
        if (AppCore.getInstance().getStore().isAdFree()) {
            setPendingContinueLevel(level.getOrder());
            continueWithPendingLevel();
            return;
        }

        if (!AppCore.getInstance().getAds().isVideoAdReady()) {
            showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
            return;
        }

        int levelId = level.getOrder();

        AppCore.getInstance().getAds().showVideoAd(new Reward(CollectionUtils.mapOf("GameView_ContinueLevelId", levelId)));
    }

    /**
     * A null exception shows nothing; otherwise its message appears as a long toast.
     */
    protected void showStoreError(Exception ex) {
        if (ex == null) return;

        showToast(ex.getMessage(), Toast.LENGTH_LONG);
    }

    /**
     * One hint per watched ad: the reward value 1 becomes pendingHints and is added when the ad
     * closes.
     */
    public void showHintVideoAd() {
        if (!com.melsaro.shared.core.AdsManager.getInstance().isVideoAdAvailable()) {
            showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
            return;
        }

        // This uses the shared AdsManager, not app.ads.AdsManager, but the reward key still goes through
        // videoAdRewardedListener.
        com.melsaro.shared.core.AdsManager.getInstance().showHintVideoAd(new Reward(CollectionUtils.mapOf("GameView_GetHint", 1)));
    }

    /**
     * Replaces any existing download view, then binds the new one to the level. On error the
     * download is cancelled and the screen finishes. On success the view is removed, which lets
     * the theme toggle work again, and startPlaying begins the level. Both outcomes are posted to
     * the UI thread because they change views.
     */
    public void showLevelDownloading(Achievement level) {
        removeDownloadingView();

        levelDownloadingView = new SpotDiffLevelDownloadingView(this);
        RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadingContainer.addView(levelDownloadingView, pr);
        levelDownloadingView.bind((SpotDiffPuzzle) level, false, new SimpleCallback() {
            @Override
            public void onError(Exception ex) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        levelDownloadingView.cancelDownload(SpotDiffActivity.this);
                        finishWithOkResult();
                    }
                });
            }

            @Override
            public void onSuccess() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeDownloadingView();
                        startPlaying();
                    }
                });
            }
        });
    }

    private void removeDownloadingView() {
        if (levelDownloadingView != null) {
            downloadingContainer.removeView(levelDownloadingView);
            levelDownloadingView = null;
        }
    }

    /**
     * Same two-step shape as continueWithVideoAd. Ad-free players get the special level unlocked
     * and loaded at once; the others need a ready video ad, and the level is applied only after
     * the rewarded and closed events.
     */
    public void openSpecialLevel(int levelId) {
        if (AppCore.getInstance().getStore().isAdFree()) {
            setPendingSpecialLevel(levelId);
            continueWithSpecialLevel();
            return;
        }

        if (!AppCore.getInstance().getAds().isVideoAdReady()) {
            showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
            return;
        }

        AppCore.getInstance().getAds().showVideoAd(new Reward(CollectionUtils.mapOf("GameView_SpecialLevelId", levelId)));
    }

    /**
     * Binds the game model to the play area and fades it in; the game starts and achievements
     * refresh only when the fade ends. The zoom listener keeps the zoom button icon in step with
     * the board. A rate dialog that is due opens without waiting for the fade.
     */
    public void startPlaying() {
        SoundManager.getInstance().playHint();

        playArea.bindLevel(this, gameModel);
        fadeInPlayArea(new VoidCallback() {
            @Override
            public void onDone() {
                getGame().start();

                AppCore.getInstance().getAchievements().refresh();
            }
        });

        playArea.setZoomStateChangeListener(new SpotDiffPlayAreaView.ZoomListener() {
            @Override
            public void onZoomOut() {
                updateZoomIcon();
            }

            @Override
            public void onZoomIn() {
                updateZoomIcon();
            }
        });

        onPlayAreaReady();

        if (AppCore.getRatePrefs().shouldShowRateDialog()) {
            rateUsDialog = new RateUsDialog(this, false);
            rateUsDialog.show();
        }
    }

    /**
     * Scores of zero or below are not submitted. Runs at game end and again after a successful
     * sign-in.
     */
    public void submitScore() {
        long finalScore = ExtraTimeLevel.getInstance().getScore();

        if (finalScore > 0) {
            submitScore(getString(R.string.score_leaderboard), finalScore);
        }
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        submitScore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2003) {
            reloadLevel(true, true, false);
        }

        if (requestCode == 2007) {
            refreshHintUi();
        }
    }

    /**
     * Theme 0 uses the first colour set, and any other value uses the set with the 2 suffix. The
     * font of the hint count is applied on every call, and the views must be bound first.
     */
    protected void applyColors() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);
        hintCountButton.setTypeface(typeface);

        if (PreferencesManager.getInstance().getCurrentTheme() == 0) {
            gameBackground.updateGradient(getResources().getColor(R.color.app_game_start), getResources().getColor(R.color.app_game_center), getResources().getColor(R.color.app_game_end));
            topBarBackground.setColor(getResources().getColor(R.color.app_game_main_bar));
            toolBarBackground.setColor(getResources().getColor(R.color.app_game_sub_bar));

            TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_game_controls));
            TintUtils.tintImageButton(zoomButton, getResources().getColor(R.color.app_game_controls));
            TintUtils.tintImageButton(themeButton, getResources().getColor(R.color.app_game_controls));

            hintCountButton.setSolidColor(getResources().getColor(R.color.app_game_hint_count_bg));
            hintCountButton.setStrokeColor(getResources().getColor(R.color.app_game_hint_count_stroke));

            hintCountButton.setTextColor(getResources().getColor(R.color.app_game_hint_count_text));
        } else {
            gameBackground.updateGradient(getResources().getColor(R.color.app_game_start2), getResources().getColor(R.color.app_game_center2), getResources().getColor(R.color.app_game_end2));
            topBarBackground.setColor(getResources().getColor(R.color.app_game_main_bar2));
            toolBarBackground.setColor(getResources().getColor(R.color.app_game_sub_bar2));

            TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_game_controls2));
            TintUtils.tintImageButton(zoomButton, getResources().getColor(R.color.app_game_controls2));
            TintUtils.tintImageButton(themeButton, getResources().getColor(R.color.app_game_controls2));

            hintCountButton.setSolidColor(getResources().getColor(R.color.app_game_hint_count_bg2));
            hintCountButton.setStrokeColor(getResources().getColor(R.color.app_game_hint_count_stroke2));

            hintCountButton.setTextColor(getResources().getColor(R.color.app_game_hint_count_text2));
        }
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();

        applyColors();
    }

    @Override
    protected boolean shouldShowSignInError() {
        return false;
    }

    @Override
    public boolean shouldAutoSignIn() {
        return false;
    }

    @Override
    public SpotDiffGame getGame() {
        return gameModel;
    }

    /**
     * Subscribes the game, ad and store listeners on the shared event bus, together with the
     * language listener.
     */
    @Override
    protected void registerLanguageListener() {
        super.registerLanguageListener();

        AppEvents.bus.addListener(SpotDiffGame.GameEventType.CORRECT_SELECTION, selectionListener);
        AppEvents.bus.addListener(SpotDiffGame.GameEventType.WRONG_SELECTION, selectionListener);
        AppEvents.bus.addListener(PlayerAccount.AccountEventType.LIVES_CHANGED, livesChangedListener);
        AppEvents.bus.addListener(ExtraTimeLevel.ExtraTimeEvent.EXTRA_TIME_CHANGED, extraTimeChangedListener);
        AppEvents.bus.addListener(PlayerAccount.AccountEventType.HINTS_CHANGED, hintsChangedListener);
        AppEvents.bus.addListener(SpotDiffGame.GameEventType.HINT_SHOW, hintShowListener);

        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoAdLoadedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoAdRewardedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoAdClosedListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOADED, productsLoadedListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, productsLoadedListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
    }

    /**
     * Unsubscribes every listener that registerLanguageListener subscribed. Keep the two lists
     * matching.
     */
    @Override
    protected void unregisterLanguageListener() {
        super.unregisterLanguageListener();

        AppEvents.bus.removeListener(SpotDiffGame.GameEventType.CORRECT_SELECTION, selectionListener);
        AppEvents.bus.removeListener(SpotDiffGame.GameEventType.WRONG_SELECTION, selectionListener);
        AppEvents.bus.removeListener(PlayerAccount.AccountEventType.LIVES_CHANGED, livesChangedListener);
        AppEvents.bus.removeListener(ExtraTimeLevel.ExtraTimeEvent.EXTRA_TIME_CHANGED, extraTimeChangedListener);
        AppEvents.bus.removeListener(PlayerAccount.AccountEventType.HINTS_CHANGED, hintsChangedListener);
        AppEvents.bus.removeListener(SpotDiffGame.GameEventType.HINT_SHOW, hintShowListener);

        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoAdLoadedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoAdRewardedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoAdClosedListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOADED, productsLoadedListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, productsLoadedListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
    }

    /**
     * Changes only the VIP player's icon; for other players the icon already follows the hint
     * count in refreshHintUi.
     */
    public void showHintIconInactive() {
        if(AppCore.getInstance().getStore().isVip()) {
            hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint_inactive));
        }
    }

    /**
     * Restores the VIP hint icon when the hint animation reports onPositive through
     * HintAnimationListener.
     */
    public void showHintIconActive() {
        if(AppCore.getInstance().getStore().isVip()) {
            hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint));
        }
    }
}
