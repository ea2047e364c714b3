/*
 * Listener for the end of the hint animation that posts a HintClearTask to the UI thread. It
 * carries the layer and the caller's callback, which HintClearTask then passes to
 * SpotDiffGameAnimationLayer.clearHint.
 */
package com.melsaro.v2.spotdiff.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.melsaro.shared.ui.listeners.Callback;

import app.util.ThreadUtils;

class HintEndListener extends AnimatorListenerAdapter {

    final SpotDiffGameAnimationLayer layer;
    final Callback callback;

    HintEndListener(SpotDiffGameAnimationLayer layer, Callback callback) {
        this.layer = layer;
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ThreadUtils.runOnUiThread(new HintClearTask(this));
    }
}
