/*
 * Supplies two fixed lists of package names and a shared static counter. One list holds the
 * messaging and social apps to look for, and the other holds the packages to skip.
 */
package com.ralretra.dualmessengerlite.utils;

import java.util.ArrayList;

public class Contain {
    /**
     * Mutable static counter that starts at 0 and is shared across the process.
     */
    public static int ALL_TIME_OPEN_APP = 0;

    /**
     * Builds a new list on every call, so a caller can change the result without affecting later
     * calls. SocialManager.getMap seeds its map with these 18 entries on first run.
     */
    public static ArrayList<String> listAppCheck() {
        ArrayList<String> listApp = new ArrayList<>();
        listApp.add("com.facebook.katana");
        listApp.add("com.facebook.orca");
        listApp.add("com.twitter.android");
        listApp.add("com.google.android.apps.tachyon");
        listApp.add("com.whatsapp");
        listApp.add("com.instagram.android");
        listApp.add("com.snapchat.android");
        listApp.add("com.viber.voip");
        listApp.add("com.kakao.talk");
        listApp.add("jp.naver.line.android");
        listApp.add("com.zing.zalo");
        listApp.add("com.tencent.mm");

        listApp.add("com.google.android.apps.messaging");
        listApp.add("com.jb.gosms");

        listApp.add("com.concentriclivers.mms.com.android.mms");
        listApp.add("fr.slvn.mms");

        listApp.add("com.android.mms");
        listApp.add("com.sonyericsson.conversations");
        return listApp;
    }

    /**
     * Returns a new two-entry list on each call, so changes to the result do not carry over to
     * later calls.
     */
    public static ArrayList<String> listAppSkip() {
        ArrayList<String> listAppSkip = new ArrayList<>();
        listAppSkip.add("com.ralretra.dual.messenger.lite");
        listAppSkip.add("com.google.android.packageinstaller");
        return listAppSkip;
    }
}
