/*
 * Edits the lock-screen settings over a live preview of the lock screen, scaled to three quarters
 * of the display. The preview reads the same LockManager values as the real lock screen. Three
 * buttons, and long presses on the preview, open bottom-sheet dialogs for the background, the
 * shortcut apps and the unlock label. Each dialog writes through LockManager and updates the
 * preview at once. The shortcut dialog shares the activity's apps list with
 * ListAppShowLockAdapter, whose show flags hold the selection, and an image picked from the
 * gallery arrives in onActivityResult and is saved as background type 2.
 */
package com.ralretra.dualmessengerlite.lockScreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.utils.Utils;
import com.ralretra.dualmessengerlite.views.SlidePanelCustom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LockSettingActivity extends AppCompatActivity {

    private View viewLock, btnWallpaper, btnAppShortcut, btnUnlockText;
    private TextView tvSlideUnlock, tvDate;
    private View viewMain, viewApp;
    private ImageView imgBg;
    private ImageView img1, img2, img3, img4;

    private ArrayList<AppLockScreen> apps;

    private SlidePanelCustom slidePanelCustom;
    private ArrayList<String> listApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from forcing portrait is swallowed, so the screen still opens.
        try {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){}
        setContentView(R.layout.activity_setting_screen);
        findViewById(R.id.btnBack).setOnClickListener(v -> {
            onBackPressed();
        });
        // initView must run first, because initSetup and initSlideUnlock use the views it looks
        // up.
        initView();
        fixSizeViewLock();
        initSetup();
        initSlideUnlock();
    }

    private void initSlideUnlock() {
        slidePanelCustom.setSliderFadeColor(Color.TRANSPARENT);
        slidePanelCustom.closePane();
        slidePanelCustom.setPanelSlideListener(new SlidePanelCustom.PanelSlideListener() {
            @Override
            public void onPanelClosed(View v) {
            }

            @Override
            public void onPanelOpened(View v) {
                // Closing the pane again as soon as it opens keeps the preview locked, so the
                // slide can be tried repeatedly.
                slidePanelCustom.closePane();
            }

            @Override
            public void onPanelSlide(View v, float f) {
                // Here an open panel only vibrates. Unlike the real lock screen, nothing is
                // finished.
                if (slidePanelCustom.isOpen()){
                    Utils.vibrator(LockSettingActivity.this);
                }

            }

        });

    }


    private void initView() {
        viewLock = findViewById(R.id.viewLockScreen);
        tvSlideUnlock = findViewById(R.id.tvSlideUnLock);
        viewApp = findViewById(R.id.viewApp);
        imgBg = findViewById(R.id.imgBG);
        tvDate = findViewById(R.id.tvDate);
        slidePanelCustom = findViewById(R.id.slidePanel);
        viewMain = findViewById(R.id.viewMain);
        btnWallpaper = findViewById(R.id.btnWallpaper);
        btnAppShortcut = findViewById(R.id.btnAppShortcut);
        btnUnlockText = findViewById(R.id.btnUnlockText);
        Switch swOnOff = findViewById(R.id.swOnOff);
        // The switch starts from the stored flag and writes each change at once; the receiver
        // reads that flag at the next screen-off.
        swOnOff.setChecked(LockManager.get.getLockScreenEnable());
        swOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> LockManager.get.enableLockScreen(isChecked));
        img1 = findViewById(R.id.imgApp1);
        img2 = findViewById(R.id.imgApp2);
        img3 = findViewById(R.id.imgApp3);
        img4 = findViewById(R.id.imgApp4);

        LockManager.get.getBackground(imgBg);
        // initAppIcon needs both listApp and apps, and showChangeApp later edits both in place.
        listApp = new ArrayList<>(Arrays.asList(LockManager.get.getListApp()));
        apps = getApp();
        initAppIcon();
    }

    /**
     * Uses the same slot rule as the real lock screen: up to four icons, in database row order,
     * for saved URLs, so with three matches img4 is GONE. It runs again after the shortcut dialog
     * saves, so the preview matches the new list.
     */
    private void initAppIcon() {
        List<String> listIcon = new ArrayList<>();
        for (AppLockScreen app : apps) {
            if (listApp.contains(app.getUrl())) {
                listIcon.add(app.getIcon());
            }
        }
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

    private void initSetup() {
        // Each button fires the long click of a preview area, so a button tap and a long press on
        // that area open the same dialog.
        btnWallpaper.setOnClickListener(v -> {
            viewMain.performLongClick();
        });

        btnAppShortcut.setOnClickListener(v -> {
            viewApp.performLongClick();
        });

        btnUnlockText.setOnClickListener(v -> {
            tvSlideUnlock.performLongClick();
        });

        // Returning true consumes the long press, so no click follows it.
        viewMain.setOnLongClickListener(v -> {
            showChangeBg();
            return true;
        });

        viewApp.setOnLongClickListener(v -> {
            showChangeApp();
            return true;
        });

        tvSlideUnlock.setText(LockManager.get.getTextUnlock());

        tvSlideUnlock.setOnLongClickListener(v -> {
            showChangeText();
            return true;
        });

        // The date is formatted once, as on the real lock screen.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        Date date = new Date();

        tvDate.setText(dateFormat.format(date));

    }

    private void showChangeText() {

        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_change_text);
        View btnDone = dialog.findViewById(R.id.btnDone);
        EditText edtUnlockText = dialog.findViewById(R.id.edtUnlockText);
        // The field starts with the label currently shown, so pressing Done without edits saves it
        // unchanged.
        Objects.requireNonNull(edtUnlockText).setText(tvSlideUnlock.getText().toString());


        Objects.requireNonNull(btnDone).setOnClickListener(v -> {
            // Done updates the preview and the stored text together, and the text is saved exactly
            // as typed, empty included. Dismissing the dialog any other way saves nothing.
            tvSlideUnlock.setText(edtUnlockText.getText().toString());
            LockManager.get.setTextUnlock(edtUnlockText.getText().toString());
            Utils.hideKeyboard(LockSettingActivity.this, edtUnlockText);
            dialog.dismiss();
        });

        dialog.show();
    }

    private void showChangeApp() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_change_app);
        TextView tvCountSelect = dialog.findViewById(R.id.tvCountSelect);
        View btnDone = dialog.findViewById(R.id.btnDone);

        RecyclerView rcvApp = dialog.findViewById(R.id.rcvApp);
        // Marks every app whose URL is saved, then counts all marked apps. Because apps is reused,
        // the count also includes apps still marked from an earlier opening that was dismissed
        // without Done. For example, two matching saved URLs and no leftovers give "2/4".
        int count = 0;
        for (AppLockScreen app : apps) {
            if (listApp.contains(app.getUrl())) {
                app.setShow(true);
            }
            if (app.getShow()) count++;
        }
        // Starts from the marked apps. After the first tap, the adapter's count replaces it.
        Objects.requireNonNull(tvCountSelect).setText(count + "/4");

        Objects.requireNonNull(rcvApp).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter edits the same AppLockScreen objects held in apps, so Done reads the final
        // selection from their show flags. countCheck rewrites the label as n/4 after each tap.
        rcvApp.setAdapter(new ListAppShowLockAdapter(this, apps) {
            @Override
            public void countCheck(int count) {
                tvCountSelect.setText(count + "/4");
            }
        });

        Objects.requireNonNull(btnDone).setOnClickListener(v -> {
            // The list is rebuilt in apps order, which is database row order, so shortcut icons
            // and their URLs line up on the lock screen.
            listApp.clear();
            for (AppLockScreen app : apps) {
                if (app.getShow()) {
                    listApp.add(app.getUrl());
                }
            }
            LockManager.get.setListApp(listApp.toArray(new String[0]));
            // Refreshes the preview icons from the rebuilt list.
            initAppIcon();
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Reads the same way as on the lock screen: columns 1 and 2 become icon and URL, every app
     * starts unselected, reading stops at the first row that fails, and the database is closed
     * before returning.
     */
    private ArrayList<AppLockScreen> getApp() {
        SQLiteDatabase myDataBase = Utils.loadDB("applist.db", this);
        ArrayList<AppLockScreen> appLockScreens = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("SELECT * FROM applist", null);
        if (cursor != null && cursor.moveToFirst()) {
            boolean hasNext;
            do {
                try {
                    String icon = cursor.getString(1);
                    String url = cursor.getString(2);
                    appLockScreens.add(new AppLockScreen(icon, url, false));
                    hasNext = cursor.moveToNext();
                } catch (Exception ex) {
                    break;
                }
            } while (hasNext);
            cursor.close();
        }
        myDataBase.close();
        return appLockScreens;
    }

    private void showChangeBg() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_change_bg);
        View btnUseApp = dialog.findViewById(R.id.btnUseApp);
        View btnUseDefault = dialog.findViewById(R.id.btnUseDefault);
        View btnUseDevice = dialog.findViewById(R.id.btnUseDevice);

        // Type 0 uses the app's bundled drawable and needs no URI, so null is passed.
        Objects.requireNonNull(btnUseApp).setOnClickListener(v -> {
            imgBg.setImageResource(R.drawable.bgtimeapp);
            LockManager.get.setBackground(0, null);
            dialog.dismiss();
        });
        Objects.requireNonNull(btnUseDefault).setOnClickListener(v -> {
            // Type 1 loads the device wallpaper now for the preview. The lock screen fetches the
            // wallpaper again each time it opens, so later wallpaper changes show up there.
            Drawable wallpaperDrawable = WallpaperManager.getInstance(this).getDrawable();
            Glide.with(this).load(wallpaperDrawable).into(imgBg);
            LockManager.get.setBackground(1, null);
            dialog.dismiss();
        });
        Objects.requireNonNull(btnUseDevice).setOnClickListener(v -> {
            // Without storage read permission, the button only asks for it under request code 14
            // and leaves the dialog open for another tap.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 14);
            } else {
                @SuppressLint("IntentReset") Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, another request code or a null result changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (data != null) {

                Uri selectedImage = data.getData();
                Glide.with(this).load(selectedImage).into(imgBg);
                // The picked URI is saved as text, and the lock screen loads the image from that
                // text each time it opens.
                LockManager.get.setBackground(2, selectedImage);

            }

        }
    }

    /**
     * Changes the view's own layout params during onCreate, before the first layout pass, so the
     * new size applies when the view is first measured.
     */
    private void fixSizeViewLock() {
        viewLock = findViewById(R.id.viewLockScreen);

        ViewGroup.LayoutParams layoutParams = viewLock.getLayoutParams();

        // Shrinks the preview to three quarters of the display. For example, 1920×1080 becomes
        // 1440×810.
        layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75);

        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
    }
}
