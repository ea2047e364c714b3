/*
 * Receives the outcome of the hint animation: onPositive restores the activity's active hint icon
 * and onNegative re-enables play-area input, both reached through the runnable's callback.
 */
package com.melsaro.v1.spotdiff.ui;

import com.melsaro.shared.ui.listeners.Callback;

class HintAnimationListener implements Callback {
    final HintAnimationRunnable runnable;

    HintAnimationListener(HintAnimationRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositive() {
        runnable.callback.activity.showHintIconActive();
    }

    @Override
    public void onNegative() {
        runnable.callback.activity.playArea.enableInput();
    }
}
