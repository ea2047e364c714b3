package com.melsaro.app3arabilib.service.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.core.CoreManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.util.Clock;
import app.util.ThreadUtils;

/**
 * Local reminders. The settings section "A3NotificationManager" lists them under "notifications",
 * each as {time: ms after scheduling, res: NotificationMessage}. Scheduling sets an alarm for each
 * (AlarmManager); when one goes off, NotificationReceiver hands its text here and it is posted
 * (NotificationManager) with the subclass's title, icon, channel and layouts; a tap opens the
 * subclass's target activity. Nothing is scheduled or posted while notifications are disabled
 * (NotificationSettings).
 */
public abstract class NotificationScheduler extends CoreManager {

    /**
     * Key of the text extra, shared with NotificationReceiver.
     */
    static final String EXTRA_TEXT = "A3NotificationManager_Text";
    /**
     * One id for every reminder, so a new one replaces the one shown.
     */
    private static final int NOTIFICATION_ID = 1;

    private static NotificationScheduler scheduler;

    /**
     * Empty until configured, so scheduling and cancel do nothing before then.
     */
    private List<Map<String, Object>> notifications = Collections.emptyList();
    private long startDelay;
    private int dueText;

    protected NotificationScheduler() {
        // The first instance made stands in until configure makes the configured one the
        // scheduler.
        if (scheduler == null)
            scheduler = this;
    }

    /**
     * The app's scheduler: the one its settings configured
     */
    static NotificationScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public String getName() {
        return "A3NotificationManager";
    }

    @Override
    public String getTag() {
        return "A3NotificationManager";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void configure(Map<String, Object> settings) {
        super.configure(settings);
        // The configured instance replaces whichever was made first.
        scheduler = this;

        // Any other type under "notifications" leaves the list as it was.
        if (this.settings.get("notifications") instanceof List)
            notifications = (List<Map<String, Object>>) this.settings.get("notifications");
    }

    /**
     * The reminders are scheduled again at every start, so they count from the last time the app
     * was used; once the start is done, with the start delay that a subclass sets after this
     */
    @Override
    public void initialize() {
        super.initialize();
        ThreadUtils.runDelayed(0, new Runnable() {
            @Override
            public void run() {
                scheduleNotifications();
            }
        });
    }

    /**
     * A delay added to the time of every reminder scheduled from now on
     */
    public void setStartDelay(long delayMs) {
        startDelay = delayMs;
    }

    /**
     * Sets the alarm of every reminder at its time from now, replacing the alarms set before
     */
    public void scheduleNotifications() {
        // Nothing is set while disabled, and alarms already set stay.
        if (!NotificationSettings.getInstance().isEnabled())
            return;

        Context context = AppCore.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = Clock.now();
        for (int i = 0; i < notifications.size(); i++) {
            Map<String, Object> notification = notifications.get(i);
            // Each entry needs a number under "time" and a NotificationMessage under "res".
            // Otherwise the cast fails and the entries after it are not scheduled.
            long time = ((Number) notification.get("time")).longValue();
            int text = ((NotificationMessage) notification.get("res")).getTextRes();
            // Time is now plus the start delay plus the entry's time: a 60000 delay and a 3600000
            // entry go off 3660000 ms from now. set is inexact on newer Android, so a reminder may
            // come late.
            alarms.set(AlarmManager.RTC_WAKEUP, now + startDelay + time, alarmIntent(context, i, text));
        }
    }

    /**
     * Cancels the alarms of the reminders and removes the posted notification
     */
    public void cancel() {
        Context context = AppCore.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntents match on request code and target, not extras, so text 0 still finds the
        // alarm set with a text.
        for (int i = 0; i < notifications.size(); i++)
            alarms.cancel(alarmIntent(context, i, 0));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Posts the reminder whose alarm went off, if notifications are enabled
     */
    public void notifyIfNeeded() {
        // Cleared before posting, so a second call posts nothing until another alarm comes.
        int text = dueText;
        dueText = 0;
        // A reminder that comes while notifications are disabled is dropped, not kept.
        if (text != 0 && NotificationSettings.getInstance().isEnabled())
            post(text);
    }

    void onAlarm(int text) {
        dueText = text;
        notifyIfNeeded();
    }

    private void post(int textRes) {
        Context context = AppCore.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8. Creating an existing id again does not make a second
        // channel. Its name is the app's label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(getChannelId(),
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }

        String title = getLivesFullTitle();
        String text = context.getString(textRes);
        // NEW_TASK is needed to start from a non-activity context. CLEAR_TOP brings back an open
        // target activity instead of stacking another.
        Intent open = new Intent(context, getTargetActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT makes every post share one tap intent. FLAG_IMMUTABLE
        // is required from Android 12.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId())
                .setSmallIcon(getSmallIconRes())
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Both the collapsed and the expanded layout are filled with the same title, text and
        // icon.
        if (usesCustomLayout()) {
            RemoteViews collapsed = new RemoteViews(context.getPackageName(), getLayoutRes());
            setLayoutText(collapsed, title, text, getSmallIconRes());
            RemoteViews expanded = new RemoteViews(context.getPackageName(), getExpandedLayoutRes());
            setLayoutText(expanded, title, text, getSmallIconRes());
            builder.setCustomContentView(collapsed).setCustomBigContentView(expanded);
        }

        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent alarmIntent(Context context, int index, int text) {
        Intent intent = new Intent(context, NotificationReceiver.class).putExtra(EXTRA_TEXT, text);
        // The reminder's index is the request code, so each reminder has its own alarm and setting
        // it again replaces it. UPDATE_CURRENT puts in the newest text.
        return PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected abstract String getChannelId();

    /**
     * The activity a tap on the notification opens
     */
    protected abstract Class<?> getTargetActivity();

    /**
     * The title of the posted notifications
     */
    protected abstract String getLivesFullTitle();

    protected abstract int getSmallIconRes();

    protected abstract int getLayoutRes();

    protected abstract int getExpandedLayoutRes();

    /**
     * Fills a custom layout (collapsed or expanded) with the notification's title and text
     */
    protected void setLayoutText(RemoteViews views, String title, String text, int iconRes) {
    }

    protected boolean usesCustomLayout() {
        // A layout id of 0 means the standard notification look.
        return getLayoutRes() != 0;
    }

    /**
     * Whether notifications are on until the player switches them
     */
    protected boolean isEnabledByDefault() {
        return true;
    }
}
