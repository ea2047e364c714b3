/*
 * After the play area finishes resetting its zoom for a hint, onDone posts a HintAnimationRunnable
 * to the UI thread, carrying the stored activity and hint event.
 */
package com.melsaro.v1.spotdiff.ui;

import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import app.game.spotdiff.SpotDiffGame;

class HintAnimationCallback implements VoidCallback {

    final SpotDiffActivity activity;
    final SpotDiffGame.HintEvent event;

    HintAnimationCallback(SpotDiffActivity activity, SpotDiffGame.HintEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onDone() {
        ThreadUtils.runOnUiThread(new HintAnimationRunnable(this));
    }
}
