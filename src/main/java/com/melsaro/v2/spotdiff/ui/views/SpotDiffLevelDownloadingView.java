/*
 * Shows a level-loading overlay. For a locally packed level with valid resources it closes at
 * once. Otherwise it fades in, downloads the level through AppResourceDownloader.LevelLoadRequest
 * and reports the result through the SimpleCallback given to show(). show() first resets the view
 * to its downloading state and then branches. From there the download callbacks and the single
 * button lead to a success or failure dismissal, and each dismissal hides the view, calls the
 * stored callback once and clears it. The downloaded flag links the download result to the button,
 * so the same button cancels while the download runs and continues after a failure, and both of
 * those end in onError(null).
 */
package com.melsaro.v2.spotdiff.ui.views;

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
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;

import app.util.ClickGuard;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.ThreadUtils;

import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;
import com.melsaro.finddiffv1.R;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.shared.core.AnalyticsParam;
import com.melsaro.shared.core.AppEvent;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v2.core.AppResourceDownloader;
import com.melsaro.v2.model.entities.GameLevel;

public class SpotDiffLevelDownloadingView extends ConstraintLayout {

    private AppCompatTextView titleView;
    private AppCompatTextView messageView;
    private IndeterminateCenteredRoundCornerProgressBar progressBar;
    private Button okButton;
    /**
     * Holds the callback from the latest show(). Every dismissal path checks it for null, reports
     * once and then clears it, so a download success that arrives after a cancel reports nothing.
     */
    private SimpleCallback callback;
    /**
     * Each startDownload() creates a new request here. cancelDownload() releases the most recent
     * one and does nothing while none has been started.
     */
    private AppResourceDownloader.LevelLoadRequest levelDownloader;
    private GameLevel level;
    /**
     * Set by the download success path and cleared for each level shown, and read by the button to
     * pick the success or failure dismissal.
     */
    private boolean downloaded;
    /**
     * Gates the button's clicks: a tap is dropped whenever canClick() returns false.
     */
    private ClickGuard clickGuard = new ClickGuard();

    public SpotDiffLevelDownloadingView(Context context) {
        this(context, null);
    }

    /**
     * Inflates view_level_downloading directly into this layout (attachToRoot true) before
     * initViews(), because initViews() looks up the child views that this inflation adds. The
     * one-argument constructor delegates here with null attributes.
     */
    public SpotDiffLevelDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_level_downloading, this, true);
        initViews();
    }

    /**
     * Caches the child views, sizes the title and message text from their content, wires the
     * single button and applies the current theme. It runs once, from the constructor.
     */
    private void initViews() {
        titleView = (AppCompatTextView)findViewById(R.id.app_level_downloading_title);
        messageView = (AppCompatTextView)findViewById(R.id.app_level_downloading_msg);
        progressBar = (IndeterminateCenteredRoundCornerProgressBar)findViewById(R.id.app_level_downloading_progressbar);
        okButton = (Button)findViewById(R.id.app_level_downloading_ok);

        TextAutoSize.setAutoSizeFromText(titleView);
        TextAutoSize.setAutoSizeFromText(messageView);

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickGuard.canClick()) {
                    return;
                }
                onOkClicked();
            }
        });

        applyTheme();
    }

    /**
     * The button's meaning follows downloaded. Only after a download success does it end in
     * onSuccess. A tap during the download (shown as cancel) or after a failure (shown as
     * continue) ends in onError(null). A tap during a download does not stop the request; only
     * cancelDownload() releases it.
     */
    private void onOkClicked() {
        SoundManager.getInstance().playButtons();
        if (downloaded) {
            dismissWithSuccess();
        } else {
            dismissWithFailure();
        }
    }

    /**
     * Hides the view at once, because fadeOut(0) sets GONE synchronously. It then reports
     * onError(null) and clears the callback so the callback fires at most once.
     */
    private void dismissWithFailure() {
        fadeOut(0, new VoidCallback() {
            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onError(null);
                    callback = null;
                }
            }
        });
    }

    /**
     * Reports success only after a 500 ms fade-out. The null check makes a later call, after the
     * callback was cleared, do nothing.
     */
    private void dismissWithSuccess() {
        fadeOut(500, new VoidCallback() {
            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }
        });
    }

    /**
     * Switches to the failure state. localResources picks the message for broken packed resources
     * versus a failed download, the button becomes continue and the progress bar is hidden.
     * downloaded stays false, so the next tap dismisses with failure.
     */
    private void showFailure(boolean localResources) {
        if (localResources) {
            messageView.setText(getContext().getResources().getString(R.string.app_download_level_dialog_message_local_fail));
        } else {
            messageView.setText(getContext().getResources().getString(R.string.app_download_level_dialog_message_fail));
        }
        okButton.setText(getContext().getResources().getString(R.string.app_download_level_dialog_continue));
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Resets all per-level state before show() branches. The view stays INVISIBLE until a branch
     * reveals it, which lets the valid local path close without ever being seen. downloaded is
     * cleared so a previous level's success cannot select the success dismissal.
     */
    private void prepareDownloadingState() {
        setVisibility(INVISIBLE);
        downloaded = false;
        messageView.setText(getContext().getResources().getString(R.string.app_download_level_dialog_message));
        okButton.setText(getContext().getResources().getString(R.string.app_download_level_dialog_cancel));
        okButton.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Hides the button so it cannot be tapped during the exit. It then chains two 500 ms
     * fade-outs, this one and the one in dismissWithSuccess(), so onSuccess is reported roughly
     * 1000 ms after the download succeeds.
     */
    private void finishDownload() {
        okButton.setVisibility(GONE);
        fadeOut(500, new VoidCallback() {
            @Override
            public void onDone() {
                dismissWithSuccess();
            }
        });
    }

    /**
     * Starts a fresh LevelLoadRequest for the level stored by show(). On success it sets
     * downloaded before calling finishDownload(). On failure it logs GAME_LEVEL_DOWNLOAD_FAILED
     * with the level order and switches to the failure state, leaving the dismissal to the button.
     */
    private void startDownload() {
        levelDownloader = new AppResourceDownloader.LevelLoadRequest();
        levelDownloader.start(getContext(), level, new SimpleCallback() {
            @Override
            public void onSuccess() {
                downloaded = true;
                finishDownload();
            }

            @Override
            public void onError(Exception e) {
                AppCore.getAnalytics().logEvent(
                        AppEvent.GAME_LEVEL_DOWNLOAD_FAILED.getEventName(),
                        CollectionUtils.mapOf(
                                AnalyticsParam.LEVEL_ID, level.getOrder()));

                showFailure(false);
            }
        });
    }

    /**
     * Theme 0 selects the first colour set, and every other theme value selects the set ending in
     * 2. Fonts and button colours are the same for all themes.
     */
    public void applyTheme() {
        Typeface titleFont = FontManager.getInstance().getTitleTypeface(getContext());
        Typeface bodyFont = FontManager.getInstance().getTypeface(getContext());

        titleView.setTypeface(titleFont);
        messageView.setTypeface(bodyFont);
        okButton.setTypeface(bodyFont);

        TintUtils.tintButton(okButton, getContext().getResources().getColor(R.color.app_dialog_button_color));
        okButton.setTextColor(getContext().getResources().getColor(R.color.app_dialog_main_color));

        if (PreferencesManager.getInstance().getCurrentTheme() == 0) {
            setBackgroundColor(getContext().getResources().getColor(R.color.app_level_download_bg));
            titleView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_title));
            messageView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_msg));

        } else {
            setBackgroundColor(getContext().getResources().getColor(R.color.app_level_download_bg2));
            titleView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_title2));
            messageView.setTextColor(getContext().getResources().getColor(R.color.app_level_download_msg2));
        }
    }

    /**
     * With duration 0 the view is set GONE and the callback runs synchronously. Otherwise alpha
     * animates to 0 and the callback runs when the animation ends, leaving the view VISIBLE but
     * transparent. This is why show() resets alpha on every path that reveals the view.
     */
    public void fadeOut(long duration, final VoidCallback callback) {
        if (duration == 0) {
            setVisibility(GONE);
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        animate()
                .alpha(0)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
    }

    /**
     * level must be non-null because it is dereferenced at once. callback may be null, in which
     * case nothing is reported. Example: a packed level with resource ids 12 and 34 closes
     * immediately with onSuccess, while ids 12 and -1 are logged as invalid and end in the local
     * failure message.
     */
    public void show(GameLevel level, boolean animate, SimpleCallback callback) {
        this.level = level;
        this.callback = callback;

        prepareDownloadingState();

        if (this.level.isLocallyPacked()) {
            // A resource id of 0 or more counts as valid. A negative id on either image sends the
            // level to the failure branch, and packed levels are never downloaded.
            int resId1 = level.getImage1ResId();
            int resId2 = level.getImage2ResId();
            // validate resources
            if (resId1 >= 0 && resId2 >= 0) {
                // valid local resources, can just close
                fadeOut(0, new VoidCallback() {
                    @Override
                    public void onDone() {
                        if (SpotDiffLevelDownloadingView.this.callback != null) {
                            SpotDiffLevelDownloadingView.this.callback.onSuccess();
                            SpotDiffLevelDownloadingView.this.callback = null;
                        }
                    }
                });
            } else {
                // Invalid local resources reveal the overlay. 500 ms after the overlay is fully
                // visible, the code logs GAME_LEVEL_LOAD_FAILED with the level order and shows the
                // local failure message.
                Logger.exception(new Exception("SpotDiffLevelDownloadingView.show: invalid local level resources, img1ResId is ["
                        + resId1 + "], img2ResId is [" + resId2 + "]"));
                setVisibility(VISIBLE);
                if (animate) {
                    setAlpha(0);
                    animate()
                            .alpha(1)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // LOCAL resources failing
                                    ThreadUtils.runDelayed(500, new Runnable() {
                                        @Override
                                        public void run() {
                                            AppCore.getAnalytics().logEvent(
                                                    AppEvent.GAME_LEVEL_LOAD_FAILED.getEventName(),
                                                    CollectionUtils.mapOf(
                                                            AnalyticsParam.LEVEL_ID, SpotDiffLevelDownloadingView.this.level.getOrder()));

                                            showFailure(true);
                                        }
                                    });
                                }
                            });
                } else {
                    // Without animation the view appears at full alpha at once, and the failure
                    // message still follows 500 ms later.
                    setAlpha(1);
                    ThreadUtils.runDelayed(500, new Runnable() {
                        @Override
                        public void run() {
                            AppCore.getAnalytics().logEvent(
                                    AppEvent.GAME_LEVEL_LOAD_FAILED.getEventName(),
                                    CollectionUtils.mapOf(
                                            AnalyticsParam.LEVEL_ID, SpotDiffLevelDownloadingView.this.level.getOrder()));

                            showFailure(true);
                        }
                    });
                }
            }
        } else {
            // Remote levels are always revealed before downloading. Without animation the download
            // starts about 500 ms after show().
            setVisibility(VISIBLE);
            if (animate) {
                setAlpha(0);
                animate()
                        .alpha(1)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The download starts only after the fade-in and a further 500 ms,
                                // about 1000 ms after show() when animating, unless cancel was
                                // tapped meanwhile.
                                ThreadUtils.runDelayed(500, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) startDownload();
                                    }
                                });
                            }
                        });
            } else {
                setAlpha(1);
                ThreadUtils.runDelayed(500, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) startDownload();
                    }
                });
            }
        }
    }

    /**
     * Does nothing until startDownload() has created a request; otherwise it releases the latest
     * request with the given context. This method itself neither changes the view nor reports to
     * the callback.
     */
    public void cancelDownload(Context context) {
        if (levelDownloader == null) {
            return;
        }

        levelDownloader.release(context);
    }
}
