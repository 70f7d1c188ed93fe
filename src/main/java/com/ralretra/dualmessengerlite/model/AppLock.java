/*
 * Holds one app's lock entry: display name, package id, lock flag, open count, time limit, icon
 * and passcode, each read and written through a plain getter and setter with no checks.
 * describeContents reports no special contents.
 */
package com.ralretra.dualmessengerlite.model;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class AppLock implements Parcelable {
    private String appName;
    private String appid;
    /**
     * Boxed Boolean that starts as false, but the constructors and setLock store whatever they are
     * given, so it can become null.
     */
    private Boolean isLock = false;
    private int timeopen;
    private int timelimit;
    private Drawable icon;
    private String pass;

    public AppLock() {

    }

    /**
     * Leaves pass as null and timelimit as 0.
     */
    public AppLock(String appName, String appid, Boolean islock, int timeopen, Drawable icon) {
        this.appName = appName;
        this.appid = appid;
        this.isLock = islock;
        this.timeopen = timeopen;
        this.icon = icon;
    }

    /**
     * Same as the five-argument constructor plus the passcode; timelimit still starts at 0.
     */
    public AppLock(String appName, String appid, Boolean islock, int timeopen, Drawable icon, String pass) {
        this.appName = appName;
        this.appid = appid;
        this.isLock = islock;
        this.timeopen = timeopen;
        this.icon = icon;
        this.pass = pass;
    }

    public int getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(int timelimit) {
        this.timelimit = timelimit;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public Boolean getLock() {
        return isLock;
    }

    public void setLock(Boolean lock) {
        isLock = lock;
    }

    public int getTimeopen() {
        return timeopen;
    }

    public void setTimeopen(int timeopen) {
        this.timeopen = timeopen;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
