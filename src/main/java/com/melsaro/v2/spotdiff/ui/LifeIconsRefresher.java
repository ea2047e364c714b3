/*
 * When a miss animation ends, redraws the life icons from the event's lives count, checks whether
 * the game ended, and then re-enables play area input.
 */
package com.melsaro.v2.spotdiff.ui;

class LifeIconsRefresher implements Runnable {
    final LifeIconsCallback callback;

    LifeIconsRefresher(LifeIconsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateLifeIcons(callback.selection.getLives());
        callback.activity.checkGameEnd();
        callback.activity.playArea.enableInput();
    }
}
