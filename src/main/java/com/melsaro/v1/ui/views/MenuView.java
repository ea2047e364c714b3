/*
 * Main-menu overlay for the levels screen. It inflates its own layout and wires its buttons to
 * settings, profile, rating, sharing, the shop and the two audio toggles. On play it calls the
 * activity's showLevels and fades itself out. After construction, setup must be called with the
 * owning LevelsActivity; it binds the child views, styles them, refreshes the sign-in note and
 * audio icons, subscribes to sound events and collapses the play circles. showMenu and hideMenu
 * switch the shared active flag and cross-fade against the activity's levels view, while
 * playIntroAnimations, onPause and detach start, stop and tear down the circle pulses and leaf
 * particles.
 */
package com.melsaro.v1.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.audio.SoundManager.SoundEventType;
import app.event.AdEvents;
import app.event.EventData;
import app.util.Language;
import app.animation.BounceAnimator;
import app.ui.util.DisplayUtil;
import app.ui.util.TintUtils;
import app.util.ClickGuard;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import app.game.level.ExtraTimeLevel;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.game.v1.A3GoogleServiceCompletionStateLevelActivity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v1.ui.GameSettingsActivity;
import com.melsaro.v1.ui.LevelsActivity;
import com.melsaro.v1.ui.ProfileActivity;
import com.daasuu.bl.BubbleLayout;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Locale;

/**
 * Every view field stays null until bindViews runs from setup, so methods other than the
 * constructor assume setup has already been called.
 */
public class MenuView extends ConstraintLayout {

    // views
    private ConstraintLayout animationLayer;
    private ImageView mainLogo;
    private View emitter;
    private ImageButton playButton;
    private A3RoundedButton noAdsButton;
    private ImageView playCircle1;
    private ImageView playCircle2;
    private ImageView playCircle3;
    private BubbleLayout signInNote;
    private ImageButton signInNoteButton;
    private TextView signInNoteText;
    private ImageButton settingsButton;
    private ImageButton profileButton;
    private ImageButton rateUsButton;
    private ImageButton shareButton;
    private ImageButton soundButton;
    private ImageButton musicButton;
    private A3RoundedButton buildName;

    // leafs effects
    private ParticleSystem leafEmitter1;
    private ParticleSystem leafEmitter2;
    private ParticleSystem leafEmitter3;

    // vars
    private boolean active = true;
    /**
     * Cleared for 500 ms by blockInputTemporarily. Only onPlayClicked reads it, so a second tap on
     * play during the bounce is dropped while other buttons still respond.
     */
    private boolean inputReady = true;
    /**
     * Set at the end of bindViews so later calls, for example from prepareNoAdsButton, return
     * without looking views up again or attaching a second set of click listeners.
     */
    private boolean viewsBound;

    // listener
    private AdEvents.AdEventListener soundListener = new AdEvents.AdEventListener() {
        // Fired by the app event bus on SOUND_CHANGED once registerListeners has run. The icon
        // refresh is posted through ThreadUtils.runOnUiThread rather than run inline on the
        // caller's thread.
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSoundButton();
                }
            });
            return true;
        }
    };

    // listener
    private AdEvents.AdEventListener sfxListener = new AdEvents.AdEventListener() {
        // Handles SFX_CHANGED the same way, but refreshes the music button, whose icon follows the
        // sfx-enabled flag in updateMusicButton.
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMusicButton();
                }
            });
            return true;
        }
    };

    // click guard
    private ClickGuard clickGuard = new ClickGuard();

    // Activity
    private LevelsActivity activity;

    /**
     * Inflates view_menu with this view as the attached parent, so the layout's children become
     * descendants reachable through findViewById. No view fields are bound here, only later in
     * setup.
     */
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_menu, this, true);
    }

    /**
     * Order matters: bindViews must run first because applyStyle and the update methods
     * dereference the bound fields. resetPlayCircles then collapses the circles to scale 0 so they
     * stay invisible until animatePlayCircles scales them in. The listeners registered here are
     * the ones detach removes.
     */
    public void setup(LevelsActivity activity) {
        this.activity = activity;
        bindViews();
        applyStyle();

        updateSignInNoteVisibility();
        prepareNoAdsButton();
        updateSoundButton();
        updateMusicButton();
        registerListeners();
        resetPlayCircles();
        PreferencesManager.getInstance().setUnlocked(true);
    }

    /**
     * Leaves the note unchanged when no activity is set. Otherwise the note is hidden if the
     * activity reports a sign-in, if ExtraTimeLevel does, or if the level manager has no sorted
     * levels. It is shown only when all three checks fail, e.g. signed out with at least one level
     * recorded.
     */
    private void updateSignInNoteVisibility() {
        // LevelsActivity is used through its A3GoogleServiceCompletionStateLevelActivity type,
        // which supplies isSignedIn.
        A3GoogleServiceCompletionStateLevelActivity activity = this.activity;
        if (activity == null) {
            return;
        }

        if (activity.isSignedIn()) {
            hideSignInNote();
            return;
        }

        if (ExtraTimeLevel.getInstance().isSignedIn()) {
            hideSignInNote();
            return;
        }

        // hide when there are no recorded levels
        if (CollectionUtils.isEmpty(AppCore.getGameManager().getLevelManager().getSortedLevels())) {
            hideSignInNote();
            return;
        }

        // show it
        showSignInNote();
    }

    /**
     * Localized text gets AppCore's typeface for the activity, but the build label always gets the
     * English typeface because it shows a Latin version string. Any language other than English
     * gets the Arabic logo. Called from setup and again from updateTexts, so it may only run after
     * bindViews.
     */
    private void applyStyle() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(activity);
        if (AppCore.getLanguage() == Language.ENGLISH) {
            mainLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_en));
        }
        else {
            mainLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_ar));
        }
        noAdsButton.setTypeface(typeface);
        signInNoteText.setTypeface(typeface);
        buildName.setTypeface(FontManager.getInstance().getTypeface(getContext(), Language.ENGLISH));

        // colors
        TintUtils.tintImageButton(playButton, getResources().getColor(R.color.app_mm_main_control));
        TintUtils.tintImageView(playCircle1, getResources().getColor(R.color.app_mm_main_control_circle1));
        TintUtils.tintImageView(playCircle2, getResources().getColor(R.color.app_mm_main_control_circle2));
        TintUtils.tintImageView(playCircle3, getResources().getColor(R.color.app_mm_main_control_circle3));
        TintUtils.tintImageButton(shareButton, getResources().getColor(R.color.app_mm_controls));
        TintUtils.tintImageButton(rateUsButton, getResources().getColor(R.color.app_mm_controls_yellow));
        TintUtils.tintImageButton(soundButton, getResources().getColor(R.color.app_mm_controls));
        TintUtils.tintImageButton(musicButton, getResources().getColor(R.color.app_mm_controls_yellow));
        TintUtils.tintImageButton(profileButton, getResources().getColor(R.color.app_mm_controls_blue));
        TintUtils.tintImageButton(settingsButton, getResources().getColor(R.color.app_mm_controls_blue));
    }

    /**
     * Looks up each child once and attaches click listeners. Every listener first asks the shared
     * clickGuard and drops the click when canClick returns false, then delegates to its handler,
     * which applies its own active check.
     */
    private void bindViews() {

        if (viewsBound) {
            return;
        }
        // layers
        animationLayer = findViewById(R.id.app_mm_animation_layer);
        emitter = findViewById(R.id.app_mm_emiter);

        // play button
        playButton = findViewById(R.id.app_mm_play_btn);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                onPlayClicked();
            }
        });
        playCircle1 = findViewById(R.id.app_mm_play_btn_circle1);
        playCircle2 = findViewById(R.id.app_mm_play_btn_circle2);
        playCircle3 = findViewById(R.id.app_mm_play_btn_circle3);

        // no ads button
        noAdsButton = findViewById(R.id.app_mm_noads_btn);
        noAdsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                onNoAdsClicked();
            }
        });

        // controls
        settingsButton = findViewById(R.id.app_mm_settings_btn);
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                openSettings();
            }
        });
        profileButton = findViewById(R.id.app_mm_profile_btn);
        profileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                openProfile();
            }
        });
        rateUsButton = findViewById(R.id.app_mm_rateus_btn);
        rateUsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                openRateUs();
            }
        });
        shareButton = findViewById(R.id.app_mm_share_btn);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                shareApp();
            }
        });
        soundButton = findViewById(R.id.app_mm_sound_btn);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                toggleSound();
            }
        });
        musicButton = findViewById(R.id.app_mm_music_btn);
        musicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                toggleMusic();
            }
        });

        // sign in note
        signInNote = findViewById(R.id.app_mm_signin_note);
        signInNoteText = findViewById(R.id.app_mm_signin_note_txt);
        signInNoteButton = findViewById(R.id.app_mm_signin_note_btn);
        signInNoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                onSignInNoteClicked();
            }
        });

        // main
        mainLogo = findViewById(R.id.app_mm_main_logo);
        buildName = findViewById(R.id.app_mm_build_name);

        viewsBound = true;
    }

    /**
     * Public, so it binds views itself before touching the button. It always collapses the no-ads
     * button with GONE, both from setup and on every showMenu.
     */
    public void prepareNoAdsButton() {
        bindViews();
        noAdsButton.setVisibility(GONE);
    }

    /**
     * Does nothing after detach (activity null) or before binding. Otherwise it creates three
     * emitters that differ only in drawable. Each is capped at 4 live particles that live 6000 ms
     * and fade during their last 1000 ms, emitted from the emitter view at one particle per
     * second.
     */
    private void spawnLeaves() {
        if (activity == null || animationLayer == null || emitter == null) {
            return;
        }

        // Scale follows screen width: on a 1080-pixel-wide screen minScale is (1080 / 8) / 256 ≈
        // 0.527 and maxScale ≈ 0.791. A drawable 256 pixels wide therefore starts at one eighth of
        // the screen width.
        float minScale = (DisplayUtil.getScreenWidth() / 8f) / 256;
        float maxScale = minScale * 1.5f;
        long ttl = 6000;

        // leaf 1
        leafEmitter1 = new ParticleSystem(animationLayer, 4, getContext().getResources().getDrawable(R.drawable.app_mm_leaf1), ttl);
        leafEmitter1.setAcceleration(0.00001f, 270);
        // Horizontal speed is fixed at 0 and vertical speed is drawn between -0.01 and -0.02, so
        // particles move towards smaller y. Rotation speed is drawn between 0 and 90.
        leafEmitter1.setSpeedByComponentsRange(0f, 0f, -0.01f, -0.02f);
        leafEmitter1.setFadeOut(1000, new AccelerateInterpolator());
        leafEmitter1.setRotationSpeedRange(0, 90);
        leafEmitter1.setScaleRange(minScale, maxScale);
        leafEmitter1.emitWithGravity(emitter, 80, 1);

        // leaf 2
        leafEmitter2 = new ParticleSystem(animationLayer, 4, getContext().getResources().getDrawable(R.drawable.app_mm_leaf2), ttl);
        leafEmitter2.setAcceleration(0.00001f, 270);
        leafEmitter2.setSpeedByComponentsRange(0f, 0f, -0.01f, -0.02f);
        leafEmitter2.setFadeOut(1000, new AccelerateInterpolator());
        leafEmitter2.setRotationSpeedRange(0, 90);
        leafEmitter2.setScaleRange(minScale, maxScale);
        leafEmitter2.emitWithGravity(emitter, 80, 1);

        // leaf 3
        leafEmitter3 = new ParticleSystem(animationLayer, 4, getContext().getResources().getDrawable(R.drawable.app_mm_leaf3), ttl);
        leafEmitter3.setAcceleration(0.00001f, 270);
        leafEmitter3.setSpeedByComponentsRange(0f, 0f, -0.01f, -0.02f);
        leafEmitter3.setFadeOut(1000, new AccelerateInterpolator());
        leafEmitter3.setRotationSpeedRange(0, 90);
        leafEmitter3.setScaleRange(minScale, maxScale);
        leafEmitter3.emitWithGravity(emitter, 80, 1);
    }

    /**
     * Scale 0 hides the circles without changing their visibility. It needs the circles bound, so
     * it must follow bindViews.
     */
    private void resetPlayCircles() {
        playCircle1.setScaleX(0f);
        playCircle1.setScaleY(0f);
        playCircle2.setScaleX(0f);
        playCircle2.setScaleY(0f);
        playCircle3.setScaleX(0f);
        playCircle3.setScaleY(0f);
    }

    /**
     * Uses GONE rather than INVISIBLE; onSignInNoteClicked tests for GONE to ignore taps on a
     * hidden note.
     */
    private void hideSignInNote() {
        signInNote.setVisibility(GONE);
    }

    /**
     * The null checks let this run from detach or onPause even if the circles were never bound.
     * clearAnimation stops the looping view animations started at the end of animatePlayCircles,
     * not a scale-in still running on a ViewPropertyAnimator.
     */
    private void clearPlayCircleAnimations() {
        if (playCircle1 != null) {
            playCircle1.clearAnimation();
        }
        if (playCircle2 != null) {
            playCircle2.clearAnimation();
        }
        if (playCircle3 != null) {
            playCircle3.clearAnimation();
        }
    }

    /**
     * With ms 0 the clear and the callback run synchronously on the caller's thread; any other
     * value schedules the same work through ThreadUtils.runDelayed. hideMenu passes 0 and resets
     * the circles' scale in the callback, after the clear.
     */
    private void clearPlayCircleAnimationsAfter(long ms, final VoidCallback callback) {
        if (ms == 0) {
            if (playCircle1 != null) {
                playCircle1.clearAnimation();
            }
            if (playCircle2 != null) {
                playCircle2.clearAnimation();
            }
            if (playCircle3 != null) {
                playCircle3.clearAnimation();
            }
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        ThreadUtils.runDelayed(ms, new Runnable() {
            @Override
            public void run() {
                if (playCircle1 != null) {
                    playCircle1.clearAnimation();
                }
                if (playCircle2 != null) {
                    playCircle2.clearAnimation();
                }
                if (playCircle3 != null) {
                    playCircle3.clearAnimation();
                }
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Restarts the particles: current emitters are stopped before new ones are spawned, so at most
     * one set of three is live. The callback runs after spawning, or immediately on the caller's
     * thread when ms is 0.
     */
    private void startLeavesAfter(long ms, final VoidCallback callback) {
        if (ms == 0) {
            stopLeaves();
            spawnLeaves();
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        // Stopping again inside the delay makes sure a second call within it cannot leave the
        // emitter set of the first one orphaned when the new one is assigned.
        stopLeaves(); // make sure there is no emitter already
        ThreadUtils.runDelayed(ms, new Runnable() {
            @Override
            public void run() {
                stopLeaves();
                spawnLeaves();
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Same scheme as clearPlayCircleAnimationsAfter, but for the leaf emitters: synchronous for 0,
     * delayed through ThreadUtils.runDelayed otherwise.
     */
    private void stopLeavesAfter(long ms, final VoidCallback callback) {
        if (ms == 0) {
            stopLeaves();
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        ThreadUtils.runDelayed(ms, new Runnable() {
            @Override
            public void run() {
                stopLeaves();
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Ignored while an earlier play tap is still inside its 500 ms block, or while the menu is
     * inactive. Otherwise it plays the button sound and bounces the play button. hideMenu runs
     * only when the delay ends, so the bounce shows before the fade starts.
     */
    private void onPlayClicked() {
        if (!inputReady) {
            return;
        }
        if (!active) {
            return;
        }

        SoundManager.getInstance().playButtons();
        blockInputTemporarily(
                new VoidCallback() {
                    @Override
                    public void onDone() {
                        // the view may have been detached meanwhile
                        if (activity != null) {
                            hideMenu();
                        }
                    }
                }
        );
    }

    /**
     * Public, so it repeats the active check itself. It needs an attached activity, which setup
     * sets and detach clears.
     */
    public void onNoAdsClicked() {
        if (!active) {
            return;
        }

        SoundManager.getInstance().playButtons();
        activity.openShop();
    }

    private void openSettings() {
        if (!active) {
            return;
        }
        SoundManager.getInstance().playButtons();
        Intent intent = new Intent(activity, GameSettingsActivity.class);
        activity.startActivityForResultWithTransition(intent, 2004, A3Activity.TransitionType.FADE_IN_OUT);
    }

    /**
     * The sign-in note is hidden before navigating, so it stays gone on return until the next
     * updateSignInNoteVisibility, which showMenu runs.
     */
    private void openProfile() {
        if (!active) {
            return;
        }
        SoundManager.getInstance().playButtons();

        hideSignInNote();
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResultWithTransition(intent, 2005, A3Activity.TransitionType.FADE_IN_OUT);
    }

    private void openRateUs() {
        if (!active) {
            return;
        }
        SoundManager.getInstance().playButtons();
        AppCore.getNavigator().openRatePage();
    }

    private void shareApp() {
        if (!active) {
            return;
        }
        SoundManager.getInstance().playButtons();
        AppCore.getApplication().shareApp();
    }

    /**
     * Flips the sound flag on AppCore's sound manager, then refreshes the icon directly. If the
     * change is also published as SOUND_CHANGED, the listener's refresh gives the same result,
     * because updateSoundButton only reads the current flag.
     */
    private void toggleSound() {
        if (!active) {
            return;
        }
        AppCore.getInstance().getSoundManager().setSoundEnabled(!AppCore.getInstance().getSoundManager().isSoundEnabled());
        SoundManager.getInstance().playButtons();
        updateSoundButton();
    }

    /**
     * The music button flips the sfx flag, the same flag updateMusicButton reads back for its
     * icon.
     */
    private void toggleMusic() {
        if (!active) {
            return;
        }
        AppCore.getInstance().getSoundManager().setSfxEnabled(!AppCore.getInstance().getSoundManager().isSfxEnabled());
        SoundManager.getInstance().playButtons();
        updateMusicButton();
    }

    /**
     * Taps on a collapsed note are ignored by the GONE check. Otherwise the note is hidden and the
     * profile screen opens; openProfile plays the button sound.
     */
    private void onSignInNoteClicked() {
        if (!active) {
            return;
        }
        if (signInNote.getVisibility() == GONE) {
            return;
        }
        hideSignInNote();
        openProfile();
    }

    /**
     * Looks the button up again instead of relying on the bound field, so the bus listeners can
     * refresh it without depending on bindViews. The icon mirrors isSoundEnabled at the moment of
     * the call.
     */
    private void updateSoundButton() {
        boolean soundEnabled = AppCore.getInstance().getSoundManager().isSoundEnabled();
        soundButton = findViewById(R.id.app_mm_sound_btn);
        if (soundEnabled) {
            soundButton.setImageResource(R.drawable.app_soundon);
        }
        else {
            soundButton.setImageResource(R.drawable.app_soundoff);
        }
    }

    /**
     * Same re-lookup as updateSoundButton; the icon tracks isSfxEnabled rather than a separate
     * music flag.
     */
    private void updateMusicButton() {
        boolean musicEnabled = AppCore.getInstance().getSoundManager().isSfxEnabled();
        musicButton = findViewById(R.id.app_mm_music_btn);
        if (musicEnabled) {
            musicButton.setImageResource(R.drawable.app_musicon);
        }
        else {
            musicButton.setImageResource(R.drawable.app_musicoff);
        }
    }

    /**
     * The callback runs 500 ms later, before inputReady is restored. In the play path that
     * callback is hideMenu, which has already set active to false, so a tap arriving after the
     * block still fails the active check.
     */
    private void blockInputTemporarily(final VoidCallback callback) {
        inputReady = false;
        BounceAnimator.startBounce(playButton);
        ThreadUtils.runDelayed(500, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDone();
                }
                inputReady = true;
            }
        });
    }

    /**
     * Returns without animating when detached or before binding. Each call first clears the
     * looping animations and collapses the circles, so calling it again restarts from scale 0
     * instead of stacking. All three circles scale to 1 over ms milliseconds. Only circle 1
     * carries an end listener, and since all three share the same duration its end starts the
     * looping play_btn animations on all of them.
     */
    private void animatePlayCircles(long ms, final VoidCallback callback) {
        if (activity == null) {
            return;
        }
        if (playCircle1 == null) {
            return;
        }
        if (playCircle2 == null) {
            return;
        }
        if (playCircle3 == null) {
            return;
        }

        clearPlayCircleAnimations();
        resetPlayCircles();

        // circle 1 starts the looping animations when its scale-in ends
        playCircle1.animate().setDuration(ms).scaleX(1f).scaleY(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // the view may have been detached meanwhile
                if (activity == null) {
                    return;
                }

                Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.play_btn_animation1);
                // setFillAfter keeps the animation's transformation applied once it ends instead
                // of snapping back to the scaled-in state.
                anim1.setFillAfter(true);
                if (playCircle1 != null) {
                    playCircle1.startAnimation(anim1);
                }

                Animation anim2 = AnimationUtils.loadAnimation(activity, R.anim.play_btn_animation2);
                anim2.setFillAfter(true);
                if (playCircle2 != null) {
                    playCircle2.startAnimation(anim2);
                }

                Animation anim3 = AnimationUtils.loadAnimation(activity, R.anim.play_btn_animation3);
                anim3.setFillAfter(true);
                if (playCircle3 != null) {
                    playCircle3.startAnimation(anim3);
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });

        // circle 2
        playCircle2.animate().setDuration(ms).scaleX(1f).scaleY(1f);

        // circle 3
        playCircle3.animate().setDuration(ms).scaleX(1f).scaleY(1f);
    }

    /**
     * Pairs with unregisterListeners, which detach calls. The same listener instances are passed
     * in both, so removal matches what was added.
     */
    public void registerListeners() {
        AppEvents.bus.addListener(SoundEventType.SOUND_CHANGED, soundListener);
        AppEvents.bus.addListener(SoundEventType.SFX_CHANGED, sfxListener);
    }

    public void unregisterListeners() {
        AppEvents.bus.removeListener(SoundEventType.SOUND_CHANGED, soundListener);
        AppEvents.bus.removeListener(SoundEventType.SFX_CHANGED, sfxListener);
    }

    private void showSignInNote() {
        signInNote.setVisibility(VISIBLE);
    }

    /**
     * Does nothing while the menu is not VISIBLE, e.g. after hideMenu set it GONE, so resuming on
     * the levels list does not restart menu effects. Circles scale in over 500 ms and leaves start
     * after a 500 ms delay, the same as the end of showMenu.
     */
    public void playIntroAnimations() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        // start animations with delay
        animatePlayCircles(500, null);
        startLeavesAfter(500, null);
    }

    /**
     * Reloads the localized strings and logo from resources so they follow the current language,
     * and asks AppCore's ads to refresh the promo, which detach later destroys. The build label is
     * "v" followed by the version name, e.g. version name 1.4 gives v1.4, formatted with
     * Locale.ENGLISH.
     */
    public void updateTexts() {
        applyStyle();

        if (AppCore.getLanguage() == Language.ENGLISH) {
            mainLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_en));
        }
        else {
            mainLogo.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_ar));
        }
        noAdsButton.setText(getResources().getString(R.string.app_mm_noads));
        signInNoteText.setText(getResources().getString(R.string.app_mm_signin_note));

        // refresh services
        AppCore.getInstance().getAds().refreshPromo();

        buildName.setText(String.format(Locale.ENGLISH, "v%s", AppCore.getApplication().getVersionName()));
    }

    /**
     * Returns unless all three emitters exist; spawnLeaves assigns them together, so they are
     * either all set or all null. Each emitter stops emitting and is then cancelled, and the
     * fields are nulled so a repeated call does nothing.
     */
    private void stopLeaves() {
        if (leafEmitter1 == null || leafEmitter2 == null || leafEmitter3 == null) {
            return;
        }
        leafEmitter1.stopEmitting();
        leafEmitter2.stopEmitting();
        leafEmitter3.stopEmitting();

        leafEmitter1.cancel();
        leafEmitter2.cancel();
        leafEmitter3.cancel();

        // clear
        leafEmitter1 = null;
        leafEmitter2 = null;
        leafEmitter3 = null;
    }

    /**
     * Stops the effects and drops the activity reference, so callbacks that check activity skip
     * their activity work. It also destroys the promo and removes the bus listeners. hideMenu and
     * showMenu dereference activity without a check, so they must not run after this.
     */
    public void detach() {
        // release circle animations and leaves
        clearPlayCircleAnimations();
        stopLeaves();
        activity = null;

        // services
        AppCore.getInstance().getAds().destroyPromo();

        // unregister listeners
        unregisterListeners();
    }

    /**
     * active goes false at once, so guarded buttons stop responding during the 300 ms fade. The
     * levels view is shown before the fade starts. Only when the fade ends is the menu set GONE,
     * hookBeforeStart called, the circles cleared and collapsed to scale 0 and the leaves stopped,
     * all synchronously because of the 0 delays.
     */
    public void hideMenu() {
        active = false;
        activity.showLevels();
        // The listener stays on this view's ViewPropertyAnimator; showMenu sets its own, which
        // replaces this one before the fade-in.
        animate().setDuration(300).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
                if (activity != null) {
                    activity.hookBeforeStart();
                }

                // clear the running animations once the view is gone
                clearPlayCircleAnimationsAfter(0, new VoidCallback() {
                    @Override
                    public void onDone() {
                        resetPlayCircles();
                    }
                });
                stopLeavesAfter(0, null);
            }
        });
    }

    /**
     * Refreshes state that may have changed while hidden (sign-in, no-ads button, audio flags),
     * then makes the view VISIBLE before fading alpha up to 1 over 300 ms. Effects start and the
     * levels view is hidden only after the fade ends, so both views are on screen during the
     * cross-fade.
     */
    public void showMenu() {
        active = true;
        activity.hookAfterStop();
        updateSignInNoteVisibility();
        prepareNoAdsButton();
        updateSoundButton();
        updateMusicButton();
        setVisibility(VISIBLE);
        animate().setDuration(300).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatePlayCircles(500, null);
                startLeavesAfter(500, null);

                if (activity != null) {
                    activity.hideLevels();
                }
            }
        });
    }

    /**
     * Leaves active, visibility and the bus listeners as they are.
     */
    public void onPause() {
        // Stops the circles and leaves while the screen is away; playIntroAnimations() starts them
        // again on resume.
        clearPlayCircleAnimations();
        stopLeaves();
    }
}
