/*
 * Ends the rank-up chain: after the badge regrows, it shows the new block held by
 * RankUpBadgeListener, plays the new-rank animation, then reveals rewards and buttons.
 */
package com.melsaro.v2.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RankUpBadgeEndListener extends AnimatorListenerAdapter {
    // field
    final RankUpBadgeListener listener;

    RankUpBadgeEndListener(RankUpBadgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        listener.activity.rankBadge.showRank(listener.rank, listener.activity.won, 100L);
        listener.activity.playRankBadgeAnimation();
        listener.activity.showRewardsThenButtons();
    }
}
