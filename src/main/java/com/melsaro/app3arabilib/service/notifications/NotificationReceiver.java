package com.melsaro.app3arabilib.service.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the alarm of a reminder: hands the reminder's text to the app's scheduler, which posts
 * it if it should.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no scheduler made in this process, the alarm is dropped.
        NotificationScheduler scheduler = NotificationScheduler.getScheduler();
        // A missing extra reads as 0, for which nothing is posted.
        if (scheduler != null)
            scheduler.onAlarm(intent.getIntExtra(NotificationScheduler.EXTRA_TEXT, 0));
    }
}
