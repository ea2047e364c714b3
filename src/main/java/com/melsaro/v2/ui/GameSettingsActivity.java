/*
 * Shows the game's settings screen, where each row toggles one preference and then redraws its own
 * icon. onCreate inflates the layout, records the screen with analytics, binds the views and their
 * click listeners, styles them, and then sets every toggle icon from the stored state. Sound and
 * sfx flags are read and written through AppCore's sound manager, vibration through
 * VibrationManager, and notifications through AppCore's notification settings. Every listener
 * first checks isNavigationAllowed and does nothing when it returns false. Styling and icon
 * updates use the bound fields, so bindViews must run before any of them.
 */
package com.melsaro.v2.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.VibrationManager;
import app.ui.util.TintUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.TutorialActivity;
import com.melsaro.v2.ui.dialogs.ResetDialog;

public class GameSettingsActivity extends A3Activity {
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
    private TextView titleView;
    private TextView soundTitle;
    private TextView sfxTitle;
    private TextView vibrateTitle;
    private TextView notificationTitle;
    private TextView languageTitle;
    private TextView tutorialTitle;
    private TextView resetTitle;
    /**
     * Set once bindViews has finished, so that a second call returns at once instead of looking up
     * the views and attaching listeners again.
     */
    private boolean viewsBound;

    /**
     * Gives every title the app font and tints the back button and each icon. It is also called
     * from onLanguageChanged, so it must leave the screen correct when run again. It reads fields
     * that only bindViews fills, so calling it first would throw a NullPointerException.
     */
    private void applyStyles() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);
        titleView.setTypeface(typeface);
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
        // The language icon takes the inactive colour while every other icon takes the active one,
        // to match the disabled language row below.
        TintUtils.tintImageView(languageIcon, getResources().getColor(R.color.app_settings_inactive_controls));
        TintUtils.tintImageView(tutorialIcon, getResources().getColor(R.color.app_settings_active_controls));
        TintUtils.tintImageView(resetIcon, getResources().getColor(R.color.app_settings_active_controls));

        // The language option is shown but disabled on this screen.
        languageTitle.setTextColor(getResources().getColor(R.color.app_settings_inactive_controls));
        languageButton.setEnabled(false);
    }

    /**
     * Finds each view by id and attaches a click handler to every button except the language
     * button, which gets none. Each toggle handler does the same three steps: flip the stored
     * value, play the shared button sound through SoundManager.getInstance(), then redraw that
     * row's icon from the stored value.
     */
    private void bindViews() {
        if (viewsBound) {
            return;
        }
        titleView = (TextView) findViewById(R.id.app_settings_title);
        soundTitle = (TextView) findViewById(R.id.app_settings_sound_title);
        sfxTitle = (TextView) findViewById(R.id.app_settings_sfx_title);
        vibrateTitle = (TextView) findViewById(R.id.app_settings_vibrate_title);
        notificationTitle = (TextView) findViewById(R.id.app_settings_notification_title);
        languageTitle = (TextView) findViewById(R.id.app_settings_language_title);
        tutorialTitle = (TextView) findViewById(R.id.app_settings_tutorial_title);
        resetTitle = (TextView) findViewById(R.id.app_settings_reset_title);
        soundIcon = (ImageView) findViewById(R.id.app_settings_sound_icon);
        sfxIcon = (ImageView) findViewById(R.id.app_settings_sfx_icon);
        vibrateIcon = (ImageView) findViewById(R.id.app_settings_vibrate_icon);
        notificationIcon = (ImageView) findViewById(R.id.app_settings_notification_icon);
        languageIcon = (ImageView) findViewById(R.id.app_settings_language_icon);
        tutorialIcon = (ImageView) findViewById(R.id.app_settings_tutorial_icon);
        resetIcon = (ImageView) findViewById(R.id.app_settings_reset_icon);
        backButton = (ImageButton) findViewById(R.id.app_settings_back_btn);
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
        soundButton = (Button) findViewById(R.id.app_settings_sound_btn);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                // The new value is the opposite of what the manager reports right now, so repeated
                // taps switch between on and off. The setting changes before the click sound is
                // played.
                AppCore.getInstance().getSoundManager().setSoundEnabled(!AppCore.getInstance().getSoundManager().isSoundEnabled());
                SoundManager.getInstance().playButtons();
                updateSoundIcon();
            }
        });
        sfxButton = (Button) findViewById(R.id.app_settings_sfx_btn);
        sfxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                AppCore.getInstance().getSoundManager().setSfxEnabled(!AppCore.getInstance().getSoundManager().isSfxEnabled());
                SoundManager.getInstance().playButtons();
                updateSfxIcon();
            }
        });
        notificationButton = (Button) findViewById(R.id.app_settings_notification_btn);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                // The current state is read once and negated into enable. That value is stored,
                // and the icon is then redrawn from the stored setting.
                final boolean enable = !AppCore.getInstance().getNotificationSettings().isEnabled();
                AppCore.getInstance().getNotificationSettings().setEnabled(enable);
                SoundManager.getInstance().playButtons();
                updateNotificationIcon();
            }
        });
        vibrateButton = (Button) findViewById(R.id.app_settings_vibrate_btn);
        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                VibrationManager.getInstance().setEnabled(!VibrationManager.getInstance().isEnabled());
                SoundManager.getInstance().playButtons();
                // Calls vibrate with 200 right after the flip, whether the flip turned vibration
                // on or off.
                AppCore.getVibrator().vibrate(200L);
                updateVibrateIcon();
            }
        });
        // Only looked up here. It has no listener, and applyStyles disables it.
        languageButton = (Button) findViewById(R.id.app_settings_language_btn);
        tutorialButton = (Button) findViewById(R.id.app_settings_tutorial_btn);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                SoundManager.getInstance().playButtons();
                startTutorial();
            }
        });
        resetButton = (Button) findViewById(R.id.app_settings_reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) {
                    return;
                }
                SoundManager.getInstance().playButtons();
                showResetDialog();
            }
        });
        viewsBound = true;
    }

    private void showResetDialog() {
        // A new dialog is built on every tap and shown at the bottom of the screen. Nothing here
        // keeps a reference to it.
        final ResetDialog dialog = new ResetDialog(this);
        dialog.showAtBottom();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    public TransitionType getTransitionType() {
        return TransitionType.FADE_IN_OUT;
    }

    /**
     * Opens TutorialActivity with the same fade transition that this screen reports in
     * getTransitionType.
     */
    private void startTutorial() {
        final Intent intent = new Intent(this, TutorialActivity.class);
        startActivityWithTransition(intent, TransitionType.FADE_IN_OUT);
    }

    /**
     * Each update method reads the live setting and picks the on or off drawable, so the icon
     * follows the stored state and not the number of taps. The toggle handlers call these after
     * each change, and onCreate calls them once.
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

    /**
     * Shows the sfx flag from AppCore's sound manager, using its own pair of drawables.
     */
    private void updateSfxIcon() {
        if (AppCore.getInstance().getSoundManager().isSfxEnabled()) {
            sfxIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_musicon));
        } else {
            sfxIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_musicoff));
        }
    }

    private void updateVibrateIcon() {
        if (VibrationManager.getInstance().isEnabled()) {
            vibrateIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_vibrateon));
        } else {
            vibrateIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_vibrateoff));
        }
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById returns views only from
        // the content view that is already inflated.
        setContentView(R.layout.activity_game_settings);
        AnalyticsTracker.getInstance().trackScreen(this, "SettingScreen");
        // Binding comes first, then styling, then the icons. The later steps use fields that
        // bindViews fills.
        bindViews();
        applyStyles();
        updateSoundIcon();
        updateSfxIcon();
        updateVibrateIcon();
        updateNotificationIcon();
    }

    /**
     * Runs applyStyles again and reloads each row title from string resources in the current
     * language. The screen title is not reset here.
     */
    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        applyStyles();
        soundTitle.setText(getString(R.string.app_settings_sound_title));
        sfxTitle.setText(getString(R.string.app_settings_sfx_title));
        vibrateTitle.setText(getString(R.string.app_settings_vibrate_title));
        notificationTitle.setText(getString(R.string.app_settings_notification_title));
        languageTitle.setText(getString(R.string.app_settings_language_title));
        tutorialTitle.setText(getString(R.string.app_settings_tutorial_title));
        resetTitle.setText(getString(R.string.app_settings_reset_title));
    }
}
