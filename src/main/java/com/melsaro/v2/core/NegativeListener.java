package com.melsaro.v2.core;

import app.callbacks.SimpleCallback;

// Always reports false to the dialog's callback
class NegativeListener implements SimpleCallback {

    final ConfirmDialogTask task;

    NegativeListener(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onError(Exception e) {
        // Error and success both report false, as this listener backs the cancel choice.
        if (task.callback != null)
            task.callback.onResult(false);
    }

    @Override
    public void onSuccess() {
        // The choice is made: the dialog closes before the caller goes on.
        task.dialog.dismiss();
        if (task.callback != null)
            task.callback.onResult(false);
    }

}
