/*
 * Configures the base language-pick screen with its layout and immersive mode, and logs it as
 * "LanguagePickScreen" in onCreate. It names the same four screens and sets the same three flags
 * as the initializer screen, so both screens agree on routing: tutorial and language pick off,
 * initializer on, LevelsActivity as the main screen.
 */
package com.melsaro.v1.ui;

import android.os.Bundle;

import com.melsaro.app3arabilib.views.activties.A3LanguagePickActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.ui.TutorialActivity;

public class LanguagePickActivity extends A3LanguagePickActivity {


    @Override
    public Class<?> getLanguagePickClass() {
        // Names itself as the language-pick screen, the same class the initializer screen names.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.getInstance().trackScreen(this, "LanguagePickScreen");
    }

    @Override
    public boolean shouldShowTutorial() {
        return false;
    }

    @Override
    public boolean shouldShowLanguagePick() {
        // Kept false to match the initializer screen's flag.
        return false;
    }

    @Override
    public boolean shouldShowInitializer() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language_pick;
    }

}
