/*
 * Turns the alarm broadcast from MyNotifier into a visible notification. onReceive reads the
 * extras and creates a channel for each notification ID, with sound or low importance depending on
 * soundOn. It then posts a notification whose tap opens the app's launcher activity. Any exception
 * is caught and only printed.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.gsoftteam.wordblocks.R;

public class MyNotifierReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context a_context, Intent intent)
    {
        try
        {
            // Tapping the notification starts the app through its launch intent. Request code 0
            // with FLAG_UPDATE_CURRENT means every notification shares, and refreshes, one
            // PendingIntent.
            final Intent   s_LaunchIntent_PRO = a_context.getPackageManager().getLaunchIntentForPackage("com.gsoftteam.wordblocks");
            s_LaunchIntent_PRO.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent   contentIntent_PRO = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                contentIntent_PRO = PendingIntent.getActivity(a_context,0,s_LaunchIntent_PRO,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                contentIntent_PRO = PendingIntent.getActivity(a_context,0,s_LaunchIntent_PRO,PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationManager s_NotificationManager = (NotificationManager)a_context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel s_NotificationChannel;
            // soundOn defaults to true when the extra is missing. A channel's sound and importance
            // cannot change after it is created, so the first soundOn value seen for an ID stays
            // with that channel.
            if (intent.getBooleanExtra("soundOn",true))
            {
                // The channel id is the notification ID as text; for example, 7 becomes "7", and 0
                // is used when the extra is absent.
                s_NotificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                s_NotificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            }
            else
            {
                s_NotificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_LOW);
            }
            s_NotificationManager.createNotificationChannel(s_NotificationChannel);

            final Notification.Builder s_NotificationBuilder = new Notification.Builder(a_context, s_NotificationChannel.getId())
                    .setLargeIcon(BitmapFactory.decodeResource(a_context.getResources(), R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setColor(Color.GREEN)//set icon background color
                    .setContentIntent(contentIntent_PRO)
                    .setAutoCancel(true);

            Log.d(MyConstants.LOG_TAG, "onReceive() " + intent.getStringExtra("message") + " "  + intent.getStringExtra("title"));
            // The posted id is always 0, so each new notification replaces the one still shown,
            // whatever its notification ID.
            s_NotificationManager.notify(0,s_NotificationBuilder.build());
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
