/*
 * Asks for a screen to be loaded. action is one of the LOAD_FRAGMENT_* codes, and either a Device
 * or a message string goes with it. Which one depends on the constructor: the Device constructor
 * leaves message null, and the other two leave device null.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;

public class FragmentEvent {
    public static final int LOAD_FRAGMENT_CHAT = 1;
    public static final int LOAD_FRAGMENT_DEVICE_LIST = 2;
    public static final int LOAD_FRAGMENT_EDIT = 3;
    public static final int LOAD_FRAGMENT_FRIEND_REQUEST = 4;
    public static final int LOAD_FRAGMENT_INFO = 5;
    public static final int LOAD_FRAGMENT_IMAGE = 6;
    public static final int LOAD_FRAGMENT_VIDEO = 7;

    private Device device;
    private int action;
    private String message;

    public FragmentEvent(int action, Device device) {
        this.action = action;
        this.device = device;
    }

    public FragmentEvent(int action) {
        // Delegates with an empty message, so getMessage returns "" rather than null and getDevice
        // returns null.
        this(action, "");
    }

    public FragmentEvent(int action, String message) {
        this.action = action;
        this.message = message;
    }

    public Device getDevice() {
        return device;
    }

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
