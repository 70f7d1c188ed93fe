/*
 * Two no-argument callbacks, one for a finished send and one for an error.
 */
package com.ralretra.dualmessengerlite.LanChat.callback;

public interface OnSendListener {
    void onSend();
    void onError();
}
