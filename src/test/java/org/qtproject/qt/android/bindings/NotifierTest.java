/*
 * Checks that MyNotifier.notify schedules an RTC alarm the given delay ahead, and that firing the
 * alarm posts a notification on a channel named after the id. It also checks that
 * cancelNotification removes the alarm. fire() sends the scheduled pending intent itself and idles
 * the main looper before it reads the posted notification.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private Notification fire(int id, boolean soundOn) throws Exception {
        MyNotifier.notify(app, id, "Daily", "Puzzle time", "New puzzle", soundOn, 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The trigger time is the current time plus the 60000 ms delay; Robolectric's simulated
        // clock has not moved since notify read it, so the two are equal.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.triggerAtTime);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up under id 0, while the id passed to notify, 7 or 8, only
        // names its channel.
        return shadowOf(notifications).getNotification(0);
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheApp() throws Exception {
        Notification notification = fire(7, true);
        assertEquals("Puzzle time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New puzzle", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel id is the notify id as text, its name is the first string argument, and
        // sound on gives IMPORTANCE_DEFAULT.
        assertEquals("7", notification.getChannelId());
        assertEquals("Daily", notifications.getNotificationChannel("7").getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("7").getImportance());

        // The content intent reopens the app through the splash activity as a launcher intent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MySplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void soundOffPostsOnAQuietChannel() throws Exception {
        fire(8, false);
        // With soundOn false the channel gets IMPORTANCE_LOW instead of IMPORTANCE_DEFAULT.
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("8").getImportance());
    }

    @Test
    public void cancelNotificationCancelsTheAlarm() {
        MyNotifier.notify(app, 9, "Daily", "Puzzle time", "New puzzle", true, 60000);
        // Cancelling with the id that was scheduled leaves no alarm.
        MyNotifier.cancelNotification(app, 9);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
