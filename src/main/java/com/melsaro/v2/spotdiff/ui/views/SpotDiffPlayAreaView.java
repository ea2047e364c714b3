/*
 * Hosts the two spot-the-difference images in zoomable canvases, loads them for a bound
 * GameController and routes taps and zoom changes between the canvases and the controller. bind()
 * must run first. It stores the controller, then either shows a packed level synchronously from
 * resources or loads a remote level's two bitmaps and combines them once both arrive. The first
 * canvas shows image 1, and the second shows the result of TintUtils.overlay on both images.
 * Found-difference markers are drawn as square overlays at the same position on both canvases. Pan
 * and zoom on either canvas are mirrored to the other, and the zoom helpers use image1View as the
 * reference state.
 */
package com.melsaro.v2.spotdiff.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.VoidCallback;
import app.ui.util.Bounds;
import app.ui.util.DisplayUtil;
import app.ui.util.Point;
import app.ui.util.TintUtils;

import app.util.CollectionUtils;
import app.util.ThreadUtils;
import com.melsaro.app3arabilib.games.v2.game.GameController;

import com.melsaro.finddiffv1.R;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.advanced.A3ZoomableCanvas;
import com.melsaro.app3arabilib.views.advanced.A3ZoomablePhoto;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.app3arabilib.views.colorable.A3SolidView;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.v2.core.AppResourceDownloader;
import com.melsaro.v2.model.entities.GameLevel;

import java.util.List;
import java.util.Random;

public class SpotDiffPlayAreaView extends ConstraintLayout {

    /**
     * Shared by every instance and overwritten by each constructor call with one eighth of the
     * screen width; for example, 1080 px gives 135. The value 200 applies only until the first
     * instance is built.
     */
    public static int tileSize = 200;

    /**
     * Guards inflateViews() so the layout is added at most once.
     */
    private boolean viewInflated;
    private A3SolidView background;
    private PuzzleImageView image1View, image2View;
    private A3RoundedButton levelNameButton;

    /**
     * image1Bitmap and image2Bitmap hold only remote results, and mergedBitmap is the combined
     * remote image. foundMarkerBitmap is replaced for every marker drawn.
     */
    private Bitmap image1Bitmap, image2Bitmap, mergedBitmap, foundMarkerBitmap;
    /**
     * Gates only the tap handlers. Pan and zoom updates keep mirroring between canvases while
     * input is disabled.
     */
    private boolean inputEnabled = true;

    private GameController gameController;
    private ZoomStateListener zoomListener;

    /**
     * Glide target for the first remote image. A ready bitmap goes to onImage1Ready(), while
     * failed or cleared loads are ignored, so combineImages() does not run if either image fails
     * to load.
     */
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> image1Target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            onImage1Ready(resource);
        }

        @Override
        public void onLoadFailed(Drawable placeholder) {
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    /**
     * Works like image1Target but for the second image, handing ready bitmaps to onImage2Ready().
     */
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> image2Target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            onImage2Ready(resource);
        }

        @Override
        public void onLoadFailed(Drawable placeholder) {
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    /**
     * Sets tileSize, then inflates and themes the view. applyTheme() uses background and
     * levelNameButton, so inflation must come first.
     */
    public SpotDiffPlayAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tileSize = DisplayUtil.getScreenWidth() / 8;
        inflateViews();
        applyTheme();
    }

    private void inflateViews() {
        if (viewInflated) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_play_area, this, true);

        image1View = rootView.findViewById(R.id.app_play_area_image_1);
        image2View = rootView.findViewById(R.id.app_play_area_image_2);
        levelNameButton = rootView.findViewById(R.id.app_play_area_level_name);

        inflater.inflate(R.layout.view_puzzle_image, null);
        inflater.inflate(R.layout.view_puzzle_image, null);

        background = (A3SolidView)findViewById(R.id.app_play_area_bg);

        viewInflated = true;
    }

    /**
     * Expands the rectangle into a square centred on it by growing the shorter side to match the
     * longer one. Example: x=10, y=20, w=40, h=20 becomes x=10, y=10, 40x40. Equal sides leave the
     * rectangle unchanged. An odd difference is halved with integer division, and near an edge x
     * or y can become negative.
     */
    private Bounds<Integer> computeCropRegion(int x, int y, int width, int height) {
        if (width > height) { // landscape, squaring to width
            y = y - (width - height) / 2;
            height = width;
        } else { // portrait, squaring to height
            x = x - (height - width) / 2;
            width = height;
        }

        return new Bounds<Integer>(x, y, width, height);
    }

    /**
     * Redraws markers for the differences the level already records as found, skipping ids for
     * which the controller returns no bounds. It needs gameController from bind().
     */
    private void markFoundDiffs() {
        GameLevel level = (GameLevel) gameController.getLevel();
        List<String> foundDiffs = level.getFoundDiffs();
        if (CollectionUtils.isEmpty(foundDiffs)) {
            return;
        }

        for (String diffId : foundDiffs) {
            Bounds<Integer> bounds = gameController.findDiffBounds(diffId);
            if (bounds != null) {
                markDiffFound(bounds, null);
            }
        }
    }

    /**
     * Decodes both packed images on the calling thread and merges them, then frees the second
     * decoded bitmap, so only image1 and the merged bitmap stay in use. Tap listeners, restored
     * markers and the intro animations follow right away. Unlike the remote path, the bitmaps are
     * not kept in the fields.
     */
    private void showLocalLevel(GameLevel level) {
        // clear any previous images
        clearImages();
        // set new resources
        int resId1 = level.getImage1ResId();
        int resId2 = level.getImage2ResId();
        Bitmap image1 = BitmapFactory.decodeResource(getResources(), resId1);
        Bitmap image2 = BitmapFactory.decodeResource(getResources(), resId2);
        Bitmap mergedImage = TintUtils.overlay(image1, image2);

        image2.recycle();

        image1View.setContent(image1);
        image2View.setContent(mergedImage);

        setTapListeners();
        markFoundDiffs();

        animateLevelName();
        startIntroAnimation();
    }

    /**
     * Clearing image1Bitmap and image2Bitmap before requesting makes the combine step wait for
     * both new bitmaps instead of reusing one left from a previous level.
     */
    private void loadRemoteLevel(Context context, GameLevel level) {
        // clear any previous images
        clearImages();
        image1Bitmap = null;
        image2Bitmap = null;
        // begin loading new resources
        AppResourceDownloader.getInstance().loadImage1(context, level, image1Target);
        AppResourceDownloader.getInstance().loadImage2(context, level, image2Target);
    }

    /**
     * Runs once both remote bitmaps are set and then performs the same display steps as
     * showLocalLevel().
     */
    private void combineImages() {
        mergedBitmap = TintUtils.overlay(image1Bitmap, image2Bitmap);

        image1View.setContent(image1Bitmap);
        image2View.setContent(mergedBitmap);

        setTapListeners();
        markFoundDiffs();

        animateLevelName();
        startIntroAnimation();
    }

    /**
     * Squares the difference bounds, scales a marker bitmap to that square and draws it at the
     * same position on both canvases. The callback then runs synchronously.
     */
    private void drawFoundMarker(int x, int y, int width, int height, final VoidCallback callback) {
        Bounds<Integer> bounds = computeCropRegion(x, y, width, height);
        buildFoundMarker(bounds.getSize().getWidth(), bounds.getSize().getHeight());
        image1View.drawOverlay(foundMarkerBitmap, bounds.getPosition().getX(), bounds.getPosition().getY());
        image2View.drawOverlay(foundMarkerBitmap, bounds.getPosition().getX(), bounds.getPosition().getY());

        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * The two loads can finish in either order. Each handler stores its bitmap through
     * ThreadUtils.runOnUiThread, and whichever bitmap arrives second triggers combineImages().
     */
    private void onImage1Ready(Bitmap bitmap) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image1Bitmap = bitmap;
                if (image1Bitmap != null && image2Bitmap != null) {
                    combineImages();
                }
            }
        });

    }

    private void onImage2Ready(Bitmap bitmap) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                image2Bitmap = bitmap;
                if (image1Bitmap != null && image2Bitmap != null) {
                    combineImages();
                }
            }
        });
    }

    /**
     * Decodes the full marker drawable on every call and scales it to width by height, replacing
     * foundMarkerBitmap.
     */
    private void buildFoundMarker(int width, int height) {
        Bitmap foundMarkerLarge = BitmapFactory.decodeResource(getResources(), R.drawable.app_diff_found);
        foundMarkerBitmap = TintUtils.scale(foundMarkerLarge, width, height);
    }

    /**
     * Each canvas mirrors its display info onto the other and then reports zoom state after every
     * update. It sends onZoomedIn while the updated canvas is at maximum zoom and onZoomedOut on
     * any other update, so listeners can receive repeated calls for the same state.
     */
    private void setTapListeners() {
        image1View.setOnUpdateListener(new A3ZoomablePhoto.UpdateListener() {
            @Override
            public void onUpdate(A3ZoomablePhoto.DisplayInfo info) {
                image2View.applyDisplayInfo(info, true);
                if (image1View.isAtMaxZoom() && zoomListener != null)
                    zoomListener.onZoomedIn();
                else if (zoomListener != null)
                    zoomListener.onZoomedOut();
            }
        });

        // Tap positions are truncated to int and passed with canvas index 0 for the first image
        // and 1 for the second, which is how the controller tells the canvases apart.
        image1View.setOnTapListener(new A3ZoomableCanvas.TapListener() {
            @Override
            public void onTap(View v, float x, float y) {
                if (!inputEnabled) {
                    return;
                }

                gameController.handleTap(new Point<Integer>((int)x, (int)y), 0);
            }
        });

        image2View.setOnUpdateListener(new A3ZoomablePhoto.UpdateListener() {
            @Override
            public void onUpdate(A3ZoomablePhoto.DisplayInfo info) {
                image1View.applyDisplayInfo(info, true);
                if (image2View.isAtMaxZoom() && zoomListener != null)
                    zoomListener.onZoomedIn();
                else if (zoomListener != null)
                    zoomListener.onZoomedOut();
            }
        });

        image2View.setOnTapListener(new A3ZoomableCanvas.TapListener() {
            @Override
            public void onTap(View v, float x, float y) {
                if (!inputEnabled) {
                    return;
                }

                gameController.handleTap(new Point<Integer>((int)x, (int)y), 1);
            }
        });
    }

    /**
     * Timeline: the fade-in starts after 500 ms and ends at 1000 ms. The name then holds until
     * 2500 ms, fades out by 3000 ms and is set GONE.
     */
    private void animateLevelName() {
        levelNameButton.setVisibility(VISIBLE);
        levelNameButton.setAlpha(0);
        levelNameButton
                .animate()
                .alpha(1)
                .setDuration(500)
                .setStartDelay(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        levelNameButton.animate()
                                .alpha(0)
                                .setDuration(500)
                                .setStartDelay(1500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        levelNameButton.setVisibility(GONE);
                                    }
                                });
                    }
                });
    }

    // public APIs

    public void markDiffFound(Bounds<Integer> bounds, VoidCallback callback) {
        // Unpacks the bounds for drawFoundMarker(). callback may be null; when given, it runs
        // after both markers are drawn.
        drawFoundMarker(
                bounds.getPosition().getX(),
                bounds.getPosition().getY(),
                bounds.getSize().getWidth(),
                bounds.getSize().getHeight(),
                callback);
    }

    /**
     * Theme 0 picks the first colour set, and any other value picks the set ending in 2.
     */
    public void applyTheme() {
        if (PreferencesManager.getInstance().getCurrentTheme() == 0) {
            background.setColor(getContext().getResources().getColor(R.color.app_play_area_bg));
            levelNameButton.setSolidColor(getContext().getResources().getColor(R.color.app_game_level_name_bg));
            levelNameButton.setStrokeColor(getContext().getResources().getColor(R.color.app_game_level_name_stroke));
            levelNameButton.setTextColor(getContext().getResources().getColor(R.color.app_game_level_name_text));
        } else {
            background.setColor(getContext().getResources().getColor(R.color.app_play_area_bg2));
            levelNameButton.setSolidColor(getContext().getResources().getColor(R.color.app_game_level_name_bg2));
            levelNameButton.setStrokeColor(getContext().getResources().getColor(R.color.app_game_level_name_stroke2));
            levelNameButton.setTextColor(getContext().getResources().getColor(R.color.app_game_level_name_text2));
        }
    }

    /**
     * Index 0 uses the first canvas and any other index uses the second. The point is converted by
     * that canvas's toImageCoords() and then offset from the canvas into this view's coordinates.
     */
    public Point<Integer> toScreenPoint(Point<Integer> imagePoint, int usingCanvasIndex) {
        A3ZoomableCanvas usingCanvas;
        if (usingCanvasIndex == 0) {
            usingCanvas = image1View;
        } else {
            usingCanvas = image2View;
        }

        Point<Integer> pointRelative = usingCanvas.toImageCoords(imagePoint.getX(), imagePoint.getY());
        return Point.offsetToView(pointRelative, usingCanvas, this);
    }

    /**
     * Performs the same conversion as toScreenPoint() using a conditional expression; both give
     * the same result for the same arguments.
     */
    public Point<Integer> mapToScreenPoint(Point<Integer> canvasPoint, int usingCanvasIndex) {
        A3ZoomableCanvas usingCanvas = usingCanvasIndex == 0 ? image1View : image2View;
        Point<Integer> pointRelative = usingCanvas.toImageCoords(canvasPoint.getX(), canvasPoint.getY());
        return Point.offsetToView(pointRelative, usingCanvas, this);
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * Checks only image1View, whose display info the update listeners copy to image2View.
     */
    public boolean isFullyZoomedOut() {
        return image1View.isAtMinZoom();
    }

    /**
     * Uses image1View for the early exit; the callback runs immediately if it is already at
     * maximum zoom. Otherwise both canvases animate over 500 ms towards the same point with the
     * same arguments, and the callback completes when image2View's animation ends.
     */
    public void zoomIn(float x, float y, final VoidCallback callback) {
        if (image1View.isAtMaxZoom()) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        image1View.zoomToPoint(2, 0, 500, x, y, null);
        image2View.zoomToPoint(2, 0, 500, x, y, new VoidCallback() {
            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Mirrors zoomIn() towards minimum zoom. The callback runs at once if image1View is already at
     * minimum zoom, otherwise when image2View's animation ends.
     */
    public void zoomOut(float x, float y, final VoidCallback callback) {
        if (image1View.isAtMinZoom()) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        image1View.zoomToPoint(0, 0, 500, x, y, null);
        image2View.zoomToPoint(0, 0, 500, x, y, new VoidCallback() {
            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Works like zoomOut() but zooms around the centre instead of a given point. The callback runs
     * at once when image1View is already at minimum zoom.
     */
    public void resetZoom(final VoidCallback callback) {
        if (image1View.isAtMinZoom()) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        image1View.zoomToCenter(0, 0, 500, null);
        image2View.zoomToCenter(0, 0, 500, new VoidCallback() {
            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Returns 0 or 1, the same canvas indices used for taps and screen-point conversion.
     */
    public int getRandomPuzzleImage() {
        Random random = new Random();
        return random.nextInt(2);
    }

    /**
     * Only tells both canvases that their content is cleared and leaves the bitmap fields as they
     * are. The null checks allow this call before inflation.
     */
    public void clearImages() {
        recycleImage1();
        recycleImage2();
    }

    protected void recycleImage1() {
        if (image1View != null) {
            image1View.onContentCleared();
        }
    }

    protected void recycleImage2() {
        if (image2View != null) {
            image2View.onContentCleared();
        }
    }

    public void reset() {

    }

    /**
     * Resets zoom on both canvases and cancels pending remote loads for both targets, passing the
     * context to the downloader.
     */
    public void release(Context context) {
        image1View.resetZoom();
        image2View.resetZoom();

        AppResourceDownloader.getInstance().cancelLoad(context, image1Target);
        AppResourceDownloader.getInstance().cancelLoad(context, image2Target);
    }

    /**
     * Must run before any method that uses gameController. Special levels get a fixed name, and
     * other levels format the name string with the level order. The name stays INVISIBLE until
     * animateLevelName() runs after the images are shown. A packed level is displayed before
     * bind() returns, a remote one only after both loads complete.
     */
    public void bind(Context context, GameController controller) {
        this.gameController = controller;

        GameLevel level = (GameLevel) gameController.getLevel();

        levelNameButton.setTypeface(AppCore.getInstance().getFonts().getTitleTypeface(getContext()));
        levelNameButton.setVisibility(INVISIBLE);
        if (level.isSpecial()) {
            levelNameButton.setText(getContext().getResources().getString(R.string.app_game_special_level_name));
        } else {
            levelNameButton.setText(String.format(getContext().getResources().getString(R.string.app_game_level_name), level.getOrder()));
        }

        if (level.isLocallyPacked()) {
            showLocalLevel(level);
        } else {
            loadRemoteLevel(context, level);
        }
    }

    /**
     * Runs after each level's images are set. Both canvases get the same zoom-out arguments so
     * they stay matched.
     */
    public void startIntroAnimation() {
        image1View.zoomOut(500, 500);
        image2View.zoomOut(500, 500);
    }

    public void setZoomStateChangeListener(ZoomStateListener listener) {
        this.zoomListener = listener;
    }

    /**
     * Receives the zoom state after every pan or zoom update of either canvas.
     */
    public interface ZoomStateListener {
        void onZoomedOut();
        void onZoomedIn();
    }
}
