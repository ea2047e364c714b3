/*
 * Zoomable puzzle picture that keeps an editable copy of the displayed bitmap so overlays can be
 * painted onto it. Each setContent loads the image through the base canvas, then copies the shown
 * bitmap into a mutable one with its own Canvas. drawOverlay paints onto that copy, shows it in
 * photoView and restores the current zoom and pan. setContent must run before drawOverlay, and
 * overlays build up until the next setContent.
 */
package com.melsaro.v2.spotdiff.ui.views;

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

	private Bitmap editedBitmap;
	private android.graphics.Canvas canvas;
	
	public PuzzleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupGestures();
	}
	
	private void setupGestures() {
		// Installs a double-tap listener whose callbacks all return false, reporting every tap as
		// unhandled.
		photoView.getAttacher().setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	public void onContentCleared() {
		super.onContentCleared();
	}

	@Override
	protected float getMaxZoom() {
		return 3.0f;
	}

	public void drawOverlay(Bitmap overlay, int topLeftX, int topLeftY) {
		// The position is in bitmap pixels, not view coordinates, and canvas is null until
		// setContent has run.
		canvas.drawBitmap(overlay, topLeftX, topLeftY, null);
		// Keep the current zoom/pan while the edited bitmap replaces the displayed one
		Matrix matrix = getDisplayInfo().getMatrix();
	    photoView.setImageBitmap(editedBitmap);
	    photoView.setDisplayMatrix(matrix);
	}

	@Override
	public void setContent(Bitmap content) {
		super.setContent(content);

		// The cast requires photoView to hold a BitmapDrawable after loading; copying with true
		// gives a mutable bitmap, which Canvas needs for drawing.
		Bitmap photoViewBitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
		editedBitmap = photoViewBitmap.copy(photoViewBitmap.getConfig(), true);
		canvas = new Canvas(editedBitmap);
		canvas.drawBitmap(photoViewBitmap, new Matrix(), null);
	}

	@Override
	public void setContent(int resId) {
		super.setContent(resId);

		Bitmap photoViewBitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
		editedBitmap = photoViewBitmap.copy(photoViewBitmap.getConfig(), true);
		canvas = new Canvas(editedBitmap);
		canvas.drawBitmap(photoViewBitmap, new Matrix(), null);
	}
}
