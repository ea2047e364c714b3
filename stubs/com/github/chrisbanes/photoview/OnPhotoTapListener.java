// Stand-in for PhotoView's OnPhotoTapListener (com.github.chrisbanes:PhotoView).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Told of a single tap on the shown image; x and y are fractions (0..1) of the image's width and
 * height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
