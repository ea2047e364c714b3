package com.melsaro.app3arabilib.views.activties;

import com.melsaro.finddiffv1.R;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsaro.app3arabilib.core.AppState;
import app.util.Logger;
import app.util.ThreadUtils;
import app.callbacks.BooleanCallback;

import com.melsaro.app3arabilib.core.AppCore;

/**
 * The A3 initializer view, in which you can initialize async data
 */
public abstract class A3InitializerActivity extends A3Activity implements StartupRouter {
    //<editor-fold desc="Private helper methods">
    private void navigateNext() {
        // Each branch finishes this activity so it is not left on the back stack behind the next
        // screen.
        if (shouldShowLanguagePick() && !AppState.get().isLanguagePicked()) {
            startActivityWithTransition(new Intent(this, getLanguagePickClass()), TransitionType.NO_ANIMATION);

            finish();
        } else if (shouldShowTutorial() && !AppState.get().isTutorialDone()) {
            final Intent intent = new Intent(this, getTutorialClass());
            // Tutorials opened during startup cannot be dismissed with back.
            intent.putExtra("CanBeClosed", false);

            startActivityWithTransition(intent, TransitionType.NO_ANIMATION);
            finish();
        } else {
            startActivityWithTransition(new Intent(this, getMainClass()), getNextTransition());
            finish();
        }
    }
    //</editor-fold>


    //<editor-fold desc="Protected methods">
    // this is called from onCreate()
    protected void initialize() {
        // Waits 1000 ms first so the welcome screen is shown before work starts;
        // onBeforeInitialize runs after that delay, not immediately.
        ThreadUtils.runDelayed(1000, new Runnable() {
            @Override
            public void run() {
                // a screen recreated (turned) or closed meanwhile leaves the start to its new one
                if (isDestroyed()) return;
                Logger.info("A3InitializerActivity.initialize: start");
                onBeforeInitialize();

                // onInitialized runs on whatever thread the initializer calls back on; navigation
                // waits another 1000 ms after it.
                AppCore.getConfig().initializeResourcesAsync(new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // false: starting failed and the player chose to try again
                        if (!result) {
                            initialize();
                            return;
                        }

                        onInitialized();

                        Logger.info("A3InitializerActivity.initialize: end");

                        ThreadUtils.runDelayed(1000, new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) return;
                                navigateNext();
                            }
                        });
                    }
                });
            }
        });
    }


    // called when the initialize() method ends
    protected void onInitialized() {

    }


    // called before the initialize() method starts
    protected void onBeforeInitialize() {

    }
    //</editor-fold>


    //<editor-fold desc="Overriding methods">
    // gets the layout id of the initializer activity
    protected int getLayoutId() {
        return R.layout.activity_a3_initializer;
    }


    // gets the text to be shown
    protected String getWelcomeText() {
        return getResources().getString(R.string.a3_wellcome);
    }


    // disable back button
    @Override
    protected boolean canGoBack() {
        return false;
    }


    // gets the transition type to be used for launching the next activity MainActivity
    protected TransitionType getNextTransition() {
        return TransitionType.DEFAULT; // by default, use system transition
    }
    //</editor-fold>


    //<editor-fold desc="Abstract methods">
    // gets a drawable background resource id for the initialize activity
    protected abstract int getBackgroundRes();


    // gets the color of the text
    protected abstract int getTextColor();
    //</editor-fold>


    //<editor-fold desc="Activity lifecycle">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Logger.info("A3InitializerActivity.onCreate: start");

        // A resource id of 0 means no background image is set.
        if (getBackgroundRes() != 0) {
            // set the image
            final ImageView bgImage = findViewById(R.id.a3_initializer_bg);

            bgImage.setImageDrawable(getResources().getDrawable(getBackgroundRes()));
        }


        // get the typeface
        final Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        // set the text dynamically
        final TextView textView = findViewById(R.id.a3_initializer_text);
        textView.setText(getWelcomeText());
        textView.setTypeface(typeface);

        textView.setTextColor(getResources().getColor(getTextColor()));

        // Started last so the welcome text is set before the delayed initialization begins.
        initialize();
        Logger.info("A3InitializerActivity.onCreate: end");
    }
    //</editor-fold>
}
