/*
 * Receives the outcome of the hint flight: a positive outcome lights the hint icon again for VIP
 * players, and a negative one re-enables play area input.
 */
package com.melsaro.v2.spotdiff.ui;

import com.melsaro.shared.ui.listeners.Callback;

class HintAnimationListener implements Callback {

    final HintAnimationStarter starter;

    HintAnimationListener(HintAnimationStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onPositive() {
        starter.callback.activity.showActiveHint();
    }

    @Override
    public void onNegative() {
        starter.callback.activity.playArea.enableInput();
    }
}
