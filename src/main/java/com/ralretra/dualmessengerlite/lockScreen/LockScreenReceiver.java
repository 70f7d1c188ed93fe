/*
 * Opens the lock screen whenever the screen turns off, but only while the lock-screen setting is
 * on.
 */
package com.ralretra.dualmessengerlite.lockScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Appending "" turns a null action into the text "null", so equals never throws.
        String action = intent.getAction() + "";
        if (action.equals(Intent.ACTION_SCREEN_OFF) ) {
            if(LockManager.get.getLockScreenEnable()){
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required when starting an activity from a receiver's context, and
                // combined with CLEAR_TASK it clears any existing task first.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }

        }

    }
}
