package com.ralretra.dualmessengerlite.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The slide-to-unlock panel of the lock screen.
 */
public class SlidePanelCustom extends SlidingPaneLayout {

    public SlidePanelCustom(Context context) {
        super(context);
    }

    public SlidePanelCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidePanelCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
