/*
 * Bottom-anchored yes/no dialog that reports the user's choice to a BooleanCallback: true from the
 * confirm button and false from cancel. The report comes after the button sound and before the
 * dialog is dismissed. A null callback is allowed; the dialog then only plays the sound and
 * closes. Its appearance comes from ChoiceDialog.
 */
package com.melsaro.shared.ui.dialogs;

import android.content.Context;
import android.view.Gravity;

import app.callbacks.BooleanCallback;
import app.callbacks.SimpleCallback;

import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;

public class RewardedShareDialog extends ChoiceDialog {

    public RewardedShareDialog(Context context, BooleanCallback callback) {
        super(context, context.getResources().getString(R.string.app_rewarded_share_dialog_title),
                context.getResources().getString(R.string.app_rewarded_share_dialog_message),
                context.getResources().getString(R.string.app_rewarded_share_dialog_yes),
                context.getResources().getString(R.string.app_rewarded_share_dialog_no), null, null);


        confirmCallback = new SimpleCallback() {

            @Override
            public void onSuccess() {
                SoundManager.getInstance().playButtons();

                // callback is the constructor parameter captured by the anonymous class; it is
                // effectively final, so Java allows this without copying it into a field.
                if (callback != null) {
                    callback.onResult(true);
                }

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

                if (callback != null) {
                    callback.onResult(false);
                }

                dismiss();
            }

            @Override
            public void onError(Exception error) {

            }
        };
    }

    public void show() {
        super.showDialog(Gravity.BOTTOM, true);
    }

    @Override
    protected boolean isImmersive() {
        return true;
    }
}
