/*
 * Common base for the found-difference counters, so callers can redraw progress from a GameLevel
 * and fetch one icon by index without knowing which layout is used.
 */
package com.melsaro.v2.spotdiff.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melsaro.v2.model.entities.GameLevel;

public abstract class BaseDiffCounterView extends ConstraintLayout {
    public BaseDiffCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void updateProgress(GameLevel gameLevel);
    public abstract ImageView getIcon(int diffIndex);
}
