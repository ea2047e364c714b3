package com.melsaro.app3arabilib.service.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.finddiffv1.R;

import java.util.Arrays;

import app.util.CollectionUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationSchedulerTest {

    private static final long ONE_DAY = 86400000L;

    private Context context;
    private NotificationScheduler scheduler;

    @Before
    public void configure() {
        context = RuntimeEnvironment.getApplication();
        AppCore.setApplication(RuntimeEnvironment.getApplication());
        scheduler = new NotificationScheduler() {
            @Override protected String getChannelId() { return "reminders"; }
            @Override protected Class<?> getTargetActivity() { return Activity.class; }
            @Override protected String getLivesFullTitle() { return "Title"; }
            @Override protected int getSmallIconRes() { return android.R.drawable.ic_dialog_info; }
            @Override protected int getLayoutRes() { return 0; }
            @Override protected int getExpandedLayoutRes() { return 0; }
        };
        scheduler.configure(CollectionUtils2.mapOf("notifications", Arrays.asList(
                CollectionUtils2.mapOf("time", ONE_DAY, "res", new NotificationMessage(R.string.not_1_msg)))));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aReminderIsScheduledAtItsTimeAndPostedWhenItsAlarmGoesOff() {
        long before = System.currentTimeMillis();
        scheduler.scheduleNotifications();
        long after = System.currentTimeMillis();

        assertEquals(1, alarms().getScheduledAlarms().size());
        long trigger = alarms().getScheduledAlarms().get(0).getTriggerAtMs();
        assertTrue(trigger >= before + ONE_DAY && trigger <= after + ONE_DAY);

        scheduler.onAlarm(R.string.not_1_msg);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void nothingIsScheduledOrPostedWhenNotificationsAreDisabled() {
        NotificationSettings.getInstance().setEnabled(false);

        scheduler.scheduleNotifications();
        scheduler.onAlarm(R.string.not_1_msg);

        assertEquals(0, alarms().getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
