package com.melsaro.app3arabilib.views.activties;

import com.melsaro.finddiffv1.R;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import app.event.AdEvents;
import app.event.EventData;
import app.util.ClickGuard;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.AppEvents;

import java.util.Locale;

/**
 * A3 Base Activity class, other activities should extend it
 */

public abstract class A3Activity extends Activity {

    //<editor-fold desc="Public enums">
    public enum TransitionType {DEFAULT, FADE_IN_OUT, NO_ANIMATION}
    //</editor-fold>


    //<editor-fold desc="Public members">

    protected ClickGuard helper;

    //</editor-fold>


    //<editor-fold desc="Members">
    // a listener which we will use to listen to A3AppCore events
    private AdEvents.AdEventListener languageListener = new AdEvents.AdEventListener() {
        // Runs on the dispatcher's thread, so the locale update is posted to the UI thread before
        // touching resources.
        @Override
        public boolean onEvent(Object sender, AdEvents.EventKey key, EventData dataBundle) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLanguageChanged();
                }
            });

            // Returning false leaves the event unconsumed; what the dispatcher does with that
            // value is decided by AdEvents, not here.
            return false;
        }
    };
    //</editor-fold>


    //<editor-fold desc="Private methods">

    // hides the system UI
    private void hideSystemUi() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // The layout flags keep content laid out full screen while the bars are hidden, and
            // the sticky flag lets the bars reappear briefly on a swipe and then hide again.
            getWindow().getDecorView().setSystemUiVisibility
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // hide nav bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );

        }
    }
    //</editor-fold>


    //<editor-fold desc="Activity life cycle">

    // this method is called before onCreate() and applies the language changes
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so getBaseContext() is still null here and the passed-in context
        // must be used; subclasses returning null fall back to the raw context.
        final ContextWrapper wrapped = applyLocaleContext(newBase);

        // use the localized context when one was created
        if (wrapped != null) {
            super.attachBaseContext(wrapped);
        } else {
            super.attachBaseContext(newBase);
        }
    }


    // this method is called to finish the current activity with the default result code,
    // and enforces the different transition types
    public void finishWithOkResult() {
        // The flags only travel with the result intent back to the caller; they do not affect how
        // this activity closes.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The result code is 1000, not RESULT_OK (-1), so callers must compare against 1000.
        setResult(1000, intent);

        finish();

        // overridePendingTransition must come right after finish() to replace the exit animation;
        // DEFAULT keeps the system animation.
        if (getTransitionType() == TransitionType.FADE_IN_OUT) {
            overridePendingTransition(0, R.anim.a3_activity_fade_out);
        } else if (getTransitionType() == TransitionType.NO_ANIMATION) {
            overridePendingTransition(0, 0);
        }
    }


    // this method is called to finish the current activity with given result code,
    // and enforces the different transition types
    public void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        setResult(resultCode, intent);

        finish();

        if (getTransitionType() == TransitionType.FADE_IN_OUT) {
            overridePendingTransition(0, R.anim.a3_activity_fade_out);
        } else if (getTransitionType() == TransitionType.NO_ANIMATION) {
            overridePendingTransition(0, 0);
        }
    }


    // this method is called to finish the current activity with given result intent and code,
    // and enforces the different transition types
    public void finishWithResultIntent(int resultCode, Intent intent) {
        // Mutates the caller's intent; passing null throws here before any result is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        setResult(resultCode, intent);

        finish();

        if (getTransitionType() == TransitionType.FADE_IN_OUT) {
            overridePendingTransition(0, R.anim.a3_activity_fade_out);
        } else if (getTransitionType() == TransitionType.NO_ANIMATION) {
            overridePendingTransition(0, 0);
        }
    }


    // this gets the transition type used when finishing this activity
    public TransitionType getTransitionType() {
        // Subclasses override this to change how every finishWith* call animates.
        return TransitionType.DEFAULT;
    }


    // default implementation of this event
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (AppCore.getInstance() != null) {
            // Refreshes the last activity on return, since a child activity may have replaced it
            // while this one was in the background.
            AppCore.getInstance().setLastActivity(this);
        }
    }


    // raise the OnActivityBackEvent event
    @Override
    public void onBackPressed() {
        // The back event is reported even when canGoBack() refuses, so listeners see every press.
        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityBackPressed(this);
        }

        if (!canGoBack()) return;

        // finishWithOkResult() sets result 1000 and the transition before it finishes, as a result
        // set after finishing never reaches the caller; super.onBackPressed() then finds this
        // activity finishing. A subclass's pending result is overwritten.
        finishWithOkResult();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created per activity, so navigation guarding is not shared across screens;
        // isNavigationAllowed() needs onCreate to have run.
        helper = new ClickGuard();

        // write the caller as the last displayed activity
        if (AppCore.getInstance() != null) {
            AppCore.getInstance().setLastActivity(this);
        }

        // register to the language listener of app core
        registerLanguageListener();

        // apply the language context, before any view is created
        applyLocaleContext(null);

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityCreated(this);
        }
    }


    // raises the OnActivityDestroyedEvent event
    @Override
    protected void onDestroy() {
        // Unregistering here pairs with onCreate; skipping it would keep this activity reachable
        // from the static dispatcher after it is destroyed.
        super.onDestroy();

        // unregister the language listener
        unregisterLanguageListener();

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityDestroyed(this);
        }
    }


    // raises the OnActivityPausedEvent event
    @Override
    protected void onPause() {
        super.onPause();

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityPaused(this);
        }
    }


    // raises the OnActivityRestartEvent event
    @Override
    protected void onRestart() {
        super.onRestart();

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityRestarted(this);
        }
    }


    // raises the OnActivityResumedEvent event
    @Override
    protected void onResume() {
        super.onResume();

        // write the caller as the last displayed activity
        if (AppCore.getInstance() != null) {
            AppCore.getInstance().setLastActivity(this);
        }

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityResumed(this);
        }

        // do we want to use immersive mode in this activity?
        if (shouldUseImmersiveMode()) {
            // Reapplied on every resume because the system clears these flags when the activity
            // leaves the screen.
            hideSystemUi();
        }
    }


    // raises the OnActivityStartedEvent event
    @Override
    protected void onStart() {
        super.onStart();

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityStarted(this);
        }
    }


    // raises the OnActivityStoppedEvent event
    @Override
    protected void onStop() {
        super.onStop();

        if (AppCore.getInstance() != null && AppCore.getInstance().getActivityEvents() != null) {
            AppCore.getInstance().getActivityEvents().onActivityStopped(this);
        }
    }


    // this is called whenever the window gains or loses focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // do we want to use immersive mode in this activity?
        if (shouldUseImmersiveMode() && hasFocus) {
            // Immersive flags are lost when a dialog or the shade takes focus, so they are
            // restored on regaining it.
            hideSystemUi();
        }
    }


    // override this method if you want to determine if you should use immersive mode
    protected boolean shouldUseImmersiveMode() {
        return false;
    }
    //</editor-fold>


    //<editor-fold desc="Protected methods">

    // this method is called in order to notify the language has been changed
    protected void onLanguageChanged() {
        // Updates resources and the default locale only; views already inflated keep their old
        // text until recreated.
        applyLocaleContext(null);
    }


    // a routine method in order to unregister from the event
    protected void unregisterLanguageListener() {
        AppEvents.bus.removeListener(AppCore.EventType.LANGUAGE_CHANGED, languageListener);
    }


    // a routine method in order to register to the event
    protected void registerLanguageListener() {
        AppEvents.bus.addListener(AppCore.EventType.LANGUAGE_CHANGED, languageListener);
    }


    // returns whether the activity can go back or not
    protected abstract boolean canGoBack();


    // is navigation is allowed
    protected boolean isNavigationAllowed() {
        return helper.canClick();
    }
    //</editor-fold>



    //<editor-fold desc="Public methods">

    // this is a helper method to an alert dialog, with one ok button
    public void showAlertDialog(String title, String messageBody, String buttonText, boolean cancelable) {
        // Unlike getInstance(), getApplication() is used without a null check.
        AppCore.getApplication().showMessageDialog(this, title, messageBody, buttonText, cancelable);
    }


    // this is a helper method to show a toast
    public void showToast(final String text, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second argument is passed to Toast as its duration, so it is treated as
                // LENGTH_SHORT or LENGTH_LONG, not a millisecond count.
                Toast toast = Toast.makeText(A3Activity.this, text, duration);

                // Centres the text inside the toast's default layout, which is a LinearLayout or
                // RelativeLayout depending on the platform; custom views are left untouched.
                if (toast.getView() instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    if (layout.getChildAt(0) instanceof TextView) {
                        ((TextView) layout.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                } else if (toast.getView() instanceof RelativeLayout) {
                    RelativeLayout layout = (RelativeLayout) toast.getView();
                    if (layout.getChildAt(0) instanceof TextView) {
                        ((TextView) layout.getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }

                toast.show();
            }
        });
    }


    // starts the given intent in an activity, with the given transition type
    public void startActivityWithTransition(Intent intent, TransitionType type) {
        if (type == TransitionType.FADE_IN_OUT) {
            // This fade uses the platform fade_out, while the for-result variant uses
            // R.anim.a3_activity_fade_out.
            startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(this, 0, android.R.anim.fade_out).toBundle());
        } else if (type == TransitionType.NO_ANIMATION) {
            // The flag alone is not always honoured, so the pending transition is also zeroed
            // right after starting.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            startActivity(intent);
        }
    }


    // starts the given intent in an activity for result, with the given transition type
    public void startActivityForResultWithTransition(Intent intent, int requestCode,
                                                     TransitionType type) {
        if (type == TransitionType.FADE_IN_OUT) {
            startActivityForResult(
                    intent, requestCode,
                    ActivityOptionsCompat.makeCustomAnimation(this, 0, R.anim.a3_activity_fade_out).toBundle()
            );
        } else if (type == TransitionType.NO_ANIMATION) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivityForResult(intent, requestCode);
            overridePendingTransition(0, 0);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }


    // notify activities to apply the selected language
    protected ContextWrapper applyLocaleContext(Context context) {
        // get the A3AppCore language
        final String language = AppCore.getLanguageManager().getLanguageCode();
        // A fresh Configuration holds only the locale fields, so updateConfiguration changes the
        // locale and leaves the other settings as they are.
        final Configuration config = new Configuration();

        // force the default locale
        final Locale locale = new Locale(language);
        // Also changes Locale.getDefault() for the whole process, affecting formatting outside
        // this activity.
        Locale.setDefault(locale);

        if (context == null) context = getBaseContext();
        // Called from onCreate and onLanguageChanged with null; a null base context only happens
        // before attach.
        if (context == null) return null;

        final Resources resources = context.getResources();

        // update the configuration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            config.setLocale(locale);

            // Sets a one-entry locale list so the device's fallback languages do not override the
            // chosen one.
            final LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);

            config.setLocales(localeList);

            resources.updateConfiguration(config, resources.getDisplayMetrics());
            context = context.createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);

            resources.updateConfiguration(config, resources.getDisplayMetrics());
            context = context.createConfigurationContext(config);
        } else {
            // Old API path: only the shared resources are updated and the returned wrapper holds
            // the unmodified context.
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }

        // Callers other than attachBaseContext ignore this result; for them only the resource
        // update matters.
        return new ContextWrapper(context);
    }
    //</editor-fold>
}
