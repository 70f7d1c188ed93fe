package com.ralretra.dualmessengerlite.LanChat.braodcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralretra.dualmessengerlite.LanChat.events.NetworkStateEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.NetworkState;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns connectivity broadcasts into NetworkStateEvents, posting only when the error state flips.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    // last known error state of the network: error = true, no error = false
    private boolean networkError = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean stateError = NetworkState.isError();

        // The state starts as false, so a first broadcast with no error posts nothing; only a
        // change in either direction posts.
        if (networkError == stateError) {
            // if state not changed, then do nothing
            return;
        }

        NetworkStateEvent event = stateError
                ? new NetworkStateEvent(context.getString(R.string.network_error))
                : new NetworkStateEvent();

        // update state
        networkError = stateError;
        EventBus.getDefault().post(event);
    }


}
