/*
 * Shows the settings screen and binds each row to one setting. onCreate sets the layout, then
 * bindViews looks up views and attaches listeners, applyStyles sets fonts and tints, and the four
 * update*Icon methods draw on/off icons from the current stored values. Each click handler checks
 * isNavigationAllowed first, then plays the button sound and either flips one setting and redraws
 * its icon, or opens the tutorial, the reset dialog, or switches language. onLanguageChanged
 * reapplies styles and reloads the row titles from string resources.
 */
package com.melsaro.v1.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.VibrationManager;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.TutorialActivity;
import com.melsaro.v1.ui.dialogs.ResetDialog;
import app.util.Language;
import app.ui.util.TintUtils;

public class GameSettingsActivity extends A3Activity {

    private TextView titleText;

    private TextView soundTitle;
    private TextView sfxTitle;
    private TextView vibrateTitle;
    private TextView notificationTitle;
    private TextView languageTitle;
    private TextView tutorialTitle;
    private TextView resetTitle;

    private ImageButton backButton;

    private Button soundButton;
    private Button sfxButton;
    private Button vibrateButton;
    private Button notificationButton;
    private Button languageButton;
    private Button tutorialButton;
    private Button resetButton;

    private ImageView soundIcon;
    private ImageView sfxIcon;
    private ImageView vibrateIcon;
    private ImageView notificationIcon;
    private ImageView languageIcon;
    private ImageView tutorialIcon;
    private ImageView resetIcon;

    /**
     * Set at the end of bindViews so that a second call neither repeats the lookups nor stacks
     * listeners.
     */
    private boolean bound;


    /**
     * Re-reads the typeface from AppCore on each call, so calling it again from onLanguageChanged
     * picks up whatever typeface AppCore returns at that time. The back button gets the
     * bar-controls color and all seven row icons get the active-controls color.
     */
    private void applyStyles() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        titleText.setTypeface(typeface);

        soundTitle.setTypeface(typeface);
        sfxTitle.setTypeface(typeface);
        vibrateTitle.setTypeface(typeface);
        notificationTitle.setTypeface(typeface);
        languageTitle.setTypeface(typeface);
        tutorialTitle.setTypeface(typeface);
        resetTitle.setTypeface(typeface);

        TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_settings_bar_controls));
        TintUtils.tintImageView(soundIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(sfxIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(vibrateIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(notificationIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(languageIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(tutorialIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(resetIcon, getResources().getColor(R.color.app_settings_active_controls));

    }

    /**
     * Requires setContentView to have run: before that, findViewById returns null and the first
     * setOnClickListener call would throw a NullPointerException.
     */
    private void bindViews() {
        if (bound) {
            return;
        }

        titleText = (TextView)findViewById(R.id.app_settings_title);

        soundTitle = (TextView)findViewById(R.id.app_settings_sound_title);
        sfxTitle = (TextView)findViewById(R.id.app_settings_sfx_title);
        vibrateTitle = (TextView)findViewById(R.id.app_settings_vibrate_title);
        notificationTitle = (TextView)findViewById(R.id.app_settings_notification_title);
        languageTitle = (TextView)findViewById(R.id.app_settings_language_title);
        tutorialTitle = (TextView)findViewById(R.id.app_settings_tutorial_title);
        resetTitle = (TextView)findViewById(R.id.app_settings_reset_title);

        soundIcon = (ImageView)findViewById(R.id.app_settings_sound_icon);
        sfxIcon = (ImageView)findViewById(R.id.app_settings_sfx_icon);
        vibrateIcon = (ImageView)findViewById(R.id.app_settings_vibrate_icon);
        notificationIcon = (ImageView)findViewById(R.id.app_settings_notification_icon);
        languageIcon = (ImageView)findViewById(R.id.app_settings_language_icon);
        tutorialIcon = (ImageView)findViewById(R.id.app_settings_tutorial_icon);
        resetIcon = (ImageView)findViewById(R.id.app_settings_reset_icon);


        // Back button
        backButton = (ImageButton)findViewById(R.id.app_settings_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler starts with this guard, so a click while navigation is not allowed
                // is dropped before any sound plays or any setting changes.
                if (!isNavigationAllowed()) {
                    return;
                }

                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });

        // Sound button
        soundButton = (Button)findViewById(R.id.app_settings_sound_btn);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                // Reads the current value and writes its negation, for example true becomes false;
                // the new state goes to AppCore's sound manager, while the click sound goes
                // through the shared SoundManager singleton.
                AppCore.getInstance().getSoundManager().setSoundEnabled(!AppCore.getInstance().getSoundManager().isSoundEnabled());
                SoundManager.getInstance().playButtons();
                // Redrawn after the write, so the icon shows the stored value and not a local
                // guess.
                updateSoundIcon();
            }
        });

        // sfx button
        sfxButton = (Button)findViewById(R.id.app_settings_sfx_btn);
        sfxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                // Same read-and-negate toggle as the sound row, using the SFX flag of the same
                // AppCore sound manager.
                AppCore.getInstance().getSoundManager().setSfxEnabled(!AppCore.getInstance().getSoundManager().isSfxEnabled());
                SoundManager.getInstance().playButtons();
                updateSfxIcon();
            }
        });

        // notification control button
        notificationButton = (Button)findViewById(R.id.app_settings_notification_btn);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                // Notification flag is flipped in AppCore's notification settings, and the icon is
                // refreshed from that store afterwards.
                AppCore.getInstance().getNotificationSettings().setEnabled(!AppCore.getInstance().getNotificationSettings().isEnabled());
                SoundManager.getInstance().playButtons();
                updateNotificationIcon();
            }
        });

        // vibrate button
        vibrateButton = (Button)findViewById(R.id.app_settings_vibrate_btn);
        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                // Vibration is toggled through VibrationManager, not the AppCore settings the
                // other rows use.
                VibrationManager.getInstance().setEnabled(!VibrationManager.getInstance().isEnabled());
                SoundManager.getInstance().playButtons();
                // A 200 ms vibration is requested through AppCore's vibrator right after the flag
                // changes; Android's vibrate duration is given in milliseconds.
                AppCore.getVibrator().vibrate(200L);
                // The icon is read back from VibrationManager, the same store the toggle wrote to.
                updateVibrateIcon();
            }
        });

        // language button
        languageButton = (Button)findViewById(R.id.app_settings_language_btn);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                SoundManager.getInstance().playButtons();
                // Only the language is switched here; any redraw of titles happens through
                // onLanguageChanged.
                toggleLanguage();
            }
        });

        // tutorial button
        tutorialButton = (Button)findViewById(R.id.app_settings_tutorial_btn);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                SoundManager.getInstance().playButtons();
                // Plays the sound before the tutorial starts, so the click is heard even as the
                // screen changes.
                openTutorial();
            }
        });

        // Reset button
        resetButton = (Button)findViewById(R.id.app_settings_reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) {
                    return;
                }

                SoundManager.getInstance().playButtons();
                // Reset confirmation is handled by ResetDialog; nothing is reset by this handler
                // itself.
                openResetDialog();
            }
        });

        // Marked bound only after every listener is attached.
        bound = true;
    }

    /**
     * Switches between two languages: ARABIC becomes ENGLISH, and any other current value, ENGLISH
     * included, becomes ARABIC.
     */
    private void toggleLanguage() {
        if (AppCore.getLanguage() == Language.ARABIC) {
            AppCore.setLanguage(Language.ENGLISH);
        } else {
            AppCore.setLanguage(Language.ARABIC);
        }
    }

    private void openResetDialog() {
        // A new dialog is built on each click, with this activity as its owner.
        ResetDialog resetDialog = new ResetDialog(this);
        resetDialog.show();
    }

    private void openTutorial() {
        Intent tutorialIntent = new Intent(this, TutorialActivity.class);
        // Uses the base class's transition helper with FADE_IN_OUT, matching this screen's own
        // transition type.
        startActivityWithTransition(tutorialIntent, TransitionType.FADE_IN_OUT);
    }

    /**
     * Each update*Icon method is a two-way choice on one boolean; for example, notifications
     * enabled shows app_notificationon, otherwise app_notificationoff.
     */
    private void updateNotificationIcon() {
        if (AppCore.getInstance().getNotificationSettings().isEnabled()) {
            notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_notificationon));
        } else {
            notificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_notificationoff));
        }
    }

    private void updateSoundIcon() {
        if (AppCore.getInstance().getSoundManager().isSoundEnabled()) {
            soundIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_soundon));
        } else {
            soundIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_soundoff));
        }
    }

    private void updateSfxIcon() {
        if (AppCore.getInstance().getSoundManager().isSfxEnabled()) {
            sfxIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_musicon));
        } else {
            sfxIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_musicoff));
        }
    }

    private void updateVibrateIcon() {
        // Vibration state comes from VibrationManager, unlike the other three rows, which read
        // AppCore settings.
        if (VibrationManager.getInstance().isEnabled()) {
            vibrateIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_vibrateon));
        } else {
            vibrateIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_vibrateoff));
        }
    }


    @Override
    public TransitionType getTransitionType() {
        return TransitionType.FADE_IN_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is set here, before bindViews, since every lookup depends on it.
        setContentView(R.layout.activity_game_settings);

        // Records this screen under the name "SettingScreen" once per onCreate.
        AnalyticsTracker.getInstance().trackScreen(this, "SettingScreen");

        // Order matters: bindViews fills the fields that applyStyles and the icon updaters then
        // dereference.
        bindViews();
        applyStyles();
        updateSoundIcon();
        updateSfxIcon();
        updateVibrateIcon();
        updateNotificationIcon();
    }

    @Override
    protected void onLanguageChanged() {
        // super runs first, then styles are reapplied and the seven row titles are reloaded, so
        // getString resolves them in the newly active language.
        super.onLanguageChanged();
        applyStyles();

        // Update titles
        soundTitle.setText(getString(R.string.app_settings_sound_title));
        sfxTitle.setText(getString(R.string.app_settings_sfx_title));
        vibrateTitle.setText(getString(R.string.app_settings_vibrate_title));
        notificationTitle.setText(getString(R.string.app_settings_notification_title));
        languageTitle.setText(getString(R.string.app_settings_language_title));
        tutorialTitle.setText(getString(R.string.app_settings_tutorial_title));
        resetTitle.setText(getString(R.string.app_settings_reset_title));
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }
}
