/*
 * Runs when the badge regrow started by BadgeShrinkListener ends: it redraws the badge with the
 * rank held by that listener, plays the new-rank animation, then lets the dialog show rewards and
 * buttons.
 */
package com.melsaro.v1.spotdiff.ui.gameend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BadgeRegrowListener extends AnimatorListenerAdapter {

    final BadgeShrinkListener shrinkListener;

    BadgeRegrowListener(BadgeShrinkListener shrinkListener) {
        this.shrinkListener = shrinkListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        shrinkListener.gameEndDialog.rankBadge.showRank(shrinkListener.rank, shrinkListener.gameEndDialog.isWin, 100);
        shrinkListener.gameEndDialog.animateRankBadge();

        shrinkListener.gameEndDialog.showButtonsAfterRewards();
    }
}
