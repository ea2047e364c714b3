/*
 * Runs after the badge scale-up that BadgeScaleUpListener starts, and reads the rank and the
 * activity through that listener.
 */
package com.melsaro.v2.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BadgeScaleUpEndListener extends AnimatorListenerAdapter {
    // field
    final BadgeScaleUpListener listener;

    BadgeScaleUpEndListener(BadgeScaleUpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // The rank is set before the new-rank animation plays, and the rewards-then-buttons step
        // comes last.
        listener.activity.rankBadge.showRank(listener.rank, listener.activity.won, 100L);
        listener.activity.playRankBadgeAnimation();
        listener.activity.showRewardsThenButtons();
    }
}
