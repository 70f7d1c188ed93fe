/*
 * Callback that PinLockFragment.onDestroy runs through MainActivity's pinFinnish field.
 */
package com.ralretra.dualmessengerlite.callback;

public interface OnPinFinnish {
    void onFragmentPinLockFinnish();
}
