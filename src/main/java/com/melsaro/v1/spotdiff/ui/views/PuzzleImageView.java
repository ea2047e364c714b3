/*
 * Zoomable puzzle image that can have bitmaps painted into it. Each setContent call lets the base
 * canvas load the picture, then copies the displayed bitmap into a mutable bitmap backed by its
 * own Canvas. drawOverlay paints onto that copy and pushes it back into photoView. setContent must
 * therefore be called before drawOverlay, because canvas is null until then. Overlays pile up on
 * the same copy until the next setContent replaces it.
 */
package com.melsaro.v1.spotdiff.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsaro.app3arabilib.views.advanced.A3ZoomableCanvas;

public class PuzzleImageView extends A3ZoomableCanvas {

    /**
     * Mutable copy of the displayed picture. It is the only bitmap drawOverlay writes to, and it
     * is shown in photoView after every overlay.
     */
    private Bitmap mutableBitmap;
    /**
     * Canvas bound to mutableBitmap. Coordinates given to it are in bitmap pixels, not screen
     * pixels.
     */
    private Canvas canvas;

    public PuzzleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestures();
    }

    /**
     * The attacher's double-tap listener is replaced with one whose three handlers all return
     * false. This takes away the attacher's own double-tap handling on this view.
     */
    private void setupGestures() {
        photoView.getAttacher().setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    protected float getMaxZoom() {
        // The maximum zoom factor is capped at 3.0.
        return 3.0f;
    }

    /**
     * x and y are the overlay's top-left corner in the picture's pixel space. The current display
     * matrix is captured before setImageBitmap and restored after it, so swapping in the updated
     * bitmap keeps the user's zoom and pan.
     */
    public void drawOverlay(Bitmap overlay, int x, int y) {
        canvas.drawBitmap(overlay, x, y, null);
        Matrix matrix = getDisplayInfo().getMatrix();
        photoView.setImageBitmap(mutableBitmap);
        photoView.setDisplayMatrix(matrix);
    }

    @Override
    public void setContent(Bitmap bitmap) {
        super.setContent(bitmap);
        // The cast assumes the base class left a BitmapDrawable in photoView after loading.
        Bitmap itemBitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        // The copy is created mutable so that a Canvas can draw into it. The bitmap photoView got
        // from the base class stays untouched.
        mutableBitmap = itemBitmap.copy(itemBitmap.getConfig(), true);
        canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(itemBitmap, new Matrix(), null);
    }

    /**
     * This resource-based overload prepares the mutable copy and its canvas in the same way as the
     * Bitmap overload.
     */
    @Override
    public void setContent(int resId) {
        super.setContent(resId);
        Bitmap itemBitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        mutableBitmap = itemBitmap.copy(itemBitmap.getConfig(), true);
        canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(itemBitmap, new Matrix(), null);
    }
}
