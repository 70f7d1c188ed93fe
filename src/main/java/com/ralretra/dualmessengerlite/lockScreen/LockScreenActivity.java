/*
 * Runs the full-screen lock screen that appears over the keyguard. onCreate sets the window flags,
 * loads the saved background, label and date, then shows up to four shortcut icons for saved URLs
 * that match rows of the bundled app database. Tapping an icon opens the PIN screen or the main
 * screen with that slot's URL and finishes this activity. Sliding the panel open vibrates and
 * hands the activity to Utils.finnishandremovetask. The back key is ignored, so these two paths
 * are the only ways out.
 */
package com.ralretra.dualmessengerlite.lockScreen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.activity.PinActivity;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.Utils;
import com.ralretra.dualmessengerlite.views.SlidePanelCustom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockScreenActivity extends AppCompatActivity {

    private SlidePanelCustom slidePanelCustom;
    private ImageView imgBg;
    private TextView tvSlideUnlock, tvDate;
    private ImageView img1, img2, img3, img4;
    private ArrayList<AppLockScreen> apps;
    private ArrayList<String> listApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullScreen must run before setContentView, because requestWindowFeature is only accepted
        // before the content is set.
        fullScreen();
        // Any exception from forcing portrait is swallowed, so the lock screen still opens.
        try {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){}
        setContentView(R.layout.activity_lock_screen);
        initView();
        initSlideUnlock();
        MyAdmobController.initAdsBanner(this, true);
    }

    /**
     * This override does not call super, so the back key leaves the lock screen in place.
     */
    @Override
    public void onBackPressed() {
    }

    private void initView() {
        slidePanelCustom = findViewById(R.id.slidePanel);
        imgBg = findViewById(R.id.imgBG);
        tvSlideUnlock = findViewById(R.id.tvSlideUnLock);
        tvDate = findViewById(R.id.tvDate);
        img1 = findViewById(R.id.imgApp1);
        img2 = findViewById(R.id.imgApp2);
        img3 = findViewById(R.id.imgApp3);
        img4 = findViewById(R.id.imgApp4);

        // The PIN setting picks the target: PinActivity with action=false when it is set,
        // MainActivity otherwise.
        Boolean pincheck =new SharedPre(LockScreenActivity.this).getpincheck();

        // All four taps share one intent, and each tap sets its own url extra just before starting
        // it.
        Intent intent = new Intent(LockScreenActivity.this, pincheck ? PinActivity.class:MainActivity.class);
        if (pincheck){
            intent.putExtra("action",false);
        }

        img1.setOnClickListener(v -> {
            Toast.makeText(this, "Loading..", Toast.LENGTH_SHORT).show();
            // listApp is assigned further down in initView, but the listeners only read it when
            // tapped. Slot i sends the i-th saved URL, or an empty string when fewer URLs are
            // saved.
            intent.putExtra("url", listApp.size() > 0 ? listApp.get(0) : "");
            startActivity(intent);
            finish();
        });
        img2.setOnClickListener(v -> {
            Toast.makeText(this, "Loading..", Toast.LENGTH_SHORT).show();
            intent.putExtra("url", listApp.size() > 1 ? listApp.get(1) : "");
            startActivity(intent);
            finish();
        });
        img3.setOnClickListener(v -> {
            Toast.makeText(this, "Loading..", Toast.LENGTH_SHORT).show();
            intent.putExtra("url", listApp.size() > 2 ? listApp.get(2) : "");
            startActivity(intent);
            finish();
        });
        img4.setOnClickListener(v -> {
            Toast.makeText(this, "Loading..", Toast.LENGTH_SHORT).show();
            intent.putExtra("url", listApp.size() > 3 ? listApp.get(3) : "");
            startActivity(intent);
            finish();
        });
        // Both apps and listApp must be loaded before showAppIcon, which compares them.
        LockManager.get.getBackground(imgBg);
        apps = getApp();
        listApp = new ArrayList<>(Arrays.asList(LockManager.get.getListApp()));
        showAppIcon();
        tvSlideUnlock.setText(LockManager.get.getTextUnlock());

        // The date is shown as weekday, day and short month name in the device locale. It is set
        // once and not refreshed while the screen stays open.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        Date date = new Date();

        tvDate.setText(dateFormat.format(date));
    }

    /**
     * Columns 1 and 2 are read as icon and url. A row that fails to read stops the loop and keeps
     * the rows read so far. An empty table gives an empty list.
     */
    private ArrayList<AppLockScreen> getApp() {
        SQLiteDatabase myDataBase = Utils.loadDB("applist.db",this);
        ArrayList<AppLockScreen> appLockScreens = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM applist", null);
        if (cursor != null && cursor.moveToFirst()) {
            boolean hasNext;
            do {
                try {
                    String icon = cursor.getString(1);
                    String url = cursor.getString(2);
                    appLockScreens.add(new AppLockScreen(icon, url, false));
                    // hasNext is set only after both reads succeed. The catch breaks out of the
                    // loop, so the loop condition never sees it unset.
                    hasNext = cursor.moveToNext();
                } catch (Exception ex) {
                    break;
                }
            } while (hasNext);
            cursor.close();
        }
        // The database is closed whether or not the cursor had any rows.
        myDataBase.close();
        return appLockScreens;
    }

    /**
     * Icons follow database row order, while taps send URLs in saved-list order. For example, with
     * saved URLs [B, A] and rows A then B, img1 shows A's icon but its tap sends B. The settings
     * screen saves URLs in row order, which keeps the two aligned.
     */
    private void showAppIcon() {
        List<String> listIcon = new ArrayList<>();
        for (AppLockScreen app : apps) {
            // contains uses exact string equality, so a URL that differs by case or a trailing
            // slash does not match.
            if (listApp.contains(app.getUrl())) {
                listIcon.add(app.getIcon());
            }
        }
        // Slots beyond the number of matches are hidden. With two matches, img1 and img2 show and
        // img3 and img4 are GONE; any match past the fourth is not shown.
        if (listIcon.size() > 0) {
            img1.setVisibility(View.VISIBLE);
            img1.setImageBitmap(Utils.getBitmapAsset(this, listIcon.get(0)));
        } else img1.setVisibility(View.GONE);
        if (listIcon.size() > 1) {
            img2.setVisibility(View.VISIBLE);
            img2.setImageBitmap(Utils.getBitmapAsset(this, listIcon.get(1)));
        } else img2.setVisibility(View.GONE);
        if (listIcon.size() > 2) {
            img3.setVisibility(View.VISIBLE);
            img3.setImageBitmap(Utils.getBitmapAsset(this, listIcon.get(2)));
        } else img3.setVisibility(View.GONE);
        if (listIcon.size() > 3) {
            img4.setVisibility(View.VISIBLE);
            img4.setImageBitmap(Utils.getBitmapAsset(this, listIcon.get(3)));
        } else img4.setVisibility(View.GONE);
    }

    private void initSlideUnlock() {
        // Closing the pane first makes every lock screen start with the panel shut.
        slidePanelCustom.setSliderFadeColor(Color.TRANSPARENT);
        slidePanelCustom.closePane();
        slidePanelCustom.setPanelSlideListener(new SlidePanelCustom.PanelSlideListener() {
            @Override
            public void onPanelClosed(View v) {
            }

            @Override
            public void onPanelOpened(View v) {
            }

            @Override
            public void onPanelSlide(View v, float f) {
                // onPanelSlide fires throughout the drag, and the activity leaves only once the
                // panel reports open.
                if (slidePanelCustom.isOpen()){
                    Utils.vibrator(LockScreenActivity.this);
                    Utils.finnishandremovetask(LockScreenActivity.this);
                }

            }

        });

    }

    private void fullScreen() {

        // These flags let the window show over the keyguard and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The immersive flags hide the navigation bar and lay content out behind the system bars;
        // a swipe from the edge brings the bars back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


    }


}
