package com.melsaro.v2.spotdiff.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.Reward;
import app.ads.AdsManager;
import app.event.AdEvents;
import app.event.EventData;
import app.util.Language;
import app.util.NetworkUtils;
import app.ui.util.TextAutoSize;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.ThreadUtils;
import app.game.levels.LevelManager;
import app.game.levels.LifeManager;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.base.A3LabeledImageButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsParam;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.AppEvent;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.views.RankBadgeView;
import com.melsaro.v2.model.entities.GameLevel;
import com.melsaro.v2.ui.ShopActivity;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * this activity appears when a level's game ends (by winning or losing). it shows the following: 1) the game result
 * (win/lose) with a particle animation 2) the user rank progress and a rank up animation when the level block changes
 * 3) the rewards for the current level: hints and medals 4) various actions: next level, special level, continue,
 * replay and menu
 * */
public class GameEndActivity extends A3Activity {

	/*
	 * constants
	 */
	private static final int REQUEST_CODE_REMOVE_ADS    = 2007;

    /**
     * Both emitters are built with this duration, and the rank up stop timer also fires after it,
     * so the burst and its cleanup take the same time.
     */
    private static final int RANK_UP_EMITION_TIME       = 3000; // 3 seconds
    /**
     * Used both as the particle pool size and as the emission rate for the rank up burst.
     */
    private static final int RANK_UP_EMITION_THRESHOLD  = 50;
    /**
     * Passed as the emission rate for each of the two corner emitters when the level was won.
     */
    private static final int WIN_EMITION_THRESHOLD      = 10;
    /**
     * Lower than the win rate, so a lost level gives a sparser burst.
     */
    private static final int LOSE_EMITION_THRESHOLD     = 5;
    private static final int WIN_EMITION_TIME           = 3000;
    private static final int LOSE_EMITION_TIME          = 3000;
    /**
     * Kept short so the old badge shrinks away almost at once before the new rank scales back up.
     */
    private static final int RANK_UP_BADGE_MINIMIZE_DURATION = 100;

    /*
	 * fields
	 */
	private GameLevel level;
	private GameLevel nextLevel;
    /**
     * Read by the badge listener classes in this package, so it stays package private.
     */
    boolean won;

	// pending actions
	private int pendingAdAction;

	// emitters area
	private ConstraintLayout animationLayer;
	private View emitterTopLeft;   // emittion origin
	private View emitterTopRight;  // emittion origin

	// win/lose area
	private AppCompatTextView titleText;      // title text: win / lose message

	// remove ads button
	private ImageButton removeAdsButton;

	// action buttons
	private A3LabeledImageButton nextLevelButton;
	private A3LabeledImageButton nextSpecialLevelButton;
	private A3LabeledImageButton continueButton;     // continue
	private A3LabeledImageButton replayButton;
	private A3LabeledImageButton menuButton;
	private List<A3LabeledImageButton> visibleButtons = new ArrayList<A3LabeledImageButton>();
	/**
	 * Guards showButtons, which can be reached from several animation paths, so the fade in runs
	 * only once.
	 */
	private boolean buttonsShown;                    // flag for the buttons show animation - so we don't show it twice

	// progress area
	private ConstraintLayout progressArea;
	private TextView rankAreaTitle;           // rank area title
	/**
	 * Package private because the badge listener classes animate it directly.
	 */
	RankBadgeView rankBadge;                  // ranking badge
	private RoundCornerProgressBar rankProgressBar;
	private RelativeLayout progressEmitter;   // rankup emittor

	// rewards area
	private ConstraintLayout rewardsArea;
	private TextView rewardsTitle;
	private ImageView hintsIcon;
	private AppCompatTextView hintsText;
	private ImageView noMissMedal, // no miss medal
			noHintsMedal; // no hint medal

	// animations
	private ParticleSystem leftParticles, rightParticles;
	private ParticleSystem rankUpParticles;

	// user iteraction
	private boolean interactive;

	// data fields
	private GameLevel pendingContinueLevel;
	private GameLevel pendingSpecialLevel;
	
	// setup flag
	private boolean viewsBound;

	/*
	 * overridden base-class methods
	 */

	@Override
	public TransitionType getTransitionType() {
		return TransitionType.FADE_IN_OUT;
	}

	/**
	 * Only the shop request is handled; if ads were removed there, the remove ads button is hidden
	 * straight away.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_REMOVE_ADS:
			if (AppCore.getInstance().getStore().isAdFree())
				removeAdsButton.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_end);

		// track screen
		AnalyticsTracker.getInstance().trackScreen(this, "GameEndScreen");

		// get level manager
		LevelManager levelManager = (LevelManager) AppCore.getGameManager().getProfileManager();

		// handle passed intent (if any and make sure we have level id in it)
		final Intent intent = getIntent();
		// A missing or non positive level ID finishes with the menu result code before any view is
		// bound.
		if (intent != null && intent.hasExtra("levelId")) {
			int levelId = intent.getIntExtra("levelId", 0);
			if (levelId <= 0) {
				Logger.error("GameEndActivity.onCreate: invalid level ID");
				finishWithResult(3007);
				return;
			}

			// get the level in order to:
			// -- initialize our views
			// -- check if this level has been won
			level = (GameLevel) levelManager.getLevel(levelId);

			// if level could be found
			if (level != null) {
				// set won flag
                won = LevelManager.getInstance().isLevelWon(level);

                // log event
                if (won)
                    AppCore.getAnalytics().logEvent(AppEvent.GAME_END_WIN.getEventName(), CollectionUtils.mapOf(AnalyticsParam.LEVEL_ID, level.getOrder()));
                else
                    AppCore.getAnalytics().logEvent(AppEvent.GAME_END_LOSE.getEventName(), CollectionUtils.mapOf(AnalyticsParam.LEVEL_ID, level.getOrder()));
            }

			// initialize our views
			bindViews();
			// bindViews must run first, since this and onLanguageChanged use the bound views.
			applyTypefaces();
			onLanguageChanged();
			onCreateHook();

			// hide all buttons for now
			hideButtons();

			// start progress animation
			startProgressAnimation();
		} else { // invalid intent - no intent or not containing level ID
			Logger.error("GameEndActivity.onCreate: intent is null or doesn't have level ID");
			finishWithResult(3007);
		}
	}

	@Override
	protected boolean canGoBack() {
		return false;
	}

	/**
	 * Emitters are stopped before the base teardown so none keeps drawing on a destroyed layout.
	 */
	@Override
	protected void onDestroy() {
		// stop emiters
        stopParticles();
        stopRankUpParticles();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean shouldUseImmersiveMode() {
		return true;
	}

	@Override
	protected void onLanguageChanged() {
		super.onLanguageChanged();

		// set the correct remove ads img
		Language language = AppCore.getLanguage();
		switch (language) {
		case ARABIC:
			removeAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_noads));
			break;
		case ENGLISH:
			removeAdsButton.setImageDrawable(getResources().getDrawable(R.drawable.app_noads_en));
			break;
		default:
			break;
		}

		// apply typefaces
		applyTypefaces();
	}

	/**
	 * Ad listeners are removed together with the language listener, keeping the add and remove
	 * calls paired.
	 */
	@Override
	protected void unregisterLanguageListener() {
		super.unregisterLanguageListener();

		// unsubscribe from events
        AppEvents.bus.removeListener(AdsManager.AdEventType.INTER_AD_CLOSED, interstitialClosedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardedListener);
        AppEvents.bus.removeListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
	}

	/**
	 * Ad listeners are added together with the language listener, so the ad callbacks follow the
	 * same lifecycle.
	 */
	@Override
	protected void registerLanguageListener() {
		super.registerLanguageListener();

        // subscribe to ad events
        AppEvents.bus.addListener(AdsManager.AdEventType.INTER_AD_CLOSED, interstitialClosedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_LOADED, videoLoadedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_REWARDED, videoRewardedListener);
        AppEvents.bus.addListener(AdsManager.AdEventType.VIDEO_AD_CLOSED, videoClosedListener);
	}

	protected void applyTypefaces() {
		Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

		// win/lose
		titleText.setTypeface(typeface);

		// progress area
		rankAreaTitle.setTypeface(typeface);

		rewardsTitle.setTypeface(typeface);

		// buttons
		nextLevelButton.setTypeFace(typeface);
		nextSpecialLevelButton.setTypeFace(typeface);
		continueButton.setTypeFace(typeface);
		replayButton.setTypeFace(typeface);
		menuButton.setTypeFace(typeface);
		// Hint counts use the English typeface whatever the app language is.
		hintsText.setTypeface(FontManager.getInstance().getTypeface(this, Language.ENGLISH));
	}

	/*
	 * methods
	 */
	private void bindViews() {

		// don't bind views twice
		if (viewsBound)
			return;
		
		// bind emitter views
		animationLayer = findViewById(R.id.app_game_end_animation_layer);
		emitterTopLeft = findViewById(R.id.app_game_end_emiter_top_left);
		emitterTopRight = findViewById(R.id.app_game_end_emiter_top_right);

		// bind win/lose area
		titleText = (AppCompatTextView) findViewById(R.id.app_game_end_title);
		// Sets auto size steps on the title so long win or lose messages fit.
		TextAutoSize.setAutoSizeSteps(titleText, 40);

		// bind remove ads button
		removeAdsButton = (ImageButton) findViewById(R.id.app_game_end_removeads);
		// Clicks go through helper.canClick and then onRemoveAdsClick, which also needs the
		// interactive flag.
		removeAdsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle click only once
				if (!helper.canClick())
					return;

				onRemoveAdsClick();
			}
		});

		// hide remove ads button if the user paid for it
		if (AppCore.getInstance().getStore().isAdFree())
			removeAdsButton.setVisibility(View.GONE);

		// bind progress area
		progressArea = findViewById(R.id.app_game_end_progress_area);
		rankAreaTitle = (TextView) findViewById(R.id.app_game_end_progress_rank_area_title);
		rankBadge = (RankBadgeView) findViewById(R.id.app_game_end_progress_current_rank_badge);
		rankProgressBar = (RoundCornerProgressBar) findViewById(R.id.app_game_end_progress_rank_progress);
		progressEmitter = findViewById(R.id.app_game_end_progress_emitter);

		// bind rewards area
		rewardsArea = findViewById(R.id.app_game_end_progress_rewards_area);
		rewardsTitle = (TextView) findViewById(R.id.app_game_end_progress_rewards_area_title);
		hintsIcon = (ImageView) findViewById(R.id.app_game_end_reward_hints_icon);
		hintsText = (AppCompatTextView) findViewById(R.id.app_game_end_reward_hints_text);
		noMissMedal = (ImageView) findViewById(R.id.app_game_end_reward_no_miss_medal);
		noHintsMedal = (ImageView) findViewById(R.id.app_game_end_reward_no_hints_medal);

		// bind next level button
		nextLevelButton = (A3LabeledImageButton) findViewById(R.id.app_game_end_next_level);
		nextLevelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle click only once
				if (!helper.canClick())
					return;

				onNextLevelClick();
			}
		});

		// bind next special level button
		nextSpecialLevelButton = (A3LabeledImageButton) findViewById(R.id.app_game_end_next_special_level);
		nextSpecialLevelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle click only once
				if (!helper.canClick())
					return;

				onNextSpecialLevelClick();
			}
		});

		// bind continue button
		continueButton = (A3LabeledImageButton) findViewById(R.id.app_game_end_continue_level);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle click only once
				if (!helper.canClick())
					return;

				onContinueClick();
			}
		});

		// bind replay button
		replayButton = (A3LabeledImageButton) findViewById(R.id.app_game_end_replay_level);
		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle click only once
				if (!helper.canClick())
					return;

				onReplayClick();
			}
		});

		// bind menu button
		menuButton = (A3LabeledImageButton) findViewById(R.id.app_game_end_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// handle click only once
				if (!helper.canClick())
					return;

				onMenuClick();
			}
		});

		// check if a video ad is available
        boolean videoAvailable = AppCore.getInstance().getAds().isVideoAdReady();

		// setup win / lose buttons & area
		if (won) { // win

			// play win sound
			ThreadUtils.runDelayed(500, new Runnable() {
				@Override
				public void run() {
					SoundManager.getInstance().playLevelWin(); // play win sound
				}
			});

			// setup views and bottons
			titleText.setText(R.string.app_game_end_title_win); // win msg
			// Order in visibleButtons is the order in which they are faded in.
			visibleButtons.add(menuButton);
			visibleButtons.add(nextLevelButton); // next level
			replayButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);

			// check the next levels if it's special
			nextLevel = LevelManager.getInstance().getNextLevel(false);
			if (nextLevel == null || !nextLevel.isSpecial()) {
				nextSpecialLevelButton.setVisibility(View.GONE);
			} else {
				nextSpecialLevelButton.setVisibility(View.VISIBLE);
				visibleButtons.add(nextSpecialLevelButton);
			}
		} else { // lose
			SoundManager.getInstance().playLevelLose(); // play lose sound

			// setup views
			titleText.setText(R.string.app_game_end_title_lose); // lose msg
			titleText.setTextColor(getResources().getColor(R.color.app_game_end_title_lose));
			visibleButtons.add(menuButton);
			visibleButtons.add(replayButton);
			nextLevelButton.setVisibility(View.GONE);
			nextSpecialLevelButton.setVisibility(View.GONE);
			// Continue is offered only if a rewarded video is ready at bind time.
			if (videoAvailable) { // video is ready to show
				continueButton.setVisibility(View.VISIBLE);
				visibleButtons.add(continueButton);
			} else {
				continueButton.setVisibility(View.GONE);
			}
		}

		// remove "continue" button if the user bought the no ads option
		if (AppCore.getInstance().getStore().isAdFree()) {
			continueButton.setVisibility(View.GONE);
			visibleButtons.remove(continueButton);
		}

		// mark views as bound
		viewsBound = true;
	}

	/**
	 * on create hook
	 */
	private void onCreateHook() {

	}

	private void startProgressAnimation() {
		// don't show the progress area
		progressArea.setAlpha(0f);

		// The one second delay lets the title show before progress and particles begin.
		ThreadUtils.runDelayed(1000, new Runnable() {
            public void run() {
                updateProgress();

                // start the particles
                if (won)
                    startParticles(R.drawable.app_win_particle1, R.drawable.app_win_particle2, WIN_EMITION_THRESHOLD);
                else
                    startParticles(R.drawable.app_lose_particle1, R.drawable.app_lose_particle2, LOSE_EMITION_THRESHOLD);
            }
        });
	}

	private void updateProgress() {
		// if there wasn't a level, show the menu buttons and don't do anything
		if (level == null) {
			showButtons();
			return; // no progress will show here
		}

		// collect progress measures
        final int currentBlock = LifeManager.getInstance().getCurrentBlock();          // current level block
        final int totalBlock = LifeManager.getInstance().getTotalBlock();         // new level block

        final int cachedPercent = LifeManager.getInstance().getCachedPercent();   // cached success ratio
        int progressPercent = LifeManager.getInstance().getProgressPercent();             // current success ratio

        // if the user passed this block, make sure we show it in full
        if (progressPercent >= 100)
            progressPercent = 100;

        // Captured as final so the progress and animation listeners can compare against it.
        final int targetPercent = progressPercent;

		// more rank details
		rankProgressBar.setProgress(cachedPercent);
        rankProgressBar.setSecondaryProgress(cachedPercent);

		// setup progress bar animation
        rankProgressBar.enableAnimation();
        rankProgressBar.setAnimationSpeedScale(3f);

		// setup rank badge
        rankBadge.setRankState(currentBlock, won, false);

		// initialize rewards
		updateRewards();

		// if user didn't win - no progress
		if (!won) { // fade in badge and call "showRewardsThenButtons" when done
            rankProgressBar.setVisibility(View.INVISIBLE);
			rankAreaTitle.setVisibility(View.INVISIBLE);
            rankBadge.setScaleX(0);
            rankBadge.setScaleY(0);

			// fade in the progress area
            progressArea.animate().alpha(1.0f).setDuration(300).setListener(new BadgeScaleUpListener(this, totalBlock));
		}

		// if user won
		else {
			// wait for the progress animation to end. in case we got a level
			// block change, a badge will pop up
            rankProgressBar.setOnProgressChangedListener(new BaseRoundCornerProgressBar.OnProgressChangedListener() {

				@Override
				public void onProgressChanged(View v, float newProgress, boolean anim, boolean touch) {
					// if the progress animation has ended
					if (newProgress == targetPercent) {
						// A changed block plays the rank up sequence, which shows rewards and
						// buttons when it ends.
						if (currentBlock != totalBlock) { // level block changed - animate the badge out
							animateBadgeOut(totalBlock);
						}

						// level block didn't change
						// show rewards then show buttons
						else
							showRewardsThenButtons();
					}
				}
			});

			// fade in the progress area and setup the progress bar animation
			long duration = 1000L;
            progressArea.animate().alpha(1.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					// set progress
                    rankProgressBar.setSecondaryProgress(targetPercent);

					// play progress sound
					if (targetPercent != cachedPercent) {
						SoundManager.getInstance().playProgress();
					}
				}
			});
		}
	}

	/**
	 * plays the new rank badge animation
	 */
	final void playRankBadgeAnimation() {
		Animator rankBagdeAnimator = AnimatorInflater.loadAnimator(this, R.animator.app_new_rank_badge_animation);
		rankBagdeAnimator.setTarget(rankBadge);
		rankBagdeAnimator.start();
	}

	/**
	 * Emits from the progress emitter view over the progress area, then stops itself after the
	 * emission time.
	 */
	final void startRankUpParticles() {
		// set the emitter
		rankUpParticles = new ParticleSystem(progressArea, RANK_UP_EMITION_THRESHOLD, getResources().getDrawable(R.drawable.app_rank_up_particle), RANK_UP_EMITION_TIME);

		// set emitter configuration
		rankUpParticles.setSpeedRange(0.1f, 0.15f);
		rankUpParticles.setRotationSpeedRange(90.0f, 180.0f);
		rankUpParticles.setInitialRotationRange(0, 360);

		// set rank up emission area
		rankUpParticles.emit(progressEmitter, RANK_UP_EMITION_THRESHOLD);

		// set stop timer
		ThreadUtils.runDelayed(RANK_UP_EMITION_TIME, new Runnable() {
			@Override
			public void run() {
				stopRankUpParticles();
			}
		});
	}

	/**
	 * img1 and img2 are drawn by the left and right corner emitters, whatever the result.
	 */
	private void startParticles(int img1, int img2, int threshold) {
		// set emitters and emmit particles
		leftParticles = new ParticleSystem(animationLayer, 50, getResources().getDrawable(img1), WIN_EMITION_TIME);
		leftParticles.setAcceleration(0.00005f, 90);
		leftParticles.setSpeedByComponentsRange(0, 0, 0.05f, 0.08f);
		leftParticles.setFadeOut(200, new AccelerateInterpolator());
		leftParticles.setRotationSpeedRange(0.0f, 360.0f);
		leftParticles.emitWithGravity(emitterTopLeft, 80, threshold);

		rightParticles = new ParticleSystem(animationLayer, 50, getResources().getDrawable(img2), LOSE_EMITION_TIME);
		rightParticles.setAcceleration(0.00005f, 90);
		rightParticles.setSpeedByComponentsRange(0, 0, 0.05f, 0.08f);
		rightParticles.setFadeOut(200, new AccelerateInterpolator());
		rightParticles.setRotationSpeedRange(0.0f, 360.0f);
		rightParticles.emitWithGravity(emitterTopRight, 80, threshold);
	}

	/**
	 * stops the particle emitters
	 */
	private void stopParticles() {
		// Each emitter is nulled after stopping so a second call, such as from onDestroy, does
		// nothing.
		if (leftParticles != null) {
			leftParticles.stopEmitting();
			leftParticles.cancel();
			leftParticles = null;
		}

		if (rightParticles != null) {
			rightParticles.stopEmitting();
			rightParticles.cancel();
			rightParticles = null;
		}
	}

	/**
	 * stops the rankup particle emitters
	 */
	private void stopRankUpParticles() {
		if (rankUpParticles != null) {
			rankUpParticles.stopEmitting();
			rankUpParticles.cancel();
			rankUpParticles = null;
		}
	}

	/**
	 * Medal and reward visibility is set here while the area stays transparent until
	 * showRewardsThenButtons.
	 */
	private void updateRewards() {
		// calculate total rewards
        int totalHints = level.getSpecialLevelRewardHints(true) + level.getRankUpRewardHints(true);

		// update hints text
		hintsText.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.app_game_end_reward_hints), totalHints));

		// update hints text size
		TextAutoSize.setAutoSizeFromText(hintsText);

		// detect medals
		boolean medalNoMiss = !level.hasMisses();
		boolean medalNoHints = !level.hasHints();

		// Cleared after the text is set, so the text still shows the count while the visibility
		// checks below see zero.
		if (AppCore.getInstance().getStore().isVip()) // hint rewards are disabled
			totalHints = 0; // clear hints

		// if no rewards - hide the rewards area
		if (totalHints == 0 && !medalNoHints && !medalNoMiss) {
			rewardsArea.setVisibility(View.INVISIBLE); // hide rewards area
		}

		// if the user didn't win, don't show the rewards area
		if (!won)
			rewardsArea.setVisibility(View.INVISIBLE);

		// hide the reward area -- it is faded in later
		rewardsArea.setAlpha(0f);

		// display hints if we have rewards
		if (totalHints == 0) {
			hintsIcon.setVisibility(View.INVISIBLE); // hide hints icon
			hintsText.setVisibility(View.INVISIBLE);// hide hint text
		}

		// display medals
		if (medalNoMiss) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                noMissMedal.setImageDrawable(getDrawable(R.drawable.app_medal_no_misses));
            else
                noMissMedal.setImageDrawable(getResources().getDrawable(R.drawable.app_medal_no_misses));
        } else {
		    // show an inactive medal
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				noMissMedal.setImageDrawable(getDrawable(R.drawable.app_medal_no_misses_inactive));
			else
				noMissMedal.setImageDrawable(getResources().getDrawable(R.drawable.app_medal_no_misses_inactive));
        }

		if (medalNoHints) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				noHintsMedal.setImageDrawable(getDrawable(R.drawable.app_medal_no_hints));
			else
				noHintsMedal.setImageDrawable(getResources().getDrawable(R.drawable.app_medal_no_hints));
        } else {
            // show an inactive medal
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                noHintsMedal.setImageDrawable(getDrawable(R.drawable.app_medal_no_hints_inactive));
            else
                noHintsMedal.setImageDrawable(getResources().getDrawable(R.drawable.app_medal_no_hints_inactive));
        }
	}

	/**
	 * Repeats the reward test from updateRewards; a loss or no rewards skips straight to the
	 * buttons.
	 */
	final void showRewardsThenButtons() {
		// check if we have rewards
		boolean freeUser = AppCore.getInstance().getStore().isVip();

		boolean medalNoMiss = !level.hasMisses();
		boolean medalNoHints = !level.hasHints();
        int totalHints = level.getSpecialLevelRewardHints(true) + level.getRankUpRewardHints(true);
		if (freeUser)
			totalHints = 0;

		// check if there're rewards
		if (totalHints == 0 && !medalNoMiss && !medalNoHints || !won) { // no rewards
			showButtons(); // show the buttons immediately
			return; // don' show the rewards area
		}

		long duration = 1000L;
		rewardsArea.animate().alpha(1.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// show the buttons
				showButtons();
			}
		});
	}

	/**
	 * hides all buttons
	 */
	private void hideButtons() {
		// don't hide empty buttons list
		if (CollectionUtils.isEmpty(visibleButtons))
			return;

		// hide all buttons
		for (A3LabeledImageButton button : visibleButtons)
			button.setAlpha(0f);

		// reset buttons shown flag
		buttonsShown = false;

		// reset interactive flag
		interactive = false;
	}

	/**
	 * An empty list leaves buttonsShown and interactive false, so every click handler stays
	 * ignored.
	 */
	private void showButtons() {
		// don't show empty buttons list
		if (CollectionUtils.isEmpty(visibleButtons))
			return;

		// don't show the buttons twice
		if (buttonsShown)
			return;

		// fade in buttons
		for (A3LabeledImageButton button : visibleButtons) {
			button.setAlpha(0f);
			button.animate().alpha(1.0f).setDuration(500);
		}

		// update buttons shown flag
		buttonsShown = true;

		// update interactive flag
		interactive = true;
	}

	/**
	 * The argument is the new block, shown on the badge once it scales back up.
	 */
	private void animateBadgeOut(int newBlock) {

		// scale down the current rank badge
		SoundManager.getInstance().playRightCrowdSoft();
		rankBadge.hideRankText();

		rankBadge.animate().scaleX(0).scaleY(0).setDuration(RANK_UP_BADGE_MINIMIZE_DURATION).setListener(new RankUpBadgeListener(this, newBlock));
	}

	private void onContinueClick() {
		// don't handle clicks when the buttons are hidden
		if (!interactive)
			return;

		// play button click sound
		SoundManager.getInstance().playButtons();

		// open the video
		openContinueLevel();
	}

	private void onNextLevelClick() {
		// don't handle clicks when the buttons are hidden
		if (!interactive)
			return;

		// play button click sound
		SoundManager.getInstance().playButtons();

		// check if there's an ad to show
		if (AppCore.getInstance().getAds().canShowInterstitialAd()) { // show ad and finish with "NEXT_LEVEL" when ad closes
			// 1 means next level once the interstitial closes.
			pendingAdAction = 1;
			AppCore.getInstance().getAds().showInterstitialAd();
		} else { // finish with 'NEXT_LEVEL' result
			finishWithResult(3005);
		}
	}

	private void onNextSpecialLevelClick() {
		// don't handle clicks when the buttons are hidden
		if (!interactive)
			return;

		// play button click sound
		SoundManager.getInstance().playButtons();

		if (nextLevel == null)
			return; // ignore this click

		// open the special level
		openSpecialLevel(nextLevel.getOrder());
	}

	private void onReplayClick() {
		// don't handle clicks when the buttons are hidden
		if (!interactive)
			return;

		// play button click sound
		SoundManager.getInstance().playButtons();

		// check if we have ads to show
		if (AppCore.getInstance().getAds().canShowInterstitialAd()) { // show replay level ad
			// 2 means replay once the interstitial closes.
			pendingAdAction = 2;
			AppCore.getInstance().getAds().showInterstitialAd();
		} else { // no ads to show - replay level
			finishWithResult(3008);
		}
	}

	private void onMenuClick() {
		// don't handle clicks when the buttons are hidden
		if (!interactive)
			return;

		// play button click sound
		SoundManager.getInstance().playButtons();

		// return with Menu
		finishWithResult(3007);
	}

	/**
	 * opens the continue level video; the result is sent once the video ad is closed
	 *
	 * **NOTE** - if the user pressed the NoAds button, this will bypass the video and finish with result
	 */
	public void openContinueLevel() {
		// check if user has removed ads
		if (AppCore.getInstance().getStore().isAdFree()) { // proceed to finish with Continue
			setContinueLevel(level.getOrder());
			returnWithContinueLevel();
		}

		// show video
		else if (AppCore.getInstance().getAds().isVideoAdReady()) { // the result is sent from the video ad events
            // The level order rides in the ad payload, so the rewarded listener knows which level
            // to continue.
            AppCore.getInstance().getAds().showVideoAd(new Reward(CollectionUtils.mapOf("GameView_ContinueLevelId", level.getOrder())));
        } else {
			showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
		}
	}

	/**
	 * opens a special level as a reward, after a video ad unless the user removed ads
	 *
	 * @param specialLevelId the level id for the special level reward
	 */
	public void openSpecialLevel(int specialLevelId) {
		// check if user has removed ads
		if (AppCore.getInstance().getStore().isAdFree()) { // proceed to finish with special level
			setSpecialLevel(specialLevelId);
			returnWithSpecialLevel();
		}

		// show video
        else if (AppCore.getInstance().getAds().isVideoAdReady()) { // the result is sent from the video ad events
            // The payload key tells the rewarded listener this video was for a special level.
            AppCore.getInstance().getAds().showVideoAd(new Reward(CollectionUtils.mapOf("GameView_SpecialLevelId", specialLevelId)));
        } else {
			showToast(getResources().getString(R.string.app_video_ad_unavailable), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Restores the level backup before returning it, then clears the pending level so it returns
	 * only once.
	 */
	private void returnWithContinueLevel() {
		// make sure we have pending continue level
		if (pendingContinueLevel == null)
			return;

		// restore pending continue level
		LevelManager.getInstance().restoreBackup(pendingContinueLevel);

		// create data intent
		Intent data = new Intent();
		data.putExtra("levelId", pendingContinueLevel.getOrder());

		// clear pending continue level
		pendingContinueLevel = null;

		// return with continue result
		finishWithResultIntent(3009, data);
	}

	/**
	 * Clears the pending level before finishing so a repeated close event does nothing.
	 */
	private void returnWithSpecialLevel() {
		// make sure we have pending special level
		if (pendingSpecialLevel == null)
			return;

		// create data intent
		Intent data = new Intent();
		data.putExtra("levelId", pendingSpecialLevel.getOrder());

		// clear pending special level
		pendingSpecialLevel = null;

		// return with special level result
		finishWithResultIntent(3006, data);
	}

	/**
	 * Needs network because the shop is opened only when a connection is available.
	 */
	private void onRemoveAdsClick() {
		// don't handle clicks when the buttons are hidden
		if (!interactive)
			return;

		// play button click sound
		SoundManager.getInstance().playButtons();

		// if there is no network available - notify the user and return
		if (!NetworkUtils.isOnline(this)) {
			showToast(getResources().getString(R.string.a3_network_unavailable), Toast.LENGTH_LONG);
			return;
		}

		// open shop
		Intent intent = new Intent(this, ShopActivity.class);

		// start shop activity for result
		startActivityForResultWithTransition(intent, REQUEST_CODE_REMOVE_ADS, TransitionType.FADE_IN_OUT);
	}

	/**
	 * save pending continue level to restore it when returning with continue
	 * result
	 */
	private void setContinueLevel(int levelId) {
		// save the continue level
		pendingContinueLevel = (GameLevel) LevelManager.getInstance().getLevel(levelId);
	}

	private void setSpecialLevel(int specialLevelId) {
		// save the special level data
		pendingSpecialLevel = (GameLevel) LevelManager.getInstance().getLevel(specialLevelId);

		// make sure we have level to open
		if (pendingSpecialLevel == null)
			return;

		// prepare the special level before opening it
		LevelManager.getInstance().unlockSpecialLevel(specialLevelId);
	}

	// layout listener: starts the progress animation once and removes itself
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Posted so the animation starts after the current layout pass; the listener removes
			// itself so it runs once.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startProgressAnimation();
					animationLayer.removeOnLayoutChangeListener(layoutChangeListener);
				}
			});
		}
	};

	// ad events
    private AdEvents.AdEventListener interstitialClosedListener = new AdEvents.AdEventListener() {
		@Override
		public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
			// ensure views are bound to the UI thread
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// determine the pending action and return the result
					if (pendingAdAction == 1) { // NEXT_LEVEL
						finishWithResult(3005);
					} else if (pendingAdAction == 2) { // REPLAY_LEVEL
						finishWithResult(3008);
					}
				}
			});

			return false; // should not unsubscribe
		}
	};

    private AdEvents.AdEventListener videoLoadedListener = new AdEvents.AdEventListener() {
		@Override
		public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
			// ensure views are bound to the UI thread
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() { }
			});

			return false; // should not unsubscribe
		}
	};

	private AdEvents.AdEventListener videoRewardedListener = new AdEvents.AdEventListener() {
		@Override
		public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
			// use the main thread handler
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// get reward data
					final AdsManager.RewardedEvent rewardEvent = (AdsManager.RewardedEvent) data;
					if (rewardEvent == null || rewardEvent.getReward() == null)
						return;

					/** handle rewards **/
					// find what kind of rewarding data we got (if any)
					if (rewardEvent.getReward().has("GameView_SpecialLevelId")) {
                        int specialLevelId = (int) rewardEvent.getReward().get("GameView_SpecialLevelId");
						setSpecialLevel(specialLevelId);
					}

					else if (rewardEvent.getReward().has("GameView_ContinueLevelId")) {
						int continueLevelId = (int) rewardEvent.getReward().get("GameView_ContinueLevelId");
						setContinueLevel(continueLevelId);
					}

				}
			});

			return false; // should not unsubscribe
		}
	};

	private AdEvents.AdEventListener videoClosedListener = new AdEvents.AdEventListener() {
		@Override
		public boolean onEvent(Object sender, AdEvents.EventKey key, EventData data) {
			// use the main thread handler
			ThreadUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// send appropiate close result
					if (pendingSpecialLevel != null)
						returnWithSpecialLevel();
					else if (pendingContinueLevel != null)
						returnWithContinueLevel();
				}
			});

			return false; // should not unsubscribe
		}
	};
}
