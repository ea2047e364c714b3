package com.melsaro.app3arabilib.views.advanced;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.ui.util.Point;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

/**
 * Zoomable photo whose taps are reported in image pixels rather than as fractions of the image.
 */
public class A3ZoomableCanvas extends A3ZoomablePhoto {

    public A3ZoomableCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * maps the given point through the image matrix, offset by the view's scroll
     */
    public Point<Integer> toImageCoords(int x, int y){
        ImageView imageView = photoView.getAttacher().getImageView();
        float[] points = new float[]{x,y};
        // A copy: getImageMatrix may hand back the view's own matrix, which must not change here.
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        matrix.postTranslate(imageView.getScrollX(),imageView.getScrollY());
        matrix.mapPoints(points);
        // Casting truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
        return new Point<>(((int) points[0]),
                         ((int) points[1]));
    }

    public interface TapListener {
        void onTap(View view, float x, float y);
    }

    public void setOnTapListener(TapListener listener){
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // The photo tap arrives as a fraction of the image, so 0.5 on a 800 px wide bitmap
                // gives 400. Before setContent, width and height are 0 and every tap maps to 0.
                listener.onTap(view,x * imageWidth,y * imageHeight);
            }
        });
    }

}
