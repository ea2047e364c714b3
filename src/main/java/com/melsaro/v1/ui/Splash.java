/*
 * Configures the launch splash screen on top of A3SplashActivity. Only the initializer step is
 * turned on, while the language-pick and tutorial steps are off, and the flow ends at
 * LevelsActivity with a fade transition. The logo is animated, and the intro sound is scheduled
 * 1000 ms after the logo animation begins.
 */
package com.melsaro.v1.ui;

import android.os.Bundle;

import app.util.ThreadUtils;

import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.A3SplashActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.TutorialActivity;

public class Splash extends A3SplashActivity
{
    @Override
    public boolean shouldShowLanguagePick() {
        return false;
    }

    @Override
    public boolean shouldShowInitializer() {
        // The initializer is the only enabled pre-main step, so InitializerActivity is used and
        // the other two classes are returned but skipped.
        return true;
    }

    @Override
    public boolean shouldShowTutorial() {
        return false;
    }

    @Override
    public Class<?> getLanguagePickClass() {
        return LanguagePickActivity.class;
    }

    @Override
    public Class<?> getInitializerClass() {
        return InitializerActivity.class;
    }

    @Override
    public Class<?> getTutorialClass() {
        return TutorialActivity.class;
    }

    @Override
    public Class<?> getMainClass() {
        return LevelsActivity.class;
    }

    @Override
    protected A3Activity.TransitionType getNextTransition() {
        return TransitionType.FADE_IN_OUT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected int getBackgroundRes() {
        return 0;
    }

    @Override
    protected boolean shouldAnimateLogo() {
        return true;
    }

    @Override
    protected void animateLogoEnter() {
        // The sound is scheduled first with a 1000 ms delay, then the base implementation runs the
        // logo entry.
        ThreadUtils.runDelayed(1000, new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().playSplashIntro();
            }
        });

        super.animateLogoEnter();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }
}
