/*
 * Wires the AppCore singletons at startup and ties background music and the game session to the
 * app moving between foreground and background. onCreate registers the application, shared core
 * and game context before attaching, so later reads of AppCore.getConfig return GameAppContext.
 * Dialog requests are posted to the UI thread and shown anchored at the bottom; confirm dialogs go
 * through ConfirmDialogTask, whose listeners report the user's choice as a boolean. shareApp
 * builds a plain-text share intent from the current activity.
 */
package com.melsaro.v2.core;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import app.util.ThreadUtils;
import app.callbacks.BooleanCallback;
import app.callbacks.VoidCallback;
import app.game.levels.LifeManager;

import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SharedCore;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.ExitActivity;
import com.melsaro.shared.ui.dialogs.AppMessageDialog;
import com.melsaro.v2.ui.Splash;

public class Application extends A3Application {

    @Override
    protected Class<?> getExitActivityClass() {
        return ExitActivity.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // AppCore needs the application, shared core and game context set before attach
        // and initialize use them.
        AppCore.setApplication(this);
        AppCore.setSharedCore(SharedCore.getInstance());
        AppCore.setConfig(GameAppContext.getInstance());

        // attach runs after all three setters, since getConfig returns the value set on the line
        // above.
        AppCore.getConfig().attach(this);
    }

    @Override
    protected void onAppBackground(Activity activity) {
        super.onAppBackground(activity);

        SoundManager.getInstance().stopBackgroundMusic();
    }

    @Override
    protected void onAppForeground(Activity activity) {
        super.onAppForeground(activity);

        // Music and the session restart happen only when the preferences report the app as
        // unlocked; otherwise coming to the foreground does nothing beyond the base class.
        if (PreferencesManager.getInstance().isUnlocked()) {
            SoundManager.getInstance().playBackgroundMusic();

            // Go back to the splash screen when the session can't be restored
            GameAppContext.getInstance().startSession(new BooleanCallback() {
                @Override
                public void onResult(boolean value) {
                    // A false result from startSession sends the app back to the splash screen
                    // through relaunch; true leaves the current screen as it is.
                    if (!value)
                        relaunch(Splash.class);
                }
            });
        }
    }

    @Override
    protected void onAppClosed() {
        super.onAppClosed();

        SoundManager.getInstance().stopBackgroundMusic();
    }

    @Override
    public void showMessageDialog(A3Activity activity, String title, String message, String okText, boolean outsideTouchable) {
        // Posting to the UI thread lets callers on background threads use these methods; the
        // dialog itself is built inside the runnable, on that thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AppMessageDialog(activity, title, message, okText).showDialog(Gravity.BOTTOM, outsideTouchable);
            }
        });
    }

    @Override
    public void showMessageDialogWithCallback(A3Activity activity, String title, String message, String okText, boolean outsideTouchable, VoidCallback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AppMessageDialog(activity, title, message, okText, callback).showDialog(Gravity.BOTTOM, outsideTouchable);
            }
        });
    }

    @Override
    public void showConfirmDialog(A3Activity activity, String title, String message, String okText, String cancelText, boolean outsideTouchable, BooleanCallback callback) {
        // The callback receives true from the confirm button and false from cancel or an error,
        // through the task's two listeners.
        ThreadUtils.runOnUiThread(new ConfirmDialogTask(this, activity, title, message, okText, cancelText, callback, outsideTouchable));
    }

    @Override
    public String getVersionName() {
        return "1.0.94 (1278)";
    }

    public void shareApp() {
        // Precondition: the current activity must be an A3Activity, or this cast throws.
        A3Activity activity = (A3Activity) AppCore.getInstance().getCurrentActivity();

        // The store page address is built from the app's own package name.
        final String storeLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The share text is a format string filled with the total from LifeManager.getTotalBlock,
        // with the store address appended directly after it.
        final String shareBody = String.format(activity.getResources().getString(R.string.app_profile_share_dialog_message), LifeManager.getInstance().getTotalBlock()) + storeLink;

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppCore.getConfig().getShareTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.a3_share_dialog_title)));
    }

}
