/*
 * Posts a notification that opens this app's launch activity when tapped. Its title, message,
 * channel name, channel id and sound all come from the broadcast intent's extras.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.gsoftteam.wordblocks.R;

public class MyNotifierReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.gsoftteam.wordblocks");
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pi;
        // From Android 12 (S), a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the notificationId extra as text, so an absent extra gives channel
            // "0". Creating a channel again with an existing id does not make a duplicate.
            String channel_id = Integer.toString(intent.getIntExtra("notificationId",0));
            CharSequence name = intent.getStringExtra("channelName");
            NotificationChannel channel = new NotificationChannel(channel_id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mgr.createNotificationChannel(channel);
            b = new Notification.Builder(context, channel.getId());
        } else
            b = new Notification.Builder(context);
        b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.mipmap.notification_small_icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setColor(Color.DKGRAY)
                .setContentIntent(pi)
                .setAutoCancel(true);
        // Sound is on unless the sender sets soundOn to false.
        if (intent.getBooleanExtra("soundOn",true)) {
            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // The notification id is always 0, so each new notification replaces the one still shown.
        mgr.notify(0, b.build());
    }
}
