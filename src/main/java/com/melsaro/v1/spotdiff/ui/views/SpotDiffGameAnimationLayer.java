/*
 * Plays three effects above the play area. Found differences: playFoundAnimation adds a star at
 * the tapped region's centre and flies it into the counter icon. Misses: showMiss drops a mark at
 * the tap point, fades the tapped image and plays sound and vibration. Hints: postAnimateHint
 * moves a hidden particle view to the hint region's centre, emits particles from it for five
 * seconds, and reports progress through Callback.onNegative (emission started) and then onPositive
 * (emission stopped). Positions are converted from the play area, containerLayer or overlayLayer
 * into this layout's coordinates before views are placed. Each transient view is held in a field
 * and cleared once its animation ends.
 */
package com.melsaro.v1.spotdiff.ui.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.VoidCallback;
import app.game.spotdiff.SpotDiffGame.HintEvent;
import app.game.spotdiff.SpotDiffGame.SelectionEvent;
import app.game.spotdiff.SpotDiffPuzzle;
import app.ui.util.Bounds;
import app.ui.util.DisplayUtil;
import app.ui.util.Point;
import app.ui.util.Size;

import app.util.ClickGuard;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.listeners.Callback;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

/**
 * Overlay that plays the hint, found-star and miss animations above the play area. setup must be
 * called before any play or show method, because those dereference playArea, puzzle and the
 * layers.
 */
public class SpotDiffGameAnimationLayer extends RelativeLayout {

    /**
     * Read only to choose between the special star and the normal star.
     */
    private SpotDiffPuzzle puzzle;

    /**
     * containerLayer is the coordinate parent of the target view in playFoundAnimation.
     * overlayLayer plays that role for the view passed to animateHint.
     */
    private ConstraintLayout containerLayer;
    private SpotDiffPlayAreaView playArea;
    private ConstraintLayout overlayLayer;

    /**
     * Each field holds at most one live view of its kind. Adding a new one replaces the reference,
     * and clear methods or reset set it back to null.
     */
    private ImageView hintParticleView;
    private ImageView hintStarView;

    private ImageView missMarkView;

    /**
     * Non-null exactly while particles are being emitted. isParticleRunning relies on this, and
     * stopParticles nulls it.
     */
    private ParticleSystem particleSystem;
    /**
     * Miss vibration only happens when this guard, built with 5000, allows it.
     */
    private ClickGuard vibrateCooldown = new ClickGuard(5000);

    public SpotDiffGameAnimationLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The result scales one particle bitmap to a twelfth of the screen width. On a 1080-pixel
     * screen with a 60-pixel bitmap, this gives 1080 / 12 / 60 = 1.5.
     */
    private float getHintParticleMaxScale() {
        Drawable drawable = getResources().getDrawable(R.drawable.app_hint_particle);
        int w = ((BitmapDrawable) drawable).getBitmap().getWidth();
        return DisplayUtil.getScreenWidth() / 12.0f / w;
    }

    private void clearStarView() {
        removeView(hintStarView);
        if (hintStarView != null) hintStarView.clearAnimation();
        hintStarView = null;
    }

    private void clearMissMark() {
        removeView(missMarkView);
        if (missMarkView != null) missMarkView.clearAnimation();
        missMarkView = null;
    }

    /**
     * playHintParticles must run first, since it emits from hintParticleView. The view is detached
     * and dropped immediately after that.
     */
    final void startHintEffect(Callback callback) {
        playHintParticles(callback);
        removeView(hintParticleView);
        if (hintParticleView != null) hintParticleView.clearAnimation();
        hintParticleView = null;
    }

    /**
     * With no miss mark placed, the callback completes at once. Otherwise it fires only after the
     * miss animation ends and the mark is removed.
     */
    private void playMissAnimation(final VoidCallback callback, final ImageView targetImageView) {
        if (missMarkView == null) {
            if (callback != null) callback.onDone();
            return;
        }
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.app_miss_mark_animation);
        animator.setTarget(missMarkView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The cleanup is posted to the UI thread because it removes views.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearMissMark();
                        if (callback != null) callback.onDone();
                    }
                });
            }
        });
        animator.start();
        // The tapped image fades to transparent over 1000 ms while the mark animates.
        if (targetImageView != null)
            targetImageView.animate().alpha(0.0f).setDuration(1000);
        SoundManager.getInstance().playDiffMiss();
        if (vibrateCooldown.canClick()) AppCore.getVibrator().vibrate(100);
    }

    /**
     * position is the mark's centre. For position (300, 400) with size 80, the margins become 260
     * and 360.
     */
    private void addMissMark(Point<Integer> position, int size) {
        missMarkView = new ImageView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            missMarkView.setImageDrawable(
                    getContext().getDrawable(R.drawable.app_diff_miss));
        else
            missMarkView.setImageDrawable(
                    getContext().getResources().getDrawable(R.drawable.app_diff_miss));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // Anchoring the view to the top-left makes the margins act as absolute coordinates.
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.leftMargin = position.getX() - size / 2;
        params.topMargin = position.getY() - size / 2;
        addView(missMarkView, params);
    }

    /**
     * centerPoint is converted to a top-left margin in the same way as in addMissMark, so the star
     * sits centred on the found region.
     */
    private void addHintStar(Point<Integer> centerPoint, int size) {
        hintStarView = new ImageView(getContext());
        // Special puzzles fly the special star that fills their counter, others the normal star.
        if (puzzle.isSpecial()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                hintStarView.setImageDrawable(
                        getContext().getDrawable(R.drawable.app_special_star));
            else
                hintStarView.setImageDrawable(
                        getContext().getResources().getDrawable(R.drawable.app_special_star));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                hintStarView.setImageDrawable(
                        getContext().getDrawable(R.drawable.app_star));
            else
                hintStarView.setImageDrawable(
                        getContext().getResources().getDrawable(R.drawable.app_star));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.leftMargin = centerPoint.getX() - size / 2;
        params.topMargin = centerPoint.getY() - size / 2;
        addView(hintStarView, params);
    }

    /**
     * Unlike the star and the miss mark, position here is the top-left corner and the size is
     * taken unchanged from the source view.
     */
    private void addHintParticleView(Point<Integer> position, Size<Integer> size) {
        hintParticleView = new ImageView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            hintParticleView.setImageDrawable(
                    getContext().getDrawable(R.drawable.app_star));
        else
            hintParticleView.setImageDrawable(
                    getContext().getResources().getDrawable(R.drawable.app_hint_particle));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                size.getWidth(), size.getHeight()
        );
        params.addRule(ALIGN_PARENT_LEFT, TRUE);
        params.addRule(ALIGN_PARENT_TOP, TRUE);
        params.leftMargin = position.getX();
        params.topMargin = position.getY();
        addView(hintParticleView, params);
    }

    /**
     * If particles are already running, no new system is started, and onNegative and onPositive
     * both fire immediately. A normal run fires onNegative at once and onPositive after the
     * five-second stop.
     */
    private void playHintParticles(final Callback callback) {
        if (isParticleRunning()) {
            if (callback != null) {
                callback.onNegative();
                callback.onPositive();
            }
            return;
        }
        float particleMaxScale = getHintParticleMaxScale();
        // ParticleSystem needs an Activity, so the one held by AppCore is used.
        Activity activity = AppCore.getCurrentActivity();
        // At most 15 particles, each living 5000 ms.
        particleSystem = new ParticleSystem(activity, 15, R.drawable.app_hint_particle, 5000);
        particleSystem.setSpeedByComponentsRange(-0.02f, 0.02f, -0.02f, 0.02f).setAcceleration(0.000003f, 90)
                .setInitialRotationRange(0, 360).setRotationSpeed(120f).setFadeOut(2000).addModifier(
                new ScaleModifier(0.0f, particleMaxScale, 0, 1500));
        // The emitter is hintParticleView, which animateParticleFlight has already moved to the
        // hint region.
        particleSystem.emit(hintParticleView, 15);
        if (callback != null) callback.onNegative();
        // The 5000 ms delay matches the particle lifetime set above before emission is stopped and
        // cancelled.
        ThreadUtils.runDelayed(5000, new Runnable() {
            @Override
            public void run() {
                stopParticles();
                if (callback != null) callback.onPositive();
            }
        });
    }

    private void stopParticles() {
        if (!isParticleRunning()) return;
        particleSystem.stopEmitting();
        particleSystem.cancel();
        particleSystem = null;
    }

    /**
     * The region centre is computed from its top-left corner and half its size. For example,
     * position (100, 200) with size 40×60 gives (120, 230). That point is converted to screen
     * space against playArea's random puzzle image and then offset into this layout. The particle
     * view starts over the given view, which is measured relative to overlayLayer.
     */
    @SuppressLint("SetTextI18n")
    private void animateHint(
            final HintEvent event,
            final ImageView view,
            final Callback callback
    ) {
        Bounds<Integer> region = event.getRegion();
        Point<Integer> regionCenter = new Point<>(
                region.getPosition().getX() + region.getSize().getWidth() / 2,
                region.getPosition().getY() + region.getSize().getHeight() / 2
        );
        Point<Integer> screenPoint = Point.offsetToView(
                playArea.convertToScreen(regionCenter, playArea.getRandomPuzzleImage()),
                playArea,
                this
        );
        Point<Integer> startPoint = new Point<>(
                (int) view.getX(),
                (int) view.getY()
        );
        startPoint = Point.offsetToView(
                startPoint,
                overlayLayer,
                this
        );
        Size<Integer> size = new Size<>(
                view.getMeasuredWidth(),
                view.getMeasuredHeight()
        );
        addHintParticleView(startPoint, size);
        Bounds<Integer> p1 = new Bounds<>(startPoint, size);
        // The target has zero size, so the flight shrinks to a point on the region's centre.
        Bounds<Integer> p2 = new Bounds<>(
                screenPoint.getX(),
                screenPoint.getY(),
                0,
                0
        );
        animateParticleFlight(p1, p2, callback);
    }

    /**
     * The star flies from p1 to p2 in 700 ms, turning once and resizing to p2's size. If no star
     * view is present, the callback completes immediately.
     */
    private void animateStarFlight(
            final boolean isAllFound,
            Bounds<Integer> p1,
            Bounds<Integer> p2,
            final VoidCallback callback
    ) {
        if (hintStarView == null) {
            if (callback != null) callback.onDone();
            return;
        }
        float w1S = p1.getSize().getWidth();
        float w2S = p2.getSize().getWidth();
        float h1S = p1.getSize().getHeight();
        float h2S = p2.getSize().getHeight();
        float x1 = p1.getPosition().getX();
        float x2 = p2.getPosition().getX();
        float y1 = p1.getPosition().getY();
        float y2 = p2.getPosition().getY();
        // Scaling pivots on the view's centre, so the translation subtracts half the width that is
        // lost. For example, with w1 = 100, w2 = 10, x1 = 0 and x2 = 200, the translation is 200 −
        // 45 = 155. The scaled star's left edge then lands at 155 + 45 = 200.
        hintStarView.animate().translationX(
                x2 - x1 - (w1S * (1.0f - (w2S / w1S))) / 2
        ).translationY(
                y2 - y1 - (h1S * (1.0f - (h2S / h1S))) / 2
        ).scaleX(
                w2S / w1S
        ).scaleY(
                h2S / h1S
        ).rotation(
                360
        ).setDuration(700).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearStarView();
                        if (callback != null) callback.onDone();
                    }
                });
            }
        });
        // The found sound starts with the flight and is told whether this was the last difference.
        SoundManager.getInstance().playDiffFound(isAllFound);
    }

    /**
     * With no particle view present, onNegative and onPositive both fire immediately, so the
     * caller's flow still finishes.
     */
    private void animateParticleFlight(
            Bounds<Integer> p1,
            Bounds<Integer> p2,
            final Callback callback
    ) {
        if (hintParticleView == null) {
            if (callback != null) {
                callback.onNegative();
                callback.onPositive();
            }
            return;
        }
        float w1S = p1.getSize().getWidth();
        float w2S = p2.getSize().getWidth();
        float h1S = p1.getSize().getHeight();
        float h2S = p2.getSize().getHeight();
        float x1 = p1.getPosition().getX();
        float x2 = p2.getPosition().getX();
        float y1 = p1.getPosition().getY();
        float y2 = p2.getPosition().getY();
        int distance = Point.distance(p1.getPosition(), p2.getPosition());
        distance = distance / 100 * 70;
        // The view is only an emission anchor. It stays hidden while a 10 ms move places it, and
        // particles start only after that move ends.
        hintParticleView.setVisibility(INVISIBLE);
        // With a zero-size target the translation is x2 − x1 − w1 / 2, which puts the view's
        // centre on the target. For example, w1 = 60, x1 = 10 and x2 = 300 give a translation of
        // 260, which puts the centre at 300.
        hintParticleView.animate().translationX(
                x2 - x1 - (w1S * (1.0f - (w2S / w1S))) / 2
        ).translationY(
                y2 - y1 - (h1S * (1.0f - (h2S / h1S))) / 2
        ).scaleX(
                0
        ).scaleY(
                0
        ).rotation(
                0
        ).setDuration(10).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startHintEffect(callback);
                    }
                });
            }
        });
        SoundManager.getInstance().playHint();
    }

    public boolean isParticleRunning() {
        return particleSystem != null;
    }

    /**
     * Clears pending animations, drops the references to transient views and stops any running
     * particle system. The callbacks of interrupted animations are not invoked here.
     */
    public void reset() {
        if (hintStarView != null) {
            hintStarView.clearAnimation();
            hintStarView = null;
        }
        if (missMarkView != null) {
            missMarkView.clearAnimation();
            missMarkView = null;
        }
        if (hintParticleView != null) {
            hintParticleView.clearAnimation();
            hintParticleView = null;
        }
        if (isParticleRunning()) stopParticles();
    }

    /**
     * This must be called before any play or show method, because those read these four fields.
     */
    public void setup(
            SpotDiffPuzzle puzzle,
            ConstraintLayout containerLayer,
            SpotDiffPlayAreaView playArea,
            ConstraintLayout overlayLayer
    ) {
        this.puzzle = puzzle;
        this.containerLayer = containerLayer;
        this.playArea = playArea;
        this.overlayLayer = overlayLayer;
    }

    /**
     * If either argument is null, the callback completes at once. Otherwise a tileSize star
     * appears over the found region's centre in the tapped image and flies into the counter icon.
     */
    public void playFoundAnimation(
            SelectionEvent hintTarget,
            ImageView targetImageView,
            VoidCallback callback
    ) {
        if (hintTarget == null ||
        targetImageView == null) {
            if (callback != null) callback.onDone();
            return;
        }
        boolean isAllFound = hintTarget.isAllFound();
        Bounds<Integer> region = hintTarget.getRegion();
        Point<Integer> regionCenter = new Point<>(
                region.getPosition().getX() + region.getSize().getWidth() / 2,
                region.getPosition().getY() + region.getSize().getHeight() / 2
        );
        Point<Integer> screenPoint = Point.offsetToView(
                playArea.convertToScreen(regionCenter, hintTarget.getTapIndex()),
                playArea,
                this
        );
        Point<Integer> startPoint = new Point<>(
                (int) targetImageView.getX(),
                (int) targetImageView.getY()
        );
        startPoint = Point.offsetToView(
                startPoint,
                containerLayer,
                this
        );
        Size<Integer> size = new Size<>(
                targetImageView.getMeasuredWidth(),
                targetImageView.getMeasuredHeight()
        );
        addHintStar(
                screenPoint,
                SpotDiffPlayAreaView.tileSize
        );
        // Special puzzles shrink the star into a 10×10 box centred on the icon. For a 60-pixel
        // icon, that box is offset (60 − 10) / 2 = 25 from the icon's corner. Other puzzles resize
        // the star to the icon's full bounds.
        if (puzzle.isSpecial()) {
            Bounds<Integer> p1 = new Bounds<>(
                    screenPoint.getX() - SpotDiffPlayAreaView.tileSize / 2,
                    screenPoint.getY() - SpotDiffPlayAreaView.tileSize / 2,
                    SpotDiffPlayAreaView.tileSize,
                    SpotDiffPlayAreaView.tileSize
            );
            Bounds<Integer> p2 = new Bounds<>(
                    new Point<>(
                            startPoint.getX() + (size.getWidth() - 10) / 2,
                            startPoint.getY() + (size.getHeight() - 10) / 2
                    ),
                    new Size<>(
                            10,
                            10
                    )
            );
            animateStarFlight(isAllFound, p1, p2, callback);
        } else {
            Bounds<Integer> p1 = new Bounds<>(
                    screenPoint.getX() - SpotDiffPlayAreaView.tileSize / 2,
                    screenPoint.getY() - SpotDiffPlayAreaView.tileSize / 2,
                    SpotDiffPlayAreaView.tileSize,
                    SpotDiffPlayAreaView.tileSize
            );
            Bounds<Integer> p2 = new Bounds<>(startPoint, size);
            animateStarFlight(isAllFound, p1, p2, callback);
        }
    }

    /**
     * animateHint adds views, so the call is posted to the UI thread. The caller may therefore
     * invoke it from any thread.
     */
    public void postAnimateHint(
            final HintEvent hintTarget,
            final ImageView targetImageView,
            final Callback callback
    ) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateHint(hintTarget, targetImageView, callback);
            }
        });
    }

    /**
     * The mark is placed at the raw tap point, converted through convertToScreenAlt, rather than
     * at a region centre. Null inputs complete the callback at once.
     */
    public void showMiss(
            SelectionEvent hintTarget,
            ImageView targetImageView,
            VoidCallback callback
    ) {
        if (hintTarget == null ||
                targetImageView == null) {
            if (callback != null) callback.onDone();
            return;
        }
        Point<Integer> tapPoint = hintTarget.getTapPoint();
        Point<Integer> screenPoint = Point.offsetToView(
                playArea.convertToScreenAlt(
                        tapPoint,
                        hintTarget.getTapIndex()
                ),
                playArea,
                this
        );
        addMissMark(screenPoint, SpotDiffPlayAreaView.tileSize);
        playMissAnimation(callback, targetImageView);
    }

}
