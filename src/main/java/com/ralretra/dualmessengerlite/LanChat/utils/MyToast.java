package com.ralretra.dualmessengerlite.LanChat.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralretra.dualmessengerlite.App;

/**
 * Short toasts from any thread; off the main thread they are posted to it.
 */
public class MyToast {

    public static void show(final String text) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void show(int resId) {
        show(App.getContext().getString(resId));
    }
}
