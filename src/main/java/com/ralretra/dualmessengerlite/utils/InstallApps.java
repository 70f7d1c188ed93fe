/*
 * Enum singleton that holds a map whose keys are installed package names. synApp starts a
 * background LoadAppInstall task, updateMap replaces the whole map, and getInstalls and isEmpty
 * read from whatever map is current.
 */
package com.ralretra.dualmessengerlite.utils;

import android.os.AsyncTask;

import com.ralretra.dualmessengerlite.asyntasks.LoadAppInstall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum InstallApps {
    get;
    public static String ACTION_LOAD_INSTALL_FINISH = "action_load_install_finish";

    private Map<String, String> mApp = new HashMap<>();
    private LoadAppInstall loadApp = new LoadAppInstall();

    public void synApp() {
        // An AsyncTask can execute only once, so a new task is created each time. No new task
        // starts while the current one is still running.
        if (loadApp.getStatus() != AsyncTask.Status.RUNNING) {
            loadApp = new LoadAppInstall();
            loadApp.execute();
        }
    }

    public Boolean isEmpty() {
        return mApp.isEmpty();
    }

    /**
     * Copies the key set, so callers get a separate list, which is empty until updateMap supplies
     * entries.
     */
    public ArrayList<String> getInstalls() {
        return new ArrayList<>(this.mApp.keySet());
    }

    public void updateMap(Map<String, String> mApp) {
        this.mApp = mApp;
    }
}
