/*
 * Configures the base startup screen: its layout, welcome text, text color, an empty background
 * resource and immersive mode. It names the screens used for language picking, initializing,
 * tutorial and the main levels list, and its flags turn off the tutorial and language pick while
 * keeping the initializer. Around initialization it swaps a loading text view between a loading
 * message and a blank, posting each change through ThreadUtils.runOnUiThread, since Android views
 * may only be changed on the main thread.
 */
package com.melsaro.v1.ui;

import android.os.Bundle;
import android.widget.TextView;

import app.util.ThreadUtils;

import com.melsaro.app3arabilib.views.activties.A3InitializerActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.ui.TutorialActivity;

public class InitializerActivity extends A3InitializerActivity {

    @Override
    protected void onInitialized() {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView loadingText = (TextView)findViewById(R.id.a3_initializer_text);
                // Replaces the loading message with a single space once initialization is reported
                // done.
                loadingText.setText(" ");
            }
        });

    }

    @Override
    protected void onBeforeInitialize() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView loadingText = (TextView)findViewById(R.id.a3_initializer_text);
                // Shows the loading string before initialization begins; onInitialized later
                // overwrites it.
                loadingText.setText(getString(R.string.initialize_loading));
            }
        });

    }

    @Override
    protected int getBackgroundRes() {
        // 0 is Android's null resource id, so no background resource is named here.
        return 0;
    }

    @Override
    protected String getWelcomeText() {
        return getString(R.string.initialize_wellcome);
    }

    @Override
    protected int getTextColor() {
        // Returns a color resource id, not a resolved color value.
        return R.color.app_exit_text;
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
        // LevelsActivity is the main screen named for after startup.
        return LevelsActivity.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_initializer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the screen under "InitializerScreen" after the base onCreate has run.
        AnalyticsTracker.getInstance().trackScreen(this, "InitializerScreen");
    }

    @Override
    public boolean shouldShowTutorial() {
        // Tutorial and language pick are both turned off here, while the initializer stays on.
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
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

}
