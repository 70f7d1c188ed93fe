/*
 * Event with no data; receiving this type is the whole signal.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

public class DeleteHistoryEvent {
    public DeleteHistoryEvent() {
    }
}
