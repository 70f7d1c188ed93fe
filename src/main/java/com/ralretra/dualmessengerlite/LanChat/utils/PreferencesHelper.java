package com.ralretra.dualmessengerlite.LanChat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralretra.dualmessengerlite.App;

/**
 * Keeps the logged-in user name.
 */
public class PreferencesHelper {

    private static final String PREFERENCES = "lanchat";
    private static final String USER_NAME = "user_name";

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the user name, null until one is set
     */
    public static String getUserName() {
        return getPreferences().getString(USER_NAME, null);
    }

    /**
     * A null name removes the stored one.
     */
    public static void setUserName(String userName) {
        if (userName == null) {
            getPreferences().edit().remove(USER_NAME).apply();
        } else {
            getPreferences().edit().putString(USER_NAME, userName).apply();
        }
    }
}
