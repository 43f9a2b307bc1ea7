/*
 * Schedules a delayed local notification. notify stores the notification details as extras on a
 * broadcast to MyNotifierReceiver and sets a one-shot wall-clock alarm for the current time plus
 * the delay. cancelNotification removes a pending alarm by rebuilding the same PendingIntent.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyNotifier
{
    public static void notify(Context a_context, int a_ID, String a_ChannelName, String a_Title, String a_Message, boolean a_SoundOn, int a_DelayMilliseconds)
    {
            try
            {
                final Intent s_Intent = new Intent(a_context, MyNotifierReceiver.class);

                // The ID is also the PendingIntent request code below, so a second notify with the
                // same ID updates these extras and replaces the pending alarm instead of adding
                // another.
                s_Intent.putExtra("notificationId", a_ID);
                s_Intent.putExtra("channelName", a_ChannelName);
                s_Intent.putExtra("title", a_Title);
                s_Intent.putExtra("message", a_Message);
                s_Intent.putExtra("soundOn", a_SoundOn);

                final AlarmManager s_AlarmManager = (AlarmManager)a_context.getSystemService(Context.ALARM_SERVICE);

                Log.d(MyConstants.LOG_TAG, "MyNotifier-notify-setUpAlarm" + a_Title + " " + a_Message + " " + a_DelayMilliseconds);
                // Android 12 and later require an explicit mutability flag on a PendingIntent. RTC
                // does not wake the device, so a delay of 60000 fires about one minute after the
                // current wall-clock time, or later once the device wakes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    s_AlarmManager.set(AlarmManager.RTC,System.currentTimeMillis()+a_DelayMilliseconds,PendingIntent.getBroadcast(a_context, a_ID, s_Intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)); // as alarm Manager
                else
                    s_AlarmManager.set(AlarmManager.RTC,System.currentTimeMillis()+a_DelayMilliseconds,PendingIntent.getBroadcast(a_context, a_ID, s_Intent, PendingIntent.FLAG_UPDATE_CURRENT)); // as alarm Manager
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    public static void cancelNotification(Context a_Context, int a_ID)
    {
        AlarmManager am   = (AlarmManager)a_Context.getSystemService(Context.ALARM_SERVICE);
        // No extras are needed here, because PendingIntent matching ignores extras; the target
        // class plus a_ID finds the alarm that notify set.
        Intent       i    = new Intent(a_Context, MyNotifierReceiver.class);
        PendingIntent s_PendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            s_PendingIntent = PendingIntent.getBroadcast(a_Context, a_ID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            s_PendingIntent = PendingIntent.getBroadcast(a_Context, a_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
        s_PendingIntent.cancel();
        am.cancel(s_PendingIntent);
    }
}
