/*
 * Keeps an in-memory map of package names treated as social apps, stored as JSON in the default
 * shared preferences under the key "SocialManager". getMap loads the map and seeds it from
 * Contain.listAppCheck on first run. putApp and removeApp change the map in memory, and only
 * saveMap persists it. getListApp keeps the installed packages from InstallApps that are in the
 * map, so it returns nothing until InstallApps has entries.
 */
package com.ralretra.dualmessengerlite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.model.SocialApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum SocialManager {
    get;
    private Map<String, String> socialMaps = new HashMap<>();

    public void putApp(String pkgName) {
        socialMaps.put(pkgName, pkgName);
    }

    public Boolean checkApp(String pkgName) {
        // Returns false when the map is empty, whatever pkgName is.
        return !socialMaps.isEmpty() && socialMaps.containsKey(pkgName);
    }

    public void removeApp(String pkgName) {
        socialMaps.remove(pkgName);
    }

    public void saveMap() {
        Gson gson = new Gson();
        String socialJson = gson.toJson(socialMaps);
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putString(this.getClass().getSimpleName(), socialJson).apply();
    }

    @SuppressWarnings("unchecked")
    public void getMap(Context context) {
        // isFirst is true until putFirst runs, so the 18 default packages are added once per
        // install. The flag is cleared before seeding.
        if (isFirst()) {
            putFirst();
            for (String pkg : Contain.listAppCheck()) {
                socialMaps.put(pkg, pkg);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String saveData = prefs.getString(this.getClass().getSimpleName(), "");
        // Saved JSON replaces the whole map, seeded entries included. On first run nothing is
        // saved yet, so the map keeps the 18 seeded packages until saveMap stores them.
        if (!TextUtils.isEmpty(saveData)) {
            socialMaps.clear();
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            Gson gson = new Gson();
            // Gson builds a new map, which replaces the field instead of filling the cleared one.
            this.socialMaps = gson.fromJson(saveData, mapType);
        }
    }

    public ArrayList<SocialApp> getListApp(Context context) {
        ArrayList<String> packages = InstallApps.get.getInstalls();

        ArrayList<SocialApp> socialApps = new ArrayList<>();

        for (String pk : packages) {
            // Keeps a package only if it is in the social map and is not this app's own package.
            if (checkApp(pk) && !pk.equals(context.getPackageName())) {
                socialApps.add(new SocialApp(pk, Utils.getAppNameFromPkgName(context, pk), Utils.getIconFromPackage(context, pk)));
            }
        }
        return socialApps;
    }

    /**
     * Defaults to true when "isSocialFirst" has never been written.
     */
    private Boolean isFirst() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .getBoolean("isSocialFirst", true);
    }

    public void putFirst() {
        PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .edit().putBoolean("isSocialFirst", false).apply();
    }
}
