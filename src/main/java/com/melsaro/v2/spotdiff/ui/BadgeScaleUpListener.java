/*
 * When the progress area finishes fading in after a lost level, grows the rank badge from zero
 * scale back to full size over 500 ms.
 */
package com.melsaro.v2.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * used to animate the badge scaling up
 */
class BadgeScaleUpListener extends AnimatorListenerAdapter {
    // field
    final GameEndActivity activity;

    /**
     * Block number handed on through this listener to BadgeScaleUpEndListener.
     */
    final int rank;

    BadgeScaleUpListener(GameEndActivity activity, int rank) {
        this.activity = activity;
        this.rank = rank;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        activity.rankBadge.animate().scaleX(1).scaleY(1).setDuration(500).setListener(new BadgeScaleUpEndListener(this));
    }
}
