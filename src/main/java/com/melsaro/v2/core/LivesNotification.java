/*
 * Schedules and shows lives reminders through the shared NotificationScheduler. It supplies the
 * channel ID, title, icon and layouts from app resources. Reminders are suppressed while
 * SpotDiffActivity is in front, and a tap opens Splash.
 */
package com.melsaro.v2.core;

import android.content.Context;
import android.widget.RemoteViews;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.v2.spotdiff.ui.SpotDiffActivity;
import com.melsaro.app3arabilib.service.notifications.NotificationScheduler;
import com.melsaro.finddiffv1.R;
import com.melsaro.v2.ui.Splash;

public class LivesNotification extends NotificationScheduler {

    private static LivesNotification instance = new LivesNotification();

    private LivesNotification() {

    }

    public static LivesNotification sharedInstance() {
        return instance;
    }

    @Override
    protected String getChannelId() {
        // Falls back to the application context when AppCore has no current context, so these
        // strings resolve even outside an activity.
        Context context = AppCore.getContext();
        if (context == null) {
            context = AppCore.getApplication();
        }
        return context.getResources().getString(R.string.notification_channel_id);
    }

    @Override
    protected Class<?> getTargetActivity() {
        return Splash.class;
    }

    @Override
    protected String getLivesFullTitle() {
        Context context = AppCore.getContext();
        if (context == null) {
            context = AppCore.getApplication();
        }
        return context.getResources().getString(R.string.tf_notification_lives_full_title);
    }

    @Override
    public void scheduleNotifications() {

        // The 2000 start delay is set after the base scheduling call has run.
        super.scheduleNotifications();
        super.setStartDelay(2000);

    }

    @Override
    public void notifyIfNeeded() {

        // While the player is in SpotDiffActivity, no reminder is shown and onShown is not called.
        if (AppCore.getCurrentActivity() instanceof SpotDiffActivity) {
            return;
        }

        super.notifyIfNeeded();
        // Called after the base check whether or not a notification was actually posted; it does
        // nothing.
        onShown();

    }

    @Override
    protected void setLayoutText(RemoteViews contentView, String title, String text, int lives) {
        // The base fill runs first, then the title and message are written into this layout's
        // notif_title and notif_message views.
        super.setLayoutText(contentView, title, text, lives);
        contentView.setTextViewText(R.id.notif_title, title);
        contentView.setTextViewText(R.id.notif_message, text);
    }

    @Override
    protected boolean isEnabledByDefault() {
        return true;
    }

    @Override
    protected int getSmallIconRes() {
        return R.drawable.ic_stat_onesignal_default;
    }

    @Override
    protected int getLayoutRes() {
        // The collapsed and expanded layouts use the same resource.
        return R.layout.view_custom_notification;
    }

    @Override
    protected int getExpandedLayoutRes() {
        return R.layout.view_custom_notification;
    }

    public void onShown() {

    }

}
