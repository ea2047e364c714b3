package com.melsaro.v2.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import app.dialog.BaseDialog;
import app.dialog.RatingStarsDialog;
import app.util.ThreadUtils;
import app.game.levels.LifeManager;

import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;

/**
 * Rating dialog for the app, styled with the app's dialog colours and a fast slide-in animation;
 * with showHints set, rating also grants one hint.
 */
public class RateUsDialog extends RatingStarsDialog {
    private boolean showHints;

    public RateUsDialog(final Context context, boolean showHints, boolean isImmersive) {
        super(context,
                context.getResources().getString(R.string.app_rateus_dialog_title),
                context.getResources().getString(
                        showHints ? R.string.app_rateus_dialog_message_hints : R.string.app_rateus_dialog_message),
                context.getResources().getString(R.string.app_rateus_dialog_rate),
                context.getResources().getString(R.string.app_rateus_dialog_later),
                isImmersive);

        // Kept so onRateAction knows whether the hint reward applies; the same flag picked the
        // message text above.
        this.showHints = showHints;
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected int getTitleColor() {
        return R.color.app_dialog_title;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.app_dialog_bg;
    }

    @Override
    protected int getMessageColor() {
        return R.color.app_dialog_text;
    }

    @Override
    protected int getCancelButtonTintColor() {
        return R.color.app_dialog_button_color;
    }

    @Override
    protected void onLaterAction() {
        super.onLaterAction();
        SoundManager.getInstance().playButtons();
    }

    @Override
    protected void onRateAction() {
        // The base action runs first, then the click sound, then any reward.
        super.onRateAction();

        SoundManager.getInstance().playButtons();

        // Without hints the rate action only plays the sound and no hint is added.
        if (showHints) {
            // The hint is marked used before the hint is queued, so the flag is set even if the
            // reward runs later.
            PreferencesManager.getInstance().setRateUsHintUsed(true);

            // High ratings get the reward after a short delay
            if (rating >= 4) {
                // A rating of 4 or 5 waits 1000 ms before adding the hint; any lower rating adds
                // it as soon as the UI thread gets to it. Both paths add exactly one hint.
                ThreadUtils.runDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        LifeManager.getInstance().addHints(1);
                    }
                });
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LifeManager.getInstance().addHints(1);
                    }
                });
            }
        }
    }

    @Override
    protected int getButtonTintColor() {
        return R.color.app_dialog_button_color;
    }

    @Override
    protected int getOkDisabledColor() {
        return R.color.app_dialog_disabled_button_text_color;
    }

    @Override
    protected int getOkTextColor() {
        return R.color.app_dialog_main_color;
    }

    @Override
    protected int getCancelTextColor() {
        return R.color.app_dialog_sub_color;
    }

    @Override
    protected int getTopBarColor() {
        return R.color.app_dialog_bar;
    }

    @Override
    protected boolean isRounded() {
        return true;
    }

    @Override
    protected boolean isRightToLeft() {
        // Right to left only when the is_right_to_left resource is true.
        return context.getResources().getBoolean(R.bool.is_right_to_left);
    }

    public void showAtBottom() {
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected boolean isImmersive() {
        // Always true, so the isImmersive constructor argument is not used by this override.
        return true;
    }

    @Override
    protected void onPreShow() {
        BaseDialog.applySlideAnimation(dialog, BaseDialog.AnimationSpeed.FAST);
    }
}
