/*
 * Asks the user to confirm wiping all level progress. Confirming plays the button sound, resets
 * every level through the level manager, saves and dismisses. Cancelling plays the sound and
 * dismisses.
 */
package com.melsaro.v1.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import app.callbacks.SimpleCallback;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.CoreErrors.CoreException;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.dialogs.ChoiceDialog;

public class ResetDialog extends ChoiceDialog {

    public ResetDialog(Context context) {
        // The callbacks are passed as null and assigned after super() because the anonymous
        // classes call resetData and dismiss, which need this, and Java forbids using this before
        // the superclass constructor returns.
        super(context,
                context.getResources().getString(R.string.app_reset_dialog_title),
                context.getResources().getString(R.string.app_reset_dialog_message),
                context.getResources().getString(R.string.app_reset_dialog_confirm),
                context.getResources().getString(R.string.app_reset_dialog_cancel),
                null,
                null);

        this.confirmCallback = new SimpleCallback() {
            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();
                resetData();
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

    private void resetData() {
        try {
            // If the reset throws a CoreException, the stack trace is printed and saveProgress
            // still runs, saving whatever state the level manager then holds.
            AppCore.getGameManager().getLevelManager().resetAllProgress();
        } catch (CoreException e) {
            e.printStackTrace();
        }
        AppCore.getGameManager().getLevelManager().saveProgress();
    }

    public void show() {
        // Shown at the bottom, with immersive mode enabled by isImmersive.
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }

}
