/*
 * Single-button message dialog that uses the app's dialog color resources, opens with a fast
 * slide, is rounded and immersive, and plays the button sound when it closes.
 * Application.showMessageDialog builds it with the four-argument constructor and shows it at the
 * bottom. The five-argument form also hands a VoidCallback to MessageDialog.
 */
package com.melsaro.shared.ui.dialogs;

import android.content.Context;

import app.dialog.BaseDialog;
import app.dialog.BaseDialog.AnimationSpeed;
import app.dialog.MessageDialog;
import app.callbacks.VoidCallback;

import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;

public class AppMessageDialog extends MessageDialog {

    public AppMessageDialog(Context context, String title, String message, String buttonText) {
        super(context, title, message, buttonText);
    }

    @Override
    protected void onPreShow() {
        BaseDialog.applySlideAnimation(dialog, AnimationSpeed.FAST);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    @Override
    protected void onClosing() {
        // The base closing work runs first, and the sound plays after it.
        super.onClosing();

        // Play dialog close sound
        SoundManager.getInstance().playButtons();
    }


    public AppMessageDialog(Context context, String title, String message, String buttonText, VoidCallback callback) {
        super(context, title, message, buttonText, callback);
    }

    @Override
    protected int getButtonTintColor() {
        // These getters return R.color resource ids, not resolved ARGB values.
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
    protected int getBackgroundColor() {
        return R.color.app_dialog_bg;
    }

    @Override
    protected int getMessageColor() {
        return R.color.app_dialog_text;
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
