/*
 * Draws short-lived feedback over the play area. A star flies from a found difference to an
 * action-bar button, a miss mark appears at a wrong tap, and a hint image ends in a particle
 * burst. The public methods convert puzzle coordinates into this layer's coordinates through
 * playArea and Point.offsetToView, add an ImageView positioned by margins, and start an animation.
 * Each view field is removed and nulled when its animation ends, before the caller's callback
 * runs. The hint path goes through HintEndListener and HintClearTask into clearHint, which starts
 * the particles. setup must be called first, because level, playArea and the layouts are read
 * without null checks.
 */
package com.melsaro.v2.spotdiff.ui.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.listeners.Callback;
import com.melsaro.v2.model.entities.GameLevel;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import app.ui.util.Bounds;
import app.ui.util.DisplayUtil;
import app.ui.util.Point;
import app.ui.util.Size;
import app.util.ClickGuard;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import com.melsaro.app3arabilib.games.v2.game.GameController;

public class SpotDiffGameAnimationLayer extends RelativeLayout {

    /**
     * Chooses the special or normal star drawable in addStarView and the shrink-to-a-dot ending in
     * showCorrectMatch.
     */
    private GameLevel level;
    private SpotDiffPlayAreaView playArea;
    /**
     * Reference frame for the action-bar button when a correct match is shown; hints use
     * anchorLayout instead.
     */
    private ConstraintLayout overlayLayout;
    private ConstraintLayout anchorLayout;
    /**
     * Gates the vibration in animateMissMark; it is built with a 5000L interval argument and
     * shared by every miss.
     */
    private ClickGuard throttle = new ClickGuard(5000L);
    private ImageView starView;
    private ImageView missView;
    private ImageView hintView;
    /**
     * Non-null exactly while a hint burst is live; isParticleRunning relies on this.
     */
    private ParticleSystem particleSystem;

    /**
     * Runs when the star animation ends, before the caller is told it finished, so the star never
     * outlives its callback.
     */
    private void clearStarView() {
        removeView(starView);
        if (starView != null) {
            starView.clearAnimation();
        }
        starView = null;
    }


    /**
     * Reached from HintClearTask when the hint animation ends. The particles are started before
     * hintView is removed and nulled, because emit uses hintView as its emitter. The callback is
     * handed on, so its onNegative and onPositive calls come from startHintParticles.
     */
    final void clearHint(Callback callback) {
        startHintParticles(callback);
        removeView(hintView);
        if (hintView != null) {
            hintView.clearAnimation();
        }
        hintView = null;
    }


    // Scale at which a particle spans a twelfth of the screen width.
    private float getHintParticleMaxScale() {
        // Assumes the resource decodes to a BitmapDrawable; the cast fails otherwise. Example: on
        // a 1080 px wide screen the target is 90 px, so a 45 px bitmap gives a scale of 2.0.
        Drawable previewDrawable = getResources().getDrawable(R.drawable.app_hint_particle);
        int originalSize = ((BitmapDrawable) previewDrawable).getBitmap().getWidth();
        float maxSizeForAnimation = DisplayUtil.getScreenWidth() / 12.0F;
        return maxSizeForAnimation / originalSize;
    }

    private void clearMissView() {
        removeView(missView);
        if (missView != null) {
            missView.clearAnimation();
        }
        missView = null;
    }

    /**
     * Places a square of playAreaTileSize centred on the given point. With centre (500, 300) and
     * tile 100, the margins are 450 and 250; integer division drops half a pixel for odd sizes.
     */
    private void addStarView(Point<Integer> targetViewCenterPoint, int playAreaTileSize) {
        starView = new ImageView(getContext());
        if (level.isSpecial()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                starView.setImageDrawable(getContext().getDrawable(R.drawable.app_special_star));
            } else {
                starView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_special_star));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                starView.setImageDrawable(getContext().getDrawable(R.drawable.app_star));
            } else {
                starView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_star));
            }
        }

        // Margins are only honoured against the parent's top-left corner, which is why both
        // ALIGN_PARENT rules are added.
        LayoutParams layoutParams = new LayoutParams(playAreaTileSize, playAreaTileSize);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.leftMargin = targetViewCenterPoint.getX() - (playAreaTileSize / 2);
        layoutParams.topMargin = targetViewCenterPoint.getY() - (playAreaTileSize / 2);
        addView(starView, layoutParams);
    }

    /**
     * Signals onNegative when particles start and onPositive when they stop, 5000 ms later. If a
     * burst is already running, both are called at once and no new system is made, so the caller
     * sees the same sequence either way.
     */
    private void startHintParticles(final Callback callback) {
        if (isParticleRunning()) {
            if (callback != null) {
                callback.onNegative();
                callback.onPositive();
            }
            return;
        }


        float maxSize = getHintParticleMaxScale();

        // The particle system is built on the tracked current activity.
        particleSystem = new ParticleSystem(AppCore.getCurrentActivity(), 15, R.drawable.app_hint_particle, 5000L);
        particleSystem.setSpeedByComponentsRange(-0.02F, 0.02F, -0.02F, 0.02F);
        particleSystem.setAcceleration(0.000003f, 90);
        particleSystem.setInitialRotationRange(0, 360);
        particleSystem.setRotationSpeed(120f);
        particleSystem.setFadeOut(2000L);
        // Particles grow from scale 0 to the screen-relative maximum over their first 1500 ms and
        // fade over their last 2000 ms.
        particleSystem.addModifier(new ScaleModifier(0.0f, maxSize, 0L, 1500L));
        particleSystem.emit(hintView, 15);

        if (callback != null) {
            callback.onNegative();
        }

        // stopParticles checks isParticleRunning first, so it does nothing if clearAll already
        // stopped the system.
        ThreadUtils.runDelayed(5000, new Runnable() {
            @Override
            public void run() {
                stopParticles();
                if (callback != null) {
                    callback.onPositive();
                }

            }
        });
    }

    /**
     * Unlike the star and miss views, the hint view is placed by its top-left corner and its given
     * size, matching the action-bar button it starts from.
     */
    private void addHintView(Point<Integer> startPoint, Size<Integer> size) {
        hintView = new ImageView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hintView.setImageDrawable(getContext().getDrawable(R.drawable.app_star));
        } else {
            hintView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_hint_particle));
        }

        LayoutParams layoutParams = new LayoutParams(size.getWidth(), size.getHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.leftMargin = startPoint.getX();
        layoutParams.topMargin = startPoint.getY();
        addView(hintView, layoutParams);
    }

    /**
     * Same centring as addStarView: a tile-sized square around the tapped point.
     */
    private void addMissView(Point<Integer> targetViewCenterPoint, int playAreaTileSize) {
        missView = new ImageView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            missView.setImageDrawable(getContext().getDrawable(R.drawable.app_diff_miss));
        } else {
            missView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.app_diff_miss));
        }
        LayoutParams layoutParams = new LayoutParams(playAreaTileSize, playAreaTileSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.leftMargin = targetViewCenterPoint.getX() - (playAreaTileSize / 2);
        layoutParams.topMargin = targetViewCenterPoint.getY() - (playAreaTileSize / 2);
        addView(missView, layoutParams);
    }

    /**
     * Stops emission, cancels live particles and nulls the field, which is what isParticleRunning
     * reads.
     */
    private void stopParticles() {
        if (!isParticleRunning()) {
            return;
        }
        particleSystem.stopEmitting();
        particleSystem.cancel();
        particleSystem = null;
    }


    @SuppressLint("SetTextI18n")
    private void flyHintToTarget(GameController.HintEvent hint, ImageView actionBarBtn, final Callback callback) {
        // Takes the centre of the hint's bounds in puzzle space. Position (40, 60) with size (20,
        // 10) gives (50, 65).
        Bounds<Integer> startBounds = hint.getBounds();
        Point<Integer> startPoint = new Point<>(startBounds.getPosition().getX() + (startBounds.getSize().getWidth() / 2), startBounds.getPosition().getY() + (startBounds.getSize().getHeight() / 2));
        // Maps the point through a randomly chosen puzzle image from playArea, then into this
        // layer's coordinates.
        Point<Integer> screenPoint = playArea.toScreenPoint(startPoint, playArea.getRandomPuzzleImage());
        Point<Integer> targetViewCenterPoint = Point.offsetToView(screenPoint, playArea, this);

        Point<Integer> actionBarBtnOffset = new Point<>((int) actionBarBtn.getX(), (int) actionBarBtn.getY());
        // The button position is converted from anchorLayout's frame; showCorrectMatch uses
        // overlayLayout.
        Point<Integer> offset = Point.offsetToView(actionBarBtnOffset, anchorLayout, this);
        Size<Integer> size = new Size<>(actionBarBtn.getMeasuredWidth(), actionBarBtn.getMeasuredHeight());
        addHintView(offset, size);

        Bounds<Integer> startBounds2 = new Bounds<>(offset, size);
        // The end box has zero size, with its corner at the target centre minus half the hint's
        // bounds, so the view collapses to nothing there.
        Bounds<Integer> endBounds2 = new Bounds(targetViewCenterPoint.getX() - (startBounds.getSize().getWidth() / 2), targetViewCenterPoint.getY() - (startBounds.getSize().getHeight() / 2), 0, 0);
        animateHintOut(startBounds2, endBounds2, callback);
    }


    private void animateStar(
            final boolean isCorrect,
            Bounds<Integer> startBounds,
            Bounds<Integer> endBounds,
            final VoidCallback callback) {
        // A missing star still completes the caller's flow through onDone.
        if (starView == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }


        float startWidth = (float) startBounds.getSize().getWidth();
        float endWidth = (float) endBounds.getSize().getWidth();
        float startHeight = (float) startBounds.getSize().getHeight();
        float endHeight = (float) endBounds.getSize().getHeight();
        float startX = (float) startBounds.getPosition().getX();
        float endX = (float) endBounds.getPosition().getX();
        float startY = (float) startBounds.getPosition().getY();
        float endY = (float) endBounds.getPosition().getY();


        // Scaling happens about the view's centre, so the translation subtracts half the size
        // change to make the scaled box's top-left land on endX, endY. Example: a 100 px star at x
        // 450 going to a 10 px box at x 600 scales by 0.1 and shifts 150 − 45 = 105. Its visible
        // left is then 450 + 105 + 45 = 600. A zero start width or height would divide by zero.
        starView
                .animate()
                .translationX(endX - startX - ((startWidth * (1F - (endWidth / startWidth))) / 2F))
                .translationY(endY - startY - ((startHeight * (1F - (endHeight / startHeight))) / 2F))
                .scaleX(endWidth / startWidth)
                .scaleY(endHeight / startHeight)
                .rotation(360)
                .setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Cleanup and the callback run through ThreadUtils.runOnUiThread, so the
                        // view is removed before onDone fires.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                clearStarView();
                                if (callback != null) {
                                    callback.onDone();
                                }
                            }
                        });
                    }
                });

        SoundManager.getInstance().playDiffFound(isCorrect);
    }


    private void animateHintOut(
            Bounds<Integer> startBounds,
            Bounds<Integer> endBounds,
            final Callback callback) {
        // Without a hint view the caller still gets onNegative then onPositive, the same order as
        // a finished hint.
        if (hintView == null) {
            if (callback != null) {
                callback.onNegative();
                callback.onPositive();
            }
            return;
        }


        float startWidth = (float) startBounds.getSize().getWidth();
        float endWidth = (float) endBounds.getSize().getWidth();
        float startHeight = (float) startBounds.getSize().getHeight();
        float endHeight = (float) endBounds.getSize().getHeight();
        float startX = (float) startBounds.getPosition().getX();
        float endX = (float) endBounds.getPosition().getX();
        float startY = (float) startBounds.getPosition().getY();
        float endY = (float) endBounds.getPosition().getY();


        // The hint is hidden and its 10 ms animation is practically instant. What shows is the
        // sound and the particle burst that HintEndListener starts when the animation ends.
        hintView.setVisibility(View.INVISIBLE);
        hintView
                .animate()
                .translationX(endX - startX - ((startWidth * (1F - (endWidth / startWidth))) / 2F))
                .translationY(endY - startY - ((startHeight * (1F - (endHeight / startHeight))) / 2F))
                .scaleX(0F)
                .scaleY(0F)
                .rotation(0)
                .setDuration(10)
                .setListener(new HintEndListener(this, callback));

        SoundManager.getInstance().playHint();
    }

    private void animateMissMark(final VoidCallback callback, ImageView actionBarCountCard) {
        // A missing mark still lets the caller continue through onDone.
        if (missView == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        // The miss animation comes from an XML animator resource and is retargeted at the new
        // missView each time.
        Animator missMarkAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.app_miss_mark_animation);
        missMarkAnim.setTarget(missView);

        missMarkAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearMissView();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            }
        });
        missMarkAnim.start();

        if (actionBarCountCard != null) {
            // Fades the count card to alpha 0 over 1000 ms; nothing in this class restores its
            // alpha.
            actionBarCountCard
                    .animate()
                    .alpha(0)
                    .setDuration(1000);
        }

        SoundManager.getInstance().playDiffMiss();

        // The sound plays on every miss, but vibration happens only when throttle.canClick()
        // allows it.
        if (throttle.canClick()) {
            AppCore.getVibrator().vibrate(100L);
        }
    }


    public SpotDiffGameAnimationLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The only running flag is whether particleSystem is set; stopParticles is the only place that
     * nulls it.
     */
    public boolean isParticleRunning() {
        return particleSystem != null;
    }

    /**
     * Clears each active animation, drops the view references and stops any burst.
     */
    public void clearAll() {
        if (starView != null) {
            starView.clearAnimation();
            starView = null;
        }
        if (missView != null) {
            missView.clearAnimation();
            missView = null;
        }
        if (hintView != null) {
            hintView.clearAnimation();
            hintView = null;
        }
        if (isParticleRunning()) {
            stopParticles();
        }
    }

    /**
     * Must run before any show or hint call; the fields set here are dereferenced without checks.
     */
    public void setup(GameLevel level, ConstraintLayout overlayLayout, SpotDiffPlayAreaView playArea, ConstraintLayout anchorLayout) {
        this.level = level;
        this.overlayLayout = overlayLayout;
        this.playArea = playArea;
        this.anchorLayout = anchorLayout;
    }


    public void showCorrectMatch(GameController.SelectionEvent correctMatchCommand, ImageView actionBarBtn, VoidCallback callback) {
        // With no event or no button there is nothing to place, so the callback completes at once.
        if (correctMatchCommand == null || actionBarBtn == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        boolean isCorrect = correctMatchCommand.isCorrect();

        Bounds<Integer> startBounds = correctMatchCommand.getBounds();
        Point<Integer> startPoint = new Point<>(startBounds.getPosition().getX() + (startBounds.getSize().getWidth() / 2), startBounds.getPosition().getY() + (startBounds.getSize().getHeight() / 2));
        Point<Integer> screenPoint = playArea.toScreenPoint(startPoint, correctMatchCommand.getPuzzleImage());
        Point<Integer> targetViewCenterPoint = Point.offsetToView(screenPoint, playArea, this);

        Point<Integer> actionBarBtnOffset = new Point<>((int) actionBarBtn.getX(), (int) actionBarBtn.getY());
        Point<Integer> offset = Point.offsetToView(actionBarBtnOffset, overlayLayout, this);
        Size<Integer> size = new Size<>(actionBarBtn.getMeasuredWidth(), actionBarBtn.getMeasuredHeight());
        // The star always starts as a tile-sized square centred on the found difference.
        addStarView(targetViewCenterPoint, SpotDiffPlayAreaView.tileSize);

        if (level.isSpecial()) {
            Bounds<Integer> startBounds2 = new Bounds<>(targetViewCenterPoint.getX() - (SpotDiffPlayAreaView.tileSize / 2), targetViewCenterPoint.getY() - ( + SpotDiffPlayAreaView.tileSize / 2), SpotDiffPlayAreaView.tileSize, SpotDiffPlayAreaView.tileSize);
            // Special levels shrink the star to a 10×10 box centred on the button. A button at
            // (20, 30) sized 60×40 gives a box at (45, 45).
            Bounds<Integer> endBounds2 = new Bounds<>(new Point<>(offset.getX() + (size.getWidth() - 10) / 2, offset.getY() + (size.getHeight() - 10) / 2), new Size<>(10, 10));
            animateStar(isCorrect, startBounds2, endBounds2, callback);
        } else {
            Bounds<Integer> startBounds2 = new Bounds<>(targetViewCenterPoint.getX() - (SpotDiffPlayAreaView.tileSize / 2), targetViewCenterPoint.getY() - ( +SpotDiffPlayAreaView.tileSize / 2), SpotDiffPlayAreaView.tileSize, SpotDiffPlayAreaView.tileSize);
            // Normal levels move the star onto the button's full bounds.
            Bounds<Integer> endBounds2 = new Bounds<>(offset, size);
            animateStar(isCorrect, startBounds2, endBounds2, callback);
        }
    }


    /**
     * Posts to the UI thread because flyHintToTarget adds views and starts animations.
     */
    public void postHintFlight(final GameController.HintEvent hint, final ImageView actionBarBtn, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flyHintToTarget(hint, actionBarBtn, callback);
            }
        });
    }

    public void showMiss(GameController.SelectionEvent incorrectMatchCommand, ImageView actionBarCountCard, VoidCallback callback) {
        // Without an event or count card the miss is skipped and the callback completes at once.
        if (incorrectMatchCommand == null || actionBarCountCard == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        Point<Integer> startPoint = incorrectMatchCommand.getPoint();
        // Misses use the raw touch point, converted with mapToScreenPoint rather than the
        // bounds-centre conversion.
        Point<Integer> screenPoint = playArea.mapToScreenPoint(startPoint, incorrectMatchCommand.getPuzzleImage());
        Point<Integer> targetViewCenterPoint = Point.offsetToView(screenPoint, playArea, this);

        // The mark is centred on the converted tap point and sized to one play-area tile.
        addMissView(targetViewCenterPoint, SpotDiffPlayAreaView.tileSize);
        animateMissMark(callback, actionBarCountCard);
    }


}
