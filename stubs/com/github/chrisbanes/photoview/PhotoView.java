// Stand-in for PhotoView (com.github.chrisbanes:PhotoView, the fork with a timed setScale and
// setDisplayMatrix(matrix, animate)): an ImageView that zooms and pans its image by a matrix,
// with pinch and drag; double taps go to the attacher's listener.
package com.github.chrisbanes.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.callbacks.VoidCallback;

/**
 * The image is first fitted to the view by the scale type (the base matrix: FIT_XY, FIT_START,
 * FIT_END, any other type as FIT_CENTER), then zoomed and panned by a second matrix whose scale
 * is getScale(). The display matrix is the two together. Zoom is kept between the minimum and
 * maximum scale (requests outside are clamped), and the image is kept covering the view, or
 * centred where it is smaller. Nothing rotates.
 */
public class PhotoView extends AppCompatImageView {
    private static final long ZOOM_DURATION = 200;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];

    // No initialisers on these two: the super constructor may already call setScaleType and
    // setImageDrawable, before the fields of this class are set up.
    private ScaleType scaleType;
    private boolean ready;

    private float minScale = 1f;
    private float mediumScale = 1.75f;
    private float maxScale = 3f;
    private boolean allowParentInterceptOnEdge = true;

    private PhotoViewAttacher attacher;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnMatrixChangedListener matrixChangeListener;
    private ValueAnimator animator;

    private float lastX, lastY;
    private RectF rectAtDown;

    private interface Step {
        void apply(float fraction);
    }

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        super.setScaleType(ScaleType.MATRIX);

        attacher = new PhotoViewAttacher(this);
        // Only double taps are handled by this listener. A lifted drag stops at once, unlike
        // PhotoView, which flings the image on.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new TapHandler());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAround(clamp(getScale() * detector.getScaleFactor()), detector.getFocusX(), detector.getFocusY());
                applyMatrix(true);
                return true;
            }
        });
        ready = true;
        update();
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    // ---- images and scale type

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    public void setScaleType(ScaleType type) {
        scaleType = type;
        update();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready) {
            updateBaseMatrix();
            showMatrix();
        }
    }

    /** A new image or scale type starts unzoomed; listeners are not told. */
    private void update() {
        if (!ready) {
            return;
        }
        cancelAnimation();
        suppMatrix.reset();
        updateBaseMatrix();
        showMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, vw, vh);
        Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
        if (scaleType == ScaleType.FIT_XY) {
            fit = Matrix.ScaleToFit.FILL;
        } else if (scaleType == ScaleType.FIT_START) {
            fit = Matrix.ScaleToFit.START;
        } else if (scaleType == ScaleType.FIT_END) {
            fit = Matrix.ScaleToFit.END;
        }
        baseMatrix.setRectToRect(src, dst, fit);
    }

    // ---- scale limits

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float scale) {
        // The limits are never checked against each other here. PhotoView throws unless minimum <
        // medium < maximum.
        minScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float scale) {
        maxScale = scale;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    // ---- zoom

    /** The zoom on top of the fitted image: 1 is fitted. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        setScale(scale, focalX, focalY, animate, ZOOM_DURATION, null);
    }

    /**
     * Zooms to the scale (clamped to the limits) around the focal point, in view coordinates.
     * onDone, if given, is called once the zoom is applied: at once, or at the end of the
     * animation (also when the animation is cut short, which jumps to its end).
     */
    public void setScale(float scale, final float focalX, final float focalY, boolean animate,
                         long durationMs, VoidCallback onDone) {
        cancelAnimation();
        // Out-of-range scales are clamped here, whereas PhotoView throws for a scale outside the
        // limits.
        final float target = clamp(scale);
        if (!animate) {
            scaleAround(target, focalX, focalY);
            applyMatrix(false);
            if (onDone != null) {
                onDone.onDone();
            }
            return;
        }
        final Matrix start = new Matrix(suppMatrix);
        final float startScale = getScale();
        runAnimation(durationMs, onDone, fraction -> {
            suppMatrix.set(start);
            scaleAround(fraction >= 1f ? target : startScale + (target - startScale) * fraction, focalX, focalY);
        });
    }

    // ---- display matrix (the image's full matrix, fitting and zoom together)

    public void getDisplayMatrix(Matrix matrix) {
        matrix.set(getDrawMatrix());
    }

    public void setDisplayMatrix(Matrix matrix) {
        setDisplayMatrix(matrix, false);
    }

    /** Shows the image with the given display matrix, as read by getDisplayMatrix. */
    public void setDisplayMatrix(Matrix matrix, boolean animate) {
        if (matrix == null || getDrawable() == null) {
            return;
        }
        cancelAnimation();
        // The zoom matrix that, after the fitting, gives the requested matrix.
        Matrix target = new Matrix();
        baseMatrix.invert(target);
        target.postConcat(matrix);
        final float[] to = new float[9];
        target.getValues(to);
        // Float error from the inversion must not keep a scale just off its limit.
        for (float limit : new float[]{minScale, mediumScale, maxScale}) {
            if (Math.abs(to[Matrix.MSCALE_X] - limit) < 1e-4f * limit) {
                to[Matrix.MSCALE_X] = limit;
                to[Matrix.MSCALE_Y] = limit;
            }
        }
        if (!animate) {
            suppMatrix.setValues(to);
            applyMatrix(false);
            return;
        }
        final float[] from = new float[9];
        final float[] now = new float[9];
        suppMatrix.getValues(from);
        runAnimation(ZOOM_DURATION, null, fraction -> {
            for (int i = 0; i < 9; i++) {
                now[i] = fraction >= 1f ? to[i] : from[i] + (to[i] - from[i]) * fraction;
            }
            suppMatrix.setValues(now);
        });
    }

    /** Where the image is drawn, in view coordinates; empty without an image. */
    public RectF getDisplayRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getDrawMatrix().mapRect(rect);
        }
        return rect;
    }

    // ---- touch

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        ViewParent parent = getParent();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelAnimation();
            rectAtDown = getDisplayRect();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        // Drag by the movement of the centre of the pointers (a lifted pointer no longer counts).
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != lifted) {
                x += ev.getX(i);
                y += ev.getY(i);
                count++;
            }
        }
        x /= Math.max(1, count);
        y /= Math.max(1, count);
        if (action == MotionEvent.ACTION_MOVE && (x != lastX || y != lastY)) {
            float dx = x - lastX;
            suppMatrix.postTranslate(dx, y - lastY);
            applyMatrix(true);
            if (allowParentInterceptOnEdge && parent != null && count == 1
                    && !scaleDetector.isInProgress() && isAtEdge(dx)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        lastX = x;
        lastY = y;

        // The gesture's end is reported as settled, unless an animation (double tap) goes on.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && animator == null
                && rectAtDown != null && !rectAtDown.equals(getDisplayRect())) {
            rectAtDown = null;
            applyMatrix(false);
        }
        return true;
    }

    /** True if the image cannot move further in the direction of a drag by dx. */
    private boolean isAtEdge(float dx) {
        RectF rect = getDisplayRect();
        return dx > 0 ? rect.left >= -0.5f : rect.right <= getWidth() + 0.5f;
    }

    private class TapHandler implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            GestureDetector.OnDoubleTapListener custom = attacher.doubleTapListener;
            if (custom != null && custom.onSingleTapConfirmed(e)) {
                return true;
            }
            RectF rect = getDisplayRect();
            if (photoTapListener == null || !rect.contains(e.getX(), e.getY())) {
                return false;
            }
            photoTapListener.onPhotoTap(PhotoView.this,
                    (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            GestureDetector.OnDoubleTapListener custom = attacher.doubleTapListener;
            // With no listener on the attacher, a double tap does nothing, unlike PhotoView, which
            // steps through the medium, maximum and minimum scales.
            return custom != null && custom.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            GestureDetector.OnDoubleTapListener custom = attacher.doubleTapListener;
            return custom != null && custom.onDoubleTapEvent(e);
        }
    }

    // ---- matrix helpers

    private float clamp(float scale) {
        return Math.max(minScale, Math.min(maxScale, scale));
    }

    /** Sets the zoom to exactly the scale, keeping the focal point where it is. */
    private void scaleAround(float scale, float focalX, float focalY) {
        suppMatrix.getValues(values);
        float k = values[Matrix.MSCALE_X] > 0 ? scale / values[Matrix.MSCALE_X] : 1f;
        values[Matrix.MTRANS_X] = focalX + (values[Matrix.MTRANS_X] - focalX) * k;
        values[Matrix.MTRANS_Y] = focalY + (values[Matrix.MTRANS_Y] - focalY) * k;
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MSCALE_Y] = scale;
        suppMatrix.setValues(values);
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Keeps the image covering the view (or centred where it is smaller) and draws it. */
    private void showMatrix() {
        RectF rect = getDisplayRect();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (!rect.isEmpty() && vw > 0 && vh > 0) {
            suppMatrix.postTranslate(boundsDelta(rect.left, rect.right, vw), boundsDelta(rect.top, rect.bottom, vh));
        }
        setImageMatrix(getDrawMatrix());
    }

    private static float boundsDelta(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0f;
    }

    private void applyMatrix(boolean animating) {
        showMatrix();
        if (matrixChangeListener != null && getDrawable() != null) {
            matrixChangeListener.onMatrixChanged(getDisplayRect(), animating);
        }
    }

    private void runAnimation(long durationMs, final VoidCallback onDone, final Step step) {
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(Math.max(0, durationMs));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(a -> {
            step.apply((float) a.getAnimatedValue());
            applyMatrix(true);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) {
                    animator = null;
                }
                step.apply(1f);
                applyMatrix(false);
                if (onDone != null) {
                    onDone.onDone();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    /** A running animation jumps to its end (and calls its onDone). */
    private void cancelAnimation() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.end();
        }
    }
}
