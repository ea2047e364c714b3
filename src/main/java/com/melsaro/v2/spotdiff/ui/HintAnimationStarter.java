/*
 * Starts, on the UI thread, the hint flight toward the activity's hint icon, and a new
 * HintAnimationListener receives the outcome.
 */
package com.melsaro.v2.spotdiff.ui;

class HintAnimationStarter implements Runnable {

    final HintAnimationCallback callback;

    HintAnimationStarter(HintAnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.animationLayer.postHintFlight(callback.hint, callback.activity.hintIcon, new HintAnimationListener(this));
    }
}
