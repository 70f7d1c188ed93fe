/*
 * Callback interface with one no-argument method for a back event.
 */
package com.ralretra.dualmessengerlite.callback;

public interface OnCanBack {
    void onWebViewCanback();
}
