/*
 * Sets up the process: onCreate publishes this object for the static getContext, hands it to
 * SocialManager.get.getMap, then starts ListenService. One lazily built Tracker serves both send
 * helpers.
 */
package com.ralretra.dualmessengerlite;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralretra.dualmessengerlite.billing.BillingStandIn;
import com.ralretra.dualmessengerlite.service.ListenService;
import com.ralretra.dualmessengerlite.utils.SocialManager;

/**
 * Application class: holds the process-wide instance, loads the saved social apps and starts
 * ListenService.
 */
public class App extends Application {
    /**
     * Null until onCreate runs, so getContext returns null before that.
     */
    private static App instance;
    /**
     * The LanChat entry on the main screen is shown while this is true.
     */
    public static boolean isshow = true;
    /**
     * Built on the first getDefaultTracker call and reused for every later hit.
     */
    private Tracker mTracker;

    public static App getContext() {
        return instance;
    }

    /**
     * Asks the billing stand-in, which answers unpaid.
     */
    public static boolean isProVersion() {
        return BillingStandIn.isPurchased();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so any code that the next steps reach through getContext already gets
        // this object.
        instance = this;
        SocialManager.get.getMap(this);
        Intent service = new Intent(this, ListenService.class);
        // From API 26 (O) a service started from the background has to be a foreground service;
        // older versions use a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    /**
     * Synchronized so that two threads arriving together cannot each build a Tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    public void sendTrackerEvent(String action, String label) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void sendTrackerScreen(String name) {
        Tracker tracker = getDefaultTracker();
        // The name stays set on the shared tracker, so later hits also carry it.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
