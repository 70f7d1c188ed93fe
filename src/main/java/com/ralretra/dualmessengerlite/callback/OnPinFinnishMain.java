/*
 * Second pin-screen callback, held in MainActivity's onPinFinnishMain field and fired after
 * pinFinnish.
 */
package com.ralretra.dualmessengerlite.callback;

public interface OnPinFinnishMain {
    void onFragmentPinLockFinnish();
}
