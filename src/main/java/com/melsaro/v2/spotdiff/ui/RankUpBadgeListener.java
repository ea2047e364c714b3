/*
 * Runs once the old rank badge has shrunk to zero after a won level moved the player into a new
 * block, then starts the rank-up particles and regrows the badge.
 */
package com.melsaro.v2.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RankUpBadgeListener extends AnimatorListenerAdapter {
    // field
    final GameEndActivity activity;

    /**
     * The new block, forwarded to RankUpBadgeEndListener for display.
     */
    final int rank;

    RankUpBadgeListener(GameEndActivity activity, int rank) {
        this.activity = activity;
        this.rank = rank;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // start particles emition
        activity.startRankUpParticles();

        // scale up the badge back to original size
        int duration = 500;

        activity.rankBadge.animate().scaleX(1).scaleY(1).setDuration(duration).setListener(new RankUpBadgeEndListener(this));
    }
}
