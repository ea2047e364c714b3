/*
 * Eager singleton that customizes NotificationScheduler. It supplies one custom layout for both
 * collapsed and expanded notifications, the small icon, Splash as the target activity, and string
 * resources for the channel id and the lives-full title. Scheduling is skipped entirely while
 * notification settings are disabled, and onNotificationsScheduled runs only after the base class
 * has scheduled. ApplicationConfig registers this instance as a provider.
 */
package com.melsaro.v1.core;

import android.content.Context;
import android.widget.RemoteViews;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.notifications.NotificationScheduler;
import com.melsaro.finddiffv1.R;

public class AppNotifications extends NotificationScheduler {

    private static AppNotifications instance = new AppNotifications();

    private AppNotifications() {
        super();
    }

    public static AppNotifications getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_custom_notification;
    }

    @Override
    protected int getSmallIconRes() {
        return R.drawable.ic_stat_onesignal_default;
    }

    @Override
    protected int getExpandedLayoutRes() {
        return R.layout.view_custom_notification;
    }

    @Override
    protected Class<?> getTargetActivity() {
        return com.melsaro.v1.ui.Splash.class;
    }

    @Override
    protected String getLivesFullTitle() {
        // Uses the current activity when AppCore has one and falls back to the application when it
        // returns null, so the string can still be read with no activity on screen.
        Context context = AppCore.getCurrentActivity();
        if (context == null) {
            context = AppCore.getApplication();
        }
        return context.getResources().getString(R.string.tf_notification_lives_full_title);
    }

    @Override
    protected String getChannelId() {
        Context context = AppCore.getCurrentActivity();
        if (context == null) {
            context = AppCore.getApplication();
        }
        return context.getResources().getString(R.string.notification_channel_id);
    }

    @Override
    public void initialize() {
        super.initialize();
        super.setStartDelay(2000);
    }

    @Override
    protected boolean usesCustomLayout() {
        return true;
    }

    @Override
    public void scheduleNotifications() {
        if (!AppCore.getNotificationSettings().isEnabled()) {
            return;
        }

        super.scheduleNotifications();

        onNotificationsScheduled();
    }

    /**
     * Empty hook. It runs only after super.scheduleNotifications() returns, never when
     * notifications are disabled.
     */
    public void onNotificationsScheduled() {
    }

    @Override
    protected void setLayoutText(RemoteViews views, String content, String summary, int imageId) {
        // The base class fills the views first, then both text views are overwritten: content goes
        // into notif_title and summary into notif_message, so on this layout the content string
        // appears as the title.
        super.setLayoutText(views, content, summary, imageId);

        views.setTextViewText(R.id.notif_title, content);
        views.setTextViewText(R.id.notif_message, summary);
    }
}
