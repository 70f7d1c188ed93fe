// Stand-in for the ad layer (AdMob is not part of this build): no ad ever loads. Each "full ad"
// call runs its callback at once, so the action behind the ad goes ahead; banners and native ads
// show nothing.
package com.ralretra.dualmessengerlite.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class MyAdmobController {

    public static void initAdsFull(Context context, Callback callback) {
        runNow(callback);
    }

    public static void showAdsFullBeforeDoAction(Context context, Callback callback) {
        runNow(callback);
    }

    public static void showAdsFullNow(Context context, Callback callback) {
        runNow(callback);
    }

    public static void initAdsBanner(Activity activity, boolean flag) {
    }

    /**
     * The banner never loads, so the callback (called when an ad is closed) never runs.
     */
    public static void initAdsBannerDialog(View view, boolean flag, Callback callback) {
    }

    public static void showNativeAds(View view) {
    }

    public static void showNativeAdsBig(View view) {
    }

    public static void removeCallBack() {
    }

    private static void runNow(Callback callback) {
        if (callback != null) {
            callback.callBack(null, 0);
        }
    }
}
