/*
 * Stores and reads the lock-screen settings in the app's default SharedPreferences: the on/off
 * flag, the unlock label, the background choice and the shortcut URLs. The enum's single constant
 * get serves as the shared instance. Each method reopens the preferences through App's context, so
 * values written by the settings screen are read back by the receiver and the lock screen. Writes
 * use apply, which saves in the background.
 */
package com.ralretra.dualmessengerlite.lockScreen;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.R;

public enum LockManager {



    get;

    public void enableLockScreen(Boolean enable){
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("lockScreen",enable).apply();
    }
    public boolean getLockScreenEnable(){
        // When the flag has never been saved this returns true, so the lock screen shows until the
        // user turns it off.
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("lockScreen",true);
    }
    public void setTextUnlock(String text){
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("textUnlock",text).apply();
    }
    public String getTextUnlock(){
       return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString("textUnlock","Slide to unlock");
    }

    //0: default // 1: get wallpaper // 2: picked image uri
    public void setBackground(int type, Uri uri){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        preferences.edit().putInt("background",type).apply();
        // Only type 2 stores the URI, so uri must be non-null in that case. Types 0 and 1 leave
        // any older saved URI in place, where nothing reads it.
        if(type == 2){
            preferences.edit().putString("bgLock",uri.toString()).apply();
        }
    }

    public void getBackground(ImageView imgbg){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        int type = preferences.getInt("background",0);

        // A type other than 0, 1 or 2 matches no branch and leaves the view unchanged.
        if(type == 0){
            imgbg.setBackgroundResource(R.drawable.bgtimeapp);
        }else if(type == 1){
            Glide.with(imgbg.getContext()).load(WallpaperManager.getInstance(App.getContext()).getDrawable()).into(imgbg);
        }else if (type == 2){
            Log.e("uri",preferences.getString("bgLock",""));
            Glide.with(App.getContext()).load(preferences.getString("bgLock","")).into(imgbg);
        }
    }

    public void setListApp(String[] listApp){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        StringBuilder stringBuilder = new StringBuilder();
        for (String s:listApp){
            // A comma follows every entry, so {"a","b"} is saved as "a,b,".
            stringBuilder.append(s);stringBuilder.append(",");
        }
        preferences.edit().putString("listApp",stringBuilder.toString()).apply();
    }
    public String[] getListApp(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // When nothing has been saved, a built-in list of four URLs is returned.
        String listApp = preferences.getString("listApp","https://m.facebook.com,https://messenger.com,https://m.weibo.cn,https://web.telegram.org/#/login");

       // split drops the trailing empty piece, so "a,b," reads back as two entries. An empty saved
       // list is stored as an empty string and reads back as one empty entry.
       return listApp.split(",");
    }

}
