/*
 * Runs the language choice screen. Once the layout is measured, the logo slides toward the top of
 * the screen, then the controls fade in with one button for Arabic and one for English. A pick is
 * recorded in app state and the language manager. The activity then opens the tutorial (if it is
 * wanted and not yet done) or the main screen, both with a fade, and finishes itself. A layout
 * without a logo shows the controls at once, and back is always refused.
 */
package com.melsaro.app3arabilib.views.activties;

import com.melsaro.finddiffv1.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.Language;
import com.melsaro.app3arabilib.core.AppState;
import app.ui.util.DensityUtils;
import app.ui.util.DisplayUtil;

import com.melsaro.app3arabilib.core.AppCore;

/**
 * The A3 app language pick activity
 */
public abstract class A3LanguagePickActivity extends A3Activity implements StartupRouter {
    //<editor-fold desc="Private helper methods">
    private void navigateAfterPick() {
        // The tutorial gets "CanBeClosed" false, so its canGoBack() refuses back during this first
        // run.
        if (shouldShowTutorial() && !AppState.get().isTutorialDone()) {
            final Intent intent = new Intent(this, getTutorialClass());
            intent.putExtra("CanBeClosed", false);

            startActivityWithTransition(intent, TransitionType.FADE_IN_OUT);
            // Finishing after the start takes this screen off the back stack, so back from the
            // next screen cannot return to the pick.
            finish();
        } else {
            startActivityWithTransition(new Intent(this, getMainClass()), TransitionType.FADE_IN_OUT);
            finish();
        }
    }
    //</editor-fold>


    //<editor-fold desc="Protected methods">
    // animates the logo up
    protected void animateLogoUp() {
        // This must run after layout: logo.getHeight() below is 0 until the view has been
        // measured.
        final int height = DisplayUtil.getScreenHeight(this);

        // animate the logo for 500 ms with 500 ms delay
        final ImageView logo = findViewById(R.id.a3_language_pick_logo);

        // hide the controls until the logo is in place
        final ConstraintLayout controlsContainer =
                findViewById(R.id.a3_language_pick_controls_container);

        // The controls stay invisible while the logo moves; showControls() fades them in once the
        // move ends.
        controlsContainer.setAlpha(0f);

        // The shift is negative, which moves the logo up. Example: a 2000 px screen with a 200 px
        // logo gives -(1000 - 100) + 8 dp, so -900 px plus 8 dp.
        final float translationY =
                -(height / 2f - logo.getHeight() / 2f) +
                        DensityUtils.dpToPx(8f);

        // translate - y axis
        logo.animate()
                .translationY(translationY)
                .setStartDelay(500)
                .setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // show the controls - animate it
                showControls();
            }
        });
    }


    // shows the logo presentation controls
    protected void showControls() {
        final ConstraintLayout controlsContainer =
                findViewById(R.id.a3_language_pick_controls_container);

        // animate the controls - fade in
        controlsContainer.setAlpha(0f);
        // Alpha is set to 0 again because the no-logo path in onCreate calls this method directly,
        // without the earlier reset.
        controlsContainer.setVisibility(View.VISIBLE);
        controlsContainer.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Sets the final alpha explicitly, so the controls end fully opaque.
                controlsContainer.setAlpha(1f);
            }
        });

        final TextView titleTextView = findViewById(R.id.a3_language_pick_title);
        titleTextView.setTypeface(AppCore.getInstance().getFonts().getTitleTypeface(this));

        // handle the arabic button event
        final Button arabicButton = findViewById(R.id.a3_language_pick_arabic);
        arabicButton.setTypeface(AppCore.getInstance().getFonts().getTypeface(this, Language.ARABIC));
        arabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click guard blocks repeated taps, so a quick second tap cannot pick a
                // language or navigate twice.
                if (!isNavigationAllowed()) return;
                onLanguageSelected(Language.ARABIC);
            }
        });

        // handle the english button event
        final Button englishButton = findViewById(R.id.a3_language_pick_english);
        englishButton.setTypeface(AppCore.getInstance().getFonts().getTypeface(this, Language.ENGLISH));
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed()) return;
                onLanguageSelected(Language.ENGLISH);
            }
        });
    }
    //</editor-fold>


    //<editor-fold desc="Overriding methods">
    // when a language has been picked so handle it
    protected void onLanguageSelected(Language language) {
        // The picked flag is saved before navigation, so the splash and initializer routes skip
        // this screen from then on.
        AppState.get().setLanguagePicked(true);
        AppCore.getInstance().getLanguageManager().onLanguagePicked();
        AppCore.setLanguage(language);

        navigateAfterPick();
    }
    //</editor-fold>


    //<editor-fold desc="Abstract methods">
    // gets the layout id of the activity
    protected abstract int getLayoutId();
    //</editor-fold>


    //<editor-fold desc="Activity life cycle">
    // disable back button
    @Override
    protected boolean canGoBack() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // the initial state of the logo and controls
        final ImageView logo = findViewById(R.id.a3_language_pick_logo);

        // With no logo in the layout there is nothing to animate, so the controls are shown
        // straight away.
        if (logo == null) {
            showControls();
            return;
        }

        // The listener removes itself on its first call, so the logo animation runs only once.
        // Older API levels need the deprecated removal method.
        logo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    logo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else // noinspection deprecation
                {
                    logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                animateLogoUp();
            }
        });
    }
    //</editor-fold>
}
