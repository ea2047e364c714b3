/*
 * Shows the end-of-level screen for a won or lost level and runs a timed reveal before any button
 * works. setupViews binds views, picks the buttons, hides them and starts a 1000 ms delay, after
 * which setupProgress fades in the rank progress and confetti. On a win the bar fills toward a
 * capped target, then either shrinks and regrows the badge through BadgeShrinkListener and
 * BadgeRegrowListener or goes on directly. On a loss the badge grows from zero through
 * BadgeRevealListener and BadgeRevealRegrowListener. Each path ends in showButtonsAfterRewards,
 * which may fade in the rewards area before fading in the buttons and enabling clicks.
 */
package com.melsaro.v1.spotdiff.ui.gameend;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.plattysoft.leonids.ParticleSystem;

import app.util.Language;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.dialog.BaseDialog;
import app.game.level.Level;
import app.game.level.LevelManager;
import app.game.level.ExtraTimeLevel;
import app.ui.util.TextAutoSize;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.base.A3LabeledImageButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsParam;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.AppEvent;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.views.RankBadgeView;
import com.melsaro.v1.spotdiff.ui.SpotDiffActivity;
import com.melsaro.v1.ui.GameLoadingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameEndDialog extends BaseDialog {

    private TextView rewardsTitle;
    private TextView progressRankTitle;
    private ParticleSystem leftParticles;
    private ParticleSystem rightParticles;
    /**
     * Package-private so the badge listeners can scale it and redraw the rank at the end of each
     * animation chain.
     */
    RankBadgeView rankBadge;
    private AppCompatTextView titleText;
    private ImageView rewardHintsIcon;
    private AppCompatTextView rewardHintsText;
    private A3LabeledImageButton nextLevelButton;
    private A3LabeledImageButton replayButton;
    private A3LabeledImageButton nextSpecialLevelButton;
    private A3LabeledImageButton menuButton;
    private A3LabeledImageButton continueButton;
    private ConstraintLayout particleArea;
    private ConstraintLayout progressArea;
    private View emitterTopLeft;
    private View emitterTopRight;
    private RelativeLayout progressEmitter;
    private RoundCornerProgressBar rankProgressBar;
    private Level level;
    /**
     * Set once in the constructor from whether the level manager records the level as completed.
     * It picks the title, sounds, buttons and progress path, and the badge listeners read it too.
     */
    boolean isWin;
    /**
     * Guards showButtons so the fade-in runs at most once after each resetButtons, even though
     * several animation paths can end there.
     */
    private boolean buttonsVisible;
    /**
     * Every click handler returns early while this is false. It turns true only when showButtons
     * reveals the buttons, so taps on still-hidden buttons do nothing.
     */
    private boolean interactive;
    /**
     * Only looked up on a win; it stays null on a loss, so the special-level handler has to check
     * it.
     */
    private Level nextLevelInfo;
    private ParticleSystem rankUpParticles;
    private ConstraintLayout rewardsArea;
    /**
     * Buttons that take part in the fade-in, filled by setupViews; every button left out of this
     * list is set GONE instead.
     */
    private List<A3LabeledImageButton> visibleButtons = new ArrayList<>();

    public GameEndDialog(final Context context, Level level) {
        super(context);
        this.level = level;
        isWin = LevelManager.getInstance().isCompleted(level);
    }

    public void showLayout() {
        super.showWithLayout(R.layout.view_game_end, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, false);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

    @Override
    protected void onPreShow() {
        // Set in onPreShow so the window picks up the game-end animation style before it appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogGameEndAnimation;
    }

    @Override
    protected void unregisterDialog() {
        // Particles are cancelled before the base teardown so neither the confetti nor the rank-up
        // emitter keeps running after the dialog goes. Both stop methods tolerate being called
        // when nothing is running.
        stopConfettiParticles();
        stopRankParticles();
        super.unregisterDialog();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void setupViews() {
        // Screen tracking needs an owner activity and is skipped without one.
        if (dialog.getOwnerActivity() != null)
            AnalyticsTracker.getInstance().trackScreen(dialog.getOwnerActivity(), "GameEndScreen");

        // Exactly one of the win or lose events is logged per setup, each tagged with the level
        // id.
        if (isWin)
            AppCore.getAnalytics().logEvent(AppEvent.GAME_END_WIN.getEventName(),
                    CollectionUtils.mapOf(AnalyticsParam.LEVEL_ID, level.getId()));
        else
            AppCore.getAnalytics().logEvent(AppEvent.GAME_END_LOSE.getEventName(),
                    CollectionUtils.mapOf(AnalyticsParam.LEVEL_ID, level.getId()));

        particleArea = dialog.findViewById(R.id.app_game_end_animation_layer);
        emitterTopLeft = dialog.findViewById(R.id.app_game_end_emiter_top_left);
        emitterTopRight = dialog.findViewById(R.id.app_game_end_emiter_top_right);

        Typeface boldTypeFace = AppCore.getFonts().getTypeface(context);
        titleText = dialog.findViewById(R.id.app_game_end_title);
        titleText.setTypeface(boldTypeFace);
        TextAutoSize.setAutoSizeSteps(titleText, 40);

        progressArea = dialog.findViewById(R.id.app_game_end_progress_area);

        progressRankTitle = dialog.findViewById(R.id.app_game_end_progress_rank_area_title);
        progressRankTitle.setTypeface(boldTypeFace);

        rankBadge = dialog.findViewById(R.id.app_game_end_progress_current_rank_badge);
        rankProgressBar = dialog.findViewById(R.id.app_game_end_progress_rank_progress);
        progressEmitter = dialog.findViewById(R.id.app_game_end_progress_emitter);

        rewardsArea = dialog.findViewById(R.id.app_game_end_progress_rewards_area);
        rewardsTitle = dialog.findViewById(R.id.app_game_end_progress_rewards_area_title);
        rewardsTitle.setTypeface(boldTypeFace);
        rewardHintsIcon = dialog.findViewById(R.id.app_game_end_reward_hints_icon);
        rewardHintsText = dialog.findViewById(R.id.app_game_end_reward_hints_text);
        rewardHintsText.setTypeface(FontManager.getInstance().getTypeface(context, Language.ENGLISH));

        nextLevelButton = dialog.findViewById(R.id.app_game_end_next_level);
        nextLevelButton.setTypeFace(boldTypeFace);
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button first asks helper.canClick(), then its handler checks interactive,
                // so a click needs both checks to pass.
                if (!helper.canClick()) return;

                onNextLevelClicked();
            }
        });

        nextSpecialLevelButton = dialog.findViewById(R.id.app_game_end_next_special_level);
        nextSpecialLevelButton.setTypeFace(boldTypeFace);
        nextSpecialLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helper.canClick()) return;

                onNextSpecialClicked();
            }
        });

        continueButton = dialog.findViewById(R.id.app_game_end_continue_level);
        continueButton.setTypeFace(boldTypeFace);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helper.canClick()) return;

                onContinueClicked();
            }
        });

        replayButton = dialog.findViewById(R.id.app_game_end_replay_level);
        replayButton.setTypeFace(boldTypeFace);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helper.canClick()) return;

                onReplayClicked();
            }
        });

        menuButton = dialog.findViewById(R.id.app_game_end_menu);
        menuButton.setTypeFace(boldTypeFace);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!helper.canClick()) return;

                onMenuClicked();
            }
        });

        // Ad readiness is read once here. The continue button follows this snapshot and is not
        // updated if an ad becomes ready later.
        final boolean videoAdReady = AppCore.getAds().isVideoAdReady();

        if (isWin) {
            // The win sound is delayed by 500 ms, while the lose sound below plays at once.
            ThreadUtils.runDelayed(500, new Runnable() {
                @Override
                public void run() {
                    SoundManager.getInstance().playLevelWin();
                }
            });

            titleText.setText(R.string.app_game_end_title_win);

            // Win buttons are menu and next level, plus the special-level button when the next
            // level is special. Replay and continue are never offered after a win.
            visibleButtons.add(menuButton);
            visibleButtons.add(nextLevelButton);

            replayButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);

            // The result is kept for onNextSpecialClicked.
            nextLevelInfo = (Level) LevelManager.getInstance().getNextLevel(false);
            if (nextLevelInfo != null && nextLevelInfo.isSpecial()) {
                nextSpecialLevelButton.setVisibility(View.VISIBLE);
                visibleButtons.add(nextSpecialLevelButton);
            } else {
                nextSpecialLevelButton.setVisibility(View.GONE);
            }
        } else {
            SoundManager.getInstance().playLevelLose();

            titleText.setText(R.string.app_game_end_title_lose);
            titleText.setTextColor(context.getResources().getColor(R.color.app_game_end_title_lose));

            // Lose buttons are menu and replay, plus continue only when a video ad is ready.
            visibleButtons.add(menuButton);
            visibleButtons.add(replayButton);

            nextLevelButton.setVisibility(View.GONE);
            nextSpecialLevelButton.setVisibility(View.GONE);

            if (videoAdReady) {
                continueButton.setVisibility(View.VISIBLE);
                visibleButtons.add(continueButton);
            } else {
                continueButton.setVisibility(View.GONE);
            }
        }

        // Ad-free overrides the choice above, so continue never appears for such users, even after
        // a loss with an ad ready. The remove call does nothing when continue was never added.
        if (AppCore.getStore().isAdFree()) {
            continueButton.setVisibility(View.GONE);
            visibleButtons.remove(continueButton);
        }

        onViewsBound();

        // Makes the chosen buttons transparent and blocks clicks until the reveal sequence ends in
        // showButtons.
        resetButtons();

        // Starts the delayed reveal; everything after this runs from timers and animation
        // callbacks.
        startProgressAnimation();
    }

    private void onViewsBound() {
    }

    private void updateRewardHints() {
        // The total combines both reward sources: for example, 2 special-level hints and 3 rank-up
        // hints show 5.
        int hints = level.getSpecialLevelRewardHints(true) + level.getRankUpRewardHints(true);
        rewardHintsText.setText(String.format(Locale.ENGLISH, context.getResources().getString(R.string.app_game_end_reward_hints), hints));
        TextAutoSize.setAutoSizeFromText(rewardHintsText);

        // With no hints or after a loss the area is made invisible, and showButtonsAfterRewards
        // skips its fade, so the area stays hidden.
        if (hints == 0 || !isWin) rewardsArea.setVisibility(View.INVISIBLE);

        // Alpha 0 is set in every case, so the rewards area only appears when
        // showButtonsAfterRewards fades it in.
        rewardsArea.setAlpha(0);

        // For VIP users the icon and text are hidden, and showButtonsAfterRewards goes straight to
        // the buttons without fading the area.
        if (AppCore.getStore().isVip()) {
            rewardHintsIcon.setVisibility(View.INVISIBLE);
            rewardHintsText.setVisibility(View.INVISIBLE);
        }
    }

    private void showButtons() {
        // With an empty list nothing is revealed, and buttonsVisible and interactive keep their
        // values.
        if (CollectionUtils.isEmpty(visibleButtons)) return;

        // Several paths can reach here; this flag makes later calls no-ops.
        if (buttonsVisible) return;

        // Each button fades from alpha 0 to 1 over 500 ms, but interactive turns true right away,
        // before the fade ends.
        for (A3LabeledImageButton button : visibleButtons) {
            button.setAlpha(0f);
            button.animate().alpha(1f).setDuration(500);
        }

        buttonsVisible = true;
        interactive = true;
    }

    private void resetButtons() {
        if (CollectionUtils.isEmpty(visibleButtons)) return;

        // Only the listed buttons are made transparent; the others are already GONE.
        for (A3LabeledImageButton button : visibleButtons) {
            button.setAlpha(0f);
        }

        buttonsVisible = false;
        interactive = false;
    }

    private void onMenuClicked() {
        // Ignored until showButtons has run.
        if (!interactive) return;

        // Dismisses first, then asks the hosting activity to finish with an OK result; the context
        // must be a SpotDiffActivity for the cast to work.
        dismiss();
        SoundManager.getInstance().playButtons();
        ((SpotDiffActivity) context).finishWithOkResult();
    }

    private void onNextLevelClicked() {
        if (!interactive) return;

        SoundManager.getInstance().playButtons();

        // With a loading screen between levels the activity sets a result code (3001 after a win,
        // 3002 otherwise) and opens the loading screen for request 2003, whose return moves on to
        // the next level. Without it the level reloads in place.
        if (AppCore.getConfig().showsLoadingBetweenLevels()) {
            dismiss();

            Intent intent = new Intent(context, GameLoadingActivity.class);

            if (isWin)
                ((A3Activity) context).setResult(3001, intent);
            else
                ((A3Activity) context).setResult(3002, intent);

            ((Activity) context).startActivityForResult(intent, 2003);
        } else {
            dismiss();
            ((SpotDiffActivity) context).reloadLevel(true, true, false);
        }
    }

    private void onReplayClicked() {
        if (!interactive) return;

        // Reloads the level in place with a different flag set from the next-level path; the
        // context must be a SpotDiffActivity.
        dismiss();
        ((SpotDiffActivity) context).reloadLevel(false, false, true);
    }

    private void onContinueClicked() {
        if (!interactive) return;

        // The dialog is not dismissed here; the activity's video-ad flow takes over from this
        // point.
        SoundManager.getInstance().playButtons();
        ((SpotDiffActivity) context).continueWithVideoAd();
    }

    final void showButtonsAfterRewards() {
        // VIP users skip the rewards fade and get the buttons immediately.
        if (AppCore.getStore().isVip()) {
            showButtons();
            return;
        }

        // Same test as updateRewardHints: no hints or a loss means the rewards area stays hidden,
        // so the buttons come straight away.
        if (level.getSpecialLevelRewardHints(true) + level.getRankUpRewardHints(true) == 0 || !isWin) {
            showButtons();
            return;
        }

        // Otherwise the rewards area fades in over 1000 ms, and the buttons start their own 500 ms
        // fade when it ends.
        rewardsArea.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showButtons();
            }
        });
    }

    private void onNextSpecialClicked() {
        if (!interactive) return;

        // The sound plays before the null check, so a tap with no next level still clicks but
        // opens nothing.
        SoundManager.getInstance().playButtons();

        // nextLevelInfo is null after a loss or when the level manager returned no next level.
        if (nextLevelInfo == null) return;

        ((SpotDiffActivity) context).openSpecialLevel(nextLevelInfo.getId());
    }

    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startProgressAnimation();
                    particleArea.removeOnLayoutChangeListener(layoutChangeListener);
                }
            });
        }
    };

    private void startProgressAnimation() {
        // Hidden now and faded in by setupProgress once the 1000 ms delay below has passed.
        progressArea.setAlpha(0f);

        ThreadUtils.runDelayed(1000, new Runnable() {
            @Override
            public void run() {
                setupProgress();

                // Confetti emits 10 particles per second on a win and 5 on a loss, with different
                // drawables for each.
                if (isWin)
                    startConfetti(R.drawable.app_win_particle1, R.drawable.app_win_particle2, 10);
                else
                    startConfetti(R.drawable.app_lose_particle1, R.drawable.app_lose_particle2, 5);
            }
        });
    }

    final void startRankUpParticles() {
        // At most 50 particles, each living 3000 ms, drawn over the progress area.
        rankUpParticles = new ParticleSystem(progressArea, 50, context.getResources().getDrawable(R.drawable.app_rank_up_particle), 3000);
        rankUpParticles.setSpeedRange(0.1f, 0.15f);
        rankUpParticles.setRotationSpeedRange(90f, 180f);
        rankUpParticles.setInitialRotationRange(0, 360);
        // Emits from the progress emitter at 50 per second. The timer below stops it after 3000
        // ms, the same as the particle lifetime.
        rankUpParticles.emit(progressEmitter, 50);

        ThreadUtils.runDelayed(3000, new Runnable() {
            @Override
            public void run() {
                stopRankParticles();
            }
        });
    }

    private void setupProgress() {
        // Without a level there is no progress to show, so the buttons appear at once.
        if (level == null) {
            showButtons();
            return;
        }

        final int rank = ExtraTimeLevel.getInstance().currentUnits();
        final int rankTotal = ExtraTimeLevel.getInstance().totalUnits();
        final int current = ExtraTimeLevel.getInstance().currentPercent();
        final int target = ExtraTimeLevel.getInstance().progressPercent();
        // The target is capped at 100, so a target of 130 is treated as 100. The win listener
        // compares against this capped value.
        final int targetPercent = target >= 100 ? 100 : target;

        // Both bars start at the current percent so that the later secondary update moves from
        // there. Speed scale 3 applies to that animation.
        rankProgressBar.setProgress(current);
        rankProgressBar.setSecondaryProgress(current);
        rankProgressBar.enableAnimation();
        rankProgressBar.setAnimationSpeedScale(3f);

        // The badge starts in the old rank state; the listeners redraw it later with rankTotal.
        rankBadge.setRankState(rank, isWin, false);
        updateRewardHints();

        // Lose path: the bar and title are hidden, and the badge starts at scale 0. After a 300 ms
        // fade of the area, BadgeRevealListener grows it with rankTotal.
        if (!isWin) {
            rankProgressBar.setVisibility(View.INVISIBLE);
            progressRankTitle.setVisibility(View.INVISIBLE);

            rankBadge.setScaleX(0);
            rankBadge.setScaleY(0);

            progressArea.animate().alpha(1f)
                    .setDuration(300)
                    .setListener(new BadgeRevealListener(this, rankTotal));
        } else {
            rankProgressBar.setOnProgressChangedListener(new BaseRoundCornerProgressBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(View fromView, float current, boolean fromUser, boolean fromResize) {
                    // Acts when the reported value reaches the capped target. For example, rank 3
                    // with rankTotal 4 shrinks the badge for a rank-up, while equal values go
                    // straight to rewards and buttons.
                    if (current == targetPercent) {
                        if (rank != rankTotal) {
                            shrinkBadge(rankTotal);
                        } else
                            showButtonsAfterRewards();
                    }
                }
            });

            progressArea.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only after the fade does the secondary progress move to the target that the
                    // listener above watches for.
                    rankProgressBar.setSecondaryProgress(targetPercent);

                    // The progress sound plays only when the target differs from the starting
                    // percent.
                    if (targetPercent != current)
                        SoundManager.getInstance().playProgress();
                }
            });
        }
    }

    private void shrinkBadge(final int rank) {
        // Rank-up step: it plays a sound, hides the rank text and scales the badge to zero in 100
        // ms. BadgeShrinkListener then fires the particles and regrows the badge with the given
        // rank.
        SoundManager.getInstance().playRightCrowdSoft();

        rankBadge.hideRankText();
        rankBadge.animate()
                .scaleX(0).scaleY(0)
                .setDuration(100)
                .setListener(new BadgeShrinkListener(this, rank));
    }

    final void animateRankBadge() {
        // Run at the end of both badge chains. The animator is loaded from resources on each call
        // and aimed at the badge.
        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.app_new_rank_badge_animation);
        animator.setTarget(rankBadge);
        animator.start();
    }

    private void startConfetti(int left, int right, int multiple) {
        int leftTime = 3000;
        int rightTime = 3000;
        // Two mirrored systems, one per top emitter, each with at most 50 particles living 3000
        // ms. The particles fall with slight acceleration, spin, and fade out over their last 200
        // ms.
        leftParticles = new ParticleSystem(particleArea, 50, context.getResources().getDrawable(left), leftTime);
        leftParticles.setAcceleration(0.00005f, 90);
        leftParticles.setSpeedByComponentsRange(0.0f, 0.0f, 0.05f, 0.08f);
        leftParticles.setFadeOut(200, new AccelerateInterpolator());
        leftParticles.setRotationSpeedRange(0f, 360f);
        leftParticles.emitWithGravity(emitterTopLeft, 80, multiple);

        rightParticles = new ParticleSystem(particleArea, 50, context.getResources().getDrawable(right), rightTime);
        rightParticles.setAcceleration(0.00005f, 90);
        rightParticles.setSpeedByComponentsRange(0.0f, 0.0f, 0.05f, 0.08f);
        rightParticles.setFadeOut(200, new AccelerateInterpolator());
        rightParticles.setRotationSpeedRange(0f, 360f);
        rightParticles.emitWithGravity(emitterTopRight, 80, multiple);
    }

    private void stopRankParticles() {
        // Null-safe and clears the field, so the 3000 ms timer and unregisterDialog can both call
        // it, in either order.
        if (rankUpParticles != null) {
            rankUpParticles.stopEmitting();
            rankUpParticles.cancel();
            rankUpParticles = null;
        }
    }

    private void stopConfettiParticles() {
        // Same pattern for both confetti systems: each is stopped, cancelled and cleared only if
        // it was started.
        if (leftParticles != null) {
            leftParticles.stopEmitting();
            leftParticles.cancel();
            leftParticles = null;
        }

        if (rightParticles != null) {
            rightParticles.stopEmitting();
            rightParticles.cancel();
            rightParticles = null;
        }
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected boolean isRounded() {
        return false;
    }
}
