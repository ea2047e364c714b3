/*
 * Loss-path reveal step: when the progress area fade-in ends, it grows the rank badge from zero to
 * full scale over 500 ms. BadgeRevealRegrowListener then reads the dialog and rank kept here to
 * finish.
 */
package com.melsaro.v1.spotdiff.ui.gameend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BadgeRevealListener extends AnimatorListenerAdapter {
    final GameEndDialog gameEndDialog;
    final int rank;

    BadgeRevealListener(GameEndDialog gameEndDialog, int rank) {
        this.gameEndDialog = gameEndDialog;
        this.rank = rank;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        gameEndDialog
                .rankBadge
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(500)
                .setListener(new BadgeRevealRegrowListener(this));
    }
}
