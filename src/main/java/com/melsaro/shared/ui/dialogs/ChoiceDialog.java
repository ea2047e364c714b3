/*
 * Two-button dialog that fixes the app's look for yes/no prompts: rounded, immersive, a fast
 * slide-in, and separate tints and text colors for the confirm and cancel buttons.
 * AllLevelsCompletedDialog and RewardedShareDialog extend it, pass null for both callbacks and
 * then set the confirm and cancel callbacks themselves. Other callers can pass both callbacks
 * straight to the constructor.
 */
package com.melsaro.shared.ui.dialogs;

import android.content.Context;

import app.dialog.BaseDialog;
import app.dialog.BaseDialog.AnimationSpeed;
import app.dialog.TwoButtonDialog;
import app.callbacks.SimpleCallback;

import com.melsaro.finddiffv1.R;

public class ChoiceDialog extends TwoButtonDialog {

    public ChoiceDialog(Context context, String title, String message, String yesText, String noText, SimpleCallback yes, SimpleCallback no) {
        super(context, title, message, yesText, noText, yes, no);
    }

    @Override
    protected int getButtonBackground() {
        return super.getButtonBackground();
    }

    @Override
    protected void onPreShow() {
        BaseDialog.applySlideAnimation(dialog, AnimationSpeed.FAST);
    }

    @Override
    protected int getMessageColor() {
        return super.getMessageColor();
    }


    @Override
    protected int getButtonTintColor() {
        return R.color.app_dialog_button_color;
    }

    @Override
    protected int getOkTextColor() {
        return R.color.app_dialog_main_color;
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

    @Override
    protected boolean isRounded() {
        return true;
    }

    /**
     * The surface gets app_dialog_bg and the background gets app_dialog_text. ExitDialog repeats
     * this same pairing, so the two classes change together.
     */
    @Override
    protected int getSurfaceColor() {
        return R.color.app_dialog_bg;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.app_dialog_text;
    }

    @Override
    protected int getCancelButtonTintColor() {
        return R.color.app_dialog_button_color;
    }

    /**
     * The two buttons share the app_dialog_button_color tint. They differ only in text color:
     * app_dialog_sub_color here, app_dialog_main_color for the confirm button.
     */
    @Override
    protected int getCancelTextColor() {
        return R.color.app_dialog_sub_color;
    }


    @Override
    protected int getTitleColor() {
        return R.color.app_dialog_title;
    }

    @Override
    protected int getTopBarColor() {
        return R.color.app_dialog_bar;
    }
}
