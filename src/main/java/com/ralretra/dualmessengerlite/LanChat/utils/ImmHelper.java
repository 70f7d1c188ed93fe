package com.ralretra.dualmessengerlite.LanChat.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralretra.dualmessengerlite.App;

/**
 * Shows and hides the soft keyboard.
 */
public class ImmHelper {

    private static InputMethodManager getManager() {
        return (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(IBinder windowToken) {
        InputMethodManager manager = getManager();
        if (manager != null)
            manager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showSoftInput(View view) {
        InputMethodManager manager = getManager();
        view.requestFocus();
        if (manager != null)
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
