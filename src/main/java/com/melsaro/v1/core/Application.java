/*
 * Application subclass whose lifecycle overrides stop the background music on going to background
 * or closing, and restart it on foreground only when PreferencesManager reports the app unlocked.
 * It also names the exit activity, reports the version string, shows message dialogs through
 * AppMessageDialog at the bottom, and builds a share intent from the current activity.
 */
package com.melsaro.v1.core;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;

import app.game.level.ExtraTimeLevel;

import com.melsaro.app3arabilib.core.A3Application;
import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.PreferencesManager;
import com.melsaro.shared.core.SharedCore;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.shared.ui.dialogs.AppMessageDialog;

/**
 * App entry point: it registers itself, shared core and config with AppCore, and sets
 * background music on lifecycle events.
 */
public class Application extends A3Application {
    @Override
    protected Class<?> getExitActivityClass() {
        return com.melsaro.shared.ui.ExitActivity.class;
    }

    @Override
    protected void onAppBackground(Activity activity) {
        super.onAppBackground(activity);
        SoundManager.getInstance().stopBackgroundMusic();
    }

    @Override
    protected void onAppForeground(Activity activity) {
        super.onAppForeground(activity);
        // Music resumes only when isUnlocked() is true; otherwise it stays stopped from the
        // earlier stopBackgroundMusic call.
        if (PreferencesManager.getInstance().isUnlocked()) {
            SoundManager.getInstance().playBackgroundMusic();
        }
    }

    @Override
    protected void onAppClosed() {
        super.onAppClosed();
        SoundManager.getInstance().stopBackgroundMusic();
    }

    @Override
    public void onCreate() {
        // The order matters: the application and config must be registered before attach, which
        // reads them through AppCore.
        super.onCreate();
        AppCore.setApplication(this);

        AppCore.setSharedCore(SharedCore.getInstance());

        AppCore.setConfig(ApplicationConfig.getInstance());

        AppCore.getConfig().attach(this);
    }

    @Override
    public String getVersionName() {
        return "1.0.94" + " (" + 1278 + ")";
    }

    @Override
    public void showMessageDialog(A3Activity activity, String title, String content, String okText, boolean cancelable) {
        // cancelable passes straight through as showDialog's second argument, and the dialog
        // always sits at the bottom.
        new AppMessageDialog(activity, title, content, okText).showDialog(Gravity.BOTTOM, cancelable);
    }

    public void shareApp() {
        // The activity AppCore reports as current serves as the context for the package name, the
        // resources and startActivity.
        Activity activity = (A3Activity) AppCore.getCurrentActivity();

        final String appUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The resource string is a format pattern filled with ExtraTimeLevel's total units. The
        // store page address for this package is appended directly after it, with no separator
        // added here.
        String message = String.format(activity.getResources().getString(R.string.app_profile_share_dialog_message), ExtraTimeLevel.getInstance().totalUnits()) + appUrl;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppCore.getConfig().getShareTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // createChooser lets the system ask which app sends the text, under the
        // a3_share_dialog_title heading; the subject line comes from the config's share title.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.a3_share_dialog_title)));
    }
}
