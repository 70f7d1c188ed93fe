// Stand-in for the PIN pad library's listener (the library is not part of this build): a small
// replacement written for this app.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
