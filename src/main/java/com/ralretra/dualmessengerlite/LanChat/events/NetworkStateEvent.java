/*
 * Reports network availability. The no-argument constructor means available with an empty message.
 * The message constructor means unavailable, with that message as the reason.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

public class NetworkStateEvent {

    private String message;

    private boolean available;

    public NetworkStateEvent() {
        this.available = true;
        this.message = "";
    }

    public NetworkStateEvent(String message) {
        this.available = false;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAvailable() {
        return available;
    }
}
