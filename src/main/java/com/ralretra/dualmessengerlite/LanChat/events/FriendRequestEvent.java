/*
 * Carries a friend request for a device. request tells whether the event is the request itself,
 * and accept gives the answer to it.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;

public class FriendRequestEvent {

    private Device device;

    private boolean accept;

    private boolean request;

    public FriendRequestEvent(Device device, boolean accept, boolean request) {
        this.device = device;
        this.accept = accept;
        this.request = request;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isRequest() {
        return request;
    }

    public boolean isAccept() {
        return accept;
    }
}
