/*
 * A full-screen overlay makes sure a spot-the-difference level's images are present before play,
 * and reports the outcome through a SimpleCallback. bind resets the state. For a locally packed
 * level it finishes at once; otherwise it shows the overlay, optionally fades it in over 500 ms,
 * waits another 500 ms and starts a ThumbnailLoader.Request. A successful load fades the overlay
 * out and calls onSuccess. A failure logs an analytics event and switches the texts, so the single
 * button closes the overlay with onError(null). Every path nulls the callback field right after
 * calling it, so each bound callback gets at most one result.
 */
package com.melsaro.v1.spotdiff.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.SimpleCallback;
import app.callbacks.VoidCallback;
import app.game.spotdiff.SpotDiffPuzzle;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;

import app.util.ClickGuard;
import app.util.CollectionUtils;
import app.util.ThreadUtils;

import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsParam;
import com.melsaro.shared.core.AppEvent;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v1.core.ThumbnailLoader;

public class SpotDiffLevelDownloadingView extends ConstraintLayout {
  private AppCompatTextView titleView;
  private AppCompatTextView messageView;
  private Button            okButton;
  private IndeterminateCenteredRoundCornerProgressBar progressBar;

  /**
   * Receives the single outcome. Each path that calls it sets it to null straight after, so a
   * later click or animation end reports nothing.
   */
  private SimpleCallback             callback;
  /**
   * Set only by a successful download of the level bound last; decides whether the OK button
   * reports success or error.
   */
  private boolean                    downloaded;
  /**
   * Level from the last bind. startDownload loads it, and its order and puzzle id go into the
   * failure analytics event.
   */
  private SpotDiffPuzzle             level;
  /**
   * Every OK-button click must pass canClick before onOkClicked runs.
   */
  private ClickGuard                 clickGate = new ClickGuard();
  /**
   * Request of the last started download, kept so cancelDownload can clear it. It stays null until
   * the first startDownload.
   */
  private ThumbnailLoader.Request                      downloadTask;

  public SpotDiffLevelDownloadingView(Context context) {
    this(context, null);
  }

  public SpotDiffLevelDownloadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // inflate
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot true puts the layout's children directly under this ConstraintLayout, which is
    // why initViews can find them with this view's own findViewById.
    inflater.inflate(R.layout.view_level_downloading,this,true);
    initViews();
  }

  private void initViews(){
    titleView = (AppCompatTextView) findViewById(R.id.app_level_downloading_title);
    messageView = (AppCompatTextView) findViewById(R.id.app_level_downloading_msg);
    progressBar = (IndeterminateCenteredRoundCornerProgressBar) findViewById(R.id.app_level_downloading_progressbar);
    okButton = (Button) findViewById(R.id.app_level_downloading_ok);
    TextAutoSize.setAutoSizeFromText(titleView);
    TextAutoSize.setAutoSizeFromText(messageView);
    okButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!clickGate.canClick()){
          return;
        }
        onOkClicked();
      }
    });
    applyTheme();
  }

  private void onOkClicked(){
    SoundManager.getInstance().playButtons();
    // Picks the outcome from downloaded: true gives a 500 ms fade and then onSuccess; false hides
    // the overlay at once and reports onError(null).
    if(downloaded){
      dismissWithRefresh();
    }else{
      dismissWithoutRefresh();
    }
  }

  private void dismissWithoutRefresh(){
    // A zero duration makes fadeOut set GONE and call back synchronously, so the error reaches the
    // caller without waiting for an animation.
    fadeOut(0, new VoidCallback() {
      @Override
      public void onDone() {
        if(callback != null){
          callback.onError(null);
          callback = null;
        }
      }
    });
  }

  private void dismissWithRefresh(){
    fadeOut(500, new VoidCallback() {
      @Override
      public void onDone() {
        if(callback != null){
          callback.onSuccess();
          callback = null;
        }
      }
    });
  }

  /**
   * Leaves the overlay open with the failure text. The button now reads continue and leads to
   * onError(null), because downloaded is still false.
   */
  private void showFailure(){
    messageView.setText(getContext().getResources().getString(R.string.app_download_level_dialog_message_fail));
    okButton.setText(getContext().getResources().getString(R.string.app_download_level_dialog_continue));
    progressBar.setVisibility(INVISIBLE);
  }

  private void showDownloadingState(){
    // The overlay stays invisible here; bind makes it visible only for levels that are not locally
    // packed, so packed levels never appear on screen.
    setVisibility(INVISIBLE);
    messageView.setText(getContext().getResources().getString(R.string.app_download_level_dialog_message));
    okButton.setText(getContext().getResources().getString(R.string.app_download_level_dialog_cancel));
    okButton.setVisibility(View.VISIBLE);
    progressBar.setVisibility(VISIBLE);
  }

  /**
   * The button is hidden, then two 500 ms fades run back to back (this one and the one inside
   * dismissWithRefresh). onSuccess therefore arrives about 1 s after the load finishes.
   */
  private void onDownloadComplete(){
    okButton.setVisibility(GONE);
    fadeOut(500, new VoidCallback() {
      @Override
      public void onDone() {
        dismissWithRefresh();
      }
    });
  }

  private void startDownload(){
    downloadTask = new ThumbnailLoader.Request();
    downloadTask.load(getContext(),level,new SimpleCallback() {
      @Override
      public void onError(Exception ex) {
        // The failure keeps the overlay open. level is read when this callback runs, so it holds
        // the level of the latest bind.
        AppCore.getAnalytics().logEvent(AppEvent.GAME_LEVEL_DOWNLOAD_FAILED.getEventName(),
          CollectionUtils.mapOf(
            AnalyticsParam.LEVEL_ID,level.getOrder(),
            AnalyticsParam.PUZZLE_ID,level.getPuzzleId()
          )
        );
        showFailure();
      }

      @Override
      public void onSuccess() {
        // Set before onDownloadComplete, so a click handled during the fade takes the success
        // branch.
        downloaded = true;
        onDownloadComplete();
      }
    });
  }

  public void cancelDownload(Context context){
    // Nothing to clear if no download has started yet, as for a locally packed level or during the
    // 500 ms delay in bind.
    if(downloadTask == null){
      return;
    }
    downloadTask.clear(context);
  }

  public void applyTheme(){
    Typeface headingFont = FontManager.getInstance().getTitleTypeface(getContext());
    Typeface bodyFont = FontManager.getInstance().getTypeface(getContext());
    titleView.setTypeface(headingFont);
    messageView.setTypeface(bodyFont);
    okButton.setTypeface(bodyFont);
    // colorize
    TintUtils.tintButton(okButton,getContext().getResources().getColor(R.color.app_dialog_main_color));
    // colors
    if(PreferencesManager.getInstance().getCurrentTheme() == 0){
      setBackgroundColor(getContext().getResources().getColor(R.color.app_level_download_bg));
      titleView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_title));
      messageView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_msg));
    }else{
      setBackgroundColor(getContext().getResources().getColor(R.color.app_level_download_bg2));
      titleView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_title2));
      messageView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_msg2));
    }
  }

  public void fadeOut(long durationMillis,final VoidCallback callback){
    // A zero duration skips the animation: the view goes GONE and the callback runs synchronously.
    // A non-zero duration only animates alpha to 0 and leaves visibility unchanged.
    if(durationMillis == 0){
      setVisibility(GONE);
      if(callback != null){
        callback.onDone();
      }
      return;
    }
    animate().alpha(0)
      .setDuration(durationMillis)
      .setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if(callback != null){
            callback.onDone();
          }
        }
      });
  }

  public void bind(SpotDiffPuzzle puzzle, boolean withAnimation,SimpleCallback callback){
    level = puzzle;
    this.callback = callback;
    // A download of an earlier level must not count for this one.
    downloaded = false;
    showDownloadingState();

    // A locally packed level needs no download, so the overlay goes GONE and onSuccess fires
    // synchronously inside bind.
    if(level.isLocallyPacked()){
      fadeOut(0, new VoidCallback() {
        @Override
        public void onDone() {
          // Reads the field rather than the parameter, so the nulling below clears the stored
          // callback.
          if(SpotDiffLevelDownloadingView.this.callback != null){
            SpotDiffLevelDownloadingView.this.callback.onSuccess();
            SpotDiffLevelDownloadingView.this.callback = null;
          }
        }
      });
      return;
    }

    // Alpha is set in both branches because an earlier timed fadeOut leaves it at 0.
    setVisibility(VISIBLE);
    if(withAnimation){
      setAlpha(0);
      animate().alpha(1)
          .setDuration(500)
          .setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The download starts 500 ms after the fade-in ends, about 1 s after bind. Without
                // animation it starts after the same 500 ms delay.
                ThreadUtils.runDelayed(500, new Runnable() {
                  @Override
                  public void run() {
                    startDownload();
                  }
                });
              }
          });
    }else{
      setAlpha(1);
      ThreadUtils.runDelayed(500, new Runnable() {
        @Override
        public void run() {
          startDownload();
        }
      });
    }
  }
}
