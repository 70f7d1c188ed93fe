/*
 * Reports a device's online and friend state. ChatFragment posts it with online true after a send
 * succeeds, with online false after a send fails, and with friend false for a peer that is not a
 * friend, which closes the chat.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;

public class DeviceEvent {
    private Device device;

    private boolean online;

    private boolean friend;

    public DeviceEvent(Device device, boolean online, boolean friend) {
        this.device = device;
        this.online = online;
        this.friend = friend;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isFriend() {
        return friend;
    }

    /**
     * Both shortcuts read from device, so a null device throws here.
     */
    public String getIpAddress() {
        return device.getIpAddress();
    }

    public String getUserName() {
        return device.getUserName();
    }
}
