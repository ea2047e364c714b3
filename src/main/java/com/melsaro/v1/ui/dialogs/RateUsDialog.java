/*
 * Shows a bottom-anchored rating prompt with the app's colours, immersive rounded styling and a
 * fast slide animation, and picks its message and layout by whether rating earns a hint. The base
 * class handles the two buttons through onRateAction and onLaterAction. Each override first runs
 * the base behaviour and then plays the button sound. When useHints is set, rating records in
 * preferences that the rate-us hint was used, and one hint is added to ExtraTimeLevel about a
 * second later.
 */
package com.melsaro.v1.ui.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import app.dialog.BaseDialog;
import app.util.ThreadUtils;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import app.game.level.ExtraTimeLevel;

/**
 * <p>
 * The RateUs dialog
 * <p>
 */
public class RateUsDialog extends app.dialog.RateUsDialog {

    /**
     * Whether this dialog will provide a hint to the user (1) as a reward for rating.
     */
    private boolean useHints;

    /**
     * Creates a new RateUsDialog.
     *
     * @param context  Android Context
     * @param useHints Whether the rating will reward the user one hint.
     */
    public RateUsDialog(Context context, boolean useHints) {
        // The hint flag picks which of the two message strings is shown, so the text matches
        // whether onRateAction will grant a hint.
        super(context,
                context.getResources().getString(R.string.app_rateus_dialog_title),
                context.getResources().getString(
                        useHints ? R.string.app_rateus_dialog_message_hints : R.string.app_rateus_dialog_message),
                context.getResources().getString(R.string.app_rateus_dialog_rate),
                context.getResources().getString(R.string.app_rateus_dialog_later));
        this.useHints = useHints;
    }

    @Override
    protected int getDialogTheme() {
        return super.getDialogTheme();
    }

    @Override
    protected int getMessageColor() {
        return R.color.app_dialog_text;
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
    protected int getTitleColor() {
        return R.color.app_dialog_title;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.app_dialog_bg;
    }

    @Override
    protected int getButtonTintColor() {
        return R.color.app_dialog_button_color;
    }

    @Override
    protected int getCancelButtonTintColor() {
        return R.color.app_dialog_button_color;
    }

    @Override
    protected int getTopBarColor() {
        return R.color.app_dialog_bar;
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

    @Override
    protected boolean isRounded() {
        return true;
    }

    @Override
    protected void onPreShow() {
        // Applies the fast slide animation to the wrapped dialog object whenever the base class
        // runs this hook.
        BaseDialog.applySlideAnimation(this.dialog, BaseDialog.AnimationSpeed.FAST);
    }

    @Override
    protected void onRateAction() {
        // The base rate handling runs before the sound and any reward.
        super.onRateAction();
        SoundManager.getInstance().playButtons();
        if (useHints) {
            // The flag is written at once, but the hint is added only when the delayed task runs
            // 1000 ms later. Each rate action with hints enabled queues exactly one hint.
            PreferencesManager.getInstance().setRateUsHintUsed(true);
            // Grant the reward after a short delay
            ThreadUtils.runDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    ExtraTimeLevel.getInstance().addHints(1);
                }
            });
        }
    }

    @Override
    protected void onLaterAction() {
        super.onLaterAction();
        SoundManager.getInstance().playButtons();
    }

    public void show() {
        // With hints, a custom rounded layout is shown at full width and content height, pinned to
        // the bottom. Otherwise the base layout is shown at the bottom.
        if (useHints) {
            super.showWithLayout(R.layout.a3_rounded_rateus_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, true);
        } else {
            super.showDialog(Gravity.BOTTOM, true);
        }
    }

}
