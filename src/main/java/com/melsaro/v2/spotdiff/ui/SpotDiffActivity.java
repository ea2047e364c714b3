/*
 * Runs one spot-the-difference round. It picks a level, builds a GameController for it, and shows
 * a download view until the level is ready; then it fades in the play area and starts the game.
 * Game, account, ad and store events arrive through AppEvents.bus listeners, which mostly post
 * their view work through ThreadUtils.runOnUiThread. Selection and hint events drive animations
 * that disable input until they finish. The hint button's behavior is chosen by updateHintUi and
 * stored in hintAction. A completed level opens GameEndActivity, and its result code decides
 * whether to reload, advance or finish.
 */
package com.melsaro.v2.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.PlayerAccount;
import app.ads.AdsManager;
import app.ads.Reward;
import app.event.AdEvents;
import app.event.EventData;
import app.util.NetworkUtils;
import app.ui.util.TintUtils;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.ThreadUtils;
import app.callbacks.SimpleCallback;
import app.callbacks.VoidCallback;
import app.game.levels.LevelManager;
import app.game.levels.LifeManager;
import com.melsaro.app3arabilib.games.v2.game.GameController;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.games.v2.game.A3GameLevelEntity;
import com.melsaro.app3arabilib.service.store.StoreManager;
import com.melsaro.app3arabilib.views.activties.game.A3GoogleServiceActivity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.app3arabilib.views.colorable.A3GradientView;
import com.melsaro.app3arabilib.views.colorable.A3SolidView;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v2.core.AppShareManager;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.spotdiff.ui.views.BaseDiffCounterView;
import com.melsaro.v2.spotdiff.ui.views.DiffCounterView;
import com.melsaro.v2.spotdiff.ui.views.PuzzleImageView;
import com.melsaro.v2.spotdiff.ui.views.SpecialDiffCounterView;
import com.melsaro.v2.spotdiff.ui.views.SpotDiffGameAnimationLayer;
import com.melsaro.v2.spotdiff.ui.views.SpotDiffLevelDownloadingView;
import com.melsaro.v2.spotdiff.ui.views.SpotDiffPlayAreaView;
import com.melsaro.v2.ui.ShopActivity;
import com.melsaro.v2.ui.dialogs.RateUsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpotDiffActivity extends A3GoogleServiceActivity {
    /**
     * Set once bindViews has looked up the views, so any later call returns at once.
     */
    private boolean viewsBound;
    private ConstraintLayout rootLayout;
    private A3GradientView backgroundView;
    private A3SolidView topBarBackground;
    private A3SolidView toolBarBackground;
    private ImageButton backButton;
    private ImageButton themeButton;
    private ConstraintLayout diffCounterContainer;
    /**
     * Replaced by rebuildDiffCounter for each loaded level; its concrete type depends on the
     * level's difference count.
     */
    private BaseDiffCounterView diffCounter;
    /**
     * Package-private so that HintAnimationListener and LifeIconsRefresher can re-enable its
     * input.
     */
    SpotDiffPlayAreaView playArea;
    private ConstraintLayout toolBarLayout;
    private ImageButton zoomButton;
    private List<ImageView> lifeIcons;
    private Button hintButton;
    /**
     * Package-private because HintAnimationStarter uses it as the target of the hint flight; its
     * drawable switches between active and inactive.
     */
    ImageView hintIcon;
    private ConstraintLayout hintAdLayout;
    private ImageView hintAdButton;
    private A3RoundedButton hintCountButton;
    /**
     * Package-private so that HintAnimationStarter can post the hint flight on it.
     */
    SpotDiffGameAnimationLayer animationLayer;
    private RelativeLayout downloadingContainer;

    /**
     * Non-null only while a level download view sits in the container. toggleThemeIfReady refuses
     * to switch theme meanwhile, and onDestroy cancels its download.
     */
    @Nullable
    private SpotDiffLevelDownloadingView downloadingView;

    /**
     * The level being played; loadGame reloads it by its order when asked to keep the same level.
     */
    private GameLevel level;
    private GameController game;

    /**
     * Holds the last rate dialog shown: either the automatic one from onGameReady or the hint one
     * from onHintClicked.
     */
    @Nullable
    private RateUsDialog rateDialog;

    /**
     * Hints granted by a rewarded video, held until the ad closes; zero means none are pending.
     * setPendingHint overwrites the value, so two rewards before one close leave only the last
     * value.
     */
    private int pendingHint;
    /**
     * Registered for both the correct and the wrong selection event, so this one handler sends
     * both to onSelectionResult.
     */
    private AdEvents.AdEventListener selectionListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, final EventData arg) {
            // Cast and kept as a final local so the posted runnable can hand this exact event to
            // onSelectionResult.
            final GameController.SelectionEvent event = (GameController.SelectionEvent) arg;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSelectionResult(event);
                }
            });
            return true;
        }
    };

    /**
     * Keeps the hint count badge and the hint button action in step with the account's hint total.
     */
    private AdEvents.AdEventListener hintsChangedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    updateHintUi();
                }
            });
            return true;
        }
    };

    private AdEvents.AdEventListener livesChangedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;
        }
    };

    private AdEvents.AdEventListener extraTimeListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;
        }
    };

    /**
     * Fires when the controller shows a hint; onHintShown then resets the zoom and starts the hint
     * flight.
     */
    private AdEvents.AdEventListener hintShowListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            final GameController.HintEvent hint = (GameController.HintEvent) arg;
            ThreadUtils.runOnUiThread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    onHintShown(hint);
                }
            });
            return true;
        }
    };

    protected AdEvents.AdEventListener productsListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            StoreManager.ProductsEvent productEvent = (StoreManager.ProductsEvent) arg;
            // A failed product load is shown as a toast; a successful load shows nothing here.
            if (productEvent.getError() != null) {
                showErrorMessage(productEvent.getError());
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return false;
        }
    };
    protected AdEvents.AdEventListener purchaseListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            StoreManager.PurchaseEvent purchaseEvent = (StoreManager.PurchaseEvent) arg;
            // A failed or canceled purchase that carries an error is shown as a toast.
            if (purchaseEvent.getError() != null) {
                showErrorMessage(purchaseEvent.getError());
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return false;
        }
    };
    protected AdEvents.AdEventListener restoreListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            StoreManager.RestoreEvent restoreEvent = (StoreManager.RestoreEvent) arg;
            // A failed restore that carries an error is shown as a toast.
            if (restoreEvent.getError() != null) {
                showErrorMessage(restoreEvent.getError());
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
     * A newly loaded video can turn the shop option into the video option, because updateHintUi
     * ranks the video above the shop. So the hint controls are recomputed.
     */
    private AdEvents.AdEventListener videoLoadedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHintUi();
                }
            });
            return false;
        }
    };

    /**
     * Records the hint count carried by a reward built in showVideoAd. The hint itself is granted
     * only later, when the ad closes.
     */
    private AdEvents.AdEventListener videoRewardListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, final EventData arg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsManager.RewardedEvent rewardEvent = (AdsManager.RewardedEvent) arg;
                    // Missing events, missing rewards and rewards without the hint key are
                    // ignored, and pendingHint keeps its value.
                    if (rewardEvent != null && rewardEvent.getReward() != null && rewardEvent.getReward().has("GameView_GetHint")) {
                        // The cast assumes the reward value is an Integer, as built by
                        // CollectionUtils.mapOf in showVideoAd.
                        int hintsToAdd = (Integer) rewardEvent.getReward().get("GameView_GetHint");
                        setPendingHint(hintsToAdd);
                    }
                }
            });
            return false;
        }
    };
    /**
     * On close, a pending reward becomes a hint that is spent at once, and the ad cooldown is
     * reset. A close without a reward only refreshes the hint controls.
     */
    private AdEvents.AdEventListener videoClosedListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData arg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingHint != 0) {
                        grantPendingHint();
                        com.melsaro.shared.core.AdsManager.getInstance().resetCooldown();
                    } else {
                        updateHintUi();
                    }
                }
            });
            return false;
        }
    };

    /**
     * What a tap on the hint button does, as last chosen by updateHintUi.
     */
    private enum HintAction {
        SHARE,
        RATEUS,
        VIDEOAD,
        SHOP,
        SHOWHINT
    }

    /**
     * Null until updateHintUi first runs; while it is null, no branch in onHintClicked matches and
     * taps do nothing.
     */
    private HintAction hintAction;

    /**
     * Makes the play area visible at zero alpha and fades it to full over 500 ms. Input is enabled
     * only when the fade ends, and then the callback is posted to the UI thread.
     */
    private void fadeInPlayArea(@Nullable final VoidCallback callback) {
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
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the pending hints to the account and spends one right away through the controller.
     * Example: a reward of 1 adds one hint, clears pendingHint, and then useHint consumes that
     * hint.
     */
    private void grantPendingHint() {
        if (pendingHint == 0) {
            return;
        }
        LifeManager.getInstance().addHints(pendingHint);
        // Cleared before useHint, so a repeated call finds zero and grants nothing more.
        pendingHint = 0;
        getGame().useHint();
    }

    /**
     * Toggles the theme, only while input is enabled and no download view is present.
     */
    private void toggleThemeIfReady() {
        if (!(playArea.isInputEnabled()) || downloadingView != null) {
            return;
        }

        // switch theme:
        PreferencesManager.getInstance().toggleTheme();
        // Both the activity chrome and the play area repaint from the newly toggled preference.
        applyTheme();
        playArea.applyTheme();
    }

    /**
     * Pushes the controller's level into the diff counter; the level is cast back to GameLevel for
     * the view.
     */
    private void refreshDiffCounterLevel() {
        diffCounter.updateProgress((GameLevel) game.getLevel());
    }

    /**
     * Sets the hint icon, count badge, ad overlay and hintAction from VIP status and hint count.
     * For non-VIP players with no hints, the first matching option wins in this order: share
     * reward, unused rate-us hint, loaded video ad, then shop. VIP players get SHOWHINT with no
     * badge and no overlay.
     */
    private void updateHintUi() {
        if (!AppCore.getInstance().getStore().isVip()) {
            int hints = LifeManager.getInstance().getHints();

            // A fixed Locale.ENGLISH makes the count's formatting independent of the device
            // locale.
            hintCountButton.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.app_game_hint_count),
                    hints));

            // Zero and negative counts are both treated as having no hints.
            if (hints <= 0) {
                hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint_inactive));

                if (AppShareManager.getInstance().shouldShowShareReward()) {
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_share));
                    hintAdLayout.setVisibility(View.VISIBLE);
                    hintAction = HintAction.SHARE;
                } else if (!PreferencesManager.getInstance().isRateUsHintUsed()) {
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_rate));
                    hintAdLayout.setVisibility(View.VISIBLE);
                    hintAction = HintAction.RATEUS;
                } else if (com.melsaro.shared.core.AdsManager.getInstance().isVideoAdAvailable()) {
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_ad));
                    hintAdLayout.setVisibility(View.VISIBLE);
                    hintAction = HintAction.VIDEOAD;
                } else {
                    hintAdButton.setImageDrawable(getResources().getDrawable(R.drawable.app_hind_shop));
                    hintAdLayout.setVisibility(View.VISIBLE);
                    hintAction = HintAction.SHOP;
                }

                // The count badge is hidden while an ad, share, rate or shop option takes its
                // place.
                hintCountButton.setVisibility(View.GONE);
            } else {
                hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint));
                hintAdLayout.setVisibility(View.GONE);
                hintCountButton.setVisibility(View.VISIBLE);
                hintAction = HintAction.SHOWHINT;
            }
        } else {
            hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint));
            hintAdLayout.setVisibility(View.GONE);
            hintCountButton.setVisibility(View.GONE);
            hintAction = HintAction.SHOWHINT;
        }
    }

    /**
     * Makes the first `lives` icons opaque and hides the rest by alpha, so the layout never
     * shifts. Example with five icons and lives 3: indexes 0 to 2 get alpha 1, and 3 and 4 get
     * alpha 0. Lives 0 hides all icons; lives above five shows all.
     */
    final void updateLifeIcons(final int lives) {
        int i = 0;
        for (ImageView icon : lifeIcons) {
            if (i <= lives - 1)
                icon.setAlpha(1f);
            else
                icon.setAlpha(0f);

            i++;

        }
    }

    /**
     * Shows the zoom-out icon whenever the play area is zoomed in at all, and the zoom-in icon
     * only when it is fully zoomed out.
     */
    private void updateZoomIcon() {
        if (!playArea.isFullyZoomedOut()) {
            zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.app_zoomout));
        } else {
            zoomButton.setImageDrawable(getResources().getDrawable(R.drawable.app_zoomin));
        }
    }

    /**
     * Zooms out when zoomed in and zooms in otherwise, around the same fixed point in both
     * directions. Input stays disabled until the zoom callback posts back to the UI thread.
     */
    private void toggleZoom() {
        // Ignored while another animation holds input disabled, which also stops a second tap from
        // starting an overlapping zoom.
        if (!playArea.isInputEnabled()) {
            return;
        }

        SoundManager.getInstance().playButtons();
        if (!playArea.isFullyZoomedOut()) {
            playArea.disableInput();
            playArea.zoomOut(540f, 432f, new VoidCallback() {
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
            playArea.zoomIn(540f, 432f, new VoidCallback() {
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
     * Looks up every view once and wires the button listeners; each click handler first asks
     * isNavigationAllowed and does nothing if it refuses.
     */
    private void bindViews() {
        if (viewsBound) {
            return;
        }

        rootLayout = (ConstraintLayout) findViewById(R.id.app_game_root);
        backgroundView = (A3GradientView) findViewById(R.id.app_game_bg);
        topBarBackground = (A3SolidView) findViewById(R.id.app_game_top_bar_bg);
        toolBarBackground = (A3SolidView) findViewById(R.id.app_game_tool_bar_bg);
        backButton = (ImageButton) findViewById(R.id.app_game_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });
        themeButton = (ImageButton) findViewById(R.id.app_game_theme_btn);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                SoundManager.getInstance().playButtons();
                toggleThemeIfReady();
            }
        });
        diffCounterContainer = (ConstraintLayout) findViewById(R.id.app_game_diff_counter_container);
        zoomButton = (ImageButton) findViewById(R.id.app_game_zoom);
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                toggleZoom();
            }
        });
        // The add order matters, because updateLifeIcons and getLifeIcon index the icons from
        // first to fifth.
        lifeIcons = new ArrayList<>();
        lifeIcons.add((ImageView) findViewById(R.id.app_game_life_icon1));
        lifeIcons.add((ImageView) findViewById(R.id.app_game_life_icon2));
        lifeIcons.add((ImageView) findViewById(R.id.app_game_life_icon3));
        lifeIcons.add((ImageView) findViewById(R.id.app_game_life_icon4));
        lifeIcons.add((ImageView) findViewById(R.id.app_game_life_icon5));
        playArea = (SpotDiffPlayAreaView) findViewById(R.id.app_game_play_area);
        toolBarLayout = (ConstraintLayout) findViewById(R.id.app_game_tool_bar);
        hintButton = (Button) findViewById(R.id.app_game_hint_btn);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }
                onHintClicked();
            }
        });
        hintIcon = (ImageView) findViewById(R.id.app_game_hint_icon);
        hintCountButton = (A3RoundedButton) findViewById(R.id.app_game_hint_count);
        hintAdLayout = (ConstraintLayout) findViewById(R.id.app_game_hint_ad_view);
        hintAdButton = (ImageView) findViewById(R.id.app_game_hint_ad_btn);
        animationLayer = (SpotDiffGameAnimationLayer) findViewById(R.id.app_game_animation_layer);
        downloadingContainer = (RelativeLayout) findViewById(R.id.app_game_level_downloading_view_container);
        viewsBound = true;
    }

    /**
     * When the controller reports the level complete, the play area is released and the end screen
     * opens. Callers still re-enable input afterwards.
     */
    final void checkGameEnd() {
        if (game.isLevelCompleted()) {
            playArea.release(this);
            openGameEnd();
        }
    }

    /**
     * Removes any previous counter first, so the container never holds two. It reads the
     * difference count from game, so the controller must already exist.
     */
    private void rebuildDiffCounter() {
        if (diffCounter != null) {
            diffCounterContainer.removeView(diffCounter);
            diffCounter = null;
        }

        // levels with ten differences use the special counter
        if (((GameLevel) game.getLevel()).getDiffCount() == 10) {
            diffCounter = new SpecialDiffCounterView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            diffCounterContainer.addView(diffCounter, params);
        } else {
            diffCounter = new DiffCounterView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            diffCounterContainer.addView(diffCounter, params);
        }
    }

    /**
     * The index comes from the selection event; the counter supplies the icon that the
     * correct-match animation flies to.
     */
    private ImageView getDiffIcon(int index) {
        return diffCounter.getIcon(index);
    }

    /**
     * Returns null for indexes outside the five icons, such as -1 or 5, rather than throwing.
     */
    private ImageView getLifeIcon(int index) {
        if (index >= 0 && index < lifeIcons.size()) {
            return lifeIcons.get(index);
        }
        return null;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the play area keeps its layout space while hidden; the
     * callback, if given, runs synchronously.
     */
    private void hidePlayArea(@Nullable final VoidCallback callback) {
        playArea.setVisibility(View.INVISIBLE);
        playArea.disableInput();
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * A correct pick marks the difference and flies to its counter icon; a miss resets the play
     * area and flies to a life icon. Both branches disable input. Input comes back only after the
     * animation's callback has refreshed the counter or the lives and checked for game end.
     */
    private void onSelectionResult(final GameController.SelectionEvent event) {
        if (event.isCorrect()) {
            playArea.markDiffFound(event.getBounds(), null);
            playArea.disableInput();
            animationLayer.showCorrectMatch(event, getDiffIcon(event.getDiffIndex()), new VoidCallback() {
                @Override
                public void onDone() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The counter is refreshed before checkGameEnd decides whether to open
                            // the end screen.
                            refreshDiffCounterLevel();
                            checkGameEnd();
                            playArea.enableInput();
                        }
                    });
                }
            });
        } else {
            playArea.reset();
            playArea.disableInput();
            // The icon index equals the event's lives count, which is the first icon that
            // updateLifeIcons hides for that count. For example, lives 2 targets the third icon.
            animationLayer.showMiss(event, getLifeIcon(event.getLives()), new LifeIconsCallback(this, event));
        }
    }

    private void setPendingHint(int hint) {
        pendingHint = hint;
    }

    /**
     * Does nothing when no download view is present; otherwise it detaches the view and clears the
     * field, so later checks see none.
     */
    private void removeDownloadingView() {
        if (downloadingView != null) {
            downloadingContainer.removeView(downloadingView);
            downloadingView = null;
        }
    }

    /**
     * Shows the download view for the current level; onGameReady follows only once the download
     * reports success.
     */
    private void reloadLevel() {
        showLevelDownloading(level);
    }

    /**
     * Submits the score, then opens the end screen with request code 2008, which onActivityResult
     * reads. The level's order travels as the levelId extra.
     */
    private void openGameEnd() {
        reportScore();
        Intent intent = new Intent(this, GameEndActivity.class);
        intent.putExtra("levelId", level.getOrder());
        startActivityForResultWithTransition(intent, 2008, TransitionType.FADE_IN_OUT);
    }

    /**
     * Freezes input, dims the hint icon for VIP players, then resets the zoom.
     * HintAnimationCallback starts the hint flight once the zoom reset completes.
     */
    private void onHintShown(final GameController.HintEvent hint) {
        playArea.disableInput();
        showInactiveHint();
        playArea.resetZoom(new HintAnimationCallback(this, hint));
    }

    /**
     * Runs after a successful download: it binds the play area to the controller and fades it in.
     * The game and the session start only after the fade ends.
     */
    public void onGameReady() {
        SoundManager.getInstance().playHint();
        playArea.bind(this, game);
        fadeInPlayArea(new VoidCallback() {
            @Override
            public void onDone() {
                getGame().start();
                AppCore.getInstance().getSessionManager().startSession();
            }
        });
        // Both zoom directions refresh the zoom button icon.
        playArea.setZoomStateChangeListener(new SpotDiffPlayAreaView.ZoomStateListener() {
            @Override
            public void onZoomedOut() {
                updateZoomIcon();
            }

            @Override
            public void onZoomedIn() {
                updateZoomIcon();
            }
        });
        onGameLoadedHook();

        // The automatic rate dialog is built with both flags false, unlike the hint dialog in
        // onHintClicked, which uses true for both.
        if (AppCore.getRatePrefs().shouldShowRateDialog()) {
            rateDialog = new RateUsDialog(this, false, false);
            rateDialog.showAtBottom();
        }
    }

    // google play social:
    public void reportScore() {
        // Scores of zero or less are never submitted.
        long score = LifeManager.getInstance().getScore();
        if (score > 0) {
            submitScore(getString(R.string.score_leaderboard), score);
        }
    }

    /**
     * Theme 0 uses the first color set and any other theme value uses the second; the typeface is
     * applied in both cases.
     */
    protected void applyTheme() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);
        hintCountButton.setTypeface(typeface);

        if (PreferencesManager.getInstance().getCurrentTheme() == 0) {
            backgroundView.updateGradient(getResources().getColor(R.color.app_game_start),
                    getResources().getColor(R.color.app_game_center),
                    getResources().getColor(R.color.app_game_end));
            topBarBackground.setColor(getResources().getColor(R.color.app_game_main_bar));
            toolBarBackground.setColor(getResources().getColor(R.color.app_game_sub_bar));
            TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_game_controls));
            TintUtils.tintImageButton(zoomButton, getResources().getColor(R.color.app_game_controls));
            TintUtils.tintImageButton(themeButton, getResources().getColor(R.color.app_game_controls));
            hintCountButton.setSolidColor(getResources().getColor(R.color.app_game_hint_count_bg));
            hintCountButton.setStrokeColor(getResources().getColor(R.color.app_game_hint_count_stroke));
            hintCountButton.setTextColor(getResources().getColor(R.color.app_game_hint_count_text));
        } else {
            backgroundView.updateGradient(getResources().getColor(R.color.app_game_start2),
                    getResources().getColor(R.color.app_game_center2),
                    getResources().getColor(R.color.app_game_end2));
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
    public void onSignInSucceeded() {
        reportScore();
    }

    /**
     * Only VIP players are handled here; for other players, updateHintUi already picks the icon
     * from the hint count.
     */
    public void showInactiveHint() {
        if (AppCore.getInstance().getStore().isVip()) {
            hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint_inactive));
        }
    }

    @Override
    public void finishWithOkResult() {
        // Level progress is saved before the activity finishes with result 2001.
        LevelManager.getInstance().saveLevelState(level);
        finishWithResult(2001);
    }

    /**
     * Counterpart of showInactiveHint, run when the hint flight reports a positive outcome; it
     * applies to VIP players only.
     */
    public void showActiveHint() {
        if (AppCore.getInstance().getStore().isVip()) {
            hintIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_hint));
        }
    }

    @Override
    public GameController getGame() {
        return game;
    }

    /**
     * Does nothing while input is disabled or particles are still running; otherwise it performs
     * the action updateHintUi last chose. Only SHOWHINT spends a hint, through the controller.
     */
    public void onHintClicked() {
        if (!playArea.isInputEnabled() || animationLayer.isParticleRunning()) {
            return;
        }
        if (hintAction == HintAction.SHARE) {
            AppShareManager.getInstance().showShareRewardDialog();
        } else if (hintAction == HintAction.RATEUS) {
            rateDialog = new RateUsDialog(this, true, true);
            rateDialog.showAtBottom();
        } else if (hintAction == HintAction.VIDEOAD) {
            showVideoAd();
        } else if (hintAction == HintAction.SHOP) {
            openShop();
        } else if (hintAction == HintAction.SHOWHINT) {
            SoundManager.getInstance().playButtons();
            getGame().useHint();
        }
    }

    /**
     * This screen hides sign-in errors and does not sign in automatically.
     */
    @Override
    protected boolean shouldShowSignInError() {
        return false;
    }

    @Override
    public boolean shouldAutoSignIn() {
        return false;
    }

    @Override
    public TransitionType getTransitionType() {
        return TransitionType.DEFAULT;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @SuppressLint("SetTextI18n")
    protected void loadGame(boolean loadNext, boolean skipLocked, boolean keepSameLevel) {
        LevelManager levelManager = (LevelManager) AppCore.getGameManager().getProfileManager();
        // A lost level is played again from the start, with all its lives.
        levelManager.resetLostLevels();

        if (keepSameLevel && level != null) {
            level = (GameLevel) levelManager.getLevel(level.getOrder());
        } else {
            if (loadNext) {
                level = levelManager.getNextLevel(skipLocked);
            } else {
                Intent intent = getIntent();
                if (intent == null || !intent.hasExtra("levelId")) {
                    Logger.error("SpotDiffActivity.loadGame: intent is null or doesn't have level ID");
                    finishWithResult(2001);
                    return;
                }

                int levelId = intent.getIntExtra("levelId", 0);
                // Zero is also what getIntExtra returns for a missing value, so it counts as
                // invalid too.
                if (levelId <= 0) {
                    Logger.error("SpotDiffActivity.loadGame: invalid level ID");
                    finishWithResult(2001);
                    return;
                }

                level = (GameLevel) levelManager.getLevel(levelId);
            }
        }

        if (level == null) {
            return;
        }

        // unlock if special:
        if (level.isSpecial() && !level.isSpecialUnlocked()) {
            level.setSpecialUnlocked(true);
        }

        level.save();

        // A fresh controller is built for each load; rebuildDiffCounter and
        // refreshDiffCounterLevel read its level, so they must come after this assignment.
        game = new GameController(level);
        animationLayer.setup(level, diffCounterContainer, playArea, toolBarLayout);
        rebuildDiffCounter();
        refreshDiffCounterLevel();
        updateLifeIcons(level.getRemainingLives());

        onGameStarted();
        updateHintUi();

        // The play area stays hidden with input off until the download succeeds and onGameReady
        // fades it in.
        hidePlayArea(null);
        reloadLevel();
    }

    /**
     * Entry point used by onCreate and onActivityResult; it delegates straight to loadGame.
     */
    public void reloadGame(boolean loadNext, boolean skipLocked, boolean keepSameLevel) {
        loadGame(loadNext, skipLocked, keepSameLevel);
    }

    private void onGameStarted() {
    }

    private void onGameLoadedHook() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2003) {
            reloadGame(true, true, false);
        }

        if (requestCode == 2007) {
            updateHintUi();
        }

        if (requestCode == 2008) {
            // 3007 finishes, 3005 advances unless this was the last level, and 3008 replays the
            // same level.
            if (resultCode == 3007) {
                finishWithResult(2001);
            } else if (resultCode == 3005) {
                if (((LevelManager) AppCore.getGameManager().getProfileManager()).isLastLevel()) {
                    finishWithResult(2001);
                } else {
                    reloadGame(true, true, false);
                }
            } else if (resultCode == 3008) {
                reloadGame(false, false, true);
            } else if (resultCode == 3006) {
                // Codes 3006 and 3009 validate the returned levelId first; a missing, non-positive
                // or unknown id finishes with 2001.
                if (data == null || !data.hasExtra("levelId")) {
                    Logger.error("SpotDiffActivity.onActivityResult.RC_NEXT_SPECIAL: intent is null or doesn't have level ID");
                    finishWithResult(2001);
                    return;
                }

                int levelId = data.getIntExtra("levelId", 0);
                if (levelId <= 0) {
                    Logger.error("SpotDiffActivity.onActivityResult.RC_NEXT_SPECIAL: invalid level ID");
                    finishWithResult(2001);
                    return;
                }

                // This local shadows the level field, which stays unchanged. The lookup only
                // decides between finishing and reloading, and reloadGame then picks the level
                // from its own flags.
                GameLevel level = (GameLevel) LevelManager.getInstance().getLevel(levelId);
                if (level == null) {
                    finishWithResult(2001);
                } else {
                    // Loads the next level without skipping locked ones.
                    reloadGame(true, false, false);
                }
            } else if (resultCode == 3009) {
                if (data == null || !data.hasExtra("levelId")) {
                    Logger.error("SpotDiffActivity.onActivityResult.RC_CONTINUE: intent is null or doesn't have level ID");
                    finishWithResult(2001);
                    return;
                }

                int levelId = data.getIntExtra("levelId", 0);
                if (levelId <= 0) {
                    Logger.error("SpotDiffActivity.onActivityResult.RC_CONTINUE: invalid level ID");
                    finishWithResult(2001);
                    return;
                }

                GameLevel level = (GameLevel) LevelManager.getInstance().getLevel(levelId);
                if (level == null) {
                    finishWithResult(2001);
                } else {
                    // Keeps playing the current level.
                    reloadGame(false, false, true);
                }
            }
        }
    }

    /**
     * Offline players get a toast and VIP players get nothing. Everyone else opens the shop with
     * request 2007, so the hint controls refresh on return.
     */
    public void openShop() {
        if (!NetworkUtils.isOnline(this)) {
            showToast(getResources().getString(R.string.a3_network_unavailable),
                    Toast.LENGTH_LONG);
            return;
        }

        if (AppCore.getInstance().getStore().isVip()) {
            return;
        }

        Intent intent = new Intent(this, ShopActivity.class);
        startActivityForResultWithTransition(intent, 2007, TransitionType.FADE_IN_OUT);
    }

    /**
     * Null errors are ignored; otherwise the exception message is shown as a long toast.
     */
    protected void showErrorMessage(@Nullable Exception error) {
        if (error == null) {
            return;
        }

        showToast(error.getMessage(), Toast.LENGTH_LONG);
    }

    /**
     * The reward map carries one hint under the key that videoRewardListener looks for; when no
     * video is available, a toast shows instead.
     */
    public void showVideoAd() {
        if (!com.melsaro.shared.core.AdsManager.getInstance().isVideoAdAvailable()) {
            showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
            return;
        }
        com.melsaro.shared.core.AdsManager.getInstance().showHintVideoAd(new Reward(CollectionUtils.mapOf("GameView_GetHint", 1)));
    }

    @Override
    public void onBackPressed() {
        if (!canGoBack()) {
            return;
        }
        super.onBackPressed();
        finishWithResult(2001);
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
                // Any other name goes through default inflation.
                return super.onCreateView(name, context, attrs);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_diff);
        AnalyticsTracker.getInstance().trackScreen(this, "GameScreen");
        bindViews();
        reloadGame(false, false, false);
        applyTheme();

        onLanguageChanged();
    }

    @Override
    protected void onDestroy() {
        if (animationLayer != null) {
            animationLayer.clearAll();
        }

        if (downloadingView != null) {
            downloadingView.cancelDownload(this);
        }

        if (playArea != null) {
            playArea.clearImages();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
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
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        applyTheme();
    }

    @Override
    protected void unregisterLanguageListener() {
        super.unregisterLanguageListener();
        AppEvents.bus.removeListener(GameController.GameEventType.CORRECT_SELECTION, selectionListener);
        AppEvents.bus.removeListener(GameController.GameEventType.WRONG_SELECTION, selectionListener);
        AppEvents.bus.removeListener(PlayerAccount.AccountEventType.LIVES_CHANGED, livesChangedListener);
        AppEvents.bus.removeListener(LifeManager.LifeEventType.EXTRA_TIME_CHANGED, extraTimeListener);
        AppEvents.bus.removeListener(PlayerAccount.AccountEventType.HINTS_CHANGED, hintsChangedListener);
        AppEvents.bus.removeListener(GameController.GameEventType.HINT_SHOW, hintShowListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOADED, productsListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, productsListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.removeListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
    }

    @Override
    protected void registerLanguageListener() {
        super.registerLanguageListener();
        AppEvents.bus.addListener(GameController.GameEventType.CORRECT_SELECTION, selectionListener);
        AppEvents.bus.addListener(GameController.GameEventType.WRONG_SELECTION, selectionListener);
        AppEvents.bus.addListener(PlayerAccount.AccountEventType.LIVES_CHANGED, livesChangedListener);
        AppEvents.bus.addListener(LifeManager.LifeEventType.EXTRA_TIME_CHANGED, extraTimeListener);
        AppEvents.bus.addListener(PlayerAccount.AccountEventType.HINTS_CHANGED, hintsChangedListener);
        AppEvents.bus.addListener(GameController.GameEventType.HINT_SHOW, hintShowListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOADED, productsListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCTS_LOAD_FAILED, productsListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_CANCELED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PRODUCT_PURCHASE_FAILED, purchaseListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_RESTORE_FAILED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASES_REMOTELY_RESTORED, restoreListener);
        AppEvents.bus.addListener(StoreManager.StoreEvent.PURCHASE_REMOTELY_RESTORE_FAILED, restoreListener);
    }

    /**
     * Replaces any earlier download view with a full-size one and starts showing the level. Both
     * outcomes post to the UI thread. An error cancels the download and finishes through
     * finishWithOkResult, which saves level state. Success removes the view before onGameReady
     * binds and fades in the play area.
     */
    public void showLevelDownloading(A3GameLevelEntity level) {
        removeDownloadingView();
        downloadingView = new SpotDiffLevelDownloadingView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        downloadingContainer.addView(downloadingView, params);
        downloadingView.show((GameLevel) level, false, new SimpleCallback() {
            @Override
            public void onError(@Nullable Exception e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadingView.cancelDownload(SpotDiffActivity.this);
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
                        onGameReady();
                    }
                });
            }
        });
    }
}
