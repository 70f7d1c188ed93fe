/*
 * Lazily created singleton over the "share_prefs" file, with generic get and put methods that
 * dispatch on type to the matching SharedPreferences call. App.getContext() must return a usable
 * context the first time getInstance runs.
 */
package com.ralretra.dualmessengerlite.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralretra.dualmessengerlite.App;

public class SharedPrefs {
    private static final String PREFS_NAME = "share_prefs";
    private static SharedPrefs mInstance;
    private SharedPreferences mSharedPreferences;

    private SharedPrefs() {
        mSharedPreferences = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static SharedPrefs getInstance() {
        if (mInstance == null) {
            mInstance = new SharedPrefs();
        }
        return mInstance;
    }

    /**
     * Picks the reader from the requested class and uses a zero-like default for missing keys. For
     * example, get("k", Integer.class) returns 0, get("k", String.class) returns "", and any other
     * class, such as Double.class, returns null.
     */
    public <T> T get(String key, Class<T> type) {
        if (type == String.class) {
            // The unchecked cast holds because type was just matched to String.class.
            return (T) mSharedPreferences.getString(key, "");
        } else if (type == Boolean.class) {
            return (T) Boolean.valueOf(mSharedPreferences.getBoolean(key, false));
        } else if (type == Float.class) {
            return (T) Float.valueOf(mSharedPreferences.getFloat(key, 0));
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(mSharedPreferences.getInt(key, 0));
        } else if (type == Long.class) {
            return (T) Long.valueOf(mSharedPreferences.getLong(key, 0));
        } else {
            return null;
        }
    }

    /**
     * Chooses the writer from the value's runtime type. A value of any other type, or null,
     * matches no branch, so apply commits an empty edit and nothing changes.
     */
    public <T> void put(String key, T value) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        edit.apply();
    }

    /**
     * Removes every key in "share_prefs" only; other preference files are untouched.
     */
    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }
}
