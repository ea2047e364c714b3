/*
 * Runs the main menu overlay of the levels screen. It inflates its layout, wires the buttons once,
 * and animates a pulsing play button and leaf particles. The hosting LevelsActivity passes itself
 * to setup, which must run before show, hideMenu or any click handler, because those call the
 * activity directly. show fades the view in and then starts the circles and leaves; tapping play
 * bounces the button and, half a second later, calls hideMenu, which fades out, hands control back
 * to the activity and stops the animations. The menuShown flag gates every button action, and the
 * sound and music icons are kept current by the toggles and by two listeners on the app event bus.
 */
package com.melsaro.v2.ui.views;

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

import app.event.AdEvents;
import app.event.EventData;
import app.util.Language;
import app.audio.SoundManager.SoundEventType;
import app.util.ClickGuard;
import app.util.CollectionUtils;
import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import app.animation.BounceAnimator;
import app.ui.util.DisplayUtil;
import app.ui.util.TintUtils;
import app.game.levels.LevelManager;
import app.game.levels.LifeManager;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v2.ui.GameSettingsActivity;
import com.melsaro.v2.ui.LevelsActivity;
import com.melsaro.v2.ui.ProfileActivity;
import com.melsaro.v2.ui.dialogs.RateUsDialog;
import com.daasuu.bl.BubbleLayout;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Locale;

public class MenuView extends ConstraintLayout {

    /**
     * Parent view the leaf particle systems draw into; emitter is the view they spawn from.
     */
    private ConstraintLayout animationLayer;
    private View emitter;
    private ImageButton playButton, shareButton, rateButton, soundButton, musicButton, profileButton, settingsButton, signInNoteButton;
    private A3RoundedButton noAdsButton, buildNameButton;
    private ImageView playCircle1, playCircle2, playCircle3;
    /**
     * The three systems are created together in createLeaves and nulled together in releaseLeaves,
     * so they are either all set or all null.
     */
    private ParticleSystem leafSystem1, leafSystem2, leafSystem3;
    private ImageView logoImage;
    private BubbleLayout signInNote;
    private TextView signInNoteText;

    /**
     * True while the menu is shown or fading in; every button handler returns early when it is
     * false. It starts true, so buttons respond before the first show call.
     */
    private boolean menuShown = true;
    /**
     * Cleared for the 500 ms of the play-button bounce, so repeated taps cannot queue more
     * hideMenu calls.
     */
    private boolean playEnabled = true;
    /**
     * Set by setup and nulled by release; delayed callbacks test it for null to skip their work
     * after release.
     */
    private LevelsActivity activity;

    /**
     * Holds the most recent rate dialog; each tap replaces it with a new instance.
     */
    private RateUsDialog rateDialog;
    /**
     * Makes bindViews run only once, so listeners are not attached twice and view fields are not
     * looked up again.
     */
    private boolean initialized;

    /**
     * Used when the view is inflated from XML. The menu layout is inflated into this view with
     * attachToRoot true, so findViewById on this view reaches its children.
     */
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_menu, this, true);
    }

    /**
     * Shows the sign-in bubble only when a host exists, neither the activity nor LifeManager
     * reports a sign-in, and the level list is not empty; any failed check hides it. With no
     * activity, the visibility is left as it was.
     */
    private void updateSignInNote() {
        if (activity == null) {
            return;
        }

        if (activity.isSignedIn()) {
            hideSignInNote();
            return;
        }

        if (LifeManager.getInstance().isSignedIn()) {
            hideSignInNote();
            return;
        }

        // Reads the levels through the profile manager cast to LevelManager; an empty level list
        // hides the note.
        if (CollectionUtils.isEmpty(((LevelManager) AppCore.getInstance().getGameManager().getProfileManager()).getLevels())) {
            hideSignInNote();
            return;
        }

        showSignInNote();
    }

    /**
     * Sets the icon from the current sound setting. It looks the button up again instead of
     * relying on bindViews, so it also works before the views are bound.
     */
    private void updateSoundButton() {
        boolean isOn = AppCore.getInstance().getSoundManager().isSoundEnabled();
        this.soundButton = findViewById(R.id.app_mm_sound_btn);
        if (isOn) {
            soundButton.setImageResource(R.drawable.app_soundon);
        } else {
            soundButton.setImageResource(R.drawable.app_soundoff);
        }
    }

    /**
     * Same as updateSoundButton, but the music button's icon follows the sfx setting.
     */
    private void updateMusicButton() {
        boolean isOn = AppCore.getInstance().getSoundManager().isSfxEnabled();
        this.musicButton = findViewById(R.id.app_mm_music_btn);
        if (isOn) {
            musicButton.setImageResource(R.drawable.app_musicon);
        } else {
            musicButton.setImageResource(R.drawable.app_musicoff);
        }
    }

    /**
     * Picks the logo for the current language, applies the app typeface, and tints the play
     * button, its three circles and the six round controls. The version label always uses the
     * English typeface, whatever the app language. It needs bindViews to have run, since it uses
     * the bound fields.
     */
    private void applyTheme() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(activity);
        if (AppCore.getLanguage() == Language.ENGLISH) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_en));
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_ar));
        }

        noAdsButton.setTypeface(typeface);
        signInNoteText.setTypeface(typeface);
        buildNameButton.setTypeface(FontManager.getInstance().getTypeface(getContext(), Language.ENGLISH));

        TintUtils.tintImageButton(playButton, getResources().getColor(R.color.app_mm_main_control));
        TintUtils.tintImageView(playCircle1, getResources().getColor(R.color.app_mm_main_control_circle1));
        TintUtils.tintImageView(playCircle2, getResources().getColor(R.color.app_mm_main_control_circle2));
        TintUtils.tintImageView(playCircle3, getResources().getColor(R.color.app_mm_main_control_circle3));

        TintUtils.tintImageButton(shareButton, getResources().getColor(R.color.app_mm_controls));
        TintUtils.tintImageButton(rateButton, getResources().getColor(R.color.app_mm_controls_yellow));
        TintUtils.tintImageButton(soundButton, getResources().getColor(R.color.app_mm_controls));
        TintUtils.tintImageButton(musicButton, getResources().getColor(R.color.app_mm_controls_yellow));
        TintUtils.tintImageButton(profileButton, getResources().getColor(R.color.app_mm_controls_blue));
        TintUtils.tintImageButton(settingsButton, getResources().getColor(R.color.app_mm_controls_blue));
    }

    /**
     * Looks up the child views and attaches the click listeners. Every listener first asks the
     * shared clickGate, so rapid taps are filtered by one guard across all buttons rather than per
     * button.
     */
    private void bindViews() {

        if (initialized) return;

        animationLayer = findViewById(R.id.app_mm_animation_layer);
        emitter = findViewById(R.id.app_mm_emiter);

        playButton = findViewById(R.id.app_mm_play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                onPlayClick();
            }
        });

        playCircle1 = findViewById(R.id.app_mm_play_btn_circle1);
        playCircle2 = findViewById(R.id.app_mm_play_btn_circle2);
        playCircle3 = findViewById(R.id.app_mm_play_btn_circle3);

        noAdsButton = findViewById(R.id.app_mm_noads_btn);
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                onNoAdsClick();
            }
        });

        settingsButton = findViewById(R.id.app_mm_settings_btn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                openSettings();
            }
        });

        profileButton = findViewById(R.id.app_mm_profile_btn);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                openProfile();
            }
        });

        rateButton = findViewById(R.id.app_mm_rateus_btn);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                openRateDialog();
            }
        });

        shareButton = findViewById(R.id.app_mm_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                shareApp();
            }
        });

        soundButton = findViewById(R.id.app_mm_sound_btn);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                toggleSound();
            }
        });

        musicButton = findViewById(R.id.app_mm_music_btn);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                toggleMusic();
            }
        });

        signInNote = findViewById(R.id.app_mm_signin_note);
        signInNoteText = findViewById(R.id.app_mm_signin_note_txt);

        signInNoteButton = findViewById(R.id.app_mm_signin_note_btn);
        signInNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGate.canClick()) return;
                onSignInNoteClick();
            }
        });

        logoImage = findViewById(R.id.app_mm_main_logo);
        buildNameButton = findViewById(R.id.app_mm_build_name);

        initialized = true;
    }

    /**
     * Starts three leaf emitters, one per leaf drawable, with identical settings on animationLayer
     * and emitter. It returns without doing anything if the activity is gone or the views are
     * unbound, which turns a delayed restartLeaves into a no-op after release.
     */
    private void createLeaves() {

        if (activity == null || animationLayer == null || emitter == null) {
            return;
        }

        // Longest time a leaf lives: 1000 * 6 = 6000 ms.
        final long MAX_DURATION = 1000 * 6;
        // Scales the leaf size to the screen. For example, a screen size of 2048 gives 2048 / 8 /
        // 256 = 1.0, so setScaleRange runs from 1.0 to 1.5.
        float ratio = (DisplayUtil.getScreenWidth() / 8f) / 256f;

        // At most 4 leaves of this kind exist at once. They get a tiny acceleration at 270
        // degrees, no horizontal speed and a negative vertical speed, which moves them up the
        // screen because y grows downward. They fade over their last 1000 ms, spin at 0 to 90,
        // scale from ratio to 1.5 times ratio, and are emitted at 1 per second.
        leafSystem1 = new ParticleSystem(animationLayer, 4, getContext().getResources().getDrawable(R.drawable.app_mm_leaf1), MAX_DURATION);
        leafSystem1.setAcceleration(0.00001f, 270);
        leafSystem1.setSpeedByComponentsRange(0, 0, -0.01f, -0.02f);
        leafSystem1.setFadeOut(1000L, new AccelerateInterpolator());
        leafSystem1.setRotationSpeedRange(0, 90);
        leafSystem1.setScaleRange(ratio, ratio * 1.5f);
        leafSystem1.emitWithGravity(emitter, 80, 1);

        // Same settings as leafSystem1, with the second leaf drawable.
        leafSystem2 = new ParticleSystem(animationLayer, 4, getContext().getResources().getDrawable(R.drawable.app_mm_leaf2), MAX_DURATION);
        leafSystem2.setAcceleration(0.00001f, 270);
        leafSystem2.setSpeedByComponentsRange(0, 0, -0.01f, -0.02f);
        leafSystem2.setFadeOut(1000L, new AccelerateInterpolator());
        leafSystem2.setRotationSpeedRange(0, 90);
        leafSystem2.setScaleRange(ratio, ratio * 1.5f);
        leafSystem2.emitWithGravity(emitter, 80, 1);

        // Same settings again, with the third leaf drawable.
        leafSystem3 = new ParticleSystem(animationLayer, 4, getContext().getResources().getDrawable(R.drawable.app_mm_leaf3), MAX_DURATION);
        leafSystem3.setAcceleration(0.00001f, 270);
        leafSystem3.setSpeedByComponentsRange(0, 0, -0.01f, -0.02f);
        leafSystem3.setFadeOut(1000L, new AccelerateInterpolator());
        leafSystem3.setRotationSpeedRange(0, 90);
        leafSystem3.setScaleRange(ratio, ratio * 1.5f);
        leafSystem3.emitWithGravity(emitter, 80, 1);
    }


    /**
     * Shrinks the three circles to scale zero, so they stay invisible until animatePlayCircles
     * grows them back to full size.
     */
    private void resetCircleScales() {
        playCircle1.setScaleX(0);
        playCircle1.setScaleY(0);
        playCircle2.setScaleX(0);
        playCircle2.setScaleY(0);
        playCircle3.setScaleX(0);
        playCircle3.setScaleY(0);
    }

    /*********************
     * Sign In Note
     *********************/

    private void hideSignInNote() {
        // GONE removes the note from layout, and onSignInNoteClick then ignores taps on it.
        signInNote.setVisibility(GONE);
    }

    /**
     * Binds views first, so it can run before setup. setup and show both call it, so the no-ads
     * button is hidden every time the menu appears.
     */
    public void hideNoAdsButton() {
        bindViews();

        noAdsButton.setVisibility(GONE);
    }

    /**
     * Stops the circles' view animations, then runs the callback. This happens at once when
     * delayMs is 0, otherwise later through ThreadUtils.runDelayed with the delay cast to int
     * milliseconds. hideMenu passes 0, so the circles are reset within the same call.
     */
    private void clearCircleAnimationsThen(long delayMs, final VoidCallback callback) {

        if (delayMs == 0) {
            if (playCircle1 != null) playCircle1.clearAnimation();
            if (playCircle2 != null) playCircle2.clearAnimation();
            if (playCircle3 != null) playCircle3.clearAnimation();
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        ThreadUtils.runDelayed((int)delayMs, new Runnable() {
            @Override
            public void run() {
                if (playCircle1 != null) playCircle1.clearAnimation();
                if (playCircle2 != null) playCircle2.clearAnimation();
                if (playCircle3 != null) playCircle3.clearAnimation();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Same pattern as clearCircleAnimationsThen, but it stops the leaf systems instead.
     */
    private void releaseLeavesThen(long delayMs, final VoidCallback callback) {

        if (delayMs == 0) {
            releaseLeaves();
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        ThreadUtils.runDelayed((int)delayMs, new Runnable() {
            @Override
            public void run() {
                releaseLeaves();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /*********************
     * Events
     *********************/

    private void onPlayClick() {
        // playEnabled blocks taps during the bounce; menuShown blocks them once hiding has
        // started.
        if (!playEnabled) return;
        if (!menuShown) return;

        SoundManager.getInstance().playButtons();

        // The menu hides only after the bounce delay, so the button's reaction is seen before the
        // fade begins.
        bouncePlayButton(new VoidCallback() {
            @Override
            public void onDone() {
                hideMenu();
            }
        });
    }

    /**
     * Public; opens the shop through the host activity and does nothing while the menu is hidden.
     */
    public void onNoAdsClick() {
        if (!menuShown) return;

        SoundManager.getInstance().playButtons();
        activity.openShop();
    }

    /**
     * Hides the sign-in note and opens the profile screen with a fade. Request code 2005 lets its
     * result be told apart from the settings screen's 2004 when results return to the activity.
     */
    private void openProfile() {
        if (!menuShown) return;

        SoundManager.getInstance().playButtons();
        hideSignInNote();

        Intent profileIntent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResultWithTransition(profileIntent, 2005, A3Activity.TransitionType.FADE_IN_OUT);
    }

    /**
     * Creates a new dialog on every tap and shows it at the bottom; RateUsDialog interprets the
     * two boolean flags.
     */
    private void openRateDialog() {
        if (!menuShown) return;

        SoundManager.getInstance().playButtons();

        rateDialog = new RateUsDialog(activity, false, true);
        rateDialog.showAtBottom();
    }

    /**
     * Opens the settings screen with a fade; its result comes back to the activity under request
     * code 2004.
     */
    private void openSettings() {
        if (!menuShown) return;

        SoundManager.getInstance().playButtons();

        Intent settingsIntent = new Intent(activity, GameSettingsActivity.class);
        activity.startActivityForResultWithTransition(settingsIntent, 2004, A3Activity.TransitionType.FADE_IN_OUT);
    }

    /**
     * Plays the click, then delegates sharing to the application object.
     */
    private void shareApp() {
        if (!menuShown) return;

        SoundManager.getInstance().playButtons();
        AppCore.getApplication().shareApp();
    }

    private void showSignInNote() {
        signInNote.setVisibility(VISIBLE);
    }

    /**
     * Ignores taps once the note is gone. openProfile checks menuShown again and hides the note as
     * well, so the profile screen opens with the note hidden.
     */
    private void onSignInNoteClick() {
        if (!menuShown) return;
        if (signInNote.getVisibility() == GONE) return;

        hideSignInNote();
        openProfile();
    }

    /**
     * Flips the stored sound setting, plays the click, then redraws the icon from the new value.
     */
    private void toggleSound() {
        if (!menuShown) return;

        AppCore.getInstance().getSoundManager().setSoundEnabled(!AppCore.getInstance().getSoundManager().isSoundEnabled());
        SoundManager.getInstance().playButtons();
        updateSoundButton();
    }

    /**
     * Flips the sfx setting and redraws the music icon, in the same order as toggleSound.
     */
    private void toggleMusic() {
        if (!menuShown) return;

        AppCore.getInstance().getSoundManager().setSfxEnabled(!AppCore.getInstance().getSoundManager().isSfxEnabled());
        SoundManager.getInstance().playButtons();
        updateMusicButton();
    }

    /*********************
     * Public / Actions
     *********************/

    public void onCleared() {
    }

    /**
     * Reapplies the theme and reloads text from resources, so a language change shows up. It also
     * asks the ads layer to refresh its promo. The label reads "v" followed by the version name,
     * so a name X becomes vX; Locale.ENGLISH keeps this formatting independent of the device
     * locale.
     */
    public void refresh() {

        applyTheme();

        if (AppCore.getLanguage() == Language.ENGLISH) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_en));
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.app_game_logo_ar));
        }

        noAdsButton.setText(getResources().getString(R.string.app_mm_noads));
        signInNoteText.setText(getResources().getString(R.string.app_mm_signin_note));
        AppCore.getInstance().getAds().refreshPromo();

        buildNameButton.setText(String.format(Locale.ENGLISH, "v%s",
                AppCore.getApplication().getVersionName()));
    }

    /**
     * Marks the menu hidden at once, so no button reacts during the fade. It shows the pager
     * behind and then fades alpha to 0 over 300 ms. Requires a host activity, since showPager is
     * called without a null check.
     */
    public void hideMenu() {
        menuShown = false;

        activity.showPager();

        // Only after the fade does the view go GONE, the activity get onMenuHidden, the circles
        // stop and shrink to zero, and the leaves stop.
        this.animate().setDuration(300).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(GONE);
                if(activity != null) {
                    activity.onMenuHidden();
                }

                clearCircleAnimationsThen(0, new VoidCallback() {
                    @Override
                    public void onDone() {
                        resetCircleScales();
                    }
                });

                releaseLeavesThen(0, null);
            }
        });
    }

    /**
     * Stops circles and leaves, drops the activity reference, destroys the promo and removes the
     * bus listeners. With activity null, pending delayed work such as createLeaves and the circle
     * end listener returns early.
     */
    public void release() {
        clearCircleAnimations();
        releaseLeaves();

        activity = null;
        AppCore.getInstance().getAds().destroyPromo();

        unregisterListeners();
    }

    /**
     * Stops the circles and leaves while the screen is paused; resumeAnimations starts them again.
     */
    public void pause() {
        clearCircleAnimations();
        releaseLeaves();
    }

    /**
     * Restarts only when the menu is visible, so a hidden menu stays still. The circles grow over
     * 500 ms and the leaves come back after a 500 ms delay.
     */
    public void resumeAnimations() {
        if (this.getVisibility() == View.VISIBLE) {
            animatePlayCircles(500, null);
            restartLeaves(500, null);
        }
    }

    /**
     * Adds the two sound listeners to the app bus. unregisterListeners removes these same
     * instances, and release calls it.
     */
    public void registerListeners() {
        AppEvents.bus.addListener(SoundEventType.SOUND_CHANGED, soundListener);
        AppEvents.bus.addListener(SoundEventType.SFX_CHANGED, sfxListener);
    }

    public void unregisterListeners() {
        AppEvents.bus.removeListener(SoundEventType.SOUND_CHANGED, soundListener);
        AppEvents.bus.removeListener(SoundEventType.SFX_CHANGED, sfxListener);
    }

    /**
     * Sets menuShown before any other work, so buttons respond during the fade-in. It refreshes
     * the note, the no-ads button and the sound icons, makes the view visible and fades alpha to 1
     * over 300 ms.
     */
    public void show() {
        menuShown = true;

        activity.onMenuShown();

        updateSignInNote();
        hideNoAdsButton();
        updateSoundButton();
        updateMusicButton();

        this.setVisibility(VISIBLE);

        // After the fade, the circles and leaves start and the pager behind is hidden. The pager
        // call is skipped if release ran during the fade.
        this.animate().setDuration(300).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                animatePlayCircles(500, null);
                restartLeaves(500, null);

                if(activity != null) {
                    activity.hidePager();
                }
            }
        });

    }

    /**
     * Must be called with the host activity before show. The order matters: bindViews fills the
     * fields that applyTheme and the updates use, and resetCircleScales leaves the circles at zero
     * for the first grow. It finishes by setting the unlocked flag in PreferencesManager to true.
     */
    public void setup(LevelsActivity activity) {
        this.activity = activity;
        this.bindViews();
        this.applyTheme();
        this.updateSignInNote();
        this.hideNoAdsButton();
        this.updateSoundButton();
        this.updateMusicButton();
        this.registerListeners();
        this.resetCircleScales();

        PreferencesManager.getInstance().setUnlocked(true);
    }

    /**
     * Returns early without a host or circles. Otherwise it stops any running circle animation,
     * shrinks the circles to zero and grows all three to full size over durationMs. Only circle1
     * carries an end listener: when it fires, the three animations from the anim resources start,
     * fillAfter keeps their last frame, and then the callback runs.
     */
    private void animatePlayCircles(long durationMs, final VoidCallback callback) {

        if (activity == null || playCircle1 == null || playCircle2 == null || playCircle3 == null) {
            return;
        }

        clearCircleAnimations();
        resetCircleScales();

        playCircle1.animate().setDuration(durationMs).scaleX(1).scaleY(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // release may have run during the grow, and loading the animations needs the
                // activity as context.
                if (activity == null) return;

                Animation circle1Anim = AnimationUtils.loadAnimation(activity, R.anim.play_btn_animation1);
                circle1Anim.setFillAfter(true);
                if(playCircle1 != null) {
                    playCircle1.startAnimation(circle1Anim);
                }

                Animation circle2Anim = AnimationUtils.loadAnimation(activity, R.anim.play_btn_animation2);
                circle2Anim.setFillAfter(true);
                if(playCircle2 != null) {
                    playCircle2.startAnimation(circle2Anim);
                }

                Animation circle3Anim = AnimationUtils.loadAnimation(activity, R.anim.play_btn_animation3);
                circle3Anim.setFillAfter(true);
                if(playCircle3 != null) {
                    playCircle3.startAnimation(circle3Anim);
                }

                if (callback != null) {
                    callback.onDone();
                }
            }
        });

        playCircle2.animate().setDuration(durationMs).scaleX(1).scaleY(1);
        playCircle3.animate().setDuration(durationMs).scaleX(1).scaleY(1);
    }

    /**
     * Stops the current leaves immediately, even when delayed, so none linger during the wait; new
     * ones are created after delayMs. If the view is released in between, createLeaves skips.
     */
    private void restartLeaves(long delayMs, final VoidCallback callback) {
        if (delayMs == 0) {
            releaseLeaves();
            createLeaves();
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        releaseLeaves();

        ThreadUtils.runDelayed((int)delayMs, new Runnable() {
            @Override
            public void run() {
                createLeaves();

                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Disables play, starts the bounce and, 500 ms later, runs the callback before re-enabling
     * play. In onPlayClick the callback is hideMenu, which clears menuShown, so play stays blocked
     * after playEnabled is restored.
     */
    private void bouncePlayButton(final VoidCallback callback) {
        playEnabled = false;

        BounceAnimator.startBounce(playButton);

        ThreadUtils.runDelayed(500, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDone();
                }

                playEnabled = true;
            }
        });
    }

    /**
     * clearAnimation stops animations started with startAnimation, not the scale changes run
     * through animate().
     */
    private void clearCircleAnimations() {
        if (playCircle1 != null) playCircle1.clearAnimation();
        if (playCircle2 != null) playCircle2.clearAnimation();
        if (playCircle3 != null) playCircle3.clearAnimation();
    }

    /**
     * Returns when any system is null; because the three are created and nulled together, this
     * means none are running. stopEmitting halts new leaves and cancel ends each system. The
     * fields are then nulled, so a second call does nothing.
     */
    private void releaseLeaves() {
        if (leafSystem1 == null || leafSystem2 == null || leafSystem3 == null) return;

        leafSystem1.stopEmitting();
        leafSystem2.stopEmitting();
        leafSystem3.stopEmitting();

        leafSystem1.cancel();
        leafSystem2.cancel();
        leafSystem3.cancel();

        leafSystem1 = null;
        leafSystem2 = null;
        leafSystem3 = null;
    }

    /*********************
     * Listeners
     *********************/

    private AdEvents.AdEventListener soundListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object from, AdEvents.EventKey eventKey, EventData data) {
            // View changes must happen on the UI thread, so the icon update is posted through
            // ThreadUtils.runOnUiThread; true is the value handed back to the bus.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSoundButton();
                }
            });

            return true;
        }
    };

    private AdEvents.AdEventListener sfxListener = new AdEvents.AdEventListener() {
        @Override
        public boolean onEvent(Object from, AdEvents.EventKey eventKey, EventData data) {
            // Same as soundListener, but for the music icon and the sfx setting.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMusicButton();
                }
            });

            return true;
        }
    };

    /**
     * One guard shared by all button listeners; each listener returns early when canClick is
     * false. It is initialised at declaration, so it exists before bindViews attaches any
     * listener.
     */
    private ClickGuard clickGate = new ClickGuard();
}
