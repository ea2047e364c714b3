// Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes:PhotoView): here only a handle
// on the PhotoView, which does the zooming itself.
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final PhotoView view;
    GestureDetector.OnDoubleTapListener doubleTapListener;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
    }

    public ImageView getImageView() {
        return view;
    }

    /**
     * The listener gets the double taps (the view does not zoom on them itself). Single taps still
     * reach the OnPhotoTapListener unless its onSingleTapConfirmed returns true.
     */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }
}
