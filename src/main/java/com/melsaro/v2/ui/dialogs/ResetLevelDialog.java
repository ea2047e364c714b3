/*
 * Asks the player to confirm resetting one level's progress. The constructor stores the level and
 * installs confirm and cancel handlers in place of the null callbacks given to the superclass.
 * Confirming plays the button sound, resets that level through the profile manager, hands the same
 * level back to the levels screen, and then dismisses.
 */
package com.melsaro.v2.ui.dialogs;

import android.view.Gravity;

import app.callbacks.SimpleCallback;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.dialogs.ChoiceDialog;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.ui.LevelsActivity;

public class ResetLevelDialog extends ChoiceDialog {

    private GameLevel level;

    public ResetLevelDialog(LevelsActivity context, GameLevel gameLevel) {
        super(context,
                context.getResources().getString(R.string.app_reset_level_dialog_title),
                context.getResources().getString(R.string.app_reset_level_dialog_message),
                context.getResources().getString(R.string.app_reset_level_dialog_confirm),
                context.getResources().getString(R.string.app_reset_level_dialog_cancel),
                null,
                null
        );

        this.level = gameLevel;

        confirmCallback = new SimpleCallback() {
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

    private void resetLevel() {
        // With a null level nothing is reset and the levels screen is not notified, but confirming
        // still dismisses the dialog.
        if (level == null)
            return;
        // After the profile reset, the level goes back to the activity's onLevelSelected; the cast
        // relies on the constructor accepting only a LevelsActivity.
        AppCore.getInstance().getGameManager().getProfileManager().resetLevel(level);
        ((LevelsActivity) context).onLevelSelected(level);
    }

    public void showAtBottom() {
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }
}
