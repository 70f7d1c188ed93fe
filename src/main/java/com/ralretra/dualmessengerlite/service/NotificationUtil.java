/*
 * Builds the ongoing notification that ListenService needs to run in the foreground; tapping it
 * opens SplashActivity in a fresh task. On O and later it first creates a silent, badge-free
 * channel of minimum importance. It then builds the notification on that channel and calls
 * startForeground with id 1, which the service needs after BootReceiver's startForegroundService.
 */
package com.ralretra.dualmessengerlite.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.SplashActivity;

public class NotificationUtil {

    static void createNotification(Service service) {
        Intent intent = new Intent(service, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder;
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager, the method returns before startForeground is called.
        if (notificationManager==null){
            return;
        }

        // The same id names the channel and is passed to the builder; creating the channel again
        // with this id on each start does not add a second one.
        String channelId = "10001";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_MIN;
            String channelName = service.getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setSound(null, null);
            mChannel.setShowBadge(false);
            mChannel.setLightColor(ContextCompat.getColor(service, R.color.colorPrimary));
            notificationManager.createNotificationChannel(mChannel);
        }
        mBuilder = new NotificationCompat.Builder(service.getApplicationContext(), channelId);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(false).setOngoing(true).setChannelId(channelId).setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        // On O and later only the title is set; below O the slogan becomes the body text and the
        // app name becomes the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setContentTitle("Your all in one Messenger app");
        } else {
            mBuilder.setContentText("Your all in one Messenger app");
            mBuilder.setContentTitle(service.getString(R.string.app_name));
        }

        service.startForeground(1, mBuilder.build());
    }

}
