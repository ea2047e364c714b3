package com.melsaro.app3arabilib.service.notifications;

import app.core.prefs.PersistedBoolean;
import app.core.prefs.Preferences;

/**
 * The player's notifications switch, kept in the preferences. Until the player sets it, it takes
 * the scheduler's default. Turning it off cancels the reminders; turning it on schedules them.
 */
public class NotificationSettings {

    private static final String KEY = "A3NotificationManager_Enabled";
    private static final NotificationSettings instance = new NotificationSettings();

    public static NotificationSettings getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        NotificationScheduler scheduler = NotificationScheduler.getScheduler();
        // With no scheduler the switch reads as on; with one, an unset key reads as the
        // scheduler's default.
        return Preferences.getInstance().getBoolean(KEY, scheduler == null || scheduler.isEnabledByDefault());
    }

    public void setEnabled(boolean enabled) {
        // The choice is saved before the scheduler is looked up, so it is kept even when there is
        // no scheduler to tell.
        PersistedBoolean setting = new PersistedBoolean(KEY, enabled);
        setting.set(enabled);
        setting.save();

        NotificationScheduler scheduler = NotificationScheduler.getScheduler();
        if (scheduler == null)
            return;
        if (enabled)
            scheduler.scheduleNotifications();
        else
            scheduler.cancel();
    }
}
