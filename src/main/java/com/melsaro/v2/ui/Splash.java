/*
 * Sets up the launch splash for the A3SplashActivity base: its layout, a background resource of 0,
 * an animated logo, immersive mode and a fade transition to the next screen. The hooks return
 * false for the tutorial and language pick and true for the initializer, and name
 * InitializerActivity as the initializer and LevelsActivity as the main screen.
 */
package com.melsaro.v2.ui;

import android.os.Bundle;

import app.util.ThreadUtils;

import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.A3SplashActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.TutorialActivity;

public class Splash extends A3SplashActivity {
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
    protected A3Activity.TransitionType getNextTransition() {
        return A3Activity.TransitionType.FADE_IN_OUT;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    public boolean shouldShowTutorial() {
        return false;
    }

    @Override
    public boolean shouldShowLanguagePick() {
        return false;
    }

    @Override
    public boolean shouldShowInitializer() {
        return true;
    }

    @Override
    public Class<?> getLanguagePickClass() {
        return LanguagePickActivity.class;
    }

    @Override
    public Class<?> getTutorialClass() {
        return TutorialActivity.class;
    }

    @Override
    public Class<?> getMainClass() {
        // LAUNCH MAIN ACTIVITY
        return LevelsActivity.class;
    }

    @Override
    protected void animateLogoEnter() {
        // The intro sound is scheduled 1000 ms ahead before the base logo animation starts, so it
        // plays while that animation is already running.
        ThreadUtils.runDelayed(1000, new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().playSplashIntro();
            }
        });
        super.animateLogoEnter();
    }

    @Override
    public Class<?> getInitializerClass() {
        return InitializerActivity.class;
    }
}
