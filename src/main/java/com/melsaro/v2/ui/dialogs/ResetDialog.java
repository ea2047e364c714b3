/*
 * Asks the player to confirm wiping all saved progress, and is shown from the bottom of the
 * screen. The superclass receives null callbacks, and the constructor then installs its own
 * confirm and cancel handlers. Confirming resets the profile's game and the score before
 * dismissing, while cancelling only plays the button sound and dismisses.
 */
package com.melsaro.v2.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import app.game.profile.GameWorldManager;
import app.callbacks.SimpleCallback;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.CoreErrors;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.dialogs.ChoiceDialog;

public class ResetDialog extends ChoiceDialog {

    public ResetDialog(Context context) {
        super(context,
                context.getResources().getString(R.string.app_reset_dialog_title),
                context.getResources().getString(R.string.app_reset_dialog_message),
                context.getResources().getString(R.string.app_reset_dialog_confirm),
                context.getResources().getString(R.string.app_reset_dialog_cancel),
                null,
                null
        );

        // These handlers are assigned after super() because an anonymous class that calls
        // dismiss() needs this, which cannot be used in the super() arguments.
        confirmCallback = new SimpleCallback() {
            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();
                resetProgress();
                dismiss();
            }

            @Override
            public void onError(Exception e) {
            }
        };

        cancelCallback = new SimpleCallback() {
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

    private void resetProgress() {
        // A failure in resetGame is only printed; the score reset below still runs, so the score
        // can be cleared even when the profile reset fails.
        try {
            AppCore.getInstance().getGameManager().getProfileManager().resetGame();
        } catch (CoreErrors.CoreException | GameWorldManager.FixException e) {
            e.printStackTrace();
        }
        AppCore.getInstance().getGameManager().getSettings().resetScore();
    }

    public void showAtBottom() {
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }
}
