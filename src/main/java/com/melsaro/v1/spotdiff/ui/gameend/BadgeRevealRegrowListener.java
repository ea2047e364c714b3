/*
 * Final step of the loss-path reveal: once the badge has regrown, it draws the stored rank, plays
 * the new-rank animation and asks the dialog to show rewards, then buttons, as BadgeRegrowListener
 * does after a win.
 */
package com.melsaro.v1.spotdiff.ui.gameend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BadgeRevealRegrowListener extends AnimatorListenerAdapter {
    final BadgeRevealListener revealListener;

    BadgeRevealRegrowListener(BadgeRevealListener revealListener) {
        this.revealListener = revealListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.revealListener.gameEndDialog.rankBadge.showRank(this.revealListener.rank, this.revealListener.gameEndDialog.isWin, 100);
        this.revealListener.gameEndDialog.animateRankBadge();
        this.revealListener.gameEndDialog.showButtonsAfterRewards();
    }
}
