package com.melsaro.v2.core;

import app.callbacks.SimpleCallback;

// Reports true to the dialog's callback on success
class ResultListener implements SimpleCallback {

    final ConfirmDialogTask task;

    ResultListener(ConfirmDialogTask task) {
        this.task = task;
    }

    @Override
    public void onError(Exception e) {
        // An error is reported as a refusal; a null callback is skipped.
        if (task.callback != null)
            task.callback.onResult(false);
    }

    @Override
    public void onSuccess() {
        // The choice is made: the dialog closes before the caller goes on.
        task.dialog.dismiss();
        if (task.callback != null)
            task.callback.onResult(true);
    }

}
