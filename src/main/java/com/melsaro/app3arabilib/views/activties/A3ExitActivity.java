package com.melsaro.app3arabilib.views.activties;

import com.melsaro.finddiffv1.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;

/**
 * The A3 app exit activity, optionally with an animated exit (see below)
 */
public abstract class A3ExitActivity extends A3Activity {

    //<editor-fold desc="Protected methods">
    // gets the layout id for the exit activity
    protected int getLayoutId() {
        // Subclasses may swap the layout, but it must still contain a3_exit_logo, a3_exit_text and
        // a3_exit_bg.
        return R.layout.activity_a3_exit;
    }


    // this is the main method to play the exit animation
    protected void playExitAnimation() {
        // Throws if the layout lacks a3_exit_logo; the text starts hidden and shows only after the
        // logo fades.
        final ImageView logo = findViewById(R.id.a3_exit_logo);
        logo.setAlpha(1f);
        logo.setVisibility(View.VISIBLE);

        final TextView textView = findViewById(R.id.a3_exit_text);
        textView.setAlpha(0f);

        // finally, perform the animation, make the image not visible, and show the text
        logo.animate().setDuration(500).setStartDelay(1000).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                textView.setAlpha(1f);
                exitApp();
            }
        });
    }
    //</editor-fold>


    //<editor-fold desc="Protected methods">
    protected void exitApp() {
        // The 1000 ms delay lets the goodbye screen be seen before the process ends.
        ThreadUtils.runDelayed(1000, new Runnable() {
            @Override
            public void run() {
                //finish all activities backwards
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // finish all activities
                    finishAndRemoveTask();

                    // exit the app
                    System.exit(0);
                } else {
                    // finish everything
                    finish();

                    // exit the app
                    System.exit(0);
                }

                // kill the process
                Process.killProcess(Process.myPid());
            }
        });
    }
    //</editor-fold>


    //<editor-fold desc="Overriding methods">
    // override this method to customize the goodbye text
    protected String getGoodbyeText() {
        return getResources().getString(R.string.a3_good_bye);
    }


    // override this method to specify the application background as a drawable
    protected abstract int getBackgroundRes();


    // overrides the text color
    protected abstract int getTextColor();


    // override this to play the exit animation instead of calling exitApp() directly
    protected boolean isAnimatedExit() {
        return false;
    }
    //</editor-fold>


    //<editor-fold desc="Overriding activity life cycle">

    // disable back button
    @Override
    protected boolean canGoBack() {
        return false;
    }


    // override the onCreate() method in order to show a nice exit image
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the main layout
        setContentView(getLayoutId());

        // should we play exit animation, or close the app now?
        if (!isAnimatedExit()) {
            // set the image
            final ImageView bgImage = findViewById(R.id.a3_exit_bg);
            // Only the non-animated path sets the background image.
            bgImage.setImageDrawable(getResources().getDrawable(getBackgroundRes()));

            // exit the app
            exitApp();
        } else {
            // The text is configured below after the animation is started; it is still invisible
            // (alpha 0) at that point.
            playExitAnimation();
        }

        // get the typeface
        final Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        // set the text dynamically
        final TextView textView = findViewById(R.id.a3_exit_text);
        textView.setText(getGoodbyeText());
        textView.setTypeface(typeface);

        textView.setTextColor(getResources().getColor(getTextColor()));
    }
    //</editor-fold>
}
