/*
 * Wraps an inflated PhotoView in a RelativeLayout and exposes zoom, pan and display-state
 * operations on it. initView inflates the layout and fixes the scale range, and every other method
 * works through the photoView it assigns. setContent loads an image, jumps to maximum zoom and
 * records the bitmap's pixel size for subclasses. getDisplayInfo snapshots the current matrix and
 * rect, applyDisplayInfo restores such a snapshot only when it differs from what is shown, and
 * setOnUpdateListener pushes fresh snapshots once a matrix change is no longer animating. The zoom
 * methods schedule their scale changes through ThreadUtils after a delay.
 */
package com.melsaro.app3arabilib.views.advanced;

import com.melsaro.finddiffv1.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.ThreadUtils;
import app.callbacks.VoidCallback;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;

/**
 * A photo view with zoom/pan support, and display reading support
 */
public class A3ZoomablePhoto extends RelativeLayout {
    /**
     * Assigned by initView; read by every zoom, content and listener method.
     */
    protected PhotoView photoView;
    /**
     * Pixel width of the bitmap last passed to setContent, 0 before that; A3ZoomableCanvas
     * multiplies tap fractions by it and imageHeight to get image pixels.
     */
    protected float imageWidth;
    protected float imageHeight;

    public A3ZoomablePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating here means photoView exists before any other method can be called on the view.
        initView(context);
    }

    /**
     * Compares the snapshot's rect with the current display rect after truncating each edge to
     * int, so sub-pixel differences count as equal; for example, left edges of 10.7 and 10.2 both
     * become 10 and the method returns false without looking at the matrix. Only when some edge
     * differs are the nine matrix values compared.
     */
    private boolean isMatrixChanged(DisplayInfo info){
        RectF rect = info.getRect();
        RectF rectF = photoView.getDisplayRect();
        if((int)rect.bottom   == (int)rectF.bottom  &&
                (int)rect.left     == (int)rectF.left    &&
                (int)rect.right    == (int)rectF.right   &&
                (int)rect.top      == (int)rectF.top)
        {
            return false;
        }
        boolean changed = false;
        Matrix matrix = new Matrix();
        photoView.getDisplayMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        float[] matrixValues = new float[9];
        info.getMatrix().getValues(matrixValues);
        // Exact float comparison with no tolerance; the first differing entry ends the loop.
        for(int i = 0; i < matrixValues.length; i++){
            if(values[i] != matrixValues[i]){
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * @return the current scaling information
     */
    public DisplayInfo getDisplayInfo(){
        // Returns null if called before initView has assigned photoView.
        if(photoView == null) return null;
        Matrix matrix = new Matrix();
        // getDisplayMatrix fills the supplied matrix, so each snapshot gets its own Matrix object.
        photoView.getDisplayMatrix(matrix);
        return new DisplayInfo(matrix,photoView.getDisplayRect());
    }

    public boolean isAtMaxZoom(){
        // Exact float equality, so a scale a tiny fraction below the maximum reports false.
        return photoView.getScale() == photoView.getMaximumScale();
    }

    public boolean isAtMinZoom(){
        return photoView.getScale() == photoView.getMinimumScale();
    }

    protected void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photoView =
                inflater.inflate(R.layout.a3_zoom_layout,this,true)
                        .findViewById(R.id.a3_zoom_layout);
        // PhotoView expects minimum < medium < maximum, so overrides of getMaxZoom and getMidZoom
        // must keep the mid value between 1 and the max.
        photoView.setMaximumScale(getMaxZoom());
        photoView.setMediumScale(getMidZoom());
        photoView.setMinimumScale(1.0f);
        photoView.setAllowParentInterceptOnEdge(true);
        // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void resetZoom(){
        // Animates back to minimum scale with the focus point at the view's top-left corner.
        photoView.setScale(photoView.getMinimumScale(),0f,0f, true);
    }

    /**
     * applies the given display matrix if it differs from the current one
     */
    public void applyDisplayInfo(final DisplayInfo info, boolean animate){
        // Skips re-applying, and re-animating, a display that already matches the snapshot.
        if(!isMatrixChanged(info)) return;
        photoView.setDisplayMatrix(info.getMatrix(),animate);
    }

    public void zoomToPoint(final float scale,
                            long delay,
                            final long duration,
                            final float focusX,
                            final float focusY,
                            final VoidCallback onDone){
        // The delay is cast to int, so a long beyond the int range wraps instead of being clamped.
        ThreadUtils.runDelayed(((int) delay), new Runnable() {
            @Override
            public void run() {
                photoView.setScale(scale,focusX,focusY,true,duration,onDone);
            }
        });
    }

    public void zoomToCenter(final float scale, long delay, final long duration, final VoidCallback onDone){
        ThreadUtils.runDelayed(((int) delay), new Runnable() {
            @Override
            public void run() {
                // Focus is the middle of photoView, e.g. (200, 300) for a 400x600 view.
                photoView.setScale(scale,photoView.getWidth()/2f,photoView.getHeight()/2f,true,duration,onDone);
            }
        });
    }

    public void zoomOut(long delay, final long duration){
        ThreadUtils.runDelayed(((int) delay), new Runnable() {
            @Override
            public void run() {
                photoView.setScale(photoView.getMinimumScale(),0f,0f,true,duration,null);
            }
        });
    }

    public void setContent(final Bitmap bitmap){
        photoView.setImageBitmap(bitmap);
        // Runs right after the image is set, with a duration of 1, so it applies almost instantly;
        // the image starts at the maximum zoom.
        photoView.setScale(photoView.getMaximumScale(),0f,0f,true,1,null);
        // Size is read back from the view's drawable, so an 800x600 bitmap gives imageWidth 800
        // and imageHeight 600.
        Bitmap bitmapMap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
        imageWidth = bitmapMap.getWidth();
        imageHeight = bitmapMap.getHeight();
    }

    public void setContent(int imageRes){
        photoView.setImageResource(imageRes);
        photoView.setScale(photoView.getMaximumScale(),0f,0f,true,1,null);
        // The drawable must be a BitmapDrawable or this cast throws ClassCastException, so vector
        // or shape resources fail here.
        Bitmap bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }
    @SuppressWarnings("unused")
    public void onContentCleared(){

    }

    /**
     * With a minimum of 1, a maximum of 2 lets the image show at up to twice its fitted size.
     */
    protected float getMaxZoom(){
        return 2f;
    }

    protected float getMidZoom(){
        return 1.5f;
    }

    /**
     * holds the display matrix and the display rect
     */
    public class DisplayInfo{
        private Matrix matrix;
        private RectF rect;
        DisplayInfo(Matrix matrix, RectF rectF){
            this.matrix = matrix;
            this.rect = rectF;
        }

        public Matrix getMatrix() {
            return matrix;
        }

        public RectF getRect() {
            return rect;
        }
    }

    public interface UpdateListener {
        void onUpdate(DisplayInfo info);
    }

    public void setOnUpdateListener(final UpdateListener listener){
        // PhotoView keeps a single matrix listener, so a later call replaces the earlier one.
        photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect, boolean animating) {
                // Frames flagged as animating are dropped, so the listener hears about the settled
                // state, read fresh through getDisplayInfo rather than from the passed rect.
                if(!animating){
                    listener.onUpdate(getDisplayInfo());
                }
            }
        });
    }
}
