/*
 * Yes/no exit prompt built on ConfirmDialog, with its title, message and button labels read from
 * string resources. Each button plays the button sound before handing off to the base action, so
 * the sound starts before anything the base action does. Because it extends ConfirmDialog rather
 * than ChoiceDialog, it repeats ChoiceDialog's slide animation and color overrides one for one,
 * and both must be edited together to keep the prompts matching.
 */
package com.melsaro.shared.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import app.dialog.BaseDialog;
import app.dialog.BaseDialog.AnimationSpeed;
import app.dialog.ConfirmDialog;

import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;

public class ExitDialog extends ConfirmDialog {

    public ExitDialog(Context context) {
        // The four strings are read from the passed context's resources once, at construction, so
        // they follow that context's configuration at that moment.
        super(context, context.getResources().getString(R.string.app_exit_dialog_title),
                context.getResources().getString(R.string.app_exit_dialog_message),
                context.getResources().getString(R.string.app_exit_dialog_yes),
                context.getResources().getString(R.string.app_exit_dialog_no));
    }

    @Override
    protected int getButtonBackground() {
        return super.getButtonBackground();
    }

    @Override
    protected void onNoAction() {
        SoundManager.getInstance().playButtons();
        super.onNoAction();
    }

    @Override
    protected void onYesAction() {
        SoundManager.getInstance().playButtons();
        super.onYesAction();
    }

    public void show() {
        // Shown at the bottom with true as the second argument, matching the show() helpers of the
        // other dialogs.
        super.showDialog(Gravity.BOTTOM, true);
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
