/*
 * Asks the user to confirm resetting the progress of one level from the levels screen. Confirming
 * plays the button sound, resets the given level through the level manager, refreshes the
 * LevelsActivity list and dismisses. Cancelling only plays the sound and dismisses.
 */
package com.melsaro.v1.ui.dialogs;

import android.view.Gravity;

import app.account.task.Achievement;
import app.callbacks.SimpleCallback;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.dialogs.ChoiceDialog;
import com.melsaro.v1.ui.LevelsActivity;

public class ResetLevelDialog extends ChoiceDialog {

    /**
     * The level to reset. If it is null, confirming skips the reset and the refresh and just
     * dismisses.
     */
    private Achievement level;

    /**
     * Accepts only a LevelsActivity, matching the cast of context in resetLevel that calls
     * refreshLevels.
     */
    public ResetLevelDialog(LevelsActivity context, Achievement level) {
        super(context,
                context.getResources().getString(R.string.app_reset_level_dialog_title),
                context.getResources().getString(R.string.app_reset_level_dialog_message),
                context.getResources().getString(R.string.app_reset_level_dialog_confirm),
                context.getResources().getString(R.string.app_reset_level_dialog_cancel),
                null,
                null);
        this.level = level;

        this.confirmCallback = new SimpleCallback() {
            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();
                resetLevel();
                dismiss();
            }

            @Override
            public void onError(Exception e) {

            }
        };

        this.cancelCallback = new SimpleCallback() {
            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();
                dismiss();
            }

            @Override
            public void onError(Exception e) {

            }
        };
    }

    private void resetLevel() {
        if (level == null) {
            return;
        }
        // The list is refreshed right after the reset, so the levels screen shows the cleared
        // level before the dialog is dismissed.
        AppCore.getGameManager().getLevelManager().resetLevel(this.level);
        ((LevelsActivity) context).refreshLevels();
    }

    public void show() {
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }
}
