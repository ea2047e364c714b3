// Stand-in for PhotoView's OnMatrixChangedListener (com.github.chrisbanes:PhotoView, the fork
// whose callback also says whether the change is part of a gesture or animation).
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/**
 * Told of every change of the display matrix: rect is the image's new display rect, animating is
 * true while a gesture or animation is still going on and false once the matrix has settled.
 */
public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect, boolean animating);
}
