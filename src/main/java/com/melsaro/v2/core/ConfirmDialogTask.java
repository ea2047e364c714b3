/*
 * Holds the arguments of one confirm dialog and, when run on the UI thread, builds and shows a
 * ChoiceDialog anchored at the bottom. The dialog field is assigned in run before the dialog is
 * shown, so the two listeners, which share this task, can dismiss it and then report true or false
 * to the callback.
 */
package com.melsaro.v2.core;

import android.view.Gravity;

import app.callbacks.BooleanCallback;

import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.shared.ui.dialogs.ChoiceDialog;

class ConfirmDialogTask implements Runnable {

    final A3Activity activity;
    final String title;
    final String message;
    final String confirmText;
    final String cancelText;
    final BooleanCallback callback;
    final boolean cancelable;
    /**
     * Null until run executes; the listeners read it when a choice succeeds.
     */
    ChoiceDialog dialog;

    ConfirmDialogTask(Application app, A3Activity activity, String title, String message, String confirmText, String cancelText, BooleanCallback callback, boolean cancelable) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        dialog = new ChoiceDialog(activity, title, message, confirmText, cancelText, new ResultListener(this), new NegativeListener(this));
        dialog.showDialog(Gravity.BOTTOM, cancelable);
    }

}
