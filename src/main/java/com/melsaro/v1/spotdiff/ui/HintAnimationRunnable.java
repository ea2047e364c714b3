/*
 * On the UI thread, starts the hint animation toward the activity's hint icon and reports its
 * outcome to a new HintAnimationListener.
 */
package com.melsaro.v1.spotdiff.ui;

class HintAnimationRunnable implements Runnable {
    final HintAnimationCallback callback;

    HintAnimationRunnable(HintAnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.animationLayer.postAnimateHint(callback.event, callback.activity.hintIcon,
                new HintAnimationListener(this));
    }
}
