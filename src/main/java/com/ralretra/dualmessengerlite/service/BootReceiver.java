/*
 * Starts ListenService once the device reports boot completed, using startForegroundService on
 * Android O and later and startService below.
 */
package com.ralretra.dualmessengerlite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Appending "" turns a null action into the text "null", so the contains check below
        // cannot throw.
        String action = intent.getAction() + "";
        if (action.contains(Intent.ACTION_BOOT_COMPLETED)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(new Intent(context,
                        ListenService.class));
            } else {
                context.getApplicationContext().startService(new Intent(context,
                        ListenService.class));
            }
        }
    }
}
