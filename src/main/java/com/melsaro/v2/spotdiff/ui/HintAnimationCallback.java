/*
 * Holds the activity and hint event until the zoom reset that comes before a hint ends, then posts
 * a HintAnimationStarter to the UI thread.
 */
package com.melsaro.v2.spotdiff.ui;

import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import com.melsaro.app3arabilib.games.v2.game.GameController;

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
