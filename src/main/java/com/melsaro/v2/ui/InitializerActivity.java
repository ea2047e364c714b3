/*
 * Shows the loading screen while the base initializer does its setup. It supplies the layout, the
 * welcome text and the text colour, and asks for no background. Before setup starts, it shows the
 * progress bar and a loading message. When setup ends, it hides the bar and clears the message. It
 * answers false to every shouldShow query and names the activity for each startup step, with
 * LevelsActivity as the main screen.
 */
package com.melsaro.v2.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.ThreadUtils;

import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;
import com.melsaro.app3arabilib.views.activties.A3InitializerActivity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.ui.TutorialActivity;

public class InitializerActivity extends A3InitializerActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_initializer;
    }

    @Override
    protected int getBackgroundRes() {
        // 0 is never a valid Android resource id, so this returns no background drawable.
        return 0;
    }

    @Override
    protected int getTextColor() {
        return R.color.app_exit_text;
    }

    @Override
    protected String getWelcomeText() {
        return getString(R.string.initialize_wellcome);
    }

    @Override
    protected void onBeforeInitialize() {
        // The view changes are posted through ThreadUtils.runOnUiThread, so they run on the UI
        // thread whichever thread calls this hook.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IndeterminateCenteredRoundCornerProgressBar progressBar = (IndeterminateCenteredRoundCornerProgressBar) findViewById(R.id.a3_initializer_progress);
                progressBar.setVisibility(View.VISIBLE);

                TextView textView = (TextView) findViewById(R.id.a3_initializer_text);
                textView.setText(getString(R.string.initialize_loading));
            }
        });
    }

    @Override
    protected void onInitialized() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IndeterminateCenteredRoundCornerProgressBar progressBar = (IndeterminateCenteredRoundCornerProgressBar) findViewById(R.id.a3_initializer_progress);
                // INVISIBLE hides the bar but keeps its space in the layout, so the views around
                // it do not move.
                progressBar.setVisibility(View.INVISIBLE);

                TextView textView = (TextView) findViewById(R.id.a3_initializer_text);
                // The loading message is replaced with a single space.
                textView.setText(" ");
            }
        });
    }

    /**
     * All three flags return false, so from this screen the base class is not asked to show a
     * tutorial, a language pick or the initializer.
     */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance().trackScreen(this, "InitializerScreen");
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

}
