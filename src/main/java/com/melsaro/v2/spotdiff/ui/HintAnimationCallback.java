package com.melsaro.v2.spotdiff.ui;

import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import lib.game.spotdiff.play.logic.GameController;

/**
 * Called when the zoom reset finishes; moves the hint flight onto the UI thread.
 */
class HintAnimationCallback implements VoidCallback {

    final SpotDiffActivity activity;
    final GameController.HintEvent hint;

    HintAnimationCallback(SpotDiffActivity activity, GameController.HintEvent hint) {
        this.activity = activity;
        this.hint = hint;
    }

    @Override
    public void onDone() {
        ThreadUtils.runOnUiThread(new HintAnimationStarter(this));
    }
}
