/*
 * Runnable posted by HintEndListener that calls clearHint on the animation layer, passing the
 * stored callback.
 */
package com.melsaro.v2.spotdiff.ui.views;

class HintClearTask implements Runnable {
    final HintEndListener listener;

    HintClearTask(HintEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.layer.clearHint(listener.callback);
    }
}
