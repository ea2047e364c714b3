/*
 * Configures the base language-pick screen for this app. It gives the base class its layout, turns
 * on immersive mode and logs the screen to analytics. It also names the activities for each
 * startup step, with LevelsActivity as the main screen. Of the three shouldShow flags, only
 * shouldShowInitializer returns true, so InitializerActivity is the next step flagged from here.
 */
package com.melsaro.v2.ui;

import android.os.Bundle;

import com.melsaro.app3arabilib.views.activties.A3LanguagePickActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.ui.TutorialActivity;

public class LanguagePickActivity extends A3LanguagePickActivity {
    @Override
    public boolean shouldShowTutorial() {
        return false;
    }

    @Override
    public boolean shouldShowLanguagePick() {
        return false;
    }

    /**
     * This is the only flag here that returns true. InitializerActivity returns false for the same
     * query.
     */
    @Override
    public boolean shouldShowInitializer() {
        return true;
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
    protected int getLayoutId() {
        return R.layout.activity_language_pick;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().trackScreen(this, "LanguagePickScreen");
    }
}
