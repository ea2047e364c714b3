/*
 * Shows the player's profile: rank badge and progress bar, total and average play time, win and
 * loss counts, plus back, leaderboard, share, stats and sign-in buttons. onCreate inflates the
 * layout, then initViews looks up every view, wires the click handlers and fills in the numbers
 * from ExtraTimeLevel and StatsManager in one pass. After that, applyTypeface sets the font and
 * tints, and updateSignInState shows or hides the sign-in button. The base class's sign-in
 * callbacks post their work to the UI thread, submit the score on success, and refresh the sign-in
 * state again.
 */
package com.melsaro.v1.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.game.level.ExtraTimeLevel;
import app.account.Lifecycle;
import app.animation.BounceAnimator;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;
import app.util.Clock;
import app.util.ThreadUtils;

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

public class ProfileActivity extends A3GoogleServiceActivity
{
    private TextView titleView;
    private TextView rankAreaTitle;
    private RankBadgeView rankBadge;
    private TextRoundCornerProgressBar rankProgress;

    private AppCompatTextView totalTimeTitle;
    private TextView totalTime;
    private AppCompatTextView winsTitle;
    private TextView wins;
    private AppCompatTextView losesTitle;
    private TextView loses;
    private AppCompatTextView avgGameTimeTitle;
    private TextView avgGameTime;
    private ImageButton leaderboardButton;
    private ImageButton statsButton;
    private ImageButton shareButton;
    private ImageButton backButton;
    private A3RoundedButton signInButton;
    /**
     * Set at the end of initViews so the view lookup and listener wiring run only once, even
     * though both onCreate and updateSignInState can trigger it.
     */
    private boolean initialized;

    /**
     * Set to true once a sign-in attempt ends, whether it succeeded or failed.
     */
    private boolean loadFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there searches
        // this content view.
        setContentView(R.layout.activity_profile);
        AnalyticsTracker.getInstance().trackScreen(this, "ProfileScreen");

        // Must run before applyTypeface and updateSignInState, which dereference the view fields
        // without null checks.
        initViews();
        applyTypeface();
        updateSignInState();
    }

    private void applyTypeface() {
        Typeface font = AppCore.getConfig().getFontProvider().getTypeface(this);
        titleView.setTypeface(font);
        rankAreaTitle.setTypeface(font);
        totalTimeTitle.setTypeface(font);
        // Auto-size is set up after the typeface, so the text is sized with the font that will
        // actually be drawn.
        TextAutoSize.setAutoSizeFromText(totalTimeTitle);
        totalTime.setTypeface(font);
        winsTitle.setTypeface(font);
        TextAutoSize.setAutoSizeFromText(winsTitle);
        wins.setTypeface(font);
        losesTitle.setTypeface(font);
        TextAutoSize.setAutoSizeFromText(losesTitle);
        loses.setTypeface(font);
        avgGameTimeTitle.setTypeface(font);
        TextAutoSize.setAutoSizeFromText(avgGameTimeTitle);
        avgGameTime.setTypeface(font);
        TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_profile_controls));
        // Share and stats use the inactive colour here and are never re-tinted; only the
        // leaderboard button's tint follows sign-in state.
        TintUtils.tintImageButton(shareButton, getResources().getColor(R.color.app_profile_controls_inactive));
        TintUtils.tintImageButton(statsButton, getResources().getColor(R.color.app_profile_controls_inactive));
        signInButton.setTypeface(font);
    }

    private void initViews() {
        if (initialized)
            return;

        titleView = (TextView) findViewById(R.id.app_profile_title);
        rankAreaTitle = (TextView) findViewById(R.id.app_profile_rank_area_title);
        rankBadge = (RankBadgeView) findViewById(R.id.app_profile_rank_badge);
        rankProgress = (TextRoundCornerProgressBar) findViewById(R.id.app_profile_rank_progress);
        totalTimeTitle = (AppCompatTextView) findViewById(R.id.app_profile_total_time_title);
        totalTime = (TextView) findViewById(R.id.app_profile_total_time);
        winsTitle = (AppCompatTextView) findViewById(R.id.app_profile_wins_title);
        wins = (TextView) findViewById(R.id.app_profile_wins);
        losesTitle = (AppCompatTextView) findViewById(R.id.app_profile_loses_title);
        loses = (TextView) findViewById(R.id.app_profile_loses);
        avgGameTimeTitle = (AppCompatTextView) findViewById(R.id.app_profile_avg_game_time_title);
        avgGameTime = (TextView) findViewById(R.id.app_profile_avg_game_time);

        backButton = (ImageButton) findViewById(R.id.app_profile_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler first asks the base activity whether navigation is allowed, so a
                // tap during a blocked state does nothing, not even play a sound.
                if (!isNavigationAllowed())
                    return;

                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });

        leaderboardButton = (ImageButton) findViewById(R.id.app_profile_leaderboard_btn);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                openLeaderboard();
            }
        });

        shareButton = (ImageButton) findViewById(R.id.app_profile_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                share();
            }
        });

        statsButton = (ImageButton) findViewById(R.id.app_profile_stats_btn);
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                // The stats button only shows an "unavailable" toast.
                showFeatureUnavailable();
            }
        });

        signInButton = (A3RoundedButton) findViewById(R.id.app_profile_signin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                requestSignIn();
            }
        });

        int units = ExtraTimeLevel.getInstance().totalUnits();
        int progress = ExtraTimeLevel.getInstance().progressPercent();

        // The badge is drawn from the unit total kept by ExtraTimeLevel.
        rankBadge.setRankState(units, true, false);

        rankProgress.setProgress(progress);
        rankProgress.setSecondaryProgress(progress);
        // Locale.ENGLISH keeps Western digits whatever the device language; for example, progress
        // 42 gives the text "42%".
        rankProgress.setProgressText(String.format(Locale.ENGLISH, "%d%%", progress));
        // The bar is hidden but still takes its space when progress is exactly 0 or 100. For
        // example, 0 and 100 hide it, while 1 through 99 keep it visible.
        if (progress == 0 || progress == 100)
            rankProgress.setVisibility(View.INVISIBLE);

        String totalTimeLabel = Clock.formatDuration(StatsManager.getInstance().getTotalTime(true));
        totalTime.setText(totalTimeLabel);

        String avgTimeLabel = Clock.formatShortDuration(StatsManager.getInstance().getAvgLevelTime());
        avgGameTime.setText(avgTimeLabel);

        // Counts are formatted with Locale.ENGLISH for the same digit reason as the progress text.
        wins.setText(String.format(Locale.ENGLISH, "%d", StatsManager.getInstance().getTotalGameWins()));
        loses.setText(String.format(Locale.ENGLISH, "%d", StatsManager.getInstance().getTotalGameLoses()));

        initialized = true;
    }

    private void openLeaderboard() {
        // When the player is not signed in, a long toast explains why, and the sign-in button
        // bounces to point the player at it. Nothing else happens.
        if (!isSignedIn()) {
            showToast(getResources().getString(R.string.app_profile_not_signedin), Toast.LENGTH_LONG);
            BounceAnimator.startBounce(signInButton);
            return;
        }

        SoundManager.getInstance().playButtons();
        // Passes the leaderboard's string resource to the base class's unlockAchievement once the
        // player is signed in.
        unlockAchievement(getString(R.string.score_leaderboard));
    }

    private void share() {
        AppCore.getApplication().shareApp();
    }

    private void requestSignIn() {
        // Already signed in: returns before playing the sound, so no second sign-in is started.
        if (isSignedIn())
            return;

        SoundManager.getInstance().playButtons();
        signIn();
    }

    private void showFeatureUnavailable() {
        showToast(getResources().getString(R.string.app_profile_feature_unavailable), Toast.LENGTH_LONG);
    }

    private void updateSignInState() {
        // Makes sure the button fields exist if this is ever called before onCreate's initViews.
        if (!initialized)
            initViews();

        // When signed in, the sign-in button is removed from the layout (GONE) and the leaderboard
        // icon takes the active colour. When signed out, the button comes back and the icon is
        // dimmed.
        if (isSignedIn()) {
            signInButton.setVisibility(View.GONE);
            TintUtils.tintImageButton(leaderboardButton, getResources().getColor(R.color.app_profile_controls));
        } else {
            signInButton.setVisibility(View.VISIBLE);
            TintUtils.tintImageButton(leaderboardButton, getResources().getColor(R.color.app_profile_controls_inactive));
        }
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
    public boolean shouldAutoSignIn() {
        // Automatic sign-in follows the signed-in flag that ExtraTimeLevel keeps, so a player who
        // never signed in is not prompted when the screen opens.
        return ExtraTimeLevel.getInstance().isSignedIn();
    }

    @Override
    protected boolean shouldShowSignInError() {
        // Returning false tells the base class not to show sign-in errors; a failure only
        // refreshes the buttons in onSignInFailed.
        return false;
    }

    @Override
    public void onSignInFailed(Exception e) {
        super.onSignInFailed(e);

        // updateSignInState changes view visibility and tint, so the work is posted to the UI
        // thread through ThreadUtils.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadFinished = true;
                updateSignInState();
            }
        });
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long score = ExtraTimeLevel.getInstance().getScore();
                // Only a positive score is submitted; a score of 0 sends nothing to the
                // leaderboard.
                if (score > 0)
                    submitScore(getString(R.string.score_leaderboard), score);

                loadFinished = true;
                updateSignInState();
            }
        });
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return TransitionType.FADE_IN_OUT;
    }

    @Override
    public Lifecycle getGame() {
        // Returns no game lifecycle for this screen.
        return null;
    }
}
