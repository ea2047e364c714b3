/*
 * Abstract ConstraintLayout base for the found-difference counters: subclasses refresh their icons
 * from a SpotDiffPuzzle and hand out one icon by number.
 */
package com.melsaro.v1.spotdiff.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.game.spotdiff.SpotDiffPuzzle;

public abstract class BaseDiffCounterView extends ConstraintLayout {

    public BaseDiffCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void updateStars(SpotDiffPuzzle puzzle);

    public abstract ImageView getStarView(int number);

}
