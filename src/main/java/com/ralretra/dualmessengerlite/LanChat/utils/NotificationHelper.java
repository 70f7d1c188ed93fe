package com.ralretra.dualmessengerlite.LanChat.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.LanChat.activity.MainActivity;
import com.ralretra.dualmessengerlite.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows LanChat notifications (friend requests, messages); tapping one opens LanChat.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "lanchat";
    private static final NotificationHelper helper = new NotificationHelper();

    private final Set<Integer> shownIds = new HashSet<>();
    private int nextId = 1000;

    public static NotificationHelper get() {
        return helper;
    }

    public synchronized void notify(String title, String text) {
        Context context = App.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.lanchat_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // An open LanChat screen is brought to the front rather than started again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        int id = nextId++;
        shownIds.add(id);
        manager.notify(id, builder.build());
    }

    /**
     * Cancels the notifications this helper has shown.
     */
    public synchronized void cancelAll() {
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            for (int id : shownIds) {
                manager.cancel(id);
            }
        }
        shownIds.clear();
    }
}
