/*
 * Runs after shrinkBadge has scaled the rank badge to zero on a rank-up. It fires the rank-up
 * particles, then grows the badge back to full size in 500 ms. BadgeRegrowListener reads this
 * object's dialog and rank to finish.
 */
package com.melsaro.v1.spotdiff.ui.gameend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BadgeShrinkListener extends AnimatorListenerAdapter {
    final GameEndDialog gameEndDialog;
    final int rank;

    BadgeShrinkListener(GameEndDialog gameEndDialog, int rank) {
        this.gameEndDialog = gameEndDialog;
        this.rank = rank;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        gameEndDialog.startRankUpParticles();

        gameEndDialog
                .rankBadge
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(500)
                .setListener(new BadgeRegrowListener(this));
    }
}
