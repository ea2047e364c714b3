/*
 * Shows the player's profile screen: a rank badge with a percentage bar, total and average play
 * time, win and loss counts, and back, leaderboard, share, stats and sign-in buttons. onCreate
 * inflates the layout, then initViews finds every view, wires the click handlers and fills the
 * values once from LifeManager and StatsManager. applyTypeface styles those views, and
 * refreshSignInState shows or hides the sign-in button and tints the leaderboard button. The
 * sign-in callbacks from the Google-service base class move to the UI thread, submit the stored
 * score when it is positive, and call refreshSignInState again so the screen follows the sign-in
 * result.
 */
package com.melsaro.v2.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.Clock;
import app.util.ThreadUtils;
import app.animation.BounceAnimator;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;
import app.account.Lifecycle;
import app.game.levels.LifeManager;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.game.A3GoogleServiceActivity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.core.StatsManager;
import com.melsaro.shared.ui.views.RankBadgeView;

import java.util.Locale;

/**
 * Relies on the A3GoogleServiceActivity base for isSignedIn, signIn, submitScore,
 * unlockAchievement and the sign-in callbacks overridden below; getGame returns null here.
 */
public class ProfileActivity extends A3GoogleServiceActivity {

    private TextView titleView;
    private TextView rankAreaTitle;
    private RankBadgeView rankBadge;
    private TextRoundCornerProgressBar rankProgress;
    private AppCompatTextView totalTimeTitle;
    private TextView totalTimeView;
    private AppCompatTextView winsTitle;
    private TextView winsView;
    private AppCompatTextView losesTitle;
    private TextView losesView;
    private AppCompatTextView avgGameTimeTitle;
    private TextView avgGameTimeView;
    private ImageButton backButton;
    private ImageButton leaderboardButton;
    private ImageButton shareButton;
    private ImageButton statsButton;
    private A3RoundedButton signInButton;

    /**
     * Set to true only as the last step of initViews, so a second call returns early;
     * refreshSignInState checks it so the buttons it touches are looked up first.
     */
    private boolean viewsReady;
    /**
     * Set to true by both onSignInFailed and onSignInSucceeded once their UI work runs.
     */
    private boolean loadFinished;

    /**
     * Each click listener first returns when isNavigationAllowed is false, so no sound, toast or
     * action runs then; only the back and sign-in paths play the button sound themselves.
     */
    private void initViews() {
        if (viewsReady) return;

        this.titleView = findViewById(R.id.app_profile_title);
        this.rankAreaTitle = findViewById(R.id.app_profile_rank_area_title);
        this.rankBadge = findViewById(R.id.app_profile_rank_badge);
        this.rankProgress = findViewById(R.id.app_profile_rank_progress);
        this.totalTimeTitle = findViewById(R.id.app_profile_total_time_title);
        this.totalTimeView = findViewById(R.id.app_profile_total_time);
        this.winsTitle = findViewById(R.id.app_profile_wins_title);
        this.winsView = findViewById(R.id.app_profile_wins);
        this.losesTitle = findViewById(R.id.app_profile_loses_title);
        this.losesView = findViewById(R.id.app_profile_loses);
        this.avgGameTimeTitle = findViewById(R.id.app_profile_avg_game_time_title);
        this.avgGameTimeView = findViewById(R.id.app_profile_avg_game_time);

        this.backButton = findViewById(R.id.app_profile_back_btn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;
                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });

        this.leaderboardButton = findViewById(R.id.app_profile_leaderboard_btn);
        this.leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;
                onLeaderboardClick();
            }
        });

        this.shareButton = findViewById(R.id.app_profile_share_btn);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;
                onShareClick();
            }
        });

        this.statsButton = findViewById(R.id.app_profile_stats_btn);
        this.statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;
                onStatsClick();
            }
        });

        this.signInButton = findViewById(R.id.app_profile_signin);
        this.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;
                onSignInClick();
            }
        });

        // Rank comes from getTotalBlock and the bar value from getRankProgress; both are read once
        // here, so they stay as shown until the activity is created again.
        int rank = LifeManager.getInstance().getTotalBlock();
        int progress = LifeManager.getInstance().getRankProgress();

        this.rankBadge.setRankState(rank, true, false);
        this.rankProgress.setProgress(progress);
        this.rankProgress.setSecondaryProgress(progress);
        // Locale.ENGLISH keeps Western digits whatever the device language, and "%%" prints a
        // literal percent sign, so a progress of 40 shows "40%".
        this.rankProgress.setProgressText(String.format(Locale.ENGLISH, "%d%%", progress));
        // An empty or full bar is hidden with INVISIBLE, which keeps its layout space; for example
        // 0 or 100 hides it, while 1 to 99 leaves it shown.
        if (progress == 0 || progress == 100) {
            this.rankProgress.setVisibility(View.INVISIBLE);
        }

        String totalTime = Clock.formatDuration(StatsManager.getInstance().getTotalTime(true));
        this.totalTimeView.setText(totalTime);

        // The average uses the short duration format, while the total above uses the full one.
        String avgTime = Clock.formatShortDuration(StatsManager.getInstance().getAvgLevelTime());
        this.avgGameTimeView.setText(avgTime);

        // Counts are formatted with Locale.ENGLISH for the same Western digits as the progress
        // text.
        this.winsView.setText(String.format(Locale.ENGLISH, "%d", StatsManager.getInstance().getTotalGameWins()));
        this.losesView.setText(String.format(Locale.ENGLISH, "%d", StatsManager.getInstance().getTotalGameLoses()));

        this.viewsReady = true;
    }

    /**
     * Must run after initViews because it dereferences every view field. Each title gets the font
     * before its auto-size call. Share and stats are always tinted with the inactive colour; the
     * leaderboard tint is left to refreshSignInState because it depends on sign-in.
     */
    private void applyTypeface() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        this.titleView.setTypeface(typeface);
        this.rankAreaTitle.setTypeface(typeface);

        this.totalTimeTitle.setTypeface(typeface);
        TextAutoSize.setAutoSizeFromText(this.totalTimeTitle);
        this.totalTimeView.setTypeface(typeface);

        this.winsTitle.setTypeface(typeface);
        TextAutoSize.setAutoSizeFromText(this.winsTitle);
        this.winsView.setTypeface(typeface);

        this.losesTitle.setTypeface(typeface);
        TextAutoSize.setAutoSizeFromText(this.losesTitle);
        this.losesView.setTypeface(typeface);

        this.avgGameTimeTitle.setTypeface(typeface);
        TextAutoSize.setAutoSizeFromText(this.avgGameTimeTitle);
        this.avgGameTimeView.setTypeface(typeface);

        TintUtils.tintImageButton(this.backButton, getResources().getColor(R.color.app_profile_controls));
        TintUtils.tintImageButton(this.shareButton, getResources().getColor(R.color.app_profile_controls_inactive));
        TintUtils.tintImageButton(this.statsButton, getResources().getColor(R.color.app_profile_controls_inactive));

        this.signInButton.setTypeface(typeface);
    }

    /**
     * Calls initViews first if needed, so signInButton and leaderboardButton exist whichever order
     * the callbacks and onCreate run in. Signed in: the button is GONE, freeing its space, and the
     * leaderboard uses the active colour; signed out: the button shows and the leaderboard uses
     * the inactive colour.
     */
    private void refreshSignInState() {
        if (!viewsReady) {
            initViews();
        }

        if (isSignedIn()) {
            this.signInButton.setVisibility(View.GONE);
            TintUtils.tintImageButton(this.leaderboardButton, getResources().getColor(R.color.app_profile_controls));
        } else {
            this.signInButton.setVisibility(View.VISIBLE);
            TintUtils.tintImageButton(this.leaderboardButton, getResources().getColor(R.color.app_profile_controls_inactive));
        }
    }

    /**
     * When signed out, it shows a long toast and bounces the sign-in button, with no click sound;
     * when signed in, it plays the sound and passes the score_leaderboard string to
     * unlockAchievement.
     */
    private void onLeaderboardClick() {
        if (!isSignedIn()) {
            showToast(getResources().getString(R.string.app_profile_not_signedin), Toast.LENGTH_LONG);
            BounceAnimator.startBounce(this.signInButton);
            return;
        }

        SoundManager.getInstance().playButtons();
        unlockAchievement(getString(R.string.score_leaderboard));
    }

    /**
     * Passes sharing to the application's shareApp; apart from the navigation check in the
     * listener, nothing is checked first.
     */
    private void onShareClick() {
        AppCore.getApplication().shareApp();
    }

    private void onSignInClick() {
        // Returning when already signed in means no sound is played and signIn is never started
        // twice.
        if (isSignedIn()) return;
        SoundManager.getInstance().playButtons();
        signIn();
    }

    /**
     * Only shows the long feature-unavailable toast.
     */
    private void onStatsClick() {
        showToast(getResources().getString(R.string.app_profile_feature_unavailable), Toast.LENGTH_LONG);
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    protected boolean shouldShowSignInError() {
        return true;
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return A3Activity.TransitionType.FADE_IN_OUT;
    }

    @Override
    public Lifecycle getGame() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The screen is reported under the name "ProfileScreen".
        AnalyticsTracker.getInstance().trackScreen(this, "ProfileScreen");
        // Order matters: initViews fills the fields that applyTypeface and refreshSignInState use.
        initViews();
        applyTypeface();
        refreshSignInState();
    }

    @Override
    public boolean shouldAutoSignIn() {
        // Returns LifeManager's own isSignedIn value, not the activity's isSignedIn, to decide
        // whether the base class should sign in automatically.
        return LifeManager.getInstance().isSignedIn();
    }

    @Override
    public void onSignInFailed(Exception ex) {
        super.onSignInFailed(ex);
        // The view update is posted through ThreadUtils.runOnUiThread because refreshSignInState
        // changes views; super runs first so the base class handles the failure.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                loadFinished = true;
                refreshSignInState();
            }
        });
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                // Only a positive stored score is sent to the score_leaderboard board; for example
                // a score of 0 skips submission, while 120 is submitted before the buttons
                // refresh.
                long score = LifeManager.getInstance().getScore();
                if (score > 0) {
                    submitScore(getString(R.string.score_leaderboard), score);
                }
                loadFinished = true;
                refreshSignInState();
            }
        });
    }
}
