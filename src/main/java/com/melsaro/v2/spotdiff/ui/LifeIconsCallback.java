/*
 * Waits for the miss animation after a wrong selection to finish, then posts a LifeIconsRefresher
 * to the UI thread with the activity and that selection event.
 */
package com.melsaro.v2.spotdiff.ui;

import app.util.ThreadUtils;
import app.callbacks.VoidCallback;
import com.melsaro.app3arabilib.games.v2.game.GameController;

class LifeIconsCallback implements VoidCallback {
    final SpotDiffActivity activity;
    final GameController.SelectionEvent selection;

    LifeIconsCallback(SpotDiffActivity activity, GameController.SelectionEvent selection) {
        this.activity = activity;
        this.selection = selection;
    }

    @Override
    public void onDone() {
        ThreadUtils.runOnUiThread(new LifeIconsRefresher(this));
    }
}
