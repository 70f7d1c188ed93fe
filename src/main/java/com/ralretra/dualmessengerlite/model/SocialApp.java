package com.ralretra.dualmessengerlite.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app shown in the social-app tabs: package name, label and icon.
 */
public class SocialApp {
    private String appId;
    private String appName;
    private Drawable iconApp;

    public SocialApp() {
    }

    public SocialApp(String appId, String appName, Drawable iconApp) {
        this.appId = appId;
        this.appName = appName;
        this.iconApp = iconApp;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }
}
