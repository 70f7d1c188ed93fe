/*
 * Wraps the private "datas" preferences file with typed getters and setters. It stores a PIN, a
 * PIN-check flag, the current app, per-key open times, a config-loaded flag and the rfs flag. Each
 * setter uses apply, which updates memory at once and writes to disk in the background.
 */
package com.ralretra.dualmessengerlite.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {
    private SharedPreferences sharedPre;

    public SharedPre(Context context) {
        sharedPre = context.getSharedPreferences("datas", Context.MODE_PRIVATE);
    }

    public void putpin(String pin) {
        sharedPre.edit().putString("pin", pin).apply();
    }

    public String getpin() {
        // Returns "0000" when no PIN has been saved.
        return sharedPre.getString("pin", "0000");
    }

    public void putpincheck(Boolean check) {
        sharedPre.edit().putBoolean("pincheck", check).apply();
    }

    public Boolean getpincheck() {
        return sharedPre.getBoolean("pincheck", false);
    }

    public void putappcurrent(String appcurrent) {
        sharedPre.edit().putString("putappcurrent", appcurrent).apply();
    }

    public String getappcurrent() {
        // Reads the "putappcurrent" key and returns "0000" if nothing has been stored.
        return sharedPre.getString("putappcurrent", "0000");
    }

    /**
     * The caller picks the key, so each distinct key keeps its own count. gettimeopenapp returns 0
     * for a key that was never written.
     */
    public void puttimeopenapp(String key, int time) {
        sharedPre.edit().putInt(key, time).apply();
    }

    public int gettimeopenapp(String key) {
        return sharedPre.getInt(key, 0);
    }

    public void putisloadconfig(Boolean check) {
        sharedPre.edit().putBoolean("isloadconfig", check).apply();
    }

    public Boolean getisloadconfig() {
        return sharedPre.getBoolean("isloadconfig", false);
    }

    public void putrfs(Boolean check) {
        sharedPre.edit().putBoolean("rfs", check).apply();
    }

    public Boolean getrfs() {
        return sharedPre.getBoolean("rfs", false);
    }
}
