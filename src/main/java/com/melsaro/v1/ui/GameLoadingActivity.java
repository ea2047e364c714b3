/*
 * Configures the base game-loading screen: it supplies the progress bar, the layout, a
 * no-animation transition and immersive mode, and in onCreate it hides two bars and applies the
 * app typeface to three text views. The result code from the last activity result is kept in a
 * field and handed back when loading completes, so onActivityResult must run before
 * onLoadingComplete for a real code to be forwarded.
 */
package com.melsaro.v1.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.activties.game.A3GameLoadingActivity;
import com.melsaro.finddiffv1.R;

public class GameLoadingActivity extends A3GameLoadingActivity {

    /**
     * Last result code received in onActivityResult; stays at Java's default 0, which equals
     * Activity.RESULT_CANCELED, if no result arrived.
     */
    private int resultCode;


    @Override
    protected ProgressBar getProgressBar() {
        // Looked up on every call rather than cached, so it depends on the layout from getLayoutId
        // already being set.
        return (ProgressBar)findViewById(R.id.tf_loading_progress);
    }

    @Override
    protected void onLoadingComplete() {
        // Forwards the stored code unchanged, so the caller sees whatever result the launched
        // activity returned, then this screen closes.
        setResult(resultCode);
        finish();
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return A3Activity.TransitionType.NO_ANIMATION;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the code is kept; the request code and Intent data are dropped after super handles
        // them.
        this.resultCode = resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both bars are hidden with INVISIBLE, not GONE, so they still take their place in the
        // layout.
        findViewById(R.id.tf_loading_main_bar).setVisibility(View.INVISIBLE);
        findViewById(R.id.tf_loading_sec_bar).setVisibility(View.INVISIBLE);

        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        ((TextView)findViewById(R.id.tf_loading_main_title)).setTypeface(typeface);
        ((TextView)findViewById(R.id.app_loading_sec_title)).setTypeface(typeface);
        ((TextView)findViewById(R.id.tf_loading_text)).setTypeface(typeface);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_loading;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }
}
