/*
 * On the UI thread, after a miss animation, redraws the life icons from the event's remaining
 * lives, checks for level end and re-enables input.
 */
package com.melsaro.v1.spotdiff.ui;

class LifeAnimationRunnable implements Runnable {
    final LifeAnimationCallback callback;

    LifeAnimationRunnable(LifeAnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateLifeIcons(callback.event.getRemainingLives());
        callback.activity.endLevelIfFinished();
        callback.activity.playArea.enableInput();
    }
}
