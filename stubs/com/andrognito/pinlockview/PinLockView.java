// Stand-in for the PIN pad library's keypad (the library is not part of this build): a small
// replacement written for this app. Keys 1-9, 0 and "Del" build a 4-digit PIN, shown on the
// attached IndicatorDots and reported to the PinLockListener.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    static final int PIN_LENGTH = 4;
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "Del"}};

    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (String key : row) {
                View cell;
                if (key.isEmpty()) {
                    cell = new View(context);
                } else {
                    Button button = new Button(context);
                    button.setText(key);
                    button.setAllCaps(false);
                    button.setOnClickListener(v -> onKey(key));
                    cell = button;
                }
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        indicatorDots.updateDots(pin.length());
    }

    /**
     * Clears the typed PIN and the dots.
     */
    public void resetPinLockView() {
        pin = "";
        updateDots();
        if (listener != null) {
            listener.onEmpty();
        }
    }

    private void onKey(String key) {
        if (key.equals("Del")) {
            if (pin.isEmpty()) {
                return;
            }
            pin = pin.substring(0, pin.length() - 1);
            updateDots();
            if (listener != null) {
                listener.onPinChange(pin.length(), pin);
                if (pin.isEmpty()) {
                    listener.onEmpty();
                }
            }
            return;
        }
        // A full PIN takes no more digits until it is reset or a digit is deleted.
        if (pin.length() >= PIN_LENGTH) {
            return;
        }
        pin += key;
        updateDots();
        if (listener != null) {
            listener.onPinChange(pin.length(), pin);
            if (pin.length() == PIN_LENGTH) {
                listener.onComplete(pin);
            }
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.updateDots(pin.length());
        }
    }
}
