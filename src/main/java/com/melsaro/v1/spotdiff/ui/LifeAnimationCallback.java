/*
 * Follows a wrong selection: when the miss animation reports done, onDone posts a
 * LifeAnimationRunnable to the UI thread, carrying the activity and the selection event.
 */
package com.melsaro.v1.spotdiff.ui;

import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import app.game.spotdiff.SpotDiffGame;

class LifeAnimationCallback implements VoidCallback {
    final SpotDiffActivity activity;
    final SpotDiffGame.SelectionEvent event;

    LifeAnimationCallback(SpotDiffActivity activity, SpotDiffGame.SelectionEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onDone() {
        ThreadUtils.runOnUiThread(new LifeAnimationRunnable(this));
    }
}
