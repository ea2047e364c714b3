/*
 * Bottom-anchored two-choice dialog. Its confirm branch plays the button sound, opens the
 * more-apps screen through the application and closes the dialog. Its cancel branch plays the
 * sound and closes. It keeps ChoiceDialog's colors and shape but swaps the slide-in for a fade.
 */
package com.melsaro.shared.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import app.dialog.BaseDialog;
import app.callbacks.SimpleCallback;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;

public class AllLevelsCompletedDialog extends ChoiceDialog {

    public AllLevelsCompletedDialog(Context context) {
        super(context, context.getResources().getString(R.string.app_alllevelscompleted_dialog_title),
                context.getResources().getString(R.string.app_alllevelscompleted_dialog_message),
                context.getResources().getString(R.string.app_alllevelscompleted_dialog_more),
                context.getResources().getString(R.string.app_alllevelscompleted_dialog_exit), null, null);

        // These are assigned here rather than passed to super(), because an anonymous class that
        // calls dismiss() captures this, and Java forbids that inside a super call's arguments;
        // they replace the two nulls given above.
        confirmCallback = new SimpleCallback() {

            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();
                AppCore.getApplication().showMoreApps();
                dismiss();
            }

            @Override
            public void onError(Exception error) {

            }
        };

        cancelCallback = new SimpleCallback() {

            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();
                dismiss();
            }

            @Override
            public void onError(Exception error) {

            }
        };
    }

    public void show() {
        // Anchored to the bottom of the screen with true as the second argument, the same call
        // ExitDialog and RewardedShareDialog make.
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected void onPreShow() {
        // Overrides ChoiceDialog's fast slide, so only this dialog fades in.
        BaseDialog.applyDefaultFadeAnimation(dialog);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }
}
