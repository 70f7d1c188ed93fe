/*
 * Callback fired on a back event; its OnCanBack argument may be null.
 */
package com.ralretra.dualmessengerlite.callback;

public interface OnBack {
    void onBack(OnCanBack onCanBack);
}
