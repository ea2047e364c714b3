/*
 * Shows a spot-the-difference level as two pictures: the base image, and a version with the
 * overlay composited on by TintUtils.overlay. bindLevel sets the level name and gets the bitmaps,
 * either synchronously from resources or through two Glide targets fed by ThumbnailLoader. Setup
 * runs only once both bitmaps are present. Zoom or pan on either picture is copied to the other
 * and reported to the ZoomListener. Taps go to SpotDiffGame.onTapped with image index 0 or 1
 * unless input is disabled. Found differences, both those saved on the puzzle and those added
 * through addFoundArea, are drawn as a square mark at the same spot on both pictures.
 */
package com.melsaro.v1.spotdiff.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.VoidCallback;
import app.game.spotdiff.SpotDiffGame;
import app.game.spotdiff.SpotDiffPuzzle;
import app.ui.util.Bounds;
import app.ui.util.DisplayUtil;
import app.ui.util.Point;
import app.ui.util.TintUtils;

import app.util.CollectionUtils;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.advanced.A3ZoomableCanvas;
import com.melsaro.app3arabilib.views.advanced.A3ZoomablePhoto;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.app3arabilib.views.colorable.A3SolidView;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.v1.core.ThumbnailLoader;

import java.util.List;
import java.util.Random;

public class SpotDiffPlayAreaView extends ConstraintLayout {

  /**
   * Overwritten with one eighth of the screen width each time a play area is constructed, so a
   * 1080 px wide screen gives 135. The 200 holds only before that.
   */
  public static int                     tileSize = 200;

  private PuzzleImageView leftImage,rightImage;
  private A3RoundedButton levelNameButton;
  private A3SolidView background;
  /**
   * Mark bitmap for the latest found area, rebuilt for every mark at the size of that area's
   * square.
   */
  private Bitmap foundOverlay;
  /**
   * Lets inflateLayout add the layout only once per view.
   */
  private boolean                       inflated;
  private SpotDiffGame   game;
  private ZoomListener zoomListener;

  /**
   * Only the two tap listeners check this; zoom and pan stay active when it is false.
   */
  private boolean               inputEnabled           = true;

  /**
   * Bitmaps from the two Glide targets. setupFromBitmaps runs only when both are non-null. They
   * are reset to null on each remote bindLevel and when their target is cleared.
   */
  private Bitmap firstImage, secondImage;

  public SpotDiffPlayAreaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    tileSize = DisplayUtil.getScreenWidth() / 8;
    inflateLayout();
    applyTheme();
  }

  private void inflateLayout(){
    if(inflated){
      return;
    }
    // inflate
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.view_play_area, this, true);
    leftImage = (PuzzleImageView) view.findViewById(R.id.app_play_area_image_1);
    rightImage = (PuzzleImageView) view.findViewById(R.id.app_play_area_image_2);
    levelNameButton = (A3RoundedButton) view.findViewById(R.id.app_play_area_level_name);
    // inflated without a parent; the results are not kept
    inflater.inflate(R.layout.view_puzzle_image,null);
    inflater.inflate(R.layout.view_puzzle_image,null);
    background = (A3SolidView) findViewById(R.id.app_play_area_bg);
    inflated = true;
  }

  /**
   * Turns an area into a square with the larger side, centered on the original. Example
   * (10,20,40,20): width is larger, d=20, originY becomes 10, giving (10,10,40,40). Example
   * (10,20,20,40): d=20, originX becomes 0, giving (0,20,40,40). Equal sides pass through
   * unchanged, and an odd difference shifts by the floor of half.
   */
  private Bounds<Integer> computeBounds(int originX,int originY,int width,int height) {
    // expand to a square with the larger side, keeping the area centered
    if (width > height){
      int d = width - height;
      originY = originY - (d / 2);
    }else{
      int d = height - width;
      originX = originX - (d / 2);
      width = height;
    }
    return new Bounds<>(originX, originY, width, width);
  }

  private void markFoundDiffs(){
    // Redraws differences already saved as found on this puzzle, so their marks appear on the new
    // pictures. Ids for which the game returns no region are skipped.
    List<String> foundIds = ((SpotDiffPuzzle) game.getAchievement()).getFoundDiffs();
    if(CollectionUtils.isEmpty(foundIds)){
      return;
    }
    for(String diffId : foundIds){
      Bounds<Integer> diffArea = game.regionFor(diffId);
      if(diffArea != null){
        addFoundArea(diffArea,null);
      }
    }
  }

  /**
   * Synchronous path for packed levels. The right picture is the base with the overlay composited
   * on. Content is set first, then listeners, then saved marks, then the name and the zoom-out.
   */
  private void setupFromResource(SpotDiffPuzzle puzzle){
    Bitmap base = BitmapFactory.decodeResource(getResources(), puzzle.getPictureRes());
    Bitmap overlay = BitmapFactory.decodeResource(getResources(), puzzle.getOverlayRes());
    Bitmap processed = TintUtils.overlay(base,overlay);
    leftImage.setContent(base);
    rightImage.setContent(processed);
    bindTouchListeners();
    markFoundDiffs();
    showLevelName();
    showImages();
  }

  /**
   * Left Glide target. Clearing it forgets firstImage, so a later right bitmap cannot pair with an
   * old left one.
   */
  private com.bumptech.glide.request.target.CustomTarget<Bitmap> leftTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
    @Override
    public void onLoadCleared(Drawable errorDrawable) {
      firstImage = null;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
      onLeftBitmapReady(resource);
    }
  };
  /**
   * Right Glide target, the mirror of leftTarget for secondImage.
   */
  private com.bumptech.glide.request.target.CustomTarget<Bitmap> rightTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
    @Override
    public void onLoadCleared(Drawable errorDrawable) {
      secondImage = null;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
      onRightBitmapReady(resource);
    }
  };

  /**
   * The two loads run independently; whichever ready callback finds both bitmaps set runs
   * setupFromBitmaps.
   */
  private void loadPuzzleImages(Context context,SpotDiffPuzzle puzzle){
    ThumbnailLoader.getInstance().displayFirstImage(context,puzzle,leftTarget);
    ThumbnailLoader.getInstance().displaySecondImage(context,puzzle,rightTarget);
  }

  private void setupFromBitmaps(){
    // Same pairing as setupFromResource, with the second loaded bitmap passed as the overlay on
    // the first.
    Bitmap processed = TintUtils.overlay(firstImage,secondImage);
    leftImage.setContent(firstImage);
    rightImage.setContent(processed);
    bindTouchListeners();
    markFoundDiffs();
    showLevelName();
    showImages();
  }

  /**
   * The mark goes at the same image coordinates on both pictures, then the callback runs
   * synchronously.
   */
  private void drawFoundMark(int originX, int originY, int width, int height, VoidCallback callback) {
    Bounds<Integer> validBounds = computeBounds(originX, originY, width, height);
    // Create overlay:
    // load found overlay & resize
    buildFoundOverlay(validBounds.getSize().getWidth(),validBounds.getSize().getHeight());
    // draw overlay on images
    leftImage.drawOverlay(foundOverlay,validBounds.getPosition().getX(), validBounds.getPosition().getY());
    rightImage.drawOverlay(foundOverlay,validBounds.getPosition().getX(), validBounds.getPosition().getY());
    if(callback != null){
      callback.onDone();
    }
  }

  private void onLeftBitmapReady(Bitmap firstImage){
    // The shared fields are written and checked on the UI thread through ThreadUtils, so the two
    // ready callbacks run one after the other there.
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SpotDiffPlayAreaView.this.firstImage = firstImage;
        if(SpotDiffPlayAreaView.this.firstImage == null || secondImage == null){
          return;
        }
        setupFromBitmaps();
      }
    });
  }

  private void onRightBitmapReady(Bitmap secondImage){
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SpotDiffPlayAreaView.this.secondImage = secondImage;
        if(firstImage == null || SpotDiffPlayAreaView.this.secondImage == null){
          return;
        }
        setupFromBitmaps();
      }
    });
  }

  private void buildFoundOverlay(int width,int height){
    // Decoded fresh from the drawable for every mark and scaled to the square's side, replacing
    // the previous overlay.
    foundOverlay = BitmapFactory.decodeResource(getResources(),R.drawable.app_diff_found);
    foundOverlay = TintUtils.scale(foundOverlay,width,height);
  }

  private A3ZoomablePhoto.UpdateListener leftImageListener = new A3ZoomablePhoto.UpdateListener() {
    @Override
    public void onUpdate(A3ZoomablePhoto.DisplayInfo info) {
      // Mirrors the left picture's zoom and pan onto the right one, then tells the ZoomListener
      // whether the left picture is at maximum zoom.
      rightImage.applyDisplayInfo(info,true);
      if(leftImage.isAtMaxZoom() && zoomListener != null) {
        zoomListener.onZoomIn();
      }else{
        if(zoomListener != null) {
          zoomListener.onZoomOut();
        }
      }
    }
  };

  private A3ZoomableCanvas.TapListener leftImageTapListener = new A3ZoomableCanvas.TapListener() {
    @Override
    public void onTap(View view, float x, float y) {
      if(!inputEnabled){
        return;
      }
      // Tap coordinates are truncated to int and sent with index 0 for the left picture. The game
      // decides whether a difference was hit.
      game.onTapped(new Point<>((int) x,(int) y),0);
    }
  };

  private A3ZoomablePhoto.UpdateListener rightImageListener = new A3ZoomablePhoto.UpdateListener() {
    @Override
    public void onUpdate(A3ZoomablePhoto.DisplayInfo info) {
      // Same as the left listener with the roles swapped, so either picture can drive both.
      leftImage.applyDisplayInfo(info,true);
      if(rightImage.isAtMaxZoom() && zoomListener != null) {
        zoomListener.onZoomIn();
      }else {
        if(zoomListener != null) {
          zoomListener.onZoomOut();
        }
      }
    }
  };

  private A3ZoomableCanvas.TapListener rightImageTapListener = new A3ZoomableCanvas.TapListener() {
    @Override
    public void onTap(View view, float x, float y) {
      if(!inputEnabled){
        return;
      }
      // Index 1 marks taps on the right picture.
      game.onTapped(new Point<>((int) x,(int) y),1);
    }
  };

  /**
   * Called only after both pictures have content, so no gesture reaches the game before the level
   * images are in place.
   */
  private void bindTouchListeners(){
    leftImage.setOnUpdateListener(leftImageListener);
    leftImage.setOnTapListener(leftImageTapListener);

    rightImage.setOnUpdateListener(rightImageListener);
    rightImage.setOnTapListener(rightImageTapListener);
  }

  private void showLevelName(){
    levelNameButton.setVisibility(VISIBLE);
    levelNameButton.setAlpha(0);
    // Fades the name in over 500 ms after a 500 ms delay, holds it for 1500 ms, fades it out over
    // 500 ms, then sets GONE: about 3 s in all.
    levelNameButton.animate().alpha(1)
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
                levelNameButton.setVisibility(View.GONE);
              }
            });
        }
      });
  }

  // APIs

  public void addFoundArea(Bounds<Integer> area, VoidCallback callback){
    // A newly found difference goes through the same squaring and drawing as the saved marks.
    drawFoundMark(area.getPosition().getX(),area.getPosition().getY(),area.getSize().getWidth(),area.getSize().getHeight(),callback);
  }

  public void applyTheme(){
    // Theme 0 uses the first color set; any other value uses the set whose names end in 2.
    if(PreferencesManager.getInstance().getCurrentTheme() == 0){
      background.setColor(getContext().getResources().getColor(R.color.app_play_area_bg));
      levelNameButton.setSolidColor(getContext().getResources().getColor(R.color.app_game_level_name_bg));
      levelNameButton.setStrokeColor(getContext().getResources().getColor(R.color.app_game_level_name_stroke));
      levelNameButton.setTextColor(getContext().getResources().getColor(R.color.app_game_level_name_text));
    }else {
      background.setColor(getContext().getResources().getColor(R.color.app_play_area_bg2));
      levelNameButton.setSolidColor(getContext().getResources().getColor(R.color.app_game_level_name_bg2));
      levelNameButton.setStrokeColor(getContext().getResources().getColor(R.color.app_game_level_name_stroke2));
      levelNameButton.setTextColor(getContext().getResources().getColor(R.color.app_game_level_name_text2));
    }
  }

  public void clearState(){
  }

  public Point<Integer> convertToScreen(Point<Integer> imageCoord, int imageIndex) {
    // Index 0 selects the left picture; any other value selects the right.
    A3ZoomableCanvas targetView = imageIndex == 0 ? leftImage : rightImage;
    // The point goes through the picture's toImageCoords and is then offset from that picture's
    // view into this layout's coordinates.
    Point<Integer> screenPoint = targetView.toImageCoords(imageCoord.getX(), imageCoord.getY());
    screenPoint = Point.offsetToView(screenPoint, targetView, this);
    return screenPoint;
  }

  /**
   * Takes the same steps as convertToScreen.
   */
  public Point<Integer> convertToScreenAlt(Point<Integer> imageCoord,int imageIndex){
    A3ZoomableCanvas targetView = imageIndex == 0 ? leftImage : rightImage;
    Point<Integer> screenPoint = targetView.toImageCoords(imageCoord.getX(), imageCoord.getY());
    screenPoint = Point.offsetToView(screenPoint, targetView, this);
    return screenPoint;
  }

  public void disableInput(){
    inputEnabled = false;
  }

  public void enableInput(){
    inputEnabled = true;
  }

  public boolean isInputEnabled(){
    return inputEnabled;
  }

  public boolean isZoomedOut(){
    // Only the left picture is checked; the update listeners keep the right one at the same zoom.
    return leftImage.isAtMinZoom();
  }

  public interface ZoomListener {
    void onZoomOut();
    void onZoomIn();
  }

  public void zoomIn(float focusX, float focusY,final VoidCallback callback){
    // Checks only the left picture and calls back at once if it is already at maximum zoom.
    // Otherwise both pictures get the same zoomToPoint call, and only the right one carries the
    // callback, so it fires when the right animation ends.
    if(leftImage.isAtMaxZoom()){
      if(callback != null){
        callback.onDone();
      }
      return;
    }
    leftImage.zoomToPoint(2, 0, 500,focusX,focusY,null);
    rightImage.zoomToPoint(2, 0, 500,focusX,focusY, new VoidCallback() {
      @Override
      public void onDone() {
        if(callback != null){
          callback.onDone();
        }
      }
    });
  }

  public void zoomOut(float focusX, float focusY,final VoidCallback callback){
    // Same pattern as zoomIn, with target 0 and a minimum-zoom check.
    if(leftImage.isAtMinZoom()){
      if(callback != null){
        callback.onDone();
      }
      return;
    }
    leftImage.zoomToPoint(0, 0, 500,focusX,focusY,null);
    rightImage.zoomToPoint(0, 0, 500,focusX,focusY, new VoidCallback() {
      @Override
      public void onDone() {
        if(callback != null){
          callback.onDone();
        }
      }
    });
  }

  public void resetZoom(final VoidCallback callback){
    // Like zoomOut, but zoomToCenter is used instead of a focus point.
    if(leftImage.isAtMinZoom()){
      if(callback != null){
        callback.onDone();
      }
      return;
    }
    leftImage.zoomToCenter(0, 0, 500,null);
    rightImage.zoomToCenter(0, 0, 500, new VoidCallback() {
      @Override
      public void onDone() {
        if(callback != null){
          callback.onDone();
        }
      }
    });
  }

  /**
   * Returns 0 or 1, the same indices used for the left and right picture in taps and
   * convertToScreen.
   */
  public int getRandomPuzzleImage(){
    Random random = new Random();
    return random.nextInt(2);
  }

  /**
   * Resets both pictures' zoom and clears both Glide targets through ThumbnailLoader. Each
   * target's onLoadCleared nulls its stored bitmap.
   */
  public void releaseTargets(Context context){
    leftImage.resetZoom();
    rightImage.resetZoom();
    ThumbnailLoader.getInstance().clearTarget(context, leftTarget);
    ThumbnailLoader.getInstance().clearTarget(context, rightTarget);
  }

  public void bindLevel(Context context,SpotDiffGame game) {
    this.game = game;
    SpotDiffPuzzle puzzle = (SpotDiffPuzzle) game.getAchievement();
    Typeface bodyFont = AppCore.getInstance().getFonts().getTypeface(getContext());
    levelNameButton.setTypeface(bodyFont);
    // Hidden until showLevelName fades it in during setup.
    levelNameButton.setVisibility(INVISIBLE);
    // Level name
    if(puzzle.isSpecial()){
      levelNameButton.setText(getContext().getResources().getString(R.string.app_game_special_level_name));
    }else{
      // Order is zero-based, so order 4 is shown as level 5.
      levelNameButton.setText(String.format(getContext().getResources().getString(R.string.app_game_level_name),puzzle.getOrder() + 1));
    }

    if (puzzle.isLocallyPacked()) {
      setupFromResource(puzzle);
    } else {
      // The images of an earlier level must not be paired with the new ones.
      firstImage = null;
      secondImage = null;
      loadPuzzleImages(context,puzzle);
    }
  }

  public void showImages(){
    // Both pictures get the same zoomOut call, so they start in step.
    leftImage.zoomOut(500,500);
    rightImage.zoomOut(500,500);
  }

  public void setZoomStateChangeListener(ZoomListener listener){
    zoomListener = listener;
  }
}
