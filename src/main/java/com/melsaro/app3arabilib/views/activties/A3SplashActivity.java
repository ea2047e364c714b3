package com.melsaro.app3arabilib.views.activties;

import com.melsaro.finddiffv1.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melsaro.app3arabilib.core.AppState;
import app.util.Logger;
import app.util.ThreadUtils;

/**
 * The A3 app entry view, splash animated intro
 */
public abstract class A3SplashActivity extends A3Activity implements StartupRouter {
    //<editor-fold desc="Private helper methods">
    // this is the main navigation logic
    private void navigateNext() {
        Logger.info("A3SplashActivity.next: start");

        // Order of precedence is initializer, language pick, tutorial, then main; the later checks
        // are repeated by the initializer itself.
        if (shouldShowInitializer()) {
            Logger.info("A3SplashActivity.next: will show InitializerActivity");

            startActivityWithTransition(new Intent(this, getInitializerClass()), TransitionType.NO_ANIMATION);

            finish();

            Logger.info("A3SplashActivity.next: end");
        } else if (shouldShowLanguagePick() && !AppState.get().isLanguagePicked()) {
            Logger.info("A3SplashActivity.next: will show LanguagePickActivity");

            startActivityWithTransition(new Intent(this, getLanguagePickClass()), TransitionType.NO_ANIMATION);

            finish();
        } else if (shouldShowTutorial() && !AppState.get().isTutorialDone()) {
            Logger.info("A3SplashActivity.next: will show TutorialActivity");

            final Intent intent = new Intent(this, getTutorialClass());
            intent.putExtra("CanBeClosed", false);

            startActivityWithTransition(intent, TransitionType.NO_ANIMATION);
            finish();
        } else {
            Logger.info("A3SplashActivity.next: will show MainActivity");

            startActivityWithTransition(new Intent(this, getMainClass()), getNextTransition());
            finish();
        }
    }


    // navigates to the next activity after the given delay in seconds
    private void startDelayedNavigation(int seconds) {
        Logger.info("A3SplashActivity.performLogoEnterAnimation: startTimer, showInitializerActivity() = " + shouldShowInitializer());

        // Seconds are converted to ms; e.g. 2 gives 2000 ms after the logo animation ends.
        ThreadUtils.runDelayed(seconds * 1000, new Runnable() {
            @Override
            public void run() {
                // a splash recreated (turned) or closed meanwhile leaves the navigation to its new one
                if (isDestroyed()) return;
                navigateNext();
            }
        });
    }
    //</editor-fold>


    //<editor-fold desc="Protected methods">

    // gets the layout id to be used
    protected int getLayoutId() {
        return R.layout.activity_a3_splash;
    }


    // gets the next transition do be used when navigating to the next activity
    protected TransitionType getNextTransition() {
        return TransitionType.DEFAULT; // by default use system transition
    }


    // perform the logo enter animation
    protected void animateLogoEnter() {
        Logger.info("A3SplashActivity.performLogoEnterAnimation: start");

        // now animate the logo image with an entrance animation
        final ImageView logo = findViewById(R.id.a3_splash_logo);
        logo.setAlpha(1f);

        // Logo grows from nothing after a 1000 ms delay over 500 ms, then navigation waits another
        // 2 s, about 3.5 s in total.
        logo.setScaleX(0f);
        logo.setScaleY(0f);
        logo.setVisibility(View.VISIBLE);

        logo.animate().setDuration(500)
                .scaleX(1f).scaleY(1f)
                .setStartDelay(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Logger.info("A3SplashActivity.performLogoEnterAnimation: onAnimationEnd");

                        startDelayedNavigation(2);
                    }
                });
    }
    //</editor-fold>


    //<editor-fold desc="Overriding methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Logger.info("A3SplashActivity.onCreate: start");

        // either show the background and navigate after a delay, or play the logo animation
        if (!shouldAnimateLogo()) {
            // set the image
            final ImageView bgImage = findViewById(R.id.a3_splash_bg);
            // Only the static path sets the background and waits 3 s; the animated path does not
            // use getBackgroundRes().
            bgImage.setImageDrawable(getResources().getDrawable(getBackgroundRes()));

            startDelayedNavigation(3);
        } else {
            animateLogoEnter();
        }
    }


    // no localized context is applied in the splash activity
    @Override
    protected ContextWrapper applyLocaleContext(Context context) {
        // Returning null makes attachBaseContext use the raw context and onCreate skip the
        // resource update, so the splash keeps the system locale.
        return null;
    }
    //</editor-fold>


    //<editor-fold desc="Abstract methods">
    // gets the background resource id of the splash activity
    protected abstract int getBackgroundRes();


    // gets whether to play the logo enter animation or not
    protected boolean shouldAnimateLogo() {
        return false;
    }
    //</editor-fold>


    //<editor-fold desc="Activity life cycle">
    // disable back button
    @Override
    protected boolean canGoBack() {
        return false;
    }
    //</editor-fold>
}
